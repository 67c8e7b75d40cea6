/*
 * Shows a full-screen translucent tutorial overlay whose content fades in, with buttons that lead
 * on to HomeActivity. onAttach stores the host activity in mContext, and onCreate and
 * onCreateDialog both read it, so they depend on onAttach running first. onCreateDialog inflates
 * the layout, wires the click handlers, configures and shows the dialog, and then calls initData
 * to start the fade. The two next controls pass an extra, set DataHolder.IS_CLICK and close the
 * host after a delay, while skip closes it at once.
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

public class MapScreenDialog extends ParentDialog
{
	// INITALIZING VIEWS
	Context mContext;
	BrandonBlkTextView nextText;
	LinearLayout linearLayout;
	Dialog customDailog;	
	FontIcon nextBtn;
	RobotoLightTextView skip;
	VivaApplication mVivaApplication;
	TextFile addToFile;
	// END

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// mContext is assigned only in onAttach, so this relies on onAttach having already run for
		// this fragment.
		addToFile=new TextFile(mContext);
		addToFile.generatefile("tutorial_b5");
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Kept as a Context but cast back to Activity in onCreateDialog to reach the layout
		// inflater, so it must be an Activity.
		mContext=activity;
		mVivaApplication=(VivaApplication)mContext.getApplicationContext();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		customDailog = new Dialog(mContext,android.R.style.Theme_Translucent_NoTitleBar);
		View relativeLayout=((Activity)mContext).getLayoutInflater().inflate(R.layout.map_screen_dialog,null);

		// INITALIZING VIEWS
		nextText=(BrandonBlkTextView)relativeLayout.findViewById(R.id.nextText);
		nextBtn=(FontIcon)relativeLayout.findViewById(R.id.nextBtn);
		skip=(RobotoLightTextView)relativeLayout.findViewById(R.id.skip);
		linearLayout=(LinearLayout)relativeLayout.findViewById(R.id.linearLayout);
		// Starts hidden so that initData can fade it in from nothing.
		linearLayout.setVisibility(View.GONE);
		// END
   
		//SETTING LISTNER
		nextText.setOnClickListener(new View.OnClickListener()
   		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(),HomeActivity.class);
				intent.putExtra("isFromMapScreenDialog", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_in_left);
				DataHolder.IS_CLICK=true;
				// Captured now because getActivity() can return null once the fragment is
				// detached, so the runnable finishes this same activity 500 ms after HomeActivity
				// is started.
				final Activity host = getActivity();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						host.finish();
					}
					}, 500);
			}
		});   		
  
		// Identical to the nextText handler, so a change to one must be made to both.
		nextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(),HomeActivity.class);
				intent.putExtra("isFromMapScreenDialog", true);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_in_left);
				DataHolder.IS_CLICK=true;
				final Activity host = getActivity();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				public void run() {
				host.finish();
				}
				}, 500);
			}
		});
	
		skip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// NO_HISTORY keeps this HomeActivity out of the back stack once the user leaves
				// it. CLEAR_TOP drops any activities above an existing HomeActivity in the task.
				// The 0, 0 transition makes the switch instant before the host finishes.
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
		// Outside touches and the back key cannot close it, so the three click handlers are the
		// only exits.
		customDailog.setCanceledOnTouchOutside(false);
		customDailog.setCancelable(false);
		customDailog.show();
		
		initData();
		return customDailog;
	}
		
	public void initData()
	{
		// Fades from alpha 0 to 1 over 1000 ms. setAnimation only attaches the animation, and
		// switching the layout from GONE to VISIBLE lets it play on the next draw.
		Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
		animation1.setDuration(1000);
		linearLayout.setAnimation(animation1);
		linearLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getActivity().overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
	}

}
