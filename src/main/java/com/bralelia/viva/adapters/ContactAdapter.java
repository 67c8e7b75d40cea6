/*
 * Lists contacts with a status icon and a profile button, and lets the user select contacts whose
 * friendStatus is 2 by tapping their rows. Selection is stored on each FbFriends object's
 * isSelected flag, with selectedArrayList kept beside it, so it survives filtering and row
 * recycling. After each tap the toolbar's next button is shown only while at least one shown
 * contact is selected. filter refills the caller's list from a copy taken at construction.
 * selectAll, deSelectAll and getSelectedList work only on the contacts shown at that moment.
 */
package com.bralelia.viva.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;
import com.bralelia.viva.R;
import com.bralelia.viva.activities.FriendDetailActivity;
import com.bralelia.viva.models.FbFriends;
import com.bralelia.viva.utils.RoundedBitmap;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoLightTextView;

import java.util.ArrayList;
import java.util.Locale;

public class ContactAdapter extends BaseAdapter {
    private static final String TAG = "ContactAdapter";

    //LayoutInflater helps us inflate our views from XML
    private final LayoutInflater layoutInflater;
    /**
     * The caller's own list, drawn by the adapter and emptied and refilled in place by filter.
     */
    ArrayList<FbFriends> arrayListContacts;
    /**
     * Reassigned on every bind; click listeners use the local holder copy instead, so each acts on
     * its own row.
     */
    ViewHolder viewHolder;
    FontIcon nextBtnToolbar;
    AQuery aq;
    TextView textView_contactName;
    private Bitmap userImageBitmap;
    /**
     * Last row view returned by getView; filter uses its window token, so a row must have been
     * bound before filter is called with an empty query.
     */
    View view;
    Context context;
    /**
     * Selected contacts; rebuilt by selectAll and getSelectedList and added to or removed from on
     * row taps.
     */
    private ArrayList<FbFriends> selectedArrayList;
    /**
     * Full contact set copied once at construction; filter always rebuilds from this copy, never
     * from the filtered list.
     */
    private ArrayList<FbFriends> arraylist;

    public ContactAdapter(Context context, int textViewResourceId, ArrayList<FbFriends> contactList, FontIcon nextBtnToolbar) {
        this.layoutInflater = LayoutInflater.from(context);
        this.arrayListContacts = contactList;
        this.aq = new AQuery(context);
        this.context = context;
        this.nextBtnToolbar = nextBtnToolbar;
        this.selectedArrayList = new ArrayList<FbFriends>();
        this.arraylist = new ArrayList<FbFriends>();
        this.arraylist.addAll(arrayListContacts);
    }

    @Override
    public int getCount() {
        return arrayListContacts.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayListContacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        view = convertView;
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.google_friend_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.listItemLayout = (LinearLayout) view
                    .findViewById(R.id.contactView);
            viewHolder.imageView_contactPicture = (ImageView) view
                    .findViewById(R.id.imageView_contactPicture);
            viewHolder.textView_contactName = (TextView) view
                    .findViewById(R.id.textView_contactName);
            viewHolder.location = (TextView) view
                    .findViewById(R.id.location);
            viewHolder.status_view = (FontIcon) view
                    .findViewById(R.id.status_view);
            viewHolder.view = (RobotoLightTextView) view
                    .findViewById(R.id.viewProfile);
            // The profile button is made visible each time a row is inflated, whatever the layout
            // sets.
            viewHolder.view.setVisibility(View.VISIBLE);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final FbFriends mFriend = arrayListContacts.get(position);
        // Background follows isSelected on every bind, so a recycled row never keeps another
        // contact's highlight.
        if (mFriend.isSelected) {
            viewHolder.listItemLayout.setBackgroundResource(R.color.grey);
        } else {
            viewHolder.listItemLayout.setBackgroundResource(R.color.transparent);
        }
        // A recycled row may come from a tapped one, whose icon was hidden.
        viewHolder.status_view.setVisibility(mFriend.isSelected ? View.GONE : View.VISIBLE);
        // Each friendStatus value of 2, 0 and 1 sets its own FontIcon glyph; any other value
        // leaves the text as it was.
        if (mFriend.friendStatus == 2) {
            viewHolder.status_view.setText("k");
        }else if(mFriend.friendStatus == 0){
            viewHolder.status_view.setText("1");
        }else if(mFriend.friendStatus == 1){
            viewHolder.status_view.setText("O");
        }
        viewHolder.textView_contactName.setText(mFriend.googleName);
        viewHolder.location.setText(mFriend.address);
        AQuery aq1 = aq.recycle(view);
        aq1.recycle(view);
        Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        // Picasso refuses an empty path; null shows no picture.
        Picasso.with(context)
                .load(mFriend.pictureurl.isEmpty() ? null : mFriend.pictureurl)
                .transform(new RoundedBitmap())
                .into(viewHolder.imageView_contactPicture);
        Log.d("check", String.valueOf(mFriend.pictureurl));
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity;
        // friendId carries the contact's userId.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, FriendDetailActivity.class);
                i.putExtra("friendId", mFriend.userId);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
        final ViewHolder holder = viewHolder;
        viewHolder.listItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A contact with a pending request cannot be selected and only produces a toast.
                if (!mFriend.isRequestSend) {
                    if (mFriend.friendStatus == 2) {
                        // The status icon is hidden when a selectable row is tapped; the rebind
                        // below shows it again on a deselected row.
                        holder.status_view.setVisibility(View.GONE);
                        // Toggling updates isSelected, selectedArrayList and the background
                        // together, then hides the soft keyboard via the row's window token.
                        if (!mFriend.isSelected) {
                            mFriend.isSelected = true;
                            selectedArrayList.add(mFriend);
                            holder.listItemLayout.setBackgroundResource(R.color.grey);
                            View currentFocus = holder.listItemLayout;
                            if (currentFocus != null) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                            }
                        } else {
                            mFriend.isSelected = false;
                            selectedArrayList.remove(mFriend);
                            holder.listItemLayout.setBackgroundResource(R.color.transparent);
                            View currentFocus = holder.listItemLayout;
                            if (currentFocus != null) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                            }
                        }
                        notifyDataSetChanged();
                    } else if (mFriend.friendStatus == 0) {
                        showToast("You have already requested " + mFriend.name + " to be friends with you.");

                    } else if (mFriend.friendStatus == 1) {
                        showToast("Already friend with the user");

                    }
                    // Scans every shown contact for any selection; e.g. deselecting the only
                    // selected one leaves empty true and hides the button. INVISIBLE keeps the
                    // button's space in the toolbar.
                    Boolean empty = true;
                    for (int i = 0; i < arrayListContacts.size(); i++) {
                        if (arrayListContacts.get(i).isSelected) {
                            empty = false;
                            break;
                        }
                    }

                    if (empty) {
                        nextBtnToolbar.setVisibility(View.INVISIBLE);
                    } else {
                        nextBtnToolbar.setVisibility(View.VISIBLE);

                    }

                } else {
                    showToast("You recently sent request for this friend.");
                }
            }
        });
        return view;
    }

    public class ViewHolder {
        public LinearLayout listItemLayout;
        public TextView location;
        public TextView textView_contactName;
        public ImageView imageView_contactPicture;
        public FontIcon status_view;
        public RobotoLightTextView view;
    }

    /**
     * Matching ignores case using the default locale, e.g. "an" keeps "Anna" and "Dan" by
     * substring of googleName. An empty query restores every contact from the copy and hides the
     * keyboard. Nothing happens when the list is null.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        if (arrayListContacts != null) {
            arrayListContacts.clear();
            if (charText.length() == 0) {
                arrayListContacts.addAll(arraylist);
                View currentFocus = view;
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

            } else {
                for (FbFriends wp : arraylist) {
                    if (wp.googleName.toLowerCase(Locale.getDefault()).contains(charText)) {
                        arrayListContacts.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Selects only shown contacts with friendStatus 2, clearing selectedArrayList first so
     * repeated calls add no duplicates; the next button's visibility is not changed here.
     */
    public void selectAll() {
        selectedArrayList.clear();
        for (int i = 0; i < arrayListContacts.size(); i++) {
            FbFriends fb = arrayListContacts.get(i);
            if (fb.friendStatus == 2) {
                fb.isSelected = true;
                selectedArrayList.add(fb);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the selection from isSelected on the shown contacts, so a selected contact hidden
     * by the current filter is left out. The returned list is the adapter's own and is cleared
     * again on the next call.
     */
    public ArrayList<FbFriends> getSelectedList() {
        selectedArrayList.clear();
        for (int i = 0; i < arrayListContacts.size(); i++) {
            if (arrayListContacts.get(i).isSelected)
                selectedArrayList.add(arrayListContacts.get(i));
        }
        return selectedArrayList;
    }

    /**
     * Clears isSelected only on shown contacts, but empties selectedArrayList completely.
     */
    public void deSelectAll() {
        Log.v("chek", "" + arrayListContacts.size());
        for (int i = 0; i < arrayListContacts.size(); i++)
            arrayListContacts.get(i).isSelected = false;
        selectedArrayList.clear();
        notifyDataSetChanged();
    }

    /**
     * Shows the message in the app's own toast layout, stretched across the bottom of the screen
     * for the short duration.
     */
    public void showToast(String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        Toast mytoast = new Toast(context);
        mytoast.setView(view);
        TextView txtToast = (TextView) view.findViewById(R.id.txtToast);
        txtToast.setText(message);
        mytoast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        mytoast.setDuration(Toast.LENGTH_SHORT);
        mytoast.show();

    }
}
