/*
 * Collects a post's text and the event it belongs to, then sends both to the event board's add
 * call. The event id comes from the JSON in the postDetailResult extra. When that id can't be
 * read, it stays empty and the user's own events are listed so that a tap sets it. addPost checks
 * the event before the text and closes the screen once the backend accepts the post.
 */
package com.bralelia.viva.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralelia.viva.R;
import com.bralelia.viva.models.Event;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Writes a post on an event's board (extra postDetailResult: the event as its detail screen got
 * it); the event's members are told of it. Opened without an event, the user picks one of theirs.
 */
public class NewPostActivity extends ParentActivity {

    EditText postText;
    String eventId;
    ArrayList<Event> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_post);
        initToolBar("NEW POST", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPost();
            }
        });
        try {
            // If the extra or its event_id field can't be read, eventId is left empty, which turns
            // on the event picker below.
            eventId = new JSONObject(getIntent().getStringExtra("postDetailResult")).getString("event_id");
        } catch (JSONException | NullPointerException e) {
            eventId = "";
        }
        postText = (EditText) findViewById(R.id.postText);
        if (eventId.isEmpty()) {
            final TextView pickedEvent = (TextView) findViewById(R.id.linkedEvent);
            pickedEvent.setVisibility(View.VISIBLE);
            listMyEvents((ListView) findViewById(R.id.eventList), events, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each tap overwrites the earlier pick, so addPost sends whichever event was
                    // tapped last.
                    eventId = events.get(position).eventId;
                    pickedEvent.setText("For " + events.get(position).eventName);
                }
            });
        }
    }

    private void addPost() {
        String message = postText.getText().toString().trim();
        if (eventId.isEmpty()) {
            showToast("Please pick one of your events.");
            return;
        }
        if (message.isEmpty()) {
            showToast("Please write your post.");
            return;
        }
        if (!isNetworkAvailable()) {
            showToast("Viva needs an internet connection to post.");
            return;
        }
        mProgressDialog.setMessage("Posting...");
        mProgressDialog.show();
        // Failures fall to Reply's default toast, and the text stays on screen for another try.
        post("https://api.eventapp.example/EventPosts/add.json", new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) {
                showToast(output.optString("message"));
                finish();
            }
        }, "event_id", eventId, "message", message);
    }
}
