/*
 * Shows a paged grid of the friends returned by the myFriends endpoint, with a delayed keyword
 * search over the same endpoint. onCreate wires the views and requests page 1. getMyFriends and
 * searchFriendList send requests whose callbacks parse the reply, set the shared page counters and
 * friendArrayList, and refresh the adapter. When scrolling comes to rest, isScrollCompleted uses
 * isEventList to ask for the next page of either the plain list or the current search. Plain-list
 * pages are also copied into defaultList with their counters, so clearing the search restores that
 * list without a new request.
 */
package com.bralelia.viva.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.bralelia.viva.adapters.FriendAdapter;
import com.bralelia.viva.models.Friend;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoBoldTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowingActivity extends ParentActivity implements
		AdapterView.OnItemClickListener {
	FontIcon nextBtnToolbar, backBtnToolbar;
	BrandonBlkTextView titleToolbar;
	GridView gv;
	EditText searchEvent;
	Toolbar mToolBar;
	LinearLayout nullDataView;
	LayoutInflater mInflater;
	LinearLayout searchBar;
	/**
	 * arrayList holds only the page parsed most recently, before it is appended to the displayed
	 * list.
	 */
	ArrayList<Friend> arrayList, friend;
	/**
	 * Set from the reply's "pagecount"; it stays 0 until the first successful reply.
	 */
	int totalpageCount;
	AQuery aq;
	Context context;
	FriendAdapter gridAdapter;
	FontIcon crossIcon, searchIcon;
	/**
	 * The default* values remember the plain list's paging so a search can be undone.
	 * CurrentPageCount starts at 1 and totalpageCount at 0, so isScrollCompleted sends nothing
	 * before the first reply (1 < 0 is false).
	 */
	int defaultpageCount = 0, defaultCurrentPage = 0, CurrentPageCount = 1;
	/**
	 * friendArrayList is what the grid shows. defaultList gathers every plain-list page and is
	 * copied back when the search is cleared.
	 */
	ArrayList<Friend> friendArrayList, defaultList;
	TextView text_error_loading;
	/**
	 * Set just before a paging request and cleared when a reply arrives, so overlapping scroll
	 * stops send at most one request.
	 */
	Boolean isFetching = false;
	/**
	 * Stays true until the first successful reply. Until then the loading spinner, no-internet
	 * screen and error screen are shown; after it, failed page loads stay silent.
	 */
	Boolean isFirstFetch = true;
	private View listViewFooter;
	private int currentVisibleItemCount, currentScrollState,
			currentFirstVisibleItem;
	/**
	 * true means scrolling pages the plain list; false means it pages the current search. Only the
	 * search callback sets it to false.
	 */
	Boolean isEventList = true;
	/**
	 * Used to delay the search while the user types. A cancelled java.util.Timer cannot schedule
	 * again, so a new one replaces it after each cancel.
	 */
	Timer timer = new Timer();
	Boolean timerRunning = false;
	TextFile addToFile;
	public static Activity mActivity;
	private ArrayList<Friend> Searcharraylist;
	RobotoBoldTextView selectAll, deselectAll;
	/**
	 * Decides what a tap on a retry view does: true requests page 1 again, false opens
	 * AddFriendActivity and closes this screen.
	 */
	Boolean isNetAvailable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list);
		mActivity = this;
		friendArrayList = new ArrayList<>();
		defaultList = new ArrayList<Friend>();
		context = this;
		aq = new AQuery(this);
		initViews();
		initData();
		initToolBar();
		getMyFriends("https://api.service.example/Userfollows/myFriends/page:1.json");
		gridAdapter = new FriendAdapter(getApplicationContext(), 0,
				friendArrayList);
		gv.setAdapter(gridAdapter);

		// The four retry views below behave the same way, so the choice rests only on
		// isNetAvailable at tap time.
		mLayoutReloadData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isNetAvailable)
					getMyFriends("https://api.service.example/Userfollows/myFriends/page:1.json");
				else {
					startActivity(new Intent(FollowingActivity.this,
							AddFriendActivity.class));
					finish();
				}
			}
		});

		text_error_loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isNetAvailable)
					getMyFriends("https://api.service.example/Userfollows/myFriends/page:1.json");
				else {
					startActivity(new Intent(FollowingActivity.this,
							AddFriendActivity.class));
					finish();
				}
			}
		});

		mTextNoInternet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isNetAvailable)
					getMyFriends("https://api.service.example/Userfollows/myFriends/page:1.json");
				else {
					startActivity(new Intent(FollowingActivity.this,
							AddFriendActivity.class));
					finish();
				}
			}
		});

		mTapToLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isNetAvailable)
					getMyFriends("https://api.service.example/Userfollows/myFriends/page:1.json");
				else {
					startActivity(new Intent(FollowingActivity.this,
							AddFriendActivity.class));
					finish();
				}
			}
		});

		// The empty view always leads to AddFriendActivity, whatever the network state.
		nullDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(FollowingActivity.this,
						AddFriendActivity.class));
				finish();

			}
		});
	}

	private void initViews() {
		super.initViews(findViewById(R.id.main));
		crossIcon = (FontIcon) findViewById(R.id.crossIcon);
		text_error_loading = (TextView) findViewById(R.id.txt_error_loading);
		gv = (GridView) findViewById(R.id.event_list);
		searchBar = (LinearLayout) findViewById(R.id.search_bar);
		searchIcon = (FontIcon) findViewById(R.id.searchIcon);

		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Searches the current text from page 1 at once, without waiting for the typing
				// delay.
				searchFriendList("https://api.service.example/Userfollows/myFriends/page:1.json");

			}
		});
		nullDataView = (LinearLayout) findViewById(R.id.null_data_view);
		searchEvent = (EditText) findViewById(R.id.searchEvents);
		searchEvent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent key) {
				// Reacts only to the keyboard's search action. Returning false leaves the editor's
				// default handling of the action in place.
				if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
					searchFriendList("https://api.service.example/Userfollows/myFriends/page:1.json");
					addDoneinKeyboard();
				}
				return false;
			}
		});

		crossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires onTextChanged. The delayed textChangedAction then
				// sees empty text with isEventList already true and does nothing.
				searchEvent.getText().clear();
				hideSoftKeyboard();
				friendArrayList.clear();
				friendArrayList.addAll(defaultList);
				totalpageCount = defaultpageCount;
				CurrentPageCount = defaultCurrentPage;
				isEventList = true;
				showDataView();
				gridAdapter.notifyDataSetChanged();
			}
		});

		searchEvent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {

				// restart the delay so the search runs only after typing pauses
				if (timerRunning) {
					// Each keystroke drops the pending search. Typing "ann" quickly therefore
					// sends one search, 1.5 s after the last "n".
					timer.cancel();
					timerRunning = false;
					timer = new Timer();
				}
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						timerRunning = false;
						// The TimerTask runs on the timer's background thread, and views may only
						// be changed on the main thread.
						runOnUiThread(new Runnable() {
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initData() {
		mInflater = getLayoutInflater();
		// gv is passed only to supply layout parameters; attachToRoot false keeps the footer out
		// of the grid.
		listViewFooter = mInflater.inflate(R.layout.listview_footer_layout, gv,
				false);
		gv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hideSoftKeyboard();
				currentScrollState = scrollState;
				// This fires each time scrolling stops with items on screen, not only at the
				// bottom. The page bounds in isScrollCompleted keep it from requesting past the
				// last page.
				if (currentVisibleItemCount > 0
						&& currentScrollState == SCROLL_STATE_IDLE) {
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
		gridAdapter = new FriendAdapter(getApplicationContext(), 0,
				friendArrayList);
	}

	/**
	 * Loads the next page when scrolling stops. isFetching blocks a second request while one is in
	 * flight. It is cleared when the reply arrives, or at once when no request can be sent
	 * offline. isEventList picks plain list
	 * or search paging. Example: CurrentPageCount 2, totalpageCount 5 requests page 3; at 5 of 5
	 * nothing is sent.
	 */
	public void isScrollCompleted() {
		if (!isFetching) {
			if (isEventList) {
				if (CurrentPageCount < totalpageCount) {
					int pageCount = CurrentPageCount + 1;
					isFetching = true;
					getMyFriends("https://api.service.example/Userfollows/myFriends/page:" + pageCount + ".json");
				}
			} else if (!isEventList) {
				if (CurrentPageCount < totalpageCount) {
					int pageCount = CurrentPageCount + 1;
					isFetching = true;
					searchFriendList("https://api.service.example/Userfollows/myFriends/page:" + pageCount
							+ ".json");
				}

			}

		}
	}

	public void getMyFriends(String url) {
		if (isNetworkAvailable()) {
			// Only the first load shows the spinner, so later pages load behind the grid.
			if (isFirstFetch) {

				showLoading();

			}
			HashMap<String, String> params = new HashMap<String, String>();
			// The stored user token is sent as a form parameter; mAqueryTask comes from
			// ParentActivity.
			params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
			System.out.println("https://api.service.example/Userfollows/myFriends/page:1.json" + params.keySet());
			mAqueryTask.sendRequest(url, params, JSONObject.class,
					getMyFriendsCallback());

		} else {
			// Cleared here because no reply will arrive to clear it, so a later scroll can try
			// again.
			isFetching = false;
			if (isFirstFetch) {
				showNoInternet("Viva needs an internet\nconnection to show your friends.");
				// Set so a tap on the no-internet view retries the request instead of opening
				// AddFriendActivity.
				isNetAvailable = true;
			}

		}
	}

	private AjaxCallback<JSONObject> getMyFriendsCallback() {
		AjaxCallback<JSONObject> getMyFriendsCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				System.out.println(result);
				// Cleared on every reply, including a null one, so a failed page can be asked for
				// again on the next scroll stop.
				isFetching = false;
				if (result != null) {

					try {
						JSONObject outpuJsonObject = result
								.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						if (userStatus == 1) {
							// Page 1 replaces the list, so a reload or retry of page 1 does not
							// show friends twice. Later pages append: a reply with currentPage 3
							// of 5 adds its friends to pages 1 and 2.
							if (isFirstFetch)
								friendArrayList.clear();
							CurrentPageCount = outpuJsonObject
									.optInt("currentPage");
							totalpageCount = outpuJsonObject
									.optInt("pagecount");

							arrayList = new ArrayList<Friend>();
							arrayList = ParseUtility.parseFriendList(result);
							if (CurrentPageCount == 1) {
								friendArrayList.clear();
							}
							friendArrayList.addAll(arrayList);
							// The plain list is copied into the restore point along with its
							// counters, which the cross icon and an emptied search box use.
							defaultList.addAll(arrayList);
							defaultCurrentPage = CurrentPageCount;
							defaultpageCount = totalpageCount;
							isFetching = false;
							isFirstFetch = false;
							nullDataView.setVisibility(View.GONE);
							setData();
							showDataView();
						} else if (userStatus == 500) {
							Intent i = new Intent(FollowingActivity.this,
									LoginActivity.class);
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
							// Any other status shows the empty view and hides the search bar.
							// isNetAvailable false makes retry taps open AddFriendActivity.
							isNetAvailable = false;
							showDataView();
							nullDataView.setVisibility(View.VISIBLE);
							searchBar.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null result shows the error screen only before anything has loaded, and
					// arms retry taps to request page 1 again.
					if (isFirstFetch) {
						showErrorLoading("Something went wrong.", "", "",
								R.drawable.transparent);
						isNetAvailable = true;
					}
				}
			}
		};
		return getMyFriendsCallback;
	}

	public void setData() {
		gridAdapter.notifyDataSetChanged();
		// Reset on every successful load. position indexes friendArrayList, and this screen closes
		// once the detail screen opens.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(FollowingActivity.this,
						FriendDetailActivity.class);
				intent.putExtra("friendId", friendArrayList.get(position).id);
				intent.putExtra("isFromMyFollowings", true);
				startActivity(intent);
				overridePendingTransition(R.anim.fadein, R.anim.fadein);
				finish();
			}
		});

	}

	private void initToolBar() {

		mToolBar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(mToolBar);
		getSupportActionBar().setHomeButtonEnabled(false); // disable the button
		getSupportActionBar().setDisplayHomeAsUpEnabled(false); // remove the left caret
		mToolBar.addView(getCustomView());
	}

	private View getCustomView() {
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the toolbar layout parameters are set on it explicitly.
		View v = inflator.inflate(R.layout.toolbar_item, null);
		Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
				Toolbar.LayoutParams.MATCH_PARENT,
				Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		v.setLayoutParams(layoutParams);
		backBtnToolbar = (FontIcon) v.findViewById(R.id.backBtnToolbar);
		titleToolbar = (BrandonBlkTextView) v.findViewById(R.id.titleToolbar);
		nextBtnToolbar = (FontIcon) v.findViewById(R.id.nextBtnToolbar);
		titleToolbar.setText("FOLLOWING");
		nextBtnToolbar.setVisibility(View.GONE);
		titleToolbar.setTextColor(getResources().getColor(
				R.color.txt_color_default));
		backBtnToolbar.setText("P");
		backBtnToolbar.setTextColor(getResources().getColor(R.color.red));
		backBtnToolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				finish();
				overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
			}
		});
		return v;
	}

	public void textChangedAction(CharSequence s) {
		// Empty text restores the saved plain list only when a search is showing. In plain-list
		// mode it does nothing.
		if (s.length() == 0) {
			if (!isEventList) {
				// This 1 is replaced a few lines later by defaultCurrentPage.
				CurrentPageCount = 1;
				hideSoftKeyboard();
				friendArrayList.clear();
				friendArrayList.addAll(defaultList);
				totalpageCount = defaultpageCount;
				CurrentPageCount = defaultCurrentPage;
				isEventList = true;
				showDataView();
				gv.setVisibility(View.VISIBLE);
				gridAdapter.notifyDataSetChanged();
			}
		} else if (s.length() > 0) {
			// Non-empty text clears the grid and searches from page 1. isEventList stays unchanged
			// until the search reply arrives.
			CurrentPageCount = 1;
			friendArrayList.clear();
			searchFriendList("https://api.service.example/Userfollows/myFriends/page:1.json");
			gv.setVisibility(View.VISIBLE);
		}
	}

	private void searchFriendList(String url) {
		if (GeneralUtil.isNetworkAvailable(this)) {
			try {
				JSONObject mainJson = new JSONObject();
				mainJson.put("token",
						mVivaApplication.getUserData(DataHolder.TOKEN));
				// The keyword is read when the request is sent, so a later search page uses
				// whatever text is in the box at that moment.
				mainJson.put("search_keyword", searchEvent.getText().toString());
				StringEntity s = new StringEntity(mainJson.toString(), "UTF-8");
				Map<String, Object> params = new HashMap<>();
				// AQuery's "%entity" key sends the JSON body as the request entity instead of form
				// fields.
				params.put("%entity", s);
				System.out.println(url);
				aq.ajax(url, params, JSONObject.class, fetchDataCallbackForSearch());

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Clears the paging lock because no callback will run, and shows only a toast so the
			// current grid stays visible.
			isFetching = false;
			showToast("Viva needs an internet\nconnection to show your friends.");
		}

	}

	private AjaxCallback<JSONObject> fetchDataCallbackForSearch() {
		// Parses a search reply in the same form as the plain list. The callback carries a JSON
		// Content-Type header to match the entity body.
		AjaxCallback<JSONObject> fetchDataCallbackForSearch = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				System.out.println("allFriends" + object);
				isFetching = false;

				if (object != null) {
					try {
						JSONObject outpuJsonObject = object
								.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						if (userStatus == 1) {
							totalpageCount = outpuJsonObject
									.optInt("pagecount");
							CurrentPageCount = outpuJsonObject
									.optInt("currentPage");
							arrayList = new ArrayList<Friend>();
							arrayList = ParseUtility.parseFriendList(object);
							// As with the plain list, page 1 replaces the grid and later pages
							// append; defaultList is left untouched.
							if (CurrentPageCount == 1) {
								friendArrayList.clear();
							}
							friendArrayList.addAll(arrayList);
							isFetching = false;
							isFirstFetch = false;
							setData();
							showDataView();

						} else if (userStatus == 500) {
							Intent i = new Intent(FollowingActivity.this,
									LoginActivity.class);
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
							// Any other status shows the server message on the error screen and
							// hides the grid.
							showErrorLoading(outpuJsonObject
									.optString("message"), "", "",
									R.drawable.ic_launcher);
							gv.setVisibility(View.GONE);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Any non-null reply switches paging to search mode, even an error. A null
					// reply leaves the mode as it was.
					isEventList = false;
				}
			}
		}.header("Content-Type", "application/json");
		return fetchDataCallbackForSearch;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new TextFile named "following" is created and generated on every resume, including the
		// first one after onCreate.
		addToFile = new TextFile(this, "following");
		addToFile.generatefile();
	}

	@Override
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The focused view's window token is needed to hide the keyboard; if nothing has focus,
		// nothing happens.
		View view = getWindow().getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * toggleSoftInput flips the keyboard state, so a keyboard open after a search action closes.
	 */
	@Override
	public void addDoneinKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	@Override
	public void onBackPressed() {
		// Uses the same fade-out animation as the toolbar back icon.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
	}
}
