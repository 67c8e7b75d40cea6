/*
 * Fills a reused grid cell for each friend with the name split into first and last parts and the
 * rounded profile picture, or a placeholder when there is none. It sets no click listeners on the
 * cells.
 */
package com.bralelia.viva.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bralelia.viva.R;
import com.bralelia.viva.models.Friend;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.RoundedBitmap;
import com.bralelia.viva.widgets.RobotoLightTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The grid of people (followed users, an event's members): picture and name. The screens handle
 * the taps.
 */
public class FriendAdapter extends ArrayAdapter<Friend> {

    /**
     * Created once from the constructor's context and reused for every new cell.
     */
    private final LayoutInflater inflater;

    public FriendAdapter(Context context, int textViewResourceId, ArrayList<Friend> friends) {
        super(context, textViewResourceId, friends);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.invite_friends_grid_item, parent, false);
        }
        Friend friend = getItem(position);
        // Indexes 0 and 1 are read, so splitAndUpperCase must return at least two entries.
        String[] names = GeneralUtil.splitAndUpperCase(friend.name);
        ((RobotoLightTextView) convertView.findViewById(R.id.firstName)).setText(names[0]);
        ((RobotoLightTextView) convertView.findViewById(R.id.lastName)).setText(names[1]);
        ImageView picture = (ImageView) convertView.findViewById(R.id.friendImage);
        // A null or blank picture shows the placeholder, which also clears a recycled cell's
        // earlier picture.
        if (friend.profile_picture == null || friend.profile_picture.trim().isEmpty()) {
            picture.setImageResource(R.drawable.redman);
        } else {
            Picasso.with(getContext()).load(friend.profile_picture).transform(new RoundedBitmap()).into(picture);
        }
        return convertView;
    }
}
