/*
 * Lets the user pick one of their own earlier events as a template. It loads their events page by
 * page into a list, offers a delayed keyword search against the same endpoint, and passes the
 * chosen event's id to the next step. Both the plain load (getMyEvents) and the search
 * (searchFriendList) fill the shared eventArrayList that the adapter shows. Both also store the
 * server's currentPage and pagecount, which isScrollCompleted reads to ask for the next page when
 * scrolling stops. Plain-list pages are also copied into defaultList, so clearing the search box
 * restores them without a new request.
 */
package com.bralelia.viva.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bralelia.viva.R;
import com.bralelia.viva.adapters.EventListAdapterForPreviousTemplate;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and helpers such as mLayoutReloadData, mTryConnecting, mAqueryTask, mVivaApplication,
 * showLoading, showDataView and showErrorLoading are not declared here and come from
 * ParentActivity or its parents.
 */
public class UsePreviousTemplateActivity extends ParentActivity {

    LayoutInflater mInflater;
    AQuery aq;
    /**
     * totalpageCount and CurrentPageCount hold the pagecount and currentPage of the latest reply,
     * from either the plain list or the search. defaultpageCount and defaultCurrentPage keep the
     * values of the last plain-list page so a cleared search can put them back.
     */
    int totalpageCount, defaultpageCount = 0;
    int defaultCurrentPage = 0;
    /**
     * Before the first reply totalpageCount is 0, so the check 1 < 0 fails and isScrollCompleted
     * asks for nothing until page 1 has arrived.
     */
    int CurrentPageCount = 1;
    /**
     * currentVisibleItemCount and currentScrollState feed the idle check in the scroll listener
     * set up in initData.
     */
    private int currentFirstVisibleItem, currentVisibleItemCount, currentScrollState;
    /**
     * isEventList stays true until a search response arrives. After that, an empty query means
     * "restore the unfiltered list", and sets it back to true.
     */
    Boolean isFetching = false, isFirstFetch = true, isEventList = true;
    /**
     * Inflated once in initViews; setData adds it while more pages remain and removes it on the
     * last page.
     */
    private View listViewFooter;
    // widgets
    Toolbar mToolBar;
    LinearLayout searchBar;
    EditText searchEvent;
    FontIcon crossicon, backBtnToolbar, searchIcon, nextBtnToolbar;

    ImageView hollowBtnToolbar;
    BrandonBlkTextView titleToolbar;

    Context context;
    ListView lv;
    JSONObject eventDetailResult;
    JSONArray events;
    ArrayList<Event> eventArrayList, event;
    TextFile addToFile;
    EventListAdapterForPreviousTemplate eventListAdapter;
    Event mEvent;
    ArrayList<Event> arrayList;
    /**
     * Empty-state view, shown when the plain list reply has a status other than 1 or 500; tapping
     * it opens StartFromScratch.
     */
    LinearLayout null_data_view;
    private ArrayList<Event> Searcharraylist;
    /**
     * Snapshot of every plain-list page received, used by textChangedAction to restore the list
     * after a search.
     */
    private ArrayList<Event> defaultList = new ArrayList<>();
    /**
     * Set when the first load finds no network or gets a null reply. The reload views then retry
     * page 1 instead of leaving for StartFromScratch.
     */
    Boolean isNullData = false;
    /**
     * Holds the pending search task. It is replaced whenever a keystroke cancels it, because a
     * cancelled java.util.Timer accepts no new tasks.
     */
    Timer timer = new Timer();
    Boolean timerRunning = false;

    /**
     * Set to the running instance in onCreate.
     */
    public static Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_events_use_previous);
        mActivity = this;
        eventArrayList = new ArrayList<Event>();
        // initViews must run before initData, because initData attaches the scroll listener to the
        // lv found there.
        initViews();
        aq = new AQuery(this);
        super.initViews(findViewById(R.id.main));
        initData();
        context = this;
        initToolBar();
        // This replaces the adapter built in initData. It runs after initToolBar, so the adapter
        // gets the next and hollow toolbar buttons, which are still null before getCustomView
        // runs.
        eventListAdapter = new EventListAdapterForPreviousTemplate(getApplicationContext(), 0, eventArrayList, nextBtnToolbar, hollowBtnToolbar, mVivaApplication.getUserData(DataHolder.TOKEN), true);
        lv.setAdapter(eventListAdapter);
        // First load: isFirstFetch is still true, so getMyEvents shows the loading view.
        getMyEvents("https://api.viva.example/Events/myEventsOnly/page:1.json");

        // The same handler is attached to all five reload and error views. After a failed first
        // load (isNullData) it retries page 1; otherwise it opens StartFromScratch and closes this
        // screen.
        mLayoutReloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNullData) {
                    getMyEvents("https://api.viva.example/Events/myEventsOnly/page:1.json");
                } else {
                    startActivity(new Intent(UsePreviousTemplateActivity.this, StartFromScratch.class));
                    finish();
                }
            }
        });
        mTryConnecting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNullData) {
                    getMyEvents("https://api.viva.example/Events/myEventsOnly/page:1.json");
                } else {
                    startActivity(new Intent(UsePreviousTemplateActivity.this, StartFromScratch.class));
                    finish();
                }
            }
        });
        mTxtErrorMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNullData) {
                    getMyEvents("https://api.viva.example/Events/myEventsOnly/page:1.json");
                } else {
                    startActivity(new Intent(UsePreviousTemplateActivity.this, StartFromScratch.class));
                    finish();
                }
            }
        });
        mTextNoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNullData) {
                    getMyEvents("https://api.viva.example/Events/myEventsOnly/page:1.json");
                } else {
                    startActivity(new Intent(UsePreviousTemplateActivity.this, StartFromScratch.class));
                    finish();
                }
            }
        });
        mTapToLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNullData) {
                    getMyEvents("https://api.viva.example/Events/myEventsOnly/page:1.json");
                } else {
                    startActivity(new Intent(UsePreviousTemplateActivity.this, StartFromScratch.class));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so each return to this screen calls generatefile again.
        addToFile = new TextFile(this, "create_event_previous");
        addToFile.generatefile();
    }

    private void initToolBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The inflated layout fills the toolbar and supplies its own back, title and next
        // controls, since home and up are disabled above.
        mToolBar.addView(getCustomView());
    }

    private View getCustomView() {

        View customView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toolbar_item, null);
        Toolbar.LayoutParams layoutParam = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        customView.setLayoutParams(layoutParam);

        backBtnToolbar = (FontIcon) customView.findViewById(R.id.backBtnToolbar);
        titleToolbar = (BrandonBlkTextView) customView.findViewById(R.id.titleToolbar);

        nextBtnToolbar = (FontIcon) customView.findViewById(R.id.nextBtnToolbar);

        hollowBtnToolbar = (ImageView) customView.findViewById(R.id.nextBtnToolbar2);
        hollowBtnToolbar.setVisibility(View.VISIBLE);

        titleToolbar.setText("SELECT EVENT");

        // Starts hidden; the adapter receives this view and the hollow button in onCreate.
        nextBtnToolbar.setVisibility(View.GONE);

        nextBtnToolbar.setTextColor(getResources().getColor(R.color.Blue));
        titleToolbar.setTextColor(getResources().getColor(R.color.txt_color_default));
        backBtnToolbar.setText("s");
        backBtnToolbar.setTextColor(getResources().getColor(R.color.red));

        backBtnToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSoftKeyboard();
                finish();
                overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);

            }
        });

        nextBtnToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going on needs the network. The selected event's eventId is passed to step 2,
                // and finish removes this screen, so back from step 2 does not return here.
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(UsePreviousTemplateActivity.this, UsingPreviousTemlateActivityStep2.class);
                    intent.putExtra("eventId", eventListAdapter.getSelectedEvent().eventId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
                    finish();
                } else {
                    showToast("Viva needs an internet connection to create an event.");
                }

            }
        });

        return customView;
    }

    private void initViews() {
        crossicon = (FontIcon) findViewById(R.id.crossIcon);
        mInflater = getLayoutInflater();
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        lv = (ListView) findViewById(R.id.event_list);
        // Passing lv with attachToRoot false gives the footer list layout params without adding it
        // yet.
        listViewFooter = mInflater.inflate(R.layout.listview_footer_layout, lv, false);
        searchIcon = (FontIcon) findViewById(R.id.searchIcon);
        null_data_view = (LinearLayout) findViewById(R.id.null_data_view);
        null_data_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UsePreviousTemplateActivity.this, StartFromScratch.class));
                finish();
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searches page 1 with whatever the search box holds at that moment.
                searchFriendList("https://api.viva.example/Events/myEventsOnly/page:1.json");
            }
        });
        crossicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the TextWatcher, which after the delay reaches
                // textChangedAction with an empty query and restores the unfiltered list.
                searchEvent.getText().clear();
            }
        });
        // Assigned after the cross icon listener is set; that listener reads searchEvent only when
        // clicked, so the order is harmless.
        searchEvent = (EditText) findViewById(R.id.searchEvents);
        searchEvent.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFriendList("https://api.viva.example/Events/myEventsOnly/page:1.json");
                    addDoneinKeyboard();
                }
                // Returning false lets the editor also run its default handling for the action.
                return false;
            }
        });
        searchEvent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before,
                                      int count) {

                // debounce: restart the delay on every keystroke
                if (timerRunning) {
                    // A cancelled Timer throws IllegalStateException on schedule, so a fresh one
                    // is made before the new task is scheduled.
                    timer.cancel();
                    timerRunning = false;
                    timer = new Timer();
                }
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's background thread; textChangedAction
                        // touches views, so it is posted back to the UI thread.
                        timerRunning = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textChangedAction(s);
                            }
                        });
                    }
                };
                // Example: typing "a" then "b" within 1500 ms cancels the task for "a", so only
                // one call runs, 1500 ms after "b", with the full text.
                timer.schedule(timerTask, 1500);
                timerRunning = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * An empty query does nothing while isEventList is true, because the list is already
     * unfiltered. Any non-empty query clears the list and searches page 1 whether or not a search
     * is already shown.
     */
    public void textChangedAction(final CharSequence s) {
        if (s.length() == 0) {
            if (!isEventList) {
                hideSoftKeyboard();
                eventArrayList.clear();
                eventArrayList.addAll(defaultList);
                totalpageCount = defaultpageCount;
                CurrentPageCount = defaultCurrentPage;
                isEventList = true;
                showDataView();
                lv.setVisibility(View.VISIBLE);
                eventListAdapter.notifyDataSetChanged();
            }
        } else if (s.length() > 0) {
            // Clearing before the request keeps old rows from showing while the reply is pending;
            // a page-1 reply clears again before adding.
            eventArrayList.clear();
            eventListAdapter.notifyDataSetChanged();
            searchFriendList("https://api.viva.example/Events/myEventsOnly/page:1.json");
            lv.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard.
                hideSoftKeyboard();
                currentScrollState = scrollState;
                // Only a scroll that comes to rest with items on screen asks for more. The
                // position isn't checked, so any stop can load the next page while pages remain.
                if (currentVisibleItemCount >
                        0 && currentScrollState == SCROLL_STATE_IDLE) {
                    isScrollCompleted();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
            }
        });
        // Replaced in onCreate once the toolbar buttons exist.
        eventListAdapter = new EventListAdapterForPreviousTemplate(getApplicationContext(), 0, eventArrayList, nextBtnToolbar, hollowBtnToolbar, mVivaApplication.getUserData(DataHolder.TOKEN), true);
    }

    public void isScrollCompleted() {
        // isFetching stops repeated idle events from requesting the same page twice. The reply
        // clears it, or the request itself when it can't be sent offline.
        if (!isFetching) {
            if (CurrentPageCount < totalpageCount) {
                // Example: currentPage 2 of pagecount 5 requests page:3.json. On the last page
                // nothing is requested. Search results page through the search.
                int pageCount = CurrentPageCount + 1;
                isFetching = true;
                // isEventList picks the mode: the plain list sends only the token, while the
                // search sends the current box text. Both use the same endpoint with the next page
                // number.
                if (isEventList) {
                    getMyEvents("https://api.viva.example/Events/myEventsOnly/page:" + pageCount + ".json");
                } else {
                    searchFriendList("https://api.viva.example/Events/myEventsOnly/page:" + pageCount + ".json");
                }
                Log.d("getCategoriesresponse", "getCategoriesresponse");
            }
        } else {
            if (!isFetching) {
                if (!isEventList) {
                    if (CurrentPageCount < totalpageCount) {
                        int pageCount = CurrentPageCount + 1;
                        getMyEvents("https://api.viva.example/Events/myEventsOnly/page:" + pageCount + ".json");
                        isFetching = true;
                    }
                }
            }
        }
    }

    public void getMyEvents(String url) {
        if (isNetworkAvailable()) {
            // The loading view appears only for the first load; later pages arrive under the list
            // footer.
            if (isFirstFetch)
                showLoading();

            HashMap<String, String> params = new HashMap<String, String>();
            // The token goes as a form parameter through mAqueryTask, unlike the search, which
            // posts a JSON body through aq.
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));

            mAqueryTask.sendRequest(url, params, JSONObject.class, getMyEventsCallback());
        } else {
            // Offline, isFetching is cleared so a later idle scroll can try again. Only a first
            // load shows the no-internet screen and sets isNullData; later pages fail without a
            // message.
            isFetching = false;
            if (isFirstFetch) {
                isNullData = true;
                showNoInternet("Viva needs an internet\nconnection to show you events.");
            }
        }
    }

    private AjaxCallback<JSONObject> getMyEventsCallback() {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                System.out.println(result);
                Log.e("getCategoriesresponse", String.valueOf(result));
                // Cleared before parsing, so paging can go on even if the JSON below throws.
                isFetching = false;
                if (result != null) {
                    try {
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            // A retry after a failed first load also starts from an empty list.
                            if (isFirstFetch)
                                eventArrayList.clear();
                            // optInt gives 0 for a missing key. With pagecount 0, CurrentPageCount
                            // < totalpageCount is false, so the footer is removed and no more
                            // pages are requested.
                            totalpageCount = outpuJsonObject.optInt("pagecount");
                            CurrentPageCount = outpuJsonObject.optInt("currentPage");

                            arrayList = new ArrayList<Event>();
                            arrayList = ParseUtility.parseForTemplateEvent(result);
                            // Page 1 replaces the list; later pages are appended.
                            if (CurrentPageCount == 1) {
                                eventArrayList.clear();
                            }
                            eventArrayList.addAll(arrayList);

                            // Every plain page is added to the snapshot and the defaults follow
                            // the latest page. Example: after pages 1 and 2 of 5, a search, then
                            // clearing the box, both pages return with CurrentPageCount 2, so the
                            // next idle scroll asks for page 3.
                            defaultList.addAll(arrayList);
                            defaultCurrentPage = CurrentPageCount;
                            defaultpageCount = totalpageCount;
                            isFetching = false;
                            isFirstFetch = false;
                            setData();
                            showDataView();

                        } else if (userStatus == 500) {
                            // Status 500 opens LoginActivity in a fresh task (CLEAR_TASK drops
                            // this screen and the rest of the stack), shows the server's message
                            // and finishes.
                            Intent i = new Intent(UsePreviousTemplateActivity.this, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            overridePendingTransition(0, 0);
                            startActivity(i);
                            showToast(outpuJsonObject.optString("message"));
                            finish();
                        } else {
                            // Any other status shows the empty-state view and hides the search
                            // bar; the view leads to StartFromScratch.
                            showDataView();
                            null_data_view.setVisibility(View.VISIBLE);
                            searchBar.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // AQuery passes a null result when the request fails, so isNullData makes the
                    // retry views load page 1 again.
                    isNullData = true;
                    showErrorLoading("something went wrong", "", "Tap here to try connecting again.", R.drawable.ic_launcher);
                }
            }
        };
    }

    public void setData() {

        // arrayList is null until a reply with status 1 has been parsed.
        if (arrayList != null) {
            if (CurrentPageCount < totalpageCount) {
                Log.v("addFooter", "addFooter");
                if (!isFirstFetch) {
                    // Removing before adding keeps the footer from being added again with each new
                    // page.
                    lv.removeFooterView(listViewFooter);
                }
                lv.addFooterView(listViewFooter);

            } else {

                Log.v("removeFooter", "removeFooter");
                // On the last page, or when pagecount is missing, the footer goes;
                // ListView.removeFooterView only returns false if the footer was not attached.
                lv.removeFooterView(listViewFooter);
            }
        }
        eventListAdapter.notifyDataSetChanged();
    }

    private void searchFriendList(String url) {
        if (GeneralUtil.isNetworkAvailable(this)) {
            try {
                JSONObject mainJson = new JSONObject();
                mainJson.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
                // The keyword is read at call time, so a later page of a search uses whatever the
                // box holds then.
                mainJson.put("search_keyword", searchEvent.getText().toString());
                StringEntity s = new StringEntity(mainJson.toString(), "UTF-8");
                Map<String, Object> params = new HashMap<String, Object>();
                // AQuery sends a value under the "%entity" key as the raw request body instead of
                // form fields; the JSON Content-Type header is set on the callback below.
                params.put("%entity", s);

                System.out.println("https://api.viva.example/Events/myEventsOnly/page:1.json");

                aq.ajax(url, params, JSONObject.class, fetchDataCallbackForSearch());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isFetching = false;
            // Offline, only isFetching is reset so scrolling can retry; no message is shown.
            System.out.println("https://api.viva.example/Events/myEventsOnly/page:" + "no internet");
        }
    }

    private AjaxCallback<JSONObject> fetchDataCallbackForSearch() {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, final JSONObject object, final AjaxStatus status) {

                System.out.println("allFriends" + object);
                isFetching = false;
                if (object != null) {

                    try {
                        JSONObject outpuJsonObject = object.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");

                        if (userStatus == 1) {

                            // Same paging as the plain list, but defaultList and the defaults are
                            // left alone, so the unfiltered snapshot survives the search.
                            totalpageCount = outpuJsonObject.optInt("pagecount");
                            CurrentPageCount = outpuJsonObject.optInt("currentPage");
                            arrayList = new ArrayList<Event>();
                            arrayList = ParseUtility.parseForTemplateEvent(object);
                            if (CurrentPageCount == 1) {
                                eventArrayList.clear();
                            }
                            eventArrayList.addAll(arrayList);
                            isFetching = false;
                            isFirstFetch = false;


                            setData();
                            showDataView();
                        } else if (userStatus == 500) {
                            Intent i = new Intent(UsePreviousTemplateActivity.this, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            overridePendingTransition(0, 0);
                            startActivity(i);
                            showToast(outpuJsonObject.optString("message"));
                            finish();
                        } else {
                            // A status other than 1 or 500 shows the server's message and hides
                            // the list; textChangedAction makes the list visible again.
                            showErrorLoading(outpuJsonObject.optString("message"), "", "", R.drawable.ic_launcher);
                            lv.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any non-null reply, even an error, switches to search mode so paging and an
                    // empty query behave as after a search. A null reply leaves isEventList
                    // unchanged.
                    isEventList = false;
                }
            }
        }.header("Content-Type", "application/json");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the explicit finish and slide
        // transition match the toolbar back button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
    }
}
