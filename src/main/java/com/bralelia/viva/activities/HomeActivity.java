/*
 * Fetches the events around the stored location through a Retrofit service, puts them on a
 * rotating circular layout and lists any special events in a horizontal strip above it; each icon
 * opens another screen. getEvents is the one loader: while the ISFILTERED setting is true it
 * serves the stored EVENTS string, otherwise it stores the new reply there, and both paths end in
 * showEvents, which parses that string into DataHolder.eventArrayList. onResume refetches when
 * another screen has set DataHolder.IS_CLICK, then runs nextTutorialStep. The tutorial is driven
 * by intent extras read there and by the interface callbacks below, which reveal an icon and open
 * its screen with a tutorial extra.
 */
package com.bralelia.viva.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bralelia.viva.R;
import com.bralelia.viva.adapters.SpecialEventAdapter;
import com.bralelia.viva.adapters.TutorialMyCircleLayoutAdapter;
import com.bralelia.viva.circleview.TutorialCircleLayout;
import com.bralelia.viva.dialogs.FinalWheelDialog;
import com.bralelia.viva.dialogs.FirstWheelDialog;
import com.bralelia.viva.dialogs.NotificationIconDialog;
import com.bralelia.viva.dialogs.ProfileIconDialog;
import com.bralelia.viva.interfaces.Call_notification_page;
import com.bralelia.viva.interfaces.Call_profile_page;
import com.bralelia.viva.interfaces.Call_search_icon;
import com.bralelia.viva.interfaces.EventListner;
import com.bralelia.viva.interfaces.HideOverlay;
import com.bralelia.viva.interfaces.Home_icon_listner;
import com.bralelia.viva.interfaces.Interface;
import com.bralelia.viva.interfaces.Notification_icon_listner;
import com.bralelia.viva.interfaces.Profile_icon_listner;
import com.bralelia.viva.interfaces.TutorialShown;
import com.bralelia.viva.maps.MapActivity;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.response.MainResponse;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.ServiceGenerator;
import com.bralelia.viva.widgets.FontIcon;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The events near the user on a wheel, with the special events above it and the way to every
 * other screen. The backend's reply is kept as the EVENTS cache, which a saved filter
 * (EventListActivity) replaces while it is in force. A new user is walked through the tutorial
 * from here: each step's dialog brings the user back with an extra that names the next step.
 */
public class HomeActivity extends ParentActivity implements EventListner, Home_icon_listner, Call_search_icon,
        Notification_icon_listner, Call_notification_page, Profile_icon_listner, Call_profile_page,
        TutorialShown, HideOverlay, SpecialEventAdapter.OnSpecialEventListener {

    TutorialCircleLayout circularLayout;
    /**
     * Rebuilt from scratch on every showEvents; eventposition looks events up in it by index.
     */
    TutorialMyCircleLayoutAdapter adapter = new TutorialMyCircleLayoutAdapter();
    Interface service;
    FontIcon filterIcon, notificationIcon, profileIcon, mapIcon;
    View storiesIcon, tutorialOverlay;
    TextView focusedEventName, focusedEventInfo;
    RecyclerView specialEventList;
    ArrayList<String> specialNames = new ArrayList<>(), specialImages = new ArrayList<>();
    /**
     * The server's tutorial flag from the last successful reply; "1" counts the tutorial as done.
     */
    String tutorialViewStatus = "";
    /**
     * True once the wheel has been filled, so onResume only resumes scrolling when there is
     * something on it.
     */
    boolean hasEvents;
    /** Set once a tutorial step is shown here, so a later reply doesn't start the tutorial over. */
    boolean tutorialStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews(findViewById(R.id.main));
        circularLayout = (TutorialCircleLayout) findViewById(R.id.circularLayout);
        circularLayout.setRadius(46);
        // The vertical offset scales with screen height, e.g. 1920 pixels gives -(int)(1920 / 1.7)
        // = -1129.
        circularLayout.setOffsetY(-(int) (getResources().getDisplayMetrics().heightPixels / 1.7));
        filterIcon = (FontIcon) findViewById(R.id.filterIcon);
        notificationIcon = (FontIcon) findViewById(R.id.notificationIcon);
        profileIcon = (FontIcon) findViewById(R.id.profileIcon);
        mapIcon = (FontIcon) findViewById(R.id.mapIcon);
        storiesIcon = findViewById(R.id.storiesIcon);
        tutorialOverlay = findViewById(R.id.tutorialOverlay);
        focusedEventName = (TextView) findViewById(R.id.focusedEventName);
        focusedEventInfo = (TextView) findViewById(R.id.focusedEventInfo);
        specialEventList = (RecyclerView) findViewById(R.id.specialEventList);
        specialEventList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The strip's adapter shares the name and image lists, which showSpecialEvents refills in
        // place before notifying it.
        specialEventList.setAdapter(new SpecialEventAdapter(this, specialNames, specialImages, mVivaApplication.getUserData(DataHolder.TOKEN), this));
        service = ServiceGenerator.createService(Interface.class);

        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(HomeActivity.this, EventListActivity.class));
            }
        });
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(HomeActivity.this, EventNotificationActivity.class));
            }
        });
        profileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(HomeActivity.this, UserProfile.class));
            }
        });
        storiesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(HomeActivity.this, BillBoardActivityNew.class));
            }
        });
        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(HomeActivity.this, MapActivity.class));
            }
        });
        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEvents();
            }
        };
        // The offline view and the load-error view retry the same fetch.
        mTryConnecting.setOnClickListener(retry);
        mTapToLoad.setOnClickListener(retry);
        getEvents();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Screens that change the user's events set IS_CLICK so that the wheel is fetched again.
        if (DataHolder.IS_CLICK) {
            // Cleared before fetching, so one change causes one reload.
            DataHolder.IS_CLICK = false;
            getEvents();
        } else if (hasEvents) {
            circularLayout.resumeAutoScroll();
        }
        // Runs on every resume, including the first, so extras carried back from a tutorial screen
        // are handled here.
        nextTutorialStep();
    }

    @Override
    protected void onPause() {
        // Stops the wheel's automatic rotation while the screen is hidden; onResume restarts it.
        circularLayout.pauseAutoScroll();
        super.onPause();
    }

    private boolean tutorialDone() {
        // Done when the local setting is 2 or the server reported status "1".
        return shelper.getTutorial() == 2 || "1".equals(tutorialViewStatus);
    }

    /**
     * Shows the tutorial step that the extras of the intent call for, once.
     */
    private void nextTutorialStep() {
        Intent intent = getIntent();
        // A skip extra ends the tutorial locally and reports it as shown, after which tutorialDone
        // is true and no step below is shown.
        if (intent.getBooleanExtra("skip", false)) {
            shelper.setTutorial(2);
            tutorialShownStatus();
        }
        // The filter flag takes precedence over the other tutorial steps.
        if (DataHolder.FROMFILTER) {
            // The filter step is done: the map shows the next one.
            open(new Intent(this, MapActivity.class));
        } else if (!tutorialDone()) {
            // Each extra names the screen the user came back from and maps to the next dialog: map
            // to notification icon, notification screen to profile icon, profile screen to the
            // final wheel dialog.
            if (intent.getBooleanExtra("isFromMapScreenDialog", false)) {
                showTutorialDialog(new NotificationIconDialog());
            } else if (intent.getBooleanExtra("isFromNotificationScreen", false)) {
                showTutorialDialog(new ProfileIconDialog());
            } else if (intent.getBooleanExtra("isFromProfileScreen", false)) {
                showTutorialDialog(new FinalWheelDialog());
            }
        }
        tutorialOverlay.setVisibility(tutorialDone() ? View.GONE : View.VISIBLE);
        // Replacing the intent drops the tutorial extras, so the next resume does not show the
        // same step again.
        setIntent(new Intent(this, HomeActivity.class));
    }

    private void showTutorialDialog(android.support.v4.app.DialogFragment dialog) {
        // Set before showing, so a later showEvents will not open the first step on top of this
        // one.
        tutorialStarted = true;
        dialog.show(getSupportFragmentManager(), "tutorial");
    }

    public void getEvents() {
        // While a saved filter is active and the cache is non-empty, the cached string is shown
        // and the network skipped; an empty cache falls through to a fresh fetch.
        if (mVivaApplication.getUserData(DataHolder.ISFILTERED).equals("true")
                && mVivaApplication.getUserData(DataHolder.EVENTS).length() > 0) {
            showEvents(mVivaApplication.getUserData(DataHolder.EVENTS));
            return;
        }
        if (!isNetworkAvailable()) {
            showNoInternet("Viva needs an internet\nconnection to show you events.");
            return;
        }
        showLoading();
        // The request carries the token, the stored latitude and longitude and the selected
        // special event name, which is empty when none is picked.
        service.getEvents(mVivaApplication.getUserData(DataHolder.TOKEN), shelper.getLat(), shelper.getLong(), shelper.getSpecialName())
                .enqueue(new Callback<MainResponse>() {
                    @Override
                    public void onResponse(Call<MainResponse> call, Response<MainResponse> response) {
                        MainResponse body = response.body();
                        // A missing body or result counts as a generic error.
                        if (body == null || body.result == null) {
                            showErrorLoading("Something went wrong..", "", "Tap here to try connecting again.", R.drawable.transparent);
                        } else if (body.result.status == 500) {
                            goToLogin(body.result.message);
                        } else if (body.result.status == 1) {
                            tutorialViewStatus = body.result.tutorialViewStatus;
                            // When the reply does not flag special events, an empty array is
                            // passed so the strip is emptied and hidden.
                            showSpecialEvents(body.result.IsSpecialEvent == 1 ? body.result.specialTags : "[]");
                            // The whole body is serialized back to JSON, so the cached and the
                            // fresh paths feed the same parser in showEvents.
                            String events = new Gson().toJson(body);
                            mVivaApplication.setUserData(DataHolder.EVENTS, events);
                            showEvents(events);
                        } else {
                            showErrorLoading(body.result.message, "", "Tap here to try connecting again.", R.drawable.transparent);
                        }
                    }

                    @Override
                    public void onFailure(Call<MainResponse> call, Throwable t) {
                        showErrorLoading("Something went wrong..", "", "Tap here to try connecting again.", R.drawable.transparent);
                    }
                });
    }

    /**
     * Puts the events of a reply (or of the cache) on the wheel; a new user then gets the
     * tutorial's first step.
     */
    private void showEvents(String events) {
        try {
            // The parsed list replaces the shared DataHolder field; a parse error shows the retry
            // view and leaves the wheel as it was.
            DataHolder.eventArrayList = ParseUtility.parseAllEventsList(new JSONObject(events));
        } catch (JSONException e) {
            showErrorLoading("Something went wrong..", "", "Tap here to try connecting again.", R.drawable.transparent);
            return;
        }
        // Cleared first so a reload does not stack new events on old ones; each event gets the
        // default icon.
        adapter.clearData();
        for (Event event : DataHolder.eventArrayList) {
            adapter.add(R.drawable.default_icon, event);
        }
        circularLayout.setChildrenCount(8);
        circularLayout.setAdapter(adapter);
        circularLayout.resumeAutoScroll();
        hasEvents = true;
        showDataView();
        // An empty list still shows the data view, with this message in place of a focused event.
        if (adapter.getCount() == 0) {
            focusedEventName.setText("No events near you yet.");
            focusedEventInfo.setText("");
        }
        tutorialOverlay.setVisibility(tutorialDone() ? View.GONE : View.VISIBLE);
        // The first step needs events on the wheel and no step shown yet during this activity's
        // life.
        if (!tutorialDone() && adapter.getCount() > 0 && !tutorialStarted) {
            showTutorialDialog(new FirstWheelDialog());
        }
    }

    private void showSpecialEvents(String specialTags) {
        specialNames.clear();
        specialImages.clear();
        try {
            // Each tag needs a name; the image is optional and becomes an empty string when
            // absent.
            JSONArray tags = new JSONArray(specialTags);
            for (int i = 0; i < tags.length(); i++) {
                specialNames.add(tags.getJSONObject(i).getString("name"));
                specialImages.add(tags.getJSONObject(i).optString("image"));
            }
        } catch (JSONException e) {
            // On any malformed tag both lists are emptied together, so names and images keep the
            // same length and the strip is hidden.
            specialNames.clear();
            specialImages.clear();
        }
        specialEventList.setVisibility(specialNames.isEmpty() ? View.GONE : View.VISIBLE);
        specialEventList.getAdapter().notifyDataSetChanged();
    }

    /**
     * A special event narrows the wheel to its events; tapped again, the wheel shows all events.
     */
    @Override
    public void onSpecialEventClick(int position) {
        String name = specialNames.get(position);
        // Worked case: with no special name stored, tapping X stores X and sets the tap flag;
        // tapping X again finds it equal, stores an empty name and clears the flag.
        boolean narrow = !name.equals(shelper.getSpecialName());
        shelper.setSpecialName(narrow ? name : "");
        shelper.setSpecialTap(narrow);
        // Refetches with the new name; while a saved filter is in force, getEvents serves the
        // cache instead.
        getEvents();
    }

    /**
     * A tap opens the event; the event that turns to the front is named under the wheel.
     */
    @Override
    public void eventposition(boolean isFocus, int index) {
        // Indexes past the adapter's end are ignored.
        if (index >= adapter.getCount()) {
            return;
        }
        Event event = adapter.getItem(index);
        // True means the event turned to the front and only the labels change; false means a tap,
        // which opens the event's detail.
        if (isFocus) {
            focusedEventName.setText(event.eventName.toUpperCase());
            focusedEventInfo.setText("@ " + event.eventLocation + "\n" + GeneralUtil.convertDateEvent(event.eventStartdate));
        } else {
            Intent intent = new Intent(this, EventDetailActivity.class);
            intent.putExtra("eventId", event.eventId);
            open(intent);
        }
    }

    @Override
    public void dismissHomeIcon() {
        // INVISIBLE keeps the icon's space in the layout, unlike GONE.
        filterIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void callFilter() {
        // Shows the filter icon again and opens the filter screen marked as reached from the
        // tutorial.
        filterIcon.setVisibility(View.VISIBLE);
        Intent intent = new Intent(this, EventListActivity.class);
        intent.putExtra("isFromTutorial", true);
        open(intent);
    }

    @Override
    public void dismissNotificationIcon() {
        notificationIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void callNotification() {
        notificationIcon.setVisibility(View.VISIBLE);
        // This tutorial step opens the billboard screen, not the notification screen that the icon
        // opens.
        Intent intent = new Intent(this, BillBoardActivityNew.class);
        intent.putExtra("isFromNotificationIcon", true);
        open(intent);
    }

    @Override
    public void dismissProfileIcon() {
        profileIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void callProfile() {
        profileIcon.setVisibility(View.VISIBLE);
        // Opens the profile screen marked as reached from the profile icon step.
        Intent intent = new Intent(this, UserProfile.class);
        intent.putExtra("isFromProfileIcon", true);
        open(intent);
    }

    @Override
    public void tutorialShownStatus() {
        // Set locally first so tutorialDone returns true at once, without waiting for the next
        // reply.
        tutorialViewStatus = "1";
        super.tutorialShownStatus();
    }

    @Override
    public void hideTutorialOverlay() {
        tutorialOverlay.setVisibility(View.GONE);
    }
}
