/*
 * Renders story rows for an Android list and drives the actions a row offers: viewing profiles,
 * opening links, sharing, editing, deleting, reporting, and marking events as interested or going.
 * getView binds each row and wires its taps to one of three option dialogs, chosen by whether the
 * story is a draft, an event or a plain story. Event actions first fetch the event detail; that
 * callback reads the shared isInterestedClicked and isShare flags to pick the follow-up request,
 * and the interested and going callbacks then update mEventDetail, the DataHolder event list and
 * the cached events JSON. Delete and report requests follow their confirmation dialogs, and a
 * status of 500 in any response sends the user to login.
 */
package com.bralelia.viva.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.squareup.picasso.Picasso;
import com.bralelia.viva.R;
import com.bralelia.viva.activities.EventDetailActivity;
import com.bralelia.viva.activities.FriendDetailActivity;
import com.bralelia.viva.activities.InviteFriendsActivity;
import com.bralelia.viva.activities.LoginActivity;
import com.bralelia.viva.activities.NewStoryActivity;
import com.bralelia.viva.app.VivaApplication;
import com.bralelia.viva.interfaces.BolckFriendCallback;
import com.bralelia.viva.models.EventDetail;
import com.bralelia.viva.models.Stories;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.RoundedBitmap;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.Opensans_semibold;
import com.bralelia.viva.widgets.RobotoBoldTextView;
import com.bralelia.viva.widgets.RobotoLightTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Array-backed adapter whose context must be an Activity, because many handlers cast it to start
 * screens with fade transitions or to finish it on logout. getView must run before getEventDetail,
 * because aquery is first assigned there.
 */
public class StoriesAdapterNew extends ArrayAdapter<Stories> {
	/**
	 * Same list handed to the ArrayAdapter superclass, so when deleteStoryCallback removes an
	 * entry here the count the adapter reports changes with it.
	 */
	private List<Stories> stories;
	private Context context;
	/**
	 * Created anew on each getView call and used by getEventDetail and its follow-up requests; it
	 * stays null until the first row is bound.
	 */
	AQuery aquery;
	String token;
	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		protected LinearLayout userName;
		protected ImageView userImage;
		protected ImageView storyImage;
		protected Opensans_semibold firstName;
		protected Opensans_semibold lastName;
		protected RobotoBoldTextView storyTitle;
		protected Opensans_semibold storyPostedDate;
		protected RobotoLightTextView storyPost;
		protected RobotoLightTextView storylink;
		protected FontIcon storyOptions;
	}
	/**
	 * Shared by the delete and report confirmation dialogs; each call to showDeleteDialog or
	 * reportDialog replaces it, so only the latest dialog can be dismissed through it.
	 */
	Dialog BlockDialog;
	/**
	 * Built once in the constructor; getView uses it to load story images with the memory and file
	 * caches.
	 */
	AQuery aq;
	String pflPic;
	View view;
	public Dialog ReportDialog;
	public Dialog StoryOptionsDialog;
	private static RecyclerView horizontalList;
	EditText post;
	TextView addpost;
	ProgressDialog mProgressDialog;
	TextView cancelReport;
	private NotificationAdapter mNotificationAdapter;
	/**
	 * Hold the header fields of the cached events JSON between reading it and rebuilding it in the
	 * going and interested callbacks; they keep their earlier values when the cached JSON cannot
	 * be parsed.
	 */
	int hasNewNotification, eventsCount, wheelDataStatus, isPinSet;
	String eventsData, action, latitude, longitude, wheelMessage, strPost;
	/**
	 * Set by getEventDetailCallback and then read and changed by goingCallback and
	 * interestedCallback, so those callbacks depend on a detail having been loaded first.
	 */
	EventDetail mEventDetail;
	TextFile addToFile;
	/**
	 * Must be set through setInterface before a delete empties the list, since deleteStoryCallback
	 * calls it without a null check.
	 */
	BolckFriendCallback mBolckFriendCallback;
	/**
	 * Written by getView and by the story image callback; it always ends up holding a rounded copy
	 * of the default avatar.
	 */
	Bitmap userImageBitmap;
	VivaApplication mVivaApplication;
	/**
	 * Select the branch getEventDetailCallback runs: interested wins if set, then share, otherwise
	 * going.
	 */
	Boolean isInterestedClicked = false;
	Boolean isShare = false;
	Stories mStories;

	

	public void setInterface(BolckFriendCallback mInterface) {

		mBolckFriendCallback = mInterface;

	}

	/**
	 * Keeps the caller's list, context, token and profile picture and builds the helpers that the
	 * dialogs and requests share; the three Boolean flags are accepted but not stored.
	 */
	public StoriesAdapterNew(Context context, int textViewResourceId,
			List<Stories> objects, String pflPic, String token,
			Boolean isFromMyStories, Boolean isFromUserStories,
			Boolean isFromSearchStories) {
		super(context, textViewResourceId, objects);

		this.stories = objects;
		this.context = context;
		this.token = token;
		this.pflPic = pflPic;
		aq = new AQuery(context);
		mProgressDialog = new ProgressDialog(context);
		// The cast requires the application object to be a VivaApplication; its user data supplies
		// the token, name and cached events used by the requests.
		mVivaApplication = (VivaApplication) context.getApplicationContext();
		addToFile = new TextFile(context);

	}

	/**
	 * Reuses convertView through the ViewHolder tag, then fills title, date, description and
	 * images and attaches click handlers that capture this row's Stories object. The shared view
	 * field is overwritten on every call.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		view = convertView;
		final ViewHolder holder;
		final Bitmap defaultImage;
		if (view == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			view = vi.inflate(R.layout.stories_list_item, null);
			holder = new ViewHolder();
			holder.userName = (LinearLayout) view.findViewById(R.id.userName);
			holder.userImage=(ImageView)view.findViewById(R.id.userImage);
			holder.storyImage=(ImageView)view.findViewById(R.id.storyImage);
			holder.firstName = (Opensans_semibold) view
					.findViewById(R.id.firstName);
			holder.lastName = (Opensans_semibold) view
					.findViewById(R.id.lastName);
			holder.storyTitle = (RobotoBoldTextView) view
					.findViewById(R.id.storyTitle);
			holder.storyPostedDate = (Opensans_semibold) view
					.findViewById(R.id.storyPostedDate);
			holder.storyPost = (RobotoLightTextView) view
					.findViewById(R.id.storyPost);
			holder.storylink = (RobotoLightTextView) view
					.findViewById(R.id.storyLink);
			holder.storyOptions = (FontIcon) view
					.findViewById(R.id.storyOptions);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The listeners below capture this local object, so each recycled row acts on the story it
		// currently shows.
		final Stories mStories = stories.get(position);
		final int mPosition=position;
		aquery = new AQuery(context);
		holder.firstName.setText(mStories.name);
		// The length check runs before the draft check, so a draft whose title is over 40
		// characters shows its cut, upper-cased title with "..." rather than "DRAFT". For example,
		// a 50-character title is cut with a limit of 40 and shown with three dots.
		if (mStories.storyTitle.length() > 40) {

			String title = GeneralUtil.getSafeSubstring(mStories.storyTitle, 40);

			holder.storyTitle.setText(title.toUpperCase()+"...");
			holder.storyTitle.setTextColor(context.getResources().getColor(
					R.color.white));
		} else {
			if (mStories.isDraft == 1) {
				holder.storyTitle.setText("DRAFT");
				holder.storyTitle.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				holder.storyTitle.setText(mStories.storyTitle.toUpperCase());
				holder.storyTitle.setTextColor(context.getResources().getColor(
						R.color.white));
			}
		}
		// Drafts have no posting date to show, so they get the fixed label; other stories get
		// their date formatted by GeneralUtil.convertDateEvent.
		if (mStories.isDraft == 1) {
			holder.storyPostedDate.setText("Draft");
		} else {
			holder.storyPostedDate.setText(GeneralUtil
					.convertDateEvent(mStories.storyDate));
		}
		String textTest;
		// Descriptions over 200 characters are cut with a limit of 197, leaving room for the three
		// dots; a 250-character description is therefore shortened, while one of exactly 200 is
		// shown whole.
		if(mStories.storyDescription.length()>200){
			String  message = GeneralUtil.getSafeSubstring(mStories.storyDescription, 197);
			
			 textTest = message+"...";
		}
		else{
			 textTest =mStories.storyDescription;
		}

		// Adds the "Open Link" tail to the description when the story has a link or is an event.
		spannableTextView(holder.storyPost,textTest,mStories.storyLink,mStories.isEvent,mStories.storyId);

		// The avatar is decoded and rounded on every bind; it serves as the profile image fallback
		// here and as the story image fallback in the callback below.
		defaultImage = BitmapFactory.decodeResource(context.getResources(),R.drawable.redman);
		userImageBitmap=GeneralUtil.getRoundedBitmap(defaultImage);
		// A non-empty user image URL is trimmed and loaded by Picasso with a round transform.
		// Otherwise the fallback is set explicitly, so a recycled row does not keep the previous
		// story's avatar.
		if (mStories.userImage.length() > 0){
			 Picasso.with(context)
	         .load(mStories.userImage.trim())
	         .transform(new RoundedBitmap())
	         .into(holder.userImage);
		}		
		else{
			holder.userImage.setImageBitmap(userImageBitmap);
		}

		// The avatar and the name block both open the poster's profile through its userId.
		holder.userImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,
						FriendDetailActivity.class);
				i.putExtra("friendId", mStories.userId);
				Activity activity = (Activity) context;
				context.startActivity(i);
				activity.overridePendingTransition(R.anim.fadein,
						R.anim.fadein);

			}
		});
		holder.userName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,
						FriendDetailActivity.class);
				i.putExtra("friendId", mStories.userId);
				Activity activity = (Activity) context;
				context.startActivity(i);
				activity.overridePendingTransition(R.anim.fadein,
						R.anim.fadein);
			}
		});
		// The title and the story image open the story link in an external viewer; a story with an
		// empty link ignores these taps.
		holder.storyTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if (mStories.storyLink.length() > 0) {
					String linkUrl;
					if (mStories.storyLink.toString().startsWith("http://")) {
						 linkUrl = mStories.storyLink.toString();
					} else if (mStories.storyLink.toString().startsWith("https://")) {
						 linkUrl = mStories.storyLink.toString();
					} else {
						 linkUrl = "http://" + mStories.storyLink.toString();
					}

					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(linkUrl));
					context.startActivity(i);
				
				}
			}
		});
		holder.storyImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if (mStories.storyLink.length() > 0) {
					String linkUrl;
					if (mStories.storyLink.toString().startsWith("http://")) {
						 linkUrl = mStories.storyLink.toString();
					} else if (mStories.storyLink.toString().startsWith("https://")) {
						 linkUrl = mStories.storyLink.toString();
					} else {
						 linkUrl = "http://" + mStories.storyLink.toString();
					}

					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(linkUrl));
					context.startActivity(i);
				
				}
			}
		});
		// Story image is hidden when it cannot be loaded
		aq.id(holder.storyImage).image(mStories.storyImage, true, true, 400, 0, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
        		if (bm != null) {
        			holder.storyImage.setImageBitmap(bm);
        			holder.storyImage.setVisibility(View.VISIBLE);
        		} else {
        			// A failed load still sets the fallback bitmap before hiding the view, so a
        			// recycled row does not keep the previous story's image.
        			userImageBitmap = GeneralUtil.getRoundedBitmap(defaultImage);
        			holder.storyImage.setImageBitmap(userImageBitmap);
        			holder.storyImage.setVisibility(View.GONE);
        		}
            }
		});
		// Uses the literal action string, which is the value of Intent.ACTION_VIEW, so it behaves
		// the same as the other link handlers.
		holder.storylink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if (mStories.storyLink.length() > 0) {
					String linkUrl;
					if (mStories.storyLink.toString().startsWith("http://")) {
						 linkUrl = mStories.storyLink.toString();
					} else if (mStories.storyLink.toString().startsWith("https://")) {
						 linkUrl = mStories.storyLink.toString();
					} else {
						 linkUrl = "http://" + mStories.storyLink.toString();
					}
					Intent i = new Intent("android.intent.action.VIEW",
							Uri.parse(linkUrl));
					context.startActivity(i);
				
				}
			}
		});
		// The draft check comes first, so a draft event still gets the draft menu; an isEvent
		// value other than 0 or 1 opens no menu.
		holder.storyOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(mStories.isDraft==1){
					showStoryOptionsDialogForDraft(mStories.isCreateByMe,
							mStories.storyId, mStories.storyDescription, mStories.storyImage,
							mStories.storyLink, mStories.storyTitle, mStories.firstName, mStories.lastName,mPosition);
				}
				else if(mStories.isEvent==1){
					showStoryOptionsDialogForEvent(mStories.isCreateByMe,
							mStories.storyId, mStories.storyDescription, mStories.storyImage,
							mStories.storyLink, mStories.storyTitle, mStories.firstName, mStories.lastName,mPosition);
				}else if(mStories.isEvent==0){
					showStoryOptionsDialog(mStories.isCreateByMe,
							mStories.storyId, mStories.storyDescription, mStories.storyImage,
							mStories.storyLink,  mStories.storyTitle, mStories.firstName, mStories.lastName,mPosition);

				}
				
			}
		});

		return view;
	}

	/**
	 * Builds the bottom-sheet menu for a plain story. Website, share-to-Viva and
	 * share-to-other-apps are offered to everyone, and the author also gets edit and delete in
	 * place of report. The dialog is stored in StoryOptionsDialog, which each of its handlers
	 * dismisses.
	 */
	public void showStoryOptionsDialog(final int isCreatedByMe,
			final String storyId, final String storyDesc,
			final String storyImage, final String storyLink,
			 final String storyTitle, String firstName, String lastName,final int position) {
		LinearLayout goToWebsite, editStory, deleteStory, report;
		// Replaces any earlier options dialog in the shared field; the handlers below dismiss
		// whichever dialog the field holds at click time.
		StoryOptionsDialog = new Dialog(context, R.style.viva_Dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_stories_options, null);
		goToWebsite = (LinearLayout) view.findViewById(R.id.goToWebsite);
		LinearLayout shareToViva = (LinearLayout) view.findViewById(R.id.shareToViva);
		LinearLayout shareToOtherApps = (LinearLayout) view.findViewById(R.id.shareToOtherApps);
		editStory = (LinearLayout) view.findViewById(R.id.editStory);
		deleteStory = (LinearLayout) view.findViewById(R.id.deleteStory);
		report = (LinearLayout) view.findViewById(R.id.report);

		// An empty link hides the website row, so its handler below only runs when a link exists.
		if (storyLink.length() > 0) {
			goToWebsite.setVisibility(View.VISIBLE);
		} else {
			goToWebsite.setVisibility(View.GONE);
		}
		goToWebsite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StoryOptionsDialog.dismiss();
				Log.d("website", storyLink.toString());
				String linkUrl;
				if (storyLink.toString().startsWith("http://")) {
					 linkUrl = storyLink.toString();
				} else if (storyLink.toString().startsWith("https://")) {
					 linkUrl = storyLink.toString();
				} else {
					 linkUrl = "http://" + storyLink.toString();
				}

				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(linkUrl));
				context.startActivity(i);
			}
		});
		
		// Sharing inside the app opens InviteFriendsActivity with the story fields and
		// isShare=true; without a network connection the menu stays open and a toast explains why.
		shareToViva.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GeneralUtil.isNetworkAvailable(context)) {
					StoryOptionsDialog.dismiss();
					Intent i = new Intent(context, InviteFriendsActivity.class);
					i.putExtra("storyId", storyId);
					i.putExtra("storyTitle", storyTitle);
					i.putExtra("storyDesc", storyDesc);
					i.putExtra("storyLink", storyLink);
					i.putExtra("storyImage", storyImage);
					i.putExtra("isShare", true);
					Log.v("vivaStoryImage", storyImage);
					Activity activity = (Activity) context;
					context.startActivity(i);
					activity.overridePendingTransition(R.anim.fadein,
							R.anim.fadein);
				} else {
					showToast("Viva needs an internet connection to share stories to your followers.");
				}

			}
		});

		// The share text uses the user's name from VivaApplication and the story title, and adds
		// the story link only when one exists. Each tap also records "story_share_other" through
		// TextFile.generatefile.
		shareToOtherApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoryOptionsDialog.dismiss();
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");

				if (storyLink.length() > 0) {
					Log.d("storyLink", storyLink);
					shareIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									mVivaApplication.getUserData(DataHolder.NAME)
											+ " wants to share \""
											+ storyTitle
											+ "\" with you. Read more at \""
											+ storyLink
											+ "\" Take a spin at www.get-the-app.example.");
					context.startActivity(Intent.createChooser(shareIntent, "Share Story"));
				} else {
					Log.d("storyLink", "NoStoryLink");
					shareIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									mVivaApplication.getUserData(DataHolder.NAME)
											+ " wants to share \""
											+ storyTitle
											+ "\" with you. Read more on Viva! Take a spin at www.get-the-app.example.");
					context.startActivity(Intent.createChooser(shareIntent, "Share Story"));
				}
				addToFile.generatefile("story_share_other");

			}
		});

		// Edit and delete listeners are attached only for the author's own stories; for other
		// stories those rows keep whatever visibility the layout gives them and do nothing when
		// tapped.
		if (isCreatedByMe == 1) {
			editStory.setVisibility(View.VISIBLE);
			deleteStory.setVisibility(View.VISIBLE);
			report.setVisibility(View.GONE);
		
			editStory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StoryOptionsDialog.dismiss();
					Intent i = new Intent(context, NewStoryActivity.class);
					i.putExtra("isEditStory", true);
					i.putExtra("storyId", storyId);
					i.putExtra("storyTitle", storyTitle);
					i.putExtra("storyDesc", storyDesc);
					i.putExtra("storyLink", storyLink);
					i.putExtra("storyImage", storyImage);
					Log.v("vivaStoryImage", storyImage);
					Activity activity = (Activity) context;
					context.startActivity(i);
					activity.overridePendingTransition(R.anim.fadein,
							R.anim.fadein);
				}
			});
			deleteStory.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StoryOptionsDialog.dismiss();
					showDeleteDialog(storyId, position,false);

				}
			});
		}
		
		// Report opens a confirmation dialog first; the report form itself comes from
		// showReportDialog.
		report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StoryOptionsDialog.dismiss();
				reportDialog(storyId, position);
			}
		});

		// Places the menu at the bottom of the screen, full width, over a transparent background;
		// the three option dialogs use the same window setup.
		StoryOptionsDialog.setContentView(view);

		Window window = StoryOptionsDialog.getWindow();

		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);
		StoryOptionsDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		StoryOptionsDialog.getWindow().setLayout(
				android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		StoryOptionsDialog.show();

	}

	
	 /**
	  * Builds the bottom menu for an event story. Its actions either open EventDetailActivity or
	  * set the shared flags and call getEventDetail, whose callback then performs the interested,
	  * share or going request.
	  */
	 private void showStoryOptionsDialogForEvent(final int isCreatedByMe, final String storyId,
			final String storyDesc, final String storyImage, final String storyLink, final String storyTitle, final String firstName, final String lastName,final int position) {
		
		LinearLayout viewEvent, interested,report,going,shareEvent;
		 StoryOptionsDialog = new Dialog(context, R.style.viva_Dialog);
		 View view = LayoutInflater.from(context).inflate(
				 R.layout.dialog_stories_option_for_event, null);
		 viewEvent=(LinearLayout)view.findViewById(R.id.viewEvent);
		 interested=(LinearLayout)view.findViewById(R.id.interested);
		 going=(LinearLayout)view.findViewById(R.id.going);
		 shareEvent=(LinearLayout)view.findViewById(R.id.shareEvent);
		 report=(LinearLayout)view.findViewById(R.id.report);
		 viewEvent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					StoryOptionsDialog.dismiss();
					Intent i = new Intent(context,EventDetailActivity.class);
					i.putExtra("eventId", storyId);
					Activity activity = (Activity) context;
					context.startActivity(i);
					activity.overridePendingTransition(R.anim.fadein,R.anim.fadein);
				}
			});
			// Only isInterestedClicked is set here; a leftover isShare value does not matter
			// because the callback tests interest first.
			interested.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (GeneralUtil.isNetworkAvailable(context)) {
						StoryOptionsDialog.dismiss();
						isInterestedClicked = true;
						getEventDetail(storyId);
					} else {
						showToast("Viva needs an internet connection to perform this action.");
					}

				}
			});

			// The going branch is what getEventDetailCallback runs when both flags are false,
			// which is why they are cleared before the request.
			going.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StoryOptionsDialog.dismiss();
					if (GeneralUtil.isNetworkAvailable(context)) {
						StoryOptionsDialog.dismiss();
						// Flags left by a failed share or interest must not turn going into them.
						isInterestedClicked = false;
						isShare = false;
						getEventDetail(storyId);
					} else {
						showToast("Viva needs an internet connection to perform this action.");
					}

				}
			});

			// Clearing isInterestedClicked makes sure the callback reaches the share branch rather
			// than the interest branch.
			shareEvent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (GeneralUtil.isNetworkAvailable(context)) {
						StoryOptionsDialog.dismiss();
						isInterestedClicked = false;
						isShare = true;
						getEventDetail(storyId);
					} else {
						showToast("Viva needs an internet connection to share stories to your followers.");
					}

				}
			});
			// The author's own events hide the report row; its listener is still attached below.
			if (isCreatedByMe == 1) {
				report.setVisibility(View.GONE);
			}
			report.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StoryOptionsDialog.dismiss();
					reportDialog(storyId, position);

				}
			});
			StoryOptionsDialog.setContentView(view);
			Window window = StoryOptionsDialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.BOTTOM;
			window.setAttributes(wlp);
			StoryOptionsDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			StoryOptionsDialog.getWindow().setLayout(
					android.view.WindowManager.LayoutParams.MATCH_PARENT,
					android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			StoryOptionsDialog.show();

	}

	 /**
	  * Builds the bottom menu for a draft: posting opens NewStoryActivity with the draft's fields
	  * and no isEditStory extra, while deleting goes through the same confirmation used for
	  * stories, with draft wording.
	  */
	 private void showStoryOptionsDialogForDraft(final int isCreatedByMe, final String storyId,
			final String storyDesc, final String storyImage, final String storyLink, final String storyTitle, final String firstName, final String lastName,final int position) {

	LinearLayout postDraft, deleteDraft;
		StoryOptionsDialog = new Dialog(context, R.style.viva_Dialog);
		View view = LayoutInflater.from(context).inflate(
			R.layout.dialog_stories_option_for_draft, null);
	
		postDraft=(LinearLayout)view.findViewById(R.id.postDraft);
		deleteDraft=(LinearLayout)view.findViewById(R.id.deleteDraft);
		
		postDraft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StoryOptionsDialog.dismiss();
				Intent i = new Intent(context, NewStoryActivity.class);
				i.putExtra("storyId", storyId);
				i.putExtra("storyTitle", storyTitle);
				i.putExtra("storyDesc", storyDesc);
				i.putExtra("storyLink", storyLink);
				i.putExtra("storyImage", storyImage);
				Log.v("vivaStoryImage", storyImage);
				Activity activity = (Activity) context;
				context.startActivity(i);
				activity.overridePendingTransition(R.anim.fadein,R.anim.fadein);
			}
		});
		
		deleteDraft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StoryOptionsDialog.dismiss();
				showDeleteDialog(storyId, position,true);
			}
		});
		
		StoryOptionsDialog.setContentView(view);
		Window window = StoryOptionsDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);
		StoryOptionsDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		StoryOptionsDialog.getWindow().setLayout(
				android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		StoryOptionsDialog.show();
		// Records that the draft menu was opened, keyed by story id, after the dialog is shown.
		addToFile.generatefile("menu_story_" + storyId);
		}
	 
	 /**
	  * Requests the event detail with the user's token and the story id as event_id; the action
	  * that follows depends on isInterestedClicked and isShare as they stand when the response
	  * arrives.
	  */
	 public void getEventDetail(final String storyId) {

			// Callers have already checked the network through GeneralUtil; this second check uses
			// the adapter's own ConnectivityManager test.
			if (isNetworkAvailable()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
				params.put("event_id", storyId);
				
				// Uses the aquery field, which is null until getView has run at least once.
				aquery.ajax("https://api.stories-service.example/Events/eventDetail.json", params, JSONObject.class,
						getEventDetailCallback(storyId));
		    	 

			} else {
				showToast("Viva needs an internet connection to fetch event detail.");
			}
		}
	 
	 // Runs the pending interested / share / going action once the event detail is loaded
	 private AjaxCallback<JSONObject> getEventDetailCallback(final String storyId) {

			// Does nothing on a null result or on a status other than 1 or 500, so the flags keep
			// their values until a later tap resets them.
			return new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject result,
						AjaxStatus status) {
					System.out.println(result);

					int userStatus = 0;
					if (result != null) {
						
						JSONObject outpuJsonObject;
						try {
							outpuJsonObject = result.getJSONObject("output");
							 userStatus = outpuJsonObject.optInt("status");
							// Status 1 carries a usable detail; it is parsed into the shared
							// mEventDetail, which the going and interested callbacks then change.
							if (userStatus == 1) {
								
								mEventDetail = ParseUtility.parseEventDetail(result);
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("token",mVivaApplication.getUserData(DataHolder.TOKEN));
								params.put("event_id", storyId);

								
								// An event that is already marked interested only shows a toast
								// and clears the flag; otherwise the interest update request goes
								// out, and interestedCallback clears the flag when its response
								// arrives.
								if (isInterestedClicked) {
									Log.d("inside", "inside");
									if (mEventDetail.isInterested == 1) {
										showToast("Already interested to this event.");
										isInterestedClicked = false;
									} else {
										aquery.ajax("https://api.wheel-service.example/UserInterests/updateInterest.json",
												params, JSONObject.class,
												interestedCallback(storyId));
	
									}
	
								} else if (isShare) {
									// The share text combines the event title, location and start
									// date converted to local time, and isShare is cleared after
									// the chooser opens so later taps default to going.
									Log.d("inside1", "inside1");
									Intent shareIntent = new Intent(
											Intent.ACTION_SEND);
									shareIntent.setType("text/plain");
	
									shareIntent
											.putExtra(
													Intent.EXTRA_TEXT,
													mEventDetail.eventTitle
															+ " will start at "
															+ mEventDetail.eventLocation
															+ " on "
															+ GeneralUtil
																	.convertTimeZonelocal(mEventDetail.eventStartdate)
															+ ". Find out more on Viva! Take a spin at www.get-the-app.example. ");
									context.startActivity(Intent.createChooser(
											shareIntent, "Share Event"));
	
									isShare = false;
								} else {
									Log.d("inside2", "inside2");
									// An event already marked going only shows a toast; otherwise
									// the join request is sent with the parsed event id, which
									// goingCallback uses to find the cached event.
									if (mEventDetail.isGoing == 1) {
										showToast("Already going to this event.");
									} else {
	
										aquery.ajax("https://api.stories-service.example/EventUsers/updateEventJoin.json",
												params, JSONObject.class,
												goingCallback(mEventDetail.eventId));
	
									}
								}
	
							} else if (userStatus == 500) {
								// A status of 500 ends the session: login starts, the server
								// message is shown, and the current activity is finished.
								Intent i = new Intent(context, LoginActivity.class);
								// NEW_TASK with CLEAR_TASK makes login the only screen of the
								// task. The current activity is then finished without a transition.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								context.startActivity(i);
								showToast(outpuJsonObject.optString("message"));
								Activity activity = (Activity) context;
								activity.overridePendingTransition(0, 0);
								activity.finish();
	
							}
							
	
						} catch (JSONException e) {
	
							e.printStackTrace();
	
						}
					}
	
				}
			};
		}
	
	/**
	 * Handles the join response. On status 1 it updates mEventDetail and the calendar, copies the
	 * going and interested state into DataHolder.eventArrayList, and rewrites the cached events
	 * JSON from that list. Status 2 only shows the server message; a null result shows a generic
	 * error.
	 */
	private AjaxCallback<JSONObject> goingCallback(final String eventId) {

		return new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				System.out.println(result);
				Log.d("getCategoriesresponse", String.valueOf(result));
				// The progress dialog is dismissed whether or not the request succeeded.
				mProgressDialog.dismiss();

				int userStatus = 0;
				if (result != null) {

					try {

						JSONObject outpuJsonObject = result.getJSONObject("output");
						 userStatus = outpuJsonObject.optInt("status");

						if (userStatus == 1) {
							showToast(outpuJsonObject.optString("message"));
							DataHolder.IS_CLICK = true;

							// After a successful join the detail allows sending invitations,
							// whatever going value the response holds.
							mEventDetail.canSendInvitation = 1;
							// A going value of 1 adds the event to the calendar and marks the user
							// both going and interested. A value of 2 removes the calendar entry
							// only when the user is not also interested, so an interested user
							// keeps it. A missing "going" key throws and skips the cache update
							// below.
							if (outpuJsonObject.getJSONObject("response").getInt(
									"going") == 1) {
								GeneralUtil.addToCalendar(context, mEventDetail);
								mEventDetail.isGoing = 1;
								mEventDetail.isInterested = 1;
							} else if (outpuJsonObject.getJSONObject("response")
									.getInt("going") == 2) {
								if (mEventDetail.isInterested == 0) {
									GeneralUtil.removeFromCalendar(context,
											mEventDetail.eventId);
								}
							}

							// Reads the stored events JSON only to keep its header fields, so the
							// rebuilt JSON below carries the same action, location, status and
							// counters.
							try {
								eventsData = mVivaApplication.getUserData(DataHolder.EVENTS);
								JSONObject Jobject = new JSONObject(eventsData);
								JSONObject outputObject = Jobject
										.getJSONObject("output");
								action = outputObject.optString("action");
								wheelMessage = outputObject.optString("message");
								latitude = outputObject.optString("latitude");
								longitude = outputObject.optString("longitude");
								wheelDataStatus = outputObject.optInt("status");
								isPinSet = outputObject.optInt("isPinSet");
								hasNewNotification = outputObject
										.optInt("hasNewNotification");
								eventsCount = outputObject.optInt("eventsCount");

							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Event ids are matched ignoring case; an event neither interested nor
							// going gets hasUserViewedEvent=1, any other gets 0.
							for (int i = 0; i < DataHolder.eventArrayList.size(); i++) {
								if (DataHolder.eventArrayList.get(i).eventId
										.equalsIgnoreCase(eventId)) {
									if (mEventDetail.isInterested == 0
											&& mEventDetail.isGoing == 0) {
										DataHolder.eventArrayList.get(i).hasUserViewedEvent = 1;
									} else {
										DataHolder.eventArrayList.get(i).hasUserViewedEvent = 0;
									}
									// The cached event takes the new going state (going also makes the user interested).
									DataHolder.eventArrayList.get(i).isUserGoing = mEventDetail.isGoing;
									DataHolder.eventArrayList.get(i).isUserInterested = mEventDetail.isInterested;
								}
							}

							// Rebuild the cached events JSON from the updated event list
							JSONObject mJsonObject = new JSONObject();
							// Only the keys written here are kept in the rebuilt JSON, so a new
							// cached event field has to be added here and in the matching rebuild
							// in interestedCallback.
							JSONObject outPutJson = new JSONObject();
							outPutJson.put("action", action);
							outPutJson.put("status", wheelDataStatus);
							outPutJson.put("message", wheelMessage);
							outPutJson.put("latitude", latitude);
							outPutJson.put("longitude", longitude);
							outPutJson.put("isPinSet", isPinSet);
							outPutJson.put("hasNewNotification", hasNewNotification);
							outPutJson.put("eventsCount", eventsCount);
							JSONArray response = new JSONArray();

							for (int i = 0; i < DataHolder.eventArrayList.size(); i++) {
								JSONObject eventObject = new JSONObject();
								eventObject.put("event_id",
										DataHolder.eventArrayList.get(i).eventId);
								eventObject.put("eventName",
										DataHolder.eventArrayList.get(i).eventName);
								eventObject
										.put("eventDescription",
												DataHolder.eventArrayList
														.get(i).eventDescription);
								eventObject.put("location",
										DataHolder.eventArrayList.get(i).eventLocation);
								eventObject.put("latitude",
										DataHolder.eventArrayList.get(i).latitude);
								eventObject.put("longitude",
										DataHolder.eventArrayList.get(i).longitude);
								eventObject.put("start_date",
										DataHolder.eventArrayList.get(i).eventStartdate);
								eventObject.put("end_date",
										DataHolder.eventArrayList.get(i).eventEnddate);
								eventObject.put("mainImage",
										DataHolder.eventArrayList.get(i).mainImage);
								eventObject.put("isRunning",
										DataHolder.eventArrayList.get(i).isEventRunning);
								eventObject.put("hasParticipants",
										DataHolder.eventArrayList.get(i).hasParticipants);
								eventObject.put("isUserInterested",
										DataHolder.eventArrayList.get(i).isUserInterested);
								eventObject.put("isUserGoing",
										DataHolder.eventArrayList.get(i).isUserGoing);
								eventObject.put("hasUserViewedEvent",
										DataHolder.eventArrayList.get(i).hasUserViewedEvent);
								eventObject.put("isSponsored",
										DataHolder.eventArrayList.get(i).isSponsered);
								eventObject.put(
										"sponsoredTitle",
										DataHolder.eventArrayList.get(i).eventSponseredName);

								response.put(eventObject);
							}
							outPutJson.put("response", response);
							mJsonObject.put("output", outPutJson);

							// Stores the rebuilt JSON under DataHolder.EVENTS, replacing the
							// earlier copy that the header fields were read from.
							mVivaApplication.setUserData(
									DataHolder.EVENTS,
									mJsonObject.toString());



						} else if (userStatus == 500) {
							Intent i = new Intent(context, LoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							context.startActivity(i);
							showToast(outpuJsonObject.optString("message"));
							Activity activity = (Activity) context;
							activity.overridePendingTransition(0, 0);
							activity.finish();

						} else if(userStatus==2){
							// Status 2 only shows the server's message and leaves mEventDetail and
							// the cache unchanged.
							showToast(outpuJsonObject.optString("message"));
							
						}
					} catch (JSONException e) {
						e.printStackTrace();

					}
				} else {
					showToast("Something Went Wrong Please Try Again.");
				}

			}
		};
	}
	
	/**
	 * Handles the interest toggle response. On status 1 it sets mEventDetail.isInterested from the
	 * response, adds or removes the calendar entry, and writes the new interest state into
	 * DataHolder.eventArrayList and the cached events JSON.
	 */
	private AjaxCallback<JSONObject> interestedCallback(final String storyId) {

		return new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result,
					AjaxStatus status) {
				System.out.println(result);
				mProgressDialog.dismiss();

				int userStatus = 0;
				if (result != null) {
					try {

						// The flag is cleared as soon as a response with content arrives, whatever
						// its status, so the next event action starts clean; a null result leaves
						// it set.
						isInterestedClicked = false;
						JSONObject outpuJsonObject = result.getJSONObject("output");
						 userStatus = outpuJsonObject.optInt("status");

						if (userStatus == 1) {
							showToast(outpuJsonObject.optString("message"));
							// An interested value of 1 adds the calendar entry. A value of 0
							// removes it only when the user is not going, because going keeps the
							// event on the calendar. Both values set IS_CLICK.
							if (outpuJsonObject.getJSONObject("response").getInt(
									"interested") == 1) {
								GeneralUtil.addToCalendar(context, mEventDetail);
								mEventDetail.isInterested = 1;
								DataHolder.IS_CLICK = true;
							} else if (outpuJsonObject.getJSONObject("response")
									.getInt("interested") == 0) {
								if (mEventDetail.isGoing == 0) {
									GeneralUtil.removeFromCalendar(context,
											mEventDetail.eventId);
								}
								mEventDetail.isInterested = 0;
								DataHolder.IS_CLICK = true;
							}
							

							// As in goingCallback, the stored events JSON is read only for the
							// header fields that the rebuild writes back.
							try {
								eventsData = mVivaApplication.getUserData(DataHolder.EVENTS);
								JSONObject Jobject = new JSONObject(eventsData);
								JSONObject outputObject = Jobject
										.getJSONObject("output");
								action = outputObject.optString("action");
								wheelMessage = outputObject.optString("message");
								latitude = outputObject.optString("latitude");
								longitude = outputObject.optString("longitude");
								wheelDataStatus = outputObject.optInt("status");
								isPinSet = outputObject.optInt("isPinSet");
								hasNewNotification = outputObject
										.optInt("hasNewNotification");
								eventsCount = outputObject.optInt("eventsCount");

							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Matches by storyId, the same value sent as event_id, ignoring case;
							// only the interest state and the viewed flag change, so isUserGoing
							// keeps its cached value.
							for (int i = 0; i < DataHolder.eventArrayList.size(); i++) {
								if (DataHolder.eventArrayList.get(i).eventId
										.equalsIgnoreCase(storyId)) {

									if (mEventDetail.isInterested == 0
											&& mEventDetail.isGoing == 0) {
										DataHolder.eventArrayList.get(i).hasUserViewedEvent = 1;
									} else {
										DataHolder.eventArrayList.get(i).hasUserViewedEvent = 0;
									}
									DataHolder.eventArrayList.get(i).isUserInterested = mEventDetail.isInterested;
								}
							}

							// Rebuild the cached events JSON from the updated event list
							JSONObject mJsonObject = new JSONObject();
							// Writes the same key set as the rebuild in goingCallback, so the two
							// must be changed together.
							JSONObject outPutJson = new JSONObject();
							outPutJson.put("action", action);
							outPutJson.put("status", wheelDataStatus);
							outPutJson.put("message", wheelMessage);
							outPutJson.put("latitude", latitude);
							outPutJson.put("longitude", longitude);
							outPutJson.put("isPinSet", isPinSet);
							outPutJson.put("hasNewNotification", hasNewNotification);
							outPutJson.put("eventsCount", eventsCount);
							JSONArray response = new JSONArray();

							for (int i = 0; i < DataHolder.eventArrayList.size(); i++) {
								JSONObject eventObject = new JSONObject();
								eventObject.put("event_id",
										DataHolder.eventArrayList.get(i).eventId);
								eventObject.put("eventName",
										DataHolder.eventArrayList.get(i).eventName);
								eventObject
										.put("eventDescription",
												DataHolder.eventArrayList
														.get(i).eventDescription);
								eventObject.put("location",
										DataHolder.eventArrayList.get(i).eventLocation);
								eventObject.put("latitude",
										DataHolder.eventArrayList.get(i).latitude);
								eventObject.put("longitude",
										DataHolder.eventArrayList.get(i).longitude);
								eventObject.put("start_date",
										DataHolder.eventArrayList.get(i).eventStartdate);
								eventObject.put("end_date",
										DataHolder.eventArrayList.get(i).eventEnddate);
								eventObject.put("mainImage",
										DataHolder.eventArrayList.get(i).mainImage);
								eventObject.put("isRunning",
										DataHolder.eventArrayList.get(i).isEventRunning);
								eventObject.put("hasParticipants",
										DataHolder.eventArrayList.get(i).hasParticipants);
								eventObject.put("isUserInterested",
										DataHolder.eventArrayList.get(i).isUserInterested);
								eventObject.put("isUserGoing",
										DataHolder.eventArrayList.get(i).isUserGoing);
								eventObject.put("hasUserViewedEvent",
										DataHolder.eventArrayList.get(i).hasUserViewedEvent);
								eventObject.put("isSponsored",
										DataHolder.eventArrayList.get(i).isSponsered);
								eventObject.put(
										"sponsoredTitle",
										DataHolder.eventArrayList.get(i).eventSponseredName);

								response.put(eventObject);
							}
							outPutJson.put("response", response);
							mJsonObject.put("output", outPutJson);

							mVivaApplication.setUserData(
									DataHolder.EVENTS,
									mJsonObject.toString());
							

						} else if (userStatus == 500) {
							Intent i = new Intent(context, LoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							context.startActivity(i);
							showToast(outpuJsonObject.optString("message"));
							Activity activity = (Activity) context;
							activity.overridePendingTransition(0, 0);
							activity.finish();

						}
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
			}
		};
	}
	
	/**
	 * Asks for confirmation before deleting; isDraft changes only the prompt text. The dialog is
	 * centered and sized to its content, unlike the bottom-anchored option menus.
	 */
	public void showDeleteDialog(final String storyId, final int position,Boolean isDraft) {
		BlockDialog = new Dialog(context, R.style.viva_Dialog);
		TextView title, addpost, cancel;
		View view = LayoutInflater.from(context).inflate(
				R.layout.block_dialog, null);
		title = (TextView) view.findViewById(R.id.title);
		if(isDraft){
			title.setText("Are you sure you want to delete this draft ?");
		}
		else{
			title.setText("Are you sure you want to delete this story ?");
		}
		addpost = (TextView) view.findViewById(R.id.yes);
		cancel = (TextView) view.findViewById(R.id.no);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BlockDialog.dismiss();
			}
		});
		// The delete request is sent before the dialog is dismissed; the list changes only after
		// deleteStoryCallback reports success.
		addpost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteStory(storyId, position);
				BlockDialog.dismiss();
			}
		});
		BlockDialog.setContentView(view);

		Window window = BlockDialog.getWindow();

		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		BlockDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		BlockDialog.getWindow().setLayout(
				android.view.WindowManager.LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		BlockDialog.show();
	}

	/**
	 * First confirmation step of a report; "yes" opens the report form, and only that form sends
	 * the report.
	 */
	public void reportDialog(final String storyId, final int position) {
		BlockDialog = new Dialog(context, R.style.viva_Dialog);
		TextView title, addpost, cancel;
		View view = LayoutInflater.from(context).inflate(
				R.layout.block_dialog, null);
		title = (TextView) view.findViewById(R.id.title);
		title.setText("Are you sure you want to report this story ?");
		addpost = (TextView) view.findViewById(R.id.yes);
		cancel = (TextView) view.findViewById(R.id.no);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BlockDialog.dismiss();
			}
		});
		addpost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showReportDialog(storyId, position);
				BlockDialog.dismiss();
			}
		});
		BlockDialog.setContentView(view);

		Window window = BlockDialog.getWindow();

		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);
		BlockDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		BlockDialog.getWindow().setLayout(
				android.view.WindowManager.LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		BlockDialog.show();

	}

	/**
	 * Sends the story id as a raw JSON body and shows a "Deleting.." progress dialog that
	 * deleteStoryCallback dismisses; with no connection it only shows a toast.
	 */
	public void deleteStory(String storyId, int position) {
		AQuery aquery = new AQuery(context);
		if (GeneralUtil.isNetworkAvailable(context)) {
			mProgressDialog.setMessage("Deleting..");
			mProgressDialog.show();
			// Touches outside the progress dialog do not close it, so the user waits for the
			// response.
			mProgressDialog.setCanceledOnTouchOutside(false);
			StringEntity s;
			try {
				JSONObject mainJson = new JSONObject();
				mainJson.put("story_id", storyId);

				s = new StringEntity(mainJson.toString(), "UTF-8");

				// The JSON body is sent as the raw request entity
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("%entity", s);
				System.out.println("https://api.stories-service.example/Stories/delete.json" + mainJson);
				// The JSON Content-Type header for this body is added by deleteStoryCallback.
				aquery.ajax("https://api.stories-service.example/Stories/delete.json", params, JSONObject.class, deleteStoryCallback(position,storyId));

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showToast("Viva needs an internet connection to delete your story.");
		}

	}

	/**
	 * Shows the report form. Its text box, send button and cancel button are stored in fields so
	 * the keyboard helpers can reach their window token, which means those helpers depend on this
	 * dialog having been built.
	 */
	private void showReportDialog(final String storyId, final int position) {
		ReportDialog = new Dialog(context, R.style.viva_Dialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.report_dialog, null);
		post = (EditText) view.findViewById(R.id.post);

		addpost = (TextView) view.findViewById(R.id.addPost);
		cancelReport = (TextView) view.findViewById(R.id.cancel);

		cancelReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboardAuto1();
				ReportDialog.dismiss();
			}
		});

		addpost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The text is kept in strPost so that reportUser can send it as the message
				// parameter.
				strPost = post.getText().toString();

				// An empty report shows an error on the field and leaves the dialog open.
				if (strPost.length() == 0) {
					post.setError("Enter post");
				} else {
					hideSoftKeyboardAuto2();
					// Without a connection the form stays open with its text, so the user can
					// retry.
					if (isNetworkAvailable()) {

						ReportDialog.dismiss();
						reportUser("https://api.stories-service.example/Reportstories/add.json", storyId);
					} else {
						showToast("Viva needs internet connection to report story.");
					}
				}

			}
		});

		ReportDialog.setContentView(view);
		ReportDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		ReportDialog.getWindow().setLayout(
				android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		ReportDialog.show();
	}

	/**
	 * Posts the token, the story id and the report text held in strPost to the given URL.
	 */
	private void reportUser(String url, String storyId) {
		AQuery aquery = new AQuery(context);
		if (isNetworkAvailable()) {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token",mVivaApplication.getUserData(DataHolder.TOKEN));
			params.put("story_id", storyId);
			params.put("message", strPost);
			Log.i("checkParams", "story_id=" + storyId);

			aquery.ajax(url, params, JSONObject.class,
					postReportCallback());
		} else {
			showToast("Viva needs an internet connection to report story.");
		}
	}

	/**
	 * Shows the server's message for every status except 500, which ends the session as in the
	 * other callbacks; a null result shows nothing.
	 */
	private AjaxCallback<JSONObject> postReportCallback() {

		return new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result,
					AjaxStatus status) {
				System.out.println(result);
				int userStatus = 0;
				Log.i("checkReportCall", "" + result);
				if (result != null) {
					JSONObject outpuJsonObject;
					try {
						outpuJsonObject = result.getJSONObject("output");
						userStatus = outpuJsonObject.optInt("status");
						if (userStatus == 1) {

							showToast(outpuJsonObject.optString("message"));

						} else if (userStatus == 500) {
							Intent i1 = new Intent(context,
									LoginActivity.class);
							i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							context.startActivity(i1);
							showToast(outpuJsonObject.optString("message"));
							Activity activity = (Activity) context;
							activity.overridePendingTransition(0, 0);
							activity.finish();
						} else {
							showToast(outpuJsonObject.optString("message"));

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};
	}

	/**
	 * On status 1, removes the story with the matching id, refreshes the list, and when no stories
	 * remain tells the registered callback that the list is empty; other statuses show the
	 * server's message. The returned callback sends the request with a JSON Content-Type.
	 */
	private AjaxCallback<JSONObject> deleteStoryCallback(final int position,final String storyId) {
		return new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result,
					AjaxStatus status) {
				
				System.out.println(result);
				Log.e("getCategoriesresponse", String.valueOf(result));
			      mProgressDialog.dismiss();
				String message;
				JSONObject outpuJsonObject;
				int userStatus = 0;
				if (result != null) {

					try {
						outpuJsonObject = result.getJSONObject("output");
						userStatus = outpuJsonObject.optInt("status");
						message = outpuJsonObject.optString("message");
						if (userStatus == 1) {
							// Ids are compared exactly, unlike the case-insensitive event
							// matching; notifyDataSetChanged runs on each removal.
							for(int i=0; i<stories.size(); i++){
								if(storyId.equals(stories.get(i).storyId)){
									stories.remove(stories.get(i));
									StoriesAdapterNew.this.notifyDataSetChanged();
								}
							}
							showToast(message);
							
							// Requires setInterface to have been called, since the callback is
							// used here without a null check.
							if(stories.size()==0){
								mBolckFriendCallback.removedAllFriend(true);
							}
							
						} else if (userStatus == 500) {
							Intent i = new Intent(context, LoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							context.startActivity(i);
							showToast(outpuJsonObject.optString("message"));
							Activity activity = (Activity) context;
							activity.overridePendingTransition(0, 0);
							activity.finish();
						} else {

							showToast(message);
						}
						
						

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}.header("Content-Type", "application/json");
	}
	
	/**
	 * Shows a short toast built from toast_layout, stretched across the bottom of the screen.
	 */
	public void showToast(String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		Toast mytoast = new Toast(context);
		mytoast.setView(view);
		TextView txtToast = (TextView) view.findViewById(R.id.txtToast);
		txtToast.setText(message);
		mytoast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.BOTTOM, 0, 0);
		mytoast.setDuration(Toast.LENGTH_SHORT);
		mytoast.show();
	}
	/**
	 * Uses the cancelReport field's window token, so it is only usable after showReportDialog has
	 * assigned that field.
	 */
	public void hideSoftKeyboardAuto1() {
		  InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow(cancelReport.getApplicationWindowToken(), 0);				 
		 }	
	/**
	 * Uses the addpost field's window token; only showReportDialog assigns that field, because the
	 * delete and report confirmations declare local variables of the same name.
	 */
	public void hideSoftKeyboardAuto2() {
		  InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow(addpost.getApplicationWindowToken(), 0);				 
		 }
	/**
	 * Reports a connection only when an active network exists and is connected; no active network
	 * returns false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
	
	// Appends a clickable "Open Link" to the text that opens the event or the story link
	private void spannableTextView(TextView view, String text, final String link,final int event,final String storyId) {
		// Example: text "Hi" with a link becomes "Hi Open Link", 12 characters, and both spans
		// cover positions 3 to 12, the last 9 characters. Without a link or event it becomes "Hi"
		// followed by two spaces, with no spans.
		SpannableStringBuilder spanTxt = new SpannableStringBuilder(
				text+ " ");
		
			// "Open Link" is appended when there is a link or the story is an event. The spans
			// below cover it; a story without it gets none.
			if(link.length()>0){
				spanTxt.append("Open Link");
			}else if(event==1){
					spanTxt.append("Open Link");
				}
		else{
			spanTxt.append(" ");
			view.setText(spanTxt);
			return;
		}
		

		// Colors only the appended label; the span start is counted back from the end, so it
		// depends on "Open Link" being the last text appended.
		spanTxt.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.story_link_color)),
				spanTxt.length() - "Open Link".length(), spanTxt.length(), 0);
		
		spanTxt.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if(event==1){
					Intent i = new Intent(context,EventDetailActivity.class);
					i.putExtra("eventId", storyId);
					context.startActivity(i);
					Activity activity = (Activity) context;
					activity.overridePendingTransition(R.anim.fadein,R.anim.fadein);
				}
				
				else if (link.length() > 0) {
					String linkUrl;
					if (link.toString().startsWith("http://")) {
						 linkUrl = link.toString();
					} else if (link.toString().startsWith("https://")) {
						 linkUrl = link.toString();
					} else {
						 linkUrl = "http://" + link.toString();
					}

					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(linkUrl));
					context.startActivity(i);
				}
			}

			

			// Keeps the link color and removes the underline that a clickable span would otherwise
			// draw.
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(context.getResources().getColor(R.color.story_link_color));
				ds.setUnderlineText(false);

			}
		}, spanTxt.length() - "Open Link".length(), spanTxt.length(), 0);
		// LinkMovementMethod is what delivers taps to the ClickableSpan; without it the label
		// would be colored but not clickable.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setText(spanTxt, TextView.BufferType.SPANNABLE);
		
		
	}
}
