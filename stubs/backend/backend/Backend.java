/*
 * STAND-IN: a small replacement for the app's backend server, which can't be had here. It does the
 * backend's work for the calls the app makes, on 127.0.0.1:443 (HTTPS) under every API host the code
 * names: the build's hosts file points those hosts at this machine and its trust store trusts the
 * certificate made at build time. State lives in memory, seeded from stubs/backend/data.json.
 * Started in-process by the tests and by the start command.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    private static HttpsServer server;
    private static Api api;

    /** Starts the server once per JVM and (re)seeds its state from the data file. */
    public static synchronized Api start() throws Exception {
        api = new Api(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                System.getProperty("backend.data", "stubs/backend/data.json"))), StandardCharsets.UTF_8)).getAsJsonObject());
        if (server == null) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
        return api;
    }

    public static Api api() {
        return api;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int code = 200;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/files/")) {
                reply = api.file(path.substring("/files/".length()));
                type = path.endsWith(".png") ? "image/png" : "text/html";
                if (reply == null) {
                    code = 404;
                    reply = new byte[0];
                }
            } else {
                Map<String, JsonElement> params = params(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                JsonObject root = new JsonObject();
                synchronized (Backend.class) {
                    if (path.endsWith("/me/friends")) {
                        // Facebook's Graph API, as graph.facebook.com answers it.
                        root.add("data", api.facebookFriends());
                    } else {
                        root.add("output", api.call(path, params));
                    }
                }
                reply = new Gson().toJson(root).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Form fields, a JSON body's members, or a multipart body's parts (a file part as text of its bytes). */
    static Map<String, JsonElement> params(String contentType, byte[] body) throws IOException {
        Map<String, JsonElement> params = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if ((contentType != null && contentType.startsWith("application/json")) || text.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        } else if (contentType != null && contentType.startsWith("multipart/")) {
            Multipart.parse(contentType, body, params);
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, new com.google.gson.JsonPrimitive(value));
            }
        }
        return params;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in listening on 127.0.0.1:443");
    }
}
