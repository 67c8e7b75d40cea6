/*
 * Fills one row per notification with its message, elapsed time and the sender's rounded picture
 * or a placeholder, and shades unread rows. A tap routes on link_type: eventPost opens the post,
 * FollowUser and followRequest open the member with the notification id, eventSuggestion opens the
 * member with suggestedUserId, and any other type, null included, opens the event by id. Each
 * intent carries isFromNotification. After opening, the host may be asked to close itself through
 * the callback.
 */
package com.bralelia.viva.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bralelia.viva.R;
import com.bralelia.viva.activities.EventDetailActivity;
import com.bralelia.viva.activities.FriendDetailActivity;
import com.bralelia.viva.activities.NotificationDetailActivity;
import com.bralelia.viva.interfaces.viewProfileInterface;
import com.bralelia.viva.models.Notifications;
import com.bralelia.viva.utils.RoundedBitmap;
import com.bralelia.viva.widgets.RobotoLightTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The rows of the notifications screen, the user's or an event board's: sender, text and time.
 * A tap opens what the notification refers to: a post, an event or a member.
 */
public class EventNotificationAdapter extends ArrayAdapter<Notifications> {

    private final Context context;
    /**
     * Tells whether the list belongs to an event board; it decides whether the host is closed
     * after a tap.
     */
    private final boolean isFromEventDetail;
    /**
     * Stays null until setInterface is called, in which case no tap closes the host.
     */
    private viewProfileInterface mInterface;

    public EventNotificationAdapter(Context context, int textViewResourceId, ArrayList<Notifications> notifications, String token, boolean isFromEventDetail) {
        super(context, textViewResourceId, notifications);
        this.context = context;
        this.isFromEventDetail = isFromEventDetail;
    }

    public void setInterface(viewProfileInterface mInterface) {
        this.mInterface = mInterface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every view in the row is set again below for the current
        // item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.event_notification_item, parent, false);
        }
        final Notifications notification = getItem(position);
        ((RobotoLightTextView) convertView.findViewById(R.id.notificationDescription)).setText(notification.message);
        ((RobotoLightTextView) convertView.findViewById(R.id.timeStamp)).setText(notification.timeElapsed);
        ImageView picture = (ImageView) convertView.findViewById(R.id.notificationImage);
        // A null or blank picture shows the placeholder; setting it on each bind also clears a
        // recycled row's earlier picture.
        if (notification.sender_picture == null || notification.sender_picture.trim().isEmpty()) {
            picture.setImageResource(R.drawable.redman);
        } else {
            Picasso.with(context).load(notification.sender_picture).transform(new RoundedBitmap()).into(picture);
        }
        // hasViewed of "0" marks an unread row; any other value, null included, leaves the row
        // transparent.
        convertView.setBackgroundResource("0".equals(notification.hasViewed) ? R.color.Light_grey : R.color.transparent);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(notification);
            }
        });
        return convertView;
    }

    private void open(Notifications notification) {
        Intent intent;
        // Calling equals on the constant keeps a null link_type from throwing; it falls to the
        // event branch.
        if ("eventPost".equals(notification.link_type)) {
            intent = new Intent(context, NotificationDetailActivity.class);
            intent.putExtra("post_id", notification.id);
        } else if ("FollowUser".equals(notification.link_type) || "followRequest".equals(notification.link_type)) {
            intent = new Intent(context, FriendDetailActivity.class);
            intent.putExtra("friendId", notification.id);
        } else if ("eventSuggestion".equals(notification.link_type)) {
            intent = new Intent(context, FriendDetailActivity.class);
            intent.putExtra("friendId", notification.suggestedUserId);
        } else {
            intent = new Intent(context, EventDetailActivity.class);
            intent.putExtra("eventId", notification.id);
        }
        intent.putExtra("isFromNotification", true);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadein);
        // An event board stays under the post it opens; the user's list makes way.
        if (!isFromEventDetail && mInterface != null && !"eventPost".equals(notification.link_type)) {
            mInterface.killPreviousActivity();
        }
    }
}
