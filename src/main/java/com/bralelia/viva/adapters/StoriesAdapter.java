/*
 * Binds a list of Stories to RecyclerView rows and runs each story's actions from the row's
 * options icon. onBindViewHolder fills the text, images and click listeners; the options icon
 * opens one of three bottom sheets, picked by the draft flag first and then the event flag. Event
 * actions all go through getEventDetail, whose callback reads the shared fields
 * isInterestedClicked and isShare to choose between the interest request, a share intent and the
 * going request. The going and interest callbacks then rewrite the events JSON cached in the
 * application data. Delete and report each pass through a confirmation dialog before an AQuery
 * request is sent.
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
import android.text.Spannable;
import android.text.TextUtils;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.bralelia.viva.activities.InviteFriendsActivity;
import com.bralelia.viva.activities.LoginActivity;
import com.bralelia.viva.activities.NewStoryActivity;
import com.bralelia.viva.activities.StoryDetailActivity;
import com.bralelia.viva.app.VivaApplication;
import com.bralelia.viva.models.EventDetail;
import com.bralelia.viva.models.Stories;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.RoundedBitmap;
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
 * Adapter class for Stories
 */
public class StoriesAdapter extends RecyclerView.Adapter<StoriesAdapter.StoriesListViewHolder> {
    /**
     * List Containing stories
     */
    private List<Stories> stories;
    /**
     * Activity context
     */
    private Context context;
    /**
     * Set by the "interested" option before getEventDetail runs; the detail callback checks it
     * first to send the interest request, and it is cleared once an interest response arrives or
     * the user is already interested.
     */
    Boolean isInterestedClicked = false;
    /**
     * Set by the share option so the detail callback builds a share intent instead of sending the
     * going request; cleared after the chooser is launched and by the going option.
     */
    Boolean isShare = false;
    /**
     * Kept from the constructor; every request in this class reads the token from the application
     * data instead of this field.
     */
    String token;
    /**
     * One progress dialog shared by all requests: deleteStory shows it, and the going, interested
     * and delete callbacks dismiss it whether or not it is showing.
     */
    ProgressDialog mProgressDialog;
    /**
     * Source of the user's token, name and cached events JSON, and the place the going and
     * interest callbacks write the rebuilt events JSON back to.
     */
    VivaApplication mVivaApplication;
    /**
     * Shared by the delete and report confirmations; each show call replaces it, so its listeners
     * always dismiss the dialog created most recently.
     */
    Dialog BlockDialog;
    /**
     * Raw events JSON read back from application data in the going and interest callbacks before
     * the cache is rebuilt.
     */
    String eventsData;
    /**
     * Made visible by the delete callback once the last story has been removed from the list.
     */
    LinearLayout null_data_view;
    /**
     * Filled by the event detail callback and then read and changed by the going and interest
     * callbacks, so those callbacks depend on a detail fetch having completed first.
     */
    EventDetail mEventDetail;
    /**
     * Report text dialog; its listeners dismiss it through this field.
     */
    public Dialog ReportDialog;
    /**
     * Report text captured when the report is submitted and read later by reportUser as the
     * "message" parameter.
     */
    String strPost;
    /**
     * Input box of the report dialog; assigned only in showReportDialog.
     */
    EditText post;
    /**
     * Submit button of the report dialog; hideSoftKeyboardAuto2 uses its window token, so it needs
     * showReportDialog to have run.
     */
    TextView addpost;
    /**
     * Cancel button of the report dialog; hideSoftKeyboardAuto1 uses its window token, so it needs
     * showReportDialog to have run.
     */
    TextView cancelReport;
    Stories mStories;
    String pflPic;
    /**
     * This field and the fields up to wheelDataStatus hold values copied from the cached events
     * "output" object so they can be written back unchanged when the cache is rebuilt.
     */
    int isPinSet;
    Bitmap userImageBitmap;
    int hasNewNotification, eventsCount;
    String latitude;
    String longitude;
    String action, wheelMessage;
    int wheelDataStatus;
    /**
     * Replaced on every bind and used by getEventDetail and its callback, so an event action works
     * only after at least one row has been bound.
     */
    AQuery aquery;
    /**
     * The options sheet currently built; each show method replaces it and the sheet's listeners
     * dismiss it through this field.
     */
    public Dialog StoryOptionsDialog;

    /**
     * Constructor of {@link StoriesAdapter}
     *
     * @param context             - Context of activity
     * @param textViewResourceId  - Resource ID of a layout
     * @param list                - List Containing stories
     * @param pflPic              - Users Profile pic url
     * @param token               - Users token
     * @param isFromMyStories     - Boolean variable containing whether from my profile
     * @param isFromUserStories   - boolean variable containing whether from user profile
     * @param isFromSearchStories - Boolean value to check if navigated from search activity.
     * @param null_data_view      - View shown when the list is empty
     */
    public StoriesAdapter(Context context, int textViewResourceId, List<Stories> list, String pflPic,
                          String token, Boolean isFromMyStories, Boolean isFromUserStories, Boolean isFromSearchStories,
                          LinearLayout null_data_view) {

        // The caller's list is stored by reference, so a successful delete removes the story from
        // the caller's list too.
        this.stories = list;
        this.context = context;
        this.token = token;
        this.pflPic = pflPic;
        this.null_data_view = null_data_view;
        // Created once and reused for every delete request.
        mProgressDialog = new ProgressDialog(context);
        // The application context must be a VivaApplication, or this cast throws.
        mVivaApplication = ((VivaApplication) context.getApplicationContext());
    }

    /**
     * Inflates one row per view holder; passing the parent with attachToRoot false lets the
     * RecyclerView attach the row itself while the parent's layout params still apply.
     */
    @Override
    public StoriesListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /**
         * Holder View
         */

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stories_list_item, parent, false);
        // The holder looks up every child view once here, so binding does no view lookups.
        return new StoriesListViewHolder(v);
    }

    /**
     * Fills one row and attaches fresh listeners; each listener captures this story and position,
     * so a recycled row never acts on its previous story.
     */
    @Override
    public void onBindViewHolder(StoriesListViewHolder holder, int position) {
        /**
         * Object of stories class
         */
        final Stories mStories = stories.get(position);
        // The position at bind time, passed through the options dialogs to the delete callback,
        // which removes the story at this index.
        final int mPosition = position;
        // A new AQuery is made on each bind and kept in the field that the event requests use.
        aquery = new AQuery(context);
        /**
         * Bind values to Names widgets
         */
        holder.firstName.setText(mStories.name);
        /**
         * Check if story title is greater than given length (40). if story title length is greated than 40 then truncate it and add ...
         * at the last.
         */
        if (mStories.storyTitle.length() > 40) {
            // A title over 40 characters is cut to 40 and shown uppercased with "...", e.g. a
            // 45-character title shows its first 40 characters plus the ellipsis; the draft check
            // sits in the else branch, so a long draft title is shown instead of "DRAFT".
            String title = GeneralUtil.getSafeSubstring(mStories.storyTitle, 40);
            holder.storyTitle.setText(title.toUpperCase() + "...");
            holder.storyTitle.setTextColor(context.getResources().getColor(R.color.white));
        } else {

            // Only drafts with a title of 40 characters or fewer get the "DRAFT" label.
            if (mStories.isDraft == 1) {
                holder.storyTitle.setText("DRAFT");
                holder.storyTitle.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.storyTitle.setText(mStories.storyTitle.toUpperCase());
                holder.storyTitle.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
        /**
         * Bind values to Story posted date
         */
        if (mStories.isDraft == 1) {
            // The date line says "Draft" for every draft whatever the title length; other stories
            // show storyDate formatted by GeneralUtil.convertDateEvent.
            holder.storyPostedDate.setText("Draft");
        } else {
            holder.storyPostedDate.setText(GeneralUtil.convertDateEvent(mStories.storyDate));
        }
        // Coloured "Open Link" text, appended after the description only when the story has a link
        // or is an event.
        Spannable timeSpannable = new SpannableString("Open Link");
        timeSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.story_link_color)),
                0, timeSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        /**
         * Bind values to Story post widget
         */
        if (mStories.storyDescription.length() > 200) {
            // A description over 200 characters is cut to 197 plus "...", e.g. 250 characters
            // become 197 plus the ellipsis; the span end message.length() + 3 also covers the
            // ellipsis, so the whole text is coloured.
            String message = GeneralUtil.getSafeSubstring(mStories.storyDescription, 197);
            Spannable descriptionSpannable = new SpannableString(message + "...");
            descriptionSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.story_description_color)),
                    0, message.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.storyPost.setText(descriptionSpannable);
            /**
             * If story is associated with Event or a link append Open Link to the story
             */
            if (mStories.storyLink.length() > 0) {
                // The link is tested before the event flag, but either one adds the same " Open
                // Link" suffix.
                holder.storyPost.append(TextUtils.concat(" ", timeSpannable));
            } else if (mStories.isEvent == 1) {
                holder.storyPost.append(TextUtils.concat(" ", timeSpannable));
            } else {
                // Stories with neither a link nor the event flag get two plain spaces instead of
                // the link text.
                holder.storyPost.append("  ");
            }
        } else {
            // Descriptions of 200 characters or fewer are shown whole, coloured end to end.
            String message = mStories.storyDescription;
            Spannable descriptionSpannable = new SpannableString(message);
            descriptionSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.story_description_color)),
                    0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.storyPost.setText(descriptionSpannable);
            /**
             * If story is associated with Event or a link append Open Link to the story
             */
            if (mStories.storyLink.length() > 0) {
                holder.storyPost.append(TextUtils.concat(" ", timeSpannable));
            } else if (mStories.isEvent == 1) {
                holder.storyPost.append(TextUtils.concat(" ", timeSpannable));
            } else {
                holder.storyPost.append("  ");
            }
        }
        /**
         * Bind user image, falling back to the default image
         */

        Bitmap bitmapImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.redman);
        userImageBitmap = GeneralUtil.getRoundedBitmap(bitmapImg);

        // An empty userImage URL falls back to the rounded default avatar; otherwise Picasso loads
        // the URL and rounds it with RoundedBitmap.
        if (mStories.userImage.length() > 0) {
            Picasso.with(context)
                    .load(mStories.userImage)
                    .transform(new RoundedBitmap())
                    .into(holder.userImage);
        } else {

            holder.userImage.setImageBitmap(userImageBitmap);
        }

        // Tap handling for the title and story image is delegated to
        // StoryDetailActivity.openOnTap.
        StoryDetailActivity.openOnTap(context, mStories, holder.storyTitle, holder.storyImage);
        /**
         * On click listener of User Image
         */
        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's profile with a fade; the cast requires the adapter's context
                // to be an Activity and throws before the activity starts if it is not.
                Intent intent = new Intent(context, FriendDetailActivity.class);
                intent.putExtra("friendId", mStories.userId);
                Activity activity = (Activity) context;
                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
            }
        });

        /**
         * On click listener of User whole name
         */
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name block opens the same profile as the avatar does.
                Intent intent = new Intent(context, FriendDetailActivity.class);
                intent.putExtra("friendId", mStories.userId);
                Activity activity = (Activity) context;
                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
            }
        });
        /**
         * Bind values to Story image widget
         */
        if (mStories.storyImage.length() > 0) {
            // A story image URL makes the image visible and loads it through Picasso.
            Picasso.with(context)
                    .load(mStories.storyImage)
                    .into(holder.storyImage);
            holder.storyImage.setVisibility(View.VISIBLE);
        } else {
            // With no story image the view gets the default avatar and is then hidden, so no image
            // from a recycled row is left showing.
            userImageBitmap = GeneralUtil.getRoundedBitmap(bitmapImg);
            holder.storyImage.setImageBitmap(userImageBitmap);
            holder.storyImage.setVisibility(View.GONE);
        }

        /**
         * On click listener of story post
         */

        holder.storyPost.setOnClickListener(new View.OnClickListener() {

            // On a description tap the event flag is checked before the link, the reverse of the
            // order used when the "Open Link" suffix is added.
            @Override
            public void onClick(View v) {

                /**
                 * If story is event redirect the user to Event Detail Activity
                 */
                if (mStories.isEvent == 1) {
                    // For event stories the storyId is passed as the eventId.
                    Intent i = new Intent(context, EventDetailActivity.class);
                    i.putExtra("eventId", mStories.storyId);
                    context.startActivity(i);
                    Activity activity = (Activity) context;
                    activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
                }
                /**
                 * If story is having a link redirect the user to browser activity
                 */
                else if (mStories.storyLink.length() > 0) {
                    String linkUrl;
                    if (mStories.storyLink.toString().startsWith("http://")) {
                        linkUrl = mStories.storyLink.toString();
                    } else if (mStories.storyLink.toString().startsWith("https://")) {
                        linkUrl = mStories.storyLink.toString();
                    } else {
                        linkUrl = "http://" + mStories.storyLink.toString();
                    }

                    // ACTION_VIEW on the link opens whatever app handles that URL.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                    context.startActivity(i);
                }
            }
        });
        /**
         * On click listener of story Options icon
         */
        holder.storyOptions.setOnClickListener(new View.OnClickListener() {
            // Drafts are matched first, then isEvent == 1, then isEvent == 0; a story that is not
            // a draft and has any other isEvent value opens no sheet.
            @Override
            public void onClick(View v) {
                /**
                 * If story is draft
                 */
                if (mStories.isDraft == 1) {
                    /**
                     * Show Dialog for draft stories
                     */
                    showStoryOptionsDialogForDraft(mStories.isCreateByMe, mStories.storyId, mStories.storyDescription, mStories.storyImage,
                            mStories.storyLink, mStories.storyTitle, mStories.firstName, mStories.lastName, mPosition);
                }
                /**
                 * If story is associated with event
                 */
                else if (mStories.isEvent == 1) {
                    /**
                     * Show dialog for Event Stories
                     */
                    showStoryOptionsDialogForEvent(mStories.isCreateByMe, mStories.storyId, mStories.storyDescription, mStories.storyImage,
                            mStories.storyLink, mStories.storyTitle, mStories.firstName, mStories.lastName, mPosition);
                }
                /**
                 * If Stories is not associated with Event or Draft
                 */
                else if (mStories.isEvent == 0) {
                    /**
                     * Show Dialog for normal stories
                     */
                    showStoryOptionsDialog(mStories.isCreateByMe, mStories.storyId, mStories.storyDescription, mStories.storyImage,
                            mStories.storyLink, mStories.storyTitle, mStories.firstName, mStories.lastName, mPosition);
                }
            }
        });
    }

    /**
     * Row count always follows the shared list, which the delete callback shrinks.
     */
    @Override
    public int getItemCount() {
        return stories.size();
    }

    /**
     * View holder class for stories list
     */
    public class StoriesListViewHolder extends RecyclerView.ViewHolder {
        /**
         * Widgets for the stories
         */
        protected LinearLayout userName;
        protected Opensans_semibold firstName, lastName, storyPostedDate;
        protected RobotoLightTextView storyPost;
        protected RobotoBoldTextView storyTitle;
        protected ImageView storyImage;
        protected ImageView userImage;
        protected FontIcon storyOptions;

        public StoriesListViewHolder(View itemView) {
            super(itemView);
            // Each lookup is cast to a custom widget type, so the ids in stories_list_item must be
            // views of those types or the cast throws.
            userName = (LinearLayout) itemView.findViewById(R.id.userName);
            userImage = (ImageView) itemView.findViewById(R.id.userImage);
            storyImage = (ImageView) itemView.findViewById(R.id.storyImage);
            firstName = (Opensans_semibold) itemView.findViewById(R.id.firstName);
            lastName = (Opensans_semibold) itemView.findViewById(R.id.lastName);
            storyTitle = (RobotoBoldTextView) itemView.findViewById(R.id.storyTitle);
            storyPostedDate = (Opensans_semibold) itemView.findViewById(R.id.storyPostedDate);
            storyPost = (RobotoLightTextView) itemView.findViewById(R.id.storyPost);
            storyOptions = (FontIcon) itemView.findViewById(R.id.storyOptions);
        }
    }

    /**
     * Shows Story Options for normal stories
     *
     * @param isCreatedByMe - Int Variable storing who created story
     * @param storyId       - String variable storing Story Id
     * @param storyDesc     - Stroy Description
     * @param storyImage    - Stry Image
     * @param storyLink     - Stroy Link
     * @param storyTitle    - Story Title
     * @param firstName     - First Name of User
     * @param lastName      - Last Name Of User
     * @param position      - Position Of Story
     */
    public void showStoryOptionsDialog(final int isCreatedByMe, final String storyId, final String storyDesc,
                                       final String storyImage, final String storyLink, final String storyTitle,
                                       final String firstName, final String lastName, final int position) {
        /**
         * Story Options Dialog
         */
        StoryOptionsDialog = new Dialog(context,
                R.style.viva_Dialog);
        // Inflated with a null root because the view becomes the dialog's content below.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_stories_options, null);
        LinearLayout goToWebsite = (LinearLayout) view
                .findViewById(R.id.goToWebsite);
        /**
         * Check if story link length associated with story is greater than 0
         */
        if (storyLink.length() > 0) {
            // The website option appears only when the story has a link.
            goToWebsite.setVisibility(View.VISIBLE);
        } else {
            goToWebsite.setVisibility(View.GONE);
        }
        LinearLayout shareToViva = (LinearLayout) view
                .findViewById(R.id.shareToViva);
        LinearLayout shareToOtherApps = (LinearLayout) view
                .findViewById(R.id.shareToOtherApps);
        LinearLayout editStory = (LinearLayout) view
                .findViewById(R.id.editStory);
        LinearLayout deleteStory = (LinearLayout) view
                .findViewById(R.id.deleteStory);
        LinearLayout report = (LinearLayout) view
                .findViewById(R.id.report);
        /**
         * On Click Listener of Go to web site
         */
        goToWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the browser is launched.
                StoryOptionsDialog.dismiss();
                /**
                 * Redirect user to Browser Activity if go to link is clicked.
                 */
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
        /**
         * On Click Listener of Share story on viva
         */
        shareToViva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Check if internet is available
                 */
                if (GeneralUtil.isNetworkAvailable(context)) {
                    // The sheet is dismissed only when online; offline it stays open and a toast
                    // explains why.
                    StoryOptionsDialog.dismiss();
                    /**
                     * Redirect user to Invite Friends Activity.
                     */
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
                    activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
                } else {
                    showToast("Viva needs an internet connection to share stories to your followers.");
                }
            }
        });
        /**
         * On Click Listener of share story to Other apps
         */
        shareToOtherApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing to other apps needs no network check because it only hands text to a
                // chooser.
                StoryOptionsDialog.dismiss();
                /**
                 * Redirect user to Other APP Share List by Share Intent given below.
                 */
                Intent shareIntent = new Intent(
                        Intent.ACTION_SEND);
                // Plain text type so any text-sharing app can be picked in the chooser.
                shareIntent.setType("text/plain");
                /**
                 * Check if story Link length is greater than zero
                 */
                if (storyLink.length() > 0) {
                    Log.d("storyLink", storyLink);
                    // The message combines the user's stored name, the quoted title and the link,
                    // e.g. a user named Ann sharing "Trip" with link x produces: Ann wants to
                    // share "Trip" with you. Read more at "x" followed by the fixed closing
                    // sentence.
                    shareIntent
                            .putExtra(
                                    android.content.Intent.EXTRA_TEXT,
                                    mVivaApplication.getUserData(DataHolder.NAME)
                                            + " wants to share \""
                                            + storyTitle
                                            + "\" with you. Read more at \""
                                            + storyLink
                                            + "\" Take a spin at www.apphub.example.");
                    context.startActivity(Intent
                            .createChooser(shareIntent,
                                    "Share Story"));
                } else {
                    // Without a link the text points readers to Viva instead of a URL.
                    Log.d("storyLink", "NoStoryLink");
                    shareIntent
                            .putExtra(
                                    android.content.Intent.EXTRA_TEXT,
                                    mVivaApplication.getUserData(DataHolder.NAME)
                                            + " wants to share \""
                                            + storyTitle
                                            + "\" with you. Read more "
                                            + "on Viva! Take a spin at www.apphub.example.");
                    context.startActivity(Intent
                            .createChooser(shareIntent,
                                    "Share Story"));
                }
            }
        });
        /**
         * Check if Story is created By Me
         */
        if (isCreatedByMe == 1) {
            editStory.setVisibility(View.VISIBLE);
            deleteStory.setVisibility(View.VISIBLE);
            report.setVisibility(View.GONE);
            /**
             * On Click Listener of Edit Story
             */
            editStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The isEditStory extra marks this as an edit; posting a draft opens the same
                    // activity without it.
                    StoryOptionsDialog.dismiss();
                    /**
                     * Redirect user to New Story Screen for editing the story
                     */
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
                    activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
                }
            });
            /**
             * On Click Listener of Delete Story
             */
            deleteStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     * Show dialog for deleting story
                     */
                    StoryOptionsDialog.dismiss();
                    // false selects the story wording in the confirmation dialog.
                    showDeleteDialog(storyId, position, false);
                }
            });
        }
        // The report listener is attached in every case, but for the author's own stories the
        // option has been hidden above.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoryOptionsDialog.dismiss();
                /**
                 * Show dialog for Reporting Story
                 */
                reportDialog(storyId, position);
            }
        });
        // Content is set first so the window exists; it is then pinned to the bottom, given a
        // transparent background and made full width.
        StoryOptionsDialog.setContentView(view);
        Window window = StoryOptionsDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        StoryOptionsDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // FILL_PARENT has the same value as MATCH_PARENT, so the sheet spans the screen width.
        StoryOptionsDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        StoryOptionsDialog.show();
    }

    /**
     * Shows Story Options for the Events
     *
     * @param isCreatedByMe - Int Variable storing who created story
     * @param storyId       - String variable storing Story Id
     * @param storyDesc     - Stroy Description
     * @param storyImage    - Stry Image
     * @param storyLink     - Stroy Link
     * @param storyTitle    - Story Title
     * @param firstName     - First Name of User
     * @param lastName      - Last Name Of User
     * @param position      - Position Of Story
     */
    private void showStoryOptionsDialogForEvent(final int isCreatedByMe, final String storyId,
                                                final String storyDesc, final String storyImage,
                                                final String storyLink, final String storyTitle,
                                                final String firstName, final String lastName, final int position) {
        /**
         * Dialog For Story Options
         */
        StoryOptionsDialog = new Dialog(context,
                R.style.viva_Dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The event sheet offers view, interested, going, share and report.
        View view = inflater.inflate(R.layout.dialog_stories_option_for_event, null);

        LinearLayout viewEvent = (LinearLayout) view.findViewById(R.id.viewEvent);
        LinearLayout interested = (LinearLayout) view.findViewById(R.id.interested);
        LinearLayout going = (LinearLayout) view.findViewById(R.id.going);
        LinearLayout shareEvent = (LinearLayout) view.findViewById(R.id.shareEvent);
        LinearLayout report = (LinearLayout) view.findViewById(R.id.report);
        // Opens the event screen with the storyId as the eventId.
        viewEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StoryOptionsDialog.dismiss();
                /**
                 * Redirect user to Event Detail Activity To View Event Detail
                 */
                Intent i = new Intent(context, EventDetailActivity.class);
                i.putExtra("eventId", storyId);
                Activity activity = (Activity) context;
                context.startActivity(i);
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
            }
        });
        // The interest request is not sent directly: getEventDetail fetches the event first and
        // its callback sends it only if the user is not already interested.
        interested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * Check if internet is available
                 */
                if (GeneralUtil.isNetworkAvailable(context)) {
                    // isShare is left untouched here; the detail callback checks
                    // isInterestedClicked first, so interest still wins.
                    StoryOptionsDialog.dismiss();
                    isInterestedClicked = true;
                    /**
                     * API call for setting Event as interested
                     */
                    getEventDetail(storyId);
                } else {
                    showToast("Viva needs an internet connection to perform this action.");
                }
            }
        });
        going.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike interested and share, going closes the sheet even when offline.
                StoryOptionsDialog.dismiss();
                /**
                 * Check if internet is available
                 */
                if (GeneralUtil.isNetworkAvailable(context)) {
                    StoryOptionsDialog.dismiss();
                    /**
                     * API call for setting Event as Going
                     */
                    // Flags left by a failed share or interest must not turn going into them.
                    isInterestedClicked = false;
                    isShare = false;
                    getEventDetail(storyId);
                } else {
                    showToast("Viva needs an internet connection to perform this action.");
                }
            }
        });
        // Share also passes through the event detail fetch because the text is built from the
        // fetched title, location and start date.
        shareEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Check if internet is available
                 */
                if (GeneralUtil.isNetworkAvailable(context)) {
                    StoryOptionsDialog.dismiss();
                    // The interest flag is cleared so the detail callback reaches the share
                    // branch.
                    isInterestedClicked = false;
                    isShare = true;
                    /**
                     * API call for sharing Event
                     */
                    getEventDetail(storyId);
                } else {
                    showToast("Viva needs an internet connection to share stories to your followers.");
                }
            }
        });
        /**
         * Check if story is created by me or not
         */
        if (isCreatedByMe == 1) {
            // Authors cannot report their own event stories.
            report.setVisibility(View.GONE);
        }
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoryOptionsDialog.dismiss();
                /**
                 * Show dialog for Reporting Story
                 */
                reportDialog(storyId, position);
            }
        });
        // Same bottom, full-width, transparent window setup as the normal options sheet.
        StoryOptionsDialog.setContentView(view);
        Window window = StoryOptionsDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        StoryOptionsDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        StoryOptionsDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        StoryOptionsDialog.show();

    }

    /**
     * Shows Story Options for the Draft Stories
     *
     * @param isCreatedByMe - Int Variable storing who created story
     * @param storyId       - String variable storing Story Id
     * @param storyDesc     - Stroy Description
     * @param storyImage    - Stry Image
     * @param storyLink     - Stroy Link
     * @param storyTitle    - Story Title
     * @param firstName     - First Name of User
     * @param lastName      - Last Name Of User
     * @param position      - Position Of Story
     */
    private void showStoryOptionsDialogForDraft(int isCreatedByMe, final String storyId, final String storyDesc,
                                                final String storyImage, final String storyLink,
                                                final String storyTitle, String firstName, String lastName, final int position) {
        /**
         * Dialog for Presenting Draft Story options
         */
        StoryOptionsDialog = new Dialog(context,
                R.style.viva_Dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The draft sheet has only post and delete.
        View view = inflater.inflate(R.layout.dialog_stories_option_for_draft, null);
        LinearLayout postDraft = (LinearLayout) view
                .findViewById(R.id.postDraft);
        LinearLayout deleteDraft = (LinearLayout) view
                .findViewById(R.id.deleteDraft);
        // Posting a draft reopens it in NewStoryActivity with its fields but without isEditStory.
        postDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryOptionsDialog.dismiss();
                /**
                 * Send Intent to New Story Activity
                 */
                Intent i = new Intent(context, NewStoryActivity.class);
                i.putExtra("storyId", storyId);
                i.putExtra("storyTitle", storyTitle);
                i.putExtra("storyDesc", storyDesc);
                i.putExtra("storyLink", storyLink);
                i.putExtra("storyImage", storyImage);
                Log.v("vivaStoryImage", storyImage);
                Activity activity = (Activity) context;
                context.startActivity(i);
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
            }
        });
        // true selects the draft wording in the confirmation dialog.
        deleteDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryOptionsDialog.dismiss();
                /**
                 * Show Dialog For delting draft
                 */
                showDeleteDialog(storyId, position, true);
            }
        });
        StoryOptionsDialog.setContentView(view);
        Window window = StoryOptionsDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        StoryOptionsDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        StoryOptionsDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        StoryOptionsDialog.show();
    }

    /**
     * Provides Event Detail in the form of Event Detail Object
     *
     * @param eventId - StoryId associated with story
     */
    public void getEventDetail(String eventId) {

        // Uses this class's own connectivity check; the caller has already checked with
        // GeneralUtil.isNetworkAvailable, so this is a second check.
        if (isNetworkAvailable()) {
            HashMap<String, String> params = new HashMap<String, String>();
            // Token and event id are sent as form parameters; the callback reuses the eventId for
            // its follow-up request.
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            params.put("event_id", eventId);
            /**
             * API call for fetching Event detail
             */
            aquery.ajax("https://api.storyhub.example/Events/eventDetail.json", params, JSONObject.class,
                    getEventDetailCallback(eventId));
        } else {
            showToast("Viva needs an internet connection to fetch event detail.");
        }
    }

    /**
     * Call back of Event detail
     *
     * @param eventId - eventId associated with the story
     * @return - Returns the callback method
     */
    private AjaxCallback<JSONObject> getEventDetailCallback(final String eventId) {

        // Runs when the detail response arrives and sends at most one follow-up action, chosen by
        // the shared flags in the order interest, share, going.
        return new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {

                System.out.println(jsonObject);
                // A null response (failed request) is dropped with no toast, and any flags set by
                // the tapped option stay set.
                if (jsonObject != null) {
                    try {
                        // getJSONObject throws JSONException when "output" is missing, which the
                        // catch below absorbs; optInt gives 0 for a missing status, so only status
                        // 1 acts.
                        int userStatus = jsonObject.getJSONObject("output").optInt("status");
                        if (userStatus == 1) {
                            // The parsed detail replaces the shared field that the going and
                            // interest callbacks later read and update.
                            mEventDetail = ParseUtility.parseEventDetail(jsonObject);
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
                            params.put("event_id", eventId);
                            // Interest is handled first, so a set interest flag wins over a set
                            // share flag.
                            if (isInterestedClicked) {
                                Log.d("inside", "inside");
                                // Already interested: the user is told and the flag is cleared
                                // without sending a request.
                                if (mEventDetail.isInterested == 1) {
                                    showToast("Already interested to this event.");
                                    isInterestedClicked = false;
                                } else {
                                    aquery.ajax("https://api.eventhub.example/UserInterests/updateInterest.json",
                                            params, JSONObject.class, interestedCallback(eventId));
                                }
                            } else if (isShare) {
                                Log.d("inside1", "inside1");
                                // Builds "title will start at location on start date." with the
                                // start date converted by GeneralUtil.convertTimeZonelocal, then a
                                // fixed closing sentence.
                                Intent shareIntent = new Intent(
                                        Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent
                                        .putExtra(
                                                android.content.Intent.EXTRA_TEXT,
                                                mEventDetail.eventTitle + " will start at "
                                                        + mEventDetail.eventLocation + " on " + GeneralUtil.convertTimeZonelocal(mEventDetail.eventStartdate)
                                                        + ". Find out more on Viva! Take a spin at www.apphub.example. ");
                                context.startActivity(Intent
                                        .createChooser(shareIntent,
                                                "Share Event"));
                                // Cleared only after the chooser is launched, so the next detail
                                // response without a flag goes to the going branch.
                                isShare = false;
                            } else {
                                Log.d("inside2", "inside2");
                                // With neither flag set the going request is sent unless the
                                // detail already says the user is going.
                                if (mEventDetail.isGoing == 1) {
                                    showToast("Already going to this event.");
                                } else {
                                    // The going callback gets the eventId from the parsed detail
                                    // rather than the id that was requested.
                                    aquery.ajax("https://api.storyhub.example/EventUsers/updateEventJoin.json",
                                            params, JSONObject.class, goingCallback(mEventDetail.eventId));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Method for the call back of going API
     *
     * @param eventId - EventId associated to the story
     * @return - Returns callback methods object
     */
    private AjaxCallback<JSONObject> goingCallback(final String eventId) {

        // Handles the going response: updates the shared event detail and calendar, then rewrites
        // the events cache from DataHolder.eventArrayList.
        return new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {

                System.out.println(jsonObject);
                Log.d("getCategoriesresponse", String.valueOf(jsonObject));

                // Dismissed for every response, including null ones.
                mProgressDialog.dismiss();
                if (jsonObject != null) {
                    try {
                        // A missing "output" or "response" object throws JSONException and skips
                        // everything after it in this block.
                        JSONObject outpuJsonObject = jsonObject.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            showToast(outpuJsonObject.optString("message"));
                            // Sets the shared DataHolder.IS_CLICK flag on every successful going
                            // response.
                            DataHolder.IS_CLICK = true;

                            mEventDetail.canSendInvitation = 1;
                            // going == 1 adds the event to the calendar and marks the user both
                            // going and interested.
                            if (outpuJsonObject.getJSONObject("response").getInt("going") == 1) {
                                GeneralUtil.addToCalendar(context, mEventDetail);
                                mEventDetail.isGoing = 1;
                                mEventDetail.isInterested = 1;
                            } else if (outpuJsonObject.getJSONObject("response").getInt("going") == 2) {
                                if (mEventDetail.isInterested == 0) {
                                    GeneralUtil.removeFromCalendar(context, mEventDetail.eventId);
                                }
                            }
                            try {

                                // The cached events JSON is parsed only for its scalar fields,
                                // which are written back unchanged; if parsing fails, the fields
                                // keep their earlier values and the rebuild still runs.
                                eventsData = mVivaApplication.getUserData(DataHolder.EVENTS);
                                JSONObject outputObject = new JSONObject(eventsData).getJSONObject("output");
                                action = outputObject.optString("action");
                                wheelMessage = outputObject.optString("message");
                                latitude = outputObject.optString("latitude");
                                longitude = outputObject.optString("longitude");
                                wheelDataStatus = outputObject.optInt("status");
                                isPinSet = outputObject.optInt("isPinSet");
                                hasNewNotification = outputObject.optInt("hasNewNotification");
                                eventsCount = outputObject.optInt("eventsCount");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Every cached event whose id matches, ignoring case, is updated;
                            // hasUserViewedEvent becomes 1 only when the user is neither
                            // interested nor going, e.g. after going == 1 it becomes 0.
                            for (int i = 0; i < DataHolder.eventArrayList.size(); i++) {
                                if (DataHolder.eventArrayList.get(i).eventId.equalsIgnoreCase(eventId)) {
                                    if (mEventDetail.isInterested == 0 && mEventDetail.isGoing == 0) {
                                        DataHolder.eventArrayList.get(i).hasUserViewedEvent = 1;
                                    } else {
                                        DataHolder.eventArrayList.get(i).hasUserViewedEvent = 0;
                                    }
                                    // The cached event takes the new going state (going also makes the user interested).
                                    DataHolder.eventArrayList.get(i).isUserGoing = mEventDetail.isGoing;
                                    DataHolder.eventArrayList.get(i).isUserInterested = mEventDetail.isInterested;
                                }
                            }
                            // Rebuilds the cache as {"output": {scalars..., "response": [events]}}
                            // so readers of DataHolder.EVENTS see the new going state.
                            JSONObject mJsonObject = new JSONObject();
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
                                JSONObject eventObjects = new JSONObject();

                                // Model fields map to cache keys, e.g. eventId to "event_id",
                                // eventLocation to "location" and isSponsered to "isSponsored".
                                eventObjects.put("event_id", DataHolder.eventArrayList.get(i).eventId);
                                eventObjects.put("eventName", DataHolder.eventArrayList.get(i).eventName);
                                eventObjects.put("eventDescription", DataHolder.eventArrayList.get(i).eventDescription);
                                eventObjects.put("location", DataHolder.eventArrayList.get(i).eventLocation);
                                eventObjects.put("latitude", DataHolder.eventArrayList.get(i).latitude);
                                eventObjects.put("longitude", DataHolder.eventArrayList.get(i).longitude);
                                eventObjects.put("start_date", DataHolder.eventArrayList.get(i).eventStartdate);
                                eventObjects.put("end_date", DataHolder.eventArrayList.get(i).eventEnddate);
                                eventObjects.put("mainImage", DataHolder.eventArrayList.get(i).mainImage);
                                eventObjects.put("isRunning", DataHolder.eventArrayList.get(i).isEventRunning);
                                eventObjects.put("hasParticipants", DataHolder.eventArrayList.get(i).hasParticipants);
                                eventObjects.put("isUserInterested", DataHolder.eventArrayList.get(i).isUserInterested);
                                eventObjects.put("isUserGoing", DataHolder.eventArrayList.get(i).isUserGoing);
                                eventObjects.put("hasUserViewedEvent", DataHolder.eventArrayList.get(i).hasUserViewedEvent);
                                eventObjects.put("isSponsored", DataHolder.eventArrayList.get(i).isSponsered);
                                eventObjects.put("sponsoredTitle", DataHolder.eventArrayList.get(i).eventSponseredName);

                                response.put(eventObjects);
                            }
                            outPutJson.put("response", response);
                            mJsonObject.put("output", outPutJson);

                            // Replaces the whole cached events JSON; unlike the interest callback,
                            // no tutorialViewStatus key is written.
                            mVivaApplication.setUserData(DataHolder.EVENTS, mJsonObject.toString());

                        } else if (userStatus == 2) {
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
     * Method for the call back of interested API
     *
     * @param eventId - EventId associated to the story
     * @return - Returns callback methods object
     */
    private AjaxCallback<JSONObject> interestedCallback(final String eventId) {

        // Handles the interest response: toggles the interested state and calendar entry, then
        // rewrites the events cache the same way as the going callback.
        return new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {

                System.out.println(jsonObject);

                mProgressDialog.dismiss();
                if (jsonObject != null) {
                    try {
                        // Cleared once any non-null response arrives, before parsing, so a later
                        // detail response is not routed to the interest request again.
                        isInterestedClicked = false;
                        JSONObject outpuJsonObject = jsonObject.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            showToast(outpuJsonObject.optString("message"));
                            // interested == 1 adds a calendar entry; interested == 0 removes it
                            // only when the user is not also going, so a going user keeps it.
                            if (outpuJsonObject.getJSONObject("response").getInt("interested") == 1) {
                                GeneralUtil.addToCalendar(context, mEventDetail);
                                mEventDetail.isInterested = 1;
                                DataHolder.IS_CLICK = true;
                            } else if (outpuJsonObject.getJSONObject("response").getInt("interested") == 0) {

                                if (mEventDetail.isGoing == 0) {
                                    GeneralUtil.removeFromCalendar(context, mEventDetail.eventId);
                                }
                                mEventDetail.isInterested = 0;
                                DataHolder.IS_CLICK = true;

                            }
                            try {

                                // Same scalar read-back as the going callback; a parse failure
                                // keeps the earlier field values.
                                eventsData = mVivaApplication.getUserData(DataHolder.EVENTS);
                                JSONObject outputObject = new JSONObject(eventsData).getJSONObject("output");
                                action = outputObject.optString("action");
                                wheelMessage = outputObject.optString("message");
                                latitude = outputObject.optString("latitude");
                                longitude = outputObject.optString("longitude");
                                wheelDataStatus = outputObject.optInt("status");
                                isPinSet = outputObject.optInt("isPinSet");
                                hasNewNotification = outputObject.optInt("hasNewNotification");
                                eventsCount = outputObject.optInt("eventsCount");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            for (int i = 0; i < DataHolder.eventArrayList.size(); i++) {

                                if (DataHolder.eventArrayList.get(i).eventId.equalsIgnoreCase(eventId)) {
                                    if (mEventDetail.isInterested == 0 && mEventDetail.isGoing == 0) {
                                        DataHolder.eventArrayList.get(i).hasUserViewedEvent = 1;
                                    } else {
                                        DataHolder.eventArrayList.get(i).hasUserViewedEvent = 0;
                                    }
                                    // Only isUserInterested is copied into the cache here;
                                    // isUserGoing is left as cached.
                                    DataHolder.eventArrayList.get(i).isUserInterested = mEventDetail.isInterested;
                                }

                            }

                            JSONObject mJsonObject = new JSONObject();
                            JSONObject outPutJson = new JSONObject();

                            outPutJson.put("action", action);
                            outPutJson.put("status", wheelDataStatus);
                            // The rebuilt output always carries tutorialViewStatus = 1.
                            outPutJson.put("tutorialViewStatus", 1);
                            outPutJson.put("message", wheelMessage);
                            outPutJson.put("latitude", latitude);
                            outPutJson.put("longitude", longitude);
                            outPutJson.put("isPinSet", isPinSet);
                            outPutJson.put("hasNewNotification", hasNewNotification);
                            outPutJson.put("eventsCount", eventsCount);

                            JSONArray response = new JSONArray();

                            for (int i = 0; i < DataHolder.eventArrayList.size(); i++) {
                                JSONObject eventObjects = new JSONObject();

                                eventObjects.put("event_id", DataHolder.eventArrayList.get(i).eventId);
                                eventObjects.put("eventName", DataHolder.eventArrayList.get(i).eventName);
                                eventObjects.put("eventDescription", DataHolder.eventArrayList.get(i).eventDescription);
                                eventObjects.put("location", DataHolder.eventArrayList.get(i).eventLocation);
                                eventObjects.put("latitude", DataHolder.eventArrayList.get(i).latitude);
                                eventObjects.put("longitude", DataHolder.eventArrayList.get(i).longitude);
                                eventObjects.put("start_date", DataHolder.eventArrayList.get(i).eventStartdate);
                                eventObjects.put("end_date", DataHolder.eventArrayList.get(i).eventEnddate);
                                eventObjects.put("mainImage", DataHolder.eventArrayList.get(i).mainImage);
                                eventObjects.put("isRunning", DataHolder.eventArrayList.get(i).isEventRunning);
                                eventObjects.put("hasParticipants", DataHolder.eventArrayList.get(i).hasParticipants);
                                eventObjects.put("isUserInterested", DataHolder.eventArrayList.get(i).isUserInterested);
                                eventObjects.put("isUserGoing", DataHolder.eventArrayList.get(i).isUserGoing);
                                eventObjects.put("hasUserViewedEvent", DataHolder.eventArrayList.get(i).hasUserViewedEvent);
                                eventObjects.put("isSponsored", DataHolder.eventArrayList.get(i).isSponsered);
                                eventObjects.put("sponsoredTitle", DataHolder.eventArrayList.get(i).eventSponseredName);

                                response.put(eventObjects);
                            }
                            outPutJson.put("response", response);
                            mJsonObject.put("output", outPutJson);

                            // Overwrites the cached events JSON; statuses other than 1 and null
                            // responses leave the cache unchanged with no toast.
                            mVivaApplication.setUserData(DataHolder.EVENTS, mJsonObject.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
    }

    /**
     * Method for showing dialog for deleting story
     *
     * @param storyId - story Id associated with the story
     * @param isDraft - Boolean variable containing whther draft or not
     */
    public void showDeleteDialog(final String storyId, final int position, Boolean isDraft) {
        // Confirmation before a delete; each call replaces the shared BlockDialog.
        BlockDialog = new Dialog(context,
                R.style.viva_Dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.block_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        // isDraft only changes the question text; the delete request is the same for drafts and
        // stories.
        if (isDraft) {
            title.setText("Are you sure you want to delete this draft ?");
        } else {
            title.setText("Are you sure you want to delete this story ?");
        }
        TextView addpost = (TextView) view.findViewById(R.id.yes);
        TextView cancel = (TextView) view.findViewById(R.id.no);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BlockDialog.dismiss();
            }
        });
        // Yes starts the delete request and then closes the confirmation; the result arrives later
        // in deleteStoryCallback.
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
        // Unlike the bottom sheets, this confirmation is centred and sized to its content.
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        BlockDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        BlockDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        BlockDialog.show();

    }

    /**
     * Method for showing the report dialog
     *
     * @param storyId  - story Id associated with story
     * @param position - Position Of list
     */
    public void reportDialog(final String storyId, final int position) {
        // First step of reporting: a yes/no confirmation that then opens the text dialog.
        BlockDialog = new Dialog(context,
                R.style.viva_Dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.block_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("Are you sure you want to report this story ?");

        TextView addpost = (TextView) view.findViewById(R.id.yes);
        TextView cancel = (TextView) view.findViewById(R.id.no);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BlockDialog.dismiss();
            }
        });
        addpost.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text dialog is opened before the confirmation is dismissed.
                showReportDialog(storyId, position);

                BlockDialog.dismiss();
            }
        });
        BlockDialog.setContentView(view);
        Window window = BlockDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Same block_dialog layout as the delete confirmation, but anchored to the bottom.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        BlockDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        BlockDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        BlockDialog.show();

    }

    /**
     * Method for Calling API for deleting Story
     *
     * @param storyId - Story Id associated with story
     */
    public void deleteStory(String storyId, final int position) {
        // A local AQuery, so deletion does not depend on a row having been bound.
        AQuery aquery = new AQuery(context);
        if (GeneralUtil.isNetworkAvailable(context)) {
            // The shared progress dialog stays up until deleteStoryCallback dismisses it, and
            // tapping outside does not close it.
            mProgressDialog.setMessage("Deleting..");
            mProgressDialog.show();
            mProgressDialog.setCanceledOnTouchOutside(false);
            try {
                // The body is {"story_id": id} as UTF-8; AQuery sends the "%entity" parameter as
                // the raw request body, and the callback adds the JSON Content-Type header.
                JSONObject mainJson = new JSONObject();
                mainJson.put("story_id", storyId);
                StringEntity s = new StringEntity(mainJson.toString(), "UTF-8");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("%entity", s);
                System.out.println("https://api.storyhub.example/Stories/delete.json" + mainJson);
                aquery.ajax("https://api.storyhub.example/Stories/delete.json", params, JSONObject.class,
                        deleteStoryCallback(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast("Viva needs an internet connection to delete your story.");
        }
    }

    /**
     * Method for Showing report dialog to report story
     *
     * @param storyId  - Story ID associated with story
     * @param position - Postion in list
     */
    private void showReportDialog(final String storyId, final int position) {
        // Builds the report text dialog and stores its input and buttons in fields that the
        // keyboard helpers and reportUser read later.
        ReportDialog = new Dialog(context, R.style.viva_Dialog);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mContent = mInflater.inflate(R.layout.report_dialog, null);
        post = (EditText) mContent.findViewById(R.id.post);
        addpost = (TextView) mContent.findViewById(R.id.addPost);
        cancelReport = (TextView) mContent.findViewById(R.id.cancel);
        cancelReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden using the cancel button's window before the dialog goes
                // away.
                hideSoftKeyboardAuto1();
                ReportDialog.dismiss();
            }
        });
        addpost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text sets an error on the input and keeps the dialog open.
                strPost = post.getText().toString();
                if (strPost.length() == 0) {
                    post.setError("Enter post");
                } else {
                    // The keyboard is hidden before the network check; offline, the dialog stays
                    // open with a toast.
                    hideSoftKeyboardAuto2();
                    if (isNetworkAvailable()) {
                        ReportDialog.dismiss();
                        // The dialog is dismissed before the request, and the text has already
                        // been stored in strPost for reportUser.
                        reportUser("https://api.storyhub.example/Reportstories/add.json", storyId);
                    } else {
                        showToast("Viva needs internet connection to report story.");
                    }
                }
            }
        });

        ReportDialog.setContentView(mContent);
        Window window = ReportDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        ReportDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Full-width bottom sheet so the text input spans the screen.
        ReportDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        ReportDialog.show();

    }

    /**
     * Meth0d for calling report user api
     *
     * @param reportUrl - URL of report api
     * @param storyId   - Story ID associated with story
     */
    private void reportUser(String reportUrl, String storyId) {

        // Sends token, story id and the stored report text as form parameters; the connectivity
        // check repeats the one made on submit.
        AQuery aquery = new AQuery(context);
        if (isNetworkAvailable()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            params.put("story_id", storyId);
            params.put("message", strPost);
            Log.i("checkParams", "story_id=" + storyId + ", message=" + strPost);
            aquery.ajax(reportUrl, params, JSONObject.class, postReportCallback());
        } else {
            showToast("Viva needs an internet connection to report story.");
        }
    }

    /**
     * Mtehod for callback of report story
     *
     * @return -return value of the report story callback
     */
    private AjaxCallback<JSONObject> postReportCallback() {

        // Status 1 and other statuses show the server message; status 500 sends the user to the
        // login screen; a null response shows nothing.
        return new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {

                System.out.println(jsonObject);
                Log.i("checkReportCall", jsonObject + "");
                if (jsonObject != null) {
                    try {
                        JSONObject outpuJsonObject = jsonObject.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            showToast(outpuJsonObject.optString("message"));
                        } else if (userStatus == 500) {
                            // Status 500 starts LoginActivity in a cleared task without animation,
                            // then finishes the host activity, which therefore must be an
                            // Activity.
                            Intent i1 = new Intent(context, LoginActivity.class);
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
     * Call back of delete story
     *
     * @param position - Position of the list
     * @return - Callback value of delete story
     */
    private AjaxCallback<JSONObject> deleteStoryCallback(final int position) {

        // Removes the deleted story from the list on success; the returned callback also carries a
        // JSON Content-Type header to match the JSON body.
        return new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {

                System.out.println(jsonObject);
                Log.e("getCategoriesresponse", String.valueOf(jsonObject));

                // Dismissed for every response, ending the "Deleting.." progress shown in
                // deleteStory.
                mProgressDialog.dismiss();
                if (jsonObject != null) {
                    try {
                        JSONObject outpuJsonObject = jsonObject.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        String message = outpuJsonObject.optString("message");
                        if (userStatus == 1) {
                            // Removes the story at the index captured at bind time, which relies
                            // on the list not having shifted between bind and response.
                            stories.remove(stories.get(position));
                            // The empty view is shown when the last story goes; nothing in this
                            // class hides it again.
                            if (stories.size() == 0) {
                                null_data_view.setVisibility(View.VISIBLE);
                            }
                            // A full refresh rebinds every row, so listeners capture the new
                            // positions.
                            notifyDataSetChanged();
                            showToast(message);
                        } else if (userStatus == 500) {
                            // Same session-expiry handling as the report callback: log in again in
                            // a cleared task and finish this activity.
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
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.header("Content-Type", "application/json");
    }

    /**
     * Shows a toast with given message
     *
     * @param message - Message to be shown in toast
     */
    public void showToast(String message) {
        // Custom toast inflated from toast_layout, stretched across the bottom of the screen and
        // shown briefly.
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.toast_layout, null);
        Toast mytoast = new Toast(context);
        mytoast.setView(view);
        TextView txtToast = (TextView) view.findViewById(R.id.txtToast);
        txtToast.setText(message);
        mytoast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        mytoast.setDuration(Toast.LENGTH_SHORT);
        mytoast.show();

    }

    /**
     * Method For hiding keyboard automatically
     */
    public void hideSoftKeyboardAuto1() {
        // Uses the cancel button's window token, so it needs showReportDialog to have assigned
        // cancelReport first.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cancelReport.getApplicationWindowToken(), 0);
    }

    /**
     * Method for hiding keyboard automatically
     */
    public void hideSoftKeyboardAuto2() {
        // Uses the submit button's window token, so it needs showReportDialog to have assigned
        // addpost first.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addpost.getApplicationWindowToken(), 0);
    }

    /**
     * Checks if Internet Connection is Available
     *
     * @return true if a network connection is active
     */
    public boolean isNetworkAvailable() {
        // Returns true only when there is an active network and it is connected; no active network
        // gives false.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
