/*
 * Shows a full-screen tutorial step over the current activity and offers two ways out of it.
 * onAttach stores the host activity and the application, onCreate relies on that stored context,
 * and onCreateDialog inflates the layout, wires the controls and fades the content in through
 * initData. The next text and the arrow icon both set DataHolder.FROMFILTER and finish the host
 * with a push-up animation. Skip opens HomeActivity with the "skip" extra and finishes the host
 * with no animation.
 */
package com.bralelia.viva.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.bralelia.viva.R;
import com.bralelia.viva.activities.HomeActivity;
import com.bralelia.viva.app.VivaApplication;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoLightTextView;

public class FilterScreenDialog extends ParentDialog{

    Dialog customDailog;
    Context mContext;
    RobotoLightTextView skip;
    BrandonBlkTextView nextText;
    FontIcon nextBtn;
    LinearLayout linearLayout;
    VivaApplication mVivaApplication;
    TextFile addToFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set only in onAttach, which the fragment lifecycle runs before onCreate;
        // using it any earlier would pass null.
        addToFile=new TextFile(mContext);
        addToFile.generatefile("tutorial_b3");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = getActivity();
        mVivaApplication = (VivaApplication) mContext.getApplicationContext();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        customDailog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        View layout =((Activity)mContext).getLayoutInflater().inflate(R.layout.filter_screen_dialog, null);
        skip = (RobotoLightTextView) layout.findViewById(R.id.skip);
        nextText = (BrandonBlkTextView) layout.findViewById(R.id.nextText);
        nextBtn = (FontIcon) layout.findViewById(R.id.nextBtn);
        linearLayout = (LinearLayout) layout.findViewById(R.id.linearLayout);
        // The content is hidden here so that initData can fade it in from fully transparent
        // instead of it appearing at once.
        linearLayout.setVisibility(View.GONE);

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is set before finish so that it already holds true when the host
                // activity closes.
                DataHolder.FROMFILTER=true;
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataHolder.FROMFILTER=true;
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP removes the activities above an existing HomeActivity in the task.
                // NO_HISTORY keeps this HomeActivity out of the back stack once the user leaves
                // it. The "skip" extra is set to true.
                Intent i = new Intent(getActivity(), HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("skip", true);
                startActivity(i);
                // Passing 0 for both animations makes the switch to HomeActivity instant.
                getActivity().overridePendingTransition(0, 0);
                getActivity().finish();
            }
        });

        customDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDailog.getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        customDailog.setContentView(layout);
        customDailog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With both cancel paths turned off, neither the back key nor a touch outside closes the
        // dialog, so the three listeners above are the only exits.
        customDailog.setCanceledOnTouchOutside(false);
        customDailog.setCancelable(false);
        customDailog.show();
        initData();
        return customDailog;
    }



    public void initData() {
        // Alpha goes from 0 to 1 over 1000 ms, so the content fades in over one second after the
        // dialog is shown.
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
