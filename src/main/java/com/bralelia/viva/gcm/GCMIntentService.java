/*
 * Turns incoming GCM pushes into local notifications on the IntentService worker thread.
 * onHandleIntent logs the extras and checks the message type. For ordinary data messages, and only
 * when notifications are enabled in preferences, it passes the bundle to sendNotification. That
 * method keeps pushes that carry every required key and whose device_token equals the stored GCM
 * token. It raises the persisted badge count, picks a target activity from type, hasAction and
 * login state, and posts the notification; the wake lock is released only after all of this.
 */
package com.bralelia.viva.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bralelia.viva.R;
import com.bralelia.viva.SharedPreferencesHelper.SharedPreferencesHelper;
import com.bralelia.viva.activities.BillBoardActivityNew;
import com.bralelia.viva.activities.EventDetailActivity;
import com.bralelia.viva.activities.FriendDetailActivity;
import com.bralelia.viva.activities.LoginActivity;
import com.bralelia.viva.app.VivaApplication;
import com.bralelia.viva.utils.DataHolder;

import java.util.Random;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GCMIntentService extends IntentService {

	private NotificationManager mNotificationManager;
	/**
	 * Shared between onHandleIntent and sendNotification and kept across intents, because a field
	 * is overwritten only when its key is present. The null guard in sendNotification ensures that
	 * the seven values it checks come from the current push before any of them is used.
	 */
	String type = "", message = "", user = "", id = "", receiverId = "", notification_id="", eventStartNotification = "", followRequestAcceptedNotification = "", hasAction = "";
	public VivaApplication mVivaApplication;
	/**
	 * Never reassigned, so the detail activities always receive isFromPush=true.
	 */
	private Boolean isFromPush = true;
	SharedPreferencesHelper shelper;
	/**
	 * In-memory copy of the persisted badge count; it is reloaded at the start of each intent and
	 * saved back after each increment.
	 */
	int count=0;

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public GCMIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		shelper = new SharedPreferencesHelper(this);
		mVivaApplication = (VivaApplication) getApplication();
		Bundle extras = intent.getExtras();

		Set<String> keys = extras.keySet();

		// The badge count is read from preferences on every intent, so it keeps growing across
		// service restarts until the user opens their notifications (EventNotificationActivity).
		count=shelper.getNotificationCount();

		// The key set is copied to an array only so the loop below can index it; the loop just
		// logs each key and value.
		Object[] k= keys.toArray();

		for(int i=0;i<keys.size();i++){

			Log.e("bundlekeys",k[i]+" "+extras.get((String) k[i]));

		}

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		Log.d("device_token", mVivaApplication.getUserData(DataHolder.GCM_TOKEN));
		Log.d("device_server", "" + extras.getString("device_token"));
		Log.e("GCMRESPONSE", extras.toString()+"::"+messageType.toString());

		// When the extras are empty nothing is posted, but the wake lock below is still released.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Send-error and deleted message types fall through with no action; only
			// MESSAGE_TYPE_MESSAGE can lead to a notification.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Post notification of received message.
				if(shelper.getNotifications()){
					// receiverId is only logged here; sendNotification reads it from the bundle
					// again.
					if(extras.containsKey("receiverId"))
						receiverId = extras.getString("receiverId");

					Log.d("sendnotification", "check" + DataHolder.USERID);
					Log.d("sendnotification", "check" + receiverId);
					Log.e("sendnotification123", extras.toString());
					sendNotification(extras);
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.

		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Builds and posts one notification from the push bundle. It returns early, without changing
	 * the badge, when a required key is missing or the push targets another device token.
	 */
	private void sendNotification(Bundle b_msg) {

		Log.e("MessageFromServer3", b_msg.getString("device_token") + "," + mVivaApplication.getUserData(DataHolder.GCM_TOKEN));
		if(b_msg.containsKey("id"))
			id = b_msg.getString("id");
		if(b_msg.containsKey("notificationId"))
			notification_id = b_msg.getString("notificationId");
		if(b_msg.containsKey("hasAction"))
			hasAction = b_msg.getString("hasAction");
		if(b_msg.containsKey("type"))
			type = b_msg.getString("type");
		if(b_msg.containsKey("eventStartNotification"))
			eventStartNotification = b_msg.getString("eventStartNotification");
		if(b_msg.containsKey("followRequestAcceptedNotification"))
			followRequestAcceptedNotification = b_msg.getString("followRequestAcceptedNotification");
		if(b_msg.containsKey("receiverId"))
			receiverId = b_msg.getString("receiverId");
		if(b_msg.containsKey("message"))
			message = b_msg.getString("message");

		// All seven keys must hold string values; for example, a Post push without
		// eventStartNotification is dropped silently. The title and receiverId keys are not
		// required.
		if(b_msg.getString("id")==null ||b_msg.getString("hasAction")==null||b_msg.getString("notificationId")==null ||b_msg.getString("message")==null||
				b_msg.getString("eventStartNotification")==null||b_msg.getString("followRequestAcceptedNotification")==null || b_msg.getString("type")==null){
			return;
		}

			Log.e("MessageFromServer1", b_msg.getString("device_token") + "," + mVivaApplication.getUserData(DataHolder.GCM_TOKEN));
			// A push with no device_token, or with a token that differs from the one stored for
			// this install, ends here without a notification.
			if(b_msg.containsKey("device_token")){

				Log.e("MessageFromServer4", b_msg.getString("device_token") + "," + mVivaApplication.getUserData(DataHolder.GCM_TOKEN));
				if(b_msg.getString("device_token").equals(mVivaApplication.getUserData(DataHolder.GCM_TOKEN))){
					// The count is raised, saved, and then shown on the launcher badge. For
					// example, a stored 3 becomes 4, so the next intent resumes from 4.
					count+=1;

					Log.d("count", ""+count);

					shelper.setNotificationCount(count);

					ShortcutBadger.applyCount(this, count);
					Log.e("MessageFromServer2", b_msg.getString("device_token") + "," + mVivaApplication.getUserData(DataHolder.GCM_TOKEN));
					Log.e("Message fromserver",b_msg.getString("id") + b_msg.getString("type") + b_msg.getString("message") + "  " + b_msg.toString());
					mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

					// Stays an empty Intent when no branch below matches, for example an unknown
					// type such as "Comment" or a hasAction other than "0" or "1".
					Intent intent = new Intent();
					// NotificationCompat.Builder class contains methods to set the properties of notification
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
							.setSmallIcon(getNotificationIcon())
							.setContentTitle(b_msg.getString("title"));
					// Story pushes are posted with no sound or vibration; every other type follows
					// the user's sound and vibrate settings.
					if(!type.equalsIgnoreCase("story")) {

						if (shelper.getSound()) {
							Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							mBuilder.setSound(soundUri);
						}
						if (shelper.getVibrate()) {
							// In an Android vibration pattern the first value is a delay, so this
							// waits 700 ms and then vibrates for 700 ms.
							mBuilder.setVibrate(new long[]{700, 700});
						}
					}

					// A non-empty auth token counts as logged in. With hasAction "0",
					// eventStartNotification "1" opens the event and any other value opens the
					// billboard with the notification id. With hasAction "1", the event opens. A
					// logged-out user always gets the login screen.
					if(type.equalsIgnoreCase("Event")){
						if (mVivaApplication.getUserData(DataHolder.TOKEN).length() > 0) {
							if(hasAction.equals("0")){
								if(eventStartNotification.equals("1")){
									intent = new Intent(getApplicationContext(), EventDetailActivity.class);
									// NEW_TASK is required to start an activity from a service
									// context; combined with CLEAR_TASK it makes the target the
									// root of a fresh task.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtra("isFromPush", isFromPush);
									intent.putExtra("eventId", id);
									Log.d("eventId", ""+id);
								}else {
									intent = new Intent(getApplicationContext(), BillBoardActivityNew.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtra("notification_id", notification_id);
									Log.d("notification_id", ""+notification_id);
								}
							}else if(hasAction.equals("1")){
								intent = new Intent(getApplicationContext(), EventDetailActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra("isFromPush", isFromPush);
								intent.putExtra("eventId", id);
							}
						}else{
							intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						}
					}
					// The type checks are separate ifs, not else-ifs, but each compares against a
					// different word ignoring case, so at most one of them replaces the intent.
					if(type.equalsIgnoreCase("Post")){
						if (mVivaApplication.getUserData(DataHolder.TOKEN).length() > 0) {
							intent = new Intent(getApplicationContext(), BillBoardActivityNew.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra("notification_id", notification_id);
							Log.d("notification_id", ""+notification_id);
						}else{
							intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						}
					}
					// Story pushes pass their id as story_id, while Post and admin pushes pass
					// notification_id to the same billboard screen.
					if(type.equalsIgnoreCase("story")){
						if (mVivaApplication.getUserData(DataHolder.TOKEN).length() > 0) {
							intent = new Intent(getApplicationContext(), BillBoardActivityNew.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra("story_id", id);
							Log.d("story_id", ""+id);
						}else{
							intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						}
					}
					// Admin pushes are routed the same way as Post pushes; the verbose logs only
					// trace which branch ran.
					if(type.equalsIgnoreCase("admin")){
						Log.v("typeNotification0", type);
						if (mVivaApplication.getUserData(DataHolder.TOKEN).length() > 0) {
							Log.v("typeNotification1", type);
							intent = new Intent(getApplicationContext(), BillBoardActivityNew.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra("notification_id", notification_id);
							Log.d("notification_id", ""+notification_id);
						}else{
							intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						}
					}
					// For User pushes, hasAction "0" opens the friend's profile using id, and
					// hasAction "1" opens the billboard with the notification id.
					if(type.equalsIgnoreCase("User")){
						if (mVivaApplication.getUserData(DataHolder.TOKEN).length() > 0) {
							if(hasAction.equals("0")){
								intent = new Intent(getApplicationContext(), FriendDetailActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra("isFromPush", isFromPush);
								intent.putExtra("friendId", id);
								Log.d("friendId", ""+id);
							}else if(hasAction.equals("1")){
								intent = new Intent(getApplicationContext(), BillBoardActivityNew.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra("notification_id", notification_id);
								Log.d("notification_id", ""+notification_id);
							}
						}else{
							intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						}
					}

					// pendingIntent for mNotificationManager; each notification's own request code
					// keeps a later push from cancelling the intent of one still in the tray.
					PendingIntent contentIntent = PendingIntent.getActivity(this, notification_id.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

					// BigTextStyle lets a long message expand in the shade, while setContentText
					// supplies the collapsed single line.
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
					bigTextStyle.bigText(message);

					mBuilder.setStyle(bigTextStyle);
					mBuilder.setContentText(message);

					mBuilder.setContentIntent(contentIntent);

					Notification notification = mBuilder.build();
					// FLAG_AUTO_CANCEL removes the notification from the tray when the user taps
					// it.
					notification.flags  |= Notification.FLAG_AUTO_CANCEL;

					int idd = 0;

					// The id can be present but empty, because the guard only rejects null. An
					// empty id gets a random notify id, so that notification never replaces
					// another one.
					if(id.length() == 0){
						Random id_ran=new Random();
						idd = id_ran.nextInt();
					}else {
						// Notifications sharing an id replace one another. A non-numeric id
						// takes its hash instead.
						try {
							// An id of "42" posts as 42, so a later push with id "42" replaces it;
							// "abc" is not a number and falls back to "abc".hashCode().
							idd= Integer.parseInt(id);
						} catch (NumberFormatException e) {
							idd = id.hashCode();
						}
					}

					mNotificationManager.notify(idd, notification);
				}
			}

		}

	/**
	 * On API 21 (Lollipop) and above, the small icon is viva_notification; on older versions it is
	 * ic_launcher.
	 */
	private int getNotificationIcon() {
		boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.viva_notification : R.drawable.ic_launcher;
	}

}
