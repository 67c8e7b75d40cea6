/*
 * Gives each page the application object and a request helper at creation, and switches among the
 * state layouts that initViews finds. initViews must run before any show method, because the view
 * fields stay null until then. The toast, keyboard and network methods pass the call on to the
 * host screen.
 */
package com.bralelia.viva.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralelia.viva.R;
import com.bralelia.viva.activities.ParentActivity;
import com.bralelia.viva.app.VivaApplication;
import com.bralelia.viva.asynctask.AqueryTask;

/**
 * Base of the tab pages. A page whose layout includes @layout/state_views hands its root to
 * initViews and switches between its data and the loading and error views; toasts, the keyboard
 * and the network check are the host screen's.
 */
public class ParentFragment extends Fragment {

    public VivaApplication mVivaApplication;
    public AqueryTask mAqueryTask;

    private View mLayoutLoading, mLayoutNoInternet, mLayoutErrorLoading, mLayoutReloadData;
    private TextView mTxtErrorMessage, mTxtReloadData, mTryConnecting;
    private ImageView mImgErrorLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVivaApplication = (VivaApplication) getActivity().getApplication();
        mAqueryTask = new AqueryTask(getActivity());
    }

    public void initViews(View main) {
        mLayoutLoading = main.findViewById(R.id.layout_loading);
        mLayoutNoInternet = main.findViewById(R.id.layout_no_internet);
        mLayoutErrorLoading = main.findViewById(R.id.layout_error_loading);
        mLayoutReloadData = main.findViewById(R.id.layout_reload_data);
        mTxtErrorMessage = (TextView) main.findViewById(R.id.txt_error_message);
        mTxtReloadData = (TextView) main.findViewById(R.id.txt_reload_data);
        mTryConnecting = (TextView) main.findViewById(R.id.txt_try_connecting);
        mImgErrorLoading = (ImageView) main.findViewById(R.id.img_error_loading);
    }

    public void showLoading() {
        ParentActivity.showOnly(mLayoutLoading, mLayoutLoading, mLayoutNoInternet, mLayoutErrorLoading);
    }

    public void showDataView() {
        // Passes null where the other show methods pass the layout to show.
        ParentActivity.showOnly(null, mLayoutLoading, mLayoutNoInternet, mLayoutErrorLoading);
    }

    /**
     * An empty buttonText hides the reload button.
     */
    public void showErrorLoading(String message, String buttonText, int drawableRes) {
        mTxtErrorMessage.setText(message);
        mTxtReloadData.setText(buttonText);
        // buttonText must not be null, because isEmpty is called on it.
        mLayoutReloadData.setVisibility(buttonText.isEmpty() ? View.GONE : View.VISIBLE);
        // The try-connecting text is always hidden in the error state, whatever showed before.
        mTryConnecting.setVisibility(View.GONE);
        mImgErrorLoading.setImageResource(drawableRes);
        ParentActivity.showOnly(mLayoutErrorLoading, mLayoutLoading, mLayoutNoInternet, mLayoutErrorLoading);
    }

    private ParentActivity host() {
        // A detached fragment has no activity, and a host that is not a ParentActivity fails the
        // cast, so the three methods below need an attached ParentActivity.
        return (ParentActivity) getActivity();
    }

    public void showToast(String message) {
        host().showToast(message);
    }

    public void hideSoftKeyboard() {
        host().hideSoftKeyboard();
    }

    public boolean isNetworkAvailable() {
        return host().isNetworkAvailable();
    }
}
