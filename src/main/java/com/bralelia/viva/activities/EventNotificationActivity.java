/*
 * Shows a paged list of notifications, either for one event (when the intent extra isCreatedByMe
 * is true) or for the whole user account, and loads more pages as the user scrolls. Every fetch
 * goes through getNotificationList, whose callback parses the reply, updates the page counters and
 * calls setData to redraw. The flags isFetching and isFirstFetch are shared by the scroll
 * listener, the retry and refresh handlers and the callback. They decide whether a request may
 * start, whether the full loading screen shows, and whether a reply replaces or extends the list.
 * onResume always restarts from page 1, so the list is rebuilt each time the screen returns.
 */
package com.bralelia.viva.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bralelia.viva.R;
import com.bralelia.viva.adapters.EventNotificationAdapter;
import com.bralelia.viva.interfaces.viewProfileInterface;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.models.Notifications;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Serves as the adapter's viewProfileInterface callback target; the adapter gets this instance
 * through setInterface.
 */
public class EventNotificationActivity extends ParentActivity implements SwipeRefreshLayout.OnRefreshListener, viewProfileInterface{
	ListView lv;
	EventNotificationAdapter mEventNotificationAdapter;
	Notifications mNotifications;
	private SwipeRefreshLayout swipeRefreshLayout;
	ArrayList<Notifications> notificationsArrayList;
	private View listViewFooter;
	/**
	 * Read from the launching intent and only handed back to HomeActivity by the toolbar back
	 * button.
	 */
	int hasNewNotification;
	LinearLayout wheel;
	FontIcon map,userProfile,backBtnToolbar,nextBtnToolbar;
	BrandonBlkTextView titleToolbar;
	/**
	 * Static handle to the latest created instance; each onCreate overwrites it.
	 */
	public static Activity mActivity;
	private int currentFirstVisibleItem;
	ArrayList<Notifications> notification;
	private int currentVisibleItemCount;

	/**
	 * Total pages reported by the server's pagecount; together with CurrentPageCount it decides
	 * whether another page can be requested.
	 */
	int totalpageCount; 
	/**
	 * Guards against overlapping requests: set when a request is sent, and checked by
	 * isScrollCompleted before it asks for the next page.
	 */
	Boolean isFetching = false;
	/**
	 * True when the next reply should start the list over. It also makes getNotificationList show
	 * the full loading view, and an offline or null reply then shows a full-screen error.
	 */
	Boolean isFirstFetch = true;
	Boolean addedPage = false;
	LayoutInflater mInflater;
	private int currentScrollState;
	ArrayList<Notifications> arrayList;
	Context context; 
	String notification_id;
	/**
	 * Mode switch taken from the isCreatedByMe extra; it chooses the event endpoint, the adapter
	 * flag, the toolbar title and the back behaviour.
	 */
	Boolean isFromEventDetail;
	String event_id,event_detail;
	TextFile addToFile;
	Toolbar mToolBar;
	String currentUrl;
	String currentTitle;
	LinearLayout search_bar;
	ArrayList<Event> eventArrayList;
	ArrayList<Notifications> eventNotification;
	/**
	 * Reads the intent extras, then builds the list and its adapter. It wires the retry views so
	 * each one reloads page 1 in the current mode. No data is fetched here; onResume, which runs
	 * next, does the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_notification);
		hasNewNotification = getIntent().getIntExtra("hasNewNotification", 0);
		notification_id = getIntent().getStringExtra("notification_id");
		Log.d("notification_id", notification_id+"");
		// Parent setup must come before the retry views mLayoutReloadData, mTxtErrorMessage and
		// friends are used below, since they are inherited fields.
		super.initViews(findViewById(R.id.main));

		notificationsArrayList = new ArrayList<Notifications>();
		mActivity = this;
		eventArrayList = new ArrayList<Event>();

		{
			initViews();
			// event_id and event_detail stay null unless this flag is true, so later uses in
			// general mode see null.
			isFromEventDetail = getIntent().getBooleanExtra("isCreatedByMe", false);
			if(isFromEventDetail){
				event_id = getIntent().getStringExtra("event_id");
				event_detail = getIntent().getStringExtra("event_detail");
			}
			// The last argument tells the adapter whether it is showing one event's notifications.
			if(isFromEventDetail)
				mEventNotificationAdapter = new EventNotificationAdapter(this, 0, notificationsArrayList, mVivaApplication.getUserData(DataHolder.TOKEN),true);
			else
				mEventNotificationAdapter = new EventNotificationAdapter(this, 0, notificationsArrayList, mVivaApplication.getUserData(DataHolder.TOKEN),false);
			initData();
			lv.setAdapter(mEventNotificationAdapter);
			mEventNotificationAdapter.setInterface(EventNotificationActivity.this);
			context = this;

			// The five retry views below all do the same thing: set isFirstFetch so the reply
			// replaces the list, then request page 1 of the current mode's endpoint.
			mLayoutReloadData.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isFirstFetch = true;
					if(isFromEventDetail)
						getNotificationList("https://api.eventapp.example/Notifications/listNotificationForEvent/page:1.json");
					else
						getNotificationList("https://api.eventapp.example/Notifications/listNotifications/page:1.json");

				}
			});

			mTxtErrorMessage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isFirstFetch = true;
					if(isFromEventDetail)
						getNotificationList("https://api.eventapp.example/Notifications/listNotificationForEvent/page:1.json");	 			
					else
						getNotificationList("https://api.eventapp.example/Notifications/listNotifications/page:1.json");	 			
				}
			});

			mTryConnecting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isFirstFetch = true;
					if(isFromEventDetail)
						getNotificationList("https://api.eventapp.example/Notifications/listNotificationForEvent/page:1.json");		 			
					else
						getNotificationList("https://api.eventapp.example/Notifications/listNotifications/page:1.json");		 			
				}
			});

			mTextNoInternet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isFirstFetch = true;
					if(isFromEventDetail)
						getNotificationList("https://api.eventapp.example/Notifications/listNotificationForEvent/page:1.json");	
					else
						getNotificationList("https://api.eventapp.example/Notifications/listNotifications/page:1.json");		 			
				}
			});

			mTapToLoad.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isFirstFetch = true;
					if(isFromEventDetail)
						getNotificationList("https://api.eventapp.example/Notifications/listNotificationForEvent/page:1.json");		 			
					else
						getNotificationList("https://api.eventapp.example/Notifications/listNotifications/page:1.json");		 			
				}
			});
		}
		initToolBar();

	}
	/**
	 * Each time the screen comes back, it fetches page 1 again as a first fetch, so the spinner is
	 * turned on and the reply clears the old rows before adding the new ones.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// When the filter flag is stored as the string true and GeneralUtil.compareTime returns
		// false for the saved inactive time, the app restarts at SplashActivity.
		if(mVivaApplication.getUserData(DataHolder.ISFILTERED).equals("true") && !GeneralUtil.compareTime(mVivaApplication.getUserData(DataHolder.APP_INACTIVE_TIME))){
			Intent i = new Intent(EventNotificationActivity.this,SplashActivity.class);
			startActivity(i);
			finish();
		}

		// Only general mode clears the stored notification count and the launcher badge; event
		// mode leaves them as they are.
		if(isFromEventDetail){
			isFirstFetch = true;
			getNotificationList("https://api.eventapp.example/Notifications/listNotificationForEvent/page:1.json");
		}else{
			isFirstFetch = true;
			// The user sees their notifications: the count of new ones and the badge go back to 0.
			shelper.setNotificationCount(0);
			ShortcutBadger.removeCount(this);
			getNotificationList("https://api.eventapp.example/Notifications/listNotifications/page:1.json");
		}
		// The file name is built from event_id; in general mode event_id is null, and Java string
		// concatenation makes the name event_board_null.
		addToFile = new TextFile(this, "event_board_"+event_id);
		addToFile.generatefile();
	}
	private void initToolBar() {
		// Create Custom Toolbar Layout
		mToolBar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(mToolBar);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mToolBar.addView(getCustomView());
	}

	/**
	 * Inflates the toolbar layout so it fills the toolbar, sets the title for the current mode and
	 * attaches the two button handlers.
	 */
	private View getCustomView() {
		View customView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.toolbar_item, null);
		final Toolbar.LayoutParams layoutParam = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		customView.setLayoutParams(layoutParam);

		backBtnToolbar = (FontIcon) customView.findViewById(R.id.backBtnToolbar);
		titleToolbar = (BrandonBlkTextView) customView.findViewById(R.id.titleToolbar);
		nextBtnToolbar = (FontIcon) customView.findViewById(R.id.nextBtnToolbar);
		if(isFromEventDetail)
			titleToolbar.setText("EVENT NOTIFICATIONS");

		else
			titleToolbar.setText("NOTIFICATIONS");

		nextBtnToolbar.setText("b");
		nextBtnToolbar.setVisibility(View.VISIBLE);
		// Opens NewPostActivity; in event mode it also passes isCreatedByMe and the raw
		// event_detail string as postDetailResult.
		nextBtnToolbar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isFromEventDetail){
					Intent i = new Intent(EventNotificationActivity.this, NewPostActivity.class);
					i.putExtra("isCreatedByMe", true);
					i.putExtra("postDetailResult", event_detail);
					startActivity(i);
					overridePendingTransition(R.anim.fadein, R.anim.fadein);
				}else{
					Intent i = new Intent(EventNotificationActivity.this, NewPostActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.fadein, R.anim.fadein);
				}


			}
		});
		titleToolbar.setTextColor(getResources().getColor(R.color.txt_color_default));
		backBtnToolbar.setText("s");
		backBtnToolbar.setTextColor(getResources().getColor(R.color.red));

		// In event mode, back just closes this screen. In general mode it opens HomeActivity with
		// isFromNotification and the received hasNewNotification before finishing.
		backBtnToolbar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isFromEventDetail){
					finish();
				}else{
					Intent i = new Intent(EventNotificationActivity.this, HomeActivity.class);
					i.putExtra("isFromNotification", true);
					i.putExtra("hasNewNotification", hasNewNotification);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
					finish();
				}


			}
		});

		return customView;

	}
	/**
	 * Looks up the list and header views and inflates the paging footer that setData adds or
	 * removes.
	 */
	private void initViews() {
		mInflater = getLayoutInflater();
		lv = (ListView) findViewById(R.id.notification_list);
		wheel = (LinearLayout) findViewById(R.id.wheel);
		map = (FontIcon) findViewById(R.id.map);
		userProfile = (FontIcon) findViewById(R.id.userProfile1);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		listViewFooter = mInflater.inflate(R.layout.listview_footer_layout, lv, false);
		// This anonymous listener is the one that handles swipes, not the activity's own
		// onRefresh. It reloads page 1 without setting isFirstFetch, but because it turns the
		// spinner on, the callback still clears the list before adding the reply.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				swipeRefreshLayout.setRefreshing(true);
				if(isFromEventDetail)
					getNotificationList("https://api.eventapp.example/Notifications/listNotificationForEvent/page:1.json");
				else
					getNotificationList("https://api.eventapp.example/Notifications/listNotifications/page:1.json");



				Log.d("atFirendsRefresh", "AfterRefresh");


			}
		});


	}


	/**
	 * Records scroll position and state so that a finished scroll can trigger loading of the next
	 * page.
	 */
	private void initData() {
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				currentScrollState = scrollState;

				// The list position isn't checked, so any scroll that comes to rest with at least
				// one row visible may request the next page.
				if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {
					isScrollCompleted();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				currentFirstVisibleItem = firstVisibleItem;
				currentVisibleItemCount = visibleItemCount;

			}
		});

		mEventNotificationAdapter.setInterface(this);
	}

	/**
	 * Requests page CurrentPageCount+1 only when no request is running and pages remain. For
	 * example, with currentPage 2 and pagecount 5 it asks for page:3.json; with 5 of 5 it does
	 * nothing.
	 */
	public void isScrollCompleted() {
		if (!isFetching) {
			if(CurrentPageCount < totalpageCount){
				int pageCount = CurrentPageCount+1;
				{
					isFetching = true;
				}
				if(isFromEventDetail)
					getNotificationList("https://api.eventapp.example/Notifications/listNotificationForEvent/page:"+pageCount+".json");
				else
					getNotificationList("https://api.eventapp.example/Notifications/listNotifications/page:"+pageCount+".json");

			}
		}
	}


	int CurrentPageCount = 1;
	/**
	 * Sends the token, plus event_id in event mode, to the given page URL; the reply goes to
	 * getNotificationListCallback. When offline, it only clears isFetching and shows the
	 * no-internet view on a first fetch.
	 */
	public void getNotificationList(String url){
		if(isNetworkAvailable())
		{
			isFetching = true;
			// Turning on the swipe spinner here matters: the callback clears the old rows only
			// while the spinner is showing.
			if(isFirstFetch){
				showLoading();
				swipeRefreshLayout.setRefreshing(true);
			}


			HashMap<String, String> params = new HashMap<String, String>();

			params.put("token",mVivaApplication.getUserData(DataHolder.TOKEN));
			if(isFromEventDetail){
				params.put("event_id", event_id);
			}

			mAqueryTask.sendRequest(url, params, JSONObject.class, getNotificationListCallback());

		}else{
			isFetching = false;
			if(isFirstFetch)
				showNoInternet("Viva needs an internet\nconnection to show notifications.");
		}
	}

	/**
	 * Handles each page reply. Status 1 adds the rows to the list, status 500 sends the user to
	 * login, and any other status shows the server message. A null result counts as a failed
	 * request.
	 */
	private AjaxCallback<JSONObject> getNotificationListCallback() {

		return new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				System.out.println(result);
				if (result != null) {
										Log.e("checkNotifi", result.toString());
										try {
											JSONObject outpuJsonObject = result.getJSONObject("output");

											int userStatus = outpuJsonObject.optInt("status");
						
											// The server's own page numbers replace the local
											// counters, so paging follows whatever page the server
											// says it returned.
											if (userStatus == 1) {
						
												CurrentPageCount = outpuJsonObject.optInt("currentPage");
												totalpageCount = outpuJsonObject.optInt("pagecount");
												arrayList = new ArrayList<Notifications>();
												if(isFirstFetch){
													arrayList.clear();
												}

												arrayList = ParseUtility.parseNotificationList(result);

														// The spinner is on for page 1 loads from onResume,
														// the retry views and swipe refresh, and off for
														// scroll-triggered pages. So page 1 replaces the
														// list and later pages are appended.
														if(swipeRefreshLayout.isRefreshing()){
															notificationsArrayList.clear();
														}
												
												
														notificationsArrayList.addAll(arrayList);

												
												// isFetching is cleared here on status 1; a null
												// reply and an offline try clear it too.
												isFetching = false;
												isFirstFetch = false;
												Log.i("eventListNo", "" + notificationsArrayList.size());
						
												setData();
												showDataView();
												swipeRefreshLayout.setRefreshing(false);
						
						
											}
											else if (userStatus == 500 ){
						
						
						
												// A status of 500 clears the task and opens
												// LoginActivity, shows the server message as a toast
												// and closes this screen.
												Intent i = new Intent(EventNotificationActivity.this,com.bralelia.viva.activities.LoginActivity.class);
												i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
												i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
												overridePendingTransition(0, 0);
												startActivity(i);
												showToast(outpuJsonObject.optString("message"));
						
												finish();
						
											}else{
												// This branch stops the spinner and shows the error,
												// but leaves isFetching and isFirstFetch unchanged.
												swipeRefreshLayout.setRefreshing(false);
												showErrorLoading(outpuJsonObject.optString("message"), "", "", R.drawable.transparent);
						
											}
						
						
										} catch (JSONException e1) {
											e1.printStackTrace();
										}


				} else {
					// The data view stays visible, so rows already loaded remain on screen; the
					// full error view appears only when no list has loaded yet.
					isFetching = false;
					swipeRefreshLayout.setRefreshing(false);
					showDataView();
					if(isFirstFetch)
						showErrorLoading("something went wrong..", "", "Tap here to try connecting again.", R.drawable.transparent);

				}

			}
		};
	}

	/**
	 * Keeps at most one paging footer while more pages remain, and removes it on the last page.
	 * For example, currentPage 3 of 3 removes the footer. Then the adapter is told to redraw from
	 * notificationsArrayList.
	 */
	public void setData(){
		if(arrayList != null){
			if(CurrentPageCount < totalpageCount){

				// On later pages the footer is removed before being added again, so it isn't
				// attached twice.
				if(isFirstFetch == false){
					lv.removeFooterView(listViewFooter);
				}
				lv.addFooterView(listViewFooter);


			}else{

				lv.removeFooterView(listViewFooter);
			}

		}
		
		mEventNotificationAdapter.notifyDataSetChanged();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		}
			
		});

	}

	/**
	 * Uses the same footer rule as setData, but checks eventNotification instead of arrayList
	 * before touching the footer.
	 */
	private void setEventData() {
		if(eventNotification != null){
			if(CurrentPageCount < totalpageCount){
				Log.v("addFooter", "addFooter");

				if(isFirstFetch == false){
					lv.removeFooterView(listViewFooter);
				}
				lv.addFooterView(listViewFooter);


			}else{
				Log.v("removeFooter", "removeFooter");

				lv.removeFooterView(listViewFooter);
			}
		}


		mEventNotificationAdapter.notifyDataSetChanged();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

			}

		});


	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(isFromEventDetail){
			finish();
		}


	}

	/**
	 * Only turns on the spinner and empties eventArrayList; it sends no request and never turns
	 * the spinner off.
	 */
	@Override
	public void onRefresh() {
		
	
			swipeRefreshLayout.setRefreshing(true);

			
			eventArrayList.clear();

			

	}

	

	/**
	 * Called through viewProfileInterface when the adapter needs this screen closed.
	 */
	@Override
	public void killPreviousActivity() {
		finish();
	}
}
