package com.bralelia.viva.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelia.viva.R;
import com.bralelia.viva.SharedPreferencesHelper.SharedPreferencesHelper;
import com.bralelia.viva.app.VivaApplication;
import com.bralelia.viva.asynctask.AqueryTask;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;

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

    private void showOnly(View shown) {
        for (View v : new View[]{mLayoutLoading, mLayoutNoInternet, mLayoutErrorLoading}) {
            if (v != null) {
                v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
            }
        }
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

    public void showToast(String message) {
        View layout = LayoutInflater.from(this).inflate(R.layout.toast_layout, null);
        ((TextView) layout.findViewById(R.id.txtToast)).setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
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
