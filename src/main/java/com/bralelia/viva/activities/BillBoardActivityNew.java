package com.bralelia.viva.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bralelia.viva.R;
import com.bralelia.viva.adapters.NotificationAdapter;
import com.bralelia.viva.adapters.StoriesAdapterNew;
import com.bralelia.viva.dialogs.NotificationScreenDialog;
import com.bralelia.viva.interfaces.BolckFriendCallback;
import com.bralelia.viva.interfaces.viewProfileInterface;
import com.bralelia.viva.maps.MapActivity;
import com.bralelia.viva.models.Notifications;
import com.bralelia.viva.models.Stories;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.OnSwipeTouchListener;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoRegularTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * killPreviousActivity and removedAllFriend at the end of the class are the overrides for the
 * implemented callback interfaces, and the stories adapter is handed this instance through
 * setInterface.
 */
public class BillBoardActivityNew extends ParentActivity implements SwipeRefreshLayout.OnRefreshListener, viewProfileInterface, BolckFriendCallback {

    /**
     * Public and static, so code outside this class can reach the instance assigned in onCreate;
     * nothing here clears it when the activity finishes.
     */
    public static Activity mActivity;
    /**
     * Recreated on every resume under the name home_story, with generatefile called right after.
     */
    TextFile addtofile;
    BrandonBlkTextView titleToolbar;
    FontIcon backBtnToolbar, nextBtnToolbar, map, userProfile;
    Toolbar mToolBar;
    Context context;
    LinearLayout rightView, leftView, layout_load_more_loadingNotification, tutorialOverlay, null_data_text, null_data_view, showSearch, searchBar, wheel;
    NotificationAdapter mNotificationAdapter;

    boolean searchResult = false;
    ImageView closeSearch, homeSearch;
    EditText storySearch;
    TextView text_error_loading;
    RecyclerView notificationRecyclerView;
    /**
     * storyArrayList is the list the stories adapter displays; backUpStoryArrayList holds every
     * loaded story so a search can filter from it and later restore it; sArrayList holds the most
     * recently parsed stories page.
     */
    ArrayList<Stories> sArrayList, backUpStoryArrayList, storyArrayList;
    private ArrayList<Stories> Searcharraylist;
    /**
     * nArrayList holds the last parsed notification page; clearForRefresh adds it back to the
     * strip after a refresh has emptied it.
     */
    ArrayList<Notifications> nArrayList, eventNotification, notification;
    /**
     * The list bound to the notification adapter. Notification pages are appended to it, and only
     * clearForRefresh empties it.
     */
    ArrayList<Notifications> notificationsArrayList;
    ListView storiesRecyclerView;

    LinearLayoutManager storiesLayoutManager;
    StoriesAdapterNew storiesAdapter;
    LinearLayoutManager notificationLayoutManager;
    NotificationScreenDialog mNotificationScreenDialog;

    String notification_id;
    /**
     * CurrentPageCount and totalpageCount track story paging, defaultCurrentPage and
     * defaultpageCount notification paging, each copied from currentPage and pagecount of a
     * successful response. A next page is asked for only while the current page is below the
     * count, so with totalpageCount still 0 before the first response no story paging happens.
     */
    int totalpageCount, defaultpageCount, CurrentPageCount = 1, defaultCurrentPage, hasNewNotification;
    Notifications mNotifications;
    RobotoRegularTextView searchTv;
    Boolean isFetching = false;
    /**
     * The isFirst* flags mark a load that replaces data and may show the full-screen loader or
     * error screens; later pages leave them false and are appended quietly.
     */
    Boolean isFirstFetch = true;
    /**
     * isNotificationFetching and isStoriesFetching block a second request of the same kind while
     * one is in flight. isCreateStory turns true when the last stories response left no stories
     * and makes the retry views open NewStoryActivity. isScreenActive stops resumes from reloading
     * once the notification dialog mode has started.
     */
    Boolean isNetAvailable = false, isFromNotificationIcon = false, isScreenActive = false, isCreateStory = false, isStoriesFetching = false, isFirstStoriesFetch = false, isNotificationFetching = false, isFirstNotificationFetch = false, headerVisible = false, footerVisible = false, fromSearchTV = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    AnimationDrawable crossanimation;
    private View listViewFooter;
    /**
     * Back-press state: 0 means the next press only warns, 1 means a press before the timer resets
     * it finishes the activity. The text watcher's count parameter shadows this field.
     */
    int count = 0;
    private ArrayList<Stories> defaultList = new ArrayList<>();
    LayoutInflater mInflater;
    /**
     * The header view of the stories list that contains the notification strip and its loading
     * row, so hiding it hides the whole strip; notificationBottomLine is handed to each
     * NotificationAdapter.
     */
    private View notificationListHeader, notificationBottomLine;

    // Loads the next notification page once the horizontal list is scrolled to its end
    private RecyclerView.OnScrollListener nRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // This check runs on every scroll callback, so once the end is visible each further
            // scroll calls nLoadMoreItems again; its page and in-flight checks keep it to one
            // request at a time. Example: with 5 notifications, first visible position 2 and 3
            // visible children give 5 >= 5 and trigger loading.
            int visibleItemCount = notificationLayoutManager.getChildCount();
            int totalItemCount = notificationLayoutManager.getItemCount();
            int firstVisibleItemPosition = notificationLayoutManager.findFirstVisibleItemPosition();
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                nLoadMoreItems();
                Log.d("insidenotification", "insidenotification");
            }
        }
    };
    private int currentFirstVisibleItem, currentScrollState, currentVisibleItemCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_stories_new);
        // These extras come from the launching intent; isFromNotificationIcon switches to a mode
        // where the notification dialog opens on resume and the navigation listeners and the
        // tutorial overlay change are skipped.
        hasNewNotification = getIntent().getIntExtra("hasNewNotification", 0);
        notification_id = getIntent().getStringExtra("notification_id");
        isFromNotificationIcon = getIntent().getBooleanExtra("isFromNotificationIcon", false);
        Log.d("notification_id", "" + notification_id);
        context = this;
        storyArrayList = new ArrayList<>();
        backUpStoryArrayList = new ArrayList<>();
        notificationsArrayList = new ArrayList<>();
        mActivity = this;
        context = this;
        // The parent's view setup runs first. initViews must come before the NotificationAdapter
        // below because it creates notificationBottomLine and the strip, and before initData,
        // which uses homeSearch and the stories list it finds.
        super.initViews(findViewById(R.id.main));
        initViews();
        // The notification strip scrolls horizontally; the scroll listener reads this same layout
        // manager for its end check.
        notificationLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        notificationRecyclerView.setLayoutManager(notificationLayoutManager);
        notificationRecyclerView.addOnScrollListener(nRecyclerViewOnScrollListener);
        // initData, called two lines down, assigns another StoriesAdapterNew to this field, so the
        // adapter later bound to the list is that one.
        storiesAdapter = new StoriesAdapterNew(this, 0, storyArrayList, mVivaApplication.getUserData(DataHolder.PRF_IMAGE), mVivaApplication.getUserData(DataHolder.TOKEN), false, true, false);
        storiesAdapter.setInterface(this);
        mNotificationAdapter = new NotificationAdapter(this, 0, notificationsArrayList, mVivaApplication.getUserData(DataHolder.TOKEN), notificationBottomLine);
        initData();
        // initToolBar creates nextBtnToolbar, which onClick() wires, so it has to run before
        // onClick().
        initToolBar();
        // In notification-icon mode the bottom navigation, search screenshot and new-story button
        // get no listeners and the tutorial overlay keeps its layout visibility;
        // setNotificationData applies the same check each time data arrives.
        if (!isFromNotificationIcon) {
            onClick();
            tutorialOverlay.setVisibility(View.GONE);
        }
        notificationRecyclerView.setAdapter(mNotificationAdapter);
        storiesRecyclerView.setAdapter(storiesAdapter);
        // Each retry or error view behaves the same: if the last stories response left nothing to
        // show, a tap opens story creation; otherwise both first-fetch flags are set so the
        // full-screen loader shows and the notification response chains into a fresh page 1 of
        // stories.
        mLayoutReloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreateStory) {
                    Intent i = new Intent(BillBoardActivityNew.this, NewStoryActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fadein, R.anim.fadein);
                } else {
                    isFirstNotificationFetch = true;
                    isFirstStoriesFetch = true;
                    getNotificationList("https://api.stories.example/Notifications/listNotificationStory/page:1.json");
                }
            }
        });
        // Same rule as the reload view above.
        mTxtErrorMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreateStory) {
                    Intent i = new Intent(BillBoardActivityNew.this, NewStoryActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fadein, R.anim.fadein);
                } else {
                    isFirstNotificationFetch = true;
                    isFirstStoriesFetch = true;
                    getNotificationList("https://api.stories.example/Notifications/listNotificationStory/page:1.json");
                }
            }
        });
        // Same rule as the reload view above.
        mTryConnecting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreateStory) {
                    Intent i = new Intent(BillBoardActivityNew.this, NewStoryActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fadein, R.anim.fadein);
                } else {
                    isFirstNotificationFetch = true;
                    isFirstStoriesFetch = true;
                    getNotificationList("https://api.stories.example/Notifications/listNotificationStory/page:1.json");
                }
            }
        });
        // Same rule as the reload view above.
        mTextNoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreateStory) {
                    Intent i = new Intent(BillBoardActivityNew.this, NewStoryActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fadein, R.anim.fadein);
                } else {
                    isFirstNotificationFetch = true;
                    isFirstStoriesFetch = true;
                    getNotificationList("https://api.stories.example/Notifications/listNotificationStory/page:1.json");
                }
            }
        });
        // Same rule as the reload view above.
        mTapToLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreateStory) {
                    Intent i = new Intent(BillBoardActivityNew.this, NewStoryActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fadein, R.anim.fadein);
                } else {
                    isFirstNotificationFetch = true;
                    isFirstStoriesFetch = true;
                    getNotificationList("https://api.stories.example/Notifications/listNotificationStory/page:1.json");
                }
            }
        });


        // Unlike the other empty-state views, this one opens story creation whatever isCreateStory
        // holds.
        null_data_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BillBoardActivityNew.this, NewStoryActivity.class);

                startActivity(i);
                overridePendingTransition(R.anim.fadein, R.anim.fadein);

            }
        });
        null_data_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreateStory) {
                    Intent i = new Intent(BillBoardActivityNew.this, NewStoryActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.fadein, R.anim.fadein);
                } else {
                    isFirstNotificationFetch = true;
                    isFirstStoriesFetch = true;
                    getNotificationList("https://api.stories.example/Notifications/listNotificationStory/page:1.json");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the stored filter flag is the string "true" and GeneralUtil.compareTime rejects the
        // stored inactive time, the app restarts at SplashActivity; finish only requests the end,
        // so the rest of onResume still runs on this instance.
        if (mVivaApplication.getUserData(DataHolder.ISFILTERED).equals("true") && !GeneralUtil.compareTime(mVivaApplication.getUserData(DataHolder.APP_INACTIVE_TIME))) {
            Intent i = new Intent(this, SplashActivity.class);
            startActivity(i);
            finish();
        }

        // isScreenActive is set only in the notification-icon branch below, so outside that mode
        // every resume reloads page 1 of notifications and stories. The spinner is switched off
        // here because getNotificationList turns it on again for a first fetch, and
        // clearForRefresh needs it on to replace the old lists rather than append to them.
        if (!isScreenActive) {
            isFirstNotificationFetch = true;
            isFirstStoriesFetch = true;
            null_data_view.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            getNotificationList("https://api.stories.example/Notifications/listNotificationStory/page:1.json");
        }
        // The dialog is posted 600 ms later and cannot be cancelled by the user; from this point
        // on resumes skip the reload because isScreenActive stays true.
        if (isFromNotificationIcon) {
            isScreenActive = true;
            mNotificationScreenDialog = new NotificationScreenDialog();
            mNotificationScreenDialog.setCancelable(false);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNotificationScreenDialog.show(getSupportFragmentManager(), "notificationScreen");
                }
            }, 600);
        }
        // An options dialog left open by the stories adapter is closed whenever the screen comes
        // back.
        if (storiesAdapter.StoryOptionsDialog != null) {
            if (storiesAdapter.StoryOptionsDialog.isShowing()) {
                storiesAdapter.StoryOptionsDialog.dismiss();
            }
        }
        addtofile = new TextFile(this, "home_story");
        addtofile.generatefile();
    }

    private void initToolBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolBar.addView(getCustomView());
    }

    private View getCustomView() {
        // Inflated with no parent, so Toolbar layout params are set by hand to fill the toolbar
        // and centre the content.
        View customView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toolbar_item, null);
        android.support.v7.widget.Toolbar.LayoutParams layoutParam = new android.support.v7.widget.Toolbar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        customView.setLayoutParams(layoutParam);

        backBtnToolbar = (FontIcon) customView.findViewById(R.id.backBtnToolbar);
        backBtnToolbar.setVisibility(View.GONE);
        titleToolbar = (BrandonBlkTextView) customView.findViewById(R.id.titleToolbar);

        nextBtnToolbar = (FontIcon) customView.findViewById(R.id.nextBtnToolbar);
        // The toolbar shows only the "+" button; its click, attached in onClick(), opens
        // NewStoryActivity.
        nextBtnToolbar.setText("+");
        nextBtnToolbar.setVisibility(View.VISIBLE);
        return customView;
    }

    private void initViews() {
        tutorialOverlay = (LinearLayout) findViewById(R.id.tutorialOverlay);
        mInflater = getLayoutInflater();
        // The header and footer are inflated from their own layouts and added to the ListView
        // before any adapter is set; the notification strip, its loading row and its bottom line
        // are looked up inside this header, not in the activity layout.
        notificationListHeader = mInflater.inflate(R.layout.header_item, storiesRecyclerView, false);
        notificationBottomLine = notificationListHeader.findViewById(R.id.bottomLine);
        notificationRecyclerView = (RecyclerView) notificationListHeader.findViewById(R.id.notificationHeaderList);
        homeSearch = (ImageView) findViewById(R.id.homeSearch);
        storiesRecyclerView = (ListView) findViewById(R.id.stories_list);
        storiesRecyclerView.addHeaderView(notificationListHeader);
        storiesRecyclerView.setHeaderDividersEnabled(true);
        searchTv = (RobotoRegularTextView) findViewById(R.id.storiesSearch);
        storySearch = (EditText) findViewById(R.id.storiesEdittext);
        showSearch = (LinearLayout) findViewById(R.id.search_bar);
        searchBar = (LinearLayout) findViewById(R.id.search_bar2);
        closeSearch = (ImageView) findViewById(R.id.closeSearch);
        text_error_loading = (TextView) findViewById(R.id.txt_error_loading);
        null_data_view = (LinearLayout) findViewById(R.id.null_data_view);
        null_data_text = (LinearLayout) findViewById(R.id.null_data_text);
        layout_load_more_loadingNotification = (LinearLayout) notificationListHeader.findViewById(R.id.layout_load_more_loadingNotification);
        listViewFooter = mInflater.inflate(R.layout.listview_footer_layout, storiesRecyclerView, false);
        storiesRecyclerView.addFooterView(listViewFooter);
        // The footer stays hidden until setStoriesData finds more story pages, and a search hides
        // it again.
        listViewFooter.setVisibility(View.GONE);
        wheel = (LinearLayout) findViewById(R.id.wheel);
        map = (FontIcon) findViewById(R.id.map);
        userProfile = (FontIcon) findViewById(R.id.userProfile1);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while either request runs. The notification fetch is not
                // treated as first, so no loader appears and its page is appended, while
                // isFirstStoriesFetch makes its callback chain page 1 of stories; with the spinner
                // on, the stories callback then empties everything through clearForRefresh and
                // re-adds only the latest notification page.
                if (!isNotificationFetching && !isStoriesFetching) {
                    null_data_view.setVisibility(View.GONE);
                    isFirstStoriesFetch = false;
                    isFirstNotificationFetch = false;
                    swipeRefreshLayout.setRefreshing(true);
                    isFirstStoriesFetch = true;
                    getNotificationList("https://api.stories.example/Notifications/listNotificationStory/page:1.json");
                }
            }
        });

        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers that the bar was opened from this text, so closing it plays
                // antiClockFilter instead of crossToFilter.
                fromSearchTV = true;
                antiClockCross();
                showSearch.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                storySearch.requestFocus();
                showSoftKeyboard();

            }
        });

        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text below fires the watcher with an empty string, which restores
                // the full story list.
                if (fromSearchTV) {
                    antiClockFilter();
                    fromSearchTV = false;
                } else crossToFilter();

                storySearch.setText("");
                hideSoftKeyboard();
                showSearch.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);
            }
        });

        storySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The hint is cleared when the box gains focus and is not set back when focus
                    // leaves.
                    storySearch.setHint("");

                }
            }
        });


        // Filters the loaded stories by any of the typed words in title or description
        storySearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Filtering starts at two characters. The text is split on single spaces, so "tea
                // cup" gives "tea", "" and "cup", and the empty word matches every story; trailing
                // spaces add no words.
                if (s.length() > 1) {
                    searchResult = true;
                    ArrayList<String> wordArrayList = new ArrayList<>();

                    for (String word : storySearch.getText().toString().split(" ")) {
                        wordArrayList.add(word);
                    }
                    ArrayList<Stories> newStories = new ArrayList<>();
                    newStories.clear();
                    // Titles and descriptions are lowercased and checked against each lowercased
                    // word; a story is added once per matching word, so "tea cup" adds a story
                    // containing both words twice.
                    for (int i = 0; i < backUpStoryArrayList.size(); i++) {
                        {
                            String name = null, address = null;

                            name = backUpStoryArrayList.get(i).storyTitle.toLowerCase();
                            address = backUpStoryArrayList.get(i).storyDescription.toLowerCase();

                            for (int j = 0; j < wordArrayList.size(); j++) {

                                String word = wordArrayList.get(j).toLowerCase();

                                if ((name.contains(word) || address.contains(word))) {
                                    newStories.add(backUpStoryArrayList.get(i));
                                }
                            }
                        }
                    }
                    // The HashSet collapses those repeats, so results follow the set's iteration
                    // order rather than feed order. searchResult stays true, which stops onScroll
                    // from paging while results are shown.
                    Set<Stories> hs = new HashSet<>();
                    hs.addAll(newStories);
                    storyArrayList.clear();
                    storyArrayList.addAll(hs);
                    listViewFooter.setVisibility(View.GONE);

                    updateData();
                } else if (count < 2) {
                    searchResult = false;
                    storyArrayList.clear();
                    storyArrayList.addAll(backUpStoryArrayList);
                    updateData();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void nLoadMoreItems() {
        {
            // The header's loading row shows whenever more notification pages exist, even if a
            // request is already running and no new one is sent. The next page follows the last
            // response: currentPage 2 of pagecount 4 asks for page 3.
            if (defaultCurrentPage < defaultpageCount) {
                layout_load_more_loadingNotification.setVisibility(View.VISIBLE);
                int pageCount = defaultCurrentPage + 1;
                if (!isNotificationFetching) {
                    getNotificationList("https://api.stories.example/Notifications/listNotificationStory/page:" + pageCount + ".json");
                    Log.d("insidenotification", "" + pageCount + "," + defaultCurrentPage + "," + defaultpageCount);
                }
            }
        }
    }

    private void sLoadMoreItems() {
        {
            // Asks for the page after CurrentPageCount while the server reported more pages and no
            // stories request is running; e.g. page 1 of 3 asks for page 2.
            if (CurrentPageCount < totalpageCount) {
                if (!isStoriesFetching) {
                    int pageCount = CurrentPageCount + 1;
                    getStoriesList("https://api.stories.example/Storylists/listStories/page:" + pageCount + ".json");
                    Log.d("inside", "" + pageCount);
                }
            }
        }
    }

    private void initData() {
        // The search icon starts on the cross_to_filter drawable, the same one crossToFilter
        // animates.
        homeSearch.setBackgroundResource(R.drawable.cross_to_filter);

        storiesRecyclerView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // ListView counts include the header and footer, so with a header, 10 stories and
                // a footer the total is 12 and the end is reached when firstVisibleItem plus
                // visibleItemCount equals 12. Paging is off while a search result is shown.
                if (totalItemCount > 0) {
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if ((lastInScreen == totalItemCount) && !searchResult) {
                        isScrollCompleted();
                    }
                }
            }
        });

        storiesAdapter = new StoriesAdapterNew(this, 0, storyArrayList, mVivaApplication.getUserData(DataHolder.PRF_IMAGE), mVivaApplication.getUserData(DataHolder.TOKEN), false, true, false);
        storiesAdapter.setInterface(this);
    }

    /**
     * Same next-page rule as sLoadMoreItems; reached from the stories list's scroll listener when
     * its last row is on screen.
     */
    public void isScrollCompleted() {
        {
            if (CurrentPageCount < totalpageCount) {
                if (!isStoriesFetching) {
                    int pageCount = CurrentPageCount + 1;
                    getStoriesList("https://api.stories.example/Storylists/listStories/page:" + pageCount + ".json");
                    Log.d("inside", "" + pageCount);
                }
            }
        }
    }

    public void getNotificationList(String url) {
        // Offline, the no-internet screen appears only for a first fetch, so a notification page
        // request made while scrolling fails without a message.
        if (isNetworkAvailable()) {
            isNotificationFetching = true;
            if (isFirstNotificationFetch) {
                showLoading();
                swipeRefreshLayout.setRefreshing(true);
            }
            isNotificationFetching = true;
            HashMap<String, String> params = new HashMap<>();
            // The stored user token is the only request parameter; the page number is part of the
            // URL.
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            Log.v("notification", url + "," + params);
            mAqueryTask.sendRequest(url, params, JSONObject.class, getNotificationListCallback());
        } else {
            if (isFirstNotificationFetch) {
                showNoInternet("Viva needs an internet\nconnection to show notifications.");
            }
        }
    }

    private AjaxCallback<JSONObject> getNotificationListCallback() {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                // Cleared before anything else so a failed or unreadable response does not block
                // further notification paging.
                isNotificationFetching = false;
                System.out.println(result);
                if (result != null) {
                    // A non-null response to a first fetch or refresh, whatever its status, chains
                    // into a fetch of stories page 1, which replaces the story list. A later page
                    // of notifications or a failed (null) response leaves the story list as it was.
                    if (isFirstStoriesFetch) {
                        getStoriesList("https://api.stories.example/Storylists/listStories/page:1" + ".json");
                    }
                    Log.e("checkNotifi", result.toString());
                    // Any non-null response hides the header's loading row.
                    layout_load_more_loadingNotification.setVisibility(View.GONE);

                    try {
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");


                        // Status 1 carries data: paging counters are read and the parsed page is
                        // appended to the strip's list. A refresh appends too; clearForRefresh
                        // later drops the older entries.
                        if (userStatus == 1) {
                            defaultCurrentPage = outpuJsonObject.optInt("currentPage");
                            defaultpageCount = outpuJsonObject.optInt("pagecount");
                            nArrayList = new ArrayList<>();
                            if (isFirstNotificationFetch) {
                                nArrayList.clear();
                            }
                            nArrayList = ParseUtility.parseNotificationList(result);

                            notificationsArrayList.addAll(nArrayList);
                            Log.d("size array", "" + notificationsArrayList.size());

                            isNotificationFetching = false;
                            isFirstNotificationFetch = false;

                            Log.i("eventListNo", "" + notificationsArrayList.size());
                        } else if (userStatus == 500) {
                            Intent i = new Intent(BillBoardActivityNew.this, LoginActivity.class);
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
                            nArrayList = new ArrayList<>();
                            if (nArrayList.size() == 0) {
                                notificationListHeader.setVisibility(View.GONE);
                                headerVisible = false;
                            }
                        }
                    } catch (JSONException e1) {
                        // A response without an output object is only printed; the stories request
                        // has already been sent above.
                        e1.printStackTrace();
                    }
                } else {
                    // A null result stops both spinners and calls showDataView; the error screen
                    // replaces it only on a first fetch, and the stories chain is not started.
                    layout_load_more_loadingNotification.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    showDataView();
                    if (isFirstNotificationFetch) {
                        showErrorLoading("Something went wrong..", "", "Tap here to try connecting again.", R.drawable.transparent);
                    }
                }


            }
        };
    }


    public void getStoriesList(String url) {
        // Unlike notifications, an offline stories request shows the no-internet screen every
        // time, paging included; isStoriesFetching is not set then, so a later scroll can try
        // again.
        if (isNetworkAvailable()) {
            isStoriesFetching = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            Log.d("storiesList", params + ",url" + url);
            mAqueryTask.sendRequest(url, params, JSONObject.class, getMyStoriesCallback());
        } else {
            showNoInternet("Viva needs an internet\nconnection to show you stories.");
        }
    }

    /**
     * While the pull-to-refresh spinner is showing, a stories response replaces what is loaded
     * rather than adding to it. Stories, their search backup and notifications are cleared, and a
     * fresh notification adapter is bound to the emptied list.
     */
    private void clearForRefresh(JSONObject result) throws JSONException {
        // The spinner is on for resume, swipe and retry loads, because getNotificationList turns
        // it on for a first fetch, so those loads replace data here; later stories pages arrive
        // with it off and are appended.
        if ((swipeRefreshLayout.isRefreshing())) {
            sArrayList = new ArrayList<>();

            // This parse only replaces sArrayList, which the caller has already filled from the
            // same response.
            sArrayList = ParseUtility.parseStoriesList(result);
            storyArrayList.clear();
            backUpStoryArrayList.clear();
            notificationsArrayList.clear();

            // A new adapter is bound to the emptied list rather than notifying the old one.
            mNotificationAdapter = new NotificationAdapter(BillBoardActivityNew.this, 0, notificationsArrayList, mVivaApplication.getUserData(DataHolder.TOKEN), notificationBottomLine);
            notificationRecyclerView.setAdapter(mNotificationAdapter);
            // Notifications from the latest notification response are added back; a later page
            // of stories leaves the strip as it is.
            notificationsArrayList.addAll(nArrayList);
        }
    }

    private AjaxCallback<JSONObject> getMyStoriesCallback() {
        return new AjaxCallback<JSONObject>() {
            @SuppressWarnings("unused")
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                System.out.println(result);
                // Cleared first so any response, even an error, lets the next stories page be
                // requested.
                isStoriesFetching = false;
                if (result != null) {
                    try {
                        Log.d("result", result.toString());
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            // A first fetch empties the feed and its search backup; later pages
                            // are appended to them below.
                            if (isFirstStoriesFetch) {
                                storyArrayList.clear();
                                backUpStoryArrayList.clear();
                            }
                            CurrentPageCount = outpuJsonObject.optInt("currentPage");
                            totalpageCount = outpuJsonObject.optInt("pagecount");
                            sArrayList = new ArrayList<>();
                            sArrayList = ParseUtility.parseStoriesList(result);

                            // Runs before the append so a refresh empties the lists first, leaving
                            // only this page's stories.
                            clearForRefresh(result);

                            storyArrayList.addAll(sArrayList);
                            backUpStoryArrayList.addAll(sArrayList);
                            defaultList.addAll(sArrayList);

                            // setNotificationData also re-attaches the navigation listeners
                            // outside notification-icon mode; setStoriesData decides whether the
                            // footer shows.
                            setNotificationData();
                            setStoriesData();

                            isStoriesFetching = false;
                            isFirstStoriesFetch = false;

                            isCreateStory = false;
                            // The views follow what is loaded: nothing at all hides the header and
                            // shows the empty view; notifications without stories show both;
                            // stories without notifications hide the header; both show the list
                            // with its header. isCreateStory turns true whenever no stories are
                            // loaded, making the retry views link to story creation.
                            if (storyArrayList.size() == 0 && notificationsArrayList.size() == 0) {
                                null_data_view.setVisibility(View.VISIBLE);
                                notificationListHeader.setVisibility(View.GONE);
                                isCreateStory = true;
                            } else if (notificationsArrayList.size() > 0 && storyArrayList.size() == 0) {
                                null_data_view.setVisibility(View.VISIBLE);
                                notificationListHeader.setVisibility(View.VISIBLE);
                                isCreateStory = true;
                                footerVisible = true;
                            } else if (storyArrayList.size() > 0 && notificationsArrayList.size() == 0) {
                                notificationListHeader.setVisibility(View.GONE);
                                null_data_view.setVisibility(View.GONE);
                            } else if (storyArrayList.size() > 0 && notificationsArrayList.size() > 0) {
                                notificationListHeader.setVisibility(View.VISIBLE);
                                null_data_view.setVisibility(View.GONE);
                            }
                            showDataView();
                            swipeRefreshLayout.setRefreshing(false);
                        } else if (userStatus == 500) {
                            Intent i = new Intent(BillBoardActivityNew.this, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            overridePendingTransition(0, 0);
                            startActivity(i);
                            showToast(outpuJsonObject.optString("message"));
                        } else {

                            // Any other status shows the data views and applies the same
                            // empty-state rules, then forces isCreateStory true whatever they
                            // chose, so the retry views open story creation after such a response.
                            Log.d("setData2", "setDAta2");
                            showDataView();
                            // A refresh empties the lists first, so the views below follow what
                            // is left.
                            clearForRefresh(result);
                            if (storyArrayList.size() == 0 && notificationsArrayList.size() == 0) {
                                null_data_view.setVisibility(View.VISIBLE);
                                notificationListHeader.setVisibility(View.GONE);
                                isCreateStory = true;
                            } else if (notificationsArrayList.size() > 0 && storyArrayList.size() == 0) {
                                null_data_view.setVisibility(View.VISIBLE);
                                notificationListHeader.setVisibility(View.VISIBLE);
                                isCreateStory = true;
                                footerVisible = true;
                            } else if (storyArrayList.size() > 0 && notificationsArrayList.size() == 0) {
                                notificationListHeader.setVisibility(View.GONE);
                                null_data_view.setVisibility(View.GONE);
                            } else if (storyArrayList.size() > 0 && notificationsArrayList.size() > 0) {
                                notificationListHeader.setVisibility(View.VISIBLE);
                                null_data_view.setVisibility(View.GONE);
                            }

                            setNotificationData();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    storiesAdapter.notifyDataSetChanged();
                                }
                            });
                            isCreateStory = true;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (isFirstStoriesFetch) {
                        showErrorLoading("Something went wrong", "", "Tap here to try connecting again.", R.drawable.transparent);
                    }
                }
                // The spinner is stopped after every stories response, null included, which ends
                // the refresh the notification request started.
                swipeRefreshLayout.setRefreshing(false);
            }
        };
    }

    public void setNotificationData() {

        Log.d("setData1", "setDAta1");
        // Notifies whichever notification adapter is current, which may be the one clearForRefresh
        // has just bound.
        mNotificationAdapter.notifyDataSetChanged();
        // Outside notification-icon mode each data load re-attaches the navigation and search
        // listeners, replacing the earlier ones.
        if (!isFromNotificationIcon) {
            onClick();

        }

    }

    public void setStoriesData() {

        Log.d("setData", "setDAta");
        // The footer stays while the server reports more story pages: currentPage 2 of pagecount 3
        // keeps it, currentPage 3 of 3 hides it.
        if (sArrayList != null) {
            if (CurrentPageCount < totalpageCount) {
                listViewFooter.setVisibility(View.VISIBLE);
            } else {
                listViewFooter.setVisibility(View.GONE);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                storiesAdapter.notifyDataSetChanged();

            }
        });
        // The list is made visible after the adapter refresh is posted.
        storiesRecyclerView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackPressed() {
        // A new Timer is made on every press. The first press sets count to 1 and schedules a
        // reset to 0 after 3000 ms on the timer's thread; pressing at 0 s warns, again at 2 s
        // finishes, while a second press at 4 s only warns again.
        Timer timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                count = 0;
            }
        };

        if (count == 0) {
            count = 1;
            Toast.makeText(this, "Press Back Once Again to Exit Application", Toast.LENGTH_SHORT).show();
            timer.schedule(tt, 3000);
        } else {

            finish();
        }
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Attaches the navigation and toolbar listeners; called from onCreate and from each
     * setNotificationData outside notification-icon mode, so it must run only after initToolBar
     * has created nextBtnToolbar.
     */
    public void onClick() {
        homeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screenshot of the current screen is passed to the search screen
                LinearLayout main = (LinearLayout) findViewById(R.id.main);
                // The main layout's drawing cache is copied into a new bitmap before the cache is
                // turned off; savebitmap writes it to the cache directory and only the file path
                // travels in the intent. If saving throws, image stays null and no screen opens.
                main.setDrawingCacheEnabled(true);
                main.buildDrawingCache(true);
                Bitmap myBitmap = Bitmap.createBitmap(main.getDrawingCache());
                main.setDrawingCacheEnabled(false);
                File image = null;
                try {
                    image = savebitmap(myBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (image == null) {
                    return;
                }
                Intent i = new Intent(BillBoardActivityNew.this, SearchStoryActivity.class);
                i.putExtra("bmp", image.getAbsolutePath());
                shelper.setToSearch("search_story");
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
        });

        userProfile.setOnTouchListener(new OnSwipeTouchListener(this) {
            // A swipe up and a plain tap both open UserProfile, set the shared DataHolder flags
            // and finish this screen; IS_CLICK is set after finish, which only requests the finish
            // and does not stop the method.
            public void onSwipeTop() {
                Intent intent = new Intent(BillBoardActivityNew.this, UserProfile.class);
                DataHolder.FROM_NOTIFICATION = true;
                startActivity(intent);
                overridePendingTransition(R.transition.push_up_in, R.transition.push_up_out);
                finish();
                DataHolder.IS_CLICK = true;
            }

            public void onClick() {
                Intent intent = new Intent(BillBoardActivityNew.this, UserProfile.class);
                DataHolder.FROM_NOTIFICATION = true;
                startActivity(intent);
                overridePendingTransition(R.transition.push_up_in, R.transition.push_up_out);
                finish();
                DataHolder.IS_CLICK = true;
            }
        });

        map.setOnTouchListener(new OnSwipeTouchListener(this) {
            // A left swipe or a tap on the map icon moves to MapActivity with the slide-from-right
            // animation and finishes this screen.
            public void onSwipeLeft() {
                super.onSwipeLeft();
                Intent intent = new Intent(BillBoardActivityNew.this, MapActivity.class);
                startActivity(intent);
                overridePendingTransition(R.transition.slide_in_right1, R.transition.slide_out_left1);
                finish();
                DataHolder.IS_CLICK = true;
            }

            public void onClick() {
                super.onClick();
                Intent intent = new Intent(BillBoardActivityNew.this, MapActivity.class);
                startActivity(intent);
                overridePendingTransition(R.transition.slide_in_right1, R.transition.slide_out_left1);
                finish();
                DataHolder.IS_CLICK = true;
            }
        });

        wheel.setOnTouchListener(new OnSwipeTouchListener(this) {
            // A right swipe or a tap on the wheel moves to HomeActivity with the opposite slide
            // and finishes this screen.
            public void onSwipeRight() {
                super.onSwipeRight();
                Intent intent = new Intent(BillBoardActivityNew.this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.transition.slide_in_left1, R.transition.slide_out_right1);
                finish();
                DataHolder.IS_CLICK = true;
            }

            public void onClick() {
                super.onClick();
                Intent intent = new Intent(BillBoardActivityNew.this, HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.transition.slide_in_left1, R.transition.slide_out_right1);
                finish();
                DataHolder.IS_CLICK = true;
            }
        });
        // Opens story creation with the same fade used by the empty-state views.
        nextBtnToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(BillBoardActivityNew.this, NewStoryActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fadein, R.anim.fadein);

            }
        });

    }

    /**
     * Only notifies the adapter; the search watcher changes storyArrayList before calling it.
     */
    void updateData() {
        storiesAdapter.notifyDataSetChanged();
    }

    /**
     * Writes a JPEG at quality 60 to a fixed file in the app's own cache, overwriting the previous
     * capture. Saving throws IOException if the file cannot be created or written.
     */
    public File savebitmap(Bitmap bmp) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        File f = new File(getCacheDir()
                + File.separator + "screenshot.jpg");
        // The result of createNewFile is ignored; opening the stream creates the file or truncates
        // an existing one either way.
        f.createNewFile();
        FileOutputStream fo = new FileOutputStream(f);
        fo.write(bytes.toByteArray());
        fo.close();
        return f;
    }

    /**
     * Each of these four swaps a view's background to an animation drawable and starts it; the
     * cast needs that drawable to be an AnimationDrawable, and crossanimation keeps only the
     * latest one started.
     */
    void filterToCross() {
        closeSearch.setBackgroundResource(R.drawable.filter_to_cross);
        crossanimation = (AnimationDrawable) closeSearch.getBackground();
        crossanimation.start();
    }

    void crossToFilter() {
        homeSearch.setBackgroundResource(R.drawable.cross_to_filter);
        crossanimation = (AnimationDrawable) homeSearch.getBackground();
        crossanimation.start();
    }

    void antiClockFilter() {
        homeSearch.setBackgroundResource(R.drawable.anti_clock_filter);
        crossanimation = (AnimationDrawable) homeSearch.getBackground();
        crossanimation.start();
    }

    void antiClockCross() {
        closeSearch.setBackgroundResource(R.drawable.anti_clock_cross);
        crossanimation = (AnimationDrawable) closeSearch.getBackground();
        crossanimation.start();
    }

    @Override
    public void killPreviousActivity() {
        finish();
    }

    @Override
    public void removedAllFriend(Boolean isRemoved) {
        null_data_view.setVisibility(View.VISIBLE);
    }
}
