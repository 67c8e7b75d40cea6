package com.bralelia.viva.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bralelia.viva.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a post on an event's board (extra postDetailResult: the event as its detail screen got
 * it); the event's members are told of it.
 */
public class NewPostActivity extends ParentActivity {

    EditText postText;
    String eventId;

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
            eventId = new JSONObject(getIntent().getStringExtra("postDetailResult")).getString("event_id");
        } catch (JSONException | NullPointerException e) {
            eventId = "";
        }
        postText = (EditText) findViewById(R.id.postText);
    }

    private void addPost() {
        String message = postText.getText().toString().trim();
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
        post("https://api.eventapp.example/EventPosts/add.json", new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) {
                showToast(output.optString("message"));
                finish();
            }
        }, "event_id", eventId, "message", message);
    }
}
