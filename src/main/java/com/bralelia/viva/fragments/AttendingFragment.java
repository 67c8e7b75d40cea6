/*
 * Shows a paged grid of users for the current event, fetched from the goingEventUsers endpoint,
 * plus a server-side search over the same endpoint. onCreate casts the host to ViewMemberActivity,
 * onCreateView binds the views, and each onResume rebuilds the adapter, wires the listeners and
 * reloads page 1. Later pages are requested when the grid's scrolling stops, through getMyFriends
 * in browse mode or searchFriendList in search mode, and isEventList picks between them.
 * friendArrayList backs the adapter for both modes, while defaultList keeps the browse pages so
 * that clearing the search restores them without a new request. Typing is debounced for 1.5
 * seconds by a Timer before any search runs.
 */
package com.bralelia.viva.fragments;

import android.content.Context;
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

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendingFragment extends ParentFragment {
    GridView gv;
    FriendAdapter gridAdapter;
    LinearLayout nullDataView, nullDataText, containerLayout;
    AQuery aq;
    TextView text_error_loading;
    FontIcon crossIcon, nextBtnToolbar, searchIcon;
    EditText searchEvent;
    RobotoRegularTextView message;
    /**
     * Last page number reported by the server for the list currently shown.
     */
    int totalpageCount;
    /**
     * Page number of the last page received; overwritten from each successful response.
     */
    int CurrentPageCount = 1;
    /**
     * Browse-mode paging saved on each browse page, copied back into the live counters when the
     * search box is emptied.
     */
    int defaultpageCount = 0;
    int defaultCurrentPage = 0;
    Boolean isFetching = false;
    /**
     * Stays true until a page arrives successfully; while true, a request shows the loading view
     * and scroll paging is skipped.
     */
    Boolean isFirstFetch = true;
    ArrayList<Friend> friendArrayList, finalFriendArrayList, arrayList;
    /**
     * Every browse page received since the last page 1, kept apart from the search results shown
     * in friendArrayList.
     */
    private ArrayList<Friend> defaultList = new ArrayList<Friend>();
    Toolbar mToolBar;
    /**
     * Recreated after each cancel, because a cancelled Timer cannot schedule further tasks.
     */
    Timer timer = new Timer();//for delaying server call while search
    Boolean timerRunning = false;
    /**
     * Decides what tapping the error text does: true retries page 1, false opens the invite
     * screen.
     */
    Boolean isNetAvailable = false;
    AttendingFragment context;
    /**
     * isEventList is true in browse mode and false in search mode; isScrolling is false while a
     * scroll-triggered page request is waiting for a successful response.
     */
    Boolean isEventList = true, isScrolling = true;// iscrolling for scroll fetch completed
    ViewMemberActivity mViewMemberActivity;
    RobotoBoldTextView titleToolbar;

    private View listViewFooter;
    private int currentVisibleItemCount;


    private int currentScrollState;

    private int currentFirstVisibleItem;

    /**
     * Read from the "index" argument in onCreateView; defaults to true when the argument is
     * absent.
     */
    boolean fromTwo = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewMemberActivity = (ViewMemberActivity) getActivity();
        aq = new AQuery(getActivity());
        friendArrayList = new ArrayList<>();
        finalFriendArrayList = new ArrayList<>();
        arrayList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.attendes_list, null);

        //init views
        text_error_loading = (TextView) v.findViewById(R.id.txt_error_loading);
        nullDataView = (LinearLayout) v.findViewById(R.id.null_data_view);
        message = (RobotoRegularTextView) v.findViewById(R.id.message);
        nullDataText = (LinearLayout) v.findViewById(R.id.null_data_text);
        gv = (GridView) v.findViewById(R.id.event_list);
        containerLayout = (LinearLayout) v.findViewById(R.id.container);
        searchIcon = (FontIcon) v.findViewById(R.id.searchIcon);
        searchEvent = (EditText) v.findViewById(R.id.searchEvents);
        crossIcon = (FontIcon) v.findViewById(R.id.crossIcon);
        listViewFooter = inflater.inflate(R.layout.listview_footer_layout, gv, false);
        super.initViews(v);

        Bundle args = getArguments();
        if (args != null)
        {
            // A missing "index" key leaves the value true, as does a missing arguments bundle.
            fromTwo = args.getBoolean("index",true);
        }

        context = this;
        return v;

    }

    /**
     * Runs on the UI thread once typing has paused. Empty text only acts in search mode: it brings
     * back the saved browse pages and their paging instead of refetching, so typing "ab" and then
     * deleting both letters returns the grid to the browse pages loaded before.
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
            // Any non-empty text starts a fresh search at page 1; setting isFirstFetch shows the
            // loading view and blocks scroll paging until the first result page arrives.
            CurrentPageCount = 1;
            friendArrayList.clear();
            isFirstFetch = true;
            searchFriendList("https://api.eventapp.example/EventUsers/goingEventUsers/page:1.json");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Every resume starts over with a new adapter, freshly wired listeners, emptied lists and
        // a request for page 1.
        super.onResume();
        gridAdapter = new FriendAdapter(getActivity(), 0, friendArrayList);
        gv.setAdapter(gridAdapter);
        initData();
        showLoading();
        // Setting the text fires the TextWatcher, which schedules a delayed check of the now empty
        // search text.
        searchEvent.setText(null);
        friendArrayList.clear();
        arrayList.clear();
        finalFriendArrayList.clear();
        defaultList.clear();
        if (nullDataView != null) {
            nullDataView.setVisibility(View.GONE);
        }
        getMyFriends("https://api.eventapp.example/EventUsers/goingEventUsers/page:1.json");
        Log.d("PageChanged","attending");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("DataMap", "onPause: ");
    }

    /**
     * Wires the scroll paging, error and empty-view taps, the search box and its debounced
     * watcher; onResume calls it on every resume.
     */
    private void initData() {
        gv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideSoftKeyboard();
                currentScrollState = scrollState;
                // Paging is attempted whenever scrolling comes to rest with items visible and no
                // page request pending, whatever the scroll position; isScrollCompleted then
                // checks whether a page remains.
                if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE
                        && isScrolling) {
                    isScrollCompleted();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
            }
        });
        //initialise adapter
        gridAdapter = new FriendAdapter(getActivity(), 0, friendArrayList);
        text_error_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true follows an offline or empty reply and retries page 1; false follows a
                // server reply with a non-success status and opens the invite screen instead.
                if (isNetAvailable) {
                    getMyFriends("https://api.eventapp.example/EventUsers/goingEventUsers/page:1.json");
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
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key runs page 1 of the search at once, without waiting for
                // the debounce; returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFriendList("https://api.eventapp.example/EventUsers/goingEventUsers/page:1.json");
                }
                return false;
            }
        });
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, so after the delay the browse list is
                // restored if a search was shown.
                searchEvent.getText().clear();
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInputFromWindow(searchEvent.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 1500);
            }
        });

        //search listener for editText
        searchEvent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                //delay the server call so that fast typing does not trigger multiple searches
                if (timerRunning) {
                    timer.cancel();
                    timerRunning = false;
                    timer = new Timer();
                }
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {

                        timerRunning = false;
                        // The task runs on the timer's background thread, so the work moves to the
                        // UI thread and is dropped once the fragment has no activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textChangedAction(s);
                                }
                            });
                        }
                    }
                };
                timer.schedule(task, 1500);
                timerRunning = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Requests the page after CurrentPageCount in the active mode: with page 2 of 5 loaded it asks
     * for page 3, and on the last page it does nothing. isScrolling stays false until a success
     * callback, so repeated scroll stops do not send the same page twice.
     */
    public void isScrollCompleted() {
        if (!isFirstFetch) {
            if (isEventList) {
                if (CurrentPageCount < totalpageCount) {
                    int pageCount = CurrentPageCount + 1;
                    isScrolling = false;
                    getMyFriends("https://api.eventapp.example/EventUsers/goingEventUsers/page:" + pageCount + ".json");
                    isFetching = true;
                }
            } else if (!isEventList) {
                if (CurrentPageCount < totalpageCount) {
                    int pageCount = CurrentPageCount + 1;
                    isScrolling = false;
                    searchFriendList("https://api.eventapp.example/EventUsers/goingEventUsers/page:" + pageCount + ".json");
                    isFetching = true;
                }
            }
        }
    }

    /**
     * Sends the session token and event id as form parameters through the parent's mAqueryTask;
     * when offline it shows the error view and marks a tap on it as a retry of page 1.
     */
    public void getMyFriends(String url) {
        if (isNetworkAvailable()) {
            if (isFirstFetch) {
                showLoading();
            }
            Log.e("getData", "attending");

            HashMap<String, String> params = new HashMap<>();
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            params.put("event_id", mViewMemberActivity.getEventId());
            System.out.println("https://api.eventapp.example/EventUsers/goingEventUsers/page:1.json");

            mAqueryTask.sendRequest(url, params, JSONObject.class,
                    getMyFriendsCallback());

        } else {
            showErrorLoading("No internet connection.", "Try Again", R.drawable.transparent);
            isNetAvailable = true;
        }
    }

    /**
     * Status 1 appends a parsed page, status 500 sends the user to the login screen in a new task
     * and finishes this activity, and any other status shows the server's message in the
     * empty-data view.
     */
    private AjaxCallback<JSONObject> getMyFriendsCallback() {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result,
                                 AjaxStatus status) {
                System.out.println(result);

                Log.e("getDataResponse", "ATTENDING ALEX" + result);
                if (result != null) {
                    try {
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            // The next scroll to the end may ask for the page after this one.
                            isScrolling = true;

                            // A first fetch starts from an empty grid even if the server reports a
                            // later page.
                            if (isFirstFetch) {
                                friendArrayList.clear();
                            }
                            // The server's numbers replace the local ones, so paging continues
                            // from the page actually received.
                            CurrentPageCount = outpuJsonObject.optInt("currentPage");
                            totalpageCount = outpuJsonObject.optInt("pagecount");
                            // Page 1 also replaces the lists when Try Again asks for it after a
                            // later page failed.
                            if (CurrentPageCount == 1) {
                                friendArrayList.clear();
                                defaultList.clear();
                            }
                            arrayList = new ArrayList<Friend>();
                            // The parser is given the whole response, not just the "output"
                            // object.
                            arrayList = ParseUtility.parseFriendList(result);

                            // The same page is appended to both the shown list and the saved
                            // browse list, and the browse paging is saved, so a later cleared
                            // search can restore this state.
                            friendArrayList.addAll(arrayList);
                            defaultList.addAll(arrayList);
                            defaultCurrentPage = CurrentPageCount;
                            defaultpageCount = totalpageCount;
                            isFetching = false;
                            setData();
                            showDataView();
                            isFirstFetch = false;
                        } else if (userStatus == 500) {
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            getActivity().startActivity(i);
                            showToast(outpuJsonObject.optString("message"));
                            getActivity().finish();
                        } else {
                            isNetAvailable = false;
                            nullDataView.setVisibility(View.VISIBLE);
                            message.setText(outpuJsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any reply with a body, successful or not, puts the fragment back in browse
                    // mode, so the next scroll paging uses this endpoint.
                    isEventList = true;
                } else {
                    // No reply: the error view offers Try Again, as offline.
                    showErrorLoading("Something went wrong.", "Try Again", R.drawable.transparent);
                    // After an empty reply isScrolling stays false, so scroll paging stops until a
                    // later request succeeds.
                    isNetAvailable = true;
                }
            }
        };
    }

    /**
     * Builds a new adapter over friendArrayList on each page and binds item taps to it; a tapped
     * position indexes friendArrayList, so that list must stay the adapter's data.
     */
    public void setData() {
        //initialise adapter
        gridAdapter = new FriendAdapter(getActivity(), 0, friendArrayList);
        gv.setAdapter(gridAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FriendDetailActivity.class);
                intent.putExtra("friendId", friendArrayList.get(position).id);
                intent.putExtra("isCreatedByMe", mViewMemberActivity.getIsCreatedByMe());
                // The event id is only passed on when it is non-null and non-empty.
                if (mViewMemberActivity.getEventId() != null && mViewMemberActivity.getEventId().length() > 0) {
                    intent.putExtra("eventId", mViewMemberActivity.getEventId());
                }
                intent.putExtra("isFromEventDetail", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadein);
            }
        });
    }

    /**
     * Sends token, keyword and event id as a UTF-8 JSON body through AQuery's "%entity" parameter,
     * with the JSON content type set on the callback. The keyword is read when the request is
     * made, so later search pages use whatever the box holds then.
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

                StringEntity s = new StringEntity(mainJson.toString(), "UTF-8");

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("%entity", s);
                System.out.println(url);

                aq.ajax(url, params, JSONObject.class,
                        fetchDataCallbackForSearch());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline search shows the error view with no button text and leaves isNetAvailable
            // unchanged.
            System.out.println("https://api.eventapp.example/EventUsers/goingEventUsers/page:no internet");
            showErrorLoading("No internet connection..", "", R.drawable.transparent);
        }

    }

    /**
     * Handles search pages much as getMyFriendsCallback does, but never touches defaultList or the
     * saved browse paging, so browse results survive a search.
     */
    private AjaxCallback<JSONObject> fetchDataCallbackForSearch() {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object,
                                 AjaxStatus status) {

                System.out.println("allFriends" + object);

                if (object != null) {
                    try {

                        JSONObject outpuJsonObject = object.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");

                        if (userStatus == 1) {
                            // The next scroll to the end may ask for the page after this one.
                            isScrolling = true;
                            totalpageCount = outpuJsonObject.optInt("pagecount");
                            CurrentPageCount = outpuJsonObject.optInt("currentPage");

                            arrayList = new ArrayList<Friend>();
                            arrayList = ParseUtility.parseFriendList(object);
                            // Page 1 replaces the shown results and later pages are appended, so a
                            // new keyword starts from an empty grid.
                            if (CurrentPageCount == 1) {
                                friendArrayList.clear();
                            }
                            friendArrayList.addAll(arrayList);
                            isFetching = false;
                            setData();
                            showDataView();
                            isFirstFetch = false;
                        } else if (userStatus == 500) {
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            getActivity().overridePendingTransition(0, 0);
                            startActivity(i);
                            showToast(outpuJsonObject.optString("message"));
                            getActivity().finish();
                        } else {
                            // A non-success status shows the server message in the error view with
                            // the ic_launcher image.
                            showErrorLoading(outpuJsonObject.optString("message"), "", R.drawable.ic_launcher);
                            isEventList = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any reply with a body leaves the fragment in search mode, so scroll paging
                    // keeps calling searchFriendList until the text is cleared; an empty reply
                    // changes nothing and leaves isScrolling false.
                    isEventList = false;
                }
            }
        }.header("Content-Type", "application/json");
    }


}
