package com.bralelia.viva.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bralelia.viva.R;
import com.bralelia.viva.SharedPreferencesHelper.SharedPreferencesHelper;
import com.bralelia.viva.adapters.LinkEventAdapter;
import com.bralelia.viva.app.VivaApplication;
import com.bralelia.viva.asynctask.AqueryTask;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of every screen. A screen whose layout includes @layout/state_views hands its root to
 * initViews, and then switches between its data and the loading, no-internet and error views
 * with the show* methods.
 */
public class ParentActivity extends AppCompatActivity {

    /**
     * Shared by all screens; each screen's onCreate builds it anew for itself.
     */
    public static ProgressDialog mProgressDialog;

    public VivaApplication mVivaApplication;
    public AqueryTask mAqueryTask;
    public SharedPreferencesHelper shelper;

    public View mLayoutLoading, mLayoutNoInternet, mLayoutErrorLoading, mLayoutReloadData;
    public TextView mTextNoInternet, mTapToLoad, mTxtErrorMessage, mTryConnecting, mTxtReloadData;
    public ImageView mImgErrorLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVivaApplication = (VivaApplication) getApplication();
        mAqueryTask = new AqueryTask(this);
        shelper = new SharedPreferencesHelper(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The time the user left a screen; a saved event filter goes stale when the app stays unused
     * for too long after it (GeneralUtil.compareTime).
     */
    @Override
    protected void onPause() {
        super.onPause();
        mVivaApplication.setUserData(DataHolder.APP_INACTIVE_TIME, String.valueOf(System.currentTimeMillis()));
    }

    public void initViews(View main) {
        mLayoutLoading = main.findViewById(R.id.layout_loading);
        mLayoutNoInternet = main.findViewById(R.id.layout_no_internet);
        mLayoutErrorLoading = main.findViewById(R.id.layout_error_loading);
        mLayoutReloadData = main.findViewById(R.id.layout_reload_data);
        mTextNoInternet = (TextView) main.findViewById(R.id.txt_no_internet);
        mTapToLoad = (TextView) main.findViewById(R.id.txt_tap_to_load);
        mTxtErrorMessage = (TextView) main.findViewById(R.id.txt_error_message);
        mTryConnecting = (TextView) main.findViewById(R.id.txt_try_connecting);
        mTxtReloadData = (TextView) main.findViewById(R.id.txt_reload_data);
        mImgErrorLoading = (ImageView) main.findViewById(R.id.img_error_loading);
    }

    /**
     * Puts toolbar_item into the screen's R.id.toolbar as its action bar, with the title and a
     * back control; returns it so that the screen can set up nextBtnToolbar.
     */
    public View initToolBar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.toolbar_item, toolbar, false);
        v.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        toolbar.addView(v);
        ((TextView) v.findViewById(R.id.titleToolbar)).setText(title);
        TextView back = (TextView) v.findViewById(R.id.backBtnToolbar);
        back.setText("s");
        back.setTextColor(getResources().getColor(R.color.red));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        v.findViewById(R.id.nextBtnToolbar).setVisibility(View.GONE);
        return v;
    }

    /**
     * The toolbar with a next control ("o") that runs onNext.
     */
    public View initToolBar(String title, View.OnClickListener onNext) {
        View v = initToolBar(title);
        TextView next = (TextView) v.findViewById(R.id.nextBtnToolbar);
        next.setText("o");
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(onNext);
        return v;
    }

    /**
     * Shows one of the state views (none: the data) and hides the others.
     */
    public static void showOnly(View shown, View... stateViews) {
        for (View v : stateViews) {
            if (v != null) {
                v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void showOnly(View shown) {
        showOnly(shown, mLayoutLoading, mLayoutNoInternet, mLayoutErrorLoading);
    }

    public void showLoading() {
        showOnly(mLayoutLoading);
    }

    public void showDataView() {
        showOnly(null);
    }

    public void showNoInternet(String message) {
        mTextNoInternet.setText(message);
        showOnly(mLayoutNoInternet);
    }

    /**
     * An empty buttonText hides the reload button, an empty retryText the retry line.
     */
    public void showErrorLoading(String message, String buttonText, String retryText, int drawableRes) {
        mTxtErrorMessage.setText(message);
        mTxtReloadData.setText(buttonText);
        mLayoutReloadData.setVisibility(buttonText.isEmpty() ? View.GONE : View.VISIBLE);
        mTryConnecting.setText(retryText);
        mTryConnecting.setVisibility(retryText.isEmpty() ? View.GONE : View.VISIBLE);
        mImgErrorLoading.setImageResource(drawableRes);
        showOnly(mLayoutErrorLoading);
    }

    /** Opens another screen with a fade. */
    public void open(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fadein, R.anim.fadein);
    }

    /**
     * After a status-500 reply (the backend no longer knows the token): back to sign-in.
     */
    public void goToLogin(String message) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        showToast(message);
        finish();
    }

    /**
     * The usual handling of a backend reply: status 1 goes to onSuccess with the whole reply and
     * its "output", 500 back to sign-in, and anything else to onFailure (a toast by default).
     */
    public abstract class Reply extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject result, AjaxStatus status) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            JSONObject output = result == null ? null : result.optJSONObject("output");
            if (output == null) {
                onFailure("Something went wrong. Please try again.");
            } else if (output.optInt("status") == 1) {
                try {
                    onSuccess(result, output);
                } catch (JSONException e) {
                    onFailure("Something went wrong. Please try again.");
                }
            } else if (output.optInt("status") == 500) {
                goToLogin(output.optString("message"));
            } else {
                onFailure(output.optString("message"));
            }
        }

        public abstract void onSuccess(JSONObject result, JSONObject output) throws JSONException;

        public void onFailure(String message) {
            showToast(message);
        }
    }

    /**
     * A form request with the user's token added; fields whose value is null are left out.
     */
    public void post(String url, Reply reply, String... keysAndValues) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        mAqueryTask.sendRequest(url, params, JSONObject.class, reply);
    }

    /**
     * Lists the events that the user created (their first page) for the user to pick one.
     */
    public void listMyEvents(final ListView list, final ArrayList<Event> events, AdapterView.OnItemClickListener onPick) {
        list.setAdapter(new LinkEventAdapter(this, 0, events, mVivaApplication.getUserData(DataHolder.TOKEN), true));
        list.setOnItemClickListener(onPick);
        if (!isNetworkAvailable()) {
            return;
        }
        post("https://api.storyapp.example/Events/myEventsOnly/page:1.json", new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) throws JSONException {
                events.clear();
                events.addAll(ParseUtility.parseEventsList(result));
                ((LinkEventAdapter) list.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    /**
     * Tells the backend that this user has seen the tutorial, so it isn't shown again.
     */
    public void tutorialShownStatus() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
        mAqueryTask.sendRequest("https://api.viva.example/Users/tutorialViewed.json", params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
            }
        });
    }

    public void showToast(String message) {
        View layout = LayoutInflater.from(this).inflate(R.layout.toast_layout, null);
        ((TextView) layout.findViewById(R.id.txtToast)).setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * The file of an image picked from the gallery: from the media store, or a file URI.
     */
    public File fileOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
        }
    }

    public boolean isNetworkAvailable() {
        return GeneralUtil.isNetworkAvailable(this);
    }

    public void showSoftKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void hideSoftKeyboard() {
        View view = getWindow().getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void addDoneinKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }
}
