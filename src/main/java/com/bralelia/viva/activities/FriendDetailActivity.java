/*
 * Shows one member, loaded by the friendId extra, and toggles following them. getFriendDetail
 * fills the name, counts, picture and follow button from the reply; it is called at start, from
 * the retry view and after each follow tap, so the button shows the server's state rather than a
 * local guess. The follow button is hidden when the reply marks the member as the user.
 */
package com.bralelia.viva.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralelia.viva.R;
import com.bralelia.viva.utils.RoundedBitmap;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member: who they are, and following or unfollowing them.
 */
public class FriendDetailActivity extends ParentActivity {

    String friendId;
    TextView friendName, friendCounts, follow;
    ImageView friendImage;
    boolean isFromPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_detail);
        initViews(findViewById(R.id.main));
        initToolBar("MEMBER");
        friendId = getIntent().getStringExtra("friendId");
        isFromPush = getIntent().getBooleanExtra("isFromPush", false);
        friendName = (TextView) findViewById(R.id.friendName);
        friendCounts = (TextView) findViewById(R.id.friendCounts);
        friendImage = (ImageView) findViewById(R.id.friendImage);
        follow = (TextView) findViewById(R.id.follow);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUser();
            }
        });
        mTryConnecting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFriendDetail();
            }
        });
        getFriendDetail();
    }

    private void getFriendDetail() {
        if (!isNetworkAvailable()) {
            showNoInternet("Viva needs an internet\nconnection to show this member.");
            return;
        }
        showLoading();
        // The member's id goes as the user_id field; a failure shows the server's message with a
        // tap-to-retry line.
        post("https://api.service.example/Users/userDetail.json", new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) throws JSONException {
                JSONObject user = output.getJSONObject("response");
                friendName.setText(user.getString("name"));
                // optInt yields 0 for a missing count, so an absent field reads as 0 followers or
                // 0 following.
                friendCounts.setText(user.optInt("followers") + " followers, " + user.optInt("following") + " following");
                String picture = user.optString("profile_image");
                // optString returns an empty string when profile_image is absent, so a missing or
                // blank picture shows the bundled placeholder.
                if (picture.trim().isEmpty()) {
                    friendImage.setImageResource(R.drawable.redman);
                } else {
                    // Picasso loads the image in the background and rounds it through the
                    // transform before setting it.
                    Picasso.with(FriendDetailActivity.this).load(picture).transform(new RoundedBitmap()).into(friendImage);
                }
                showFollowing(user.optInt("isFollowing"));
                // isMe equal to 1 hides the button, so users cannot follow themselves from here.
                follow.setVisibility(user.optInt("isMe") == 1 ? View.GONE : View.VISIBLE);
                showDataView();
            }

            @Override
            public void onFailure(String message) {
                showErrorLoading(message, "", "Tap here to try connecting again.", R.drawable.transparent);
            }
        }, "user_id", friendId);
    }

    private void showFollowing(int isFollowing) {
        // 1 shows FOLLOWING on grey; any other value, including the 0 from a missing field, shows
        // FOLLOW on blue.
        follow.setText(isFollowing == 1 ? "FOLLOWING" : "FOLLOW");
        follow.setBackgroundResource(isFollowing == 1 ? R.color.grey : R.color.Blue);
    }

    /**
     * Follows the member, or stops following them.
     */
    private void followUser() {
        // One call serves both directions: only the member's id is sent, and the reloaded detail
        // shows which way it went.
        post("https://api.service.example/Userfollows/followUser.json", new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) throws JSONException {
                showToast(output.optString("message"));
                getFriendDetail();
            }
        }, "following_user_id", friendId);
    }

    @Override
    public void onBackPressed() {
        // Only the push extra sets isFromPush here; when this is the task's only activity, home is
        // opened so back stays in the app.
        if (isFromPush && isTaskRoot()) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
