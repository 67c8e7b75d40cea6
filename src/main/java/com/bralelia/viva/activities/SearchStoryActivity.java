/*
 * Shows a story search screen over a blurred copy of an image whose file path arrives in the "bmp"
 * intent extra, and runs a paged keyword search against a stories endpoint. Typing is debounced by
 * a Timer, then textChangedAction asks searchStoryList for page 1, and the scroll listener asks
 * sLoadMoreItems for the next page. Each request's JSON reply goes through
 * fetchDataCallbackForSearch, which updates the shared page counters and storyArrayList that the
 * adapter shows. The flags isStoriesFetching and isStoriesList coordinate these paths so only one
 * request runs at a time and an emptied box resets only after a search has answered. Tapping the
 * filter, tinted background or back icon plays the exit animations and leaves the screen.
 */
package com.bralelia.viva.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bralelia.viva.R;
import com.bralelia.viva.adapters.SearchStoriesAdapter;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.models.Stories;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.TextAnimation;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoRegularTextView;
import com.vansuita.gaussianblur.GaussianBlur;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search story screen class this class have all methods like init data init views hide soft keyboard etc
 */
public class SearchStoryActivity extends ParentActivity {
	
	ArrayList<Stories> SearchList;
	 private ArrayList<Stories> Searcharraylist;
	Event mEvent;
	FontIcon backBtnToolbar, nextBtnToolbar;
	BrandonBlkTextView titleToolbar;
	Context context;
	LinearLayoutManager storiesLayoutManager;
	Button createNewStory,seeMyStories;
	EditText searchEvent;
	ImageView backgroundImage;
	FontIcon crossicon;
	FontIcon searchIcon;
	RecyclerView rv;
	RobotoRegularTextView headerText,showSearch;
	LayoutInflater mInflater;
	SearchStoriesAdapter storiesAdapter;
	ArrayList<Stories> storyArrayList;
	/**
	 * Page state taken from the last reply; CurrentPageCount starts at 1 and totalpageCount at 0,
	 * so no further page is requested until a reply sets them.
	 */
	int hasNextPage,totalpageCount,CurrentPageCount=1;
	LinearLayout headerView,btnContainer,layout_load_more_loading,firstText;
	/**
	 * isStoriesFetching is true while a request is in flight and blocks both new searches and
	 * paging; isStoriesList stays true until the first reply has been handled.
	 */
	Boolean isFetching=false,isFirstFetch=true,isStoriesList=true,isStoriesFetching=false;
	AQuery aq;
	private LinearLayoutManager mLayoutManager;
	private View listViewFooter;
	private int lastVisibleItem;
	private int currentFirstVisibleItem, currentScrollState, currentVisibleItemCount, totalItemCount;
	int defaultpageCount=0,defaultCurrentPage=0;
	/**
	 * Contents restored into the list, with defaultpageCount and defaultCurrentPage, whenever the
	 * search text is cleared.
	 */
	private ArrayList<Stories> defaultList=new ArrayList<Stories>();
	ArrayList<Stories> arrayList;
	ImageView crossImage;
	AnimationDrawable crossanimation;
	TextAnimation animTextView;
	ImageView tintedImage;
	TextFile addToFile;
	Toolbar mToolBar;
	TextView text_error_loading;
	/**
	 * Debounce timer; a cancelled java.util.Timer cannot schedule again, so a fresh one is made
	 * after each cancel.
	 */
	Timer timer = new Timer();
	Boolean timerRunning = false;
	
	Boolean isFinishedEventCalled=false;
	Boolean isFinishedEventSearch=false;
	Boolean isNetAvailable= false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, which uses rv and the other views it looks up, and
        // the toolbar and animations need their views too.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_story);
        context = this;
        storyArrayList =new ArrayList<Stories>();
        storiesLayoutManager = new LinearLayoutManager(context);
        initViews();
        initData();
        initToolBar();
        viewAnimations();
        // The path of the image to blur behind the screen comes from the caller in the "bmp"
        // extra.
        String filePath=getIntent().getStringExtra("bmp");
        openScreenshot(filePath);
	}	


	@Override
	protected void onDestroy() {
		// A search still waiting for typing to pause is dropped with the screen.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the TextFile with the value from shelper each time the screen returns to the
		// foreground.
		addToFile=new TextFile(SearchStoryActivity.this,shelper.getToSearch());
		addToFile.generatefile();
	}

	
	/**
	 * Paging listener attached to rv; it reads mLayoutManager, so initData must have set that
	 * before any scroll.
	 */
	private RecyclerView.OnScrollListener sRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
	    @Override
	 public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	        super.onScrollStateChanged(recyclerView, newState);
	 }

	    @Override
	 public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	        super.onScrolled(recyclerView, dx, dy);
	        // Only a downward scroll can reach the end of the list, so only it may start a page
	        // load.
	        if (dy > 0) {
	            int visibleItemCount = mLayoutManager.getChildCount();
	            int totalItemCount = mLayoutManager.getItemCount();
	            int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

	            // The sum reaches the item count once the last item is on screen, e.g. 10 visible
	            // rows from index 15 of 25 give 25 >= 25 and load more.
	            if ( ( visibleItemCount + pastVisibleItems ) >= totalItemCount ) {
	                Log.v("loadMore","loadMoreData");
	                sLoadMoreItems();
	            }
	        } else {
	            // Scrolling back up hides the loading footer if it is still showing.
	            if (layout_load_more_loading.getVisibility() == View.VISIBLE)
	                layout_load_more_loading.setVisibility(View.GONE);
	        }
	    }
	};
	
	private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
	    @Override
	 public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	        super.onScrollStateChanged(recyclerView, newState);
	 }

	    @Override
	 public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	        super.onScrolled(recyclerView, dx, dy);
	        int visibleItemCount = mLayoutManager.getChildCount();
	        int totalItemCount = mLayoutManager.getItemCount();
	        int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

	        if ( ( visibleItemCount + pastVisibleItems ) >= totalItemCount && pastVisibleItems >= 0 ) {
	            sLoadMoreItems();
	            Log.d("inside", "inside");
	        }
	    }
	};
	
	/**
	 * Requests CurrentPageCount + 1 only while pages remain and no request runs, e.g. page 2 of 5
	 * asks for page 3, and page 5 of 5 asks for nothing; the reply callback then advances
	 * CurrentPageCount.
	 */
	private void sLoadMoreItems() {
		 if( CurrentPageCount <  totalpageCount && !isStoriesFetching)
		 {
			 layout_load_more_loading.setVisibility(View.VISIBLE);
			  int pageCount=CurrentPageCount+1;
			  searchStoryList("https://api.storyapp.example/Storylists/listStories/page:"+pageCount+".json");
			  Log.d("inside", pageCount+"");
		 }
		}
	
	/**
	 * Replaces the default action bar title and home arrow with the custom view from
	 * getCustomView.
	 */
	private void initToolBar() {
    	 mToolBar=(Toolbar)findViewById(R.id.toolbar);			
		 setSupportActionBar(mToolBar);
		 getSupportActionBar().setHomeButtonEnabled(false);
		 getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		 mToolBar.addView(getCustomView());
	}
	
	/**
	 * Inflates the toolbar layout and wires its icons; the next button is hidden at first but
	 * would open NewStoryActivity marked as coming from this search.
	 */
	private View getCustomView() {    	
    	
        LayoutInflater mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.toolbar_item, null);
        Toolbar.LayoutParams layoutParam = new Toolbar.LayoutParams(  LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mCustomView.setLayoutParams(layoutParam);
        backBtnToolbar = (FontIcon)mCustomView.findViewById(R.id.backBtnToolbar);
        titleToolbar = (BrandonBlkTextView)mCustomView.findViewById(R.id.titleToolbar);
        nextBtnToolbar = (FontIcon)mCustomView.findViewById(R.id.nextBtnToolbar);
        nextBtnToolbar.setText("b");
        nextBtnToolbar.setVisibility(View.GONE);
        nextBtnToolbar. setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SearchStoryActivity.this, NewStoryActivity.class);
				i.putExtra("isFromSearchStory", true);
	        	startActivity(i);
	        	overridePendingTransition(R.anim.fadein, R.anim.fadein);
			}
		});
        titleToolbar.setText("LOOKING TO...");
        // setLetterSpacing exists only from API 21, so older devices keep default spacing.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
        	titleToolbar.setLetterSpacing(0.2f);
		}
        titleToolbar.setTextColor(getResources().getColor(R.color.txt_color_default));
        backBtnToolbar.setText("P");
        backBtnToolbar.setTextColor(getResources().getColor(R.color.red));
        // Leaving by the back icon runs the same exit sequence as tapping the filter or tinted
        // background; animPushUp finishes the screen when its slide ends.
        backBtnToolbar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// here changing background is blur image to non-blur.
				 Animation fadeOutAnimation = new AlphaAnimation(1, 0); 
				 fadeOutAnimation. setDuration(1000);
				 backgroundImage.startAnimation(fadeOutAnimation);

				animPushUp(btnContainer);
				showSearch.setVisibility(View.VISIBLE);
				crossToFilter();
			}
		});
        
        return mCustomView;
	}


    /**
     * Init views
     */
    private void initViews() {
    	// The parent sets up its shared views from the root layout first; mTextNoInternet and
    	// mTapToLoad used below are read after this call.
    	super.initViews(findViewById(R.id.main));
    	backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
    	tintedImage=(ImageView) findViewById(R.id.tintedImage);
    	headerView=(LinearLayout) findViewById(R.id.headerView);
    	btnContainer=(LinearLayout) findViewById(R.id.btnContainer);
    	animTextView=(TextAnimation) findViewById(R.id.animTextView);
    	headerText=(RobotoRegularTextView) findViewById(R.id.headerText);
    	showSearch=(RobotoRegularTextView) findViewById(R.id.showSearch);
    	showSearch.setVisibility(View.GONE);
    	createNewStory=(Button) findViewById(R.id.createStoryBtn);
    	seeMyStories=(Button) findViewById(R.id.myStoriesBtn);
    	
    	// Warns at once when offline, although the search box is still wired so a later search can
    	// retry.
    	if (!isNetworkAvailable()) {
    		showNoInternet("Viva needs an internet\nconnection to search stories.");
		}
    	
    	mTextNoInternet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retrying reruns the whole view setup and shows the data view again.
				initViews();
				showDataView();
			}
		});
    	
    	mTapToLoad.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initViews();
				showDataView();
			}
		});
    	
    	
    	mInflater=getLayoutInflater();
    	firstText=(LinearLayout) findViewById(R.id.firstText);
    	text_error_loading=(TextView) findViewById(R.id.txt_after_loading);
    	rv = (RecyclerView)findViewById(R.id.stories_list);
    	rv.setLayoutManager(storiesLayoutManager);
    	// The same listener is added here and again in initData.
    	rv.addOnScrollListener(sRecyclerViewOnScrollListener);
		layout_load_more_loading = (LinearLayout)findViewById(R.id.layout_load_more_loading);
		crossicon=(FontIcon) findViewById(R.id.crossIcon);
    	crossImage=(ImageView) findViewById(R.id.crossImage);
    	
    	searchIcon=(FontIcon) findViewById(R.id.searchIcon);
    	searchIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
			}
		});
    	
    	createNewStory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SearchStoryActivity.this, NewStoryActivity.class);
	        	startActivity(i);
	        	overridePendingTransition(R.anim.fadein, R.anim.fadein);
			}
		});
    	
    	seeMyStories.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent i = new Intent(SearchStoryActivity.this, MyStoryActivity.class);
	        	startActivity(i);
	        	overridePendingTransition(R.anim.fadein, R.anim.fadein);
			}
		});
    	
    	crossImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// here changing background is blur image to non-blur.
				 Animation fadeOutAnimation = new AlphaAnimation(1, 0); 
				 fadeOutAnimation. setDuration(1000);
				 backgroundImage.startAnimation(fadeOutAnimation);

				animPushUp(btnContainer);
				showSearch.setVisibility(View.VISIBLE);
				crossToFilter();
			}
		});
    	
    	// Clearing the text also fires the TextWatcher, so after the debounce textChangedAction
    	// sees an empty string as well.
    	crossicon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEvent.getText().clear();
				storyArrayList.clear();
				DataHolder.SEARCH_MESSAGE = "";
				storyArrayList.addAll(defaultList);
                totalpageCount=defaultpageCount;
                CurrentPageCount=defaultCurrentPage;
                
                // The list is hidden and the prompt shown, so the restored items stay off screen
                // until a new search returns rows.
                showDataView();
                rv.setVisibility(View.GONE);
                text_error_loading.setText("Search Stories here.");
                firstText.setVisibility(View.VISIBLE);
                storiesAdapter.notifyDataSetChanged();
			}
		});
    	
    	searchEvent=(EditText) findViewById(R.id.searchEvents);
    	searchEvent.setOnEditorActionListener(new OnEditorActionListener() {
    		@Override
    		public boolean onEditorAction(TextView arg0, int arg1, KeyEvent key) {
    			// On the keyboard's search key the keyboard is toggled and then hidden; returning
    			// false lets the EditText run its default action as well.
    			if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
    				addDoneinKeyboard();
    				hideSoftKeyboard();
    				}
				return false;
    		}
    	});
    	
    	searchEvent.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				// A change that arrives before the pending search fires cancels it, so only the
				// last pause triggers a request, e.g. typing "a" then "ab" within a second gives
				// one search 1.5 s after "ab".
				if(timerRunning){
					timer.cancel();
					timerRunning = false;
					timer = new Timer();
				}
				
				// Search only after typing has paused for a moment
				TimerTask task = new TimerTask() {					
					@Override
					public void run() {
						// The task runs on the timer's thread, so the view work is posted to the
						// UI thread.
						timerRunning = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								textChangedAction(s);
								hideSoftKeyboard();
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
    	
    	tintedImage.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// here changing background is blur image to non-blur.
				 Animation fadeOutAnimation = new AlphaAnimation(1, 0); 
				 fadeOutAnimation. setDuration(1000);
				 backgroundImage.startAnimation(fadeOutAnimation);

				animPushUp(btnContainer);
				showSearch.setVisibility(View.VISIBLE);
				crossToFilter();
			}
		});
    }
    
    /**
     * Empty text resets to the default list only after a search has answered; non-empty text
     * starts a fresh page-1 search unless a request is already running, in which case that change
     * starts nothing.
     */
    public void textChangedAction(CharSequence s){
    	if (s.length()== 0) {
    		if (isStoriesList==false) {
    			hideSoftKeyboard();
			    storyArrayList.clear();
			    text_error_loading.setText("Search Stories here.");
				firstText.setVisibility(View.VISIBLE);
				DataHolder.SEARCH_MESSAGE = "";
				storyArrayList.addAll(defaultList);
				totalpageCount=defaultpageCount;
				CurrentPageCount=defaultCurrentPage;
				showDataView();
				rv.setVisibility(View.GONE);
				storiesAdapter.notifyDataSetChanged();
			}
		}else if (s.length() > 0) {
			if (!isStoriesFetching) {
				storyArrayList.clear();
				storiesAdapter.notifyDataSetChanged();
				hideSoftKeyboard();
				// The page-1 address is what makes searchStoryList show the progress dialog and
				// the callback replace the list instead of appending.
				searchStoryList("https://api.storyapp.example/Storylists/listStories/page:1.json");
			}
		}
    }
    
    /**
     * Init data
     */
    private void initData() {
    	// The list stays hidden until setData shows it after a reply with rows.
    	rv.setHasFixedSize(true);
    	rv.addOnScrollListener(sRecyclerViewOnScrollListener);
    	rv.setVisibility(View.GONE);
    	
    	// The scroll listeners read mLayoutManager, so it is the manager that initViews attaches
    	// to rv, also when a retry runs initViews again.
    	mLayoutManager = storiesLayoutManager;
        rv.setLayoutManager(mLayoutManager);
    	storiesAdapter = new SearchStoriesAdapter(this,storyArrayList, mVivaApplication.getUserData(DataHolder.PRF_IMAGE),mVivaApplication.getUserData(DataHolder.TOKEN));
    	rv.setAdapter(storiesAdapter);    	
    	aq=new AQuery(this);
	
    }
        
    /**
     * Posts a JSON body of the user's token and the box's current text, read at send time, to the
     * given page address; offline, it only shows the no-internet message and leaves the flags
     * unchanged.
     */
    private void searchStoryList(String url) {
		if (GeneralUtil.isNetworkAvailable(SearchStoryActivity.this)) {
			try {
				isFetching = true;
				isStoriesFetching = true;
				// Only a first-page request gets the blocking progress dialog; later pages use the
				// footer spinner from sLoadMoreItems.
				if (url.equals("https://api.storyapp.example/Storylists/listStories/page:1.json")) {
					mProgressDialog = new ProgressDialog(SearchStoryActivity.this);
					mProgressDialog.setMessage("Loading...");
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.show();
					isFirstFetch=true;
				}
				
				
				JSONObject mainJson=new JSONObject();
				mainJson.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
	    		mainJson.put("search_keyword", searchEvent.getText().toString());
				
	    		StringEntity s = new StringEntity(mainJson.toString(),"UTF-8");
	    		Map<String, Object> params = new HashMap<String, Object>();
	    		// AQuery sends a StringEntity passed under the "%entity" key as the raw request
	    		// body.
	    		params.put("%entity", s);
					
	    		System.out.println(url);
	    		// The reply is handled in fetchDataCallbackForSearch, which also sets the JSON
	    		// content type.
	    		aq.ajax(url, params,JSONObject.class, fetchDataCallbackForSearch(url));
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			System.out.println("https://api.storyapp.example/Storylists/listStories/page:"+"no internet");
			showNoInternet("Viva needs an internet\nconnection to search stories.");
		}	
	}
    
    /**
     * Handles a search reply: status 1 stores paging and appends parsed stories, 500 returns to
     * login and clears the task, and any other status shows the server message.
     */
    private AjaxCallback<JSONObject> fetchDataCallbackForSearch(String url) {
    	return new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				System.out.println("allFriends"+result);
				// The fetch flag is released before parsing, so a reply that fails to parse still
				// frees searching and paging.
				isStoriesFetching = false;
				mProgressDialog.dismiss();
				if (result== null) {
					layout_load_more_loading.setVisibility(View.GONE);
				} 
				else
				{
					try {
						layout_load_more_loading.setVisibility(View.GONE);
							// A reply without an "output" object throws here and is caught below,
							// leaving the list unchanged.
							JSONObject outpuJsonObject=result.getJSONObject("output");
							int  userStatus = outpuJsonObject.optInt("status");
							String message=outpuJsonObject.optString("message");
							
							// The server message is kept in DataHolder for other screens even when
							// the status is not 1.
							DataHolder.SEARCH_MESSAGE = message;
							if (userStatus == 1) {
								hasNextPage = outpuJsonObject.optInt("hasNextPage");
								totalpageCount=outpuJsonObject.optInt("pagecount");
								CurrentPageCount =outpuJsonObject.optInt("currentPage");
								arrayList = new ArrayList<Stories>();
								arrayList=ParseUtility.parseStoriesList(result);
								// A first page requested by address replaces the list; later pages
								// are appended after it.
								if (CurrentPageCount==1 && url.equals("https://api.storyapp.example/Storylists/listStories/page:1.json"))
								{
										storyArrayList.clear();
									}
								storyArrayList.addAll(arrayList);
								isFetching = false;
								isFirstFetch=false;
								if (storyArrayList.size() > 0) {
				                    	 setData();
				                         showDataView();
				                   }else{
				                	   // isFirstFetch was just set false, so an empty result
				                	   // always shows the server message and hides the list.
				                	   if (!isFirstFetch) {
				                		   text_error_loading.setText(message);
				                		   rv.setVisibility(View.GONE);
									}   
				                   }
							}else if (userStatus==500){
								// The session is treated as invalid: login starts as a new task
								// with the old stack cleared, and this screen finishes.
								Intent i1 = new Intent(SearchStoryActivity.this, LoginActivity.class);
								i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // like finishing all activities in the stack
								i1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								overridePendingTransition(0, 0);
								startActivity(i1);

								showToast(outpuJsonObject.optString("message"));
								finish();
							}
		                   else
		                   {
		                	   text_error_loading.setText(message);
		                	   rv.setVisibility(View.GONE);
		                	   firstText.setVisibility(View.VISIBLE);
		                   }
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
						// From now on an emptied search box resets to the default list.
						isStoriesList=false;
				}
			}
		}.header("Content-Type", "application/json");
	}
    /**
     * Refreshes the adapter and swaps the prompt for the list; the caller has already filled
     * storyArrayList.
     */
    public void setData(){
    	storiesAdapter.notifyDataSetChanged();
    	rv.setVisibility(View.VISIBLE);
    	firstText.setVisibility(View.GONE);
    }
	@Override
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getWindow().getCurrentFocus();
	    // A window token is needed to hide the keyboard, so nothing happens when no view has
	    // focus.
	    if (view != null)
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	@Override
	public void addDoneinKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggling with SHOW_FORCED shows or hides the keyboard depending on its current state.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	//For blur image
	private void openScreenshot(String imageFile) {
		// Loads the screenshot, sets it as the background and blurs it with radius 10, then fades
		// it in over 1.5 s; a missing file leaves the background unset.
		File imgFile = new  File(imageFile);

		if(imgFile.exists()){
			Animation fadeInAnimation = new AlphaAnimation(0, 1); 
			fadeInAnimation. setDuration(1500);

		    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		    Drawable dr = new BitmapDrawable(myBitmap);
		    backgroundImage.setBackground(dr);
		    GaussianBlur.with(this).radius(10).put(dr, backgroundImage);
			backgroundImage.startAnimation(fadeInAnimation);
		}
	}
	
	//Animation to hide buttons from the bottom & Back to previous screen 
	private void animPushUp(final View img){
		Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(), 
	            R.anim.push_up_out);
		slide_up.setDuration(1200);
		slide_up.setAnimationListener(new AnimationListener() {              
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				img.setVisibility(View.GONE);
				onBackPressed();
			}
		});
		img.startAnimation(slide_up);
	}
	
	//Animation on close btn before sliding
	void animationForCloseBtn(){
		
		Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.image_rotate);
		Animation rotateBack = AnimationUtils.loadAnimation(this, R.anim.image_rotate_back);
		Animation scaleBig = AnimationUtils.loadAnimation(this, R.anim.scale_to_big);
		Animation scaleSmall = AnimationUtils.loadAnimation(this, R.anim.scale_to_small);
		Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(), 
	            R.anim.push_down);
		
		AnimationSet s = new AnimationSet(false);
	    s.addAnimation(scaleBig);
	    s.addAnimation(animRotate);
	    s.setFillAfter(true);
	    
	    AnimationSet s1 = new AnimationSet(false);
	    s1.addAnimation(scaleSmall);
	    s1.addAnimation(rotateBack);
	    s1.setFillAfter(true); 	    
	    s.setStartOffset(s1.getDuration());
	    slide_down.setDuration(1000);
	    btnContainer.startAnimation(slide_down);
	}
	
	// Slides the buttons in and animates the filter icon into a cross
	void viewAnimations()
	{
		Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(), 
	            R.anim.push_down);
		
		animTextView.setText("LOOKING TO...");
	    slide_down.setDuration(1000);
	    btnContainer.startAnimation(slide_down);
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			animTextView.setLetterSpacing(0.2f);
		}
	    
	    // The background must be set before it is read back as an AnimationDrawable to start it.
	    crossImage.setBackgroundResource(R.drawable.filter_to_cross);
	    crossanimation = (AnimationDrawable) crossImage.getBackground();
	    crossanimation.start();
	}
	
	/**
	 * Plays the reverse frame animation, cross back to filter, while the screen is leaving.
	 */
	void crossToFilter()
	{
		crossImage.setBackgroundResource(R.drawable.cross_to_filter);
	    crossanimation = (AnimationDrawable) crossImage.getBackground();
	    crossanimation.start();
	}

	@Override
	public void onBackPressed() {
		// Finishing with a zero transition removes the exit animation after the custom fade and
		// slide already played.
		super.onBackPressed();
		hideSoftKeyboard();
		finish();
		overridePendingTransition(0, 0);
	}
	
}
