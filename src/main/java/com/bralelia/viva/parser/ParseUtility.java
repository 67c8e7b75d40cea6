/*
 * Turns backend replies into the app's model objects. The list parsers all read their array
 * through response and build one model per element. parseEventDetail reads a single object from
 * the same place. Fields are read with optString and optInt, so a missing key gives an empty
 * string or 0 instead of an error. A missing output object throws JSONException to the caller, as
 * does a list element that is not an object.
 */
package com.bralelia.viva.parser;

import com.bralelia.viva.models.Event;
import com.bralelia.viva.models.EventDetail;
import com.bralelia.viva.models.FbFriends;
import com.bralelia.viva.models.Friend;
import com.bralelia.viva.models.MemeberList;
import com.bralelia.viva.models.Notifications;
import com.bralelia.viva.models.Stories;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One parser per model. Each takes the whole reply, {"output": {..., "response": ...}}.
 */
public class ParseUtility {

    /**
     * The events of Home's reply, of a keyword search, and of the EVENTS cache (the same keys).
     */
    public static ArrayList<Event> parseAllEventsList(JSONObject result) throws JSONException {
        ArrayList<Event> events = new ArrayList<>();
        // getJSONObject throws on any element that is not an object, which drops the whole list,
        // not just that entry.
        JSONArray response = response(result);
        for (int i = 0; i < response.length(); i++) {
            events.add(parseEvent(response.getJSONObject(i)));
        }
        return events;
    }

    /**
     * The user's own events (my events, the templates).
     */
    public static ArrayList<Event> parseEventsList(JSONObject result) throws JSONException {
        // Delegates unchanged, because these replies use the same per-event keys as the full list.
        return parseAllEventsList(result);
    }

    public static ArrayList<Event> parseForTemplateEvent(JSONObject result) throws JSONException {
        // Delegates the same way as parseEventsList.
        return parseAllEventsList(result);
    }

    private static JSONArray response(JSONObject result) throws JSONException {
        // getJSONObject throws when output is missing, while a missing or non-array response gives
        // an empty array, so callers get an empty list, never null.
        JSONArray response = result.getJSONObject("output").optJSONArray("response");
        return response == null ? new JSONArray() : response;
    }

    /**
     * The days that have events, "yyyy-MM-dd".
     */
    public static ArrayList<String> parseDateList(JSONObject result) throws JSONException {
        ArrayList<String> dates = new ArrayList<>();
        JSONArray response = response(result);
        for (int i = 0; i < response.length(); i++) {
            // Each element is kept as the text the server sent; no date parsing happens here.
            dates.add(response.getString(i));
        }
        return dates;
    }

    public static EventDetail parseEventDetail(JSONObject result) throws JSONException {
        // Unlike the list parsers, response is a single object here, and a missing one throws.
        JSONObject object = result.getJSONObject("output").getJSONObject("response");
        EventDetail event = new EventDetail();
        event.eventId = object.optString("event_id");
        // The server's eventName fills eventTitle, and the user's flags come as isUserInterested
        // and isUserGoing.
        event.eventTitle = object.optString("eventName");
        event.eventDescription = object.optString("eventDescription");
        event.eventLocation = object.optString("location");
        event.latitude = object.optString("latitude");
        event.longitude = object.optString("longitude");
        event.eventStartdate = object.optString("start_date");
        event.eventEnddate = object.optString("end_date");
        event.mainImage = object.optString("mainImage");
        event.createdBy = object.optString("created_by");
        event.isInterested = object.optInt("isUserInterested");
        event.isGoing = object.optInt("isUserGoing");
        event.canSendInvitation = object.optInt("canSendInvitation");
        event.isCreatedByMe = object.optInt("isCreatedByMe");
        event.is_draft = object.optInt("is_draft");
        // The counts default to 0 when absent, so a missing count shows as zero.
        event.goingCount = object.optInt("goingCount");
        event.interestedCount = object.optInt("interestedCount");
        event.invitedCount = object.optInt("invitedCount");
        JSONArray images = object.optJSONArray("eventImages");
        // The null check sits in the loop condition, so a reply without eventImages leaves the
        // list empty.
        for (int i = 0; images != null && i < images.length(); i++) {
            event.eventImages.add(images.optString(i));
        }
        return event;
    }

    public static ArrayList<Stories> parseStoriesList(JSONObject result) throws JSONException {
        ArrayList<Stories> stories = new ArrayList<>();
        JSONArray response = response(result);
        for (int i = 0; i < response.length(); i++) {
            JSONObject object = response.getJSONObject(i);
            Stories story = new Stories();
            story.storyId = object.optString("storyId");
            story.storyTitle = object.optString("storyTitle");
            story.storyDescription = object.optString("storyDescription");
            story.storyLink = object.optString("storyLink");
            story.storyImage = object.optString("storyImage");
            story.storyDate = object.optString("storyDate");
            story.userId = object.optString("userId");
            story.name = object.optString("name");
            story.firstName = object.optString("firstName");
            story.lastName = object.optString("lastName");
            story.userImage = object.optString("userImage");
            story.isDraft = object.optInt("isDraft");
            story.isEvent = object.optInt("isEvent");
            story.isCreateByMe = object.optInt("isCreateByMe");
            story.isSponsered = object.optInt("isSponsered");
            stories.add(story);
        }
        return stories;
    }

    public static ArrayList<Notifications> parseNotificationList(JSONObject result) throws JSONException {
        ArrayList<Notifications> notifications = new ArrayList<>();
        JSONArray response = response(result);
        for (int i = 0; i < response.length(); i++) {
            JSONObject object = response.getJSONObject(i);
            Notifications notification = new Notifications();
            notification.notificationId = object.optString("notificationId");
            notification.id = object.optString("id");
            notification.link_type = object.optString("link_type");
            notification.message = object.optString("message");
            notification.timeElapsed = object.optString("timeElapsed");
            notification.senderId = object.optString("senderId");
            notification.receiverId = object.optString("receiverId");
            notification.sender_picture = object.optString("sender_picture");
            notification.suggestedUserId = object.optString("suggestedUserId");
            notification.eventId = object.optString("eventId");
            notification.eventImage = object.optString("eventImage");
            // hasViewed is kept as a string, empty when absent, while the other flags are read as
            // ints with 0 as default.
            notification.hasViewed = object.optString("hasViewed");
            notification.action = object.optInt("action");
            notification.isFollowingSender = object.optInt("isFollowingSender");
            notification.hasDisplayImageOnNotification = object.optInt("hasDisplayImageOnNotification");
            notification.has_link = object.optInt("has_link");
            notification.sticky = object.optInt("sticky");
            notifications.add(notification);
        }
        return notifications;
    }

    public static ArrayList<Friend> parseFriendList(JSONObject result) throws JSONException {
        ArrayList<Friend> friends = new ArrayList<>();
        JSONArray response = response(result);
        for (int i = 0; i < response.length(); i++) {
            JSONObject object = response.getJSONObject(i);
            Friend friend = new Friend();
            friend.id = object.optString("id");
            friend.name = object.optString("name");
            friend.profile_picture = object.optString("profile_picture");
            // 0 when the key is absent, so such a friend counts as one who cannot be invited.
            friend.invitation_status = object.optInt("invitation_status");
            friend.invitation_status_msg = object.optString("invitation_status_msg");
            friends.add(friend);
        }
        return friends;
    }

    public static ArrayList<FbFriends> parseFbFriendList(JSONObject result) throws JSONException {
        ArrayList<FbFriends> friends = new ArrayList<>();
        JSONArray response = response(result);
        for (int i = 0; i < response.length(); i++) {
            JSONObject object = response.getJSONObject(i);
            FbFriends friend = new FbFriends();
            // id, isSelected and isRequestSend are not set here and keep their defaults.
            friend.fbId = object.optString("fbId");
            friend.userId = object.optString("userId");
            friend.name = object.optString("name");
            // Filled from the same name key as name, so both fields hold the same text.
            friend.googleName = object.optString("name");
            friend.address = object.optString("address");
            friend.pictureurl = object.optString("pictureurl");
            friend.friendStatus = object.optInt("friendStatus");
            friends.add(friend);
        }
        return friends;
    }

    public static ArrayList<MemeberList> parseBlockedUserList(JSONObject result) throws JSONException {
        ArrayList<MemeberList> members = new ArrayList<>();
        JSONArray response = response(result);
        for (int i = 0; i < response.length(); i++) {
            JSONObject object = response.getJSONObject(i);
            MemeberList member = new MemeberList();
            member.user_id = object.optString("user_id");
            member.name = object.optString("name");
            member.profile_picture = object.optString("profile_picture");
            members.add(member);
        }
        return members;
    }

    /**
     * Shared by every event-list parser. Several keys differ from the field names: isRunning fills
     * isEventRunning, isSponsored fills isSponsered, sponsoredTitle fills eventSponseredName and
     * location fills eventLocation. isSelected is left false.
     */
    private static Event parseEvent(JSONObject object) {
        Event event = new Event();
        event.eventId = object.optString("event_id");
        event.eventName = object.optString("eventName");
        event.eventDescription = object.optString("eventDescription");
        event.eventLocation = object.optString("location");
        event.latitude = object.optString("latitude");
        event.longitude = object.optString("longitude");
        event.eventStartdate = object.optString("start_date");
        event.eventEnddate = object.optString("end_date");
        event.mainImage = object.optString("mainImage");
        event.isEventRunning = object.optInt("isRunning");
        event.hasParticipants = object.optInt("hasParticipants");
        event.isUserInterested = object.optInt("isUserInterested");
        event.isUserGoing = object.optInt("isUserGoing");
        event.hasUserViewedEvent = object.optInt("hasUserViewedEvent");
        event.isSponsered = object.optInt("isSponsored");
        event.eventSponseredName = object.optString("sponsoredTitle");
        event.is_draft = object.optInt("is_draft");
        JSONArray images = object.optJSONArray("eventImages");
        for (int i = 0; images != null && i < images.length(); i++) {
            event.eventImages.add(images.optString(i));
        }
        return event;
    }
}
