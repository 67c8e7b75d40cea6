/*
 * Runs a tutorial overlay as a full-screen translucent dialog that shows the user's events on an
 * auto-scrolling wheel, then moves to a second step that highlights the filter icon. onAttach
 * stores the context and application, and onCreate reads the stored events and resets the shared
 * list, both before onCreateDialog runs. onCreateDialog builds the views and the wheel in
 * initDialogView, then wires the clicks in initData. The Next text and the Next button hide the
 * wheel and start the filter step. The filter icon hands control to the activity, and Skip jumps
 * to HomeActivity. DataHolder.firstWheelArrayList and the static circularLayout hold state shared
 * across these steps.
 */
package com.bralelia.viva.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.bralelia.viva.R;
import com.bralelia.viva.activities.HomeActivity;
import com.bralelia.viva.adapters.TutorialMyCircleLayoutAdapter;
import com.bralelia.viva.app.VivaApplication;
import com.bralelia.viva.circleview.TutorialCircleLayout;
import com.bralelia.viva.interfaces.Call_search_icon;
import com.bralelia.viva.interfaces.Home_icon_listner;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoLightTextView;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONObject;

public class FirstWheelDialog extends ParentDialog implements
        SensorEventListener {

    VivaApplication mVivaApplication;
    View view;
    public Vibrator v;
    Context mContext;
    Dialog customDailog;
    FontIcon filterIcon, filterBackGround, nextBtn;
    BrandonBlkTextView nextText;
    RelativeLayout tapHere;
    LinearLayout linearLayout, wheelLayout, textLayout;
    Animation rotateAnimation, pulse;
    ImageView vinyl, vinyl1;
    Home_icon_listner mHome_icon_listner;
    Call_search_icon mCall_search_icon;
    RobotoLightTextView skip;
    /**
     * Static, so it holds the wheel of the most recently built dialog, and the click handlers
     * pause whichever wheel that is.
     */
    static TutorialCircleLayout circularLayout = null;
    String eventId;
    String eventsData;
    TextFile addToFile;
    AQuery aq;
    private Sensor accelerometer;
    private SensorManager sensorManager;
    private float vibrateThreshold = 0;
    private int ntfCount = 0;
    Timer timer = new Timer();
    Boolean timerRunning = false;

    /**
     * Relies on onAttach having already set mContext and mVivaApplication. The host activity must
     * implement both listener interfaces, or the casts throw ClassCastException.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addToFile = new TextFile(mContext);
        // Passes the first tutorial step tag; the Next handlers later pass "tutorial_b2".
        addToFile.generatefile("tutorial_b1");
        mHome_icon_listner = ((Home_icon_listner) getActivity());
        mCall_search_icon = (Call_search_icon) getActivity();
        eventsData = mVivaApplication.getUserData(DataHolder.EVENTS);
        // Starts from an empty list, so initDialogView can read its size even when there is no
        // stored event data.
        DataHolder.firstWheelArrayList = new ArrayList<>();

    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mVivaApplication = (VivaApplication) mContext.getApplicationContext();
    }

    /**
     * The order matters because initData attaches listeners to views that initDialogView binds.
     * The dialog returned is the one initDialogView has already shown.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        initDialogView();
        initData();

        return customDailog;
    }

    /**
     * Runs once from onCreateDialog and again after Next. On each call it fades the content in
     * over 2000 ms and replaces the click listeners.
     */
    public void initData() {

        final Handler handler = new Handler();
        AlphaAnimation inAnimation = new AlphaAnimation(0, 1);
        inAnimation.setDuration(2000);
        linearLayout.setAnimation(inAnimation);
        linearLayout.setVisibility(View.VISIBLE);
        // This is false on the first call. After Next makes the filter icon visible, the re-run
        // schedules the pulse to start 2000 ms later, when the fade-in has finished.
        if (filterIcon.getVisibility() == View.VISIBLE) {
            pulse = AnimationUtils.loadAnimation(mContext, R.anim.icon_animation);
            pulse.setDuration(1000);
            handler.postDelayed(new Runnable() {
                public void run() {
                    filterBackGround.startAnimation(pulse);
                }
            }, 2000);
        }

        filterIcon.setOnClickListener(new View.OnClickListener() {

            // Asks the host activity to open its filter, then dismisses the dialog after 200 ms.
            public void onClick(View v) {
                mCall_search_icon.callFilter();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }, 200);
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {

            // Starts the shrink animation on the wheel, then after 450 ms switches to the filter
            // step. The delay lets the animation run before the wheel is hidden.
            public void onClick(View v) {
                Animation myFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.shrink_center_top);
                wheelLayout.setAnimation(myFadeOutAnimation);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mHome_icon_listner.dismissHomeIcon();
                        linearLayout.setVisibility(View.GONE);
                        wheelLayout.setVisibility(View.GONE);
                        textLayout.setVisibility(View.GONE);
                        addToFile.generatefile("tutorial_b2");
                        filterIcon.setVisibility(View.VISIBLE);
                        tapHere.setVisibility(View.VISIBLE);
                        filterBackGround.setVisibility(View.VISIBLE);
                        // Re-running initData fades the overlay back in and starts the filter
                        // pulse, because filterIcon is now visible.
                        initData();
                        circularLayout.pauseAutoScroll();
                        // Emptying the shared list leaves nothing from this tutorial behind for
                        // other screens that read DataHolder.
                        DataHolder.firstWheelArrayList.clear();

                    }
                }, 450);

            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {

            // Does exactly what the Next text does, so tapping either control leads to the same
            // filter step.
            public void onClick(View v) {
                Animation myFadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.shrink_center_top);
                wheelLayout.setAnimation(myFadeOutAnimation);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mHome_icon_listner.dismissHomeIcon();
                        linearLayout.setVisibility(View.GONE);
                        wheelLayout.setVisibility(View.GONE);
                        textLayout.setVisibility(View.GONE);
                        addToFile.generatefile("tutorial_b2");
                        filterIcon.setVisibility(View.VISIBLE);
                        tapHere.setVisibility(View.VISIBLE);
                        filterBackGround.setVisibility(View.VISIBLE);
                        initData();
                        circularLayout.pauseAutoScroll();
                        DataHolder.firstWheelArrayList.clear();

                    }
                }, 450);
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {

            // Opens HomeActivity in a fresh task with the extra "skip" set to true, then finishes
            // the current activity with no transition animation.
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("skip", true);
                startActivity(i);
                getActivity().overridePendingTransition(0, 0);
                getActivity().finish();
                // Calls the lifecycle methods directly, then stops the wheel's auto-scroll and
                // empties the shared event list.
                onPause();
                onStop();
                onDestroy();
                circularLayout.pauseAutoScroll();
                DataHolder.firstWheelArrayList.clear();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sensor readings and accuracy changes have no effect in this dialog.
     */
    public void onSensorChanged(SensorEvent event) {
    }


    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    
    
    /**
     * Inflates the overlay, fills the wheel adapter from the stored events, positions the wheel
     * vertically from the screen height and the presence of hardware keys, then configures and
     * shows the dialog.
     */
    public void initDialogView() {

        customDailog = new Dialog(mContext,
                android.R.style.Theme_Translucent_NoTitleBar);
        view = ((Activity) mContext).getLayoutInflater().inflate(
                R.layout.first_wheel_dialog, null);

        nextText = (BrandonBlkTextView) view.findViewById(R.id.nextText);
        nextBtn = (FontIcon) view.findViewById(R.id.nextBtn);
        skip = (RobotoLightTextView) view.findViewById(R.id.skip);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        filterBackGround = (FontIcon) view.findViewById(R.id.filterIconBackground);
        wheelLayout = (LinearLayout) view.findViewById(R.id.wheelLayout);
        textLayout = (LinearLayout) view.findViewById(R.id.textLayout);
        filterIcon = (FontIcon) view.findViewById(R.id.filterIcon);
        tapHere = (RelativeLayout) view.findViewById(R.id.tap_here);
        vinyl = (ImageView) view.findViewById(R.id.wheel);
        vinyl1 = (ImageView) view.findViewById(R.id.wheelBack);

        circularLayout = (TutorialCircleLayout) view.findViewById(R.id.circularLayout);
        TutorialMyCircleLayoutAdapter ad = new TutorialMyCircleLayoutAdapter();
        ad.clearData();

        // The length check reads the application data again, but the parse uses eventsData, which
        // onCreate stored.
        if (mVivaApplication.getUserData(DataHolder.EVENTS).length() > 0) {
            JSONObject data = null;
            try {
                data = new JSONObject(eventsData);
                // If the JSON constructor throws, the list keeps its earlier contents. If parsing
                // throws after this clear, the list stays empty. In both cases the error is only
                // printed.
                DataHolder.firstWheelArrayList.clear();
                DataHolder.firstWheelArrayList = ParseUtility
                        .parseAllEventsList(data);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With 1 to 7 events, each event is added 8 times. For example, 3 events give 24 adapter
        // entries, while the wheel is still set to 8 children.
        if (DataHolder.firstWheelArrayList.size() > 0 && DataHolder.firstWheelArrayList.size() < 8) {

            // Repeat the few events so the wheel is filled
            for (int j = 0; j < 8; j++) {
                for (int i = 0; i < DataHolder.firstWheelArrayList.size(); i++) {
                    ad.add(R.drawable.default_icon, DataHolder.firstWheelArrayList.get(i));
                }
            }
            circularLayout.setAdapter(ad);
            circularLayout.setChildrenCount(8);
            circularLayout.setRadius(46);
        } else {
            // With 8 or more events, only the first 8 are used; with none, the wheel stays empty.
            for (int i = 0; i < 8 && i < DataHolder.firstWheelArrayList.size(); i++) {
                ad.add(R.drawable.default_icon, DataHolder.firstWheelArrayList.get(i));

            }

            circularLayout.setAdapter(ad);
            circularLayout.setChildrenCount(8);
            circularLayout.setRadius(46);

        }

        // Uses the display height in pixels to choose the vertical offset below.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        boolean hasMenuKey = ViewConfiguration.get(getActivity().getApplicationContext()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        String deviceName = Build.MANUFACTURER + Build.MODEL;
        // The device name joins Build.MANUFACTURER and Build.MODEL with no separator. A match gets
        // the height/1.6 offset, and this branch sets nothing else on the wheel.
        if(deviceName.equals("GooglePixel XL"))
        {
            circularLayout.setOffsetY(-(int) (height / 1.6));

        }else
        {
            // Devices with neither a permanent menu key nor a back key take this branch. For
            // example, a height of 2400 gives -(int)(2400/1.6) = -1500, and 2000 gives
            // -(int)(2000/1.7) = -1176.
            if (!hasMenuKey && !hasBackKey)
            {
                if (height > 2300)
                {
                    circularLayout.setOffsetY(-(int) (height / 1.6));
                }
                else
                {
                    circularLayout.setOffsetY(-(int) (height / 1.7));
                }
            }
            else{
            // Devices with hardware keys use the larger divisors. For example, a height of 2000
            // gives -(int)(2000/1.8) = -1111.
            if (height > 2300)
            {
                circularLayout.setOffsetY(-(int) (height / 1.81));
            }

            else
            {
                circularLayout.setOffsetY(-(int) (height / 1.8));
            }
            }

            // Makes the wheel visible, restarts its auto-scroll and redraws it once the offset is
            // set.
            circularLayout.setVisibility(View.VISIBLE);
            circularLayout.resumeAutoScroll();
            circularLayout.invalidate();
        }

        // The dialog shows the inflated view on a transparent window across the full screen.
        customDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDailog.getWindow().getDecorView().setBackgroundResource(R.color.transparent);
        customDailog.setContentView(view);
        customDailog.getWindow().setLayout(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // With both cancel paths turned off, the dialog can only be closed through its own
        // controls.
        customDailog.setCanceledOnTouchOutside(false);
        customDailog.setCancelable(false);
        customDailog.show();


    }

}
