/*
 * Shows, in a paged grid, the users invited to the event of the host ViewMemberActivity, and lets
 * the user search among them. onResume wires the listeners in initData and asks getMyFriends for
 * page 1; its callback adds each page to friendArrayList and defaultList, rebuilds the adapter in
 * setData and records the page counters. Typing starts a delayed search: textChangedAction calls
 * searchFriendList, whose callback fills only friendArrayList and sets isEventList false, and an
 * emptied box copies defaultList and its counters back. When scrolling stops, isScrollCompleted
 * asks for the next page of whichever list is shown, while isFirstFetch, isScrolling and
 * isFetching keep requests from starting early or twice.
 */
package com.bralelia.viva.fragments;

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

public class InvitedFragment extends ParentFragment {

    /**
     * Replaced in onResume, initData and setData, but always built over friendArrayList, so
     * whatever that list holds is what the grid shows.
     */
    FriendAdapter gridAdapter;
    LinearLayout nullDataText, containerLayout, nullDataView;
    /**
     * The rows on screen: the invited list pages or the search result pages, depending on
     * isEventList.
     */
    ArrayList<Friend> friendArrayList;
    ArrayList<Friend> finalFriendArrayList;
    /**
     * Holds the friends parsed from the latest reply, list or search, before they are added to
     * friendArrayList.
     */
    ArrayList<Friend> arrayList;
    /**
     * Used only for search requests; the invited-list requests go through mAqueryTask.
     */
    AQuery aq;
    // Grid View
    GridView gv;
    // Integer
    int totalpageCount, CurrentPageCount = 1, defaultpageCount = 0, defaultCurrentPage = 0;
    //Boolean
    Boolean isFetching = false, isFirstFetch = true, timerRunning = false, isNetAvailable = false, isEventList = true, isScrolling = true;
    // Text view
    TextView text_error_loading;
    //Activity
    ViewMemberActivity mViewMemberActivity;
    InvitedFragment context;
    // Search Bar //Button for Next Page
    FontIcon nextBtnToolbar, searchIcon, crossIcon;
    // Server Data List
    private ArrayList<Friend> defaultList = new ArrayList<Friend>();
    //Edit Text
    EditText searchEvent;
    // Timer
    Timer timer = new Timer();
    Toolbar mToolBar;
    RobotoBoldTextView titleToolbar;
    RobotoRegularTextView message;
    // Footer
    private View listViewFooter;

    /**
     * Written by onScroll and read when scrolling stops, so an empty grid never triggers paging.
     */
    private int currentVisibleItemCount;

    /**
     * Kept so the idle check in onScrollStateChanged compares against the state just reported.
     */
    private int currentScrollState;
    private int currentFirstVisibleItem;

    /**
     * Taken from the "index" argument, and true when no arguments or no such key are given.
     */
    boolean fromZero = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ViewMemberActivity, or this cast throws; it supplies the event id and
        // the isCreatedByMe flag used by requests and item clicks.
        mViewMemberActivity = (ViewMemberActivity) getActivity();

        aq = new AQuery(getActivity());
        friendArrayList = new ArrayList<Friend>();
        finalFriendArrayList = new ArrayList<Friend>();
        arrayList = new ArrayList<Friend>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.attendes_list, null);

        text_error_loading = (TextView) v.findViewById(R.id.txt_error_loading);
        nullDataText = (LinearLayout) v.findViewById(R.id.null_data_text);
        nullDataView = (LinearLayout) v.findViewById(R.id.null_data_view);
        gv = (GridView) v.findViewById(R.id.event_list);
        message = (RobotoRegularTextView) v.findViewById(R.id.message);
        containerLayout = (LinearLayout) v.findViewById(R.id.container);
        searchIcon = (FontIcon) v.findViewById(R.id.searchIcon);
        searchEvent = (EditText) v.findViewById(R.id.searchEvents);
        crossIcon = (FontIcon) v.findViewById(R.id.crossIcon);

        listViewFooter = inflater.inflate(R.layout.listview_footer_layout, gv, false);
        super.initViews(v);
        Bundle args = getArguments();
        if (args != null) {
            // getBoolean falls back to true when the "index" key is absent.
            fromZero = args.getBoolean("index", true);
        }
        context = InvitedFragment.this;
        return v;
    }


    //region SearchEvent
    public void textChangedAction(CharSequence s) {
        // An empty box leaves search mode by restoring the invited list from defaultList without a
        // request, but only if a search had switched isEventList off.
        if (s.length() == 0) {
            if (!isEventList) {
                hideSoftKeyboard();
                CurrentPageCount = 1;
                friendArrayList.clear();
                friendArrayList.addAll(defaultList);
                totalpageCount = defaultpageCount;
                // This overwrites the 1 set above, so paging resumes from the last invited page
                // already loaded, e.g. page 2 of 4.
                CurrentPageCount = defaultCurrentPage;
                isEventList = true;
                showDataView();
                gridAdapter.notifyDataSetChanged();
            }
        } else if (s.length() > 0) {
            // Any non-empty text restarts the search at page 1 and sets isFirstFetch so the
            // loading view shows and paging waits for the first reply.
            CurrentPageCount = 1;
            friendArrayList.clear();
            isFirstFetch = true;
            searchFriendList("https://api.app.example/EventUsers/invitedEventUsers/page:" + "1" + ".json");
        }
    }
    //endregion

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter shares the friendArrayList instance, so the clears below also empty the
        // grid.
        gridAdapter = new FriendAdapter(getActivity(), 0, friendArrayList);
        gv.setAdapter(gridAdapter);
        // initData runs on every resume and adds its listeners before the setText below, so that
        // call already reaches the text watcher.
        initData();
        showLoading();
        // Clearing the box schedules an empty-text textChangedAction through the delayed watcher,
        // which restores the invited list only if a search was active.
        searchEvent.setText(null);
        friendArrayList.clear();
        defaultList.clear();
        // If a request from an earlier resume is still in flight, no second page-1 request is
        // sent; that reply fills the emptied lists.
        if (!isFetching) {
            isFetching = true;
            arrayList.clear();
            finalFriendArrayList.clear();
            if (nullDataView != null)
                nullDataView.setVisibility(View.GONE);
            getMyFriends("https://api.app.example/EventUsers/invitedEventUsers/page:" + "1" + ".json");
        }
        Log.d("PageChanged", "invited");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("DataMap", "onPause: ");
    }

    private void initData() {
        gv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // Any scroll hides the keyboard opened for the search box.
                hideSoftKeyboard();
                currentScrollState = scrollState;
                // Paging runs whenever the grid comes to rest with rows visible, at any scroll
                // position; isScrolling stays false from the moment a page is requested until a
                // successful reply, so further stops send nothing.
                if ((currentVisibleItemCount > 0) && (currentScrollState == SCROLL_STATE_IDLE) && isScrolling) {
                    isScrollCompleted();
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
            }
        });

        gridAdapter = new FriendAdapter(getActivity(), 0, friendArrayList);

        text_error_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNetAvailable is true after a failed or offline request, turning this view into
                // Try Again; after a reply with an unknown status it is false and the tap opens
                // the invite screen instead.
                if (isNetAvailable) {
                    getMyFriends("https://api.app.example/EventUsers/invitedEventUsers/page:" + "1" + ".json");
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
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    searchFriendList("https://api.app.example/EventUsers/invitedEventUsers/page:" + "1" + ".json");
                }
                return false;
            }
        });

        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEvent.getText().clear();
                // The keyboard is toggled after clearing, so a tap shows it if hidden and hides it
                // if shown.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                        .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInputFromWindow(
                        searchEvent.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 1500);
            }
        });

        // Debounce search input: run the search 1.5s after the last keystroke
        searchEvent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // A cancelled java.util.Timer cannot schedule again, so the pending search is
                // dropped by cancelling and replacing the whole timer.
                if (timerRunning) {
                    timer.cancel();
                    timerRunning = false;
                    timer = new Timer();
                }

                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the timer's background thread; it does nothing if the
                        // fragment is no longer attached, and hands the views work to the UI
                        // thread.
                        timerRunning = false;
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void isScrollCompleted() {

        // isFirstFetch stays true until a first page or search page succeeds, so no next page is
        // asked for before that.
        if (!isFirstFetch) {
            if (isEventList) {
                // The counters come from the last reply: with currentPage 2 and pagecount 3 page 3
                // is requested, after which 3 < 3 fails and paging stops; a reply without these
                // keys leaves both at 0 and so stops paging too.
                if (CurrentPageCount < totalpageCount) {
                    int pageCount = CurrentPageCount + 1;
                    isScrolling = false;
                    isFetching = true;
                    getMyFriends("https://api.app.example/EventUsers/invitedEventUsers/page:" + pageCount + ".json");
                }
            } else {
                if (CurrentPageCount < totalpageCount) {
                    int pageCount = CurrentPageCount + 1;
                    isScrolling = false;
                    isFetching = true;
                    searchFriendList("https://api.app.example/EventUsers/invitedEventUsers/page:" + pageCount + ".json");
                }
            }
        }
    }

    public void getMyFriends(String url) {

        if (isNetworkAvailable()) {
            if (isFirstFetch)
                showLoading();

            Log.e("getData", "invited");
            HashMap<String, String> params = new HashMap<String, String>();
            // Unlike the search, this request sends token and event_id as form parameters.
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            params.put("event_id", mViewMemberActivity.getEventId());
            System.out.println("https://api.app.example/EventUsers/invitedEventUsers/page:" + "1" + ".json");
            mAqueryTask.sendRequest(url, params, JSONObject.class, getMyFriendsCallback());
        } else {
            // Nothing was sent, so nothing is in flight.
            isFetching = false;
            showErrorLoading("No internet connection.", "Try Again",
                    R.drawable.transparent);
            // Marks the error view as a retry prompt for the text_error_loading click handler.
            isNetAvailable = true;
        }
    }

    private AjaxCallback<JSONObject> getMyFriendsCallback() {

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                System.out.println(result);
                Log.e("getDataResponse", "INVITED JORDAN" + result);
                if (result != null) {
                    try {
                        // A reply without "output" throws here; the catch only logs it, so the
                        // views stay as they were while the flags below are still reset.
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        // status 1 is success, 500 sends the user to log in again, and any other
                        // value shows the server message in the empty-data view.
                        if (userStatus == 1) {
                            // The next scroll to the end may ask for the page after this one.
                            isScrolling = true;

                            // A first fetch replaces the grid; later pages are appended to it.
                            if (isFirstFetch) {
                                // Both lists are emptied before the first page so a refetch after
                                // onResume does not duplicate rows.
                                friendArrayList.clear();
                                defaultList.clear();
                                isFirstFetch = false;
                            }
                            // The unfiltered pages and their counters are copied here so that
                            // textChangedAction can restore them after a search is cleared.
                            CurrentPageCount = outpuJsonObject.optInt("currentPage");
                            totalpageCount = outpuJsonObject.optInt("pagecount");
                            // Page 1 also replaces the lists when Try Again asks for it after a
                            // later page failed.
                            if (CurrentPageCount == 1) {
                                friendArrayList.clear();
                                defaultList.clear();
                            }

                            arrayList = new ArrayList<Friend>();
                            // The whole reply is handed to the parser, which produces this page's
                            // friends.
                            arrayList = ParseUtility.parseFriendList(result);
                            friendArrayList.addAll(arrayList);
                            defaultList.addAll(arrayList);
                            defaultCurrentPage = CurrentPageCount;
                            defaultpageCount = totalpageCount;
                            setData();

                            showDataView();
                        } else if (userStatus == 500) {
                            // The new-task and clear-task flags drop the current back stack so the
                            // user cannot return to this screen after the session is rejected.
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
                            // The error text tap now opens the invite screen rather than retrying.
                            isNetAvailable = false;
                            nullDataView.setVisibility(View.VISIBLE);
                            message.setText(outpuJsonObject.optString("message"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any parsed reply, even a failed one, puts paging back on the invited list.
                    isEventList = true;
                } else {
                    // No reply: the error view offers Try Again, as offline.
                    showErrorLoading("Something went wrong.", "Try Again", R.drawable.transparent);
                    isNetAvailable = true;
                }
                isFetching = false;
            }
        };
        return cb;
    }

    public void setData() {
        // A new adapter is set for every page, and the click listener is reset with it.
        gridAdapter = new FriendAdapter(getActivity(), 0, friendArrayList);
        gv.setAdapter(gridAdapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                      @Override
                                      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                          Intent intent = new Intent(getActivity(), FriendDetailActivity.class);
                                          // The row is looked up by position in friendArrayList,
                                          // which matches the adapter because both use the same
                                          // list.
                                          intent.putExtra("friendId", friendArrayList.get(position).id);
                                          intent.putExtra("isCreatedByMe", mViewMemberActivity.getIsCreatedByMe());
                                          // The event id is passed only when it is non-null and
                                          // not empty; the other extras are always sent.
                                          if (!(mViewMemberActivity.getEventId() == null) && mViewMemberActivity.getEventId().length() > 0) {
                                              intent.putExtra("eventId", mViewMemberActivity.getEventId());
                                          }
                                          intent.putExtra("isFromEventDetail", true);
                                          startActivity(intent);
                                          getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadein);
                                      }
                                  }
        );
    }

    /**
     * Posts the current keyword and the event as a JSON body rather than form fields.
     */
    private void searchFriendList(String url) {
        // The connection is checked through GeneralUtil here, while getMyFriends uses the
        // inherited check.
        if (GeneralUtil.isNetworkAvailable(getActivity())) {

            hideSoftKeyboard();
            if (isFirstFetch)
                showLoading();
            JSONObject mainJson;
            try {
                mainJson = new JSONObject();
                mainJson.put("token",
                        mVivaApplication.getUserData(DataHolder.TOKEN));
                // The keyword is read when the request is built, so a next-page search uses
                // whatever text is in the box at that moment.
                mainJson.put("search_keyword", searchEvent.getText().toString());
                mainJson.put("event_id", mViewMemberActivity.getEventId());
                StringEntity s = new StringEntity(mainJson.toString(), "UTF-8");
                Map<String, Object> params = new HashMap<>();
                // AQuery posts a value under the "%entity" key as the raw request body, so the
                // JSON goes out as-is rather than as form fields.
                params.put("%entity", s);
                System.out.println(url);

                aq.ajax(url,
                        params, JSONObject.class,
                        fetchDataCallbackForSearch());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("https://api.app.example/EventUsers/invitedEventUsers/page:no internet");
            isFetching = false;
            // The empty button text means this offline view offers no Try Again action.
            showErrorLoading("No internet connection..",
                    "", R.drawable.transparent);
        }
    }

    // CALLBACK
    private AjaxCallback<JSONObject> fetchDataCallbackForSearch() {
        // The Content-Type header on the callback tells the server the posted entity is JSON.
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
                            // Page 1 replaces the shown rows and later pages are added to them,
                            // while defaultList is left alone so clearing the search can restore
                            // the invited list.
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
                            // Animation is turned off before leaving for the login screen,
                            // matching the no-animation flag on the intent.
                            getActivity().overridePendingTransition(0, 0);
                            startActivity(i);
                            showToast(outpuJsonObject.optString("message"));
                            getActivity().finish();
                        } else {
                            // A failed search shows the server message in the error view with an
                            // icon and no button text.
                            showErrorLoading(outpuJsonObject.optString("message"),
                                    "", R.drawable.ic_launcher);
                            isEventList = false;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // After any parsed reply the fragment stays in search mode, so scrolling keeps
                    // paging the search until the box is emptied.
                    isEventList = false;
                }
                // Cleared whatever the reply, so a later onResume can fetch again.
                isFetching = false;
            }
        }.header("Content-Type", "application/json");
    }

}
