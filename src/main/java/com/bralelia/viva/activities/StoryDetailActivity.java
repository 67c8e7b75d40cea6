/*
 * Shows one story in full, using the extras of the intent that launched it, and offers actions on
 * that story. openOnTap and intentFor build the intent from a Stories object. onCreate copies the
 * extras into fields, then initViews binds the views, and setData fills them and wires taps to the
 * author's profile, the story link and an options dialog. From the options dialog the user can
 * share, edit, delete through a confirmation that posts a JSON body, or report through a
 * confirmation and then a message dialog that posts form fields. Both requests end in callbacks
 * that finish the screen on status 1, restart at login on status 500, and otherwise show the
 * server's message.
 */
package com.bralelia.viva.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.squareup.picasso.Picasso;
import com.bralelia.viva.R;
import com.bralelia.viva.models.Stories;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.RoundedBitmap;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.Opensans_semibold;
import com.bralelia.viva.widgets.RobotoBoldTextView;
import com.bralelia.viva.widgets.RobotoLightTextView;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryDetailActivity extends ParentActivity {
    /**
     * One dialog object per kind. BlockDialog holds whichever yes/no confirmation was opened last,
     * delete or report, because both methods assign to it.
     */
    Dialog StoryOptionsDialog,BlockDialog,ReportDialog;
    TextView addpost,cancelReport;
    Opensans_semibold firstNameView, lastNameView, storyPostedDateView;
    ImageView userImageView, storyImageView;
    EditText post;
    LinearLayout listItemLayoutView;
    FontIcon storyOptionsView, backBtnToolbar, nextBtnToolbar;
    RobotoBoldTextView storyTitleView;
    RobotoLightTextView storyPostView;
    BrandonBlkTextView titleToolbar;
    Toolbar mToolBar;
    /**
     * Flags copied from int extras, where 1 means true and a missing extra reads as 0.
     * isCreateByMe == 1 is what shows the edit and delete options, and isSponsered == 1 adds the
     * promoted label.
     */
    int isCreateByMe, isSponsered, hasLink;
    /**
     * Copied from string extras. A missing extra leaves null here, and setData calls length() on
     * storyDescription, storyLink, userImage and storyImage, so those four must always be sent.
     */
    String storyId, storyDescription, storyImage, storyLink, storyTitle, firstName, lastName, storyDate, userImage, userId;
    Bitmap userImageBitmap;
    LinearLayout userNameView;
    /**
     * Start false. Each click handler below copies a flag into its outgoing intent only when that
     * flag is true.
     */
    Boolean isFromMyStories = false, isFromUserStories = false, isFromSearchStories = false;
    /**
     * Report text kept as a field. showReportDialog's send handler writes it and reportUser reads
     * it, so it must be set before reportUser runs.
     */
    String strPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_detail);

        // The toolbar is set up first because it does not depend on the extras read below.
        initToolBar();

        // getIntExtra falls back to 0 when the key is absent, which reads as "not mine", "not
        // sponsored" and "no link".
        isCreateByMe = getIntent().getIntExtra("isCreateByMe", 0);
        isSponsered = getIntent().getIntExtra("isSponsered", 0);
        hasLink = getIntent().getIntExtra("hasLink", 0);
        storyId = getIntent().getStringExtra("storyId");
        storyDescription = getIntent().getStringExtra("storyDescription");
        storyImage = getIntent().getStringExtra("storyImage");
        storyLink = getIntent().getStringExtra("storyLink");
        storyTitle = getIntent().getStringExtra("storyTitle");
        firstName = getIntent().getStringExtra("firstName");
        lastName = getIntent().getStringExtra("lastName");
        storyDate = getIntent().getStringExtra("storyDate");
        userImage = getIntent().getStringExtra("userImage");
        userId = getIntent().getStringExtra("userId");

        Log.d("getIntent", isCreateByMe + "," + isSponsered + "," + hasLink + "," + storyId + "," + storyDescription + "," + storyImage + "," + storyLink + "," + storyTitle + "," + storyDate + ","
                + firstName + "," + lastName + "," + userImage + ","
                +userId);

        // Must come after the extras are read, because initViews ends by calling setData, which
        // reads every field assigned above.
        initViews();
    }

    /**
     * A tap on any of the views (of a story's row) opens the story here.
     */
    public static void openOnTap(final Context context, final Stories story, View... views) {
        // One listener is shared by all the given views. It captures the context and story, so
        // every tap builds a fresh intent from the current story values.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(intentFor(context, story));
            }
        };
        for (View view : views) {
            view.setOnClickListener(open);
        }
    }

    /**
     * The intent of a story of a list, with the extras that this screen reads.
     */
    private static Intent intentFor(Context context, Stories story) {
        Intent intent = new Intent(context, StoryDetailActivity.class);
        intent.putExtra("isCreateByMe", story.isCreateByMe);
        intent.putExtra("isSponsered", story.isSponsered);
        // Derived from the link's length rather than read from the model. An empty link gives 0
        // and a 12-character link gives 1. A null link would throw here.
        intent.putExtra("hasLink", story.storyLink.length() > 0 ? 1 : 0);
        intent.putExtra("storyId", story.storyId);
        intent.putExtra("storyDescription", story.storyDescription);
        intent.putExtra("storyImage", story.storyImage);
        intent.putExtra("storyLink", story.storyLink);
        intent.putExtra("storyTitle", story.storyTitle);
        intent.putExtra("firstName", story.firstName);
        intent.putExtra("lastName", story.lastName);
        intent.putExtra("storyDate", story.storyDate);
        intent.putExtra("userImage", story.userImage);
        intent.putExtra("userId", story.userId);
        return intent;
    }

    //init Toolbar.
    private void initToolBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolBar);

        // Home and up navigation are switched off because the custom view added below supplies its
        // own back control.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mToolBar.addView(getCustomView());
    }

    //Get Custom Toolbar view.
    private View getCustomView() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.toolbar_item, null);

        // Fills the toolbar in both directions so the inflated custom layout controls where the
        // title sits.
        Toolbar.LayoutParams layoutParam = new Toolbar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParam.gravity = Gravity.CENTER |Gravity.CENTER_HORIZONTAL;

        mCustomView.setLayoutParams(layoutParam);

        backBtnToolbar = (FontIcon) mCustomView.findViewById(R.id.backBtnToolbar);
        titleToolbar = (BrandonBlkTextView) mCustomView.findViewById(R.id.titleToolbar);
        nextBtnToolbar = (FontIcon) mCustomView.findViewById(R.id.nextBtnToolbar);

        titleToolbar.setText("STORY DETAIL");
        nextBtnToolbar.setText("o");
        nextBtnToolbar.setTextColor(getResources().getColor(R.color.Blue));
        // The right-hand toolbar button is styled but hidden, so this screen shows only back and
        // the title.
        nextBtnToolbar.setVisibility(View.GONE);
        titleToolbar.setTextColor(getResources().getColor(R.color.txt_color_default));
        backBtnToolbar.setText("s");
        backBtnToolbar.setTextColor(getResources().getColor(R.color.red));
        backBtnToolbar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets a fade transition for the close. It is requested just before finish so it
                // applies to this activity's exit.
                overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
                finish();
            }
        });

        return mCustomView;
    }

    //Init Views.
    private void initViews() {
        userNameView = (LinearLayout) findViewById(R.id.userName);
        userImageView = (ImageView) findViewById(R.id.userImage);
        storyImageView = (ImageView) findViewById(R.id.storyImage);

        firstNameView = (Opensans_semibold) findViewById(R.id.firstName);
        lastNameView = (Opensans_semibold) findViewById(R.id.lastName);

        storyTitleView = (RobotoBoldTextView) findViewById(R.id.storyTitle);
        storyPostedDateView = (Opensans_semibold) findViewById(R.id.storyPostedDate);

        storyPostView = (RobotoLightTextView) findViewById(R.id.storyPost);

        storyOptionsView = (FontIcon) findViewById(R.id.storyOptions);

        setData();
    }

    //set Data.
    public void setData() {
        firstNameView.setText(firstName);
        lastNameView.setText(lastName);

        storyTitleView.setText(storyTitle);
        storyTitleView.setTextColor(getResources().getColor(R.color.white));

        // The raw date string is handed to GeneralUtil for display formatting, so its expected
        // input format is whatever that helper parses.
        storyPostedDateView.setText(GeneralUtil.convertDateEvent(storyDate));

        // Gray "Open Link" label. It is appended after the description only when the story has a
        // link.
        final Spannable timeSpannable = new SpannableString("Open Link");
        timeSpannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
                timeSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final Spannable descriptionSpannable;

        // Descriptions longer than 300 characters are cut. A 301-character text takes this branch
        // and a 300-character one does not. The cut text gets "..." appended.
        if (storyDescription.length() > 300) {
            String msg = GeneralUtil.getSafeSubstring(storyDescription, 298);
            descriptionSpannable = new SpannableString(msg + "...");
            // The span end is derived from msg.length() plus the three dots, so it matches
            // whatever length getSafeSubstring actually returns instead of assuming 298.
            descriptionSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_color_default)), 0,
                    msg.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            storyPostView.setText(descriptionSpannable);
            if (storyLink.length() > 0) {
                // A leading space separates the label from the description. Without a link, two
                // spaces are appended in its place.
                storyPostView.append(TextUtils.concat(" ", timeSpannable));
            } else {
                storyPostView.append("  ");
            }
            // Appended after the link label, so a sponsored story with a link reads description,
            // Open Link, then PROMOTED.
            if (isSponsered == 1) {
                storyPostView.append(" PROMOTED");
            }
        } else {

            String msg = storyDescription;
            descriptionSpannable = new SpannableString("" + msg);

            descriptionSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.txt_color_default)), 0,
                    msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            storyPostView.setText(descriptionSpannable);
            if (storyLink.length() > 0) {
                storyPostView.append(TextUtils.concat(" ", timeSpannable));
            } else {
                storyPostView.append("  ");
            }
            if (isSponsered == 1) {
                storyPostView.append(" PROMOTED");
            }
        }


        // The rounded default icon is decoded once and kept in SRC, because the story image
        // fallback further down reuses it.
        Bitmap SRC = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
        userImageBitmap = GeneralUtil.getRoundedBitmap(SRC);

        // A non-empty URL is loaded asynchronously by Picasso and rounded by the RoundedBitmap
        // transform. An empty one shows a locally rounded placeholder drawable instead.
        if (userImage.length() > 0) {
            Picasso.with(this).load(userImage).transform(new RoundedBitmap()).into(userImageView);
        } else {
            Bitmap SRC1 = BitmapFactory.decodeResource(getResources(), R.drawable.redman);
            userImageBitmap = GeneralUtil.getRoundedBitmap(SRC1);
            userImageView.setImageBitmap(userImageBitmap);
        }
        userImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the author's profile with userId as friendId and closes this screen, so
                // going back from the profile does not return here.
                Intent i = new Intent(StoryDetailActivity.this, FriendDetailActivity.class);
                i.putExtra("friendId", userId);
                if (isFromMyStories) {
                    i.putExtra("isFromMyStories", true);
                }
                if (isFromUserStories) {
                    i.putExtra("isFromUserStories", true);
                }
                if (isFromSearchStories) {
                    i.putExtra("isFromSearchStories", true);
                }

                startActivity(i);
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
                finish();
            }
        });
        // The name block repeats the avatar's handler exactly, so a change to one must be copied
        // to the other.
        userNameView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(StoryDetailActivity.this, FriendDetailActivity.class);
                i.putExtra("friendId", userId);
                if (isFromMyStories) {
                    i.putExtra("isFromMyStories", true);
                }
                if (isFromUserStories) {
                    i.putExtra("isFromUserStories", true);
                }
                if (isFromSearchStories) {
                    i.putExtra("isFromSearchStories", true);
                }

                startActivity(i);
                overridePendingTransition(R.anim.fadein, R.anim.fadein);
                finish();
            }
        });


        // With no story image, the story area shows the same rounded default icon used as the
        // avatar placeholder, taken from SRC.
        if (storyImage.length() > 0) {
            Picasso.with(this).load(storyImage).into(storyImageView);
        } else {
            userImageBitmap = GeneralUtil.getRoundedBitmap(SRC);
            storyImageView.setImageBitmap(userImageBitmap);

        }

        // The whole description view is tappable, not only the "Open Link" label, and a tap opens
        // storyLink in an external viewer through ACTION_VIEW.
        storyPostView.setOnClickListener(new OnClickListener() {

            // Held by the listener instance and overwritten on every click, so no value carries
            // over between taps.
            String url = null;

            @Override
            public void onClick(View v) {
                Log.d("website", storyLink.toString());
                if (storyLink.toString().startsWith("http://")) {
                    url = storyLink.toString();
                } else if (storyLink.toString().startsWith("https://")) {
                    url = storyLink.toString();
                } else {
                    url = "http://" + storyLink.toString();
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        // Every story has its options, as in the story lists.
            storyOptionsView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Passes the current field values. The dialog's parameters shadow the
                    // same-named fields, so the dialog works on these copies.
                    showStoryOptionsDialog(isCreateByMe, storyId, storyDescription, storyImage, storyLink, storyTitle, firstName, lastName);
                }

            });

    }

    //Dialog for story options view.
    private void showStoryOptionsDialog(final int isCreatedByMe, final String storyId, final String storyDesc, final String storyImage, final String storyLink, final String storyTitle, final String firstName, final String lastName) {
        // A new dialog and view are built on every open, so listeners and visibilities never carry
        // over from an earlier opening.
        StoryOptionsDialog = new Dialog(this, R.style.viva_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_stories_options, null);

        LinearLayout goToWebsite = (LinearLayout) view.findViewById(R.id.goToWebsite);
        LinearLayout shareToViva = (LinearLayout) view.findViewById(R.id.shareToViva);
        LinearLayout shareToOtherApps = (LinearLayout) view.findViewById(R.id.shareToOtherApps);
        LinearLayout editStory = (LinearLayout) view.findViewById(R.id.editStory);
        LinearLayout deleteStory = (LinearLayout) view.findViewById(R.id.deleteStory);
        LinearLayout report = (LinearLayout) view.findViewById(R.id.report);
        // Closes the options sheet before leaving. The URL is normalised with the same scheme rule
        // as the tap on the description.
        goToWebsite.setOnClickListener(new OnClickListener() {

            String url = null;

            @Override
            public void onClick(View v) {
                StoryOptionsDialog.dismiss();
                Log.d("website", storyLink.toString());
                if (storyLink.toString().startsWith("http://")) {
                    url = storyLink.toString();
                } else if (storyLink.toString().startsWith("https://")) {
                    url = storyLink.toString();
                } else {
                    url = "http://" + storyLink.toString();
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        shareToViva.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The network check comes before the dismiss, so when offline the options sheet
                // stays open and only a toast appears.
                if (GeneralUtil.isNetworkAvailable(StoryDetailActivity.this)) {
                    StoryOptionsDialog.dismiss();
                    Intent i = new Intent(StoryDetailActivity.this, InviteFriendsActivity.class);
                    i.putExtra("isShare", true);
                    if (isFromMyStories) {
                        i.putExtra("isFromMyStory", true);
                    }
                    if (isFromUserStories) {
                        i.putExtra("isFromUserStory", true);
                    }
                    if (isFromSearchStories) {
                        i.putExtra("isFromSearchStories", true);
                    }
                    i.putExtra("storyId", storyId);
                    i.putExtra("storyTitle", storyTitle);
                    i.putExtra("storyDesc", storyDesc);
                    i.putExtra("storyLink", storyLink);
                    i.putExtra("storyImage", storyImage);

                    startActivity(i);
                    overridePendingTransition(R.anim.fadein, R.anim.fadein);
                    finish();
                } else {
                    showToast("Viva needs an internet connection to share stories to your followers.");
                }
            }
        });

        // Shares plain text made from the signed-in user's stored name and the story title.
        // createChooser lets the user choose any app that can receive text.
        shareToOtherApps.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StoryOptionsDialog.dismiss();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, mVivaApplication.getUserData(DataHolder.NAME) + " wants to share " + storyTitle + " with you. Read more on Viva! Take a spin at www.storyapp.example.");
                startActivity(Intent.createChooser(shareIntent, "Share Story"));

            }
        });
        // Only the author's stories show edit and delete, and for them report is hidden. For other
        // stories these views keep their layout-defined visibility, and only report gets a
        // listener here.
        if (isCreatedByMe == 1) {
            editStory.setVisibility(View.VISIBLE);
            deleteStory.setVisibility(View.VISIBLE);
            report.setVisibility(View.GONE);
            editStory.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike sharing, this dismisses before the network check, so when offline the
                    // sheet closes and a toast appears.
                    StoryOptionsDialog.dismiss();
                    if (GeneralUtil.isNetworkAvailable(StoryDetailActivity.this)) {
                        Intent i = new Intent(StoryDetailActivity.this, NewStoryActivity.class);
                        i.putExtra("isEditStory", true);
                        if (isFromMyStories) {
                            i.putExtra("isFromMyStory", true);
                        }
                        if (isFromUserStories) {
                            i.putExtra("isFromUserStory", true);
                        }
                        if (isFromSearchStories) {
                            i.putExtra("isFromSearchStories", true);
                        }
                        i.putExtra("storyId", storyId);
                        i.putExtra("storyTitle", storyTitle);
                        i.putExtra("storyDesc", storyDesc);
                        i.putExtra("storyLink", storyLink);
                        i.putExtra("storyImage", storyImage);

                        startActivity(i);
                        overridePendingTransition(R.anim.fadein, R.anim.fadein);
                        // This screen finishes after opening the editor, so it is not left showing
                        // the story's old content.
                        finish();
                    } else {
                        showToast("Viva needs an internet connection to edit the story.");
                    }
                }
            });
            deleteStory.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    StoryOptionsDialog.dismiss();
                    showDeleteDialog(storyId);
                }
            });
        }
        // This listener is attached even when report is hidden for the author's own stories. It is
        // simply unreachable while the view is gone.
        report.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StoryOptionsDialog.dismiss();
                reportDialog(storyId);
            }
        });

        StoryOptionsDialog.setContentView(view);
        StoryOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StoryOptionsDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        StoryOptionsDialog.show();
    }

    /**
     * Yes/no sheet pinned to the bottom of the window. Yes starts the delete request and then
     * closes the sheet, and no just closes it.
     */
    public void showDeleteDialog(final String storyId) {
        BlockDialog = new Dialog(this, R.style.viva_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.block_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("Are you sure you want to delete this story ?");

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
                deleteStory(storyId);
                BlockDialog.dismiss();
            }
        });
        BlockDialog.setContentView(view);
        Window window = BlockDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        BlockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        BlockDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        BlockDialog.show();
    }

    /**
     * Same bottom sheet as the delete confirmation. Here yes opens a second dialog to collect a
     * report message instead of sending anything at once.
     */
    public void reportDialog(final String storyId) {
        BlockDialog = new Dialog(this, R.style.viva_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.block_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("Are you sure you want to report this story ?");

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
                // The message dialog is opened before this confirmation is dismissed. Both live in
                // separate fields, so dismissing BlockDialog does not touch ReportDialog.
                showReportDialog(storyId);
                BlockDialog.dismiss();
            }
        });
        BlockDialog.setContentView(view);
        Window window = BlockDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        BlockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        BlockDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        BlockDialog.show();
    }

    /**
     * Sends the delete as a JSON body through AQuery. The inherited progress dialog is shown first
     * and closed by deleteStoryCallback when the response arrives.
     */
    public void deleteStory(  final String storyId) {

        AQuery aquery = new AQuery(this);
        if (GeneralUtil.isNetworkAvailable(this)) {
            mProgressDialog.setMessage("Deleting..");
            mProgressDialog.show();

            // Blocks outside taps from closing the progress dialog, so it stays up until the
            // callback dismisses it.
            mProgressDialog.setCanceledOnTouchOutside(false);
            try {
                JSONObject mainJson = new JSONObject();
                mainJson.put("story_id", storyId);


                StringEntity s = new StringEntity(mainJson.toString(), HTTP.UTF_8);
                Map<String, Object> params = new HashMap<>();

                // AQuery treats the "%entity" key as the raw request body, so the server receives
                // the JSON object {"story_id": ...} rather than form fields. The matching
                // Content-Type header is set on the callback built by deleteStoryCallback.
                params.put("%entity", s);
                System.out.println("https://api.storyapp.example/Stories/delete.json" + mainJson);
                aquery.ajax("https://api.storyapp.example/Stories/delete.json", params, JSONObject.class,
                        deleteStoryCallback());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast("Viva needs an internet connection to delete your story.");
        }
    }

    //Dialog for entering a report message.
    private void showReportDialog(final String storyId) {
        // Assigns post, addpost and cancelReport to fields rather than locals, because
        // hideSoftKeyboardAuto1 and hideSoftKeyboardAuto2 read the latter two for their window
        // tokens.
        ReportDialog = new Dialog(this, R.style.viva_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.report_dialog, null);
        post = (EditText) view.findViewById(R.id.post);

        addpost = (TextView) view.findViewById(R.id.addPost);
        cancelReport = (TextView) view.findViewById(R.id.cancel);

        cancelReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboardAuto1();
                ReportDialog.dismiss();
            }
        });

        addpost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                strPost = post.getText().toString();
                // Only a zero-length message is rejected, with an inline error on the field. Text
                // made of spaces passes this check.
                if (strPost.length() == 0) {
                    post.setError("Enter post");
                } else {
                    // The keyboard is hidden before the network check, so it closes whether or not
                    // the report can be sent.
                    hideSoftKeyboardAuto2();
                    if (isNetworkAvailable()) {
                        ReportDialog.dismiss();
                        // reportUser reads the message from strPost, which was set from the field
                        // just above, rather than from a parameter.
                        reportUser("https://api.storyapp.example/Reportstories/add.json", storyId);

                    } else {
                        showToast("Viva needs an internet connection to report story.");
                    }
                }
            }
        });


        ReportDialog.setContentView(view);
        Window window = ReportDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        ReportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ReportDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        ReportDialog.show();

    }

    /**
     * The first parameter is the endpoint URL. The report is sent as form fields holding the
     * stored session token, the story id and strPost, and the result goes to postReportCallback.
     */
    private void reportUser(String reportUser, String storyId) {
        AQuery aquery = new AQuery(this);
        // Checked again here, although the caller checked already, so reportUser also refuses to
        // send when called on its own while offline.
        if (isNetworkAvailable()) {

            HashMap<String, String> params = new HashMap<>();
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            params.put("story_id", storyId);
            params.put("message", strPost);
            Log.i("checkParams", "storyId=" + storyId + ", message=" + strPost);

            aquery.ajax(reportUser, params, JSONObject.class,
                    postReportCallback());
        } else {
            showToast("Viva needs an internet connection to report story.");
        }
    }

    /**
     * A null result, such as after a network or parse failure, does nothing, and the screen stays
     * open.
     */
    private AjaxCallback<JSONObject> postReportCallback() {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                System.out.println(result);
                Log.i("checkReportCall",""+result);
                if (result != null) {
                    try {

                        // getJSONObject throws when "output" is missing, and the catch below only
                        // prints that. optInt gives 0 when "status" is absent, so that case falls
                        // to the plain message toast.
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            showToast(outpuJsonObject.optString("message"));
                            overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
                            finish();

                        } else if(userStatus==500){
                            Intent i = new Intent(StoryDetailActivity.this, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                            overridePendingTransition(0, 0);
                            startActivity(i);
                            showToast(outpuJsonObject.optString("message"));

                            finish();
                        }else{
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
     * Built like postReportCallback, but the progress dialog is dismissed first so it closes on
     * every response, including a null one. The header call adds the JSON content type.
     */
    private AjaxCallback<JSONObject> deleteStoryCallback() {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {

                System.out.println(result);
                Log.e("getCategoriesresponse", "" + result);
                mProgressDialog.dismiss();
                if (result != null) {
                    try {

                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        // The message is read once here and reused by the success and default
                        // branches. The 500 branch reads it again.
                        String message = outpuJsonObject.optString("message");
                        if (userStatus == 1) {

                            showToast(message);
                            overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
                            finish();

                        }else if(userStatus==500){
                            Intent i = new Intent(StoryDetailActivity.this, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                            overridePendingTransition(0, 0);
                            startActivity(i);
                            showToast(outpuJsonObject.optString("message"));

                            finish();
                        } else {
                            showToast(message);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.header("Content-Type", "application/json");
    }

    /**
     * Uses the report dialog's cancel button for the window token, so it needs showReportDialog to
     * have run first. Otherwise cancelReport is still null.
     */
    public void hideSoftKeyboardAuto1() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cancelReport.getApplicationWindowToken(), 0);
    }

    /**
     * Same as hideSoftKeyboardAuto1, but takes the token from the send button, which is likewise
     * set only by showReportDialog.
     */
    public void hideSoftKeyboardAuto2() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addpost.getApplicationWindowToken(), 0);
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and is connected. No active network gives null,
        // which reads as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
