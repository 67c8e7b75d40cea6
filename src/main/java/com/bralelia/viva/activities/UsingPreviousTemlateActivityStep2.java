/*
 * Reuses the StartFromScratch form, hides its link to the template chooser, and fetches the event
 * named by the eventId extra. The reply fills the fields, the place with its coordinates, and
 * imageUrl, so createEvent submits a new event with those values unless the user edits them.
 */
package com.bralelia.viva.activities;

import android.os.Bundle;
import android.view.View;

import com.bralelia.viva.R;

import com.bralelia.viva.models.EventDetail;
import com.bralelia.viva.models.GooglePlaces;
import com.bralelia.viva.parser.ParseUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an event from a previous one (extra eventId): the form of StartFromScratch, filled
 * from that event.
 */
public class UsingPreviousTemlateActivityStep2 extends StartFromScratch {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass has already inflated and wired the form, so its views exist here.
        findViewById(R.id.usePrevious).setVisibility(View.GONE);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        post("https://api.viva.example/Events/eventDetail.json", new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) throws JSONException {
                EventDetail template = ParseUtility.parseEventDetail(result);
                eventName.setText(template.eventTitle);
                eventPlace.setText(template.eventLocation);
                // pickedPlace must be set after eventPlace.setText, because that text change runs
                // onTextChanged, which clears pickedPlace and may also request suggestions.
                pickedPlace = new GooglePlaces();
                pickedPlace.placeName = template.eventLocation;
                pickedPlace.latitude = template.latitude;
                pickedPlace.longitude = template.longitude;
                eventStart.setText(template.eventStartdate);
                eventEnd.setText(template.eventEnddate);
                eventDescription.setText(template.eventDescription);
                // The template's image goes as image_url unless the user also picks a file.
                imageUrl = template.mainImage;
            }
        }, "event_id", getIntent().getStringExtra("eventId"));
    }
}
