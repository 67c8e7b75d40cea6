/*
 * Loads one board post by the post_id extra and fills in the event name, author, text and elapsed
 * time. The event name can be tapped to open that event's detail screen, using the event id from
 * the same reply.
 */
package com.bralelia.viva.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralelia.viva.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One post of an event board (extra post_id), with the way to its event.
 */
public class NotificationDetailActivity extends ParentActivity {

    TextView postEvent, postAuthor, postMessage, postTime;
    /**
     * This is filled in only when the post loads, and is null until then.
     */
    String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_detail);
        initViews(findViewById(R.id.main));
        initToolBar("POST");
        postEvent = (TextView) findViewById(R.id.postEvent);
        postAuthor = (TextView) findViewById(R.id.postAuthor);
        postMessage = (TextView) findViewById(R.id.postMessage);
        postTime = (TextView) findViewById(R.id.postTime);
        postEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationDetailActivity.this, EventDetailActivity.class);
                intent.putExtra("eventId", eventId);
                open(intent);
            }
        });
        showLoading();
        // A failure shows the error view, with the retry line and reload button hidden by their
        // empty texts.
        post("https://api.eventapp.example/EventPosts/postDetail.json", new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) throws JSONException {
                JSONObject post = output.getJSONObject("response");
                eventId = post.getString("event_id");
                postEvent.setText(post.getString("eventName").toUpperCase());
                postAuthor.setText(post.getString("name"));
                postMessage.setText(post.getString("message"));
                // optString is used so a missing time shows as empty instead of failing the whole
                // load. The other fields are required.
                postTime.setText(post.optString("timeElapsed"));
                showDataView();
            }

            @Override
            public void onFailure(String message) {
                showErrorLoading(message, "", "", R.drawable.transparent);
            }
        }, "post_id", getIntent().getStringExtra("post_id"));
    }
}
