/*
 * STAND-IN: the backend stand-in's calls (see Backend.java). Each call takes the request's parameters
 * and returns the reply's "output" object: {"status": 1, "message": ..., ...}. A token that no signed-in
 * user holds gets status 500. Lists come in pages of PAGE_SIZE, with currentPage and pagecount.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Api {

    public static final int PAGE_SIZE = 10;
    private static final Pattern PATH = Pattern.compile("^/(.+?)(?:/page:(\\d+))?(?:\\.json)?$");
    private static final Pattern RELATIVE_DATE = Pattern.compile("^([+-]\\d+)d (\\d\\d:\\d\\d)$");
    private static final String FILES = "https://api.viva.example/files/";

    final JsonObject data;
    /** token -> user_id */
    final Map<String, String> tokens = new HashMap<>();
    /** Files uploaded (story images, usage logs), by name. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1000;

    Api(JsonObject data) {
        this.data = data;
        for (String kind : new String[]{"events", "stories", "notifications", "posts"}) {
            for (JsonObject o : list(kind)) {
                for (String key : new String[]{"start_date", "end_date", "created"}) {
                    if (o.has(key)) {
                        o.addProperty(key, date(o.get(key).getAsString()));
                    }
                }
            }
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

    static String elapsed(String created) {
        try {
            long minutes = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(created).getTime()) / 60000;
            return minutes < 60 ? Math.max(minutes, 0) + " min ago" : minutes < 1440 ? minutes / 60 + " h ago" : minutes / 1440 + " d ago";
        } catch (ParseException e) {
            return "";
        }
    }

    /** Ids are numbers, as the push service (GCMIntentService) takes them. */
    String newId(String kind) {
        return String.valueOf(nextId++);
    }

    byte[] file(String name) {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        JsonObject files = data.getAsJsonObject("files");
        return files != null && files.has(name) ? files.get(name).getAsString().getBytes(StandardCharsets.UTF_8) : null;
    }

    /** Signals a token that no signed-in user holds. */
    static class Unauthorized extends RuntimeException {
    }

    /** Signals a request that the backend refuses with a message (status 0). */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    JsonObject call(String path, Map<String, JsonElement> params) {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) {
            return fail(404, "Unknown call " + path);
        }
        Req req = new Req(params, m.group(2) == null ? 1 : Integer.parseInt(m.group(2)));
        try {
            switch (m.group(1)) {
                case "Users/login": return login(req);
                case "Users/tutorialViewed": return tutorialViewed(req);
                case "Users/userDetail": return userDetail(req);
                case "Users/uploadFile": return uploadLog(req);
                case "Events/listEvents": return listEvents(req);
                case "Events/keyword_search": return keywordSearch(req);
                case "Events/myEvents": return myEvents(req, false);
                case "Events/myEventsCompleted": return myEvents(req, true);
                case "Events/myEventsOnly": return myEventsOnly(req);
                case "Events/eventDateList": return eventDateList(req);
                case "Events/eventDetail": return eventDetail(req);
                case "Events/add": return addEvent(req);
                case "EventUsers/goingEventUsers": return eventUsers(req, "going");
                case "EventUsers/interestedEventUsers": return eventUsers(req, "interested");
                case "EventUsers/invitedEventUsers": return eventUsers(req, "invited");
                case "EventUsers/updateEventJoin": return updateEventJoin(req);
                case "UserInterests/updateInterest": return updateInterest(req);
                case "EventUsers/allowDisallowEventSuggestion": return allowDisallowEventSuggestion(req);
                case "EventUsers/friendsToInvite": return friendsToInvite(req);
                case "EventUsers/inviteFriends": return inviteFriends(req);
                case "EventUsers/ignoreEventInvitation": return ignoreEventInvitation(req);
                case "EventPosts/add": return addPost(req);
                case "EventPosts/postDetail": return postDetail(req);
                case "Storylists/listStories": return listStories(req);
                case "Stories/myStories": return myStories(req);
                case "Stories/add": return addStory(req);
                case "Stories/updateStory": return updateStory(req);
                case "Stories/delete": return deleteStory(req);
                case "Stories/uploadImage": return uploadFile(req, "image");
                case "Stories/friendsToShare": return friendsToShare(req);
                case "Stories/shareStory": return shareStory(req);
                case "Reportstories/add": return reportStory(req);
                case "Notifications/listNotificationStory":
                case "Notifications/listNotifications": return listNotifications(req);
                case "Notifications/listNotificationForEvent": return listNotificationForEvent(req);
                case "Notifications/viewNotification": return viewNotification(req);
                case "Notifications/removeSticky": return removeSticky(req);
                case "Userfollows/myFriends": return myFriends(req);
                case "Userfollows/followUser": return followUser(req);
                case "Userfollows/acceptOrRejectFollowRequest": return acceptOrRejectFollowRequest(req);
                case "Userfollows/manageFbFriends": return manageFbFriends(req);
                case "Userfollows/addFriendFromFacebook": return addFriendFromFacebook(req);
                case "Userfollows/addFriendsFromContacts": return addFriendsFromContacts(req);
                case "BlockedUsers/blockedUsers": return blockedUsers(req);
                case "BlockedUsers/unBlockUser": return unBlockUser(req);
                case "Places/autocomplete": return places(req);
                default: return fail(404, "Unknown call " + path);
            }
        } catch (Unauthorized e) {
            return fail(500, "Your session has expired. Please sign in again.");
        } catch (Refused e) {
            return fail(0, e.getMessage());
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

        /** A parameter that holds a JSON array, sent as an array or as its text. */
        JsonArray array(String key) {
            JsonElement e = params.get(key);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) {
                e = JsonParser.parseString(e.getAsString());
            }
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        List<String> ids(String key) {
            List<String> ids = new ArrayList<>();
            for (String id : str(key).split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
            return ids;
        }

        /** The signed-in user that the token names. */
        String user() {
            String id = tokens.get(str("token"));
            if (id == null) {
                throw new Unauthorized();
            }
            return id;
        }

        /** The search keyword, lower-cased; "" for none. */
        String keyword() {
            return (str("search_keyword") + str("keyword")).trim().toLowerCase(Locale.ROOT);
        }
    }

    // ---- helpers ----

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
        return page(items, page, PAGE_SIZE, emptyMessage);
    }

    static JsonObject page(List<JsonObject> items, int page, int pageSize, String emptyMessage) {
        if (items.isEmpty()) {
            return fail(2, emptyMessage);
        }
        JsonObject out = ok("Success");
        int pages = (items.size() + pageSize - 1) / pageSize;
        JsonArray response = new JsonArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(items.size(), page * pageSize); i++) {
            response.add(items.get(i));
        }
        out.addProperty("currentPage", page);
        out.addProperty("pagecount", pages);
        out.addProperty("hasNextPage", page < pages ? 1 : 0);
        out.add("response", response);
        return out;
    }

    List<JsonObject> list(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(kind)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    List<JsonObject> where(String kind, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list(kind)) {
            if (test.test(o)) {
                found.add(o);
            }
        }
        return found;
    }

    JsonObject find(String kind, String idKey, String id) {
        for (JsonObject o : list(kind)) {
            if (o.get(idKey).getAsString().equals(id)) {
                return o;
            }
        }
        throw new Refused("Not found.");
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static boolean has(JsonObject o, String arrayKey, String value) {
        JsonArray a = o.getAsJsonArray(arrayKey);
        return a != null && a.contains(new JsonPrimitive(value));
    }

    static void set(JsonObject o, String arrayKey, String value, boolean in) {
        JsonArray a = o.getAsJsonArray(arrayKey);
        a.remove(new JsonPrimitive(value));
        if (in) {
            a.add(value);
        }
    }

    static boolean contains(String text, String keyword) {
        return text.toLowerCase(Locale.ROOT).contains(keyword);
    }

    JsonObject user(String id) {
        return find("users", "user_id", id);
    }

    static String fullName(JsonObject user) {
        return s(user, "first_name") + " " + s(user, "last_name");
    }

    boolean follows(String follower, String followed) {
        return data.getAsJsonArray("follows").contains(pair(follower, followed));
    }

    static JsonArray pair(String a, String b) {
        JsonArray p = new JsonArray();
        p.add(a);
        p.add(b);
        return p;
    }

    void follow(String follower, String followed) {
        if (!follows(follower, followed)) {
            data.getAsJsonArray("follows").add(pair(follower, followed));
            notify(followed, follower, "FollowUser", follower, fullName(user(follower)) + " started following you.", false);
        }
    }

    /** A new notification for the receiver. */
    JsonObject notify(String receiver, String sender, String linkType, String id, String message, boolean actionable) {
        JsonObject n = new JsonObject();
        n.addProperty("notificationId", newId("n"));
        n.addProperty("receiverId", receiver);
        n.addProperty("senderId", sender);
        n.addProperty("link_type", linkType);
        n.addProperty("id", id);
        n.addProperty("message", message);
        n.addProperty("hasViewed", "0");
        n.addProperty("action", actionable ? 1 : 0);
        n.addProperty("has_link", 1);
        n.addProperty("sticky", 0);
        n.addProperty("hasDisplayImageOnNotification", 0);
        n.addProperty("created", now());
        data.getAsJsonArray("notifications").add(n);
        return n;
    }

    /** The notification that an action answers, which then needs no more answer and isn't listed again. */
    String answer(Req req, String message) {
        String id = req.str("notification_id");
        for (JsonObject n : list("notifications")) {
            if (s(n, "notificationId").equals(id) && s(n, "receiverId").equals(req.user())) {
                n.addProperty("action", 0);
                n.addProperty("answered", true);
                n.addProperty("message", message);
            }
        }
        return message;
    }

    JsonObject friend(JsonObject user, int status, String statusMessage) {
        JsonObject f = new JsonObject();
        f.addProperty("id", s(user, "user_id"));
        f.addProperty("name", fullName(user));
        f.addProperty("profile_picture", s(user, "profile_image"));
        f.addProperty("invitation_status", status);
        f.addProperty("invitation_status_msg", statusMessage);
        return f;
    }

    List<JsonObject> byName(List<JsonObject> friends, String keyword) {
        friends.removeIf(f -> !contains(s(f, "name"), keyword));
        return friends;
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
        for (JsonObject u : list("users")) {
            if (s(u, "email").equalsIgnoreCase(email)) {
                if (!s(u, "password").equals(password)) {
                    return fail(0, "The password is incorrect.");
                }
                String id = s(u, "user_id");
                String token = signIn(id);
                u.addProperty("device_token", req.str("device_token"));
                JsonObject out = ok("Welcome back, " + s(u, "first_name") + ".");
                JsonObject response = new JsonObject();
                response.addProperty("token", token);
                response.addProperty("user_id", id);
                response.addProperty("name", fullName(u));
                response.addProperty("profile_image", s(u, "profile_image"));
                response.addProperty("tutorialViewStatus", s(u, "tutorialViewStatus"));
                out.add("response", response);
                return out;
            }
        }
        return fail(0, "No user is registered with this email.");
    }

    JsonObject tutorialViewed(Req req) {
        user(req.user()).addProperty("tutorialViewStatus", "1");
        return ok("Tutorial done.");
    }

    JsonObject userDetail(Req req) {
        String me = req.user();
        JsonObject u = user(req.str("user_id"));
        String id = s(u, "user_id");
        JsonObject response = new JsonObject();
        response.addProperty("user_id", id);
        response.addProperty("name", fullName(u));
        response.addProperty("profile_image", s(u, "profile_image"));
        response.addProperty("isFollowing", follows(me, id) ? 1 : 0);
        response.addProperty("isMe", me.equals(id) ? 1 : 0);
        int followers = 0, following = 0;
        for (JsonElement e : data.getAsJsonArray("follows")) {
            followers += e.getAsJsonArray().get(1).getAsString().equals(id) ? 1 : 0;
            following += e.getAsJsonArray().get(0).getAsString().equals(id) ? 1 : 0;
        }
        response.addProperty("followers", followers);
        response.addProperty("following", following);
        JsonObject out = ok("Success");
        out.add("response", response);
        return out;
    }

    /** Keeps a usage-log file; the file's name (a path, with the user's id) says whose it is. */
    JsonObject uploadLog(Req req) {
        JsonElement file = req.params.get("userfile");
        if (file == null || !file.isJsonObject()) {
            return fail(0, "No file was sent.");
        }
        uploads.put(s(file.getAsJsonObject(), "filename").replaceAll(".*/", ""), s(file.getAsJsonObject(), "bytes").getBytes(StandardCharsets.ISO_8859_1));
        return ok("The usage log was received.");
    }

    /** Keeps an uploaded file; its URL is in the reply. */
    JsonObject uploadFile(Req req, String part) {
        req.user();
        JsonElement file = req.params.get(part);
        if (file == null || !file.isJsonObject()) {
            return fail(0, "No file was sent.");
        }
        String name = newId("f") + "_" + s(file.getAsJsonObject(), "filename").replaceAll(".*/", "");
        uploads.put(name, s(file.getAsJsonObject(), "bytes").getBytes(StandardCharsets.ISO_8859_1));
        JsonObject out = ok("The file was uploaded.");
        JsonObject response = new JsonObject();
        response.addProperty("image", FILES + name);
        out.add("response", response);
        return out;
    }

    // ---- Events ----

    /** An event as the lists show it to one user. */
    JsonObject eventFor(JsonObject e, String user) {
        JsonObject o = e.deepCopy();
        String now = now();
        o.addProperty("isRunning", s(e, "start_date").compareTo(now) <= 0 && now.compareTo(s(e, "end_date")) < 0 ? 1 : 0);
        o.addProperty("hasParticipants", e.getAsJsonArray("going").size() > 0 ? 1 : 0);
        o.addProperty("isUserInterested", has(e, "interested", user) ? 1 : 0);
        o.addProperty("isUserGoing", has(e, "going", user) ? 1 : 0);
        o.addProperty("hasUserViewedEvent", has(e, "viewed", user) ? 1 : 0);
        o.addProperty("isCreatedByMe", s(e, "created_by").equals(user) ? 1 : 0);
        o.addProperty("goingCount", e.getAsJsonArray("going").size());
        o.addProperty("interestedCount", e.getAsJsonArray("interested").size());
        o.addProperty("invitedCount", e.getAsJsonArray("invited").size());
        o.addProperty("canSendInvitation", s(e, "created_by").equals(user) || has(e, "going", user) ? 1 : 0);
        for (String key : new String[]{"interested", "going", "invited", "viewed"}) {
            o.remove(key);
        }
        return o;
    }

    List<JsonObject> eventsFor(List<JsonObject> events, String user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : events) {
            out.add(eventFor(e, user));
        }
        return out;
    }

    static boolean ended(JsonObject e) {
        return s(e, "end_date").compareTo(now()) <= 0;
    }

    static boolean draft(JsonObject e) {
        return e.get("is_draft").getAsInt() == 1;
    }

    /** Newest first; of two made in the same second, the later one. */
    static List<JsonObject> newestFirst(List<JsonObject> items) {
        java.util.Collections.reverse(items);
        items.sort((a, b) -> s(b, "created").compareTo(s(a, "created")));
        return items;
    }

    static List<JsonObject> soonestFirst(List<JsonObject> events) {
        events.sort((a, b) -> s(a, "start_date").compareTo(s(b, "start_date")));
        return events;
    }

    /** Published events that have not ended, soonest first. */
    List<JsonObject> upcoming() {
        return soonestFirst(where("events", e -> !draft(e) && !ended(e)));
    }

    /** The events Home shows on its wheel; "special_name" narrows them to one special event. */
    JsonObject listEvents(Req req) {
        String user = req.user();
        String special = req.str("special_name");
        JsonArray response = new JsonArray();
        JsonArray specials = new JsonArray();
        List<String> specialNames = new ArrayList<>();
        for (JsonObject e : upcoming()) {
            String tag = s(e, "specialTag");
            if (!tag.isEmpty() && !specialNames.contains(tag)) {
                specialNames.add(tag);
                JsonObject o = new JsonObject();
                o.addProperty("name", tag);
                o.addProperty("image", s(e, "mainImage"));
                specials.add(o);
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
        out.addProperty("hasNewNotification", where("notifications", n -> s(n, "receiverId").equals(user) && s(n, "hasViewed").equals("0")).isEmpty() ? 0 : 1);
        out.addProperty("IsSpecialEvent", specials.size() > 0 ? 1 : 0);
        out.addProperty("specialTags", specials.toString());
        out.addProperty("eventsCount", response.size());
        out.addProperty("tutorialViewStatus", s(user(user), "tutorialViewStatus"));
        out.addProperty("filterUpdatedOn", "");
        out.add("response", response);
        return out;
    }

    /** Upcoming events whose name, place or description holds the keyword. */
    JsonObject keywordSearch(Req req) {
        String user = req.user();
        String keyword = req.keyword();
        List<JsonObject> found = where("events", e -> !draft(e) && !ended(e)
                && (contains(s(e, "eventName"), keyword) || contains(s(e, "location"), keyword) || contains(s(e, "eventDescription"), keyword)));
        if (found.isEmpty()) {
            JsonObject out = fail(2, "No events match \"" + keyword + "\".");
            out.addProperty("filterUpdatedOn", now());
            return out;
        }
        JsonObject out = ok(found.size() + " events found");
        out.addProperty("filterUpdatedOn", now());
        out.addProperty("filterMessage", "Showing events for \"" + keyword + "\"");
        out.addProperty("action", "filter");
        out.addProperty("eventsCount", found.size());
        JsonArray response = new JsonArray();
        for (JsonObject e : soonestFirst(found)) {
            response.add(eventFor(e, user));
        }
        out.add("response", response);
        return out;
    }

    /** Events the user made, goes to or is interested in. */
    List<JsonObject> mine(String user) {
        return where("events", e -> s(e, "created_by").equals(user) || (!draft(e) && (has(e, "going", user) || has(e, "interested", user))));
    }

    /** The user's upcoming (with drafts) or completed events, on a day or by keyword. */
    JsonObject myEvents(Req req, boolean completed) {
        String user = req.user();
        String day = req.str("search_date"), keyword = req.keyword();
        List<JsonObject> events = soonestFirst(mine(user));
        events.removeIf(e -> (ended(e) && !draft(e)) != completed
                || (!day.isEmpty() && (draft(e) || s(e, "start_date").substring(0, 10).compareTo(day) > 0 || s(e, "end_date").substring(0, 10).compareTo(day) < 0))
                || !(contains(s(e, "eventName"), keyword) || contains(s(e, "location"), keyword)));
        return page(eventsFor(events, user), req.page, completed ? "No completed events." : "No upcoming events.");
    }

    /** The events the user made (templates, links), newest first. */
    JsonObject myEventsOnly(Req req) {
        String user = req.user();
        String keyword = req.keyword();
        List<JsonObject> events = where("events", e -> s(e, "created_by").equals(user) && !draft(e) && contains(s(e, "eventName"), keyword));
        events.sort((a, b) -> s(b, "start_date").compareTo(s(a, "start_date")));
        return page(eventsFor(events, user), req.page, "You have created no events yet.");
    }

    /** The days (yyyy-MM-dd) on which the user's events take place. */
    JsonObject eventDateList(Req req) {
        List<String> days = new ArrayList<>();
        for (JsonObject e : mine(req.user())) {
            if (draft(e)) {
                continue;
            }
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Calendar c = Calendar.getInstance();
                c.setTime(f.parse(s(e, "start_date").substring(0, 10)));
                String end = s(e, "end_date").substring(0, 10);
                for (String d = f.format(c.getTime()); d.compareTo(end) <= 0; c.add(Calendar.DAY_OF_YEAR, 1), d = f.format(c.getTime())) {
                    if (!days.contains(d)) {
                        days.add(d);
                    }
                }
            } catch (ParseException ignored) {
                // An event without dates has no day.
            }
        }
        if (days.isEmpty()) {
            return fail(2, "No events yet.");
        }
        JsonObject out = ok("Success");
        JsonArray response = new JsonArray();
        days.forEach(response::add);
        out.add("response", response);
        return out;
    }

    JsonObject eventDetail(Req req) {
        String user = req.user();
        JsonObject e = find("events", "event_id", req.str("event_id"));
        set(e, "viewed", user, true);
        JsonObject out = ok("Success");
        out.add("response", eventFor(e, user));
        return out;
    }

    JsonObject addEvent(Req req) {
        String user = req.user();
        if (req.str("eventName").trim().isEmpty()) {
            return fail(0, "Please enter the event's name.");
        }
        JsonObject e = new JsonObject();
        String id = newId("e");
        e.addProperty("event_id", id);
        e.addProperty("created_by", user);
        for (String key : new String[]{"eventName", "eventDescription", "location", "latitude", "longitude", "start_date", "end_date"}) {
            e.addProperty(key, req.str(key));
        }
        String image = req.str("image_url");
        if (req.params.get("image") != null && req.params.get("image").isJsonObject()) {
            image = uploadFile(req, "image").getAsJsonObject("response").get("image").getAsString();
        }
        e.addProperty("mainImage", image);
        e.add("eventImages", new JsonArray());
        e.addProperty("isSponsored", 0);
        e.addProperty("sponsoredTitle", "");
        e.addProperty("specialTag", "");
        e.addProperty("is_draft", 0);
        for (String key : new String[]{"interested", "going", "invited", "viewed"}) {
            e.add(key, new JsonArray());
        }
        data.getAsJsonArray("events").add(e);
        // The event is also announced on the billboard.
        JsonObject story = new JsonObject();
        story.addProperty("storyId", id);
        story.addProperty("userId", user);
        story.addProperty("storyTitle", req.str("eventName"));
        story.addProperty("storyDescription", req.str("eventDescription"));
        story.addProperty("storyLink", "");
        story.addProperty("storyImage", image);
        story.addProperty("isDraft", 0);
        story.addProperty("isEvent", 1);
        story.addProperty("isSponsered", 0);
        story.addProperty("created", now());
        data.getAsJsonArray("stories").add(story);
        JsonObject out = ok("Your event has been created.");
        JsonObject response = new JsonObject();
        response.addProperty("event_id", id);
        out.add("response", response);
        return out;
    }

    JsonObject eventUsers(Req req, String kind) {
        req.user();
        String keyword = req.keyword();
        List<JsonObject> users = new ArrayList<>();
        List<JsonObject> events = req.str("event_id").isEmpty() ? list("events") : Arrays.asList(find("events", "event_id", req.str("event_id")));
        for (JsonObject e : events) {
            for (JsonElement id : e.getAsJsonArray(kind)) {
                JsonObject f = friend(user(id.getAsString()), 1, "");
                if (contains(s(f, "name"), keyword) && !users.contains(f)) {
                    users.add(f);
                }
            }
        }
        return page(users, req.page, "No one is " + kind + " yet.");
    }

    JsonObject updateEventJoin(Req req) {
        String user = req.user();
        JsonObject e = find("events", "event_id", req.str("event_id"));
        boolean going = !has(e, "going", user);
        set(e, "going", user, going);
        if (going) {
            set(e, "interested", user, true);
        }
        String message = going ? "You are going to " + s(e, "eventName") + "." : "You are not going to " + s(e, "eventName") + " any more.";
        JsonObject out = ok(message);
        out.addProperty("notificationMsg", answer(req, message));
        JsonObject response = new JsonObject();
        response.addProperty("going", going ? 1 : 2);
        out.add("response", response);
        return out;
    }

    JsonObject updateInterest(Req req) {
        String user = req.user();
        JsonObject e = find("events", "event_id", req.str("event_id"));
        boolean interested = !has(e, "interested", user);
        set(e, "interested", user, interested);
        String message = interested ? "You are interested in " + s(e, "eventName") + "." : "You are no longer interested in " + s(e, "eventName") + ".";
        JsonObject out = ok(message);
        out.addProperty("notificationMsg", answer(req, message));
        JsonObject response = new JsonObject();
        response.addProperty("interested", interested ? 1 : 0);
        out.add("response", response);
        return out;
    }

    /** The event's creator lets a suggested member be invited (response 1), or not. */
    JsonObject allowDisallowEventSuggestion(Req req) {
        String user = req.user();
        JsonObject e = find("events", "event_id", req.str("event_id"));
        JsonObject suggested = user(req.str("suggested_user_id"));
        String message;
        if (req.str("response").equals("1")) {
            invite(e, user, s(suggested, "user_id"));
            message = fullName(suggested) + " has been invited to " + s(e, "eventName") + ".";
        } else {
            message = "You did not invite " + fullName(suggested) + ".";
        }
        JsonObject out = ok(message);
        out.addProperty("notificationMsg", answer(req, message));
        return out;
    }

    void invite(JsonObject e, String sender, String invited) {
        if (!has(e, "invited", invited)) {
            set(e, "invited", invited, true);
            JsonObject n = notify(invited, sender, "eventInvitation", s(e, "event_id"), fullName(user(sender)) + " invited you to " + s(e, "eventName") + ".", true);
            n.addProperty("eventId", s(e, "event_id"));
        }
    }

    /** The people the user follows, each with whether they can be invited to the event. */
    JsonObject friendsToInvite(Req req) {
        String user = req.user();
        JsonObject e = find("events", "event_id", req.str("event_id"));
        List<JsonObject> friends = new ArrayList<>();
        for (JsonObject u : list("users")) {
            String id = s(u, "user_id");
            if (follows(user, id)) {
                String why = s(e, "created_by").equals(id) ? "This is the organiser." : has(e, "going", id) ? "Already going."
                        : has(e, "invited", id) ? "Already invited." : "";
                friends.add(friend(u, why.isEmpty() ? 1 : 2, why));
            }
        }
        // The app asks once, for all of them.
        JsonObject out = page(friends, 1, Math.max(1, friends.size()), "You follow no one yet.");
        out.addProperty("status", 1);
        return out;
    }

    JsonObject inviteFriends(Req req) {
        String user = req.user();
        JsonObject e = find("events", "event_id", req.str("event_id"));
        List<String> ids = req.ids("friend_ids");
        for (String id : ids) {
            invite(e, user, user(id).get("user_id").getAsString());
        }
        return ok(ids.size() + (ids.size() == 1 ? " friend has" : " friends have") + " been invited.");
    }

    JsonObject ignoreEventInvitation(Req req) {
        String user = req.user();
        String message = "You ignored the invitation.";
        for (JsonObject n : list("notifications")) {
            if (s(n, "notificationId").equals(req.str("notification_id")) && s(n, "receiverId").equals(user)) {
                set(find("events", "event_id", s(n, "id")), "invited", user, false);
            }
        }
        JsonObject out = ok(message);
        out.addProperty("notificationMsg", answer(req, message));
        return out;
    }

    // ---- Event boards ----

    JsonObject addPost(Req req) {
        String user = req.user();
        JsonObject e = find("events", "event_id", req.str("event_id"));
        if (req.str("message").trim().isEmpty()) {
            return fail(0, "Please write your post.");
        }
        JsonObject post = new JsonObject();
        String id = newId("p");
        post.addProperty("post_id", id);
        post.addProperty("event_id", s(e, "event_id"));
        post.addProperty("user_id", user);
        post.addProperty("message", req.str("message").trim());
        post.addProperty("created", now());
        data.getAsJsonArray("posts").add(post);
        List<String> members = new ArrayList<>();
        for (String kind : new String[]{"going", "interested"}) {
            for (JsonElement m : e.getAsJsonArray(kind)) {
                if (!m.getAsString().equals(user) && !members.contains(m.getAsString())) {
                    members.add(m.getAsString());
                    notify(m.getAsString(), user, "eventPost", id, fullName(user(user)) + " posted on " + s(e, "eventName") + ": " + s(post, "message"), false)
                            .addProperty("eventId", s(e, "event_id"));
                }
            }
        }
        return ok("Your post is on the event board.");
    }

    JsonObject postDetail(Req req) {
        req.user();
        JsonObject post = find("posts", "post_id", req.str("post_id"));
        JsonObject response = post.deepCopy();
        response.addProperty("eventName", s(find("events", "event_id", s(post, "event_id")), "eventName"));
        response.addProperty("name", fullName(user(s(post, "user_id"))));
        response.addProperty("timeElapsed", elapsed(s(post, "created")));
        JsonObject out = ok("Success");
        out.add("response", response);
        return out;
    }

    // ---- Stories ----

    JsonObject storyFor(JsonObject story, String user) {
        JsonObject o = story.deepCopy();
        JsonObject author = user(s(story, "userId"));
        o.addProperty("name", fullName(author));
        o.addProperty("firstName", s(author, "first_name"));
        o.addProperty("lastName", s(author, "last_name"));
        o.addProperty("userImage", s(author, "profile_image"));
        o.addProperty("storyDate", s(story, "created"));
        o.addProperty("isCreateByMe", s(story, "userId").equals(user) ? 1 : 0);
        return o;
    }

    List<JsonObject> stories(String user, Predicate<JsonObject> test, String keyword) {
        List<JsonObject> found = where("stories", st -> test.test(st)
                && (contains(s(st, "storyTitle"), keyword) || contains(s(st, "storyDescription"), keyword)));
        newestFirst(found);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : found) {
            out.add(storyFor(st, user));
        }
        return out;
    }

    /** The stories of the user and of the people they follow, newest first; drafts are the user's own. */
    JsonObject listStories(Req req) {
        String user = req.user();
        return page(stories(user, st -> s(st, "userId").equals(user)
                || (st.get("isDraft").getAsInt() == 0 && follows(user, s(st, "userId"))), req.keyword()), req.page, "No stories found.");
    }

    JsonObject myStories(Req req) {
        String user = req.user();
        return page(stories(user, st -> s(st, "userId").equals(user), req.keyword()), req.page, "You have no stories yet.");
    }

    JsonObject addStory(Req req) {
        String user = req.user();
        if (req.str("post").trim().isEmpty()) {
            return fail(0, "Please write your story.");
        }
        JsonObject story = new JsonObject();
        story.addProperty("storyId", newId("s"));
        story.addProperty("userId", user);
        story.addProperty("isEvent", 0);
        story.addProperty("isSponsered", 0);
        story.addProperty("created", now());
        fill(story, req, req.str("is_draft"));
        data.getAsJsonArray("stories").add(story);
        return ok(req.str("is_draft").equals("1") ? "Your story is saved in your drafts." : "Your story has been shared.");
    }

    void fill(JsonObject story, Req req, String isDraft) {
        story.addProperty("storyTitle", req.str("title"));
        story.addProperty("storyDescription", req.str("post"));
        story.addProperty("storyLink", req.str("link"));
        if (!req.str("image").isEmpty() || !story.has("storyImage")) {
            story.addProperty("storyImage", req.str("image"));
        }
        story.addProperty("isDraft", isDraft.equals("1") ? 1 : 0);
    }

    JsonObject updateStory(Req req) {
        String user = req.user();
        JsonObject story = find("stories", "storyId", req.str("story_id"));
        if (!s(story, "userId").equals(user)) {
            return fail(0, "You can only edit your own stories.");
        }
        fill(story, req, req.str("status"));
        return ok(req.str("status").equals("1") ? "Your draft has been saved." : "Your story has been updated.");
    }

    JsonObject deleteStory(Req req) {
        JsonObject story = find("stories", "storyId", req.str("story_id"));
        data.getAsJsonArray("stories").remove(story);
        return ok("Your story has been deleted.");
    }

    JsonObject reportStory(Req req) {
        String user = req.user();
        find("stories", "storyId", req.str("story_id"));
        JsonObject report = new JsonObject();
        report.addProperty("story_id", req.str("story_id"));
        report.addProperty("user_id", user);
        report.addProperty("message", req.str("message"));
        data.getAsJsonArray("reports").add(report);
        return ok("Thank you. The story has been reported.");
    }

    /** A call as the app makes it, from keys and values. */
    public synchronized JsonObject call(String path, String... keysAndValues) {
        Map<String, JsonElement> params = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], new JsonPrimitive(keysAndValues[i + 1]));
        }
        return call(path, params);
    }

    /** A look at the state, for the tests. */
    public String eventName(String eventId) {
        return s(find("events", "event_id", eventId), "eventName");
    }

    public void addUser(String id, String firstName, String lastName) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", id);
        u.addProperty("first_name", firstName);
        u.addProperty("last_name", lastName);
        u.addProperty("email", id + "@viva.example");
        u.addProperty("profile_image", "");
        data.getAsJsonArray("users").add(u);
    }

    public boolean isFollowing(String follower, String followed) {
        return follows(follower, followed);
    }

    public String deviceToken(String userId) {
        return s(user(userId), "device_token");
    }

    public boolean isGoing(String eventId, String userId) {
        return has(find("events", "event_id", eventId), "going", userId);
    }

    public boolean isInterested(String eventId, String userId) {
        return has(find("events", "event_id", eventId), "interested", userId);
    }

    public JsonObject notification(String notificationId) {
        return find("notifications", "notificationId", notificationId);
    }

    /** Whether the sender waits for the receiver to accept a follow request. */
    public boolean hasRequest(String sender, String receiver) {
        return !where("notifications", n -> s(n, "link_type").equals("followRequest") && s(n, "senderId").equals(sender)
                && s(n, "receiverId").equals(receiver) && n.get("action").getAsInt() == 1).isEmpty();
    }

    public boolean isInvited(String eventId, String userId) {
        return has(find("events", "event_id", eventId), "invited", userId);
    }

    public String eventStart(String eventId) {
        return s(find("events", "event_id", eventId), "start_date");
    }

    public String eventEnd(String eventId) {
        return s(find("events", "event_id", eventId), "end_date");
    }

    public String tutorialViewStatus(String userId) {
        return s(user(userId), "tutorialViewStatus");
    }

    public List<String> blockedBy(String userId) {
        List<String> ids = new ArrayList<>();
        for (JsonElement b : data.getAsJsonArray("blocked")) {
            if (b.getAsJsonArray().get(0).getAsString().equals(userId)) {
                ids.add(b.getAsJsonArray().get(1).getAsString());
            }
        }
        return ids;
    }

    /** Reports received, for a look at what users reported. */
    public List<JsonObject> reports() {
        return list("reports");
    }

    JsonObject friendsToShare(Req req) {
        String user = req.user();
        List<JsonObject> friends = new ArrayList<>();
        for (JsonObject u : list("users")) {
            if (follows(user, s(u, "user_id"))) {
                friends.add(friend(u, 1, ""));
            }
        }
        // The app asks once, for all of them.
        JsonObject out = page(friends, 1, Math.max(1, friends.size()), "You follow no one yet.");
        out.addProperty("status", 1);
        return out;
    }

    JsonObject shareStory(Req req) {
        String user = req.user();
        JsonObject story = find("stories", "storyId", req.str("story_id"));
        List<String> ids = req.ids("friend_ids");
        for (String id : ids) {
            notify(s(user(id), "user_id"), user, "storyShare", s(story, "storyId"),
                    fullName(user(user)) + " shared the story \"" + s(story, "storyTitle") + "\" with you.", false);
        }
        return ok("The story has been shared with " + ids.size() + (ids.size() == 1 ? " friend." : " friends."));
    }

    // ---- Notifications ----

    JsonObject notificationFor(JsonObject n, String user) {
        JsonObject o = n.deepCopy();
        String sender = s(n, "senderId");
        o.addProperty("sender_picture", s(user(sender), "profile_image"));
        o.addProperty("timeElapsed", elapsed(s(n, "created")));
        o.addProperty("isFollowingSender", sender.equals(user) ? 3 : follows(user, sender) ? 1 : 2);
        return o;
    }

    JsonObject listNotifications(Req req) {
        String user = req.user();
        List<JsonObject> found = where("notifications", n -> s(n, "receiverId").equals(user) && !n.has("answered"));
        newestFirst(found);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : found) {
            out.add(notificationFor(n, user));
        }
        return page(out, req.page, "You have no notifications.");
    }

    /** An event board: its posts, newest first. */
    JsonObject listNotificationForEvent(Req req) {
        String user = req.user();
        String event = req.str("event_id");
        List<JsonObject> posts = where("posts", p -> s(p, "event_id").equals(event));
        newestFirst(posts);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : posts) {
            JsonObject n = new JsonObject();
            n.addProperty("notificationId", s(p, "post_id"));
            n.addProperty("id", s(p, "post_id"));
            n.addProperty("eventId", event);
            n.addProperty("link_type", "eventPost");
            n.addProperty("senderId", s(p, "user_id"));
            n.addProperty("message", fullName(user(s(p, "user_id"))) + ": " + s(p, "message"));
            n.addProperty("hasViewed", "1");
            n.addProperty("has_link", 1);
            n.addProperty("created", s(p, "created"));
            out.add(notificationFor(n, user));
        }
        return page(out, req.page, "Nothing is on this event board yet.");
    }

    JsonObject viewNotification(Req req) {
        String user = req.user();
        for (JsonObject n : list("notifications")) {
            if (s(n, "notificationId").equals(req.str("notification_id")) && s(n, "receiverId").equals(user)) {
                n.addProperty("hasViewed", "1");
            }
        }
        return ok("Seen.");
    }

    JsonObject removeSticky(Req req) {
        String user = req.user();
        for (JsonObject n : list("notifications")) {
            if (s(n, "notificationId").equals(req.str("notification_id")) && s(n, "receiverId").equals(user)) {
                n.addProperty("sticky", 0);
            }
        }
        JsonObject out = ok("Removed.");
        out.addProperty("notificationMsg", "");
        return out;
    }

    // ---- People ----

    JsonObject myFriends(Req req) {
        String user = req.user();
        List<JsonObject> friends = new ArrayList<>();
        for (JsonObject u : list("users")) {
            if (follows(user, s(u, "user_id"))) {
                friends.add(friend(u, 1, ""));
            }
        }
        return page(byName(friends, req.keyword()), req.page,
                req.keyword().isEmpty() ? "You don't follow anyone yet." : "No one you follow matches \"" + req.keyword() + "\".");
    }

    /** Follows, or stops following; a private member gets a follow request instead. */
    JsonObject followUser(Req req) {
        String user = req.user();
        JsonObject other = user(req.str("following_user_id"));
        String id = s(other, "user_id");
        if (id.equals(user)) {
            return fail(0, "You can't follow yourself.");
        }
        int status;
        String message;
        if (follows(user, id)) {
            data.getAsJsonArray("follows").remove(pair(user, id));
            status = 0;
            message = "You no longer follow " + fullName(other) + ".";
        } else if (s(other, "private").equals("1")) {
            if (where("notifications", n -> s(n, "link_type").equals("followRequest") && s(n, "senderId").equals(user)
                    && s(n, "receiverId").equals(id) && n.get("action").getAsInt() == 1).isEmpty()) {
                notify(id, user, "followRequest", user, fullName(user(user)) + " wants to follow you.", true);
            }
            status = 2;
            message = "Your request has been sent to " + fullName(other) + ".";
        } else {
            follow(user, id);
            status = 1;
            message = "You now follow " + fullName(other) + ".";
        }
        JsonObject out = ok(message);
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        out.add("response", response);
        return out;
    }

    JsonObject acceptOrRejectFollowRequest(Req req) {
        String user = req.user();
        JsonObject sender = user(req.str("sender_id"));
        boolean accept = req.str("response").equals("1");
        if (accept) {
            follow(s(sender, "user_id"), user);
        }
        String message = accept ? fullName(sender) + " now follows you." : "You refused " + fullName(sender) + "'s request.";
        JsonObject out = ok(message);
        out.addProperty("notificationMsg", answer(req, message));
        return out;
    }

    /** Which of the Facebook friends sent use the app. */
    JsonObject manageFbFriends(Req req) {
        String user = req.user();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement f : req.array("friends")) {
            String fbId = s(f.getAsJsonObject(), "id");
            for (JsonObject u : list("users")) {
                if (!fbId.isEmpty() && s(u, "fb_id").equals(fbId) && !s(u, "user_id").equals(user)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("fbId", fbId);
                    o.addProperty("userId", s(u, "user_id"));
                    o.addProperty("name", fullName(u));
                    o.addProperty("pictureurl", s(u, "profile_image"));
                    o.addProperty("address", s(u, "address"));
                    o.addProperty("friendStatus", follows(user, s(u, "user_id")) ? 1 : 2);
                    found.add(o);
                }
            }
        }
        if (found.isEmpty()) {
            return fail(2, "None of your Facebook friends use Viva yet.");
        }
        JsonObject out = page(found, 1, "");
        out.addProperty("message", found.size() + " of your Facebook friends use Viva.");
        return out;
    }

    /** The Facebook friends of the device's Facebook user (Facebook itself is not rebuilt). */
    JsonArray facebookFriends() {
        return data.getAsJsonArray("facebook_friends").deepCopy();
    }

    JsonObject addFriendFromFacebook(Req req) {
        String user = req.user();
        int n = 0;
        for (JsonElement fbId : req.array("friends")) {
            for (JsonObject u : where("users", u -> s(u, "fb_id").equals(fbId.getAsString()))) {
                follow(user, s(u, "user_id"));
                n++;
            }
        }
        return ok("You now follow " + n + (n == 1 ? " friend." : " friends."));
    }

    JsonObject addFriendsFromContacts(Req req) {
        String user = req.user();
        int n = 0;
        for (JsonElement c : req.array("contacts")) {
            String email = s(c.getAsJsonObject(), "email"), phone = s(c.getAsJsonObject(), "phone").replaceAll("[^0-9+]", "");
            for (JsonObject u : list("users")) {
                if (!s(u, "user_id").equals(user) && !follows(user, s(u, "user_id"))
                        && ((!email.isEmpty() && s(u, "email").equalsIgnoreCase(email)) || (!phone.isEmpty() && s(u, "phone").equals(phone)))) {
                    follow(user, s(u, "user_id"));
                    n++;
                }
            }
        }
        return ok(n == 0 ? "None of these contacts use Viva yet." : "You now follow " + n + (n == 1 ? " friend." : " friends."));
    }

    JsonObject blockedUsers(Req req) {
        String user = req.user();
        JsonObject out = ok("Success");
        JsonArray response = new JsonArray();
        for (JsonElement b : data.getAsJsonArray("blocked")) {
            if (b.getAsJsonArray().get(0).getAsString().equals(user)) {
                JsonObject u = user(b.getAsJsonArray().get(1).getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("user_id", s(u, "user_id"));
                o.addProperty("name", fullName(u));
                o.addProperty("profile_picture", s(u, "profile_image"));
                response.add(o);
            }
        }
        out.add("response", response);
        return out;
    }

    JsonObject unBlockUser(Req req) {
        String user = req.user();
        if (!data.getAsJsonArray("blocked").remove(pair(user, req.str("user_id")))) {
            return fail(0, "This user is not blocked.");
        }
        return ok("The user has been unblocked.");
    }

    JsonObject places(Req req) {
        req.user();
        String input = req.str("input").toLowerCase(Locale.ROOT);
        JsonObject out = ok("Success");
        JsonArray response = new JsonArray();
        List<String> names = new ArrayList<>();
        for (JsonObject p : list("places")) {
            if (contains(s(p, "placeName"), input) && !names.contains(s(p, "placeName"))) {
                names.add(s(p, "placeName"));
                response.add(p);
            }
        }
        out.add("response", response);
        return out;
    }
}
