/*
 * Feeds a RecyclerView whose position 0 is a header holding a horizontal, paged notification list,
 * and whose other positions show stories, each at stories index position minus one. Binding a
 * story fills its text and images and sets click handlers; the options icon opens one of three
 * bottom dialogs (draft, event, ordinary story) that lead to edit, delete, report, share or
 * event-attendance flows. Each network action is an AQuery request whose callback reads an
 * "output" object and branches on its "status", where 1 is success and 500 sends the user to login
 * and finishes the activity. The event flows first fetch the event detail, then use the
 * isInterestedClicked and isShare flags set by the tapped option to pick a follow-up, and finally
 * rewrite the cached events JSON in the application's user data. Dialogs, the report text and
 * parsed event values live in shared fields, so only the most recently opened dialog of each kind
 * is reachable through them.
 */
package com.bralelia.viva.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stories list passed to the constructor is kept by reference, so the list the caller holds is
 * the same object this adapter reads from and removes deleted stories from.
 */
public class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Latest story options dialog; each of the three option builders replaces it, and the
     * listeners inside dismiss it through this field, so they close whichever options dialog was
     * built last.
     */
    public Dialog StoryOptionsDialog;

    /**
     * View types returned by getItemViewType: 0 for adapter position 0 and 1 for every other
     * position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Stories shown from adapter position 1 on; index i appears at position i + 1, and a
     * successful delete removes from this same list.
     */
    private List<Stories> stories;
    private Context context;
    public ImageView errorImage;

    /**
     * Adapter of the header's horizontal list, recreated on each header bind; the notification
     * callback calls notifyDataSetChanged on whichever instance this field holds when the response
     * arrives.
     */
    private NotificationAdapter mNotificationAdapter;
    /**
     * Optional screen-state views set by the host; showLoading and showDataView toggle them and
     * skip any left null.
     */
    public View mLayoutDataView;

    public View mLayoutErrorLoading;

    public View mLayoutLoading;

    public View mLayoutNoInternet;
    /**
     * Mode flags for the event options: getEventDetailCallback reads them after the detail arrives
     * to choose an interest update, a share or a going update, checked in that order.
     */
    Boolean isInterestedClicked = false;
    Boolean isShare = false;

    public TextView mTextNoInternet;


    public AQuery mAquery;
    public AqueryTask mAqueryTask;
    ProgressDialog mProgressDialog;
    public TextView mTxtErrorMessage;
    /**
     * Notifications shown in the header list and handed to each new NotificationAdapter; a
     * response for page 1 clears it, and each successful page is appended.
     */
    ArrayList<Notifications> notificationsArrayList;
    LinearLayout layout_load_more_loadingNotification;
    int totalpageCount;
    /**
     * Text of the report, set when the report is submitted and read by reportUser as the "message"
     * parameter, so it has to be set before reportUser runs.
     */
    String strPost;
    List<Notifications> mNotification;
    Notifications notification;
    Stories mStories;
    /**
     * Report dialog views kept in fields so the keyboard-hiding helpers can take their window
     * tokens after showReportDialog has filled them.
     */
    TextView cancelReport, addpost;
    EditText post;
    public Dialog ReportDialog;
    int CurrentPageCount = 1;
    /**
     * True while a notification page request is out; nLoadMoreItems starts no new request until
     * the callback clears it.
     */
    Boolean isNotificationFetching = false;
    /**
     * Gates the loading view and the notification error toasts; the callback sets it to false
     * after a successful page.
     */
    Boolean isFirstNotificationFetch = false;
    /**
     * Yes/no confirmation dialog shared by delete and report; opening one replaces the other in
     * this field.
     */
    Dialog BlockDialog;
    int count = 0;
    /**
     * Top-level values of the cached events JSON, read and written back by the going and interest
     * callbacks; if reading the cache fails partway, values not yet read keep whatever they held
     * from an earlier call.
     */
    String latitude, longitude;
    /**
     * Paging state from the last successful notification response ("pagecount" and "currentPage").
     * Both start at 0, so nLoadMoreItems requests nothing until a first response has arrived.
     */
    int defaultpageCount = 0;
    int defaultCurrentPage = 0;
    /**
     * Event detail parsed from the latest event-detail response; the going and interest callbacks
     * read and update it, so that response has to come first.
     */
    EventDetail mEventDetail;
    /**
     * Created on first use by getEventDetail and reused by getEventDetailCallback for the
     * follow-up request, which depends on that order.
     */
    AQuery aquery;
    String eventsData;
    int wheelDataStatus, hasNewNotification;
    String action;
    int isPinSet;
    public TextView mLayoutReloadData;
    Dialog showStoryOptionsDialogForEvent;
    int eventsCount;
    /**
     * Layout manager of the header list; the scroll listener reads its counts through this field,
     * so it refers to the one made by the latest header bind.
     */
    LinearLayoutManager notificationLayoutManager;

    class StoriesListViewHolder extends RecyclerView.ViewHolder {
        // Here viewHolder just represents a single recyclerview item.
        protected LinearLayout userName;
        protected ImageView userImage;
        protected ImageView storyImage;
        protected Opensans_semibold firstName;
        protected Opensans_semibold lastName;
        protected RobotoBoldTextView storyTitle;
        protected Opensans_semibold storyPostedDate;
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
     * Holds the header's horizontal notification list and its load-more spinner. The constructor
     * fills this holder's own fields, not the adapter field of the same spinner name, so code
     * reaches the spinner through the holder.
     */
    class NotificationViewHolderHeader extends RecyclerView.ViewHolder {
        public NotificationViewHolderHeader(View itemView) {
            super(itemView);
            notificationRecyclerView = (RecyclerView) itemView.findViewById(R.id.notificationHeaderList);
            layout_load_more_loadingNotification = (LinearLayout) itemView.findViewById(R.id.layout_load_more_loadingNotification);
        }

        RecyclerView  notificationRecyclerView;
        LinearLayout layout_load_more_loadingNotification;


    }

    // Depending upon the view type return the appropriate RecyclerView.ViewHolder instance
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with attach set to false so RecyclerView adds the view itself while
        // the parent still supplies layout parameters.
        RecyclerView.ViewHolder holder;
        View v;
        if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item,
                    parent, false);
            holder = new NotificationViewHolderHeader(v);
        } else if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stories_list_item,
                    parent, false);
            holder = new StoriesListViewHolder(v);
        } else {
            // Any view type other than the two constants fails fast rather than returning a null
            // holder.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    /**
     * Creates the AQuery helpers and one ProgressDialog reused by the delete and event callbacks.
     * The context must be an Activity, because click handlers and the status-500 branches cast it
     * to one. The token parameter is handed to NotificationAdapter, while the requests in this
     * class read the token from application user data.
     */
    public MyRecyclerAdapter(List<Stories> list, Context context, String pflPic, String token) {
        this.context = context;
        this.stories = list;
        this.token = token;
        this.pflPic = pflPic;
        mAquery = new AQuery(this.context);
        mAqueryTask = new AqueryTask(this.context);
        mProgressDialog = new ProgressDialog(context);
        // The application object gives access to stored user data such as the token, the user name
        // and the cached events JSON.
        mVivaApplication = (VivaApplication) context.getApplicationContext();
    }

    Bitmap userImageBitmap;
    String token, pflPic;
    VivaApplication mVivaApplication;
    String wheelMessage;

    /**
     * Only position 0 is the header, so with an empty stories list the adapter still shows one
     * item, the header.
     */
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header: 5 stories give 6 positions, with position 0 the header
        // and positions 1 to 5 showing stories 0 to 4.
        return stories.size() + 1;
    }

    ArrayList<Notifications> nArrayList;

    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each header bind builds a new list, layout manager, scroll listener and adapter and
        // requests page 1 again, so any rebind, such as the notifyDataSetChanged after a delete,
        // reloads notifications from the start.
        if(holder instanceof NotificationViewHolderHeader){
            final NotificationViewHolderHeader mNotificationHolder=(NotificationViewHolderHeader)holder;
            notificationsArrayList = new ArrayList<Notifications>();

            // Horizontal and not reversed, so scrolling toward the end of the row reaches later
            // notifications and triggers paging there.
            notificationLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

            mNotificationHolder.notificationRecyclerView.setLayoutManager(notificationLayoutManager);

            mNotificationHolder.notificationRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Load more when the visible window reaches the end: with 4 children on
                    // screen, first visible index 6 and 10 items in total, 4 + 6 >= 10 calls
                    // nLoadMoreItems, which still declines if no further page exists or a request
                    // is running.
                    int visibleItemCount = notificationLayoutManager.getChildCount();
                    int totalItemCount = notificationLayoutManager.getItemCount();
                    int pastVisibleItems = notificationLayoutManager.findFirstVisibleItemPosition();
                    if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                        nLoadMoreItems(mNotificationHolder);
                        Log.d("inside", "inside");
                    }
                }
            });


            // The list was created empty just above; the callback fills it for page 1 and then
            // notifies mNotificationAdapter, which is assigned on the next lines.
            getNotificationList("https://api.stories-backend.example/Notifications/listNotificationStory/page:1.json", mNotificationHolder);

        // The adapter receives the list held in notificationsArrayList, the token and the header's
        // bottomLine view.
        mNotificationAdapter = new NotificationAdapter(context, 0, notificationsArrayList, token, mNotificationHolder.itemView.findViewById(R.id.bottomLine));
        mNotificationHolder.notificationRecyclerView.setAdapter(mNotificationAdapter);
        Log.d("entered adapter notifiaation", "entered notification");
        }

        else if (holder instanceof StoriesListViewHolder) {
            final StoriesListViewHolder mStoriesViewHolder = (StoriesListViewHolder) holder;

            // the first adapter position is the notification header
            final Stories mStories = stories.get(position - 1);
            // Index into stories, captured for the option dialogs so a delete removes the entry
            // bound here.
            final int mPosition = position - 1;

            // Two entries of the split name are read, so splitAndUpperCase has to return at least
            // two for every story name.
            String[] name = GeneralUtil.splitAndUpperCase(mStories.name);
            mStoriesViewHolder.firstName.setText(name[0]);
            mStoriesViewHolder.lastName.setText(name[1]);

            // Titles over 40 characters are cut with getSafeSubstring and given "..."; a draft
            // with a shorter title shows "DRAFT" instead; all three branches set white text so a
            // recycled row gets the same color.
            if ((mStories.storyTitle).length() > 40) {
                String title = GeneralUtil.getSafeSubstring(mStories.storyTitle, 40);
                mStoriesViewHolder.storyTitle.setText(title.toUpperCase() + "...");
                mStoriesViewHolder.storyTitle.setTextColor(context.getResources().getColor(R.color.white));
            } else if (mStories.isDraft == 1) {
                mStoriesViewHolder.storyTitle.setText("DRAFT");
                mStoriesViewHolder.storyTitle.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                mStoriesViewHolder.storyTitle.setText(mStories.storyTitle.toUpperCase());
                mStoriesViewHolder.storyTitle.setTextColor(context.getResources().getColor(R.color.white));
            }


            // Drafts have no posting date to convert, so the date label reads "Draft".
            if (mStories.isDraft == 1) {
                mStoriesViewHolder.storyPostedDate.setText("Draft");
            } else {
                mStoriesViewHolder.storyPostedDate.setText(GeneralUtil.convertDateEvent(mStories.storyDate));
            }

            // Link label appended after the description for stories with a link and for events;
            // its own color span keeps it apart from the description text.
            Spannable timeSpannable = new SpannableString("Open Link");
            timeSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.story_link_color)), 0, timeSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Descriptions over 200 characters are cut to getSafeSubstring(text, 197) plus "...":
            // if a 250-character text yields 197 characters, the shown text is 200, and the span
            // ends at message.length() + 3 so the dots take the same color.
            if ((mStories.storyDescription).length() > 200) {
                String message = GeneralUtil.getSafeSubstring(mStories.storyDescription, 197);
                Spannable descriptionSpannable = new SpannableString(message + "...");
                descriptionSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.story_description_color)), 0, message.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mStoriesViewHolder.storyPost.setText(descriptionSpannable);
                if (mStories.storyLink.length() > 0) {
                    mStoriesViewHolder.storyPost.append(TextUtils.concat(" ", timeSpannable));
                } else if (mStories.isEvent == 1) {
                    mStoriesViewHolder.storyPost.append(TextUtils.concat(" ", timeSpannable));
                } else {
                    // Without a link or event flag, two spaces are appended in place of the link
                    // label.
                    mStoriesViewHolder.storyPost.append("  ");
                }
            } else {
                String message = mStories.storyDescription;
                // Short description: the span covers the whole message; an empty description gives
                // a zero-length span.
                Spannable descriptionSpannable = new SpannableString("" + message);
                descriptionSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.story_description_color)), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mStoriesViewHolder.storyPost.setText(descriptionSpannable);
                if (mStories.storyLink.length() > 0) {
                    mStoriesViewHolder.storyPost.append(TextUtils.concat(" ", timeSpannable));
                } else if (mStories.isEvent == 1) {
                    mStoriesViewHolder.storyPost.append(TextUtils.concat(" ", timeSpannable));
                } else {
                    mStoriesViewHolder.storyPost.append("  ");
                }
            }

            // The fallback avatar is decoded and rounded on every story bind, before it is known
            // whether the story has its own image.
            Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.redman);
            userImageBitmap = GeneralUtil.getRoundedBitmap(defaultImage);


            // A non-empty image URL is loaded by Picasso with the RoundedBitmap transform;
            // otherwise the rounded fallback is set directly, so a recycled row does not keep
            // another story's avatar.
            if (mStories.userImage.length() > 0) {
                Picasso.with(context).load(mStories.userImage).transform(new RoundedBitmap()).into(mStoriesViewHolder.userImage);
            } else {
                mStoriesViewHolder.userImage.setImageBitmap(userImageBitmap);
            }

            // Tapping the avatar or the name opens the poster's profile with the story's userId as
            // "friendId"; the context cast requires the adapter to be built with an Activity.
            mStoriesViewHolder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, FriendDetailActivity.class);
                    intent.putExtra("friendId", mStories.userId);
                    Activity activity = (Activity) context;
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
                }
            });

            mStoriesViewHolder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FriendDetailActivity.class);
                    intent.putExtra("friendId", mStories.userId);
                    Activity activity = (Activity) context;
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
                }
            });


            // The story image is shown only when a URL is present; otherwise the view is hidden
            // and given the fallback bitmap, so a recycled row shows no stale picture.
            if (mStories.storyImage.length() > 0) {
                Picasso.with(context).load(mStories.storyImage).into(mStoriesViewHolder.storyImage);

                mStoriesViewHolder.storyImage.setVisibility(View.VISIBLE);
            } else {
                userImageBitmap = GeneralUtil.getRoundedBitmap(defaultImage);
                mStoriesViewHolder.storyImage.setImageBitmap(userImageBitmap);
                mStoriesViewHolder.storyImage.setVisibility(View.GONE);
            }


            // Tapping the text opens the event screen for events, or the link in a browser for
            // ordinary stories; a story with neither does nothing.
            mStoriesViewHolder.storyPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStories.isEvent == 1) {
                        Intent i = new Intent(context, EventDetailActivity.class);
                        i.putExtra("eventId", mStories.storyId);
                        context.startActivity(i);
                        Activity activity = (Activity) context;
                        activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);

                    } else {
                        if (mStories.storyLink.length() > 0) {

                            String linkUrl;
                            if ((mStories.storyLink.toString()).startsWith("http://")) {
                                linkUrl = mStories.storyLink.toString();
                            } else if ((mStories.storyLink.toString()).startsWith("https://")) {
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

            // Drafts are checked first, then isEvent 1 opens the event dialog and isEvent 0 the
            // ordinary one; any other isEvent value opens nothing. The captured index travels
            // along for delete and report.
            mStoriesViewHolder.storyOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStories.isDraft == 1) {
                        showStoryOptionsDialogForDraft(mStories.isCreateByMe, mStories.storyId, mStories.storyDescription, mStories.storyImage, mStories.storyLink, mStories.storyTitle, mStories.firstName, mStories.lastName, mPosition);
                    } else {
                        if (mStories.isEvent == 1) {
                            showStoryOptionsDialogForEvent(mStories.isCreateByMe, mStories.storyId, mStories.storyDescription, mStories.storyImage, mStories.storyLink, mStories.storyTitle, mStories.firstName, mStories.lastName, mPosition);
                        } else if (mStories.isEvent == 0) {
                            showStoryOptionsDialog(mStories.isCreateByMe, mStories.storyId, mStories.storyDescription, mStories.storyImage, mStories.storyLink, mStories.storyTitle, mStories.firstName, mStories.lastName, mPosition);
                        }
                    }

                }
            });
        }
    }

    /**
     * Bottom sheet for a draft with two actions: continue it in NewStoryActivity with the draft's
     * fields as extras, or delete it after confirmation. isCreatedByMe, firstName and lastName are
     * accepted but not read here.
     */
    private void showStoryOptionsDialogForDraft(int isCreatedByMe, final String storyId, final String storyDesc, final String storyImage, final String storyLink, final String storyTitle, String firstName, String lastName, final int position) {
        StoryOptionsDialog = new Dialog(context, R.style.viva_Dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_stories_option_for_draft, null);

        LinearLayout postDraft, deleteDraft;


        postDraft = (LinearLayout) view.findViewById(R.id.postDraft);
        deleteDraft = (LinearLayout) view.findViewById(R.id.deleteDraft);

        postDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StoryOptionsDialog.dismiss();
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

        deleteDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryOptionsDialog.dismiss();
                // Passing true only makes the confirmation ask about a draft; the deletion request
                // is the same as for a story.
                showDeleteDialog(storyId, position, true);

            }
        });

        // Window setup used by the dialogs in this class: content first, then bottom gravity and a
        // transparent background so only the inflated layout is drawn; options and report dialogs
        // span the full width, while the yes/no dialogs in BlockDialog wrap their content.
        StoryOptionsDialog.setContentView(view);
        Window window = StoryOptionsDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        StoryOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        StoryOptionsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        StoryOptionsDialog.show();
    }

    /**
     * Confirmation before deleting: yes calls deleteStory with the same position and closes the
     * dialog, no only closes it. The isDraft flag changes only the question text.
     */
    public void showDeleteDialog(final String storyId, final int position, Boolean isDraft) {
        BlockDialog = new Dialog(context, R.style.viva_Dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.block_dialog, null);

        final TextView title, addpost, cancel;

        title = (TextView) view.findViewById(R.id.title);

        if (isDraft) {
            title.setText("Are you sure you want to delete this draft ?");
        } else {
            title.setText("Are you sure you want to delete this story ?");
        }

        addpost = (TextView) view.findViewById(R.id.yes);
        cancel = (TextView) view.findViewById(R.id.no);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BlockDialog.dismiss();
            }
        });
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
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        BlockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        BlockDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        BlockDialog.show();
    }

    /**
     * Sends a JSON body with "story_id" to the delete endpoint and shows a progress dialog that
     * deleteStoryCallback dismisses; offline, only a toast appears and no request is made.
     */
    public void deleteStory(String storyId, int position) {
        // A fresh AQuery per call; this request does not go through the shared mAquery.
        AQuery aquery = new AQuery(context);
        if (GeneralUtil.isNetworkAvailable(context)) {
            mProgressDialog.setMessage("Deleting..");

            mProgressDialog.show();
            // Touches outside do not cancel the progress dialog, so it stays up until the callback
            // dismisses it.
            mProgressDialog.setCanceledOnTouchOutside(false);
            try {
                JSONObject mainJson = new JSONObject();
                mainJson.put("story_id", storyId);

                // convert JSONObject to String format
                StringEntity s = new StringEntity(mainJson.toString(), "UTF-8");
                Map<String, Object> params = new HashMap<String, Object>();
                // AQuery sends the value under the "%entity" key as the raw request body instead
                // of form fields, which is why the callback adds a JSON Content-Type header.
                params.put("%entity", s);

                System.out.println("https://api.stories-backend.example/Stories/delete.json" + mainJson);
                aquery.ajax("https://api.stories-backend.example/Stories/delete.json", params, JSONObject.class, deleteStoryCallback(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast("Viva needs an internet connection to delete your story.");
        }
    }


    /**
     * Bottom sheet for an ordinary story with open link, share inside the app and share to other
     * apps. With isCreatedByMe equal to 1, edit and delete are shown and wired and report is
     * hidden; for any other value edit and delete keep their layout visibility and get no
     * listeners.
     */
    public void showStoryOptionsDialog(int isCreatedByMe, final String storyId, final String storyDesc, final String storyImage, final String storyLink, final String storyTitle, String firstName, String lastName, final int position) {
        StoryOptionsDialog = new Dialog(context, R.style.viva_Dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_stories_options, null);

        LinearLayout goToWebsite, shareToViva, shareToOtherApps, editStory, deleteStory, report;


        goToWebsite = (LinearLayout) view.findViewById(R.id.goToWebsite);
        shareToViva = (LinearLayout) view.findViewById(R.id.shareToViva);
        shareToOtherApps = (LinearLayout) view.findViewById(R.id.shareToOtherApps);
        editStory = (LinearLayout) view.findViewById(R.id.editStory);
        deleteStory = (LinearLayout) view.findViewById(R.id.deleteStory);
        report = (LinearLayout) view.findViewById(R.id.report);

        goToWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StoryOptionsDialog.dismiss();
                String linkUrl;
                Log.d("website", "" + storyLink.toString());
                if ((storyLink.toString()).startsWith("http://")) {
                    linkUrl = storyLink.toString();
                } else if ((storyLink.toString()).startsWith("https://")) {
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
            public void onClick(View v) {

                // Sharing inside the app needs the network; InviteFriendsActivity receives the
                // story fields plus isShare set to true.
                if (GeneralUtil.isNetworkAvailable(context)) {
                    StoryOptionsDialog.dismiss();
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


        shareToOtherApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StoryOptionsDialog.dismiss();
                // Plain-text share through the system chooser, built from the stored user name and
                // the story title; no connectivity check is made since nothing is sent from here.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, mVivaApplication.getUserData(DataHolder.NAME) + " wants to share " + storyTitle + " with you. Read more on Viva! Take a spin at www.app-download.example.");
                context.startActivity(Intent.createChooser(shareIntent, "Share Story"));
            }
        });
        if (isCreatedByMe == 1) {
            editStory.setVisibility(View.VISIBLE);
            deleteStory.setVisibility(View.VISIBLE);

            report.setVisibility(View.GONE);


            editStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoryOptionsDialog.dismiss();
                    // Same screen as continuing a draft, with isEditStory set to true added to the
                    // extras.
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

            deleteStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoryOptionsDialog.dismiss();
                    showDeleteDialog(storyId, position, false);
                }
            });


        }
        // Report gets its listener for everyone, but for owners the view was hidden above, so only
        // non-owners can tap it.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryOptionsDialog.dismiss();
                reportDialog(storyId, position);

            }
        });

        StoryOptionsDialog.setContentView(view);
        Window window = StoryOptionsDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        StoryOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        StoryOptionsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        StoryOptionsDialog.show();
    }

    /**
     * First step of reporting: a yes/no confirmation held in BlockDialog, whose yes opens
     * showReportDialog for the reason text. Sharing BlockDialog with delete means only the last
     * confirmation opened is reachable through the field.
     */
    public void reportDialog(final String storyId, final int position) {
        BlockDialog = new Dialog(context, R.style.viva_Dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.block_dialog, null);

        final TextView title, addpost, cancel;


        title = (TextView) view.findViewById(R.id.title);
        title.setText("Are you sure you want to report this story ?");

        addpost = (TextView) view.findViewById(R.id.yes);
        cancel = (TextView) view.findViewById(R.id.no);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BlockDialog.dismiss();
            }
        });
        addpost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog(storyId,
                        position);
                BlockDialog.dismiss();

            }
        });

        BlockDialog.setContentView(view);
        Window window = BlockDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        BlockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        BlockDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        BlockDialog.show();
    }


    /**
     * Bottom sheet for an event story. View opens the event screen directly; interested, going and
     * share set or clear the mode flags and then call getEventDetail, whose callback performs the
     * chosen action once the current event state is known. Report is hidden when isCreatedByMe is
     * 1.
     */
    private void showStoryOptionsDialogForEvent(int
                                                        isCreatedByMe, final String storyId, final String storyDesc, final String storyImage, final String storyLink, final String
                                                        storyTitle, String firstName, String lastName, final int position) {


        StoryOptionsDialog = new Dialog(context, R.style.viva_Dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_stories_option_for_event, null);

        LinearLayout viewEvent, interested, going, shareEvent, report;

        viewEvent = (LinearLayout) view.findViewById(R.id.viewEvent);
        interested = (LinearLayout) view.findViewById(R.id.interested);
        going = (LinearLayout) view.findViewById(R.id.going);
        shareEvent = (LinearLayout) view.findViewById(R.id.shareEvent);
        report = (LinearLayout) view.findViewById(R.id.report);

        viewEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryOptionsDialog.dismiss();
                Intent i = new Intent(context, EventDetailActivity.class);
                i.putExtra("eventId", storyId);

                Activity activity = (Activity) context;
                context.startActivity(i);
                activity.overridePendingTransition(R.anim.fadein, R.anim.fadein);
            }
        });

        interested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (GeneralUtil.isNetworkAvailable(context)) {
                    StoryOptionsDialog.dismiss();
                    // Only isInterestedClicked is set here; isShare is left as it was, but
                    // getEventDetailCallback checks the interest flag first, so interest takes
                    // precedence.
                    isInterestedClicked = true;
                    getEventDetail(storyId);
                } else {
                    showToast("Viva needs an internet connection to perform this action.");
                }

            }
        });

        going.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
            public void onClick(View v) {


                // Share also goes through the detail fetch, because the share text uses the title,
                // location and start date from that response.
                if (GeneralUtil.isNetworkAvailable(context)) {
                    StoryOptionsDialog.dismiss();
                    isInterestedClicked = false;
                    isShare = true;
                    getEventDetail(storyId);

                } else {
                    showToast("Viva needs an internet connection to share stories to your followers.");
                }

            }
        });

        if (isCreatedByMe == 1) {
            report.setVisibility(View.GONE);
        }

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryOptionsDialog.dismiss();
                reportDialog(storyId, position);

            }
        });

        StoryOptionsDialog.setContentView(view);
        Window window = StoryOptionsDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        StoryOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        StoryOptionsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        StoryOptionsDialog.show();
    }


    /**
     * Second step of reporting, collecting a reason. Empty text puts an error on the field and
     * keeps the dialog open; otherwise the keyboard is hidden and, with a connection, the dialog
     * closes and reportUser sends the report.
     */
    private void showReportDialog(final String storyId, final int position) {

        ReportDialog = new Dialog(context, R.style.viva_Dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.report_dialog, null);

        post = (EditText) view.findViewById(R.id.post);
        addpost = (TextView) view.findViewById(R.id.addPost);
        cancelReport = (TextView) view.findViewById(R.id.cancel);

        cancelReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyboard hidden using the cancel button's window token before the dialog goes
                // away.
                hideSoftKeyboardAuto1();
                ReportDialog.dismiss();
            }
        });
        addpost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Kept in the field because reportUser reads strPost rather than taking the text
                // as an argument.
                strPost = post.getText().toString();
                if (strPost.length() == 0) {
                    post.setError("Enter post");
                } else {
                    hideSoftKeyboardAuto2();
                    if (isNetworkAvailable()) {
                        ReportDialog.dismiss();
                        reportUser("https://api.stories-backend.example/Reportstories/add.json", storyId);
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
        ReportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ReportDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ReportDialog.show();
    }

    /**
     * Posts the token, "story_id" and the saved report text as form parameters; the first argument
     * is the endpoint URL.
     */
    private void reportUser(String reportUser, String storyId) {
        AQuery aquery = new AQuery(context);

        if (isNetworkAvailable()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            params.put("story_id", storyId);
            params.put("message", strPost);
            Log.i("checkParams", params + "");
            aquery.ajax(reportUser, params, JSONObject.class, postReportCallback());
        } else {
            showToast("Viva needs an internet connection to report story.");
        }
    }

    /**
     * Handles the report response: status 500 clears the task, opens login and finishes the
     * activity, while every other status only shows the server message. A null result, as AQuery
     * gives on a failed request, shows nothing.
     */
    private AjaxCallback<JSONObject> postReportCallback() {
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            // Runs after getting response from API
            public void callback(String url, JSONObject result, AjaxStatus status) {
                System.out.println(result);
                Log.i("checkReportCall", result + "");
                if (result != null) {
                    try {
                        JSONObject outpuJsonObject = result.getJSONObject("output");

                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            showToast(outpuJsonObject.optString("message"));
                        } else if (userStatus == 500) {
                            // The flags start login in a fresh task with everything before it
                            // cleared and no history or animation; the current activity then
                            // finishes without a transition.
                            Intent i1 = new Intent(context, LoginActivity.class);
                            i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
        return callback;
    }


    private AjaxCallback<JSONObject> deleteStoryCallback(int position) {
        // Closes the progress dialog whatever the outcome, then on status 1 removes the story and
        // refreshes the list; the Content-Type header matches the JSON entity built in
        // deleteStory.
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            // Runs after getting response from API
            public void callback(String url, JSONObject result, AjaxStatus status) {
                System.out.println(result);

                System.out.println(result);
                Log.e("getCategoriesresponse", String.valueOf(result));
                mProgressDialog.dismiss();
                if (result != null) {
                    try {
                        JSONObject outpuJsonObject = result.getJSONObject("output");

                        int userStatus = outpuJsonObject.optInt("status");
                        String message = outpuJsonObject.optString("message");
                        if (userStatus == 1) {
                            // remove(Object) drops the first element equal to the story at the
                            // captured index, so the list must not have shifted since the row was
                            // bound; notifyDataSetChanged then rebinds everything, including the
                            // header, which reloads notifications from page 1.
                            stories.remove(stories.get(position));
                            notifyDataSetChanged();
                            showToast(message);
                        } else if (userStatus == 500) {
                            Intent i = new Intent(context, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
        return callback;
    }


    /**
     * Short toast with a custom layout spanning the screen width at the bottom, used for server
     * messages and connectivity warnings.
     */
    public void showToast(String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.toast_layout, null);
        Toast mytoast = new Toast(context);
        mytoast.setView(view);
        TextView txtToast = (TextView) view.findViewById(R.id.txtToast);
        txtToast.setText(message);
        mytoast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        mytoast.setDuration(Toast.LENGTH_SHORT);
        mytoast.show();
    }


    /**
     * Both helpers hide the keyboard using a report dialog view's window token, so they work only
     * after showReportDialog has set cancelReport and addpost.
     */
    public void hideSoftKeyboardAuto1() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cancelReport.getApplicationWindowToken(), 0);
    }

    public void hideSoftKeyboardAuto2() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addpost.getApplicationWindowToken(), 0);
    }


    /**
     * True only when an active network exists and reports itself connected; a null active network
     * counts as offline. Several checks in this class use GeneralUtil.isNetworkAvailable instead.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Fetches the event detail with the stored token; the callback performs the follow-up chosen
     * by the mode flags, so those have to be set before this call. aquery is created here when
     * missing, and the callback reuses it.
     */
    public void getEventDetail(final String storyId) {
        if (isNetworkAvailable()) {
            if (aquery == null) {
                aquery = new AQuery(context);
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            params.put("event_id", storyId);
            aquery.ajax("https://api.stories-backend.example/Events/eventDetail.json", params, JSONObject.class, getEventDetailCallback(storyId));
        } else {
            showToast("Viva needs an internet connection to fetch event detail.");
        }
    }

    /**
     * Parses the detail into mEventDetail and picks one follow-up: an interest update when
     * isInterestedClicked is set, otherwise a share when isShare is set, otherwise a going update.
     * A status other than 1 or a null result does nothing and leaves the flags as they were.
     */
    private AjaxCallback<JSONObject> getEventDetailCallback(final String storyId) {
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            // Runs after getting response from API
            public void callback(String url, JSONObject result, AjaxStatus status) {
                System.out.println(result);
                if (result != null) {
                    try {
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        if (userStatus == 1) {
                            mEventDetail = ParseUtility.parseEventDetail(result);

                            // Both follow-up requests send the same token and "event_id"; the
                            // going callback receives mEventDetail.eventId, the interest callback
                            // the storyId passed in.
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
                            params.put("event_id", storyId);

                            if (isInterestedClicked) {
                                Log.d("inside", "inside");
                                // Already interested: no request, only a toast, and the flag is
                                // cleared here because interestedCallback will not run to clear
                                // it.
                                if (mEventDetail.isInterested == 1) {
                                    showToast("Already interested to this event.");
                                    isInterestedClicked = false;
                                } else {
                                    aquery.ajax("https://api.legacy-backend.example/UserInterests/updateInterest.json", params, JSONObject.class, interestedCallback(storyId));
                                }

                            } else {

                                if (isShare) {
                                    Log.d("inside1", "inside1");

                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    // Share text joins the title, location and the start date
                                    // passed through convertTimeZonelocal; isShare is cleared
                                    // afterwards, so the next fetch falls through to going unless
                                    // the flag is set again.
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, mEventDetail.eventTitle + " will start at " + mEventDetail.eventLocation + " on " + GeneralUtil.convertTimeZonelocal(mEventDetail.eventStartdate) + ". Find out more on Viva! Take a spin at www.app-download.example. ");
                                    context.startActivity(Intent.createChooser(shareIntent, "Share Event"));
                                    isShare = false;
                                } else {
                                    Log.d("inside2", "inside2");
                                    // The going request is sent only when the user is not already
                                    // going.
                                    if (mEventDetail.isGoing == 1) {
                                        showToast("Already going to this event.");
                                    } else {
                                        aquery.ajax("https://api.stories-backend.example/EventUsers/updateEventJoin.json", params, JSONObject.class, goingCallback(mEventDetail.eventId));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        return callback;
    }

    /**
     * On status 1, updates mEventDetail and the device calendar from the response's "going" value,
     * then rewrites the cached events JSON with the new state. Status 2 shows the server message,
     * a null result shows a generic error, and other statuses are silent.
     */
    private AjaxCallback<JSONObject> goingCallback(final String eventId) {
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            // Runs after getting response from API
            public void callback(String url, JSONObject result, AjaxStatus status) {
                System.out.println(result);
                Log.d("getCategoriesresponse", String.valueOf(result));
                mProgressDialog.dismiss();
                if (result != null) {
                    try {
                        JSONObject outpuJsonObject = result.getJSONObject("output");

                        int userStatus = outpuJsonObject.optInt("status");

                        if (userStatus == 1) {
                            showToast(outpuJsonObject.optString("message"));
                            // Before looking at the "going" value, DataHolder.IS_CLICK is set and
                            // canSendInvitation on the detail becomes 1.
                            DataHolder.IS_CLICK = true;
                            mEventDetail.canSendInvitation = 1;
                            // "going" 1 calls addToCalendar and marks the user both going and
                            // interested; 2 calls removeFromCalendar only when the user is not
                            // interested either, so an interested user keeps the entry; any other
                            // value changes neither.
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
                                // Top-level fields of the cached events JSON are read into fields
                                // so they can be written back unchanged when the JSON is rebuilt
                                // below.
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
                            // Each cached event whose id matches, ignoring case, gets
                            // hasUserViewedEvent 1 when the user is neither interested nor going,
                            // else 0. Example: after "going" 1, isGoing and isInterested are both
                            // 1, so hasUserViewedEvent becomes 0.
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
                            // Rebuilds the cached events JSON under "output" from the top-level
                            // values read above and one object per cached event, then stores it
                            // under DataHolder.EVENTS; events other than the matched one are
                            // written back with their cached values.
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
                                JSONObject eventObject = new JSONObject();

                                eventObject.put("event_id", DataHolder.eventArrayList.get(i).eventId);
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

                            mVivaApplication.setUserData(DataHolder.EVENTS,
                                    mJsonObject.toString());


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
        return callback;
    }

    /**
     * Clears isInterestedClicked once a non-null response arrives, then on status 1 updates the
     * calendar and the cache from the "interested" value; status 500 sends the user to login;
     * other statuses and null results show nothing.
     */
    private AjaxCallback<JSONObject> interestedCallback(final String storyId) {
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            // Runs after getting response from API
            public void callback(String url, JSONObject result, AjaxStatus status) {
                System.out.println(result);
                mProgressDialog.dismiss();
                if (result != null) {
                    try {
                        isInterestedClicked = false;
                        JSONObject outpuJsonObject = result.getJSONObject("output");

                        int userStatus = outpuJsonObject.optInt("status");

                        if (userStatus == 1) {
                            showToast(outpuJsonObject.optString("message"));

                            // "interested" 1 calls addToCalendar and marks interested; 0 calls
                            // removeFromCalendar only when the user is not going, so a going user
                            // keeps the entry, and marks not interested.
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
                            // Same cache update as the going flow, but only isUserInterested
                            // changes and isUserGoing keeps its cached value. Example: a going
                            // user removes interest, so isInterested is 0, isGoing is 1 and
                            // hasUserViewedEvent becomes 0.
                            for (int i = 0; i < DataHolder.eventArrayList.size(); i++) {
                                if (DataHolder.eventArrayList.get(i).eventId.equalsIgnoreCase(storyId)) {
                                    if (mEventDetail.isInterested == 0 && mEventDetail.isGoing == 0) {
                                        DataHolder.eventArrayList.get(i).hasUserViewedEvent = 1;
                                    } else {
                                        DataHolder.eventArrayList.get(i).hasUserViewedEvent = 0;
                                    }
                                    DataHolder.eventArrayList.get(i).isUserInterested = mEventDetail.isInterested;
                                }

                            }
                            // Rebuilt with the same layout as in goingCallback and stored back
                            // under DataHolder.EVENTS.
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
                                JSONObject eventObject = new JSONObject();

                                eventObject.put("event_id", DataHolder.eventArrayList.get(i).eventId);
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

                            mVivaApplication.setUserData(DataHolder.EVENTS,
                                    mJsonObject.toString());


                        } else if (userStatus == 500) {
                            Intent i = new Intent(context, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(i);
                            showToast(outpuJsonObject.optString("message"));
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
        return callback;
    }

    //load more item for notification
    @SuppressLint("LongLogTag")
    private void nLoadMoreItems(NotificationViewHolderHeader mNotificationHolder) {
        // Requests the page after currentPage only while the server reported more pages and no
        // request is running: page 2 of pagecount 3 fetches page 3, while page 3 of 3 requests
        // nothing. The spinner shown here is hidden by the callback.
        if (defaultCurrentPage < defaultpageCount && !isNotificationFetching) {
            mNotificationHolder.layout_load_more_loadingNotification.setVisibility(View.VISIBLE);
            int pageCount = defaultCurrentPage + 1;
            getNotificationList("https://api.stories-backend.example/Notifications/listNotificationStory/page:" + pageCount + ".json", mNotificationHolder);
            Log.d("inside", pageCount + "");
        }
    }

    /**
     * Marks a fetch in progress and sends the token through mAqueryTask, with the page number
     * already in the URL. Offline, the in-progress flag is not set, so a later scroll can retry.
     */
    public void getNotificationList(String url, final NotificationViewHolderHeader mNotificationHolder) {
        if (isNetworkAvailable()) {
            isNotificationFetching = true;
            // The loading view is shown only while isFirstNotificationFetch is true; paging uses
            // the header spinner instead.
            if (isFirstNotificationFetch) {
                showLoading();
            }
            isNotificationFetching = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            mAqueryTask.sendRequest(url, params, JSONObject.class, getNotificationListCallback(mNotificationHolder));
        } else {

            if (isFirstNotificationFetch) {
                showToast("Viva needs an internet\nconnection to show notifications. Tap here to try connecting again.");
            }
        }
    }

    /**
     * Handles one notification page. The in-progress flag is cleared and the spinner hidden for
     * any response; on status 1 the page counters are updated, a page-1 response empties the shown
     * list, and the parsed page is appended and the adapter notified. Status 500 goes to login;
     * other statuses change nothing more.
     */
    private AjaxCallback<JSONObject> getNotificationListCallback(final NotificationViewHolderHeader mNotificationHolder) {

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            // Runs after getting response from API
            @SuppressLint("LongLogTag")
            public void callback(String url, JSONObject result, AjaxStatus status) {
                // Cleared first so a failed or error response does not block later load-more
                // calls.
                isNotificationFetching = false;

                System.out.println(result);
                Log.d("check Notification Call", "check");
                Log.d("check results", String.valueOf(result));
                if (result != null) {

                    mNotificationHolder.layout_load_more_loadingNotification.setVisibility(View.GONE);
                    try {
                        Log.d("inside try", result.toString());
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int userStatus = outpuJsonObject.optInt("status");
                        Log.d("checkNotifi", "check1");

                        if (userStatus == 1) {
                            Log.d("checkNotifi", "check2");
                            defaultCurrentPage = outpuJsonObject.optInt("currentPage");
                            defaultpageCount = outpuJsonObject.optInt("pagecount");

                            nArrayList = new ArrayList<Notifications>();

                            if (isFirstNotificationFetch) {
                                nArrayList.clear();
                            }

                            // Page 1 replaces the list so a header rebind, which requests page 1
                            // again, does not duplicate entries; later pages append. Example:
                            // pages 1 and 2 of 10 items each give 20 entries, and a new page-1
                            // response resets it to 10.
                            if (defaultCurrentPage == 1) {
                                notificationsArrayList.clear();
                            }


                            // parseNotificationList reads the whole response, and its result
                            // replaces the empty list created above before being appended.
                            nArrayList = ParseUtility.parseNotificationList(result);

                            notificationsArrayList.addAll(nArrayList);
                            Log.d("checkNotifi", "check");
                            Log.d("size array", "" + notificationsArrayList.size());
                            isNotificationFetching = false;
                            isFirstNotificationFetch = false;
                            Log.i("eventListNo", notificationsArrayList.size() + "");
                            Log.d("entered3", "entered3");

                            mNotificationAdapter.notifyDataSetChanged();

                        } else if (userStatus == 500) {
                            Intent i = new Intent(context, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(i);
                            showToast(outpuJsonObject.optString("message"));
                            Activity activity = (Activity) context;
                            activity.overridePendingTransition(0, 0);
                            activity.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                } else {
                    Log.d("checkNotifi", "null");

                    // A null result, as on a failed request, hides the spinner; the error toast
                    // appears only while isFirstNotificationFetch is true.
                    mNotificationHolder.layout_load_more_loadingNotification.setVisibility(View.GONE);
                    if (isFirstNotificationFetch) {
                        showToast("Something went wrong.");
                    }
                }
            }
        };
        return callback;
    }

    /**
     * Shows only the loading view among the four optional state views; any view the host did not
     * set stays null and is skipped.
     */
    public void showLoading() {
        if (mLayoutErrorLoading != null)
            mLayoutErrorLoading.setVisibility(View.GONE);
        if (mLayoutDataView != null)
            mLayoutDataView.setVisibility(View.GONE);
        if (mLayoutLoading != null)
            mLayoutLoading.setVisibility(View.VISIBLE);
        if (mLayoutNoInternet != null)
            mLayoutNoInternet.setVisibility(View.GONE);
    }

    /**
     * Shows only the data view, hiding the loading, error and no-internet views; null views are
     * skipped.
     */
    public void showDataView() {
        if (mLayoutLoading != null)
            mLayoutLoading.setVisibility(View.GONE);
        if (mLayoutErrorLoading != null)
            mLayoutErrorLoading.setVisibility(View.GONE);
        if (mLayoutDataView != null)
            mLayoutDataView.setVisibility(View.VISIBLE);
        if (mLayoutNoInternet != null)
            mLayoutNoInternet.setVisibility(View.GONE);
    }

}
