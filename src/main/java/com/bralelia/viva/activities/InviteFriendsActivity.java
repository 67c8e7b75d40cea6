/*
 * Loads the friends the backend offers for an event invite or for sharing a story, shows them in a
 * three-column grid, and posts the picked ones back. isShare is read once in onCreate and chooses
 * the titles and, through url, which service and calls are used. eventId and storyId go with every
 * request, and post drops whichever is null. The adapter shares the friends list, so getFriends
 * refills that same list in place and notifies the adapter. send runs from the toolbar's next
 * control.
 */
package com.bralelia.viva.activities;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bralelia.viva.R;
import com.bralelia.viva.adapters.InviteFriendsAdapter;
import com.bralelia.viva.models.Friend;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.widgets.FontIcon;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Picks friends to invite to an event (extra event_id), or to share a story with (extra isShare
 * with the story's extras). Friends who can't be picked say why not.
 */
public class InviteFriendsActivity extends ParentActivity {

    RecyclerView friendGrid;
    /**
     * The adapter is given this same list, and getFriends clears and refills it in place.
     */
    ArrayList<Friend> friends = new ArrayList<>();
    FontIcon nextBtnToolbar;
    ImageView nextBtnToolbar2;
    boolean isShare;
    String eventId, storyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends);
        initViews(findViewById(R.id.main));
        isShare = getIntent().getBooleanExtra("isShare", false);
        eventId = getIntent().getStringExtra("event_id");
        storyId = getIntent().getStringExtra("storyId");
        View toolbar = initToolBar(isShare ? "SHARE STORY" : "INVITE FRIENDS", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        nextBtnToolbar = (FontIcon) toolbar.findViewById(R.id.nextBtnToolbar);
        nextBtnToolbar2 = (ImageView) toolbar.findViewById(R.id.nextBtnToolbar2);
        // The image next control is shown in place of the text one that initToolBar made visible.
        nextBtnToolbar2.setVisibility(View.VISIBLE);
        nextBtnToolbar.setVisibility(View.GONE);
        friendGrid = (RecyclerView) findViewById(R.id.friendGrid);
        friendGrid.setLayoutManager(new GridLayoutManager(this, 3));
        friendGrid.setAdapter(new InviteFriendsAdapter(this, 0, friends, nextBtnToolbar, nextBtnToolbar2));
        // The retry line of the error views reloads the list. initViews must run before this,
        // because it is what finds mTryConnecting.
        mTryConnecting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFriends();
            }
        });
        getFriends();
    }

    /**
     * For example, url("inviteFriends") with isShare false gives the EventUsers base followed by
     * "inviteFriends.json".
     */
    private String url(String call) {
        return (isShare ? "https://api.storyapp.example/Stories/" : "https://api.eventapp.example/EventUsers/") + call + ".json";
    }

    private void getFriends() {
        if (!isNetworkAvailable()) {
            showNoInternet("Viva needs an internet\nconnection to show your friends.");
            return;
        }
        showLoading();
        post(url(isShare ? "friendsToShare" : "friendsToInvite"), new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) throws JSONException {
                friends.clear();
                friends.addAll(ParseUtility.parseFriendList(result));
                friendGrid.getAdapter().notifyDataSetChanged();
                showDataView();
            }

            @Override
            public void onFailure(String message) {
                showErrorLoading(message, "", "", R.drawable.transparent);
            }
        }, "event_id", eventId, "story_id", storyId);
    }

    private void send() {
        StringBuilder ids = new StringBuilder();
        for (Friend friend : friends) {
            // Only picked friends whose invitation_status is 1 are sent. Selected friends with any
            // other status are skipped.
            if (friend.isSelected && friend.invitation_status == 1) {
                // Ids are joined with commas, so friends 12 and 40 give "12,40".
                ids.append(ids.length() > 0 ? "," : "").append(friend.id);
            }
        }
        if (ids.length() == 0) {
            showToast("Pick a friend first.");
            return;
        }
        if (!isNetworkAvailable()) {
            showToast("Viva needs an internet connection to send this.");
            return;
        }
        mProgressDialog.setMessage("Sending...");
        mProgressDialog.show();
        // There is no onFailure here, so a failed send shows Reply's default toast and the screen
        // stays open.
        post(url(isShare ? "shareStory" : "inviteFriends"), new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) {
                showToast(output.optString("message"));
                finish();
            }
        }, "event_id", eventId, "story_id", storyId, "friend_ids", ids.toString());
    }
}
