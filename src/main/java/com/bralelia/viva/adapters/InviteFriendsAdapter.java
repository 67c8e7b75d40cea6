/*
 * Shows friends in a RecyclerView grid and lets the user toggle the selection of those whose
 * invitation_status is 1. Selection lives in each Friend's isSelected flag, which sets the cell
 * background on every bind. After each tap the adapter rebuilds selectedArrayList from the whole
 * list and switches the two toolbar views passed in: nextBtnToolbar shows when at least one friend
 * is selected, nextHollowimage otherwise. A tap on any other status shows the friend's
 * invitation_status_msg in a custom toast instead.
 */
package com.bralelia.viva.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.bralelia.viva.R;
import com.bralelia.viva.models.Friend;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.RoundedBitmap;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoLightTextView;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsAdapter extends RecyclerView.Adapter<InviteFriendsAdapter.InviteFriendsViewHolder> {
    /**
     * Backing list, kept by reference, so isSelected changes made by taps are visible to whoever
     * passed the list in.
     */
    private List<Friend> friend;
    FontIcon nextBtnToolbar;
    /**
     * Rebuilt from scratch after every tap; here only its size is read, to choose which toolbar
     * view to show.
     */
    private ArrayList<Friend> selectedArrayList;
    View view;
    private Bitmap userImageBitmap;
    private Context context;
    private List<Friend> arraylist;
    ImageView nextHollowimage;

    public class InviteFriendsViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout gridItemLayout;
        public ImageView friendImage;
        public RobotoLightTextView firstName, lastName;

        public InviteFriendsViewHolder(View view) {
            super(view);
            gridItemLayout = (LinearLayout) view.findViewById(R.id.gridItemView);
            friendImage = (ImageView) view.findViewById(R.id.friendImage);
            firstName = (RobotoLightTextView) view.findViewById(R.id.firstName);
            lastName = (RobotoLightTextView) view.findViewById(R.id.lastName);
        }
    }

    /**
     * arraylist gets its own copy of the list's entries, taken at construction, while friend stays
     * the caller's list.
     */
    public InviteFriendsAdapter(Context context, int textViewResourceId, List<Friend> list, FontIcon nextBtnToolbar, ImageView nextHollowimage) {
        super();
        this.friend = list;
        this.nextBtnToolbar = nextBtnToolbar;
        this.selectedArrayList = new ArrayList<>();
        this.context = context;
        this.arraylist = new ArrayList<Friend>();
        this.arraylist.addAll(friend);
        this.nextHollowimage = nextHollowimage;
    }


    /**
     * Inflates toast_layout, puts msg into its txtToast view and shows it briefly at the bottom,
     * stretched across the screen width.
     */
    public void showToast(String msg) {
        // prepare the LayoutInflater
        LayoutInflater inflater = LayoutInflater.from(context);

        // inflate the custom toast layout
        View layout = inflater.inflate(R.layout.toast_layout, null);

        // show the Toast

        Toast mytoast = new Toast(context);
        mytoast.setView(layout);
        TextView txtToast = (TextView) layout.findViewById(R.id.txtToast);
        txtToast.setText(msg);
        mytoast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        mytoast.setDuration(Toast.LENGTH_SHORT);
        mytoast.show();
    }

    @Override
    public InviteFriendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.invite_friends_grid_item, parent, false);

        return new InviteFriendsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final InviteFriendsViewHolder holder, int position) {

        // The background is derived from isSelected on every bind, so a recycled holder never
        // keeps the previous friend's highlight.
        final Friend mFriend = friend.get(position);
        if (mFriend.isSelected) {
            holder.gridItemLayout.setBackgroundResource(R.color.grey);
        } else {
            holder.gridItemLayout.setBackgroundResource(R.color.transparent);
        }

        // The split result must have at least two entries, since name[1] is read without a check.
        String[] name = GeneralUtil.splitAndUpperCase(mFriend.name);
        holder.firstName.setText(name[0]);
        holder.lastName.setText(name[1]);
        // The default icon is decoded on every bind, but it is only shown when profile_picture is
        // empty. profile_picture must not be null, because length() is called on it directly.
        Bitmap defaultImage = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.default_icon);
        userImageBitmap = GeneralUtil.getRoundedBitmap(defaultImage);
        // A non-empty picture URL is loaded through Picasso with the RoundedBitmap transform;
        // otherwise the rounded default icon is set at once.
        if (mFriend.profile_picture.length() > 0) {
            Picasso.with(context).load(mFriend.profile_picture).transform(new RoundedBitmap()).into(holder.friendImage);
            Log.d("check", String.valueOf(mFriend.profile_picture));
        } else {
            userImageBitmap = GeneralUtil.getRoundedBitmap(defaultImage);
            holder.friendImage.setImageBitmap(userImageBitmap);
            Log.d("check1", "");
        }

        // A cell that a tap disabled answers taps again for the friend bound to it.
        holder.gridItemLayout.setEnabled(true);
        holder.gridItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only invitation_status 1 can be selected. Any other status shows its message and
                // disables the tapped cell until it is bound again.
                if (mFriend.invitation_status == 1) {
                    // Both branches flip isSelected, tint the cell right away and hide the soft
                    // keyboard using the cell's window token.
                    if (!mFriend.isSelected) {
                        // grey_color lasts only until the notifyDataSetChanged below rebinds the
                        // cell with grey.
                        holder.gridItemLayout.setBackgroundResource(R.color.grey_color);
                        mFriend.isSelected = true;
                        View view = holder.gridItemLayout;
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } else {
                        holder.gridItemLayout.setBackgroundResource(R.color.transparent);
                        mFriend.isSelected = false;
                        View view = holder.gridItemLayout;
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                } else {
                    showToast(mFriend.invitation_status_msg);
                    holder.gridItemLayout.setClickable(false);
                    holder.gridItemLayout.setEnabled(false);
                    holder.gridItemLayout.setSelected(false);
                }

                // collect the invitable friends that are currently selected
                selectedArrayList.clear();
                for (int i = 0; i < friend.size(); i++) {
                    if (friend.get(i).invitation_status == 1) {
                        if (friend.get(i).isSelected) {
                            selectedArrayList.add(friend.get(i));
                        }
                    }
                }
                // Example: select two friends, then deselect one, and the size is 1, so the next
                // button stays visible. Deselect the last one and the size is 0, so the hollow
                // image returns.
                if (selectedArrayList.size() > 0) {
                    nextBtnToolbar.setVisibility(View.VISIBLE);
                    nextHollowimage.setVisibility(View.GONE);
                } else {
                    nextBtnToolbar.setVisibility(View.GONE);
                    nextHollowimage.setVisibility(View.VISIBLE);
                }

                // Rebinds every cell, so all backgrounds follow the isSelected flags again.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the caller's list, so items added to it later appear after the next
        // notify.
        return friend.size();
    }


}
