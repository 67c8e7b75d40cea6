/*
 * Shows the signed-in user's stored name and rounded picture, links four rows to other screens,
 * and loads the users they blocked into a list. getBlockedUsers checks connectivity, shows a
 * loading state and posts the request. On success it refills the shared list in place, refreshes
 * the adapter and sets the empty message through removedAllFriend. On failure it shows an error
 * view whose retry control runs the same load. The activity registers itself as the adapter's
 * callback, and the isFromProfileIcon extra adds the tutorial dialog on top.
 */
package com.bralelia.viva.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralelia.viva.R;
import com.bralelia.viva.adapters.BlockedUserAdapter;
import com.bralelia.viva.dialogs.ProfileScreenDialog;
import com.bralelia.viva.interfaces.BolckFriendCallback;
import com.bralelia.viva.models.MemeberList;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.RoundedBitmap;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The signed-in user: the way to their events, the people they follow, adding friends and their
 * stories, and the users they blocked, who can be unblocked here. Hosts the tutorial's profile
 * step.
 */
public class UserProfile extends ParentActivity implements BolckFriendCallback {

    ListView blockedList;
    TextView noBlockedUsers;
    /**
     * The adapter gets this same list object, so it must be changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter on the old one.
     */
    ArrayList<MemeberList> blockedUsers = new ArrayList<>();
    BlockedUserAdapter blockedUserAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        initViews(findViewById(R.id.main));
        initToolBar("PROFILE");
        ((TextView) findViewById(R.id.userName)).setText(mVivaApplication.getUserData(DataHolder.NAME));
        String picture = mVivaApplication.getUserData(DataHolder.PRF_IMAGE);
        // getUserData returns "" for a missing key, so without a stored picture the layout's
        // default image stays.
        if (!picture.trim().isEmpty()) {
            Picasso.with(this).load(picture).transform(new RoundedBitmap()).into((ImageView) findViewById(R.id.userImage));
        }
        opens(R.id.myEvents, MyEventsWithCalender.class);
        opens(R.id.following, FollowingActivity.class);
        opens(R.id.addFriends, AddFriendActivity.class);
        opens(R.id.myStories, MyStoryActivity.class);
        blockedList = (ListView) findViewById(R.id.blockedList);
        noBlockedUsers = (TextView) findViewById(R.id.noBlockedUsers);
        // The adapter gets the stored token along with the list.
        blockedUserAdapter = new BlockedUserAdapter(this, 0, blockedUsers, mVivaApplication.getUserData(DataHolder.TOKEN));
        blockedUserAdapter.setInterface(this);
        blockedList.setAdapter(blockedUserAdapter);
        // The retry control of the error view reruns the whole load.
        mTryConnecting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBlockedUsers();
            }
        });
        getBlockedUsers();
        if (getIntent().getBooleanExtra("isFromProfileIcon", false)) {
            new ProfileScreenDialog().show(getSupportFragmentManager(), "profileScreen");
        }
    }

    /**
     * Binds one row to start a screen through open(), so each of the four rows shares the same
     * handling.
     */
    private void opens(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(UserProfile.this, screen));
            }
        });
    }

    private void getBlockedUsers() {
        // When offline, the no-internet view is shown and no request is sent.
        if (!isNetworkAvailable()) {
            showNoInternet("Viva needs an internet\nconnection to show your profile.");
            return;
        }
        showLoading();
        post("https://api.viva.example/BlockedUsers/blockedUsers.json", new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) throws JSONException {
                blockedUsers.clear();
                // Parses the whole reply object, not its output part.
                blockedUsers.addAll(ParseUtility.parseBlockedUserList(result));
                blockedUserAdapter.notifyDataSetChanged();
                // Also called after each load, so a user with no blocked users sees the message
                // right away, not only after unblocking the last one.
                removedAllFriend(blockedUsers.isEmpty());
                showDataView();
            }

            @Override
            public void onFailure(String message) {
                showErrorLoading(message, "", "Tap here to try connecting again.", R.drawable.transparent);
            }
        });
    }

    /**
     * Shows "no blocked users" once the last one is unblocked.
     */
    @Override
    public void removedAllFriend(Boolean isRemoved) {
        noBlockedUsers.setVisibility(isRemoved ? View.VISIBLE : View.GONE);
    }
}
