/*
 * Shows a full-screen translucent tutorial overlay whose content fades in, with next and skip
 * controls that both lead to HomeActivity. onAttach stores the host activity in mContext, which
 * onCreate and onCreateDialog read afterwards. onCreateDialog inflates the layout, wires the three
 * handlers, configures and shows the dialog, then calls initData for the fade. Both next controls
 * pass isFromNotificationScreen and finish the host right after starting HomeActivity. Skip
 * launches a history-free HomeActivity without animation.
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

public class NotificationScreenDialog extends ParentDialog
{
	// INITALIZING VIEWS
	Context mContext;
	Dialog customDailog;
	LinearLayout linearLayout;
	BrandonBlkTextView nextText;
	FontIcon nextBtn;
	RobotoLightTextView skip;
	VivaApplication mVivaApplication;
	TextFile addToFile;
	// END

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Depends on mContext having been set by onAttach before this fragment is created.
		addToFile=new TextFile(mContext);
		addToFile.generatefile("tutorial_b7");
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
		View relativeLayout=((Activity)mContext).getLayoutInflater().inflate(R.layout.notification_screen_dialog,null);
		
		// INITALIZING VIEWS
		nextText=(BrandonBlkTextView)relativeLayout.findViewById(R.id.nextText);
		linearLayout=(LinearLayout)relativeLayout.findViewById(R.id.linearLayout);
		// Hidden here so that initData can fade it in from nothing.
		linearLayout.setVisibility(View.GONE);
		skip=(RobotoLightTextView)relativeLayout.findViewById(R.id.skip);
		nextBtn=(FontIcon)relativeLayout.findViewById(R.id.nextBtn);
		// END
		
		//	SETTING LISTENER
		nextText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Next step: opens HomeActivity with isFromNotificationScreen set to true. It uses
				// slide_in_left1 for both the enter and exit animation, finishes the host at once
				// and sets DataHolder.IS_CLICK.
				Intent intent = new Intent(getActivity(), HomeActivity.class);
				intent.putExtra("isFromNotificationScreen", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_in_left1);
				getActivity().finish();
				DataHolder.IS_CLICK=true;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				public void run() {
				}
				}, 900);   
			}
		});
   	
		// Same behaviour as the nextText handler, so both must be kept in step.
		nextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), HomeActivity.class);
				intent.putExtra("isFromNotificationScreen", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_in_left1);
				getActivity().finish();
				DataHolder.IS_CLICK=true;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				public void run() {
				}
				}, 900);   
			}
		});
		
		skip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// NO_HISTORY keeps this HomeActivity out of the back stack after the user leaves
				// it. CLEAR_TOP removes activities above an existing one in the task, and 0, 0
				// disables the transition.
				Intent i = new Intent(getActivity(),HomeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("skip", true);
				startActivity(i);
				getActivity().overridePendingTransition(0, 0);
				getActivity().finish();
			}
		});
		// END

		customDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDailog.getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		customDailog.setContentView(relativeLayout);
		customDailog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// Neither outside touches nor the back key close the overlay, so the user has to pick next
		// or skip.
		customDailog.setCanceledOnTouchOutside(false);
		customDailog.setCancelable(false);
		customDailog.show();
	
		initData();
		return customDailog;
	}
	
		public void initData()
		{
			// Alpha goes from 0 to 1 over 1000 ms and plays when the now-visible layout is next
			// drawn.
			Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
			animation1.setDuration(1000);
			linearLayout.setAnimation(animation1);
			linearLayout.setVisibility(View.VISIBLE);	
		}
		
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			// Sets the slide pair for the host's next transition when this fragment is destroyed.
			getActivity().overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
		}
}
