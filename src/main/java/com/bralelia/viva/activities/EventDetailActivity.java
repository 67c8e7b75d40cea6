/*
 * Loads one event by the eventId extra, fills the screen from the parsed reply, and reloads it
 * after every interest or going change so the counts and button labels match the server.
 * getEventDetail is the single loader: onCreate, the retry view and both update replies call it,
 * and each successful reply replaces mEventDetail and the raw eventDetail string. The update
 * replies also add or remove the device calendar entry and set DataHolder.IS_CLICK, which the home
 * screen reads on resume to fetch its events again. Draft status comes from either the intent
 * extra or the server's flag, and a draft hides the actions, members and board.
 */
package com.bralelia.viva.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralelia.viva.R;
import com.bralelia.viva.adapters.ImagePagerAdapter;
import com.bralelia.viva.interfaces.launchIntentForViewPager;
import com.bralelia.viva.models.EventDetail;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.widgets.GalleryViewPager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One event: its images, data and members, and what the user can do with it: be interested,
 * go (both also change the device's calendar), invite friends, and, for its creator, post on
 * its event board. Drafts are shown without those actions.
 */
public class EventDetailActivity extends ParentActivity implements launchIntentForViewPager {

    /**
     * eventDetail holds the reply's response object as a string for the board screen; mEventDetail
     * is null until the first reply arrives.
     */
    String eventId, eventDetail;
    EventDetail mEventDetail;
    GalleryViewPager eventImages;
    TextView eventTitle, eventLocation, eventDate, eventDescription, members, interested, going;
    View actions, invite, eventBoard;
    boolean isDraft, isFromPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail);
        initViews(findViewById(R.id.main));
        initToolBar("EVENT");
        eventId = getIntent().getStringExtra("eventId");
        isDraft = getIntent().getBooleanExtra("isDraft", false);
        // Either extra marks the screen as possibly opened from outside the app, which
        // onBackPressed relies on.
        isFromPush = getIntent().getBooleanExtra("isFromPush", false) || getIntent().getBooleanExtra("isFromNotification", false);
        eventImages = (GalleryViewPager) findViewById(R.id.eventImages);
        eventTitle = (TextView) findViewById(R.id.eventTitle);
        eventLocation = (TextView) findViewById(R.id.eventLocation);
        eventDate = (TextView) findViewById(R.id.eventDate);
        eventDescription = (TextView) findViewById(R.id.eventDescription);
        members = (TextView) findViewById(R.id.members);
        interested = (TextView) findViewById(R.id.interested);
        going = (TextView) findViewById(R.id.going);
        actions = findViewById(R.id.actions);
        invite = findViewById(R.id.invite);
        eventBoard = findViewById(R.id.eventBoard);
        mTryConnecting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEventDetail();
            }
        });
        interested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInterest();
            }
        });
        going.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEventJoin();
            }
        });
        members.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventDetailActivity.this, ViewMemberActivity.class);
                intent.putExtra("event_id", eventId);
                // The member list learns from the loaded detail whether the user created the
                // event.
                intent.putExtra("isCreatedByMe", mEventDetail.isCreatedByMe == 1);
                open(intent);
            }
        });
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventDetailActivity.this, InviteFriendsActivity.class);
                intent.putExtra("event_id", eventId);
                open(intent);
            }
        });
        eventBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventDetailActivity.this, EventNotificationActivity.class);
                // Sent as true without a check because the board button is only visible to the
                // creator, as showEventDetail sets it.
                intent.putExtra("isCreatedByMe", true);
                intent.putExtra("event_id", eventId);
                intent.putExtra("event_detail", eventDetail);
                open(intent);
            }
        });
        getEventDetail();
    }

    private void getEventDetail() {
        if (!isNetworkAvailable()) {
            showNoInternet("Viva needs an internet\nconnection to show you this event.");
            return;
        }
        showLoading();
        // The event id goes as the event_id field; on failure the server's message is shown with a
        // tap-to-retry line.
        post("https://api.eventapp.example/Events/eventDetail.json", new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) throws JSONException {
                mEventDetail = ParseUtility.parseEventDetail(result);
                // If the reply has no response object, getJSONObject throws here, before the views
                // are filled.
                eventDetail = output.getJSONObject("response").toString();
                showEventDetail();
                showDataView();
            }

            @Override
            public void onFailure(String message) {
                showErrorLoading(message, "", "Tap here to try connecting again.", R.drawable.transparent);
            }
        }, "event_id", eventId);
    }

    private void showEventDetail() {
        // A copy, so adding the main image below as a fallback leaves the parsed detail's list
        // untouched; an event with no gallery images still shows one page.
        ArrayList<String> images = new ArrayList<>(mEventDetail.eventImages);
        if (images.isEmpty()) {
            images.add(mEventDetail.mainImage);
        }
        eventImages.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), images, this));
        eventTitle.setText(mEventDetail.eventTitle.toUpperCase());
        eventLocation.setText("@ " + mEventDetail.eventLocation);
        // Either the intent extra or the server's is_draft flag of 1 makes it a draft; otherwise
        // start and end are converted to local time and joined with "to".
        eventDate.setText(isDraft || mEventDetail.is_draft == 1 ? "Draft"
                : GeneralUtil.convertTimeZonelocal(mEventDetail.eventStartdate) + " to " + GeneralUtil.convertTimeZonelocal(mEventDetail.eventEnddate));
        eventDescription.setText(mEventDetail.eventDescription);
        // Counts come straight from the parsed detail, e.g. 3 going, 5 interested and 2 invited
        // reads "3 going, 5 interested, 2 invited".
        members.setText(mEventDetail.goingCount + " going, " + mEventDetail.interestedCount + " interested, " + mEventDetail.invitedCount + " invited");
        interested.setText(mEventDetail.isInterested == 1 ? "INTERESTED ✓" : "INTERESTED");
        going.setText(mEventDetail.isGoing == 1 ? "GOING ✓" : "GOING");
        boolean draft = isDraft || mEventDetail.is_draft == 1;
        actions.setVisibility(draft ? View.GONE : View.VISIBLE);
        members.setVisibility(draft ? View.GONE : View.VISIBLE);
        // The board needs both a non-draft event and isCreatedByMe equal to 1.
        eventBoard.setVisibility(!draft && mEventDetail.isCreatedByMe == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Interested, or not any more; the calendar entry stays while the user is going.
     */
    private void updateInterest() {
        post("https://api.eventapp.example/UserInterests/updateInterest.json", new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) throws JSONException {
                showToast(output.optString("message"));
                // Tells the home screen to fetch its events again when it next resumes.
                DataHolder.IS_CLICK = true;
                // The reply's interested value decides: 1 adds the event to the calendar; 0
                // removes it only when the last loaded detail says the user is not going, so
                // interested 0 with isGoing 1 keeps the entry.
                if (output.getJSONObject("response").getInt("interested") == 1) {
                    GeneralUtil.addToCalendar(EventDetailActivity.this, mEventDetail);
                } else if (mEventDetail.isGoing == 0) {
                    GeneralUtil.removeFromCalendar(EventDetailActivity.this, eventId);
                }
                // Reloads so counts and labels reflect the change; the calendar check above used
                // the detail from before this reload.
                getEventDetail();
            }
        }, "event_id", eventId);
    }

    /**
     * Going (which also makes the user interested), or not any more.
     */
    private void updateEventJoin() {
        post("https://api.eventapp.example/EventUsers/updateEventJoin.json", new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) throws JSONException {
                showToast(output.optString("message"));
                DataHolder.IS_CLICK = true;
                // Mirrors updateInterest: going 1 adds the calendar entry, and going 0 removes it
                // only when the loaded detail shows the user is not interested.
                if (output.getJSONObject("response").getInt("going") == 1) {
                    GeneralUtil.addToCalendar(EventDetailActivity.this, mEventDetail);
                } else if (mEventDetail.isInterested == 0) {
                    GeneralUtil.removeFromCalendar(EventDetailActivity.this, eventId);
                }
                getEventDetail();
            }
        }, "event_id", eventId);
    }

    /**
     * A tap on an image opens it.
     */
    @Override
    public void launchIntent(String imageUrl) {
        // Null or blank URLs are ignored; anything else is handed to whichever app can view that
        // URI.
        if (imageUrl != null && !imageUrl.trim().isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imageUrl)));
        }
    }

    @Override
    public void onBackPressed() {
        // A push or a notification may have opened this screen on its own.
        if (isFromPush && isTaskRoot()) {
            // When this screen is the only activity in its task, backing out would leave the app,
            // so the home screen is started first.
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
