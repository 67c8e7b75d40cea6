/*
 * Lists, in a paged grid, the users that the server returns for the hosting ViewMemberActivity's
 * event, and lets the user search them by keyword. onResume resets every list and loads page 1
 * through getMyFriends. An idle scroll state, while no page request is pending, asks
 * isScrollCompleted for the next page, which goes to getMyFriends or searchFriendList depending on
 * isEventList. Typing in the search box is debounced by a Timer and handled in textChangedAction,
 * which either starts a keyword search from page 1 or, when the box is emptied after a search,
 * restores the unsearched pages kept in defaultList. Both reply callbacks share friendArrayList,
 * the page counters and the isFirstFetch, isScrolling and isEventList flags, and rebuild the grid
 * through setData.
 */
package com.bralelia.viva.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bralelia.viva.R;
import com.bralelia.viva.activities.FriendDetailActivity;
import com.bralelia.viva.activities.InviteFriendsActivity;
import com.bralelia.viva.activities.LoginActivity;
import com.bralelia.viva.activities.ViewMemberActivity;
import com.bralelia.viva.adapters.FriendAdapter;
import com.bralelia.viva.models.Friend;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoBoldTextView;
import com.bralelia.viva.widgets.RobotoRegularTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a ViewMemberActivity host for the event id and creator flag, and uses the inherited
 * mVivaApplication, mAqueryTask and show helpers of ParentFragment.
 */
public class InterestedFragment extends ParentFragment {
    Toolbar mToolBar;
    TextView text_error_loading;
    /**
     * friendArrayList backs the grid adapter and holds whichever list is shown; arrayList holds
     * only the last parsed page before it is appended.
     */
    ArrayList<Friend> friendArrayList, finalFriendArrayList, arrayList;
    GridView gv;
    FriendAdapter gridAdapter;
    RobotoRegularTextView message;
    /**
     * CurrentPageCount and totalpageCount come from each reply's currentPage and pagecount. Paging
     * goes on while the first is smaller, so a missing pagecount, which optInt reads as 0, stops
     * paging.
     */
    int CurrentPageCount = 1;
    /**
     * Page counters of the unsearched list, saved on each getMyFriends success so that clearing a
     * search can resume paging where that list stopped.
     */
    int defaultpageCount=0;
    int defaultCurrentPage=0;
    LinearLayout containerLayout;

    Boolean isFetching = false;
    /**
     * True until a reply succeeds, and again when a new keyword search starts. While it is true,
     * requests call showLoading, the getMyFriends callback empties the list first, and
     * isScrollCompleted asks for no more pages.
     */
    Boolean isFirstFetch = true;
    int totalpageCount;
    RobotoBoldTextView titleToolbar;
    FontIcon nextBtnToolbar;
    ViewMemberActivity mViewMemberActivity;
    AQuery aq;
    LinearLayout nullDataView, nullDataText;
    FontIcon searchIcon;
    EditText searchEvent;
    FontIcon crossIcon;
    private View listViewFooter;
    /**
     * Copy of every unsearched page loaded so far. Search replies never touch it, so
     * textChangedAction can put it back into friendArrayList.
     */
    private ArrayList<Friend> defaultList = new ArrayList<>();
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int currentScrollState;
    InterestedFragment context;
    /**
     * One-shot debounce timer. A cancelled Timer cannot schedule again, which is why onTextChanged
     * replaces it after cancel.
     */
    Timer timer = new Timer();
    Boolean timerRunning = false;
    /**
     * Chooses what a click on text_error_loading does: true retries page 1, false opens
     * InviteFriendsActivity. It is set true when offline or when getMyFriends gets no reply, and
     * false when the server answers with another status.
     */
    Boolean isNetAvailable = false;
    /**
     * True while the grid shows the unsearched list, false after any search reply;
     * isScrollCompleted and textChangedAction branch on it.
     */
    Boolean isEventList = true;
    /**
     * False from the moment a next page is requested until a reply with status 1, so repeated idle
     * scroll states do not send the same page twice. A failed reply leaves it false.
     */
    Boolean isScrolling = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ViewMemberActivity; any other activity makes this cast throw
        // ClassCastException.
        mViewMemberActivity = (ViewMemberActivity) getActivity();
        aq = new AQuery(getActivity());

        friendArrayList = new ArrayList<Friend>();
        finalFriendArrayList = new ArrayList<Friend>();
        arrayList = new ArrayList<Friend>();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.attendes_list, null);
        text_error_loading = (TextView) v.findViewById(R.id.txt_error_loading);
        nullDataText = (LinearLayout) v.findViewById(R.id.null_data_text);
        message = (RobotoRegularTextView) v.findViewById(R.id.message);
        nullDataView = (LinearLayout) v.findViewById(R.id.null_data_view);
        gv = (GridView) v.findViewById(R.id.event_list);
        containerLayout = (LinearLayout) v.findViewById(R.id.container);
        searchIcon = (FontIcon) v.findViewById(R.id.searchIcon);
        searchEvent = (EditText) v.findViewById(R.id.searchEvents);
        crossIcon = (FontIcon) v.findViewById(R.id.crossIcon);
        listViewFooter = inflater.inflate(R.layout.listview_footer_layout,
                gv, false);
        super.initViews(v);
        context = this;
        return v;
    }

    /**
     * Runs on the UI thread 1.5 s after the last edit. Emptied text after a search swaps
     * defaultList and its saved page counters back in; for example, with 3 of 7 unsearched pages
     * loaded, paging resumes at page 4. Emptied text while the unsearched list is already shown
     * does nothing.
     */
    public void textChangedAction(CharSequence s) {
        if (s.length() == 0) {
            if (!isEventList) {
                hideSoftKeyboard();
                CurrentPageCount = 1;
                friendArrayList.clear();
                friendArrayList.addAll(defaultList);
                totalpageCount = defaultpageCount;
                CurrentPageCount = defaultCurrentPage;
                isEventList = true;
                showDataView();
                gridAdapter.notifyDataSetChanged();
            }


        } else if (s.length() > 0) {
            // Any non-empty text restarts the search from page 1. isFirstFetch shows loading and
            // blocks scroll paging until the first search reply.
            CurrentPageCount = 1;
            friendArrayList.clear();
            isFirstFetch = true;
            searchFriendList("https://api.events.example/EventUsers/interestedEventUsers/page:1.json");

        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Every resume rebuilds the adapter, clears all lists and reloads page 1, so nothing
        // loaded before the pause survives.
        gridAdapter = new FriendAdapter(getActivity(), 0,
                friendArrayList);
        gv.setAdapter(gridAdapter);
        initData();
        showLoading();

        // initData registered the TextWatcher just above, so setText(null) fires it and an
        // empty-text textChangedAction follows 1.5 s later.
        searchEvent.setText(null);
        friendArrayList.clear();
        arrayList.clear();
        finalFriendArrayList.clear();
        defaultList.clear();
        if (nullDataView != null)
            nullDataView.setVisibility(View.GONE);
        getMyFriends("https://api.events.example/EventUsers/interestedEventUsers/page:1.json");
        Log.d("PageChanged", "interested");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("DataMap", "onPause: ");

    }

    private void initData() {
        // onScroll records the visible item count. When scrolling settles to idle with items on
        // screen and no page pending, isScrollCompleted is asked for the next page. The soft
        // keyboard is hidden on each change of scroll state.
        gv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideSoftKeyboard();
                InterestedFragment.this.currentScrollState = scrollState;
                if (InterestedFragment.this.currentVisibleItemCount > 0 && InterestedFragment.this.currentScrollState == SCROLL_STATE_IDLE && isScrolling) {

                    isScrollCompleted();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                InterestedFragment.this.currentFirstVisibleItem = firstVisibleItem;
                InterestedFragment.this.currentVisibleItemCount = visibleItemCount;
            }
        });
        gridAdapter = new FriendAdapter(getActivity(), 0,
                friendArrayList);

        text_error_loading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // True means the last failure was no network or no reply, so the click retries
                // page 1. Otherwise the server answered with its own message, and the click
                // invites friends to the event.
                if (isNetAvailable) {
                    getMyFriends("https://api.events.example/EventUsers/interestedEventUsers/page:1.json");
                } else {
                    Intent i = new Intent(getActivity(), InviteFriendsActivity.class);
                    i.putExtra("event_id", mViewMemberActivity.getEventId());
                    startActivity(i);
                }

            }
        });

        nullDataText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), InviteFriendsActivity.class);
                i.putExtra("event_id", mViewMemberActivity.getEventId());
                startActivity(i);
            }
        });

        searchEvent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent key) {
                // The keyboard search action sends page 1 without clearing the list; the reply
                // clears it because its currentPage is 1. Returning false leaves the action to the
                // default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFriendList("https://api.events.example/EventUsers/interestedEventUsers/page:1.json");
                }

                return false;
            }
        });

        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through the TextWatcher, so the unsearched list comes
                // back after the debounce delay.
                searchEvent.getText().clear();
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInputFromWindow(searchEvent.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 1500);
            }
        });

        // Debounce typing: act on the text 1.5 s after the last change.
        searchEvent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Example: typing 'a' and then 'b' 1 s later cancels the first task, so only one
                // textChangedAction runs, for 'ab', 1.5 s after the 'b'.
                if (timerRunning) {
                    timer.cancel();
                    timerRunning = false;
                    timer = new Timer();
                }
                TimerTask task = new TimerTask() {
                    // The task runs on the Timer's background thread, so view work is posted to
                    // the UI thread. A detached fragment has no activity, and the text change is
                    // then dropped.
                    public void run() {
                        timerRunning = false;
                        if (InterestedFragment.this.getActivity() != null)
                            InterestedFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textChangedAction(s);

                                }
                            });
                    }
                };
                timer.schedule(task, 1500);
                timerRunning = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {
            }

        });


    }


    /**
     * Picks the next page number and the request that fits the list shown. For example,
     * CurrentPageCount 2 of totalpageCount 5 asks for page:3, while 5 of 5 asks for nothing.
     * isScrolling is cleared before the call, so further idle states wait for this reply.
     */
    public void isScrollCompleted() {
        if (!isFirstFetch) {
            if (isEventList) {
                if (CurrentPageCount < totalpageCount) {
                    int pageCount = CurrentPageCount + 1;
                    isScrolling = false;
                    getMyFriends("https://api.events.example/EventUsers/interestedEventUsers/page:" + pageCount + ".json");
                    isFetching = true;
                }
            } else if (!isEventList) {
                if (CurrentPageCount < totalpageCount) {
                    int pageCount = CurrentPageCount + 1;
                    isScrolling = false;
                    searchFriendList("https://api.events.example/EventUsers/interestedEventUsers/page:" + pageCount + ".json");
                    isFetching = true;
                }
            }
        }
    }

    /**
     * Sends token and event_id with the given page URL; the page number is carried only in the
     * URL. Offline, it shows the error with Try Again and sets isNetAvailable so that the click
     * retries.
     */
    public void getMyFriends(String url) {

        if (isNetworkAvailable()) {
            if (isFirstFetch) {
                showLoading();
            }
            Log.e("getdata", "Interested");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            params.put("event_id", mViewMemberActivity.getEventId());
            System.out.println("https://api.events.example/EventUsers/interestedEventUsers/page:1.json");

            mAqueryTask.sendRequest(url, params, JSONObject.class, getMyFriendsCallback());
        } else {
            showErrorLoading("No internet connection.", "Try Again", R.drawable.transparent);
            isNetAvailable = true;
        }
    }

    private AjaxCallback<JSONObject> getMyFriendsCallback() {

        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {

                System.out.println(result);
                Log.e("getdataresponse", "INTERESTED MARCO" + result);
                if (result != null) {
                    try {

                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            // The next scroll to the end may ask for the page after this one.
                            isScrolling = true;
                            // When isFirstFetch is set, the shown list is emptied whatever page
                            // arrives, before the counters are read; otherwise the new page is
                            // appended.
                            if (isFirstFetch)
                                friendArrayList.clear();
                            CurrentPageCount = outpuJsonObject.optInt("currentPage");
                            totalpageCount = outpuJsonObject.optInt("pagecount");
                            // Page 1 also replaces the lists when Try Again asks for it after a
                            // later page failed.
                            if (CurrentPageCount == 1) {
                                friendArrayList.clear();
                                defaultList.clear();
                            }
                            // The parsed page is appended to both the shown list and defaultList,
                            // and the counters are saved as the defaults, so defaultList mirrors
                            // every unsearched page.
                            arrayList = new ArrayList<Friend>();
                            arrayList = ParseUtility.parseFriendList(result);
                            friendArrayList.addAll(arrayList);
                            defaultList.addAll(arrayList);
                            defaultCurrentPage=CurrentPageCount;
                            defaultpageCount=totalpageCount;
                            isFetching = false;
                            // setData builds a new adapter around friendArrayList for each page.
                            setData();
                            showDataView();
                            isFirstFetch = false;

                        } else if (userStatus == 500) {
                            Intent i = new Intent(getActivity(),
                                    LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            getActivity().startActivity(i);
                            showToast(outpuJsonObject
                                    .optString("message"));
                            getActivity().finish();
                        } else {
                            // Any other status shows the server message in nullDataView and makes
                            // the error click open InviteFriendsActivity.
                            isNetAvailable = false;
                            nullDataView.setVisibility(View.VISIBLE);
                            message.setText(outpuJsonObject
                                    .optString("message"));

                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Set after any non-null reply, even one whose JSON lacked output and threw,
                    // so the next scroll pages the unsearched list.
                    isEventList = true;
                } else {
                    // No reply: the error view offers Try Again, as offline.
                    showErrorLoading("Something went wrong.", "Try Again", R.drawable.transparent);
                    isNetAvailable = true;
                }
            }
        };

    }


    public void setData() {
        // A new adapter is made for each page. The item click looks up the friend by position in
        // friendArrayList, so it follows whichever list is shown. eventId is passed only when the
        // host has a non-empty one.
        gridAdapter = new FriendAdapter(getActivity(), 0, friendArrayList);
        gv.setAdapter(gridAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        FriendDetailActivity.class);
                intent.putExtra("friendId", friendArrayList.get(position).id);
                intent.putExtra("isCreatedByMe", mViewMemberActivity.getIsCreatedByMe());
                if (mViewMemberActivity.getEventId() != null && mViewMemberActivity.getEventId().length() > 0)
                    intent.putExtra("eventId", mViewMemberActivity.getEventId());

                intent.putExtra("isFromEventDetail", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadein);
            }
        });


    }


    /**
     * Posts a JSON body with token, the current search text and event_id. AQuery sends a %entity
     * param as the raw request body, and the callback adds the JSON Content-Type header. Here too,
     * the page number is carried only in the URL.
     */
    private void searchFriendList(String url) {
        if (GeneralUtil.isNetworkAvailable(getActivity())) {
            hideSoftKeyboard();
            if (isFirstFetch) {
                showLoading();
            }
            try {
                JSONObject mainJson = new JSONObject();
                mainJson.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
                mainJson.put("search_keyword", searchEvent.getText().toString());
                mainJson.put("event_id", mViewMemberActivity.getEventId());
                HttpEntity s = null;
                s = new StringEntity(mainJson.toString(),
                        HTTP.UTF_8);

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("%entity", s);
                System.out.println(url);
                aq.ajax(url, params,
                        JSONObject.class, fetchDataCallbackForSearch());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("https://api.events.example/EventUsers/interestedEventUsers/page:no internet");
            // When offline, the error shows with no button text, and isNetAvailable is left as it
            // was.
            showErrorLoading("No internet connection..", "", R.drawable.transparent);
        }

    }

    private AjaxCallback<JSONObject> fetchDataCallbackForSearch() {
        AjaxCallback<JSONObject> fetchDataCallbackForSearch = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object,
                                 AjaxStatus status) {
                System.out.println("allFriends"+object);
                if (object != null) {
                    try {

                        JSONObject outpuJsonObject = object.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            // The next scroll to the end may ask for the page after this one.
                            isScrolling = true;
                            // Search replies fill only friendArrayList. defaultList is left alone,
                            // so clearing the box can restore it. Page 1 replaces the list, and
                            // later pages append.
                            totalpageCount = outpuJsonObject.optInt("pagecount");
                            CurrentPageCount = outpuJsonObject.optInt("currentPage");
                            arrayList = new ArrayList<Friend>();
                            arrayList = ParseUtility.parseFriendList(object);
                            if (CurrentPageCount == 1)
                                friendArrayList.clear();
                            friendArrayList.addAll(arrayList);
                            isFetching = false;
                            setData();
                            showDataView();
                            isFirstFetch = false;

                        } else if (userStatus == 500) {
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            getActivity().overridePendingTransition(0, 0);
                            startActivity(i);
                            showToast(outpuJsonObject.optString("message"));
                            getActivity().finish();
                        } else {
                            // Other statuses show the message through showErrorLoading and leave
                            // the current list in place.
                            showErrorLoading(outpuJsonObject.optString("message"), "", R.drawable.ic_launcher);
                            isEventList = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Set after any non-null reply, so further scrolling pages the search results.
                    // A null reply changes nothing, which leaves isScrolling false if a page was
                    // pending.
                    isEventList = false;

                }

            }
        }.header("Content-Type", "application/json");

        return fetchDataCallbackForSearch;
    }


}
