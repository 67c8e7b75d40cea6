/*
 * Activity that lists the user's events in a paged RecyclerView under a month calendar, and
 * searches them. Each onResume calls getDates, whose callback marks event days on the calendar
 * through ApiSimulator and then loads page 1 of the myEvents list. getMyEventsCallback appends
 * pages to eventArrayList, which the adapter renders, and copies them into defaultList; when there
 * is no next page it chains once to page 1 of myEventsCompleted and sets isFinishedEventCalled.
 * Scrolling to the end calls isScrollCompleted, which picks the next page URL from isEventList,
 * the two "finished" flags and selectedDate. Search input, debounced by a 1500 ms Timer, posts a
 * JSON body through searchEventsList with the same upcoming-then-completed chaining, and clearing
 * the search restores defaultList and its saved page counters.
 */
package com.bralelia.viva.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.bralelia.viva.R;
import com.bralelia.viva.adapters.EventListAdap;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.DividerItemDecoration;
import com.bralelia.viva.utils.EventDecorator;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.OneDayDecorator;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initViews as the calendar's date and month listener; tapping a day reloads the
 * list filtered to that day.
 */
public class MyEventsWithCalender extends ParentActivity implements OnDateSelectedListener, OnMonthChangedListener {


	public ProgressDialog mProgressDialog;

	Event mEvent;
	EditText searchEvent;
	Context context;
	LayoutInflater mInflater;
	TextFile addToFile;
	/**
	 * The list handed to EventListAdap in onCreate; every callback changes it in place (clear,
	 * addAll) and then calls notifyDataSetChanged so the adapter sees the new rows.
	 */
	ArrayList<Event> eventArrayList;
	private ArrayList<Event> Searcharraylist;
	/**
	 * Holds only the most recently parsed page before it is appended to eventArrayList.
	 */
	ArrayList<Event> arrayList;
	ArrayList<Event> SearchList;
	/**
	 * Mirror the server's "currentPage" and "hasNextPage"; hasNextPage 0 is what triggers the
	 * switch to the completed-events URL.
	 */
	int CurrentPageCount = 1, hasNextPage;
	/**
	 * From "pagecount"; isScrollCompleted asks for another page only while CurrentPageCount <
	 * totalpageCount, so 0 or 1 stops paging.
	 */
	int totalpageCount;
	/**
	 * Snapshot of the list counters, taken on each list page, so clearing a search can resume
	 * paging where the plain list stopped.
	 */
	int defaultpageCount = 0, defaultCurrentPage = 0;

	Toolbar mToolBar;
	FontIcon backBtnToolbar, nextBtnToolbar,crossicon,searchIcon;

	BrandonBlkTextView titleToolbar;
	EventListAdap eventListAdapter;
	/**
	 * isEventList is false from a search response until the search is cleared. isFirstFetch marks
	 * a load that replaces, rather than extends, the list.
	 */
	Boolean isFetching = false, isFirstFetch = true, isEventList = true;
	AQuery aq;

	private LinearLayoutManager mLayoutManager;
	String endDateforSend, startDateforSend;

	private ArrayList<Event> defaultList = new ArrayList<Event>();
	/**
	 * Debounce timer for the search box; a cancelled Timer cannot schedule again, so onTextChanged
	 * replaces it after cancelling.
	 */
	Timer timer = new Timer();
	/**
	 * isFinishedEventCalled and isFinishedEventSearch become true once loading has moved on to the
	 * completed URL for the list and for a search. isNetAvailable is set true after the offline or
	 * failed-request screen, and the retry views then refetch instead of restarting
	 * StartFromScratch.
	 */
	Boolean timerRunning = false, isFinishedEventCalled = false, isFinishedEventSearch = false, isNetAvailable = false;
	RecyclerView rv;
	LinearLayout null_data_view;
	TextView text_error_loading;
	LinearLayout firstText;
	MaterialCalendarView calendar;
	/**
	 * Server dates of days that have events; ApiSimulator splits each on "-" into year, month and
	 * day.
	 */
	ArrayList<String> eventDateList = new ArrayList<String>();
	/**
	 * currentTime is reset in initViews to day 1 of the current month; currentCal is reused as
	 * scratch by ApiSimulator on its background thread.
	 */
	Calendar currentTime = Calendar.getInstance();
	Calendar mCalendar = Calendar.getInstance();
	Calendar selectedCalendar = Calendar.getInstance();
	/**
	 * Empty until a day is tapped; while empty, getMyEvents sends no search_date, and paging keeps
	 * using whatever value is set here.
	 */
	String selectedDate = "";
	Calendar currentCal = Calendar.getInstance();
	Calendar defaultcal = Calendar.getInstance();
	JSONObject mJsonObject = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_events_calender);
		context = MyEventsWithCalender.this;
		eventArrayList = new ArrayList<Event>();
		Searcharraylist = new ArrayList<Event>();
		Searcharraylist.addAll(eventArrayList);
		// initViews assigns rv, null_data_view and the other views used below, so it has to run
		// before the RecyclerView setup.
		initViews();

		// initData builds an adapter that the assignment below replaces before any adapter is
		// attached to rv.
		initData();

		initToolBar();

		rv.setHasFixedSize(false);
		rv.addOnScrollListener(recyclerViewOnScrollListener);
		mLayoutManager = new LinearLayoutManager(context);
		rv.setLayoutManager(mLayoutManager);
		rv.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_decorator)));
		rv.setNestedScrollingEnabled(false);
		eventListAdapter = new EventListAdap(MyEventsWithCalender.this, 0, eventArrayList, mVivaApplication.getUserData(DataHolder.TOKEN), true);
		rv.setAdapter(eventListAdapter);

		aq = new AQuery(this);

		// mLayoutReloadData, like the views below, belongs to ParentActivity's shared error
		// layout.
		mLayoutReloadData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyEventsWithCalender.this, StartFromScratch.class));
				finish();
			}
		});

		// Each retry view below uses the same rule: refetch through getDates after an offline or
		// failed-request screen, otherwise open StartFromScratch and close this screen.
		text_error_loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetAvailable) {

					getDates("https://api.eventcal.example/Events/eventDateList.json");
				} else {
					startActivity(new Intent(MyEventsWithCalender.this, StartFromScratch.class));
					finish();
				}
			}
		});

		mTxtErrorMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNetAvailable) {

					getDates("https://api.eventcal.example/Events/eventDateList.json");
				} else {
					startActivity(new Intent(MyEventsWithCalender.this, StartFromScratch.class));
					finish();
				}
			}
		});
		mTryConnecting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNetAvailable) {

					getDates("https://api.eventcal.example/Events/eventDateList.json");
				} else {
					startActivity(new Intent(MyEventsWithCalender.this, StartFromScratch.class));
					finish();
				}
			}
		});
		mTextNoInternet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNetAvailable) {

					getDates("https://api.eventcal.example/Events/eventDateList.json");
				} else {
					startActivity(new Intent(MyEventsWithCalender.this, StartFromScratch.class));
					finish();
				}
			}
		});
		mTapToLoad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNetAvailable) {

					getDates("https://api.eventcal.example/Events/eventDateList.json");
				} else {
					startActivity(new Intent(MyEventsWithCalender.this, StartFromScratch.class));
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restart the list with upcoming events on each resume. isFirstFetch is not reset, but
		// page 1 of the upcoming list still replaces the old rows through the currentPage check in
		// getMyEventsCallback.
		isFinishedEventCalled = false;
		isNetAvailable = false;

		getDates("https://api.eventcal.example/Events/eventDateList.json");

		addToFile = new TextFile(this, "my_event");
		addToFile.generatefile();
	}

	/**
	 * Uses the Toolbar only as a container; the title and both buttons come from getCustomView.
	 */
	private void initToolBar() {
		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolBar);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mToolBar.addView(getCustomView());
	}

	private View getCustomView() {
		View customToolbarView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toolbar_item, null);
		Toolbar.LayoutParams layoutParam = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		customToolbarView.setLayoutParams(layoutParam);

		backBtnToolbar = (FontIcon) customToolbarView.findViewById(R.id.backBtnToolbar);
		titleToolbar = (BrandonBlkTextView) customToolbarView.findViewById(R.id.titleToolbar);
		nextBtnToolbar = (FontIcon) customToolbarView.findViewById(R.id.nextBtnToolbar);

		// The "+" button opens StartFromScratch without finishing, so back returns here and
		// onResume reloads.
		titleToolbar.setText("MY EVENTS");
		nextBtnToolbar.setText("+");
		nextBtnToolbar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				open(new Intent(MyEventsWithCalender.this, StartFromScratch.class));
			}
		});
		titleToolbar.setTextColor(getResources().getColor(R.color.txt_color_default));
		backBtnToolbar.setText("P");
		backBtnToolbar.setTextColor(getResources().getColor(R.color.red));
		backBtnToolbar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hides the keyboard before finish so it does not stay over the previous screen
				// during the fade-out.
				hideSoftKeyboard();
				finish();
				overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
			}
		});

		return customToolbarView;
	}

	private void initViews() {
		super.initViews(findViewById(R.id.main));

		OneDayDecorator oneDayDecorator = new OneDayDecorator(MyEventsWithCalender.this);

		calendar = (MaterialCalendarView) findViewById(R.id.calendarView);
		// Month mode starting on the locale's first weekday; OneDayDecorator and the selection
		// color are applied to the same widget.
		calendar.state().edit()
				.setFirstDayOfWeek(currentTime.getFirstDayOfWeek())

				.setCalendarDisplayMode(CalendarMode.MONTHS)
				.commit();
		calendar.setDateTextAppearance(R.style.TextAppearance_MaterialCalendarWidget_WeekDay_Red);
		calendar.setSelected(true);
		calendar.addDecorator(oneDayDecorator);
		calendar.setOnDateChangedListener(this);
		calendar.setArrowColor(Color.GRAY);
		calendar.setSelectedDate(currentTime.getTime());

		calendar.setSelectionColor(ContextCompat.getColor(this, R.color.red));
		calendar.setOnMonthChangedListener(this);
		calendar.setShowOtherDates(0);

		// Reset to day 1 of this month so the span below covers exactly one calendar month;
		// mCalendar then refers to this same object.
		currentTime = Calendar.getInstance();
		currentTime.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), 1);
		defaultcal.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), 1);
		mCalendar = currentTime;
		GeneralUtil.getDateOnly(currentTime.getTimeInMillis());
		String mCurrentTimeStampforSend = GeneralUtil.getDateOnlyforSend(currentTime.getTimeInMillis());
		startDateforSend = mCurrentTimeStampforSend;
		int noOfDayInMonth = currentTime.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The L suffixes force long arithmetic: 31 days is 2,678,400,000 ms, above int's
		// 2,147,483,647. For a 30-day month, day 1 plus 2,592,000,000 ms gives day 1 of the next
		// month.
		long millisecInAMonth = (noOfDayInMonth * 24L * 60L * 60L * 1000L);
		mCurrentTimeStampforSend = GeneralUtil.getDateOnlyforSend(currentTime.getTimeInMillis() + millisecInAMonth);
		endDateforSend = mCurrentTimeStampforSend;
		Log.v("time", noOfDayInMonth + "," + millisecInAMonth + "," + startDateforSend + "," + endDateforSend);
		mInflater = getLayoutInflater();
		text_error_loading = (TextView) findViewById(R.id.txt_error_loading);
		crossicon = (FontIcon) findViewById(R.id.crossIcon);
		rv = (RecyclerView) findViewById(R.id.event_list);
		null_data_view = (LinearLayout) findViewById(R.id.null_data_view);
		searchIcon = (FontIcon) findViewById(R.id.searchIcon);
		// Starts a fresh search with the box's current text from page 1 of the upcoming events.
		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				searchEventsList("https://api.eventcal.example/Events/myEvents/page:1.json");
			}
		});

		null_data_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MyEventsWithCalender.this, StartFromScratch.class));
				finish();
			}
		});
		// Clears the search and puts back the plain list and its page counters without a request;
		// the empty view shows when no plain list was loaded.
		crossicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchEvent.getText().clear();
				isEventList = true;
				eventArrayList.clear();
				eventArrayList.addAll(defaultList);
				totalpageCount = defaultpageCount;
				CurrentPageCount = defaultCurrentPage;
				showDataView();
				eventListAdapter.notifyDataSetChanged();
				if (defaultList.size() == 0) {
					null_data_view.setVisibility(View.VISIBLE);
				}

			}
		});
		searchEvent = (EditText) findViewById(R.id.searchEvents);
		// Pressing the keyboard's search key searches at once; returning false leaves the editor's
		// default handling in place.
		searchEvent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchEventsList("https://api.eventcal.example/Events/myEvents/page:1.json");
					addDoneinKeyboard();
				}
				return false;
			}
		});
		// Each change cancels the pending search and schedules a new one 1500 ms later, so typing
		// three letters within a second sends one search for the final text. The TimerTask runs on
		// the Timer's thread, hence runOnUiThread before views are touched.
		searchEvent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				if (timerRunning) {
					timer.cancel();
					timerRunning = false;
					timer = new Timer();
				}
				TimerTask action = new TimerTask() {
					@Override
					public void run() {
						timerRunning = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								textChangedAction(s);
							}
						});
					}
				};
				timer.schedule(action, 1500);
				timerRunning = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Empty text restores the plain list only after a search response has turned isEventList
	 * false; any other text clears the rows and searches from page 1.
	 */
	public void textChangedAction(CharSequence s) {
		if (s.length() == 0) {
			if (!isEventList) {
				isEventList = true;
				hideSoftKeyboard();
				eventArrayList.clear();
				eventArrayList.addAll(defaultList);
				totalpageCount = defaultpageCount;
				CurrentPageCount = defaultCurrentPage;
				showDataView();
				rv.setVisibility(View.VISIBLE);
				eventListAdapter.notifyDataSetChanged();
			}
		} else if (s.length() > 0) {
			hideSoftKeyboard();
			eventArrayList.clear();
			searchEventsList("https://api.eventcal.example/Events/myEvents/page:1.json");
			rv.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		eventListAdapter = new EventListAdap(MyEventsWithCalender.this, 0, eventArrayList, mVivaApplication.getUserData(DataHolder.TOKEN), true);
	}

	/**
	 * Requests more only while scrolling down and the last item is on screen: with 10 items, first
	 * visible 6 and 4 children, 6 + 4 >= 10 triggers isScrollCompleted.
	 */
	private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			if (dy > 0) //check for scroll down
			{
				int visibleItemCount = mLayoutManager.getChildCount();
				int totalItemCount = mLayoutManager.getItemCount();
				int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
				if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
					Log.d("loadMore", "loadMoreData");
					isScrollCompleted();
				}
			}
		}
	};

	/**
	 * Picks the next page's URL in four cases: plain list or search (isEventList), each in the
	 * upcoming or completed phase. isFetching blocks a second request until the callback clears
	 * it, and the page number is CurrentPageCount + 1, e.g. page 3 after page 2.
	 */
	public void isScrollCompleted() {
		if (!isFetching) {
			if (isEventList) {
				if (isFinishedEventCalled) {
					if (CurrentPageCount < totalpageCount) {
						int CurrentPageCountTemp = CurrentPageCount + 1;
						// A tapped day keeps filtering every later page through search_date.
						if (selectedDate.length() > 0) {

							getMyEvents("https://api.eventcal.example/Events/myEventsCompleted/page:" + CurrentPageCountTemp + ".json", selectedDate);
						} else {

							getMyEvents("https://api.eventcal.example/Events/myEventsCompleted/page:" + CurrentPageCountTemp + ".json", "");
						}

						isFetching = true;
						Log.d("loadMore1", "loadMoreData1");
					}
				} else {
					if (CurrentPageCount < totalpageCount) {
						int CurrentPageCountTemp = CurrentPageCount + 1;
						if (selectedDate.length() > 0) {
							getMyEvents("https://api.eventcal.example/Events/myEvents/page:" + CurrentPageCountTemp + ".json", selectedDate);
						} else {

							getMyEvents("https://api.eventcal.example/Events/myEvents/page:" + CurrentPageCountTemp + ".json", "");
						}

						isFetching = true;
						Log.d("loadMore2", "loadMoreData2");
					}
				}
			} else {
				if (isFinishedEventSearch) {
					if (CurrentPageCount < totalpageCount) {
						int CurrentPageCountTemp = CurrentPageCount + 1;
						searchEventsList("https://api.eventcal.example/Events/myEventsCompleted/page:" + CurrentPageCountTemp + ".json");
						isFetching = true;
					}
				} else {
					if (CurrentPageCount < totalpageCount) {
						int CurrentPageCountTemp = CurrentPageCount + 1;
						searchEventsList("https://api.eventcal.example/Events/myEvents/page:" + CurrentPageCountTemp + ".json");
						isFetching = true;
					}
				}
			}
		}
	}

	/**
	 * Sends the token, plus search_date when date is non-empty, through ParentActivity's
	 * mAqueryTask. The loading screen appears only for replacing loads, so paging leaves the
	 * visible list alone.
	 */
	public void getMyEvents(String Url, final String date) {
		if (isNetworkAvailable()) {
			if (isFirstFetch) {
				showLoading();
				null_data_view.setVisibility(View.GONE);
			}
			HashMap<String, String> myEventsParams = new HashMap<String, String>();
			myEventsParams.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
			if (date.length() > 0) {
				myEventsParams.put("search_date", date);
			}

			isFetching = true;
			Log.d("params", Url);
			mAqueryTask.sendRequest(Url, myEventsParams, JSONObject.class, getMyEventsCallback(date));
		} else {

			// Offline: shows the no-internet screen and marks retry taps to refetch.
			showNoInternet("Viva needs an internet\nconnection to show you events.");
			isNetAvailable = true;
		}
	}

	/**
	 * The date is kept so that chaining to the completed list stays filtered to the same day.
	 */
	private AjaxCallback<JSONObject> getMyEventsCallback(final String date) {

		return new AjaxCallback<JSONObject>() {

			public void callback(String url, JSONObject result, AjaxStatus status) {
				System.out.println(url);
				System.out.println(status);
				System.out.println(result);
				Log.d("result", String.valueOf(result));
				// Cleared before parsing so that a failed or non-1 response does not block further
				// scrolling.
				isFetching = false;
				if (result != null) {
					try {
						JSONObject outpuJsonObject = result.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						if (userStatus == 1) {
							// A replacing load, from a tapped day or the first load, drops both
							// the shown list and the saved copy.
							if (isFirstFetch) {
								eventArrayList.clear();
								defaultList.clear();
							}
							hasNextPage = outpuJsonObject.optInt("hasNextPage");
							totalpageCount = outpuJsonObject.optInt("pagecount");
							CurrentPageCount = outpuJsonObject.optInt("currentPage");
							arrayList = new ArrayList<Event>();
							arrayList = ParseUtility.parseEventsList(result);
							// Page 1 of the upcoming list always starts over. Page 1 of the
							// completed list arrives with isFinishedEventCalled already true, so
							// it is appended after the upcoming events.
							if (CurrentPageCount == 1 && !isFinishedEventCalled) {
								eventArrayList.clear();
								defaultList.clear();
							}

							eventArrayList.addAll(arrayList);
							// defaultList holds the pages of the shown list so that clearing a
							// search can restore it and its page counters.
							defaultList.addAll(arrayList);
							defaultCurrentPage = CurrentPageCount;
							defaultpageCount = totalpageCount;

							isFetching = false;
							isFirstFetch = false;
							// Seven or fewer rows are shown only once the completed phase has
							// begun, so a short upcoming list waits for completed events. For
							// example, 5 upcoming events and hasNextPage 0 stay hidden; the
							// completed page adds 3, giving 8 rows, and the list is shown.
							if (eventArrayList.size() <= 7) {
								if (isFinishedEventCalled) {
									setData();
									showDataView();
								}
							} else if (eventArrayList.size() > 7) {
								setData();
								showDataView();

							}
							// The flag is set right after the request is sent, so the completed
							// page's callback sees it true and does not chain again.
							if (hasNextPage == 0) {
								if (!isFinishedEventCalled) {
									if (date.length() > 0) {

										getMyEvents("https://api.eventcal.example/Events/myEventsCompleted/page:1.json", date);
									} else {

										getMyEvents("https://api.eventcal.example/Events/myEventsCompleted/page:1.json", "");
									}

									isFinishedEventCalled = true;

								}
							}


						} else  if (!isFinishedEventCalled) {					// fall back to completed events
							if (date.length() > 0) {
								getMyEvents("https://api.eventcal.example/Events/myEventsCompleted/page:1.json", date);
							} else {
								getMyEvents("https://api.eventcal.example/Events/myEventsCompleted/page:1.json", "");
							}
							isFinishedEventCalled = true;
						} else if (userStatus == 2) {
							// Status 2 carries a server message: shown as the error on a replacing
							// load, and on later pages only if no rows exist.
							if (isFirstFetch) {

								showErrorLoading(outpuJsonObject.optString("message"), "", "", R.drawable.transparent);
							} else {
								if(eventArrayList.size()> 0 ) {

									setData();
									showDataView();
								} else {
									isNetAvailable = false;

									showErrorLoading(outpuJsonObject.optString("message"), "", "", R.drawable.transparent);
								}
							}
						} else if (userStatus == 500) {

							// Status 500 sends the user to LoginActivity; the flags clear the task
							// so back cannot return here.
							Intent loginIntent=new Intent(MyEventsWithCalender.this, LoginActivity.class);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							overridePendingTransition(0,0);
							startActivity(loginIntent);
							showToast(outpuJsonObject.optString("message"));

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// A null result (failed request or unparsable body) shows the retry screen
					// only on a replacing load; on later pages the list stays and scrolling can
					// retry.
					if (isFirstFetch) {
						showErrorLoading("Something went wrong.", "", "Tap here to try connecting again.", R.drawable.ic_launcher);
						isNetAvailable = true;
					}
				}

			};

		};
	}

	/**
	 * Always shows the loading screen; on success the callback goes on to getMyEvents for page 1.
	 */
	public void getDates(String Url) {
		if (isNetworkAvailable()) {
			showLoading();
			if (null_data_view.getVisibility() == View.VISIBLE) {
				null_data_view.setVisibility(View.GONE);
			}
			HashMap<String, String> myEventsParams = new HashMap<String, String>();
			myEventsParams.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
			mAqueryTask.sendRequest(Url, myEventsParams, JSONObject.class, getDatesCallback());
		} else {

			showNoInternet("Viva needs an internet\nconnection to show you events.");
			isNetAvailable = true;
		}
	}

	private AjaxCallback<JSONObject> getDatesCallback() {

		return new AjaxCallback<JSONObject>() {

			public void callback(String url, JSONObject result, AjaxStatus status) {
				System.out.println(result);
				if (result != null) {
					try {
						JSONObject outpuJsonObject = result.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						if (userStatus == 1) {
							// Status 1: mark the returned days, then load the list if there is any
							// event day, else show the empty view.
							eventDateList = ParseUtility.parseDateList(result);
							// Parsing and decorating run off the UI thread; ApiSimulator reads the
							// eventDateList just assigned above.
							ApiSimulator task = new ApiSimulator();
							task.executeOnExecutor(Executors.newSingleThreadExecutor());

							if (eventDateList.size() > 0) {
								getMyEvents("https://api.eventcal.example/Events/myEvents/page:1.json", "");

							} else {
								showDataView();
								null_data_view.setVisibility(View.VISIBLE);
							}
						} else if (userStatus == 2) {
							// Status 2 still loads the list, without calendar marks.
							getMyEvents("https://api.eventcal.example/Events/myEvents/page:1.json", "");
						} else if (userStatus == 500) {

							Intent loginIntent=new Intent(MyEventsWithCalender.this, LoginActivity.class);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							overridePendingTransition(0,0);
							startActivity(loginIntent);
							showToast(outpuJsonObject.optString("message"));

						} else {

							// Any other status shows the empty view and stops.
							showDataView();
							null_data_view.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					if (isFirstFetch) {
						showErrorLoading("Something went wrong.", "", "Tap here to try connecting again.", R.drawable.ic_launcher);
						isNetAvailable = true;
					}
				}

			}

		};
	}

	/**
	 * Nothing is reloaded on a month change; the decorations already cover every date getDates
	 * returned.
	 */
	@Override
	public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

	}

	/**
	 * Refreshes the adapter from eventArrayList and makes the list visible; callers pair it with
	 * showDataView to leave the loading screen.
	 */
	public void setData() {
		eventListAdapter.notifyDataSetChanged();
		rv.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts the token and the search box text as a JSON body to the given page URL. Unlike
	 * getMyEvents it uses aq directly and shows the loading screen for every page.
	 */
	private void searchEventsList(String url) {
		hideSoftKeyboard();
		// A new search starts with the upcoming events, then the completed ones.
		if (url.equals("https://api.eventcal.example/Events/myEvents/page:1.json")) {
			isFinishedEventSearch = false;
		}

		if (GeneralUtil.isNetworkAvailable(MyEventsWithCalender.this)) {
			showLoading();
			null_data_view.setVisibility(View.GONE);
			try {
				JSONObject mainJson = new JSONObject();
				mainJson.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
				mainJson.put("search_keyword", searchEvent.getText().toString());

				// UTF-8 so that non-ASCII keywords reach the server intact.
				StringEntity s = new StringEntity(mainJson.toString(), "UTF-8");

				Map<String, Object> params = new HashMap<String, Object>();
				// AQuery sends a "%entity" value as the raw request body instead of form fields;
				// the Content-Type header is set on the callback.
				params.put("%entity", s);
				System.out.println("https://api.eventcal.example/Events/myEvents/page:1.json");
				aq.ajax(url, params, JSONObject.class, fetchDataCallbackForSearch(url));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Offline searches only show a toast and leave the current list and flags unchanged.
			System.out.println("https://api.eventcal.example/Events/myEvents/page:no internet");
			showToast("Viva needs an internet\nconnection to show you events.");
		}
	}

	/**
	 * Same paging rules as getMyEventsCallback, but defaultList is never touched, so clearing the
	 * search can restore the plain list.
	 */
	private AjaxCallback<JSONObject> fetchDataCallbackForSearch(final String url) {
		return (AjaxCallback<JSONObject>) new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				System.out.println("allFriends" + result);
				isFetching = false;
				if (result != null) {
					try {
						JSONObject outpuJsonObject = result.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						if (userStatus == 1) {
							hasNextPage = outpuJsonObject.optInt("hasNextPage");
							totalpageCount = outpuJsonObject.optInt("pagecount");
							CurrentPageCount = outpuJsonObject.optInt("currentPage");
							arrayList = new ArrayList<Event>();
							arrayList = ParseUtility.parseEventsList(result);
							// url here is the callback's own parameter, the URL AQuery reports for
							// this request; only page 1 of a new search replaces the rows.
							if (CurrentPageCount == 1 && url.equals("https://api.eventcal.example/Events/myEvents/page:1.json")) {
								eventArrayList.clear();
							}

							eventArrayList.addAll(arrayList);

							isFetching = false;
							isFirstFetch = false;
							// As in the plain list, seven or fewer rows wait until the completed
							// phase before being shown.
							if (eventArrayList.size() <= 7) {
								if (isFinishedEventSearch) {
									setData();
									showDataView();
								}
							} else if (eventArrayList.size() > 7) {
								setData();
								showDataView();

							}
							// The completed search is requested only once per search, as
							// isFinishedEventSearch is set right after.
							if (hasNextPage == 0) {
								if (!isFinishedEventSearch) {
									searchEventsList("https://api.eventcal.example/Events/myEventsCompleted/page:1.json");
									isFinishedEventSearch = true;
								}
							}

						} else if (userStatus == 500) {

							Intent loginIntent=new Intent(MyEventsWithCalender.this, LoginActivity.class);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							overridePendingTransition(0,0);
							startActivity(loginIntent);
							showToast(outpuJsonObject.optString("message"));
							finish();
						} else {
							if (!isFinishedEventSearch) {
								searchEventsList("https://api.eventcal.example/Events/myEventsCompleted/page:1.json");
								isFinishedEventSearch = true;
							} else {

								if (eventArrayList.size() > 0) {
									setData();
									showDataView();
								} else {
									showErrorLoading(outpuJsonObject.optString("message"), "", "", R.drawable.transparent);
									rv.setVisibility(View.GONE);
									null_data_view.setVisibility(View.GONE);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Any non-null search response switches scrolling to the search URLs in
					// isScrollCompleted until the search is cleared.
					isEventList = false;
				} else {
					// Unlike the plain list, a null search result shows the error screen even when
					// rows are already loaded.
					showErrorLoading("Something went wrong.", "", "", R.drawable.transparent);
				}
			}
		}.header("Content-Type", "application/json");
	}

	/**
	 * Hides the keyboard for whichever view has focus; with no focused view nothing happens.
	 */
	@Override
	public void hideSoftKeyboard() {

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = getWindow().getCurrentFocus();
		if (view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Toggles the soft keyboard with HIDE_NOT_ALWAYS rather than hiding it outright.
	 */
	@Override
	public void addDoneinKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
	}

	/**
	 * Uses the same fade-out transition as the toolbar back button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
	}

	/**
	 * Turns eventDateList into CalendarDay values off the UI thread, then adds one EventDecorator
	 * for all of them.
	 */
	private class ApiSimulator extends AsyncTask<Void, Void, List<CalendarDay>> {
		@Override
		protected List<CalendarDay> doInBackground(@NonNull Void... voids) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			ArrayList<CalendarDay> dates = new ArrayList<>();
			for (int i = 0; i < eventDateList.size(); i++) {
				// Each entry needs at least three "-"-separated numeric parts, or parseInt or the
				// index throws inside doInBackground.
				String[] splitedDate = eventDateList.get(i).split("-");
				int year = Integer.parseInt(splitedDate[0]);
				// Calendar months start at 0, so a month part of "03" becomes 2.
				int month = Integer.parseInt(splitedDate[1]) - 1;
				int dayOfMonth = Integer.parseInt(splitedDate[2]);
				currentCal.set(year, month, dayOfMonth);
				CalendarDay day = CalendarDay.from(currentCal);
				dates.add(day);
			}
			return dates;
		}

		/**
		 * Runs on the UI thread, where the calendar can be changed.
		 */
		@Override
		protected void onPostExecute(@NonNull List<CalendarDay> calendarDays) {
			super.onPostExecute(calendarDays);

			calendar.addDecorator(new EventDecorator(Color.parseColor("#ff9900"), calendarDays));
		}
	}


	/**
	 * The time of day comes from now, then year, month and day come from the tapped cell, and the
	 * value is formatted for the search_date parameter. isFirstFetch and isFinishedEventCalled are
	 * reset so the request replaces the list and starts again with that day's upcoming events.
	 */
	@Override public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
		selectedCalendar.setTimeInMillis(System.currentTimeMillis());
		selectedCalendar.set(date.getYear(), date.getMonth(), date.getDay());
		selectedDate = GeneralUtil.getDateOnlyforSend(selectedCalendar.getTimeInMillis());
		isFirstFetch = true;
		calendar.setSelectionColor(ContextCompat.getColor(this, R.color.red));
		isFinishedEventCalled = false;

		getMyEvents("https://api.eventcal.example/Events/myEvents/page:1.json", selectedDate);
	}
}
