/*
 * Shows search results in a RecyclerView: adapter position 0 is a header showing
 * DataHolder.SEARCH_MESSAGE, and every later position binds one Stories entry. Taps on a row open
 * a profile, an event, an external link or a bottom options sheet. The sheets lead to confirmation
 * dialogs and then to AQuery requests for delete, report, interested and going, and each response
 * is read through its "output" object, whose status decides the outcome. The event actions share
 * adapter state. The interest and share flags choose what getEventDetailCallback does once the
 * event arrives. mEventDetail then carries that event into the going and interested callbacks,
 * which rewrite both DataHolder.eventArrayList and the cached events JSON.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.bralelia.viva.asynctask.AqueryTask;
import com.bralelia.viva.models.EventDetail;
import com.bralelia.viva.models.Notifications;
import com.bralelia.viva.models.Stories;
import com.bralelia.viva.parser.ParseUtility;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.RoundedBitmap;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.Opensans_semibold;
import com.bralelia.viva.widgets.RobotoBoldTextView;
import com.bralelia.viva.widgets.RobotoLightTextView;
import com.bralelia.viva.widgets.RobotoRegularTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item count is stories.size() + 1 because of the header, so list index = adapter position - 1
 * throughout. The list reference passed in is the one edited on a successful delete, so the
 * caller's list shrinks too.
 */
public class SearchStoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Stories> stories;
    /**
     * Several handlers cast this to Activity, for transitions and for finish, so the adapter has
     * to be built with an Activity context; any other Context makes those taps throw
     * ClassCastException.
     */
    private Context context;
    private static final int TYPE_HEADER =0;
    private static final int TYPE_ITEM =1;
    public AQuery mAquery;
    public AqueryTask mAqueryTask;
    /**
     * A single progress dialog serves all requests. deleteStory shows it, and the delete, going
     * and interested callbacks each dismiss it when their response arrives.
     */
    ProgressDialog mProgressDialog;
    VivaApplication mVivaApplication;
    public ImageView errorImage;
    public TextView mTxtErrorMessage;
    public View mLayoutLoading, mLayoutDataView, mLayoutErrorLoading,
            mLayoutNoInternet;
    public TextView mLayoutReloadData;
    String token,pflPic;
    /**
     * Holds a rounded copy of the default avatar. It is rebuilt on every bind and shared by all
     * rows, so it only ever holds what the latest bind produced.
     */
    Bitmap userImageBitmap;
    public TextView mTextNoInternet;
    Stories mStories;
    /**
     * Used by both the delete and the report confirmation. Each show call replaces the reference,
     * and the yes/no handlers dismiss through the field, that is, the dialog created most
     * recently.
     */
    Dialog BlockDialog;
    /**
     * Points at whichever options sheet (draft, event or plain story) was built last. Every option
     * handler dismisses through this field before acting.
     */
    public Dialog StoryOptionsDialog,ReportDialog;
    /**
     * Set by showReportDialog. strPost keeps the typed report text until reportUser sends it as
     * the "message" parameter, so it must be filled before reportUser runs.
     */
    EditText post;
    TextView addpost,cancelReport;
    String strPost;
    /**
     * isInterestedClicked and isShare decide what getEventDetailCallback does with a fetched
     * event. With both false it takes the "going" path, so the going button clears both.
     */
    Boolean isInterestedClicked = false,isShare = false,isNotificationFetching = false,isFirstNotificationFetch = false;
    /**
     * Filled by getEventDetailCallback from a successful fetch, then read and changed by
     * goingCallback and interestedCallback. A newer fetch overwrites it, so a callback works on
     * the most recently fetched event.
     */
    EventDetail mEventDetail;
    List<Notifications> mNotification;
    int count = 0,defaultpageCount=0,defaultCurrentPage = 0,CurrentPageCount=1;
    int totalpageCount;
    private NotificationAdapter mNotificationAdapter;
    ArrayList<Notifications> nArrayList,notificationsArrayList;
    Notifications notification;
    LinearLayoutManager notificationLayoutManager;
    LinearLayout layout_load_more_loadingNotification;
    /**
     * Header values of the cached events JSON. The going and interested callbacks copy them out
     * and write them back unchanged while they rebuild the "response" array.
     */
    String wheelMessage,latitude,longitude,action,eventsData;
    int wheelDataStatus,isPinSet,hasNewNotification,eventsCount;
    Dialog showStoryOptionsDialogForEvent;
    /**
     * Image is kept as pflPic and token as token. The AQuery built here carries the event-detail
     * fetch and the going and interested follow-ups, while delete and report each create their own
     * AQuery.
     */
    public SearchStoriesAdapter(Context context,List<Stories> stories,String Image,String token) {
        this.context = context;
        this.stories = stories;
        this.token = token;
        pflPic = Image;
        mAquery = new AQuery(context);
        mAqueryTask = new AqueryTask(context);
        mProgressDialog = new ProgressDialog(context);
        // The cast requires the application class to be VivaApplication. Its getUserData and
        // setUserData supply the session token, the display name and the cached events JSON used
        // below.
        mVivaApplication = (VivaApplication) context.getApplicationContext();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_item_search, parent, false);

            holder = new StatusHolderHeader(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stories_list_item, parent, false);
            holder = new StoriesListViewHolder(v);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        if(holder instanceof StatusHolderHeader) {
            final StatusHolderHeader mHolder = (StatusHolderHeader) holder;
            mHolder.headerText.setText(DataHolder.SEARCH_MESSAGE);
        }else if(holder instanceof StoriesListViewHolder)
        {
            final StoriesListViewHolder mStoriesViewHolder = (StoriesListViewHolder)holder;
            // position 0 is the header, so stories start at index position - 1
            final Stories mStories = stories.get(position - 1);
            // The list index, not the adapter position, travels through the option dialogs to
            // deleteStoryCallback, which uses it to pick the story to remove from the list.
            final int mPosition = position - 1;

            StoryDetailActivity.openOnTap(context, mStories, mStoriesViewHolder.storyTitle, mStoriesViewHolder.storyImage);
            // name[0] and name[1] are both read, so the split must yield at least two entries or
            // this bind throws.
            String[] name = GeneralUtil.splitAndUpperCase(mStories.name);
            mStoriesViewHolder.firstName.setText(name[0]);
            mStoriesViewHolder.lastName.setText(name[1]);

            // Titles over 40 characters are cut to 40 by getSafeSubstring and given "..."; a
            // 50-character title shows as 40 upper-case characters plus three dots. The length
            // test runs before the draft test, so a draft with a long title shows that truncated
            // title rather than "DRAFT".
            if(mStories.storyTitle.length()>40) {
                String title = GeneralUtil.getSafeSubstring(mStories.storyTitle,40);
                mStoriesViewHolder.storyTitle.setText(title.toUpperCase()+"...");
                mStoriesViewHolder.storyTitle.setTextColor(context.getResources().getColor(R.color.white));
            }else if(mStories.isDraft == 1){
                mStoriesViewHolder.storyTitle.setText("DRAFT");
                mStoriesViewHolder.storyTitle.setTextColor(context.getResources().getColor(R.color.white));
            }
            else {
                mStoriesViewHolder.storyTitle.setText(mStories.storyTitle.toUpperCase());
                mStoriesViewHolder.storyTitle.setTextColor(context.getResources().getColor(R.color.white));
            }

            // Drafts show "Draft". A non-draft whose storyDate is the text "null" gets no setText,
            // so the date view keeps whatever text it already held.
            if(mStories.isDraft == 1){
                mStoriesViewHolder.storyPostedDate.setText("Draft");
            }else if(!mStories.storyDate.equalsIgnoreCase("null")) {
                mStoriesViewHolder.storyPostedDate.setText(GeneralUtil.convertDateEvent(mStories.storyDate));
            }

            // Link-coloured "Open Link" suffix, appended when the story has a link or is an event.
            // Tapping anywhere on storyPost is what follows it, through the handler set further
            // down.
            Spannable timeSpannable = new SpannableString("Open Link");
            timeSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.story_link_color)), 0, timeSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Long descriptions are cut so the visible text stays at 200 characters: 197 kept
            // characters plus "...". A 250-character description shows 197 + 3 = 200. The colour
            // span runs to message.length()+3 so the dots share the description colour.
            if(mStories.storyDescription.length() > 200){
                    String message = GeneralUtil.getSafeSubstring(mStories.storyDescription, 197);
                Spannable descriptionSpannable = new SpannableString(message+"...");
                descriptionSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.story_description_color)), 0, message.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mStoriesViewHolder.storyPost.setText(descriptionSpannable);
                if(mStories.storyLink.length()>0)
                {
                    mStoriesViewHolder.storyPost.append(TextUtils.concat(" ", timeSpannable));
                }else {
                    if(mStories.isEvent==1)
                    {
                        mStoriesViewHolder.storyPost.append(TextUtils.concat(" ", timeSpannable));
                    }else{
                        // Without a link or event, two spaces are appended in place of the suffix.
                        mStoriesViewHolder.storyPost.append("  ");
                    }

                }
            } else {
                // At 200 characters or fewer the description is shown whole, and the span covers
                // all of it.
                String message = mStories.storyDescription;
                Spannable descriptionSpannable = new SpannableString(""+message);
                descriptionSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.story_description_color)), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mStoriesViewHolder.storyPost.setText(descriptionSpannable);
                if(mStories.storyLink.length()>0)
                {
                    mStoriesViewHolder.storyPost.append(TextUtils.concat(" ", timeSpannable));
                }else {
                    if(mStories.isEvent==1)
                    {
                        mStoriesViewHolder.storyPost.append(TextUtils.concat(" ", timeSpannable));
                    }else{
                        mStoriesViewHolder.storyPost.append("  ");
                    }

                }
            }


            // The default avatar is decoded from resources on each bind and then rounded through
            // GeneralUtil.
            Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.redman);
            userImageBitmap = GeneralUtil.getRoundedBitmap(defaultImage);
            // A non-empty URL is loaded by Picasso with the RoundedBitmap transform; an empty one
            // uses the rounded default.
            if(mStories.userImage.length()>0) {
                Picasso.with(context).load(mStories.userImage).transform(new RoundedBitmap()).into(mStoriesViewHolder.userImage);
            }else {
                mStoriesViewHolder.userImage.setImageBitmap(userImageBitmap);

            }

            // Avatar and name both open the author's profile, passing userId as "friendId" and
            // using the fade-in transition.
            mStoriesViewHolder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FriendDetailActivity.class);
                    intent.putExtra("friendId", mStories.userId);
                    Activity activity = (Activity) context;
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fadein,
                            R.anim.fadein);
                }
            });

            mStoriesViewHolder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FriendDetailActivity.class);
                    intent.putExtra("friendId", mStories.userId);
                    Activity activity = (Activity) context;
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fadein,
                            R.anim.fadein);
                }
            });

            // With an image URL the view is shown and Picasso fills it. Without one, the rounded
            // default is put into the view before hiding it, which replaces any image a recycled
            // row was showing.
            if(mStories.storyImage.length()>0) {
                    Picasso.with(context).load(mStories.storyImage).into(mStoriesViewHolder.storyImage);
                mStoriesViewHolder.storyImage.setVisibility(View.VISIBLE);
            } else {
                    userImageBitmap = GeneralUtil.getRoundedBitmap(defaultImage);
                    mStoriesViewHolder.storyImage.setImageBitmap(userImageBitmap);
                mStoriesViewHolder.storyImage.setVisibility(View.GONE);
            }

            mStoriesViewHolder.storyPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mStories.isEvent==1)
                    {
                        Intent i = new Intent(context,EventDetailActivity.class);
                        i.putExtra("eventId", mStories.storyId);
                        context.startActivity(i);
                        Activity activity = (Activity) context;
                        activity.overridePendingTransition(R.anim.fadein,
                                R.anim.fadein);
                    }else{
                    if(mStories.storyLink.length()>0) {
                        String linkUrl;
                        if (mStories.storyLink.toString().startsWith("http://")) {
                            linkUrl = mStories.storyLink.toString();
                        } else if (mStories.storyLink.toString().startsWith("https://")) {
                            linkUrl = mStories.storyLink.toString();
                        } else {
                            linkUrl = "http://" + mStories.storyLink.toString();
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                        context.startActivity(i);
                    }
                    }
                }
            });

            // Draft status is checked first, so a draft always gets the draft sheet. Otherwise
            // isEvent 1 opens the event sheet and 0 the plain sheet; any other value opens
            // nothing.
            mStoriesViewHolder.storyOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mStories.isDraft == 1){
                        showStoryOptionsDialogForDraft(mStories.isCreateByMe, mStories.storyId, mStories.storyDescription, mStories.storyImage, mStories.storyLink, mStories.storyTitle, mStories.firstName, mStories.lastName, mPosition);
                    }else {
                    if(mStories.isEvent==1)
                    {
                        showStoryOptionsDialogForEvent(mStories.isCreateByMe, mStories.storyId, mStories.storyDescription, mStories.storyImage, mStories.storyLink, mStories.storyTitle, mStories.firstName, mStories.lastName, mPosition);
                    }else if(mStories.isEvent==0){
                        showStoryOptionsDialog(mStories.isCreateByMe, mStories.storyId, mStories.storyDescription, mStories.storyImage, mStories.storyLink, mStories.storyTitle, mStories.firstName, mStories.lastName, mPosition);
                    }
                }
                }
            });

        }


    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a story row.
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header row, so an empty result list still shows the search message.
        return stories.size() + 1;
    }

    /**
     * Bottom sheet for a draft row, offering to post the draft or delete it. Both choices dismiss
     * the sheet first.
     */
    private void showStoryOptionsDialogForDraft(int isCreatedByMe,final String storyId,final String storyDesc,final String storyImage,final String storyLink,final String storyTitle,String firstName,String lastName,final int position) {

        StoryOptionsDialog = new Dialog(context, R.style.viva_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_stories_option_for_draft, null);

        LinearLayout postDraft = (LinearLayout) view.findViewById(R.id.postDraft);
        LinearLayout deleteDraft = (LinearLayout) view.findViewById(R.id.deleteDraft);

        postDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoryOptionsDialog.dismiss();
                // Opens the story editor pre-filled with the draft's fields. There is no
                // "isEditStory" extra here, unlike the edit action on the plain sheet.
                Intent i = new Intent(context, NewStoryActivity.class);
                i.putExtra("storyId",storyId);
                i.putExtra("storyTitle",storyTitle);
                i.putExtra("storyDesc",storyDesc);
                i.putExtra("storyLink",storyLink);
                i.putExtra("storyImage",storyImage);
                Log.v("vivaStoryImage",storyImage);
                Activity activity = (Activity) context;
                context.startActivity(i);
                activity.overridePendingTransition(R.anim.fadein,
                        R.anim.fadein);
            }
        });

        deleteDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoryOptionsDialog.dismiss();
                // Passes true so the confirmation asks about a draft; the delete request itself is
                // the same as for a story.
                showDeleteDialog(storyId, position, true);
            }
        });

        // The content view is set before the window is adjusted. The sheet is then pinned to the
        // bottom, given a transparent background so the layout's own shape shows, stretched to
        // full width and shown.
        StoryOptionsDialog.setContentView(view);
        Window window = StoryOptionsDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        StoryOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StoryOptionsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        StoryOptionsDialog.show();
    }

    /**
     * Confirmation shared by draft and story deletion; isDraft only changes the question text.
     * "Yes" starts deleteStory and "No" just closes the dialog.
     */
    public void showDeleteDialog(final String storyId, final int position,Boolean isDraft) {

        BlockDialog = new Dialog(context, R.style.viva_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.block_dialog, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        if(isDraft){
            title.setText("Are you sure you want to delete this draft ?");
        }else {
            title.setText("Are you sure you want to delete this story ?");
        }
        TextView addpost = (TextView) view.findViewById(R.id.yes);
        TextView cancel = (TextView) view.findViewById(R.id.no);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlockDialog.dismiss();
            }
        });
        addpost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request starts before the dialog closes; deleteStory shows its own progress
                // dialog for the wait.
                deleteStory(storyId,position);
                BlockDialog.dismiss();
            }
        });
        BlockDialog.setContentView(view);
        Window window = BlockDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        BlockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Unlike the full-width option sheets, this confirmation wraps its content in both
        // directions.
        BlockDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        BlockDialog.show();
    }



    /**
     * Sends {"story_id": id} as a raw JSON body. AQuery posts a value stored under the "%entity"
     * key as the request entity, and deleteStoryCallback adds the matching JSON Content-Type
     * header. Offline, only a toast appears and no request or progress dialog is started.
     */
    public void deleteStory(String storyId,final int position)
    {
        AQuery aquery = new AQuery(context);
        if(GeneralUtil.isNetworkAvailable(context)) {

            mProgressDialog.setMessage("Deleting..");
            mProgressDialog.show();
            // Touches outside the progress dialog are ignored, so it stays up until the callback
            // dismisses it.
            mProgressDialog.setCanceledOnTouchOutside(false);
            try {
                JSONObject mainJson = new JSONObject();
                mainJson.put("story_id", storyId);
                StringEntity s = new StringEntity(mainJson.toString(), "UTF-8");
                Map<String, Object> params = new HashMap<>();
                params.put("%entity", s);

                System.out.println("https://api.stories-app.example/Stories/delete.json" + mainJson);

                aquery.ajax("https://api.stories-app.example/Stories/delete.json", params, JSONObject.class, deleteStoryCallback(position));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            showToast("Viva needs an internet connection to delete your story.");
        }
    }

    /**
     * Bottom sheet for a plain story. It offers opening the link, sharing inside the app, sharing
     * to other apps, and then either edit and delete (own story) or report (someone else's).
     * firstName and lastName are accepted but not read here.
     */
    public void showStoryOptionsDialog(int isCreatedByMe, final String storyId, final String storyDesc, final String storyImage, final String storyLink, final String storyTitle, String firstName, String lastName, final int position) {

        StoryOptionsDialog = new Dialog(context, R.style.viva_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_stories_options, null);

        LinearLayout goToWebsite = (LinearLayout) view.findViewById(R.id.goToWebsite);
        LinearLayout shareToViva = (LinearLayout) view.findViewById(R.id.shareToViva);
        LinearLayout shareToOtherApps = (LinearLayout) view.findViewById(R.id.shareToOtherApps);
        LinearLayout editStory = (LinearLayout) view.findViewById(R.id.editStory);
        LinearLayout deleteStory = (LinearLayout) view.findViewById(R.id.deleteStory);
        LinearLayout report = (LinearLayout) view.findViewById(R.id.report);

        goToWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoryOptionsDialog.dismiss();
                Log.d("website",storyLink.toString());

                String linkUrl = "";
                if (storyLink.toString().startsWith("http://")) {
                    linkUrl = storyLink.toString();
                } else if (storyLink.toString().startsWith("https://")) {
                    linkUrl = storyLink.toString();
                } else {
                    linkUrl = "http://" + storyLink.toString();
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                context.startActivity(i);
            }
        });

        shareToViva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network is checked before the sheet is dismissed, so offline the sheet stays
                // open with a toast.
                if (GeneralUtil.isNetworkAvailable(context)) {
                    StoryOptionsDialog.dismiss();
                    Intent i = new Intent(context, InviteFriendsActivity.class);
                    i.putExtra("storyId", storyId);
                    i.putExtra("storyTitle", storyTitle);
                    i.putExtra("storyDesc", storyDesc);
                    i.putExtra("storyLink", storyLink);
                    i.putExtra("storyImage", storyImage);
                    // "isShare" tells InviteFriendsActivity to share this story with the user's
                    // followers, and the story fields ride along as extras.
                    i.putExtra("isShare", true);

                    Log.v("vivaStoryImage", storyImage);
                    Activity activity = (Activity) context;
                    context.startActivity(i);
                    activity.overridePendingTransition(R.anim.fadein,
                            R.anim.fadein);
                } else {
                    showToast("Viva needs an internet connection to share stories to your followers.");
                }
            }
        });

        shareToOtherApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoryOptionsDialog.dismiss();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The share text is built from the signed-in user's stored display name and the
                // story title, and sent through the system chooser as plain text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, mVivaApplication.getUserData(DataHolder.NAME) + " wants to share " + storyTitle + " with you. Read more on Viva! Take a spin at www.get-the-app.example.");
                context.startActivity(Intent.createChooser(shareIntent, "Share Story"));
            }
        });

        // For the user's own story, edit and delete are shown and report is hidden. For anyone
        // else these three keep the visibility set in the layout, and edit and delete get no click
        // handlers.
        if (isCreatedByMe == 1) {
            editStory.setVisibility(View.VISIBLE);
            deleteStory.setVisibility(View.VISIBLE);
            report.setVisibility(View.GONE);
            editStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoryOptionsDialog.dismiss();
                    Intent i = new Intent(context, NewStoryActivity.class);
                    // "isEditStory" set to true marks this as an edit of a published story, as
                    // opposed to posting a draft.
                    i.putExtra("isEditStory", true);
                    i.putExtra("storyId", storyId);
                    i.putExtra("storyTitle", storyTitle);
                    i.putExtra("storyDesc", storyDesc);
                    i.putExtra("storyLink", storyLink);
                    i.putExtra("storyImage", storyImage);
                    Log.v("vivaStoryImage", storyImage);
                    Activity activity = (Activity) context;
                    context.startActivity(i);
                    activity.overridePendingTransition(R.anim.fadein,
                            R.anim.fadein);
                }
            });

            deleteStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoryOptionsDialog.dismiss();
                    showDeleteDialog(storyId, position,false);
                }
            });
        }

        // The report handler is attached in every case; for the user's own story it simply cannot
        // be reached because the view is hidden.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoryOptionsDialog.dismiss();
                reportDialog(storyId, position);
            }
        });
        StoryOptionsDialog.setContentView(view);
        Window window = StoryOptionsDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        StoryOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StoryOptionsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        StoryOptionsDialog.show();
    }

    /**
     * First step of reporting: a yes/no confirmation. Yes opens showReportDialog for the reason,
     * and only that dialog sends anything.
     */
    public void reportDialog(final String storyId, final int position) {

        BlockDialog = new Dialog(context, R.style.viva_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.block_dialog, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("Are you sure you want to report this story ?");

        TextView addpost = (TextView) view.findViewById(R.id.yes);
        TextView cancel = (TextView) view.findViewById(R.id.no);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlockDialog.dismiss();
            }
        });
        addpost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportDialog(storyId, position);
                BlockDialog.dismiss();
            }
        });
        BlockDialog.setContentView(view);
        Window window = BlockDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        BlockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        BlockDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        BlockDialog.show();
    }

    /**
     * Bottom sheet for an event row: view the event, mark interest, mark going, share it, or
     * report it (hidden for the creator). Interest, going and share all fetch the event first. The
     * flags set here tell getEventDetailCallback which of the three to carry out.
     */
    private void showStoryOptionsDialogForEvent(int isCreatedByMe, final String storyId, final String storyDesc, final String storyImage, final String storyLink, final String storyTitle, String firstName, String lastName, final int position) {

        StoryOptionsDialog = new Dialog(context, R.style.viva_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_stories_option_for_event, null);

        LinearLayout viewEvent = (LinearLayout) view.findViewById(R.id.viewEvent);
        LinearLayout interested = (LinearLayout) view.findViewById(R.id.interested);
        LinearLayout going = (LinearLayout) view.findViewById(R.id.going);
        LinearLayout shareEvent = (LinearLayout) view.findViewById(R.id.shareEvent);

        LinearLayout report = (LinearLayout) view.findViewById(R.id.report);

        viewEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoryOptionsDialog.dismiss();
                Intent i = new Intent(context,EventDetailActivity.class);
                i.putExtra("eventId", storyId);
                Activity activity = (Activity) context;
                context.startActivity(i);
                activity.overridePendingTransition(R.anim.fadein,
                        R.anim.fadein);
            }
        });

        interested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GeneralUtil.isNetworkAvailable(context)) {
                    StoryOptionsDialog.dismiss();
                    // Only the interest flag is set, and getEventDetailCallback tests it before
                    // the share flag. So interest wins even if a stale share flag is still true.
                    isInterestedClicked = true;
                    getEventDetail(storyId);
                }else {
                    showToast("Viva needs an internet connection to perform this action.");
                }

            }
        });

        going.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed before the network check here, so offline the sheet
                // closes and a toast explains why.
                StoryOptionsDialog.dismiss();
                if (GeneralUtil.isNetworkAvailable(context)) {
                    StoryOptionsDialog.dismiss();
                    // Flags left by a failed share or interest must not turn going into them.
                    isInterestedClicked = false;
                    isShare = false;
                    getEventDetail(storyId);
                } else {
                    showToast("Viva needs an internet connection to perform this action.");
                }
            }
        });

        shareEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GeneralUtil.isNetworkAvailable(context)) {
                    StoryOptionsDialog.dismiss();
                    // Clearing the interest flag matters because getEventDetailCallback tests it
                    // first; a leftover true would turn this share into an interest request.
                    isInterestedClicked = false;
                    isShare = true;
                    getEventDetail(storyId);
                }else {
                    showToast("Viva needs an internet connection to share stories to your followers.");
                }

            }
        });

        // The creator cannot report their own event.
        if (isCreatedByMe == 1) {
            report.setVisibility(View.GONE);
        }

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoryOptionsDialog.dismiss();
                reportDialog(storyId, position);
            }
        });
        StoryOptionsDialog.setContentView(view);
        Window window = StoryOptionsDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        StoryOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StoryOptionsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        StoryOptionsDialog.show();
    }

    /**
     * Collects the report text. The EditText and both buttons are kept in fields so the keyboard
     * helpers can reach their window tokens. An empty text shows an error on the field and sends
     * nothing. A valid text hides the keyboard, then either sends and closes, or keeps the dialog
     * open with a toast when offline.
     */
    private void showReportDialog(final String storyId, final int position) {
        ReportDialog = new Dialog(context, R.style.viva_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.report_dialog, null);

        post = (EditText) view.findViewById(R.id.post);
        addpost = (TextView) view.findViewById(R.id.addPost);
        cancelReport = (TextView) view.findViewById(R.id.cancel);
        cancelReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboardAuto1();
                ReportDialog.dismiss();
            }
        });
        addpost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in a field rather than passed along because reportUser reads strPost when
                // it builds its parameters.
                strPost = post.getText().toString();
                if (strPost.length() == 0) {
                    post.setError("Enter post");
                } else {
                    hideSoftKeyboardAuto2();
                    if (isNetworkAvailable()) {
                        ReportDialog.dismiss();
                        reportUser("https://api.stories-app.example/Reportstories/add.json", storyId);
                    } else {
                        showToast("Viva needs internet connection to report story.");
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
        ReportDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ReportDialog.show();
    }

    /**
     * Posts a form with the session token, story_id and the stored report text to the URL passed
     * in as reportUser. The network is checked again even though the caller already tested it.
     */
    private void reportUser(String reportUser, String storyId) {
        AQuery aquery = new AQuery(context);
        if (isNetworkAvailable()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            params.put("story_id", storyId);
            params.put("message", strPost);
            Log.i("checkParams", "story_id=" + storyId);
            aquery.ajax(reportUser, params, JSONObject.class, postReportCallback());
        } else {
            showToast("Viva needs an internet connection to report story.");
        }
    }

    /**
     * Whatever the status, the server's "output.message" is toasted. A null result ends silently,
     * and a response lacking "output" only logs the JSONException.
     */
    private AjaxCallback<JSONObject> postReportCallback() {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                System.out.println(result);
                Log.i("checkReportCall", "" + result);

                if (result != null)
                    try {
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int UserStatus = outpuJsonObject
                                .optInt("status");
                        if (UserStatus == 1) {
                            String message = outpuJsonObject.optString("message");
                            showToast(message);

                        } else {
                            String message = outpuJsonObject.optString("message");

                            showToast(message);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        };
    }

    /**
     * Handles the delete response. The progress dialog is dismissed first so it closes whatever
     * the result. Status 1 removes the story from the list and refreshes every row; any other
     * status only toasts the server message. The JSON Content-Type header is attached here because
     * deleteStory sends a raw JSON body.
     */
    private AjaxCallback<JSONObject> deleteStoryCallback(final int position) {
        return (AjaxCallback<JSONObject>) new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                System.out.println(result);
                Log.e("getCategoriesresponse", "" + result);
                mProgressDialog.dismiss();
                if (result != null) {
                    try {
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        String message = outpuJsonObject.optString("message");

                        if (userStatus == 1) {

                            // List.remove(Object) drops the first element equal to the story at
                            // that index. notifyDataSetChanged then rebinds every row, so the
                            // header and the remaining positions shift together.
                            stories.remove(stories.get(position));
                            notifyDataSetChanged();

                            showToast(message);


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
     * Inflates the custom toast layout, puts the message in it and shows it briefly, full width
     * along the bottom of the screen.
     */
    public void showToast(String message) {

        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        Toast mytoast = new Toast(context);
        mytoast.setView(view);
        TextView txtToast = (TextView) view.findViewById(R.id.txtToast);
        txtToast.setText(message);
        mytoast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        mytoast.setDuration(Toast.LENGTH_SHORT);
        mytoast.show();
    }

    /**
     * Holds one story row's views, looked up once when the row is created so each bind only sets
     * values.
     */
    class StoriesListViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout userName;
        protected ImageView userImage,storyImage;
        protected Opensans_semibold firstName,lastName,storyPostedDate;
        protected RobotoBoldTextView storyTitle;
        protected RobotoLightTextView storyPost;
        protected FontIcon storyOptions;

        public StoriesListViewHolder(View v) {
            super(v);
            userName = (LinearLayout) v.findViewById(R.id.userName);
            userImage = (ImageView) v.findViewById(R.id.userImage);
            storyImage = (ImageView) v.findViewById(R.id.storyImage);
            firstName = (Opensans_semibold) v.findViewById(R.id.firstName);
            lastName = (Opensans_semibold) v.findViewById(R.id.lastName);
            storyTitle = (RobotoBoldTextView) v.findViewById(R.id.storyTitle);
            storyPostedDate = (Opensans_semibold) v.findViewById(R.id.storyPostedDate);
            storyPost = (RobotoLightTextView) v.findViewById(R.id.storyPost);
            storyOptions = (FontIcon) v.findViewById(R.id.storyOptions);
        }
    }

    /**
     * Holds the header's text view, which onBindViewHolder fills with the search message.
     */
    class StatusHolderHeader extends RecyclerView.ViewHolder {
        RobotoRegularTextView headerText;
        public StatusHolderHeader(View itemView) {
            super(itemView);
            headerText = (RobotoRegularTextView)itemView.findViewById(R.id.headerText);
        }

    }


    /**
     * Hides the keyboard using the cancel button's window token. cancelReport is only set once
     * showReportDialog has run.
     */
    public void hideSoftKeyboardAuto1() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cancelReport.getApplicationWindowToken(),
                0);
    }

    /**
     * Same as the helper above, but uses the send button's token; addpost is likewise set by
     * showReportDialog.
     */
    public void hideSoftKeyboardAuto2() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addpost.getApplicationWindowToken(),
                0);
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the result is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * Fetches the event by posting the session token and the story id as "event_id". The id is
     * handed to the callback so any follow-up request names the same event.
     */
    public void getEventDetail(String storyId) {
        if (isNetworkAvailable()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            params.put("event_id", storyId);
            mAquery.ajax("https://api.stories-app.example/Events/eventDetail.json", params, JSONObject.class, getEventDetailCallback(storyId));
        } else {
            showToast("Viva needs an internet connection to fetch event detail.");
        }
    }

    /**
     * Parses the event into mEventDetail on status 1, then acts in a fixed order: interest flag,
     * else share flag, else going. For example, interest clicked on an event already marked
     * interested gives only a toast and clears the flag. Going clicked on an event not yet joined
     * posts the join request. Other statuses and a null result do nothing here.
     */
    private AjaxCallback<JSONObject> getEventDetailCallback(final String storyId) {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result,
                                 AjaxStatus status) {
                System.out.println(result);
                if (result != null)
                    try {
                        int userStatus = result.getJSONObject("output")
                                .optInt("status");
                        if (userStatus == 1) {
                            mEventDetail = ParseUtility.parseEventDetail(result);

                            // The follow-up interest or join request reuses the token and event
                            // id, built once here.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
                            params.put("event_id", storyId);

                            if(isInterestedClicked){
                                Log.d("inside","inside");
                                if(mEventDetail.isInterested==1)
                                {
                                    showToast("Already interested to this event.");
                                    isInterestedClicked = false;
                                }
                                else {
                                    mAquery.ajax("https://api.legacy-app.example/UserInterests/updateInterest.json", params, JSONObject.class, interestedCallback(storyId));
                                }

                            }else if(isShare)
                            {
                                Log.d("inside1","inside1");
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                // Share text is built from the event title, location and start
                                // date, the date converted to local time by GeneralUtil, and sent
                                // through the system chooser.
                                shareIntent.putExtra(Intent.EXTRA_TEXT, mEventDetail.eventTitle+" will start at "+mEventDetail.eventLocation+" on "+GeneralUtil.convertTimeZonelocal(mEventDetail.eventStartdate)+". Find out more on Viva! Take a spin at www.get-the-app.example. ");
                                context.startActivity(Intent.createChooser(shareIntent, "Share Event"));
                                isShare = false;
                            }
                            else{
                                Log.d("inside2","inside2");
                                if(mEventDetail.isGoing==1)
                                {
                                    showToast("Already going to this event.");
                                }
                                else {
                                    // The join request and the cache update key on the parsed
                                    // eventId, while the interest path keys on the id originally
                                    // passed in.
                                    mAquery.ajax("https://api.stories-app.example/EventUsers/updateEventJoin.json", params, JSONObject.class, goingCallback(mEventDetail.eventId));
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        };
    }

    /**
     * Handles the join response. Status 1 toasts, flags the click and allows invitations. It then
     * follows "response.going": 1 adds the event to the calendar and marks it going and
     * interested; 2 removes it from the calendar unless the user is still interested, and leaves
     * isGoing unchanged. The cache is then updated. Status 500 returns to login, status 2 toasts
     * the message, and a null result gives a generic toast.
     */
    private AjaxCallback<JSONObject> goingCallback(final String eventId) {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result,
                                 AjaxStatus status) {
                System.out.println(result);
                Log.d("getCategoriesresponse", "" + result);
                mProgressDialog.dismiss();
                if (result != null) {
                    try {
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {

                            showToast(outpuJsonObject.optString("message"));
                            DataHolder.IS_CLICK = true;
                            mEventDetail.canSendInvitation = 1;
                            // "response.going" is read with getInt, so a missing "response" or
                            // "going" key throws and skips the cache rewrite below.
                            if(outpuJsonObject.getJSONObject("response").getInt("going")==1)
                            {
                                GeneralUtil.addToCalendar(context,mEventDetail);
                                mEventDetail.isGoing = 1;
                                mEventDetail.isInterested = 1;

                            }else if(outpuJsonObject.getJSONObject("response").getInt("going")==2)
                            {
                                if(mEventDetail.isInterested == 0){
                                    GeneralUtil.removeFromCalendar(context, mEventDetail.eventId);
                                }

                            }

                            // Reads the header of the stored events JSON. If this parsing throws,
                            // the exception is logged and the fields keep the values from an
                            // earlier callback, which are then written back.
                            try {
                                eventsData = mVivaApplication.getUserData(DataHolder.EVENTS);
                                JSONObject eventsJsonObject = new JSONObject(eventsData);
                                JSONObject outputObject = eventsJsonObject.getJSONObject("output");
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
                            // Every cached event whose id matches, ignoring case, gets the new
                            // state. hasUserViewedEvent becomes 1 only when the user is neither
                            // interested nor going; after a successful join (going 1, interested
                            // 1) it becomes 0.
                            for(int i = 0;i<DataHolder.eventArrayList.size();i++)
                            {
                                if(DataHolder.eventArrayList.get(i).eventId.equalsIgnoreCase(eventId))
                                {
                                    if(mEventDetail.isInterested==0 && mEventDetail.isGoing==0)
                                    {
                                        DataHolder.eventArrayList.get(i).hasUserViewedEvent = 1;
                                    }else {
                                        DataHolder.eventArrayList.get(i).hasUserViewedEvent = 0;
                                    }
                                    // The cached event takes the new going state (going also makes the user interested).
                                    DataHolder.eventArrayList.get(i).isUserGoing = mEventDetail.isGoing;
                                    DataHolder.eventArrayList.get(i).isUserInterested = mEventDetail.isInterested;

                                }
                            }

                            // Rebuilds the whole stored JSON from the header values and every
                            // cached event, under the key names the stored format uses. Saving it
                            // under DataHolder.EVENTS makes the persisted copy match
                            // DataHolder.eventArrayList.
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
                            for(int i=0;i<DataHolder.eventArrayList.size();i++){
                                JSONObject eventObject = new JSONObject();
                                eventObject.put("event_id",DataHolder.eventArrayList.get(i).eventId);
                                eventObject.put("eventName", DataHolder.eventArrayList.get(i).eventName);
                                eventObject.put("eventDescription", DataHolder.eventArrayList.get(i).eventDescription);
                                eventObject.put("location", DataHolder.eventArrayList.get(i).eventLocation);
                                eventObject.put("latitude", DataHolder.eventArrayList.get(i).latitude);
                                eventObject.put("longitude", DataHolder.eventArrayList.get(i).longitude);
                                eventObject.put("start_date", DataHolder.eventArrayList.get(i).eventStartdate);
                                eventObject.put("end_date", DataHolder.eventArrayList.get(i).eventEnddate);
                                eventObject.put("mainImage", DataHolder.eventArrayList.get(i).mainImage);
                                eventObject.put("isRunning", DataHolder.eventArrayList.get(i).isEventRunning);
                                eventObject.put("hasParticipants", DataHolder.eventArrayList.get(i).hasParticipants);
                                eventObject.put("isUserInterested", DataHolder.eventArrayList.get(i).isUserInterested);
                                eventObject.put("isUserGoing", DataHolder.eventArrayList.get(i).isUserGoing);
                                eventObject.put("hasUserViewedEvent", DataHolder.eventArrayList.get(i).hasUserViewedEvent);
                                eventObject.put("isSponsored", DataHolder.eventArrayList.get(i).isSponsered);
                                eventObject.put("sponsoredTitle",DataHolder.eventArrayList.get(i).eventSponseredName);
                                response.put(eventObject);
                            }
                            outPutJson.put("response", response);

                            mJsonObject.put("output", outPutJson);
                            mVivaApplication.setUserData(DataHolder.EVENTS, mJsonObject.toString());

                        } else if (userStatus == 500) {

                            // Status 500 sends the user to the login screen in a cleared task with
                            // no animation or history, shows the server message, and finishes the
                            // current activity.
                            Intent i = new Intent(context, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(i);
                            showToast(outpuJsonObject.optString("message"));
                            Activity activity = (Activity) context;
                            activity.overridePendingTransition(0,0);
                            activity.finish();

                        } else if (userStatus == 2) {

                            showToast(outpuJsonObject.optString("message"));

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }else {
                    showToast("Something Went Wrong Please Try Again.");
                }
            }
        };
    }

    /**
     * Handles the interest response. On status 1, "response.interested" 1 adds the event to the
     * calendar and sets isInterested. A value of 0 clears isInterested and removes the calendar
     * entry only if the user is not going. Both set DataHolder.IS_CLICK. The cache and stored JSON
     * are then rebuilt as in goingCallback, but only isUserInterested is copied into the matching
     * events. Status 500 returns to login; other statuses and a null result show nothing.
     */
    private AjaxCallback<JSONObject> interestedCallback(final String storyId) {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                System.out.println(result);
                mProgressDialog.dismiss();
                if (result != null) {
                    try{
                        // Cleared when a response arrives. A null result leaves it set until the
                        // going or share button clears it.
                        isInterestedClicked = false;
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            showToast(outpuJsonObject.optString("message"));
                            if(outpuJsonObject.getJSONObject("response").getInt("interested")==1)
                            {
                                GeneralUtil.addToCalendar(context,mEventDetail);
                                mEventDetail.isInterested = 1;
                                DataHolder.IS_CLICK = true;

                            }else if(outpuJsonObject.getJSONObject("response").getInt("interested")==0){
                                if(mEventDetail.isGoing==0)
                                {
                                    GeneralUtil.removeFromCalendar(context, mEventDetail.eventId);
                                }

                                mEventDetail.isInterested = 0;
                                DataHolder.IS_CLICK = true;
                            }

                            // Same header read as in goingCallback; on a parse error the fields
                            // keep earlier values and are written back as they are.
                            try {
                                eventsData = mVivaApplication.getUserData(DataHolder.EVENTS);
                                JSONObject eventsJsonObject = new JSONObject(eventsData);
                                JSONObject outputObject = eventsJsonObject.getJSONObject("output");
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

                            // Matches cached events by the id given to getEventDetail. With
                            // interest now 1, hasUserViewedEvent becomes 0; with interest 0 and
                            // not going, it becomes 1.
                            for(int i = 0;i<DataHolder.eventArrayList.size();i++)
                            {
                                if(DataHolder.eventArrayList.get(i).eventId.equalsIgnoreCase(storyId))
                                {
                                    if(mEventDetail.isInterested==0 && mEventDetail.isGoing==0)
                                    {
                                        DataHolder.eventArrayList.get(i).hasUserViewedEvent = 1;
                                    }else {
                                        DataHolder.eventArrayList.get(i).hasUserViewedEvent = 0;
                                    }
                                    DataHolder.eventArrayList.get(i).isUserInterested = mEventDetail.isInterested;

                                }
                            }

                            // Writes the full events JSON back so the stored copy carries the new
                            // interest state for every matching event.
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
                            for(int i=0;i<DataHolder.eventArrayList.size();i++){
                                JSONObject eventObject = new JSONObject();
                                eventObject.put("event_id",DataHolder.eventArrayList.get(i).eventId);
                                eventObject.put("eventName", DataHolder.eventArrayList.get(i).eventName);
                                eventObject.put("eventDescription", DataHolder.eventArrayList.get(i).eventDescription);
                                eventObject.put("location", DataHolder.eventArrayList.get(i).eventLocation);
                                eventObject.put("latitude", DataHolder.eventArrayList.get(i).latitude);
                                eventObject.put("longitude", DataHolder.eventArrayList.get(i).longitude);
                                eventObject.put("start_date", DataHolder.eventArrayList.get(i).eventStartdate);
                                eventObject.put("end_date", DataHolder.eventArrayList.get(i).eventEnddate);
                                eventObject.put("mainImage", DataHolder.eventArrayList.get(i).mainImage);
                                eventObject.put("isRunning", DataHolder.eventArrayList.get(i).isEventRunning);
                                eventObject.put("hasParticipants", DataHolder.eventArrayList.get(i).hasParticipants);
                                eventObject.put("isUserInterested", DataHolder.eventArrayList.get(i).isUserInterested);
                                eventObject.put("isUserGoing", DataHolder.eventArrayList.get(i).isUserGoing);
                                eventObject.put("hasUserViewedEvent", DataHolder.eventArrayList.get(i).hasUserViewedEvent);
                                eventObject.put("isSponsored", DataHolder.eventArrayList.get(i).isSponsered);
                                eventObject.put("sponsoredTitle", DataHolder.eventArrayList.get(i).eventSponseredName);
                                response.put(eventObject);
                            }
                            outPutJson.put("response", response);

                            mJsonObject.put("output", outPutJson);
                            mVivaApplication.setUserData(DataHolder.EVENTS, mJsonObject.toString());


                        } else if (userStatus == 500) {
                            // Same session-expiry handling as goingCallback: clear the task, open
                            // login, show the message and finish this activity.
                            Intent i = new Intent(context, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(i);
                            showToast(outpuJsonObject.optString("message"));
                            Activity activity = (Activity) context;
                            activity.overridePendingTransition(0,0);
                            activity.finish();

                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

            }
        };
    }



}
