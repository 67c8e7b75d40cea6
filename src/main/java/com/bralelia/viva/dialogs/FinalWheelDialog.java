/*
 * Shows the last full-screen tutorial step. When either next control is tapped, it records the
 * tutorial as finished and hands control back to the host activity. The host must implement both
 * TutorialShown and HideOverlay, because onCreate casts it to each. onAttach has to run first so
 * that mContext is ready for SharedPreferencesHelper and TextFile. Unlike the filter step, this
 * one dismisses itself and does not finish the activity, so the host stays on screen.
 */
package com.bralelia.viva.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.bralelia.viva.R;
import com.bralelia.viva.SharedPreferencesHelper.SharedPreferencesHelper;
import com.bralelia.viva.app.VivaApplication;
import com.bralelia.viva.interfaces.HideOverlay;
import com.bralelia.viva.interfaces.TutorialShown;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;

public class FinalWheelDialog extends ParentDialog {

    Dialog customDailog;
    Context mContext;
    HideOverlay mHideOverlay;
    TutorialShown mTutorialShown;
    BrandonBlkTextView nextText;
    FontIcon nextBtn;
    LinearLayout linearLayout, snapBlue;
    VivaApplication mVivaApplication;
    SharedPreferencesHelper sHelper;
    TextFile addToFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts use the same host, so an activity that lacks either interface throws
        // ClassCastException here, when the fragment is created.
        mTutorialShown = (TutorialShown) getActivity();
        mHideOverlay = (HideOverlay) getActivity();
        sHelper = new SharedPreferencesHelper(mContext);
        addToFile=new TextFile(mContext);
        addToFile.generatefile("tutorial_b8");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mVivaApplication = (VivaApplication) mContext.getApplicationContext();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        customDailog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        View layout = ((Activity) mContext).getLayoutInflater().inflate(R.layout.final_wheel_dialog, null);
        snapBlue = (LinearLayout) layout.findViewById(R.id.snapBlue);

        nextText = (BrandonBlkTextView) layout.findViewById(R.id.nextText);
        nextBtn = (FontIcon) layout.findViewById(R.id.nextBtn);

        linearLayout = (LinearLayout) layout.findViewById(R.id.linearLayout);
        // The content starts hidden so that initData can fade it in.
        linearLayout.setVisibility(View.GONE);

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("chekT", "chek");
                // The tutorial value 2 is stored before tutorialShownStatus runs, so it is already
                // saved when the host is notified. The dialog is dismissed before the host is
                // asked to hide its overlay.
                sHelper.setTutorial(2);
                mTutorialShown.tutorialShownStatus();
                dismiss();
                mHideOverlay.hideTutorialOverlay();

            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same steps in the same order as the next text, so both controls end the
                // tutorial the same way.
                sHelper.setTutorial(2);
                mTutorialShown.tutorialShownStatus();
                dismiss();
                mHideOverlay.hideTutorialOverlay();
            }
        });


        customDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDailog.getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        customDailog.setContentView(layout);
        customDailog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        customDailog.setCanceledOnTouchOutside(false);
        // The back key and outside touches are both ignored, leaving the two next controls as the
        // only exits.
        customDailog.setCancelable(false);
        customDailog.show();
        initData();
        return customDailog;
    }


    public void initData() {
        // Fades the content from alpha 0 to 1 over 1000 ms once the dialog is shown.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000);
        linearLayout.setAnimation(animation);
        linearLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
    }

}
