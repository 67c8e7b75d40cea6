/*
 * Shows a full-screen translucent tutorial overlay whose content fades in, with two next controls
 * leading to HomeActivity and a skip control leading to MapActivity. onAttach stores the host
 * activity in mContext for onCreate and onCreateDialog to use afterwards. onCreateDialog inflates
 * the layout, wires the handlers, shows the non-cancelable dialog and calls initData to start the
 * fade. Both next controls finish the host 500 ms after starting HomeActivity.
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
import com.bralelia.viva.maps.MapActivity;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoLightTextView;

public class ProfileScreenDialog extends ParentDialog
{
	// INITALIZING VIEWS
	Context mContext;
	Dialog customDailog;
	LinearLayout linearLayout;
	BrandonBlkTextView nextText;
	FontIcon nextBtn;
	VivaApplication mVivaApplication;
	RobotoLightTextView skip;
	TextFile addToFile;
	// END

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Relies on mContext, which only onAttach assigns.
		addToFile=new TextFile(mContext);
		addToFile.generatefile("tutorial_b9");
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
		View relativeLayout=((Activity)mContext).getLayoutInflater().inflate(R.layout.profile_screen_dialog,null);

		// INITALIZING VIEWS
		nextText=(BrandonBlkTextView)relativeLayout.findViewById(R.id.nextText);
		nextBtn=(FontIcon) relativeLayout.findViewById(R.id.nextBtn);
		linearLayout=(LinearLayout)relativeLayout.findViewById(R.id.linearLayout);
		// Hidden so that initData can fade it in.
		linearLayout.setVisibility(View.GONE);
		skip=(RobotoLightTextView)relativeLayout.findViewById(R.id.skip);
		// END

		nextText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unlike the nextBtn handler, this one also puts showMap=true alongside
				// isFromProfileScreen, so the two next controls send HomeActivity different
				// extras.
				Intent i = new Intent(getActivity(), HomeActivity.class);
				i.putExtra("isFromProfileScreen", true);
				i.putExtra("showMap", true);
				startActivity(i);
				// push_down_in is used for both the entering and the exiting animation.
				getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_in);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				public void run() {
				getActivity().finish();
				}
				}, 500);       		
			}
		});
	
		nextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getActivity(), HomeActivity.class);
				i.putExtra("isFromProfileScreen", true);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_in);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				public void run() {
				getActivity().finish();
				}
				}, 500);   
			}
		});
		
		skip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Skip goes to MapActivity rather than HomeActivity. NO_HISTORY keeps it out of
				// the back stack once left, CLEAR_TOP removes activities above an existing
				// MapActivity, and 0, 0 removes the transition.
				Intent i = new Intent(getActivity(),MapActivity.class);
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
		// Outside touches and the back key cannot close the overlay.
		customDailog.setCanceledOnTouchOutside(false);
		customDailog.setCancelable(false);
		customDailog.show();
		
		initData();
		return customDailog;
	}

	public void initData()
	{
		// Fades alpha from 0 to 1 over 1000 ms. The fade plays when the layout, now switched to
		// VISIBLE, is next drawn.
		Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
		animation1.setDuration(1000);
		linearLayout.setAnimation(animation1);
		linearLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Gives the host its slide transition when this fragment is destroyed.
		getActivity().overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
	}
}
