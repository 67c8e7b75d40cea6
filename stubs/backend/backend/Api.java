/*
 * STAND-IN: the backend stand-in's calls (see Backend.java). Each call takes the request's parameters
 * and returns the reply's "output" object: {"status": 1, "message": ..., ...}. A token that no signed-in
 * user holds gets status 500.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Api {

    public static final int PAGE_SIZE = 10;
    private static final Pattern PATH = Pattern.compile("^/(.+?)(?:/page:(\\d+))?(?:\\.json)?$");
    private static final Pattern RELATIVE_DATE = Pattern.compile("^([+-]\\d+)d (\\d\\d:\\d\\d)$");

    final JsonObject data;
    /** token -> user_id */
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();

    Api(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            event.addProperty("start_date", date(event.get("start_date").getAsString()));
            event.addProperty("end_date", date(event.get("end_date").getAsString()));
        }
    }

    /** "+2d 20:00" is two days from today at 20:00; other dates stay as given. */
    static String date(String value) {
        Matcher m = RELATIVE_DATE.matcher(value);
        if (!m.matches()) {
            return value;
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, Integer.parseInt(m.group(1)));
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " " + m.group(2) + ":00";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    byte[] file(String name) {
        JsonObject files = data.getAsJsonObject("files");
        return files != null && files.has(name) ? files.get(name).getAsString().getBytes(StandardCharsets.UTF_8) : null;
    }

    /** Signals a token that no signed-in user holds. */
    static class Unauthorized extends RuntimeException {
    }

    JsonObject call(String path, Map<String, JsonElement> params) {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) {
            return fail(404, "Unknown call " + path);
        }
        Req req = new Req(params, m.group(2) == null ? 1 : Integer.parseInt(m.group(2)));
        try {
            switch (m.group(1)) {
                case "Users/login":
                    return login(req);
                case "Events/listEvents":
                    return listEvents(req);
                default:
                    return fail(404, "Unknown call " + path);
            }
        } catch (Unauthorized e) {
            return fail(500, "Your session has expired. Please sign in again.");
        }
    }

    /** A request's parameters and page number. */
    class Req {
        final Map<String, JsonElement> params;
        final int page;

        Req(Map<String, JsonElement> params, int page) {
            this.params = params;
            this.page = page;
        }

        String str(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** The signed-in user that the token names. */
        String user() {
            String id = tokens.get(str("token"));
            if (id == null) {
                throw new Unauthorized();
            }
            return id;
        }
    }

    static JsonObject ok(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", 1);
        out.addProperty("message", message);
        return out;
    }

    static JsonObject fail(int status, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("message", message);
        return out;
    }

    /** One page of items, with currentPage and pagecount; status 2 when there are none. */
    static JsonObject page(List<JsonObject> items, int page, String emptyMessage) {
        if (items.isEmpty()) {
            return fail(2, emptyMessage);
        }
        JsonObject out = ok("Success");
        int pages = (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JsonArray response = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            response.add(items.get(i));
        }
        out.addProperty("currentPage", page);
        out.addProperty("pagecount", pages);
        out.addProperty("hasNextPage", page < pages ? 1 : 0);
        out.add("response", response);
        return out;
    }

    static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    static boolean has(JsonObject o, String arrayKey, String value) {
        JsonArray a = o.getAsJsonArray(arrayKey);
        return a != null && a.contains(new com.google.gson.JsonPrimitive(value));
    }

    JsonObject userById(String id) {
        for (JsonObject u : list(data.getAsJsonArray("users"))) {
            if (u.get("user_id").getAsString().equals(id)) {
                return u;
            }
        }
        return null;
    }

    static String fullName(JsonObject user) {
        return user.get("first_name").getAsString() + " " + user.get("last_name").getAsString();
    }

    // ---- Users ----

    /** A new token for the user. */
    public String signIn(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    JsonObject login(Req req) {
        String email = req.str("email"), password = req.str("password");
        if (email.isEmpty() || password.isEmpty()) {
            return fail(0, "Please enter your email and password.");
        }
        for (JsonObject u : list(data.getAsJsonArray("users"))) {
            if (u.get("email").getAsString().equalsIgnoreCase(email)) {
                if (!u.get("password").getAsString().equals(password)) {
                    return fail(0, "The password is incorrect.");
                }
                String id = u.get("user_id").getAsString();
                String token = signIn(id);
                u.addProperty("device_token", req.str("device_token"));
                JsonObject out = ok("Welcome back, " + u.get("first_name").getAsString() + ".");
                JsonObject response = new JsonObject();
                response.addProperty("token", token);
                response.addProperty("user_id", id);
                response.addProperty("name", fullName(u));
                response.addProperty("profile_image", u.get("profile_image").getAsString());
                response.addProperty("tutorialViewStatus", u.get("tutorialViewStatus").getAsString());
                out.add("response", response);
                return out;
            }
        }
        return fail(0, "No user is registered with this email.");
    }

    // ---- Events ----

    /** An event as the lists show it to one user. */
    JsonObject eventFor(JsonObject e, String user) {
        JsonObject o = e.deepCopy();
        String id = e.get("event_id").getAsString();
        String now = now();
        o.addProperty("isRunning", e.get("start_date").getAsString().compareTo(now) <= 0 && now.compareTo(e.get("end_date").getAsString()) < 0 ? 1 : 0);
        o.addProperty("hasParticipants", e.getAsJsonArray("going").size() > 0 ? 1 : 0);
        o.addProperty("isUserInterested", has(e, "interested", user) ? 1 : 0);
        o.addProperty("isUserGoing", has(e, "going", user) ? 1 : 0);
        o.addProperty("hasUserViewedEvent", has(e, "viewed", user) ? 1 : 0);
        o.addProperty("isCreatedByMe", e.get("created_by").getAsString().equals(user) ? 1 : 0);
        for (String key : new String[]{"interested", "going", "invited", "viewed"}) {
            o.remove(key);
        }
        return o;
    }

    /** Published events that have not ended, soonest first. */
    List<JsonObject> upcoming() {
        List<JsonObject> events = new ArrayList<>();
        String now = now();
        for (JsonObject e : list(data.getAsJsonArray("events"))) {
            if (e.get("is_draft").getAsInt() == 0 && e.get("end_date").getAsString().compareTo(now) > 0) {
                events.add(e);
            }
        }
        events.sort((a, b) -> a.get("start_date").getAsString().compareTo(b.get("start_date").getAsString()));
        return events;
    }

    /** The events Home shows on its wheel; "special_name" narrows them to one special event. */
    JsonObject listEvents(Req req) {
        String user = req.user();
        String special = req.str("special_name");
        JsonArray response = new JsonArray();
        JsonArray specials = new JsonArray();
        for (JsonObject e : upcoming()) {
            String tag = e.get("specialTag").getAsString();
            if (!tag.isEmpty() && !containsName(specials, tag)) {
                JsonObject s = new JsonObject();
                s.addProperty("name", tag);
                s.addProperty("image", e.get("mainImage").getAsString());
                specials.add(s);
            }
            if (special.isEmpty() || special.equals(tag)) {
                response.add(eventFor(e, user));
            }
        }
        JsonObject out = ok(response.size() > 0 ? "Events near you" : "No events near you yet.");
        out.addProperty("action", special.isEmpty() ? "all" : "special");
        out.addProperty("latitude", req.str("lat").isEmpty() ? 0 : Double.parseDouble(req.str("lat")));
        out.addProperty("longitude", req.str("lng").isEmpty() ? 0 : Double.parseDouble(req.str("lng")));
        out.addProperty("searchDistance", 50);
        out.addProperty("isPinSet", 0);
        out.addProperty("hasNewNotification", 0);
        out.addProperty("IsSpecialEvent", specials.size() > 0 ? 1 : 0);
        out.addProperty("specialTags", specials.toString());
        out.addProperty("eventsCount", response.size());
        out.addProperty("tutorialViewStatus", userById(user).get("tutorialViewStatus").getAsString());
        out.addProperty("filterUpdatedOn", "");
        out.add("response", response);
        return out;
    }

    static boolean containsName(JsonArray array, String name) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
