/*
 * Plays a timed tutorial step in a full-screen translucent dialog: a blue block shrinks away, the
 * notification icon appears in its place, and the icon's background then pulses. The host activity
 * must implement both Call_notification_page and Notification_icon_listner, since onCreate casts
 * it to each. onCreateDialog inflates, configures and shows the dialog, then calls initData.
 * initData wires skip, schedules the timed steps on Handlers and wires the icon tap. Tapping the
 * icon asks the host to open its notification page and then dismisses the dialog.
 */
package com.bralelia.viva.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.bralelia.viva.R;
import com.bralelia.viva.activities.HomeActivity;
import com.bralelia.viva.app.VivaApplication;
import com.bralelia.viva.interfaces.Call_notification_page;
import com.bralelia.viva.interfaces.Notification_icon_listner;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoLightTextView;

public class NotificationIconDialog extends ParentDialog
{
	// INITALIZING VIEWS
	Context mContext;
	Dialog customDailog	;
	FontIcon notification;
	LinearLayout snapBlue;
	Animation pulse;
	FontIcon notificationBackground;
	Call_notification_page mNotification_page;
	Notification_icon_listner mNotification_icon_listner;
	VivaApplication mVivaApplication;
	RobotoLightTextView skip;
	TextFile addToFile;
	// END

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A ClassCastException here means the host activity lacks one of the two interfaces.
		mNotification_page=(Call_notification_page)getActivity();
		mNotification_icon_listner=(Notification_icon_listner)getActivity();
		// Reads mContext, which only onAttach sets, so onAttach must already have run.
		addToFile=new TextFile(mContext);
		addToFile.generatefile("tutorial_b6");
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mContext=activity;
		mVivaApplication=(VivaApplication)mContext.getApplicationContext();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		customDailog = new Dialog(mContext,android.R.style.Theme_Translucent_NoTitleBar);
		// The cast needs mContext to be an Activity, which holds because onAttach stores the
		// Activity it receives.
		View relativeLayout=((Activity)mContext).getLayoutInflater().inflate(R.layout.notification_icon_dialog,null);

		// INITALIZING VIEWS
		notification=(FontIcon)relativeLayout.findViewById(R.id.notification);  
		notificationBackground=(FontIcon)relativeLayout.findViewById(R.id.notificationBackground);
		snapBlue=(LinearLayout)relativeLayout.findViewById(R.id.snapBlue);
		skip=(RobotoLightTextView)relativeLayout.findViewById(R.id.skip);
		// END

		customDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDailog.getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		customDailog.setContentView(relativeLayout);
		customDailog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// Non-cancelable, so tapping the icon or skip are the only ways to leave this step.
		customDailog.setCanceledOnTouchOutside(false);
		customDailog.setCancelable(false);
		customDailog.show();
		
		initData();
		return customDailog;
	}
	
	public void initData()
	{
		skip.setOnClickListener(new View.OnClickListener()
		   {
					@Override
							public void onClick(View v)
			                 {
							// NO_HISTORY keeps this HomeActivity out of the back stack after the
							// user leaves it. CLEAR_TOP removes activities above an existing one
							// in the task, and 0, 0 turns off the transition.
							Intent i = new Intent(getActivity(),HomeActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							 i.putExtra("skip", true);
							startActivity(i);
							getActivity().overridePendingTransition(0, 0);
							getActivity().finish();
			                 }
							});
			
		// The shrink is attached to snapBlue here, and the delays posted below are all measured
		// from this call.
		Animation fade1 = AnimationUtils.loadAnimation(mContext, R.anim.shrink_bottom_right);
		snapBlue.setAnimation(fade1);
			
		Handler mHandler=new Handler();
		// The timeline from this call runs as follows. At 550 ms the host is told to dismiss its
		// own notification icon, and this dialog's icon and background become visible in its
		// place. At 800 ms snapBlue is removed. At 2000 ms the pulse starts.
		mHandler.postDelayed(new Runnable()
		{
		@Override
		public void run()
		{
		mNotification_icon_listner.dismissNotificationIcon();
		notification.setVisibility(View.VISIBLE);
		notificationBackground.setVisibility(View.VISIBLE);
		}
		}, 550);
		
		Handler handler =new Handler();
		handler.postDelayed(new Runnable() {
		public void run() {
			snapBlue.setVisibility(View.GONE);
		}
		}, 800);  
		
		pulse = AnimationUtils.loadAnimation(mContext, R.anim.icon_animation);
		pulse.setDuration(1000);
		// REVERSE only affects a repeating animation, so any repeat count comes from the
		// icon_animation resource. setDuration overrides the resource's length with 1000 ms.
		pulse.setRepeatMode(Animation.REVERSE);
		handler.postDelayed(new Runnable() {
		public void run() {
		notificationBackground.startAnimation(pulse);
		}
		}, 2000);		
		
		   notification.setOnClickListener(new View.OnClickListener() {
				
		@Override
		 public void onClick(View v) {
		// The host opens its notification page before this dialog is dismissed.
		mNotification_page.callNotification();
		dismiss();
		}
		});
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getActivity().overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
	}	
	
}
