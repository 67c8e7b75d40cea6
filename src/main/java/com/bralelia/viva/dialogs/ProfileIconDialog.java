/*
 * Plays a timed tutorial step in a full-screen translucent dialog: a blue block shrinks toward the
 * bottom centre, the profile icon appears, and its background starts pulsing. The host activity
 * must implement both Call_profile_page and Profile_icon_listner, because onCreate casts it to
 * each. onCreateDialog builds and shows the dialog and then calls initData. initData wires skip,
 * posts the delayed steps and wires the icon tap. Tapping the icon asks the host to open its
 * profile page and dismisses the dialog.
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
import com.bralelia.viva.interfaces.Call_profile_page;
import com.bralelia.viva.interfaces.Profile_icon_listner;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoLightTextView;

public class ProfileIconDialog extends ParentDialog
{
	// INITALIZING VIEWS
	Context mContext;
	Dialog customDailog;	
	FontIcon profile;
	LinearLayout snapBlue;
	Animation pulse;
	FontIcon profileBackground;
	Profile_icon_listner mProfile_icon_listner;
	Call_profile_page mCall_profile_page;
	VivaApplication mVivaApplication;
	RobotoLightTextView skip;
	TextFile addToFile;
	// END

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host activity does not implement these interfaces.
		mCall_profile_page=(Call_profile_page)getActivity();
		mProfile_icon_listner=(Profile_icon_listner)getActivity();
		// mContext comes only from onAttach, so this needs onAttach to have run first.
		addToFile=new TextFile(mContext);
		addToFile.generatefile("tutorial_b8");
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
		View relativeLayout=((Activity)mContext).getLayoutInflater().inflate(R.layout.profile_icon_dialog,null);
		
		// INITALIZING VIEWS
		profile=(FontIcon)relativeLayout.findViewById(R.id.profile);
		skip=(RobotoLightTextView)relativeLayout.findViewById(R.id.skip);
		profileBackground=(FontIcon)relativeLayout.findViewById(R.id.profileBackground);
		snapBlue=(LinearLayout)relativeLayout.findViewById(R.id.snapBlue);
		// END
  
		customDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDailog.getWindow().getDecorView().setBackgroundResource(R.color.transparent);
		customDailog.setContentView(relativeLayout);
		customDailog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		customDailog.setCanceledOnTouchOutside(false);
		// Back presses and outside touches are ignored, leaving skip and the profile icon as the
		// exits.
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
				// NO_HISTORY keeps this HomeActivity out of the back stack once left. CLEAR_TOP
				// removes activities above an existing HomeActivity, and 0, 0 makes the switch
				// instant.
				Intent i = new Intent(getActivity(),HomeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("skip", true);
				startActivity(i);
				getActivity().overridePendingTransition(0, 0);
				getActivity().finish();
			}
		});
		
		// Attaches the shrink to snapBlue, and the delays posted below are counted from this
		// point.
		Animation fade1 = AnimationUtils.loadAnimation(mContext, R.anim.shrink_center_bottom);
		snapBlue.setAnimation(fade1);
		
		Handler mhandler=new Handler();
		// The timeline from this call runs as follows. At 550 ms the host removes its own profile
		// icon and this dialog shows its icon and background instead. At 800 ms snapBlue is gone.
		// At 2000 ms the background pulse begins.
		mhandler.postDelayed(new Runnable() {
		@Override
		public void run() {
		    	mProfile_icon_listner.dismissProfileIcon();
		    	profile.setVisibility(View.VISIBLE);
		    	profileBackground.setVisibility(View.VISIBLE);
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
		// REVERSE matters only if icon_animation sets a repeat count. The duration is forced to
		// 1000 ms whatever the resource says.
		pulse.setRepeatMode(Animation.REVERSE);
		handler.postDelayed(new Runnable() {
		public void run() {
			profileBackground.startAnimation(pulse);
		}
		}, 2000);		
		
		profile.setOnClickListener(new View.OnClickListener() {
			  @Override
		       public void onClick(View v) {
		              	// The host is asked to open its profile page before this dialog dismisses
		              	// itself.
		              	mCall_profile_page.callProfile();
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
