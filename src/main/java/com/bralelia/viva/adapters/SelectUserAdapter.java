/*
 * Backs a searchable, multi-select contact list. Each row shows the contact's name, its phone or
 * else its email, and a rounded thumbnail. Tapping a row toggles its isSelected flag and copies
 * the flag onto matching contacts in the full master list. It then recounts the selected visible
 * rows and, when the count is above zero, shows the toolbar's next icon instead of the alternate
 * image. filter() rebuilds the visible list from the master copy, so the selection flags survive a
 * search. A separate position-keyed selection map is kept through toggleSelection/selectView, and
 * getView does not read it.
 */
package com.bralelia.viva.adapters;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.bralelia.viva.R;
import com.bralelia.viva.models.SelectUser;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.widgets.FontIcon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectUserAdapter extends BaseAdapter {

    String MobilePattern = "[0-9]{10}";
    Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
     /**
      * Visible list that getView reads; it is the same list object the caller passed in, so
      * filter() clears and refills the caller's list too.
      */
     public List<SelectUser> _data;
    public List<SelectUser> contactList;
    /**
     * Selected contacts among the visible rows, rebuilt on every row click; it drives the toolbar
     * buttons.
     */
    private ArrayList<SelectUser> selectedArrayList;
    Context _c;
    /**
     * One holder field shared across all getView calls; it holds whichever row was bound most
     * recently.
     */
    ViewHolder holder;
    AQuery aq;
    private Bitmap userImageBitmap;
    /**
     * Master copy holding every contact given at construction; filter() always draws from it, so
     * filtering never loses contacts.
     */
    public ArrayList<SelectUser> arraylist;
    ContentResolver contentResolver;
    FontIcon nextBtnToolbar;
    ImageView viewNextBtnToolbar2;
    /**
     * Position-to-selected map, separate from each contact's isSelected flag; it holds only true
     * entries because deselected positions are deleted.
     */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
    /**
     * Last view returned by getView; filter() uses its window token to hide the keyboard.
     */
    View v;
    public SelectUserAdapter(List<SelectUser> friendList, Context c, FontIcon view, ImageView imgview) {
        this._data = friendList;
        this.contactList = friendList;
        this._c = c;
        aq = new AQuery(c);
        this.nextBtnToolbar = view;
        this.viewNextBtnToolbar2 = imgview;
        arraylist = new ArrayList<SelectUser>();
        selectedArrayList = new ArrayList<>();
        // Copies the element references, so clearing _data later leaves this master list intact
        // while both still share the same SelectUser objects.
        arraylist.addAll(_data);
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across filtering.
        return position;
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
        v = view;
        // A fresh row is inflated and its views cached in a tag only when no recycled view is
        // supplied; recycled rows reuse the cached holder.
        if (v == null) {
                LayoutInflater inflater = (LayoutInflater) _c
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.addressbook_friendlist_item, null);
                holder = new ViewHolder();
                holder.itemView = (LinearLayout) v.findViewById(R.id.itemView);
                holder.title = (TextView) v.findViewById(R.id.name);
                holder.phone = (TextView) v.findViewById(R.id.no);
                holder.email = (TextView) v.findViewById(R.id.email);
                holder.imageView = (ImageView) v.findViewById(R.id.pic);
                v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The separate phone view stays hidden; the email view shows the phone number when one
        // exists, otherwise the email.
        holder.phone.setVisibility(View.GONE);
        holder.email.setVisibility(View.VISIBLE);
            final SelectUser data = _data.get(position);
            holder.title.setText(data.getName());

            if (data.getPhone()!=null && data.getPhone().length()>0) {

                    holder.email.setText(data.getPhone());
                    holder.email.setVisibility(View.VISIBLE);

            }else{
                holder.email.setText(data.getEmail());
                holder.email.setVisibility(View.VISIBLE);
            }
            // Background is reset on every bind so a recycled row never keeps the previous
            // contact's highlight.
            if (data.isSelected) {
                holder.itemView.setBackgroundResource(R.color.grey);
            } else {
                holder.itemView.setBackgroundResource(R.color.transparent);
            }

            // Toggles this contact's selection, copies the new state onto master-list entries with
            // the same contact id, and hides the soft keyboard.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!data.isSelected) {
                        data.isSelected=true;

                        // Matching is by contact id, so several master entries sharing one id all
                        // get the same flag.
                        for (int j = 0; j < arraylist.size(); j++) {
                            if (data.getContactId().equals(arraylist.get(j).getContactId())) {

                                arraylist.get(j).isSelected = data.isSelected;
                            }
                        }

                        selectedArrayList.add(data);
                        holder.itemView.setBackgroundResource(R.color.grey);
                        View itemView = holder.itemView;
                        if (itemView != null) {
                            InputMethodManager imm = (InputMethodManager) _c.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
                        }

                    }else {
                        data.isSelected=false;
                        for (int j = 0; j < arraylist.size(); j++) {
                            if (data.getContactId().equals(arraylist.get(j).getContactId())) {
                                arraylist.get(j).isSelected = data.isSelected;
                            }
                        }
                        // This removal is superseded right after, because the list is cleared and
                        // rebuilt from the isSelected flags.
                        selectedArrayList.remove(data);
                        holder.itemView.setBackgroundResource(R.color.transparent);
                        View itemView = holder.itemView;
                        if (itemView != null) {
                            InputMethodManager imm = (InputMethodManager) _c.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
                        }

                    }
                    // Rebuild the selection from the currently shown items
                    selectedArrayList.clear();

                    for (int i = 0; i < _data.size(); i++) {
                        if (_data.get(i).isSelected) {
                            Log.v("onClick", "1"+selectedArrayList.size());
                            selectedArrayList.add(_data.get(i));
                        }
                    }
                    Log.v("onClick", "2"+selectedArrayList.size());
                    // With at least one selection the next icon is shown and the other image
                    // hidden; with none, the reverse.
                    if (selectedArrayList.size() > 0) {
                        nextBtnToolbar.setVisibility(View.VISIBLE);
                        viewNextBtnToolbar2.setVisibility(View.GONE);
                    }
                    else{
                        nextBtnToolbar.setVisibility(View.GONE);
                        viewNextBtnToolbar2.setVisibility(View.VISIBLE);
                    }
                    // Redraws all rows so their backgrounds follow the updated flags.
                    notifyDataSetChanged();
                }
            });

        // The thumbnail is rounded when present; when absent, the bundled default image is rounded
        // instead.
        try {
            if (data.getThumb() != null) {
                userImageBitmap = GeneralUtil.getRoundedBitmap(data.getThumb());
                holder.imageView.setImageBitmap(userImageBitmap);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(_c.getResources(), R.drawable.redman);
                userImageBitmap = GeneralUtil.getRoundedBitmap(bitmap);
                holder.imageView.setImageBitmap(userImageBitmap);
            }
        }catch (OutOfMemoryError e){
            Bitmap bitmap = BitmapFactory.decodeResource(_c.getResources(), R.drawable.redman);
            userImageBitmap = GeneralUtil.getRoundedBitmap(bitmap);
            holder.imageView.setImageBitmap(userImageBitmap);
            e.printStackTrace();
        }

        return v;
    }

    static class ViewHolder {
        LinearLayout itemView;
        TextView title;
        TextView phone,email;
        ImageView imageView;
        CheckBox check;
    }


    /**
     * An empty key restores every contact and hides the keyboard; any other key keeps master
     * contacts whose name or phone contains it, case-insensitively.
     */
    public void filter(String charText) {
        // Lower-casing with the default locale matches the lower-casing of names and phones below,
        // e.g. "ANN" becomes "ann" and matches "Joanna".
        String searchKey = charText.toLowerCase(Locale.getDefault());

        if(_data !=null) {
            _data.clear();

            // Note the key is not trimmed, so " " counts as a real search.
            if (searchKey.length() == 0) {
                _data.addAll(arraylist);

                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) _c.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }

            else {
                for (SelectUser wp : arraylist) {
                    // The else-if means a contact matching on both name and phone is added only
                    // once.
                    if (wp.getName()!=null && wp.getName().toLowerCase(Locale.getDefault()).contains(searchKey)) {
                        _data.add(wp);
                    }
                    else if (wp.getPhone()!=null && wp.getPhone().toLowerCase(Locale.getDefault()).contains(searchKey)) {
                        _data.add(wp);
                    }
                }
            }
            Log.v("filterDataSize", _data.size()+","
                   + arraylist.size());
            notifyDataSetChanged();
        }
    }

    public void remove(String object) {

        _data.remove(object);
        notifyDataSetChanged();
    }
    public void toggleSelection(int position)
    {
        selectView(position, !mSelectedItemsIds.get(position));
    }
    /**
     * true stores the position; false deletes it, so the map never holds false values and
     * toggleSelection reads a missing key as false.
     */
    public void selectView(int position, boolean value)
    {
        if(value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }
    /**
     * Returns the live map, not a copy.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
    /**
     * Matches the whole string: one of the prefix alternatives, then a digit from 7 to 9, then
     * exactly nine more digits; e.g. "09876543210" passes through the "0" prefix.
     */
    private static boolean isValidPhoneNumber(String mobile) {
        String regEx = "^(?:0091|\\\\+91|0)[7-9][0-9]{9}$";
        return mobile.matches(regEx);
    }

    /**
     * Shows msg in the custom toast layout, pinned to the bottom, stretched full width, for the
     * short duration.
     */
    public void showToast(String msg){
        LayoutInflater li = LayoutInflater.from(_c);
        View promptsView = li.inflate(R.layout.toast_layout, null);
        Toast mytoast = new Toast(_c);
        mytoast.setView(promptsView);
        TextView txtToast = (TextView)promptsView.findViewById(R.id.txtToast);
        txtToast.setText(msg);
        mytoast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        mytoast.setDuration(Toast.LENGTH_SHORT);
        mytoast.show();
    }
}
