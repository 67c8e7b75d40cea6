/*
 * Shows a list of notifications in a RecyclerView, each row being a sender avatar whose ring and
 * dim overlay reflect whether the item was viewed and still awaits an action. Tapping an avatar
 * opens a bottom dialog: initView looks up the dialog's views into adapter fields, initData fills
 * them and wires buttons by link_type, and a viewNotification request is posted whose reply marks
 * the item viewed. Button taps post requests through AqueryTask, and the callbacks built by the
 * private factory methods update the same dialog fields, change or remove items in the shared list
 * and call notifyDataSetChanged. Because the dialog views, the dialog and the progress dialog are
 * held in fields, every callback acts on whichever dialog was opened last. A reply status of 500
 * sends the user to LoginActivity and finishes the host activity.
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
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.squareup.picasso.Picasso;
import com.bralelia.viva.R;
import com.bralelia.viva.activities.EventDetailActivity;
import com.bralelia.viva.activities.FriendDetailActivity;
import com.bralelia.viva.activities.LoginActivity;
import com.bralelia.viva.activities.NotificationDetailActivity;
import com.bralelia.viva.activities.ViewMemberActivity;
import com.bralelia.viva.asynctask.AqueryTask;
import com.bralelia.viva.interfaces.viewProfileInterface;
import com.bralelia.viva.models.Notifications;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.RoundedBitmap;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoBoldTextView;
import com.bralelia.viva.widgets.RobotoLightTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List rows hold only the three avatar images of NotificationViewHolder, while the views of the
 * open dialog live in the protected fields below and are replaced on every avatar tap.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>{
    LayoutInflater inflater;
    AQuery aq;
    /**
     * Dialog from the most recent avatar tap; a new one is built per tap, and navigation listeners
     * and stickyCallback dismiss whatever this field holds at that moment.
     */
    public Dialog customDailog;
    /**
     * Root of the inflated dialog_notification_item layout, reassigned on each avatar tap before
     * initView reads from it.
     */
    View view;
    AqueryTask mAqueryTask;
    /**
     * Session token sent as the "token" parameter with every request the adapter makes.
     */
    String token;
    /**
     * Glow animation for the unviewed ring, reloaded on each bind that shows the ring, so this
     * field only keeps the last one created.
     */
    Animation pulse;
    /**
     * One progress dialog shared by all action requests: each click shows it with "Loading..." and
     * the matching callback dismisses it first thing, before checking for a null result.
     */
    ProgressDialog mProgressDialog;
	/**
	 * Dialog views filled by initView; they are fields rather than holder members so the AJAX
	 * callbacks can hide the action row and rewrite the description after the click that started
	 * them.
	 */
	protected LinearLayout notificationItems, allowDisallow;
	protected ImageView notification_image,notificationHasImage;
	protected RobotoLightTextView notification_description,timeStamp;
	protected FontIcon actionButton;
	protected RobotoBoldTextView allow,disallow, ignore;
    /**
     * The constructor stores the caller's list reference itself, so items removed or changed by
     * the callbacks also change the list the caller holds.
     */
    public ArrayList<Notifications> notification;
    /**
     * View supplied by the caller that the action callbacks hide once the list becomes empty.
     */
    View notificationBottomLine;
	FragmentManager fm;
	/**
	 * Host callback used to end the previous screen after opening an event or friend screen from
	 * some link types.
	 */
	viewProfileInterface mInterface;
    /**
     * Scratch bitmap overwritten by each bind and each initData call with a rounded default or
     * fallback image before being set on a view.
     */
    private Bitmap userImageBitmap;	
    private String[] bgColors;
    /**
     * Must be an Activity that implements viewProfileInterface, because the constructor casts it
     * to the interface and the listeners cast it to Activity.
     */
    Context context;

    /**
     * Stores the list, token and bottom line, and builds the AQuery, AqueryTask and progress
     * dialog once for the adapter's lifetime.
     */
    public NotificationAdapter(Context context, int textViewResourceId,
                          ArrayList<Notifications> list, String token, View bottomLine) {
    	this.notification = list;
        this.context = context;
        // Loads the movie_serial_bg string array from resources into bgColors.
        bgColors =context.getApplicationContext().getResources().getStringArray(R.array.movie_serial_bg);
        aq = new AQuery(context);
        mAqueryTask = new AqueryTask(context);
        this.token=token;
        notificationBottomLine = bottomLine;
        mProgressDialog = new ProgressDialog(context);
        // The progress dialog cannot be dismissed by tapping outside it, so it stays up until a
        // callback dismisses it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Throws ClassCastException at construction if the context does not implement
        // viewProfileInterface, rather than later when a link is followed.
        mInterface = (viewProfileInterface) context;
    }
    
    
    /**
     * Caches the avatar, dim overlay and ring image views of one row so onBindViewHolder does not
     * search the layout again.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        protected ImageView userImage, transparency,ring;

    	public NotificationViewHolder(View view) {
            super(view);
            userImage = (ImageView)view.findViewById(R.id.userImage);
            transparency = (ImageView)view.findViewById(R.id.transparency);
            ring = (ImageView)view.findViewById(R.id.ring);
        }
    }

    /**
     * Inflates notification_list_item against the parent with attachToRoot false, leaving
     * RecyclerView to attach the row itself.
     */
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_list_item, parent, false);
        return new NotificationViewHolder(view);
    }


    /**
     * Binds the avatar image, sets ring and overlay visibility from the item's viewed and action
     * state, and attaches the tap that opens the detail dialog.
     */
    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
    	// Final so the anonymous click listener below can capture the item bound to this row.
    	final Notifications mNotifications = notification.get(position);    	
    	// The rounded default icon is computed on every bind even when the sender picture replaces
    	// it.
    	Bitmap default_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_icon);
		userImageBitmap = GeneralUtil.getRoundedBitmap(default_icon);

		// A non-empty sender_picture is loaded asynchronously by Picasso with the RoundedBitmap
		// transformation; an empty string falls back to the bundled redman drawable rounded by
		// GeneralUtil.
		if (mNotifications.sender_picture.length() > 0) {
			Picasso.with(context)
					.load(mNotifications.sender_picture)
					.transform(new RoundedBitmap())
					.into(holder.userImage);
		} else {

			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.redman);
			userImageBitmap = GeneralUtil.getRoundedBitmap(bmp);
			holder.userImage.setImageBitmap(userImageBitmap);
		}
    	// hasViewed is compared as a string: "0" gives a pulsing ring with no overlay, "1" with
    	// action 1 gives a pulsing ring over the dim overlay, and every other combination, such as
    	// "1" with action 0, shows the overlay only.
    	if (mNotifications.hasViewed.equals("0")) {
    		holder.ring.setVisibility(View.VISIBLE);
			holder.transparency.setVisibility(View.GONE);
    		// The glow animation runs for 1000 ms and reverses direction on each repeat, so the
    		// ring fades in and out instead of jumping back.
    		pulse= AnimationUtils.loadAnimation(context, R.anim.glow_anim);
    		pulse.setDuration(1000);
			pulse.setRepeatMode(Animation.REVERSE);
    		holder.ring.startAnimation(pulse);
		}
		else if(mNotifications.hasViewed.equals("1")&&mNotifications.action==1)
		{
			holder.ring.setVisibility(View.VISIBLE);
			holder.transparency.setVisibility(View.VISIBLE);
			pulse= AnimationUtils.loadAnimation(context, R.anim.glow_anim);
			pulse.setDuration(1000);
			pulse.setRepeatMode(Animation.REVERSE);
			holder.ring.startAnimation(pulse);
		}
		else{
			holder.transparency.setVisibility(View.VISIBLE);
			holder.ring.setVisibility(View.GONE);
		}
		// Tapping the avatar builds a fresh dialog, fills it for this item and reports the view to
		// the server in the same click.
		holder.userImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog is stored in the customDailog field so the navigation listeners and
				// stickyCallback can dismiss it later.
				customDailog = new Dialog(context, R.style.viva_Dialog);
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.dialog_notification_item, null);
				customDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				customDailog.setContentView(view);
				Window window = customDailog.getWindow();
				// Pins the dialog to the bottom of the screen and dims the content behind it to 70
				// percent.
				WindowManager.LayoutParams wlp = window.getAttributes();
				wlp.gravity = Gravity.BOTTOM ;
				// Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone
				// rather than adding it.
				wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				wlp.dimAmount = 0.7f;
				customDailog.setCancelable(true);
				customDailog.setCanceledOnTouchOutside(true);
				customDailog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		        customDailog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The edited attributes take effect only here, after the background and layout
				// calls above.
				window.setAttributes(wlp);
				// initView must run before initData because initData writes into the fields
				// initView fills from this dialog's layout.
				initView(view);
				initData(mNotifications);
				// The dialog is shown before the view request is sent, so the user sees it
				// whatever the server answers.
				customDailog.show();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				// The server is told the notificationId, while getStatusCallback later matches
				// list items by the item's id field.
				params.put("notification_id", mNotifications.notificationId);
				// The request goes through AQuery directly rather than AqueryTask, and
				// getStatusCallback receives the bound item to find it again in the list.
				aq.ajax("https://api.eventapp.example/Notifications/viewNotification.json", params, JSONObject.class,
						getStatusCallback(mNotifications));
			}
		});
	}
    
    /**
     * Looks up every dialog view into the adapter fields, then hides the third button and the
     * event image so initData only shows them for the types that need them.
     */
    private void initView(View view){
		notificationItems = (LinearLayout)view.findViewById(R.id.notificationItems);
		notification_image = (ImageView) view.findViewById(R.id.notificationImage);
		notification_description = (RobotoLightTextView)view.findViewById(R.id.notificationDescription);
		timeStamp = (RobotoLightTextView)view.findViewById(R.id.timeStamp);
		notificationHasImage = (ImageView)view.findViewById(R.id.notificationHasImage);
		allowDisallow = (LinearLayout)view.findViewById(R.id.allowDisallow);
		allow = (RobotoBoldTextView)view.findViewById(R.id.allow);
		disallow = (RobotoBoldTextView)view.findViewById(R.id.disallow);
		ignore = (RobotoBoldTextView)view.findViewById(R.id.ignore);
		ignore.setVisibility(View.GONE);
		notificationHasImage.setVisibility(View.GONE);
				
	}
	
	/**
	 * Reads the live list size, so removals made by the callbacks shrink the count on the next
	 * layout pass.
	 */
	@Override
	public int getItemCount() {
		return notification.size();
	}

	/**
	 * Shows a short toast built from toast_layout, placed at the bottom and stretched across the
	 * full width with no offset.
	 */
	public void showToast(String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		Toast mytoast = new Toast(context);
		mytoast.setView(view);
		TextView txtToast = (TextView) view.findViewById(R.id.txtToast);
		txtToast.setText(message);
		mytoast.setGravity(Gravity.BOTTOM | Gravity.LEFT | Gravity.FILL_HORIZONTAL, 0, 0);
		mytoast.setDuration(Toast.LENGTH_SHORT);
		mytoast.show();
	}
	/**
	 * Fills the dialog for one notification: description text, sender image and action buttons
	 * chosen by link_type, hasDisplayImageOnNotification and action, plus the tap on the dialog
	 * body.
	 */
	private void initData(final Notifications notification){
		// The elapsed time is colored gray across its whole length before being appended to the
		// description.
		Spannable timeSpannable = new SpannableString(notification.timeElapsed);
		timeSpannable.setSpan(
				new ForegroundColorSpan(Color.GRAY),
				0,
				notification.timeElapsed.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Messages longer than 61 characters are cut with getSafeSubstring at 58 (62 - 4) and
		// given "..."; if the helper returns 58 characters, the span runs from 0 to 61 and covers
		// the whole text including the three dots.
		if (notification.message.length() > 61) {
			String message = GeneralUtil.getSafeSubstring(notification.message, 62 - 4);
			Spannable descriptionSpannable = new SpannableString(message + "...");
			descriptionSpannable.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.txt_color_default)),
					0, message.length() + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			notification_description.setText(descriptionSpannable);
			notification_description.append(" " + timeSpannable);
		} else {
			// A message of 61 characters or fewer is shown whole, with the default text color over
			// its full length.
			String message = notification.message;
			Spannable descriptionSpannable = new SpannableString("" + message);
			descriptionSpannable.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.txt_color_default)),
					0, message.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			notification_description.setText(descriptionSpannable);
			notification_description.append(" " + timeSpannable);
		}

		// Rounded default icon kept for the sender image fallbacks further down in this method.
		Bitmap default_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_icon);
		userImageBitmap = GeneralUtil.getRoundedBitmap(default_icon);


		// Follow notifications get no action row.
		if (notification.link_type.equals("FollowUser")) {
			allowDisallow.setVisibility(View.GONE);
		}

		// This block runs whatever the action value; for items without a display image and with
		// action 1, the else branch below sets the same buttons again.
		if(notification.link_type.equals("followRequest")){
			allowDisallow.setVisibility(View.VISIBLE);
			allow.setText("Approve");
			allow.setBackgroundResource(R.drawable.border_lightblue);
			disallow.setText("Ignore");
			disallow.setBackgroundResource(R.drawable.border_red);
			ignore.setVisibility(View.VISIBLE);
			ignore.setBackgroundResource(R.drawable.border_lightblue);
			// isFollowingSender selects the third button: 1 shows "Following", 2 shows a clickable
			// "Follow", 0 shows "Pending", 3 hides it; any other value leaves it visible with the
			// text it had.
			if(notification.isFollowingSender==1){
				ignore.setText("Following");
			}
			else if(notification.isFollowingSender==2){
				ignore.setText("Follow");
				// Only the "Follow" state gets a listener, so the "Following" and "Pending" labels
				// do nothing when tapped.
				ignore.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mProgressDialog.setMessage("Loading...");
						mProgressDialog.show();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("token", token);
						params.put("following_user_id", notification.senderId);
						Log.d("params", params.keySet().toString());
						// followCallback looks the item up by its id field, not by notificationId,
						// when it updates isFollowingSender.
						mAqueryTask.sendPostObjectRequest("https://api.eventapp.example/Userfollows/followUser.json", params, JSONObject.class, followCallback(notification.id));
						
					}
				});
			}
			else if(notification.isFollowingSender==0){
				ignore.setText("Pending");
			}
			else if (notification.isFollowingSender==3) {
				ignore.setVisibility(View.GONE);
			}
			// Refusing asks for confirmation in a separate small dialog before any request is
			// sent.
			disallow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// custom dialog
				final Dialog BlockDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.block_dialog, null);
				TextView dialogTitle = (TextView) view.findViewById(R.id.title);
				dialogTitle.setText("Are you sure you want to refuse the follow request?");
				// The yes button posts the refusal; the no button only closes the confirmation
				// dialog.
				TextView addpost = (TextView) view.findViewById(R.id.yes);
				TextView cancel = (TextView) view.findViewById(R.id.no);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BlockDialog.dismiss();
					}
				});
				addpost.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						mProgressDialog.setMessage("Loading...");
						mProgressDialog.show();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("token", token);
						params.put("sender_id", notification.senderId);
						params.put("receiver_id", notification.receiverId);
						params.put("notification_id", notification.notificationId);
						// response 0 marks a refusal on acceptOrRejectFollowRequest; the approve
						// button below sends 1 to the same endpoint.
						params.put("response", 0);
						Log.d("params", params.keySet().toString());
						mAqueryTask.sendPostObjectRequest("https://api.eventapp.example/Userfollows/acceptOrRejectFollowRequest.json", params, JSONObject.class, disallowCallback(notification.notificationId));
						// The confirmation dialog closes as soon as the request is queued, and the
						// progress dialog stays up until disallowCallback runs.
						BlockDialog.dismiss();

					}
				});

				BlockDialog.setContentView(view);
				// A ColorDrawable of 0 is fully transparent, so only the block_dialog layout's own
				// background shows, sized to wrap its content.
				BlockDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(0));
				BlockDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				BlockDialog.show();
			}
		});
			// Approving posts response 1 and is handled by allowCallback, which removes the item
			// on success.
			allow.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", token);
			params.put("sender_id", notification.senderId);
			params.put("receiver_id", notification.receiverId);
			params.put("notification_id", notification.notificationId);
			params.put("response", 1);
			Log.d("params", params.keySet().toString());
			mAqueryTask.sendPostObjectRequest("https://api.eventapp.example/Userfollows/acceptOrRejectFollowRequest.json", params, JSONObject.class, allowCallback(notification.notificationId));

			}
		});
		}

		// Event suggestions offer Invite and Ignore; both post to allowDisallowEventSuggestion and
		// differ only in response 1 or 0 and the callback used.
		if (notification.link_type.equals("eventSuggestion")) {
			allowDisallow.setVisibility(View.VISIBLE);
			allow.setText("Invite");
			allow.setBackgroundResource(R.drawable.border_lightblue);
			disallow.setText("Ignore");
			disallow.setBackgroundResource(R.drawable.border_red);	
			allow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mProgressDialog.setMessage("Loading...");
					mProgressDialog.show();
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("token", token);
					// The sender and suggested user ids are sent as their toString forms.
					params.put("sender_id", notification.senderId.toString());
					params.put("suggested_user_id", notification.suggestedUserId.toString());
					params.put("notification_id", notification.notificationId);
					params.put("event_id", notification.id.toString());
					params.put("response", 1);
					Log.d("params", params.keySet().toString());
					mAqueryTask.sendPostObjectRequest("https://api.eventapp.example/EventUsers/allowDisallowEventSuggestion.json", params, JSONObject.class, allowEventSuggestCallback(notification.notificationId));

				}
			});
			// Ignore sends response 0 and hands the reply to disallowEventSuggestCallback.
			disallow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mProgressDialog.setMessage("Loading...");
					mProgressDialog.show();
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("token", token);
					params.put("sender_id", notification.senderId.toString());
					params.put("suggested_user_id", notification.suggestedUserId.toString());
					params.put("notification_id", notification.notificationId);
					params.put("event_id", notification.id);					
					params.put("response", 0);
					Log.d("params", params.keySet().toString());
					mAqueryTask.sendPostObjectRequest("https://api.eventapp.example/EventUsers/allowDisallowEventSuggestion.json", params, JSONObject.class, disallowEventSuggestCallback(notification.notificationId));
				}
			});
		}
		
		// Event invitations get three buttons: Going posts updateEventJoin, Ignore posts to
		// DataHolder.IGNORE_EVENT_INVITATION and Interested posts updateInterest.
		if (notification.link_type.equals("eventInvitation")) {
			allowDisallow.setVisibility(View.VISIBLE);
			allow.setText("Going");
			allow.setBackgroundResource(R.drawable.border_lightblue);
			disallow.setText("Ignore");
			disallow.setBackgroundResource(R.drawable.border_red);
			ignore.setVisibility(View.VISIBLE);
			ignore.setText("Interested");
			ignore.setBackgroundResource(R.drawable.border_lightblue);
			allow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mProgressDialog.setMessage("Loading...");
					mProgressDialog.show();
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("token", token);
					params.put("event_id", notification.id);
					params.put("notification_id", notification.notificationId);
					Log.d("params", params.keySet().toString());
					mAqueryTask.sendPostObjectRequest( "https://api.eventapp.example/EventUsers/updateEventJoin.json", params, JSONObject.class, goingCallback(notification.notificationId));
				}
			});
			// The ignore request carries only the token and notificationId, with no event id.
			disallow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mProgressDialog.setMessage("Loading...");
					mProgressDialog.show();
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("token", token);
					params.put("notification_id", notification.notificationId);
					Log.d("params", params.keySet().toString());
					mAqueryTask.sendPostObjectRequest(DataHolder.IGNORE_EVENT_INVITATION, params, JSONObject.class, ignoreCallback(notification.notificationId));
				}
			});
			ignore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mProgressDialog.setMessage("Loading...");
					mProgressDialog.show();
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("token", token);
					params.put("event_id", notification.id);
					params.put("notification_id", notification.notificationId);
					Log.d("params", params.keySet().toString());
					mAqueryTask.sendPostObjectRequest("https://api.eventsite.example/UserInterests/updateInterest.json", params, JSONObject.class, interestedCallback(notification.notificationId));	
				}
			});
		}
				// The sender picture fills the dialog's notificationImage through Picasso with
				// rounding; an empty string uses the rounded default icon instead.
				if(notification.sender_picture.length()>0){	
					Picasso.with(context).load(notification.sender_picture)
					.transform(new RoundedBitmap()).into(notification_image);		
					Log.d("check", notification.sender_picture+"");
				}
				else{userImageBitmap = GeneralUtil.getRoundedBitmap(default_icon);
				notification_image.setImageBitmap(userImageBitmap);
				Log.d("check1", "");
				}

				// With a display image, the event image is shown and the action row is hidden
				// first, so only eventInterested, eventJoin and eventPost below bring it back with
				// their own buttons.
				if (notification.hasDisplayImageOnNotification==1)
		{
			notificationHasImage.setVisibility(View.VISIBLE);
			allowDisallow.setVisibility(View.GONE);
			// With no event image URL, the rounded default icon is set on notification_image.
			if(notification.eventImage.length()>0){
				Picasso.with(context).load(notification.eventImage).into(notificationHasImage);
				Log.d("check", notification.eventImage+"");
			}
			else{userImageBitmap = GeneralUtil.getRoundedBitmap(default_icon);
			notification_image.setImageBitmap(userImageBitmap);
			Log.d("check1", "");
			}				
			// eventInterested offers a member list opened with the interested flag and the event
			// detail screen.
			if(notification.link_type.equals("eventInterested"))
			{
				allowDisallow.setVisibility(View.VISIBLE);
				allow.setText("View list of users");
				allow.setVisibility(View.VISIBLE);
				disallow.setText("View Event");
				disallow.setVisibility(View.VISIBLE);
				ignore.setVisibility(View.GONE);
				allow.setBackgroundResource(R.drawable.border_lightblue);
				allow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,
								ViewMemberActivity.class);
						i.putExtra("event_id", notification.id);
						i.putExtra("isFromNotification", true);
						i.putExtra("interested", true);
						context.startActivity(i);
						// The dialog is dismissed after the new activity is started, and the
						// transition is then replaced with a fade.
						customDailog.dismiss();
						Activity activity = (Activity) context;
						activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
					}
				});
				
				disallow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,
								EventDetailActivity.class);
						i.putExtra("eventId",
								notification.id);
						i.putExtra("isFromNotification", true);
						context.startActivity(i);
						customDailog.dismiss();
						Activity activity = (Activity) context;
						activity.overridePendingTransition(
								R.anim.fadein, R.anim.fadein);
						// Opening the event also finishes the host activity, unlike the member
						// list button above.
						activity.finish();
						
					}
				});
			}
		
			
			// eventJoin mirrors eventInterested, except the member list is opened with the going
			// flag instead of interested.
			if(notification.link_type.equals("eventJoin"))
			{
				allowDisallow.setVisibility(View.VISIBLE);
				allow.setText("View list of users");
				allow.setVisibility(View.VISIBLE);
				disallow.setText("View Event");
				disallow.setVisibility(View.VISIBLE);
				ignore.setVisibility(View.GONE);
				allow.setBackgroundResource(R.drawable.border_lightblue);
				allow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,
								ViewMemberActivity.class);
						i.putExtra("event_id", notification.id);
						i.putExtra("isFromNotification", true);
						i.putExtra("going", true);
						context.startActivity(i);
						customDailog.dismiss();
						Activity activity = (Activity) context;
						activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
						
						
					}
				});
				disallow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,
								EventDetailActivity.class);
						i.putExtra("eventId",
								notification.id);
						i.putExtra("isFromNotification", true);
						context.startActivity(i);
						customDailog.dismiss();
						Activity activity = (Activity) context;
						activity.overridePendingTransition(
								R.anim.fadein, R.anim.fadein);
						activity.finish();

					}
				});
			}
		
			// The third button is made visible and labelled, then hidden again at the end of this
			// setup, so it ends hidden.
			if(notification.link_type.equals("eventPost")){
				allowDisallow.setVisibility(View.VISIBLE);
				ignore.setVisibility(View.VISIBLE);
				allow.setText("View Event");
				allow.setBackgroundResource(R.drawable.border_lightblue);
				disallow.setText("View Post");
				disallow.setVisibility(View.VISIBLE);
				disallow.setBackgroundResource(R.drawable.border_blue);
				ignore.setText("Interested");
				ignore.setBackgroundResource(R.drawable.border_lightblue);
				ignore.setVisibility(View.GONE);
				allow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,
								EventDetailActivity.class);
						// View Event uses the item's eventId field, while View Post passes the
						// item's id as post_id.
						i.putExtra("eventId",
								notification.eventId);
						i.putExtra("isFromNotification", true);
						context.startActivity(i);
						Activity activity = (Activity) context;
						customDailog.dismiss();
						activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
						// In this branch View Event finishes the host activity after opening the
						// event.
						activity.finish();
					}
				});
				disallow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,
								NotificationDetailActivity.class);
						i.putExtra("post_id",
								notification.id);
						i.putExtra("isFromNotification", true);
						context.startActivity(i);
						Activity activity = (Activity) context;
						customDailog.dismiss();
						activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
						
						
					}
				});
			}
		}
		else
		{
			notificationHasImage.setVisibility(View.GONE);
			if (notification.link_type.equals("FollowUser")) {
				allowDisallow.setVisibility(View.GONE);
			}
			// Repeats the follow-request setup from earlier in this method, restricted to action
			// 1, so the buttons and listeners are set a second time for these items.
			if((notification.link_type.equals("followRequest")&&notification.action==1))
			{
				allowDisallow.setVisibility(View.VISIBLE);
				allow.setText("Approve");
				allow.setBackgroundResource(R.drawable.border_lightblue);
				disallow.setText("Ignore");
				disallow.setBackgroundResource(R.drawable.border_red);
				ignore.setVisibility(View.VISIBLE);
				ignore.setBackgroundResource(R.drawable.border_lightblue);
				if(notification.isFollowingSender==1){
					ignore.setText("Following");
				}
				else if(notification.isFollowingSender==2){
					ignore.setText("Follow");
					ignore.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mProgressDialog.setMessage("Loading...");
							mProgressDialog.show();
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("token", token);
							params.put("following_user_id", notification.senderId);
							Log.d("params", params.keySet().toString());
							mAqueryTask.sendPostObjectRequest("https://api.eventapp.example/Userfollows/followUser.json", params, JSONObject.class, followCallback(notification.id));
							
						}
					});
				}else if(notification.isFollowingSender==0){
					ignore.setText("Pending");
				}else if (notification.isFollowingSender==3) {
					ignore.setVisibility(View.GONE);
				}
				disallow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// custom dialog
						final Dialog BlockDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
						LayoutInflater inflater = LayoutInflater.from(context);
						View view = inflater.inflate(R.layout.block_dialog, null);
						TextView dialogTitle = (TextView) view.findViewById(R.id.title);
						dialogTitle.setText("Are you sure you want to refuse the follow request?");
						TextView addpost = (TextView) view.findViewById(R.id.yes);
						TextView cancel = (TextView) view.findViewById(R.id.no);
						cancel.setOnClickListener(new OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 BlockDialog.dismiss();
                             }
                         });
						addpost.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mProgressDialog.setMessage("Loading...");
								mProgressDialog.show();
								HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("token", token);
                                params.put("sender_id", notification.senderId);
								params.put("receiver_id", notification.receiverId);
								params.put("notification_id", notification.notificationId);
								params.put("response", 0);
								Log.d("params", params.keySet().toString());
								mAqueryTask.sendPostObjectRequest("https://api.eventapp.example/Userfollows/acceptOrRejectFollowRequest.json", params, JSONObject.class, disallowCallback(notification.notificationId));
								BlockDialog.dismiss();
							}
						});

						BlockDialog.setContentView(view);
						BlockDialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(0));
						BlockDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						BlockDialog.show();
					}
				});
				allow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						mProgressDialog.setMessage("Loading...");
						mProgressDialog.show();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("token", token);
						params.put("sender_id", notification.senderId);
						params.put("receiver_id", notification.receiverId);
						params.put("notification_id", notification.notificationId);
						params.put("response", 1);
						Log.d("params", params.keySet().toString());
						mAqueryTask.sendPostObjectRequest("https://api.eventapp.example/Userfollows/acceptOrRejectFollowRequest.json", params, JSONObject.class, allowCallback(notification.notificationId));
						
					}
				});
			
			}
			
			// Same Invite and Ignore wiring as the earlier eventSuggestion block, except event_id
			// is sent as the id object itself rather than its toString form.
			if ((notification.link_type.equals("eventSuggestion")&&notification.action==1)) {
				allowDisallow.setVisibility(View.VISIBLE);
				allow.setText("Invite");
				allow.setBackgroundResource(R.drawable.border_lightblue);
				disallow.setText("Ignore");
				disallow.setBackgroundResource(R.drawable.border_red);							
			
				allow.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mProgressDialog.setMessage("Loading...");
							mProgressDialog.show();
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("token", token);
							params.put("sender_id", notification.senderId.toString());
							params.put("suggested_user_id", notification.suggestedUserId.toString());
							params.put("notification_id", notification.notificationId);
							params.put("event_id", notification.id);
							params.put("response", 1);
							Log.d("params", params.keySet().toString());
							mAqueryTask.sendPostObjectRequest("https://api.eventapp.example/EventUsers/allowDisallowEventSuggestion.json", params, JSONObject.class, allowEventSuggestCallback(notification.notificationId));						
							
						}
					});
					disallow.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mProgressDialog.setMessage("Loading...");
							mProgressDialog.show();
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("token", token);
							params.put("sender_id", notification.senderId.toString());
							params.put("suggested_user_id", notification.suggestedUserId.toString());
							params.put("notification_id", notification.notificationId);
							params.put("event_id", notification.id);					
							params.put("response", 0);
							Log.d("params", params.keySet().toString());
							mAqueryTask.sendPostObjectRequest("https://api.eventapp.example/EventUsers/allowDisallowEventSuggestion.json", params, JSONObject.class, disallowEventSuggestCallback(notification.notificationId));
						}
					});
				
				
			}
		
			// The labels are swapped relative to the earlier invitation block, allow reading
			// "Interested" and the third button "Going", and the listeners are swapped with them
			// so each button sends the request its label names.
			if (notification.link_type.equals("eventInvitation")&&notification.action==1) {
					allowDisallow.setVisibility(View.VISIBLE);
					ignore.setVisibility(View.VISIBLE);
					allow.setText("Interested");
					allow.setBackgroundResource(R.drawable.border_lightblue);
					disallow.setText("Ignore");
					disallow.setBackgroundResource(R.drawable.border_red);
					ignore.setText("Going");
					ignore.setBackgroundResource(R.drawable.border_lightblue);
					ignore.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mProgressDialog.setMessage("Loading...");
							mProgressDialog.show();
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("token", token);
							params.put("event_id", notification.id);
							params.put("notification_id", notification.notificationId);
							Log.d("params", params.keySet().toString());
							mAqueryTask.sendPostObjectRequest( "https://api.eventapp.example/EventUsers/updateEventJoin.json", params, JSONObject.class, goingCallback(notification.notificationId));
						}
					});
					disallow.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mProgressDialog.setMessage("Loading...");
							mProgressDialog.show();
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("token", token);
							params.put("notification_id", notification.notificationId);
							Log.d("params", params.keySet().toString());
							mAqueryTask.sendPostObjectRequest(DataHolder.IGNORE_EVENT_INVITATION, params, JSONObject.class, ignoreCallback(notification.notificationId));
						}
					});
					allow.setOnClickListener(new OnClickListener() {
				
						@Override
						public void onClick(View v) {
							mProgressDialog.setMessage("Loading...");
							mProgressDialog.show();
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("token", token);
							params.put("event_id", notification.id);
							params.put("notification_id", notification.notificationId);
							Log.d("params", params.keySet().toString());
							mAqueryTask.sendPostObjectRequest( "https://api.eventsite.example/UserInterests/updateInterest.json", params, JSONObject.class, interestedCallback(notification.notificationId));
						}
					});
			}

			// Same as the display-image eventPost setup, but View Post has a light blue border and
			// View Event does not finish the host activity.
			if(notification.link_type.equals("eventPost")){
				allowDisallow.setVisibility(View.VISIBLE);
				ignore.setVisibility(View.VISIBLE);
				allow.setText("View Event");
				allow.setBackgroundResource(R.drawable.border_lightblue);
				disallow.setText("View Post");
				disallow.setVisibility(View.VISIBLE);
				disallow.setBackgroundResource(R.drawable.border_lightblue);
				ignore.setText("Interested");
				ignore.setBackgroundResource(R.drawable.border_lightblue);
				ignore.setVisibility(View.GONE);				
				allow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,
								EventDetailActivity.class);
						i.putExtra("eventId",
								notification.eventId);
						i.putExtra("isFromNotification", true);
						context.startActivity(i);
						Activity activity = (Activity) context;
						customDailog.dismiss();
						activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
					}
				});
				disallow.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(context,
									NotificationDetailActivity.class);
							i.putExtra("post_id",
									notification.id);
							i.putExtra("isFromNotification", true);
							context.startActivity(i);
							Activity activity = (Activity) context;
							customDailog.dismiss();
							activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
							
						}
					});
			}
		}
		
				
		// Tapping the dialog body follows the notification's link only when has_link is 1,
		// choosing the destination by link_type; types not listed here do nothing.
		notificationItems.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (notification.has_link==1) {
					// eventCreate and eventInvitation both open the event detail screen and then
					// ask the host to kill the previous activity.
					if (notification.link_type.equals("eventCreate")) {
						Intent i = new Intent(context,
								EventDetailActivity.class);
						i.putExtra("isFromNotification", true);
						i.putExtra("eventId",
								notification.id);
						context.startActivity(i);
						customDailog.dismiss();
						Activity activity = (Activity) context;
						activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
						mInterface.killPreviousActivity();
						
						
					}
					else if(notification.link_type.equals("eventInvitation"))
					{
						Intent i = new Intent(context,
								EventDetailActivity.class);
						i.putExtra("isFromNotification", true);
						i.putExtra("eventId",
								notification.id);
						context.startActivity(i);
						customDailog.dismiss();
						Activity activity = (Activity) context;
						activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
						mInterface.killPreviousActivity();
					}
					else if (notification.link_type.equals("eventSuggestion")) {
						// Suggestions open the suggested user's profile, passing suggestedUserId
						// as friendId.
						Intent i = new Intent(context,
								FriendDetailActivity.class);
						i.putExtra("friendId",
								notification.suggestedUserId);
						i.putExtra("isFromNotification", true);
						context.startActivity(i);
						customDailog.dismiss();
						Activity activity = (Activity) context;
						activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
						mInterface.killPreviousActivity();
					}
					else if (notification.link_type.equals("eventUpdate")) {
						// An eventUpdate does nothing unless sticky is 1; then the sticky flag is
						// removed on the server first and stickyCallback opens the event from its
						// reply.
						if (notification.sticky==1) {
							mProgressDialog.setMessage("Loading...");
							mProgressDialog.show();
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("token", token);
							params.put("notification_id", notification.notificationId);
							Log.d("params", params.keySet().toString());
							mAqueryTask.sendPostObjectRequest(DataHolder.REMOVE_STICKY, params, JSONObject.class, stickyCallback(notification.id));
						}
					}
					else if (notification.link_type.equals("eventPost")){
						Intent i = new Intent(context, NotificationDetailActivity.class);
						i.putExtra("post_id",notification.id);
				        i.putExtra("isFromNotification", true);
						context.startActivity(i);
						Activity activity = (Activity) context;
						customDailog.dismiss();
						activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
					}
					
					else if (notification.link_type.equals("FollowUser")){
						Intent i = new Intent(context, FriendDetailActivity.class);
						i.putExtra("friendId", notification.id);
						context.startActivity(i);
						customDailog.dismiss();
						Activity activity = (Activity) context;
						activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
					}
					
					else if (notification.link_type.equals("eventJoin")) {
						Intent i = new Intent(context,
								EventDetailActivity.class);
						i.putExtra("eventId",
								notification.id);
						context.startActivity(i);
						customDailog.dismiss();
						Activity activity = (Activity) context;
						activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
					}

					else if (notification.link_type.equals("followRequest")) {
						Intent i = new Intent(context,
								FriendDetailActivity.class);
						i.putExtra("friendId",notification.id);
						context.startActivity(i);
						customDailog.dismiss();
						Activity activity = (Activity) context;
						activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
					}
					else if (notification.link_type.equals("eventInterested")) {
						Intent i = new Intent(context,
								EventDetailActivity.class);
						i.putExtra("isFromNotification", true);
						i.putExtra("eventId",
								notification.id);
						context.startActivity(i);
						customDailog.dismiss();
						Activity activity = (Activity) context;
						activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
					}
				}
			}
		});		
	}

	/**
	 * Builds the reply handler for a follow request: it reads output.status and
	 * output.response.status, updates the item whose id equals the given id, and relabels the
	 * third button.
	 */
	private AjaxCallback<JSONObject> followCallback(final String id){
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result,
					AjaxStatus status) {
				// Dismissed before the null check, so a failed request with no body still closes
				// the progress dialog.
				mProgressDialog.dismiss();
				System.out.println(result);
				Log.d("getCategoriesresponse", String.valueOf(result));
				if (result != null) {
					try {
						JSONObject outpuJsonObject = result.getJSONObject("output");
						// getJSONObject throws JSONException when output or response is missing,
						// which lands in the catch below and leaves the list untouched.
						JSONObject responseJsonObject = outpuJsonObject.getJSONObject("response");
						int userStatus = outpuJsonObject.optInt("status");
						int responseStatus = responseJsonObject.optInt("status");
						// output.status 1 is success; 500 means the session is no longer valid;
						// any other value only shows the server message.
						if (userStatus==1) {
							showToast(outpuJsonObject.optString("message"));
							allowDisallow.setVisibility(View.VISIBLE);
							for (int i = 0; i < notification.size(); i++) {
								if (notification.get(i).id
										.equals(id)) {
									// response.status 1 means the follow took effect and is stored
									// as isFollowingSender 1 ("Following"); 2 means it awaits
									// approval and is stored as 0 ("Pending"), matching the values
									// initData reads.
									if (responseStatus==1) {
										notification.get(i).isFollowingSender=1;
										ignore.setText("Following");
									}else if(responseStatus==2){
										notification.get(i).isFollowingSender=0;
										ignore.setText("Pending");
									}
									
								}
							}
							// Refreshes every row so the list reflects the changed item.
							notifyDataSetChanged();
						}
						else if (userStatus==500) {
							Intent i = new Intent(context,
									LoginActivity.class);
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
						else{
								showToast(outpuJsonObject.optString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		return cb;
	}
	
	/**
	 * Result of approving a follow request. The same shape is used by the other action callbacks.
	 * On status 1, the action row hides and the description shows output.notificationMsg. The
	 * answered notification is then removed from the list, and the bottom line hides once it is empty. A
	 * null result changes nothing beyond closing the progress dialog.
	 */
	private AjaxCallback<JSONObject> allowCallback(final String id) {
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result,
					AjaxStatus status) {
				mProgressDialog.dismiss();
				System.out.println(result);
				String notificationMessage;
				Log.d("getCategoriesresponse", String.valueOf(result));
				if (result != null) {
					try {
						JSONObject outpuJsonObject = result.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						notificationMessage = outpuJsonObject.optString("notificationMsg");

						if (userStatus==1) {
							showToast(outpuJsonObject.optString("message"));
							allowDisallow.setVisibility(View.GONE);
							// The open dialog's description is replaced with
							// output.notificationMsg; optString yields an empty string when that
							// key is absent.
							notification_description.setText(notificationMessage);
							// Only the answered notification leaves the list.
							for (int i = 0; i < notification.size(); i++) {
								if (notification.get(i).notificationId
										.equals(id)) {
									notification.get(i).message=(notificationMessage);
									notification.get(i).action=0;
									// The matching item is given the new message and action 0 and
									// is then removed from the shared list.
									notification.remove(notification
											.get(i));
								}
							}
							// For example, answering the last remaining notification leaves size
							// 0, and the caller's bottom line is hidden.
							if (notification.size()==0) {
								notificationBottomLine.setVisibility(View.GONE);
							}
							notifyDataSetChanged();
						}
						else if (userStatus==500) {
							Intent i = new Intent(context,
									LoginActivity.class);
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
						else{
								showToast(outpuJsonObject.optString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}
			}
		};
		return cb;
	}

	/**
	 * Handles the reply to a refused follow request the same way allowCallback handles approval,
	 * removing the answered notification by notificationId on status 1.
	 */
	private AjaxCallback<JSONObject> disallowCallback(final String id) {
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result,
					AjaxStatus status) {
				System.out.println(result);
				Log.d("getCategoriesresponse", String.valueOf(result));
				mProgressDialog.dismiss();
				if (result != null) {
					try {
						JSONObject outpuJsonObject = result.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						String notificationMessage = outpuJsonObject.optString("notificationMsg");
						if (userStatus==1) {
							showToast(outpuJsonObject.optString("message"));
							allowDisallow.setVisibility(View.GONE);
							notification_description.setText(notificationMessage);
							for (int i = 0; i < notification.size(); i++) {
								if (notification.get(i).notificationId
										.equals(id)) {
									notification.get(i).message=(notificationMessage);
									notification.get(i).action=0;
									notification.remove(notification
											.get(i));
								}
							}
							if (notification.size()==0) {
								notificationBottomLine.setVisibility(View.GONE);
							}
							notifyDataSetChanged();
						}
						else if (userStatus==500) {
							Intent i = new Intent(context,
									LoginActivity.class);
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
						else{
								showToast(outpuJsonObject.optString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		return cb;
	}
	
	/**
	 * Handles the reply to an accepted event suggestion; on status 1 the description takes
	 * output.notificationMsg and the matching notification leaves the list.
	 */
	private AjaxCallback<JSONObject> allowEventSuggestCallback(final String id) {
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result,
					AjaxStatus status) {
				System.out.println(result);
				Log.d("getCategoriesresponse", String.valueOf(result));
				mProgressDialog.dismiss();
				if (result != null) {
					try {
						JSONObject outpuJsonObject = result.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						String notificationMessage = outpuJsonObject.optString("notificationMsg");
						if (userStatus==1) {
							showToast(outpuJsonObject.optString("message"));
							notification_description.setText(notificationMessage);
							allowDisallow.setVisibility(View.GONE);
							for (int i = 0; i < notification.size(); i++) {
								if (notification.get(i).notificationId
										.equals(id)) {
									notification.get(i).message=(notificationMessage);
									notification.get(i).action=0;
									notification.remove(notification
											.get(i));
								}
							}
							if (notification.size()==0) {
								notificationBottomLine.setVisibility(View.GONE);
							}
							notifyDataSetChanged();
						}
						else if (userStatus==500) {
							Intent i = new Intent(context,
									LoginActivity.class);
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
						else{
								showToast(outpuJsonObject.optString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		return cb;
	}

	/**
	 * Handles the reply to an ignored event suggestion with the same success, 500 and message
	 * paths as allowEventSuggestCallback.
	 */
	private AjaxCallback<JSONObject> disallowEventSuggestCallback(final String id) {
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result,
					AjaxStatus status) {
				System.out.println(result);
				Log.d("getCategoriesresponse", String.valueOf(result));
				mProgressDialog.dismiss();
				if (result != null) {
					try {
						JSONObject outpuJsonObject = result.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						String notificationMessage = outpuJsonObject.optString("notificationMsg");
						if (userStatus==1) {
							showToast(outpuJsonObject.optString("message"));
							allowDisallow.setVisibility(View.GONE);
							notification_description.setText(notificationMessage);
							for (int i = 0; i < notification.size(); i++) {
								if (notification.get(i).notificationId
										.equals(id)) {
									notification.get(i).message=(notificationMessage);
									notification.get(i).action=0;
									notification.remove(notification
											.get(i));
								}
							}
							if (notification.size()==0) {
								notificationBottomLine.setVisibility(View.GONE);
							}
							notifyDataSetChanged();
						}
						else if (userStatus==500) {
							Intent i = new Intent(context,
									LoginActivity.class);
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
						else{
								showToast(outpuJsonObject.optString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		return cb;
	}

	/**
	 * Handles the reply to a "Going" request; unlike the other action callbacks it writes no debug
	 * log line, only standard output.
	 */
	private AjaxCallback<JSONObject> goingCallback(final String id) {
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result,
					AjaxStatus status) {
				mProgressDialog.dismiss();
				System.out.println(result);
				if (result != null) {
					try {
						JSONObject outpuJsonObject = result.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						String notificationMessage = outpuJsonObject.optString("notificationMsg");
						if (userStatus==1) {
							showToast(outpuJsonObject.optString("message"));
							notification_description.setText(notificationMessage);
							allowDisallow.setVisibility(View.GONE);
							for (int i = 0; i < notification.size(); i++) {
								if (notification.get(i).notificationId
										.equals(id)) {
									notification.get(i).message=(notificationMessage);
									notification.get(i).action=0;
									notification.remove(notification
											.get(i));
								}
							}
							if (notification.size()==0) {
								notificationBottomLine.setVisibility(View.GONE);
							}
							notifyDataSetChanged();
						}
						else if (userStatus==500) {
							Intent i = new Intent(context,
									LoginActivity.class);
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
						else{
								showToast(outpuJsonObject.optString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		return cb;
	}
	
	/**
	 * Handles the reply to an "Interested" request, removing the answered notification by
	 * notificationId on status 1.
	 */
	private AjaxCallback<JSONObject> interestedCallback(final String id) {
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result,
					AjaxStatus status) {
				System.out.println(result+"dasdasdada");
				Log.d("getCategoriesresponse", String.valueOf(result));
				mProgressDialog.dismiss();
				if (result != null) {
					try {
						JSONObject outpuJsonObject = result.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						String notificationMessage = outpuJsonObject.optString("notificationMsg");
						if (userStatus==1) {
							showToast(outpuJsonObject.optString("message"));
							notification_description.setText(notificationMessage);
							allowDisallow.setVisibility(View.GONE);
							for (int i = 0; i < notification.size(); i++) {
								if (notification.get(i).notificationId
										.equals(id)) {
									notification.get(i).message=(notificationMessage);
									notification.get(i).action=0;
									notification.remove(notification
											.get(i));
								}
							}
							if (notification.size()==0) {
								notificationBottomLine.setVisibility(View.GONE);
							}
							notifyDataSetChanged();
						}
						else if (userStatus==500) {
							Intent i = new Intent(context,
									LoginActivity.class);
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
						else{
								showToast(outpuJsonObject.optString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		return cb;
	}
	/**
	 * Handles the reply to an ignored event invitation, with the same removal and empty-list
	 * handling as the other action callbacks.
	 */
	private AjaxCallback<JSONObject> ignoreCallback(final String id) {
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result,
					AjaxStatus status) {
				System.out.println(result+"dasdasdada");
				Log.d("getCategoriesresponse", String.valueOf(result));
				mProgressDialog.dismiss();
				if (result != null) {
					try {
						JSONObject outpuJsonObject = result.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						String notificationMessage = outpuJsonObject.optString("notificationMsg");
						if (userStatus==1) {
							showToast(outpuJsonObject.optString("message"));
							allowDisallow.setVisibility(View.GONE);
							notification_description.setText(notificationMessage);
							for (int i = 0; i < notification.size(); i++) {
								if (notification.get(i).notificationId
										.equals(id)) {
									notification.get(i).message=(notificationMessage);
									notification.get(i).action=0;
									notification.remove(notification
											.get(i));
								}
							}
							if (notification.size()==0) {
								notificationBottomLine.setVisibility(View.GONE);
							}
							notifyDataSetChanged();
						}
						else if (userStatus==500) {
							Intent i = new Intent(context,
									LoginActivity.class);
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
						else{
								showToast(outpuJsonObject.optString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		return cb;
	}
	
	/**
	 * Handles the reply to removing a sticky flag: any status other than 500 opens the event
	 * detail screen for the given id, so the event opens whether or not the server accepted the
	 * change.
	 */
	private AjaxCallback<JSONObject> stickyCallback(final String id) {
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result,
					AjaxStatus status) {
				System.out.println(result+"dasdasdada");
				Log.d("getCategoriesresponse", String.valueOf(result));
				mProgressDialog.dismiss();
				if (result != null) {
					try {
						JSONObject outpuJsonObject = result.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						// The notificationMsg value is read but not kept.
						outpuJsonObject.optString("notificationMsg");
						if (userStatus==1) {
							Intent i = new Intent(context,
									EventDetailActivity.class);
							i.putExtra("isFromNotification", true);
							i.putExtra("eventId",
									id);
							// The bottom dialog is dismissed before the event screen starts, then
							// the host is asked to kill the previous activity.
							customDailog.dismiss();
							context.startActivity(i);
							mInterface.killPreviousActivity();
							
						}
						else if (userStatus==500) {
							Intent i = new Intent(context,
									LoginActivity.class);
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
						else{
								Intent i = new Intent(context,
										EventDetailActivity.class);
								i.putExtra("isFromNotification", true);
								i.putExtra("eventId",
										id);
								customDailog.dismiss();
								context.startActivity(i);
								mInterface.killPreviousActivity();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		return cb;
	}
	/**
	 * Handles the reply to the view report sent on each avatar tap: on status 1 the item with the
	 * same id is marked hasViewed "1", which removes its pulsing-only state on the next bind.
	 */
	private AjaxCallback<JSONObject> getStatusCallback(final Notifications notifications) {
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject result,
					AjaxStatus status) {
				System.out.println("actionStatus"+result);
				// No progress dialog is shown for this request, so nothing is dismissed here, and
				// a null result is ignored.
				if (result != null) {
					try {
						JSONObject outpuJsonObject = result.getJSONObject("output");
						int userStatus = outpuJsonObject.optInt("status");
						if (userStatus==1) {
							for (int i = 0; i < notification.size(); i++) {
								// Items are matched by id, not notificationId, so every list entry
								// sharing that id is marked viewed.
								if (notification.get(i).id.equals(notifications.id)) {
									notification.get(i).hasViewed="1";
									// The refresh runs inside the loop, once for each matching
									// item.
									notifyDataSetChanged();
								}
							}
						}
						else if (userStatus==500) {
							Intent i = new Intent(context,
									LoginActivity.class);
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
		return cb;
	}

}
