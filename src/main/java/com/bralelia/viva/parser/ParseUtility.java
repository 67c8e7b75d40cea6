package com.bralelia.viva.parser;

import com.bralelia.viva.models.Event;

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
        JSONArray response = result.getJSONObject("output").optJSONArray("response");
        for (int i = 0; response != null && i < response.length(); i++) {
            events.add(parseEvent(response.getJSONObject(i)));
        }
        return events;
    }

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
