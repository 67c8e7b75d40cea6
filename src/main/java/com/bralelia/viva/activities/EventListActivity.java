/*
 * Shows a list of events read from the app's stored user data, narrows it locally as the user
 * types, and posts the typed keyword with the session token and location to a keyword search
 * endpoint. At startup the stored events JSON is parsed twice: one list feeds the adapter and is
 * cleared and refilled while filtering, and the other stays as the unfiltered source. A status 1
 * search response replaces the shown list and enables the save icon. Saving writes that response
 * back as the stored events and closes the screen with a push-up animation. A status of 500 from
 * either the search or the save sends the user to the login screen.
 */
package com.bralelia.viva.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bralelia.viva.R;
import com.bralelia.viva.adapters.FilterEventListAdapter;
import com.bralelia.viva.dialogs.FilterScreenDialog;
import com.bralelia.viva.maps.GPSTracker;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoRegularTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListActivity extends ParentActivity {
    RecyclerView eventList;
    /**
     * List the adapter is bound to; local filtering clears and refills it, and a status 1 search
     * response replaces it with a new list.
     */
    ArrayList<Event> eventArrayList;
    /**
     * Events parsed from the stored JSON at startup; the local text filter reads only this list,
     * and server results never change it.
     */
    ArrayList<Event> backUpeventArrayList;
    /**
     * Last list parsed from a search response; after a status 1 response it is the same object as
     * eventArrayList.
     */
    ArrayList<Event> tempEventArrayList;
    Button loadFromServer;
    LinearLayout layoutLoading, layoutNoInternet;
    EditText search;
    FilterEventListAdapter filterEventListAdapter;
    /**
     * Set only by the search callback, since intializeView parses into a local of the same name;
     * saveData receives this field.
     */
    JSONObject jsonData;
    ImageView closeBtn;
    RobotoRegularTextView mTapToLoad, txt_no_internet_message;
    String data;
    Context context;
    AQuery aq;
    AnimationDrawable crossanimation;
    GPSTracker mGpsTracker;
    Location mLocation = null;
    JSONObject result1 = new JSONObject();
    TextFile addToFile;
    private LinearLayoutManager mLayoutManager;
    /**
     * isDataAvailable becomes true on a status 1 search response and gates the save icon.
     */
    Boolean isEventList = false, isDataAvailable = false;
    FontIcon saveEvents;
    RobotoRegularTextView showSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        addToFile = new TextFile(EventListActivity.this);
        intializeView();
        initData();
        viewAnimations();
        // The tutorial's filter step.
        if (getIntent().getBooleanExtra("isFromTutorial", false)) {
            new FilterScreenDialog().show(getSupportFragmentManager(), "filterScreen");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        addToFile.generatefile("search_bar");
    }

    void intializeView() {
        eventList = (RecyclerView) findViewById(R.id.eventList);
        loadFromServer = findViewById(R.id.loadMoreBtn);
        search = findViewById(R.id.searchEditText);
        layoutLoading = findViewById(R.id.layoutLoading);
        layoutNoInternet = findViewById(R.id.layoutNoInternet);
        txt_no_internet_message = findViewById(R.id.txt_no_internet_message);
        mTapToLoad = findViewById(R.id.tap_to_load);
        closeBtn = findViewById(R.id.closeBtn);
        saveEvents = findViewById(R.id.saveEvents);
        showSearch = findViewById(R.id.showSearch);
        context = this;
        aq = new AQuery(this);

        eventList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        eventList.setLayoutManager(mLayoutManager);

        tempEventArrayList = new ArrayList<Event>();
        eventArrayList = new ArrayList<Event>();
        backUpeventArrayList = new ArrayList<Event>();
        // The events JSON stored under DataHolder.EVENTS, which saveData overwrites with the
        // latest saved search response.
        data = mVivaApplication.getUserData(DataHolder.EVENTS);
        Log.v("EventsJSON", "" + data);
        try {
            // Parsing twice gives two separate lists, so clearing eventArrayList while filtering
            // does not also empty the backup. If parsing throws, the empty lists created above
            // remain and the adapter still gets a non-null list.
            JSONObject jsonData = new JSONObject(data);
            eventArrayList = ParseUtility.parseAllEventsList(jsonData);
            backUpeventArrayList = ParseUtility.parseAllEventsList(jsonData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        filterEventListAdapter = new FilterEventListAdapter(EventListActivity.this, eventArrayList);
        eventList.setAdapter(filterEventListAdapter);
        // The animation listener makes the list visible when the slide-down starts.
        animPushDown(eventList);

    }

    void initData() {
        // The save icon stays faded until a search succeeds. It turns blue when a search succeeds.
        saveEvents.setTextColor(getResources().getColor(R.color.transparentBlue));

        loadFromServer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This button searches only with a non-empty query. The retry taps below
                // search with whatever text is present.
                if (search.getText().length() > 0)
                    searchEventList("https://api.viva.example/Events/keyword_search.json");
            }
        });
        // The two retry taps hide the offline panel and bring back the button before searching; if
        // the device is still offline, searchEventList shows the panel again.
        txt_no_internet_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutNoInternet.setVisibility(View.GONE);
                loadFromServer.setVisibility(View.VISIBLE);
                searchEventList("https://api.viva.example/Events/keyword_search.json");

            }
        });

        mTapToLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutNoInternet.setVisibility(View.GONE);
                loadFromServer.setVisibility(View.VISIBLE);
                searchEventList("https://api.viva.example/Events/keyword_search.json");
            }
        });

        // animPushUp finishes the activity when its animation ends, so this tap closes the screen
        // while the icon plays its reverse animation.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch.setVisibility(View.VISIBLE);
                animPushUp(eventList);
                antiClockFilter();
            }
        });

        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The hint is cleared on focus and is not put back when focus leaves.
                    search.setHint("");
                }
            }
        });


        saveEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveData checks the response status itself; this flag only keeps it from running
                // before any status 1 search.
                if (isDataAvailable) {
                    saveData(jsonData);
                }
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two or more characters run the local filter. Example: cached events "Jazz Night"
                // at "City Park" and "Food Fair"; query "jazz park" keeps only the first.
                if (s.length() > 1) {
                    loadFromServer.setBackground(getResources().getDrawable(R.color.tinted_blue));
                    loadFromServer.setTextColor(Color.WHITE);

                    ArrayList<String> wordArrayList = new ArrayList<>();
                    // Splits the current field text on single spaces; the match below lowercases
                    // both sides, so it ignores case.
                    String[] words = search.getText().toString().split(" ");
                    for (String word : words) {
                        // Doubled or leading spaces give empty words, which every name contains.
                        if (word.length() > 0)
                            wordArrayList.add(word);
                    }

                    ArrayList<Event> newEvents = new ArrayList<>();

                    newEvents.clear();

                    // Keep cached events whose name or location contains any word of the query
                    for (int i = 0; i < backUpeventArrayList.size(); i++) {
                        String name = backUpeventArrayList.get(i).eventName.toLowerCase();
                        String address = backUpeventArrayList.get(i).eventLocation.toLowerCase();
                        // An event is added once for each word it matches, so "jazz park" adds
                        // "Jazz Night" at "City Park" twice.
                        for (int j = 0; j < wordArrayList.size(); j++) {
                            String word = wordArrayList.get(j).toLowerCase();
                            if (name.contains(word) || address.contains(word)) {
                                newEvents.add(backUpeventArrayList.get(i));
                            }
                        }

                    }
                    // The set collapses those repeats; HashSet order is not the backup list's
                    // order, so filtered results can appear reordered.
                    Set<Event> hs = new HashSet<Event>();

                    hs.addAll(newEvents);

                    eventArrayList.clear();

                    // The list is refilled in place so the adapter attached in intializeView
                    // sees the change.
                    eventArrayList.addAll(hs);

                    updateData();

                } else if (count < 2) {
                    eventArrayList.clear();
                    eventArrayList.addAll(backUpeventArrayList);
                    updateData();
                    if (count < 1) {
                        loadFromServer.setBackground(getResources().getDrawable(R.color.text_grey));
                        loadFromServer.setTextColor(getResources().getColor(R.color.Light_grey_description));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    /**
     * Only notifies the adapter, so it depends on eventArrayList having been changed in place
     * rather than replaced.
     */
    void updateData() {
        filterEventListAdapter.notifyDataSetChanged();
    }

    /**
     * Needs the network; otherwise it shows the offline panel and hides the search button, and the
     * retry taps undo that.
     */
    private void searchEventList(String url) {
        if (GeneralUtil.isNetworkAvailable(EventListActivity.this)) {
            // A new tracker is created on each request. Coordinates are stored only when the
            // tracker can get a location and returns one; otherwise the DataHolder values from
            // earlier remain.
            mGpsTracker = new GPSTracker(getApplicationContext());
            mLocation = mGpsTracker.getLocation();

            if (mGpsTracker.canGetLocation()) {
                if (mLocation != null) {
                    DataHolder.CURRENT_LOCATION_LATITUDE = mLocation.getLatitude();
                    DataHolder.CURRENT_LOCATION_LONGITUDE = mLocation.getLongitude();
                    shelper.setLat(String.valueOf(mLocation.getLatitude()));
                    shelper.setLong(String.valueOf(mLocation.getLongitude()));
                }
            }
            layoutLoading.setVisibility(View.VISIBLE);
            try {
                JSONObject mainJson = new JSONObject();
                mainJson.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));

                mainJson.put("keyword", search.getText().toString());

                // lat and lng are sent only when a latitude is stored and nonzero. For example, a
                // stored latitude of 0.0 leaves both keys out, and the request carries just the
                // token and keyword.
                if (DataHolder.CURRENT_LOCATION_LATITUDE!=null && DataHolder.CURRENT_LOCATION_LATITUDE != 0) {
                    mainJson.put("lat", DataHolder.CURRENT_LOCATION_LATITUDE);
                    mainJson.put("lng", DataHolder.CURRENT_LOCATION_LONGITUDE);
                }
                // AQuery sends the value under "%entity" as the raw request body; the Content-Type
                // header added on the callback marks it as JSON.
                StringEntity s = new StringEntity(mainJson.toString(), "UTF-8");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("%entity", s);
                System.out.println("https://api.viva.example/Events/keyword_search.json");
                aq.ajax(url, params, JSONObject.class, fetchDataCallbackForSearch());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            layoutNoInternet.setVisibility(View.VISIBLE);
            loadFromServer.setVisibility(View.GONE);
            txt_no_internet_message.setText("Viva needs an internet\nconnection to show you events.");
        }
    }


    /**
     * Builds the callback for one search request; AQuery invokes it with a null object when the
     * request or the JSON parse fails.
     */
    private AjaxCallback<JSONObject> fetchDataCallbackForSearch() {

        return new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.v("result", "" + object);
                // The panels are reset before parsing, so the loading view goes away even when the
                // response is null or the JSON is malformed.
                layoutLoading.setVisibility(View.GONE);
                layoutNoInternet.setVisibility(View.GONE);
                loadFromServer.setVisibility(View.VISIBLE);
                if (object == null) {
                    showToast("Something went wrong.");
                } else {
                    try {
                        // Throws if "output" is missing, which the catch below swallows; jsonData
                        // is assigned only once "output" is present.
                        JSONObject outpuJsonObject = object.getJSONObject("output");
                        jsonData = object;

                        int userStatus = outpuJsonObject.optInt("status");
                        String filterUpdatedOn = outpuJsonObject.optString("filterUpdatedOn");
                        // filterUpdatedOn is stored for every response that has an output object,
                        // whatever its status.
                        mVivaApplication.setUserData(DataHolder.FILTER_UPDATED_ON,filterUpdatedOn);

                        if (userStatus == 1) {
                            saveEvents.setTextColor(getResources().getColor(R.color.Blue));
                            isDataAvailable = true;
                            result1 = object;
                            outpuJsonObject.optString("filterMessage");
                            eventArrayList.clear();
                            // eventArrayList now points to a new list. The old adapter still holds
                            // the previous list, so a fresh adapter is created and attached.
                            tempEventArrayList = ParseUtility.parseAllEventsList(object);

                            eventArrayList = tempEventArrayList;
                            filterEventListAdapter = new FilterEventListAdapter(EventListActivity.this, eventArrayList);
                            eventList.setAdapter(filterEventListAdapter);
                            filterEventListAdapter.notifyDataSetChanged();
                            showDataView();
                            isEventList = true;

                        } else if (userStatus == 500) {
                            // Opens login in a new cleared task with no animation, then closes
                            // this screen.
                            Intent i = new Intent(EventListActivity.this, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            overridePendingTransition(0, 0);
                            startActivity(i);
                            showToast(outpuJsonObject.optString("message"));
                            finish();
                        } else {
                            isEventList = false;
                            hideSoftKeyboard();
                            outpuJsonObject.optString("filterMessage");
                            showToast(outpuJsonObject.optString("message"));
                            showDataView();
                            // Any other status keeps whatever eventArrayList holds and rebinds a
                            // new adapter to it after showing the server message.
                            if(tempEventArrayList!=null){
                                filterEventListAdapter = new FilterEventListAdapter(EventListActivity.this, eventArrayList);
                                eventList.setAdapter(filterEventListAdapter);
                                filterEventListAdapter.notifyDataSetChanged();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.header("Content-Type", "application/json");
    }

    /**
     * Slides the list in; visibility is set at animation start so the list appears as it begins
     * moving.
     */
    private void animPushDown(final RecyclerView view) {
        Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down_in);
        slide_down.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });
        view.startAnimation(slide_down);
    }

    /**
     * Starts the search button in the grey style that matches an empty query. It then plays the
     * cross animation on the close button and, 800 ms later, onCrossFinished swaps in a fixed
     * background.
     */
    void viewAnimations() {
        loadFromServer.setBackground(getResources().getDrawable(R.color.text_grey));
        loadFromServer.setTextColor(getResources().getColor(R.color.Light_grey_description));
        closeBtn.setBackgroundResource(R.drawable.anti_clock_cross);
        crossanimation = (AnimationDrawable) closeBtn.getBackground();
        crossanimation.start();
        onCrossFinished();
    }

    /**
     * Plays the reverse icon animation, used when the screen closes from the close tap or after a
     * successful save.
     */
    void antiClockFilter() {
        closeBtn.setBackgroundResource(R.drawable.anti_clock_filter);
        crossanimation = (AnimationDrawable) closeBtn.getBackground();
        crossanimation.start();
    }

    /**
     * Slides the list out over 700 ms, hiding the keyboard at the start. At the end it hides the
     * list and finishes the activity with no transition.
     */
    private void animPushUp(final RecyclerView view) {
        Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_up_out);
        slide_up.setDuration(700);
        slide_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                hideSoftKeyboard();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        view.startAnimation(slide_up);
    }

    /**
     * Acts on a search response the user chose to keep. Status 1 stores it and closes the screen,
     * and 500 goes to login. Any other status only shows the message, and a null result shows a
     * generic error.
     */
    void saveData(JSONObject result) {
        if (result != null) {
            try {
                JSONObject object = result.getJSONObject("output");

                int finalstatus = object.optInt("status");
                String message = object.optString("message");
                String filterUpdatedOn = object.optString("filterUpdatedOn");
                mVivaApplication.setUserData(DataHolder.FILTER_UPDATED_ON,filterUpdatedOn);
                showToast(message);
                if (message.equalsIgnoreCase(("No Event Found."))) {

                }

                if (finalstatus == 1) {
                    // Storing the whole response under DataHolder.EVENTS means the next
                    // intializeView parses these saved results as the cached list.
                    mVivaApplication.setUserData(DataHolder.EVENTS, result.toString());
                    mVivaApplication.setUserData(DataHolder.ISFILTERED, "true");
                    // The list limit is reset and the click flag is set in DataHolder along with
                    // the filtered marker, before the screen closes.
                    DataHolder.LIMIT = 0;
                    animPushUp(eventList);
                    antiClockFilter();
                    DataHolder.IS_CLICK = true;
                } else if (finalstatus == 500) {
                    // Same login redirect as in the search callback, for a 500 status found while
                    // saving.
                    Intent i = new Intent(this, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    overridePendingTransition(0, 0);
                    startActivity(i);
                    showToast(message);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            showToast("Something Went Wrong.");
        }
    }

    /**
     * The Handler is created on the calling thread; onCreate calls this through viewAnimations on
     * the main thread, so the background swap runs there after 800 ms.
     */
    void onCrossFinished() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                closeBtn.setBackground(getResources().getDrawable(R.drawable.transition_10));
            }
        }, 800);
    }
}
