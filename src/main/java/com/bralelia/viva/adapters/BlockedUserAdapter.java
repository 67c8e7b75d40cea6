/*
 * Shows the user's blocked members as rows and lets each one be unblocked after a confirmation
 * dialog. Confirming shows mProgressDialog and posts the session token and the member's user_id
 * through AqueryTask; allowCallback then closes that dialog and reads the server status. Status 1
 * removes the member from the shared list and refreshes the rows, and tells BolckFriendCallback
 * once the list is empty, so setInterface must be called before an unblock can empty it. Status
 * 500 sends the user to LoginActivity and finishes the host, so the context must be an Activity.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.squareup.picasso.Picasso;
import com.bralelia.viva.R;
import com.bralelia.viva.activities.LoginActivity;
import com.bralelia.viva.asynctask.AqueryTask;
import com.bralelia.viva.interfaces.BolckFriendCallback;
import com.bralelia.viva.models.MemeberList;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.RoundedBitmap;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoRegularTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockedUserAdapter extends ArrayAdapter<MemeberList> {
    /**
     * Last row view handed out by getView; each call overwrites it.
     */
    View view;
    private Context context;
    /**
     * Same list given to the ArrayAdapter superclass, so removing from it and calling
     * notifyDataSetChanged changes what the list view shows.
     */
    ArrayList<MemeberList> friend;
    String token;
    ProgressDialog mProgressDialog;
    Dialog BlockDialog;
    Dialog ReportDialog;
    BolckFriendCallback mBolckFriendCallback;
    Dialog loadingDialog;
    AQuery aq;
    private Bitmap userImageBitmap;
    AqueryTask mAqueryTask;

    public static class ViewHolder {
        LinearLayout gridItemView;
        public RobotoRegularTextView firstName;
        public RobotoRegularTextView lastName;
        public Button view;
        public FontIcon delete;
        public ImageView friendImage;
    }

    public BlockedUserAdapter(Context context,
                              int textViewResourceId, ArrayList<MemeberList> arrayList, String token) {
        super(context, textViewResourceId, arrayList);
        // Kept as a field so the unblock callback can remove entries from the list the adapter
        // draws.
        this.friend = arrayList;
        this.context = context;
        this.token = token;
        mAqueryTask = new AqueryTask(context);
        aq = new AQuery(context);
        // One progress dialog is shared by every row: shown before each unblock request and
        // dismissed by its callback.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /***
     * Set the interface
     */
    public void setInterface(BolckFriendCallback mInterface) {
        this.mBolckFriendCallback = mInterface;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.block_user_item, null);
            viewHolder = new ViewHolder();
            viewHolder.gridItemView = (LinearLayout) view
                    .findViewById(R.id.gridItemView);
            viewHolder.friendImage = (ImageView) view
                    .findViewById(R.id.friendImage);
            viewHolder.firstName = (RobotoRegularTextView) view.findViewById(R.id.firstName);
            viewHolder.lastName = (RobotoRegularTextView) view.findViewById(R.id.lastName);
            viewHolder.view = (Button) view
                    .findViewById(R.id.viewProfile);
            view.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) view.getTag();
        }
        final MemeberList mFriend = friend.get(position);
        // The row needs at least two entries from the split, one for each name view.
        String[] name = GeneralUtil.splitAndUpperCase(mFriend.name);

        viewHolder.firstName.setText(name[0]);
        viewHolder.lastName.setText(name[1]);
        AQuery aq1 = aq.recycle(view);
        aq1.recycle(view);
        // The default picture is decoded and rounded on every bind, and userImageBitmap is
        // overwritten each time.
        Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.redman);
        userImageBitmap = GeneralUtil.getRoundedBitmap(defaultImage);
        // A non-empty profile_picture is loaded by Picasso and rounded by the RoundedBitmap
        // transform; an empty one shows the rounded default instead.
        if (mFriend.profile_picture.length() > 0) {
            Picasso.with(context)
                    .load(mFriend.profile_picture)
                    .transform(new RoundedBitmap())
                    .into(viewHolder.friendImage);
        } else {
            userImageBitmap = GeneralUtil.getRoundedBitmap(defaultImage);
            viewHolder.friendImage.setImageBitmap(userImageBitmap);
        }

        // Final copy for the anonymous listeners, since viewHolder is reassigned on each bind.
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click and stored in the field so the yes and no
                // listeners can dismiss it.
                BlockDialog = new Dialog(getContext(), R.style.viva_Dialog);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.block_dialog, null);
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView addpost = (TextView) view.findViewById(R.id.yes);
                TextView cancel = (TextView) view.findViewById(R.id.no);
                title.setText("Do you want to " + "Unblock" + " this " + "user?");

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BlockDialog.dismiss();
                    }
                });
                // Confirming closes the dialog first, then shows the progress dialog until
                // allowCallback dismisses it.
                addpost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BlockDialog.dismiss();
                        mProgressDialog.setMessage("Unblocking friend.");
                        mProgressDialog.show();

                        HashMap<String, String> params = new HashMap<>();
                        params.put("token", token);
                        params.put("user_id", mFriend.user_id);
                        Log.d("params", params.keySet().toString());
                        // The clicked member's user_id goes to the callback so it can find that
                        // member in the list when the answer arrives.
                        mAqueryTask.sendRequest("https://api.sample-service.example/BlockedUsers/unBlockUser.json", params, JSONObject.class, allowCallback(finalViewHolder, mFriend.user_id));
                    }

                });

                BlockDialog.setContentView(view);
                // Centres the dialog, then gives it a transparent background and full screen width
                // with the height of its content.
                Window window = BlockDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.CENTER;
                window.setAttributes(wlp);

                BlockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                BlockDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                BlockDialog.show();
            }
        });
        return view;
    }

    /**
     * Builds the callback for one unblock request; id is the user_id sent, used to pick which list
     * entries to drop.
     */
    private AjaxCallback<JSONObject> allowCallback(final ViewHolder viewHolder, final String id) {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {

                // Dismissed before the result is checked, so the progress dialog closes even when
                // result is null and nothing else runs.
                mProgressDialog.dismiss();
                System.out.println(result);
                Log.d("getCategoriesresponse", String.valueOf(result));

                if (result != null) {
                    try {
                        // A missing "output" object throws JSONException, which is caught and only
                        // printed; a missing status gives 0, which matches neither branch.
                        int userStatus = result.getJSONObject("output").optInt("status");
                        if (userStatus == 1) {
                            // Removes each entry whose user_id equals id and refreshes the rows
                            // after each removal.
                            for (int i = 0; i < friend.size(); i++) {
                                if (friend.get(i).user_id.equals(id)) {
                                    MemeberList mMemeberList = friend.get(i);
                                    friend.remove(mMemeberList);
                                    notifyDataSetChanged();
                                }
                            }

                            Log.v("friendList", "" + friend.size());
                            // Lets the host react once unblocking has emptied the list, e.g. one
                            // blocked member left and unblocked gives size 0 here.
                            if(friend.size()==0){
                                mBolckFriendCallback.removedAllFriend(true);
                            }
                        }else if (userStatus == 500) {
                            // The flags start the login screen in a fresh task with no history or
                            // animation, and the host activity is finished behind it.
                            Intent i = new Intent(context, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(i);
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
     * Shows a loading layout in a dialog that neither a back press nor a touch outside can close.
     */
    private void showLoadingDialog() {
        loadingDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        View view = LayoutInflater.from(context).inflate(R.layout.loading_layout_1, null);
        loadingDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Needs showLoadingDialog to have run first, since that is where loadingDialog is assigned.
     */
    private void hideLoadingDialog() {
        loadingDialog.dismiss();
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
