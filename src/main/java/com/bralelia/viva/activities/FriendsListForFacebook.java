/*
 * Shows a selectable list of the user's Facebook friends and sends the chosen ones to the server
 * as friend requests. The caller passes a JSON array of friends, each with "name" and "id", as the
 * "jsondata" extra. onResume posts that array with the user token through FilterFriends, and
 * FilterFriendsCallback fills the list with a new adapter built from the reply. The select and
 * deselect buttons drive the adapter and the toolbar's next button, whose click gathers the
 * selected ids into newFriends and posts them through AddFriend. Both callbacks send the user to
 * login on status 500, and both close the progress dialog shared through ParentActivity.
 */
package com.bralelia.viva.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bralelia.viva.R;
import com.bralelia.viva.adapters.ContactAdapter;
import com.bralelia.viva.models.FbFriends;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoBoldTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListForFacebook extends ParentActivity {
    /**
     * Parsed from jsondata in both onCreate and onResume, and sent unchanged as the "friends"
     * array by FilterFriends.
     */
    JSONArray friendsJson;
    FontIcon backBtnToolbar;
    FontIcon crossBtn;
    private int currentFirstVisibleItem;
    private int currentScrollState;
    private int currentVisibleItemCount;
    RobotoBoldTextView deselectAll;
    /**
     * Backs the first adapter, which starts empty. FilterFriendsCallback replaces this list with
     * the parsed server reply.
     */
    ArrayList<FbFriends> fbFriendsArrayList;
    ArrayList<FbFriends> friends;
    ImageView imgNextBtnToolbar;
    ListView listView;
    ContactAdapter mFacebookFriendAdapter;
    Toolbar mToolBar;
    /**
     * Ids of the selected entries. It is rebuilt on every next-button click and read by AddFriend.
     */
    JSONArray newFriends;
    FontIcon nextBtnToolbar;
    EditText searchEvent;
    RobotoBoldTextView selectAll;
    BrandonBlkTextView titleToolbar;
    int totalpageCount;
    int CurrentPageCount = 1;
    Boolean isFetching = false;
    Boolean isFirstFetch = true;
    /**
     * Raw JSON text from the intent extra, kept so onResume can parse it again each time the
     * screen returns.
     */
    String jsondata = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addfriend_listview_google);
        this.jsondata = getIntent().getStringExtra("jsondata");
        // The callbacks reach this dialog as ParentActivity.mProgressDialog, so each new dialog
        // replaces the one instance they dismiss.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        super.initViews(findViewById(R.id.main));
        this.fbFriendsArrayList = new ArrayList();
        this.friends = new ArrayList();
        // A JSONException on any entry ends the loop and keeps the entries already added. For
        // example, if the third entry has no "id", friends holds only the first two.
        try {
            this.friendsJson = new JSONArray(this.jsondata);
            int i = 0;
            while (i < this.friendsJson.length()) {
                FbFriends fbFriends = new FbFriends();
                fbFriends.name = this.friendsJson.getJSONObject(i).getString("name");
                fbFriends.id = this.friendsJson.getJSONObject(i).getString("id");
                this.friends.add(fbFriends);
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must run before the adapter is built below, because getCustomView assigns
        // nextBtnToolbar, which the adapter and the select and deselect handlers use.
        initToolBar();
        this.searchEvent = (EditText) findViewById(R.id.searchEvents);
        this.searchEvent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs addDoneinKeyboard. Returning false leaves
                // the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FriendsListForFacebook.this.addDoneinKeyboard();
                }
                return false;
            }
        });
        this.searchEvent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FriendsListForFacebook.this.addDoneinKeyboard();
                }
                return false;
            }
        });
        this.searchEvent.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Each keystroke filters whichever adapter is current, including one that
            // FilterFriendsCallback swapped in later.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (FriendsListForFacebook.this.mFacebookFriendAdapter != null) {
                    FriendsListForFacebook.this.mFacebookFriendAdapter.filter(String.valueOf(charSequence));
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        this.crossBtn = (FontIcon) findViewById(R.id.crossIcon);
        this.crossBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting the text to null leaves the field empty, which fires onTextChanged and
                // filters the adapter with an empty string.
                FriendsListForFacebook.this.searchEvent.setText(null);
                FriendsListForFacebook.this.addDoneinKeyboard();
            }
        });
        this.selectAll = (RobotoBoldTextView) findViewById(R.id.selectAll);
        this.deselectAll = (RobotoBoldTextView) findViewById(R.id.deselectAll);
        this.selectAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (FriendsListForFacebook.this.mFacebookFriendAdapter != null) {
                    // Once every entry is selected there is something to send.
                    FriendsListForFacebook.this.nextBtnToolbar.setVisibility(View.VISIBLE);
                    FriendsListForFacebook.this.hideSoftKeyboard();
                    FriendsListForFacebook.this.mFacebookFriendAdapter.selectAll();
                }
            }
        });
        this.deselectAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (FriendsListForFacebook.this.mFacebookFriendAdapter != null) {
                    // With nothing selected there is nothing to send.
                    FriendsListForFacebook.this.nextBtnToolbar.setVisibility(View.GONE);
                    FriendsListForFacebook.this.hideSoftKeyboard();
                    FriendsListForFacebook.this.mFacebookFriendAdapter.deSelectAll();
                }
            }
        });
        this.listView = (ListView) findViewById(R.id.event_list);
        // The list stays empty until FilterFriendsCallback sets an adapter built from the server
        // reply.
        this.mFacebookFriendAdapter = new ContactAdapter(getApplicationContext(), 0, this.fbFriendsArrayList, this.nextBtnToolbar);
        this.listView.setAdapter(this.mFacebookFriendAdapter);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state, such as starting a drag, closes the soft keyboard.
                FriendsListForFacebook.this.hideSoftKeyboard();
                FriendsListForFacebook.this.currentScrollState = scrollState;
                if (FriendsListForFacebook.this.currentVisibleItemCount > 0 && FriendsListForFacebook.this.currentScrollState == SCROLL_STATE_IDLE) {
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Records the scroll position and the visible count on every scroll callback.
                FriendsListForFacebook.this.currentFirstVisibleItem = firstVisibleItem;
                FriendsListForFacebook.this.currentVisibleItemCount = visibleItemCount;
            }
        });
    }

    /**
     * Runs after onCreate and again each time the screen returns, so the list is fetched again on
     * every return.
     */
    protected void onResume() {
        super.onResume();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The list is rebuilt from the saved extra, so entries parsed on an earlier resume are not
        // carried over.
        this.friends = new ArrayList();
        try {
            this.friendsJson = new JSONArray(this.jsondata);
            for (int i = 0; i < this.friendsJson.length(); i++) {
                FbFriends fbFriends = new FbFriends();
                fbFriends.name = this.friendsJson.getJSONObject(i).getString("name");
                fbFriends.id = this.friendsJson.getJSONObject(i).getString("id");
                this.friends.add(fbFriends);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the callback builds a new adapter, so returning to this screen drops any
        // earlier selections.
        FilterFriends(DataHolder.MANAGE_FB_FRIENDS);
        // Each of these ParentActivity views repeats the same fetch when tapped. Which one the
        // user sees depends on the error or empty state ParentActivity shows.
        this.mLayoutReloadData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FriendsListForFacebook.this.FilterFriends(DataHolder.MANAGE_FB_FRIENDS);
            }
        });
        this.mTextNoInternet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FriendsListForFacebook.this.FilterFriends(DataHolder.MANAGE_FB_FRIENDS);
            }
        });
        this.mTapToLoad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FriendsListForFacebook.this.FilterFriends(DataHolder.MANAGE_FB_FRIENDS);
            }
        });
        this.mTxtErrorMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FriendsListForFacebook.this.FilterFriends(DataHolder.MANAGE_FB_FRIENDS);
            }
        });
        this.mTryConnecting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FriendsListForFacebook.this.FilterFriends(DataHolder.MANAGE_FB_FRIENDS);
            }
        });
    }

    private void initToolBar() {
        this.mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.mToolBar);
        // The up arrow is turned off; the custom view's back icon handles going back.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.mToolBar.addView(getCustomView());
    }

    private View getCustomView() {
        View customView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toolbar_add_friend_layout, null);
        // The custom view fills the toolbar.
        Toolbar.LayoutParams layoutParam = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        customView.setLayoutParams(layoutParam);
        this.backBtnToolbar = (FontIcon) customView.findViewById(R.id.backBtnToolbar);
        this.titleToolbar = (BrandonBlkTextView) customView.findViewById(R.id.titleToolbar);
        this.nextBtnToolbar = (FontIcon) customView.findViewById(R.id.nextBtnToolbar);
        this.imgNextBtnToolbar = (ImageView) customView.findViewById(R.id.nextBtnToolbar2);
        this.titleToolbar.setText("FIND PEOPLE");
        this.nextBtnToolbar.setText("o");
        this.nextBtnToolbar.setTextColor(getResources().getColor(R.color.Blue));
        // The next button starts hidden. selectAll shows it and deselectAll hides it again.
        this.nextBtnToolbar.setVisibility(View.GONE);
        this.titleToolbar.setTextColor(getResources().getColor(R.color.txt_color_default));
        this.backBtnToolbar.setText("s");
        this.backBtnToolbar.setTextColor(getResources().getColor(R.color.red));
        this.backBtnToolbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FriendsListForFacebook.this.hideSoftKeyboard();
                // Finishes with a slide animation. Nothing is sent to the server.
                FriendsListForFacebook.this.finish();
                FriendsListForFacebook.this.overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
            }
        });
        this.nextBtnToolbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only entries whose isSelected is true add their fbId, so three returned entries
                // with one unselected give an array of two ids.
                ArrayList<FbFriends> models = FriendsListForFacebook.this.mFacebookFriendAdapter.getSelectedList();
                FriendsListForFacebook.this.newFriends = new JSONArray();
                for (int i = 0; i < models.size(); i++) {
                    if (models.get(i).isSelected) {
                        FriendsListForFacebook.this.newFriends.put(models.get(i).fbId);
                    }
                }
                // The request body is built from newFriends, which must be filled in before this
                // call.
                FriendsListForFacebook.this.AddFriend("https://api.app.example/Userfollows/addFriendFromFacebook.json");
            }
        });
        return customView;
    }

    /**
     * Without a network connection this does nothing and shows no message, unlike FilterFriends.
     */
    private void AddFriend(String url) {
        if (isNetworkAvailable()) {
            mProgressDialog.setMessage("Sending Request...");
            mProgressDialog.show();
            try {
                // Builds a body of the form {"token": ..., "friends": [ids]} and encodes it as
                // UTF-8.
                JSONObject mainJson = new JSONObject();
                mainJson.put("token", this.mVivaApplication.getUserData(DataHolder.TOKEN));
                mainJson.put("friends", this.newFriends);
                StringEntity s = new StringEntity(mainJson.toString(), "UTF-8");
                Map<String, Object> params = new HashMap();
                // In AQuery the "%entity" key sends the StringEntity as the raw POST body instead
                // of form fields.
                params.put("%entity", s);
                this.mAqueryTask.sendPostObjectRequest(url, params, JSONObject.class, AddFriendCallback());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private AjaxCallback<JSONObject> AddFriendCallback() {
        return new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject result, AjaxStatus status) {
                // The dialog is dismissed first, whatever the result, so it closes even when the
                // request fails.
                ParentActivity.mProgressDialog.dismiss();
                Log.v("chek", "" + result);
                if (result != null) {
                    try {
                        // getJSONObject throws when "output" is missing, and the catch below
                        // handles it. optInt returns 0 when "status" is missing, which matches
                        // neither branch.
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        // Status 1 shows the server message and closes the screen. Other statuses
                        // and a null result leave the screen open with no message.
                        if (userStatus == 1) {
                            FriendsListForFacebook.this.showToast(outpuJsonObject.optString("message"));
                            FriendsListForFacebook.this.finish();
                            FriendsListForFacebook.this.overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
                        } else if (userStatus == 500) {
                            Intent i = new Intent(FriendsListForFacebook.this, LoginActivity.class);
                            // Status 500 opens login on a fresh task with the earlier screens
                            // removed from the back stack.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // Passing zero for both animations turns off the transition, matching
                            // FLAG_ACTIVITY_NO_ANIMATION on the login intent.
                            FriendsListForFacebook.this.overridePendingTransition(0, 0);
                            FriendsListForFacebook.this.startActivity(i);
                            // The toast is shown after the login screen starts and before this
                            // screen finishes.
                            FriendsListForFacebook.this.showToast(outpuJsonObject.optString("message"));
                            FriendsListForFacebook.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.header("Content-Type", "application/json");
    }

    /**
     * Public, and called from onResume and from each retry view.
     */
    public void FilterFriends(String url) {
        if (isNetworkAvailable()) {
            // Switches back to the list view before the request, hiding any earlier error or
            // no-internet view.
            showDataView();
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();
            try {
                JSONObject mainJson = new JSONObject();
                mainJson.put("token", this.mVivaApplication.getUserData(DataHolder.TOKEN));
                // Sends the whole array parsed from the extra. If parsing throws, friendsJson keeps
                // its previous value, which is null on the first run.
                mainJson.put("friends", this.friendsJson);
                StringEntity s = new StringEntity(mainJson.toString(), "UTF-8");
                Map<String, Object> params = new HashMap();
                params.put("%entity", s);
                // Logs only the body's key names, not the token's value.
                Log.i("checkParams", url + mainJson.names());
                this.mAqueryTask.sendPostObjectRequest(url, params, JSONObject.class, FilterFriendsCallback());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No request is made. The message view shows instead, and its views call this method
            // again when tapped.
            showNoInternet("Viva needs an internet\nconnection to show your facebook friends using viva.");
        }
    }

    /**
     * Handles four outcomes: status 1 fills the list, status 500 goes to login, any other status
     * shows the server message, and a null result shows a generic error.
     */
    private AjaxCallback<JSONObject> FilterFriendsCallback() {
        return new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject result, AjaxStatus status) {
                Log.i("FilterFriendsResult", "" + result);
                ParentActivity.mProgressDialog.dismiss();
                if (result != null) {
                    try {
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            // This empty list is replaced at once by the parser's result.
                            FriendsListForFacebook.this.fbFriendsArrayList = new ArrayList();
                            FriendsListForFacebook.this.fbFriendsArrayList = ParseUtility.parseFbFriendList(result);
                            // A new adapter drops earlier selections. The text already in the
                            // search box is not applied to it until the next change.
                            FriendsListForFacebook.this.mFacebookFriendAdapter = new ContactAdapter(FriendsListForFacebook.this.getApplicationContext(), 0, FriendsListForFacebook.this.fbFriendsArrayList, FriendsListForFacebook.this.nextBtnToolbar);
                            FriendsListForFacebook.this.listView.setAdapter(FriendsListForFacebook.this.mFacebookFriendAdapter);
                            FriendsListForFacebook.this.mFacebookFriendAdapter.notifyDataSetChanged();
                            FriendsListForFacebook.this.showDataView();
                        } else if (userStatus == 500) {
                            Intent i1 = new Intent(FriendsListForFacebook.this, LoginActivity.class);
                            i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            FriendsListForFacebook.this.overridePendingTransition(0, 0);
                            FriendsListForFacebook.this.startActivity(i1);
                            FriendsListForFacebook.this.showToast(outpuJsonObject.optString("message"));
                            FriendsListForFacebook.this.finish();
                        } else {
                            // Shows the server's own message with no second line and no retry
                            // hint.
                            FriendsListForFacebook.this.showErrorLoading(outpuJsonObject.optString("message"), "", "", R.drawable.ic_launcher);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null result, such as a failed connection, shows a generic error and asks
                    // the user to tap; the tap calls FilterFriends again.
                    FriendsListForFacebook.this.showErrorLoading("Something went wrong", "", "Tap here to try connecting again.", R.drawable.ic_launcher);
                }
            }
        }.header("Content-Type", "application/json");
    }
}
