/*
 * Shows the signed-in user's own stories in a paged RecyclerView, fetching each page as JSON from
 * the stories API with the stored token. Resuming the screen, pulling to refresh and the retry
 * views all request page 1. Scrolling down to the end of the list requests the next page while
 * CurrentPageCount is below totalpageCount and no request is in flight. The callback merges each
 * page into storyArrayList, the list the adapter draws from, then updates the page counters and
 * switches between the list, empty, error and loading views. A status of 500 sends the user to the
 * login screen instead.
 */
package com.bralelia.viva.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bralelia.viva.R;
import com.bralelia.viva.adapters.StoriesAdapter;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.models.Stories;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStoryActivity extends ParentActivity implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView rv;

    StoriesAdapter storiesAdapter;

    AQuery aq;

    /**
     * arrayList holds only the most recently parsed page; storyArrayList is the list handed to the
     * adapter and is changed in place, so notifyDataSetChanged sees every clear and append.
     */
    ArrayList<Stories> arrayList;
    ArrayList<Stories> storyArrayList;

    private int lastVisibleItem, totalItemCount;

    /*FontIcon and BrandonBlackTextView*/
    BrandonBlkTextView titleToolbar;
    FontIcon backBtnToolbar, nextBtnToolbar;

    Toolbar mToolBar;

    /**
     * Starts at 1 and is overwritten from "currentPage" on each successful response. Together with
     * totalpageCount it gates paging; before any response totalpageCount is 0, so no further page
     * can be requested.
     */
    int CurrentPageCount = 1;

    ArrayList<Stories> SearchList;
    Context context;

    LinearLayout null_data_view, layout_load_more_loading;
    TextView text_error_loading;

    private View listViewFooter;
    LayoutInflater mInflater;

    int totalpageCount, hasNextPage;
    int defaultpageCount = 0, defaultCurrentPage = 0;
    /**
     * Set true when a request is sent and false as soon as its callback runs, so repeated scroll
     * events near the end do not send the same page twice.
     */
    Boolean isFetching = false;
    /**
     * Stays true until the first status-1 response. While true, requests show the full-screen
     * loading view and a null response shows the error screen.
     */
    Boolean isFirstFetch = true;
    Boolean isStoriesList = true;
    /**
     * Gets every parsed page appended and is not cleared anywhere in this class, so it keeps
     * growing across refreshes.
     */
    private ArrayList<Stories> defaultList = new ArrayList<>();
    Timer timer = new Timer();
    Boolean timerRunning = false;
    Boolean isFinishedEventCalled = false;
    Boolean isFinishedEventSearch = false;
    /*SwipeRefreshLayout*/
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Decides what the error and empty views do when tapped: true retries page 1, false opens
     * NewStoryActivity. It is set true when there is no network or the first fetch fails, and
     * false on an unexpected status.
     */
    Boolean isNetAvailable = false;
    private ArrayList<Stories> Searcharraylist;
    Event mEvent;
    EditText searchEvent;
    FontIcon searchIcon, crossicon;
    TextFile addToFile;

    private int currentVisibleItemCount;
    private int currentScrollState;
    private int currentFirstVisibleItem;

    private LinearLayoutManager mLayoutManager;

    /**
     * Drives infinite scrolling; it reads mLayoutManager, which onCreate assigns before any
     * scrolling can happen.
     */
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            Log.d("scroll distance", dy + "");
            // Only a downward scroll checks for the end of the list.
            if (dy > 0) {
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                // Triggers when the last item is on screen, e.g. 5 visible children starting at
                // position 15 in a list of 20 gives 20 >= 20. It fires on every scroll event
                // there, so loadMoreItems relies on isFetching to send one request.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    Log.v("loadMore", "loadMoreData");
                    loadMoreItems();
                }
            } else {
                // Scrolling up or not moving vertically hides the paging footer spinner.
                if (layout_load_more_loading.getVisibility() == View.VISIBLE) {
                    layout_load_more_loading.setVisibility(View.GONE);
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mystory);
        context = MyStoryActivity.this;
        storyArrayList = new ArrayList<>();

        initViews();
        initData();

        initToolBar();

        rv.setHasFixedSize(true);
        rv.addOnScrollListener(recyclerViewOnScrollListener);

        mLayoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(mLayoutManager);

        // Gives the adapter the same storyArrayList reference that the callback later fills, plus
        // the profile image, token and the empty view.
        storiesAdapter = new StoriesAdapter(MyStoryActivity.this, 0, storyArrayList, mVivaApplication.getUserData(DataHolder.PRF_IMAGE), mVivaApplication.getUserData(DataHolder.TOKEN), true, false, false, null_data_view);
        rv.setAdapter(storiesAdapter);

        aq = new AQuery(this);

        // mLayoutReloadData and the other error views used below are inherited from ParentActivity
        // and bound by super.initViews.
        mLayoutReloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyStoryActivity.this, NewStoryActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
            }
        });

        // Retries page 1 when isNetAvailable is true, otherwise opens the new-story screen.
        text_error_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetAvailable) {
                    getMyStories("https://api.storyapp.example/Stories/myStories/page:" + 1 + ".json");
                } else {
                    startActivity(new Intent(MyStoryActivity.this, NewStoryActivity.class));
                    overridePendingTransition(R.anim.fadein, R.anim.fadein);
                }
            }
        });

        // Same branching as text_error_loading, so every error view behaves alike.
        mTxtErrorMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetAvailable) {
                    getMyStories("https://api.storyapp.example/Stories/myStories/page:" + 1 + ".json");
                } else {
                    startActivity(new Intent(MyStoryActivity.this, NewStoryActivity.class));
                    overridePendingTransition(R.anim.fadein, R.anim.fadein);
                }
            }
        });

        mTryConnecting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetAvailable) {
                    getMyStories("https://api.storyapp.example/Stories/myStories/page:" + 1 + ".json");
                } else {
                    startActivity(new Intent(MyStoryActivity.this, NewStoryActivity.class));
                    overridePendingTransition(R.anim.fadein, R.anim.fadein);
                }
            }
        });

        mTextNoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetAvailable) {
                    getMyStories("https://api.storyapp.example/Stories/myStories/page:" + 1 + ".json");
                } else {
                    startActivity(new Intent(MyStoryActivity.this, NewStoryActivity.class));
                    overridePendingTransition(R.anim.fadein, R.anim.fadein);
                }
            }
        });

        mTapToLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetAvailable) {
                    getMyStories("https://api.storyapp.example/Stories/myStories/page:" + 1 + ".json");
                } else {
                    startActivity(new Intent(MyStoryActivity.this, NewStoryActivity.class));
                    overridePendingTransition(R.anim.fadein, R.anim.fadein);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any empty-state view left from a previous visit before page 1 is fetched again.
        null_data_view.setVisibility(View.GONE);
        // Runs on every resume, so coming back from another screen always refetches the first
        // page.
        getMyStories("https://api.storyapp.example/Stories/myStories/page:" + 1 + ".json");
        addToFile = new TextFile(this, "my_story");
        addToFile.generatefile();
    }

    /**
     * Replaces the default home and up buttons with the custom view from getCustomView; it must
     * run after setContentView because it looks up R.id.toolbar.
     */
    private void initToolBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolBar.addView(getCustomView());
    }

    /**
     * Inflates the toolbar layout to fill the toolbar, centred. The "+" icon opens
     * NewStoryActivity, and the back icon, whose glyph comes from the icon font, calls
     * onBackPressed.
     */
    private View getCustomView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.toolbar_item, null);
        android.support.v7.widget.Toolbar.LayoutParams lp = new android.support.v7.widget.Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        v.setLayoutParams(lp);
        backBtnToolbar = (FontIcon) v.findViewById(R.id.backBtnToolbar);
        titleToolbar = (BrandonBlkTextView) v.findViewById(R.id.titleToolbar);
        nextBtnToolbar = (FontIcon) v.findViewById(R.id.nextBtnToolbar);
        nextBtnToolbar.setText("+");

        nextBtnToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MyStoryActivity.this, NewStoryActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
            }
        });
        titleToolbar.setText("MY STORIES");
        titleToolbar.setTextColor(getResources().getColor(R.color.txt_color_default));
        backBtnToolbar.setText("s");
        backBtnToolbar.setTextColor(getResources().getColor(R.color.red));
        backBtnToolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return v;
    }

    /**
     * Binds the views that the rest of onCreate and the network callback use, so it must run
     * before the adapter and listeners are set up.
     */
    private void initViews() {
        super.initViews(findViewById(R.id.main));
        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout);
        mInflater = getLayoutInflater();
        text_error_loading = (TextView) findViewById(R.id.txt_error_loading);
        rv = (RecyclerView) findViewById(R.id.stories_list);
        layout_load_more_loading = (LinearLayout) findViewById(R.id.layout_load_more_loading);
        null_data_view = (LinearLayout) findViewById(R.id.null_data_view);
        /*Call On refresh on Pull to refresh*/
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                /*Start animating till new List loads*/
                swipeRefreshLayout.setRefreshing(true);
                getMyStories("https://api.storyapp.example/Stories/myStories/page:" + 1 + ".json");
                Log.d("atFirendsRefresh", "AfterRefresh");
            }
        });
        null_data_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyStoryActivity.this, NewStoryActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
            }
        });
    }

    /**
     * For example, with CurrentPageCount 2, totalpageCount 5 and no request in flight, it shows
     * the footer spinner and requests page 3; at page 5 it does nothing.
     */
    private void loadMoreItems() {
        if (CurrentPageCount < totalpageCount) {
            if (!isFetching) {
                layout_load_more_loading.setVisibility(View.VISIBLE);
                int pageCount = CurrentPageCount + 1;
                getMyStories("https://api.storyapp.example/Stories/myStories/page:" + pageCount + ".json");
                Log.d("inside", pageCount + "");
            }
        }

    }

    private void initData() {

        storiesAdapter = new StoriesAdapter(MyStoryActivity.this, 0, storyArrayList, mVivaApplication.getUserData(DataHolder.PRF_IMAGE), mVivaApplication.getUserData(DataHolder.TOKEN), true, false, false, null_data_view);

    }

    /**
     * Same page gate as loadMoreItems, with an extra isStoriesList check and no footer spinner.
     */
    public void isScrollCompleted() {
        if (!isFetching) {
            if (isStoriesList) {
                if (CurrentPageCount < totalpageCount) {
                    int pageCount = CurrentPageCount + 1;
                    getMyStories("https://api.storyapp.example/Stories/myStories/page:" + pageCount + ".json");
                    isFetching = true;
                }
            }
        }
    }

    /*Fetch one page of the user's stories*/
    public void getMyStories(String url) {
        // Without a network no request is sent; the no-internet screen is shown and isNetAvailable
        // is set true so tapping it retries.
        if (isNetworkAvailable()) {
            // The full-screen loader and refresh spinner appear only before the first successful
            // load, so later pages load beneath the existing list.
            if (isFirstFetch) {
                showLoading();
                swipeRefreshLayout.setRefreshing(true);
            }
            isFetching = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            // The token goes in the request params; the response is handled by a fresh callback
            // from getMyStoriesCallback.
            mAqueryTask.sendRequest(url, params, JSONObject.class, getMyStoriesCallback());
        } else {
            showNoInternet("Viva needs an internet\nconnection to show you stories.");
            isNetAvailable = true;
        }
    }

    /*Callback for getMystories()*/
    private AjaxCallback<JSONObject> getMyStoriesCallback() {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                System.out.println(result);
                // Cleared first so that a bad or empty response does not block later page
                // requests.
                isFetching = false;
                if (result != null) {
                    try {
                        /*Hide load more, load more layout shows progress at the last pos*/
                        layout_load_more_loading.setVisibility(View.GONE);
                        Log.d("result", result.toString());
                        JSONObject outpuJsonObject = result.getJSONObject("output");

                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            /*Clear Arraylist before adding data when first fetch is happening*/
                            if (isFirstFetch) {
                                storyArrayList.clear();
                            }
                            // optInt yields 0 when a key is missing, which leaves totalpageCount
                            // at 0 and stops further paging.
                            CurrentPageCount = outpuJsonObject.optInt("currentPage");
                            totalpageCount = outpuJsonObject.optInt("pagecount");

                            arrayList = new ArrayList<Stories>();
                            arrayList = ParseUtility.parseStoriesList(result);

                            if (CurrentPageCount == 1) {
                                storyArrayList.clear();
                            }

                            if (swipeRefreshLayout.isRefreshing()) {
                                storyArrayList.clear();
                            }
                            storyArrayList.addAll(arrayList);

                            defaultList.addAll(arrayList);

                            defaultCurrentPage = CurrentPageCount;
                            defaultpageCount = totalpageCount;
                            isFetching = false;
                            isFirstFetch = false;
                            swipeRefreshLayout.setRefreshing(false);

                            // Reflects the merged list: an empty result shows the empty view,
                            // which opens the new-story screen when tapped.
                            if (storyArrayList.size() == 0) {
                                null_data_view.setVisibility(View.VISIBLE);
                            } else {
                                null_data_view.setVisibility(View.GONE);
                            }
                            setData();
                            showDataView();

                        } else if (userStatus == 500) {
                            // The clear-task flags remove this screen's task before login starts;
                            // the server's message is shown as a toast and this activity finishes.
                            Intent i = new Intent(MyStoryActivity.this, LoginActivity.class);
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
                            // Any other status shows the empty view and sets isNetAvailable false,
                            // so error taps open the composer rather than retrying.
                            isNetAvailable = false;
                            swipeRefreshLayout.setRefreshing(false);
                            showDataView();
                            null_data_view.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        // A malformed response is only logged; apart from the footer hidden above,
                        // the views stay as they were.
                        e.printStackTrace();
                    }

                } else {
                    // A null result, such as a failed request, stops both spinners. The error
                    // screen appears only if nothing has loaded yet; a failed later page keeps the
                    // list already on screen.
                    layout_load_more_loading.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);

                    if (isFirstFetch) {
                        showErrorLoading("Something went wrong", "", "Tap here to try connecting again.", R.drawable.ic_launcher);
                        isNetAvailable = true;
                    }
                }
            }
        };
    }

    /*Refresh the adapter and show the list*/
    public void setData() {
        // The adapter holds storyArrayList itself, so a notify after the callback's changes is
        // enough to redraw it.
        storiesAdapter.notifyDataSetChanged();
        rv.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getWindow().getCurrentFocus();

        // Nothing to hide when no view has focus; getWindowToken needs a non-null view.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    public void addDoneinKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with SHOW_FORCED, so it can appear without a focused text
        // field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends this screen explicitly and swaps the default transition for the fade-out animation.
        finish();
        overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
    }

    @Override
    public void onRefresh() {
        // Shows the refresh spinner and empties the shared list without sending a request or
        // notifying the adapter.
        swipeRefreshLayout.setRefreshing(true);
        storyArrayList.clear();
    }
}
