/*
 * STAND-IN for Facebook sign-in and its friends list, which can't be had here: it signs the user in to
 * Facebook at once, with a token of its own, and asks Graph's me/friends for the user's friends, which
 * the backend stand-in answers as graph.facebook.com.
 */
package com.facebook.standin;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class FacebookFriendsStandIn {

    public interface Callback {
        /** The friends, each {"name", "id"}. */
        void onFriends(JSONArray friends);

        void onError(String message);
    }

    public static void fetch(final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray friends = null;
                try (InputStream in = new URL("https://graph.facebook.com/v3.2/me/friends?access_token=standin-token").openStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    friends = new JSONObject(body.toString("UTF-8")).getJSONArray("data");
                } catch (Exception e) {
                    friends = null;
                }
                final JSONArray result = friends;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onError("Facebook did not answer. Please try again.");
                        } else {
                            callback.onFriends(result);
                        }
                    }
                });
            }
        }).start();
    }
}
