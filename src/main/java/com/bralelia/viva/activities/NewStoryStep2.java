/*
 * Second step of writing a story: it collects a title, link and post text, can fill the post from
 * the linked page's meta description, and sends the story to the server as a new story, a draft or
 * an update. onCreate reads the story extras and restores text kept in DataHolder. It then
 * overwrites the fields from the extras when the screen is opened from a story, an edit or a
 * draft. A Facebook or Instagram share also posts the story once the share returns. saveDraft and
 * updateStory share one isSending guard and one response callback, which on success clears the
 * temp text, may delete the captured photo and opens the billboard screen.
 */
package com.bralelia.viva.activities;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bralelia.viva.R;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.utils.TextFile;
import com.bralelia.viva.widgets.BrandonBlkTextView;
import com.bralelia.viva.widgets.FontIcon;
import com.bralelia.viva.widgets.RobotoLightEditText;
import com.bralelia.viva.widgets.RobotoLightTextView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewStoryStep2 extends ParentActivity {
    Toolbar mToolBar;
    FontIcon backBtnToolbar, nextBtnToolbar, wordpress, instagram, facebook, save;
    BrandonBlkTextView titleToolbar;
    RobotoLightEditText storyTitle, storyLink, storyPost;
    RobotoLightTextView mPostCountView, mTitleCountView;
    NewStoryActivity mNewStoryActivity;
    LinearLayout socialShare, view;
    String imageUrl = "", linkUrl = "";
    TextFile addToFile;
    ShareDialog shareDialog;
    /**
     * Mode flags read from the intent in onCreate. isFromEdit and isDraft send the next button to
     * updateStory. isInstagramClick is set just before launching Instagram and is read once in
     * onActivityResult.
     */
    Boolean isFromMyStory1 = false, isInstagramClick = false, isEditStory = false, isFromEdit = false, isDraft = false;
    File photoPath;
    ProgressDialog mProgressDialog;
    String image_path; //for instagram share
    ClipboardManager mClipBoradManager;
    String storyId;
    String storyImage1;
    String storyDesc1;
    String storyLink1;
    String storyTitle1;
    CallbackManager callbackManager;
    /**
     * Defaults to true when the extra is absent, which keeps checkAndRemoveFile from deleting
     * anything.
     */
    Boolean isFromGall;
    /**
     * Set when a request is sent and reset only in the response callback, so a second tap while a
     * request is in flight is ignored.
     */
    Boolean isSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before the CallbackManager and ShareDialog are created, because
        // both depend on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        storyId = getIntent().getStringExtra("storyId");
        imageUrl = getIntent().getStringExtra("storyImage");
        storyDesc1 = getIntent().getStringExtra("storyDesc");
        storyLink1 = getIntent().getStringExtra("storyLink");
        storyTitle1 = getIntent().getStringExtra("storyTitle");
        isEditStory = getIntent().getBooleanExtra("isEditStory", false);
        isFromEdit = getIntent().getBooleanExtra("isFromEdit", false);
        isFromMyStory1 = getIntent().getBooleanExtra("isFromMyStory1", false);
        isDraft = getIntent().getBooleanExtra("isDraft", false);

        Log.d("check4", "check4" + storyTitle1 + "." + storyDesc1);
        setContentView(R.layout.newstory2);
        mNewStoryActivity = (NewStoryActivity) NewStoryActivity.mActivity;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // imageUrl is read again here from the "image" extra, so the value from "storyImage" read
        // above does not survive onCreate.
        imageUrl = getIntent().getStringExtra("image");
        image_path = getIntent().getStringExtra("image_path");
        mClipBoradManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // initView must run before initToolBar: getCustomView hides socialShare and view in edit
        // mode, and those fields are only assigned in initView.
        initView();
        initToolBar();

        // Restores any text saved by a previous back press. It runs before the block below, so in
        // story, edit or draft mode the intent's values replace the restored text.
        setTempData();

        // When opened from an existing story, an edit or a draft, the fields come from the intent
        // extras and the social share row is hidden.
        if (isFromMyStory1 || isFromEdit || isDraft) {
            storyTitle.setText(storyTitle1);
            storyLink.setText(storyLink1);
            storyPost.setText(storyDesc1);
            socialShare.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }

        if (isFromEdit) {
            socialShare.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }

        onClick();
        // Read after the listeners are set, but before any response can reach checkAndRemoveFile,
        // which is its only reader in the shown code.
        isFromGall = getIntent().getBooleanExtra("isFromGalleryBool", true);


        // A completed Facebook share also posts the story to the server as a non-draft. Cancel and
        // error do nothing, so the story stays unsent in those cases.
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.v("callback", "success");
                        saveDraft("https://api.storyboard.example/Stories/add.json", "Sharing story to viva.", false);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The TextFile is recreated on each resume, so it is rebuilt after the activity returns
        // from Facebook or Instagram.
        addToFile = new TextFile(this, "create_story_2");
        addToFile.generatefile();
    }

    private void initToolBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mToolBar.addView(getCustomView());
    }

    /**
     * Inflates the custom toolbar row and wires the back and next buttons. The title reads EDIT
     * STORY when either edit flag is set.
     */
    private View getCustomView() {

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.toolbar_item, null);
        Toolbar.LayoutParams layoutParam = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        v.setLayoutParams(layoutParam);
        backBtnToolbar = (FontIcon) v.findViewById(R.id.backBtnToolbar);
        titleToolbar = (BrandonBlkTextView) v.findViewById(R.id.titleToolbar);
        nextBtnToolbar = (FontIcon) v.findViewById(R.id.nextBtnToolbar);
        nextBtnToolbar.setVisibility(View.VISIBLE);
        nextBtnToolbar.setTextColor(getResources().getColor(R.color.Blue));
        if (isEditStory||isFromEdit) {
            titleToolbar.setText("EDIT STORY");
            socialShare.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        } else {
            titleToolbar.setText("NEW STORY");
        }
        titleToolbar.setTextColor(getResources().getColor(R.color.txt_color_default));
        backBtnToolbar.setText("s");
        backBtnToolbar.setTextColor(getResources().getColor(R.color.red));

        backBtnToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the temp text before finish lets the next NewStoryStep2 restore it
                // through setTempData.
                saveTempData();
                hideSoftKeyboard();
                finish();
                overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
            }
        });

        nextBtnToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next button only acts when both title and post are filled. An edit or a
                // draft is updated with status 0. Any other story is added with is_draft 0, so it
                // is published rather than kept as a draft.
                if (validation()) {
                    if (isFromEdit || isDraft) {
                        updateStory("https://api.storyboard.example/Stories/updateStory.json", "Updating story.", false);
                    } else {
                        saveDraft("https://api.storyboard.example/Stories/add.json", "Sharing story to viva.", false);
                    }
                }
            }
        });
        return v;
    }

    private void initView() {
        view = (LinearLayout) findViewById(R.id.view);
        socialShare = (LinearLayout) findViewById(R.id.socialShare);
        storyTitle = (RobotoLightEditText) findViewById(R.id.storyTitle);
        mTitleCountView = (RobotoLightTextView) findViewById(R.id.titleTextCount);
        storyLink = (RobotoLightEditText) findViewById(R.id.storyLink);
        storyPost = (RobotoLightEditText) findViewById(R.id.storyPost);
        mPostCountView = (RobotoLightTextView) findViewById(R.id.PostTextCount);
        facebook = (FontIcon) findViewById(R.id.facebook);
        instagram = (FontIcon) findViewById(R.id.instagram);
        wordpress = (FontIcon) findViewById(R.id.wordpress);
        save = (FontIcon) findViewById(R.id.save);

        // The title watcher shows a counter only past 30 characters. The post watcher shows one
        // whenever the post is non-empty.
        storyTitle.addTextChangedListener(mTitleTextEditorWatcher);
        storyPost.addTextChangedListener(mPostTextEditorWatcher);

        storyPost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus fetches the page description when the link is non-empty and
                    // the post field is still empty, so text already there is never replaced.
                    if (storyPost.length() > 0) {
                        // the post already has text, nothing to fetch
                    } else {
                        if (isFromMyStory1 && storyPost.length() == 0) {
                            try {
                                if (storyLink.getText().toString().trim().length() > 0)
                                {
                                    Upload task = new Upload();
                                    // Arguments to Upload, in order: the trimmed link, the primary
                                    // meta key and the fallback meta key tried when the primary
                                    // finds no tag.
                                    task.execute(new String[]{storyLink.getText().toString().trim(), "description", "og:description"});
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (storyLink.getText().toString().trim().length() > 0)
                                {
                                    Upload task = new Upload();
                                    task.execute(new String[]{storyLink.getText().toString().trim(), "description", "og:description"});
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Wires the four share and save icons. The Facebook and Instagram paths both lead back to
     * saveDraft after the external share returns.
     */
    private void onClick() {
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validation()) {
                    // The outer check passes when either an image or a link exists. A story with
                    // an image but no link still reaches the inner else and gets the toast, so a
                    // link is required in every case.
                    if ((imageUrl != null && imageUrl.length() > 0) || storyLink.getText().toString().trim().length() > 0) {
                        // With both a link and an image, the image URL is attached to the link
                        // preview. With a link alone, only the URL, title and description are
                        // shared.
                        if (storyLink.getText().toString().trim().length() > 0 && imageUrl != null && imageUrl.length() > 0) {
                            ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(storyLink.getText().toString().trim()))
                                    .setImageUrl(Uri.parse(imageUrl))
                                    .setContentTitle(storyTitle.getText().toString().trim())
                                    .setContentDescription(storyPost.getText().toString().trim())
                                    .build();
                            if (content != null) {
                                // AUTOMATIC lets the SDK choose between the native app and the web
                                // dialog. The result arrives through callbackManager in
                                // onActivityResult.
                                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                            }
                        } else if (storyLink.getText().toString().trim().length() > 0) {
                            ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(storyLink.getText().toString().trim()))
                                    .setContentTitle(storyTitle.getText().toString().trim())
                                    .setContentDescription(storyPost.getText().toString().trim())
                                    .build();
                            if (content != null) {
                                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                            }
                        } else {
                            showToast("You must have a link to share the story to Facebook.");
                        }
                    } else {
                        showToast("You must have a link to share the story to Facebook.");
                    }
                }
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instagram sharing needs a local image file path from the previous step. A title
                // or link alone is not enough.
                if (image_path == null) {
                    showToast("You must select image from camera or gallery to share on instagram.");
                } else {
                    // The title is copied to the clipboard so it can be pasted as the caption,
                    // since the share intent below carries only the image.
                    if (storyTitle.getText().length() != 0) {
                        ClipData clip = ClipData.newPlainText("VivaImageCaption", storyTitle.getText().toString());
                        mClipBoradManager.setPrimaryClip(clip);
                    }

                    if ((image_path != null && image_path.length() > 0)) {
                        PackageManager pm = getPackageManager();
                        // A null launch intent means the Instagram app is not installed, which
                        // sends the user to the store page in the else branch.
                        Intent intent = pm.getLaunchIntentForPackage("com.instagram.android");
                        if (intent != null) {
                            // Set before launching, so that onActivityResult posts the story when
                            // the user returns from Instagram.
                            isInstagramClick = true;
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setPackage("com.instagram.android");

                            try {
                                // insertImage copies the file into the MediaStore and returns a
                                // content URI string. If this throws, the exception is printed and
                                // the intent is sent without an image stream.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image_path, storyTitle.getText().toString(), storyLink.getText().toString())));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            shareIntent.setType("image/jpeg");
                            // Request code 999 is not checked in onActivityResult. The
                            // isInstagramClick flag alone decides whether the story is posted.
                            startActivityForResult(shareIntent, 999);
                        } else {
                            // Instagram is not installed, open its store page
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setData(Uri.parse("market://details?id=" + "com.instagram.android"));
                            startActivity(i);
                        }
                    } else {
                        showToast("To share on instagram you have to select image from previous step of New Story.");
                    }
                }
            }
        });

        wordpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("Sharing on wordpress is currently unavailable. We are working on it.");
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping Yes on an existing draft updates it with status 1. Otherwise a new story
                // is added with is_draft 1. No only closes the dialog and stays on this screen.
                if (validation()) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(NewStoryStep2.this);
                    builder1.setTitle("Viva");
                    builder1.setMessage("Would you like to save story to draft?");
                    builder1.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(isDraft)
                                    {
                                        updateStory("https://api.storyboard.example/Stories/updateStory.json", "Updating story.", true);
                                    }else{
                                        saveDraft("https://api.storyboard.example/Stories/add.json", "Saving story in to draft.", true);
                                    }
                                }
                            });

                    builder1.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
                                }
                            });

                    AlertDialog alert1 = builder1.create();
                    alert1.show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to callbackManager is what triggers the FacebookCallback
        // registered in onCreate. Without it, a Facebook share would never post the story.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.v("resultCode","" + requestCode);
        // The story is posted on return from Instagram whatever the result code, and the flag is
        // cleared so a later activity result does not post it again.
        if(isInstagramClick) {
            saveDraft("https://api.storyboard.example/Stories/add.json", "Sharing story to viva.", false);
            isInstagramClick = false;
        }
    }


    // for auto populate post
    public static String getMetaData(String urlStr, String attr) throws Exception{
        Document document = Jsoup.connect(urlStr).get();
        String attrOutput;
        // A name match is tried first, then a property match, because pages declare description
        // tags under either attribute.
        Elements elements = document.select("meta[name=" + attr + "]");

        for (Element element : elements){
            attrOutput = element.attr("content");
            if (attrOutput!=null) return attrOutput;
        }

        elements = document.select("meta[property=" + attr + "]");
        for (Element element : elements){
            attrOutput = element.attr("content");
            if (attrOutput!=null) return attrOutput;
        }

        return null;
    }

    // for auto populate post
    private class Upload extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            String metaContent = "";
            try {
                String _url;

                if (urls[0].startsWith("http://")) {
                    _url = urls[0];
                } else if (urls[0].startsWith("https://")) {
                    _url = urls[0];
                } else {
                    _url = "http://"+urls[0];
                }

                String attrOutput;
                Document document = null;
                document = Jsoup.connect(_url).get();

                // The lookup order is the name attribute with urls[1], then property with urls[1],
                // then the same two with urls[2]. The first tag found in that order returns its
                // content at once.
                Elements elements = document.select("meta[name=" + urls[1] + "]");
                for (Element element : elements){
                    attrOutput = element.attr("content");
                    if (attrOutput!=null) return attrOutput;
                }

                elements = document.select("meta[property=" + urls[1] + "]");
                for (Element element : elements){
                    attrOutput = element.attr("content");
                    if (attrOutput!=null) return attrOutput;
                }

                // metaContent is never changed, so this block always runs when the primary key
                // found nothing.
                if (metaContent.length() == 0)
                {
                    elements = document.select("meta[name=" + urls[2] + "]");
                    for (Element element : elements){
                        attrOutput = element.attr("content");
                        if (attrOutput!=null) return attrOutput;
                    }

                    elements = document.select("meta[property=" + urls[2] + "]");
                    for (Element element : elements){
                        attrOutput = element.attr("content");
                        if (attrOutput!=null) return attrOutput;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return metaContent;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // Only non-empty results are written, so an empty description tag or a failed fetch
            // leaves the post alone. The cursor is moved to the end so typing continues after the
            // filled text.
            if (result != null && result.length() > 0) {

                storyPost.setText(result.toString());
                storyPost.setSelection(storyPost.getText().length());
            }
        }
    }

    /**
     * Both checks always run, so an empty title and an empty post each show their own error at the
     * same time rather than stopping at the first.
     */
    private boolean validation() {
        Boolean val = true;
        if (storyTitle.getText().length() == 0) {
            val = false;
            storyTitle.setError("Please enter the title of story.");
        }

        if (storyPost.getText().length() == 0) {
            val = false;
            storyPost.setError("Please enter post description.");
        }
        return val;
    }

    private final TextWatcher mTitleTextEditorWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The counter appears only past 30 characters. For example, a 35-character title shows
            // "(35/40)". This watcher only updates the label and does not limit the text.
            if (s.length() > 30) {
                mTitleCountView.setText("(" + String.valueOf(s.length()) + "/40)");
                mTitleCountView.setVisibility(View.VISIBLE);
            } else {
                mTitleCountView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final TextWatcher mPostTextEditorWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, a 12-character post shows "(12/200)". An empty post hides the label.
            if (s.length() > 0) {
                mPostCountView.setText("(" + String.valueOf(s.length()) + "/200)");
                mPostCountView.setVisibility(View.VISIBLE);
            } else {
                mPostCountView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The temp text is saved after super.onBackPressed, which reads the fields of this
        // still-live activity before it is destroyed.
        saveTempData();
        finish();
        overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
    }

    /**
     * Posts a new story to the add endpoint. The isDraft parameter, not the field of the same
     * name, selects is_draft 1 or 0. The title and image are sent only when non-empty, while the
     * link and post are always sent, possibly empty. Without a network, only the no-internet
     * message is shown and isSending is not touched.
     */
    private void saveDraft(String url, String message, Boolean isDraft) {
        if (isNetworkAvailable()) {
            if (!isSending)
            {
                isSending = true;
                mProgressDialog.setMessage(message);
                mProgressDialog.show();
                hideSoftKeyboard();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
                if (isDraft)
                {
                    params.put("is_draft", "1");
                }
                else
                {
                    params.put("is_draft", "0");
                }
                if (storyTitle.getText().length() > 0) {
                    params.put("title", storyTitle.getText().toString().trim());
                }
                params.put("link", storyLink.getText().toString().trim());
                params.put("post", storyPost.getText().toString().trim());
                if (imageUrl != null && imageUrl.length() > 0) {
                    params.put("image", imageUrl);
                }
                mAqueryTask.sendRequest(url, params, JSONObject.class, getDraftCallback());
            }
        } else {
            showNoInternet("Viva needs an internet\nconnection to save drafts.");
        }
    }

    /**
     * Sends the edited story to the update endpoint, keyed by storyId from the intent. Here the
     * draft choice goes in "status" (1 for draft, 0 otherwise) instead of is_draft. It shares the
     * isSending guard and the response callback with saveDraft.
     */
    private void updateStory(String url, String message, Boolean isDraft) {
        if (isNetworkAvailable()) {
            if (!isSending)
            {
                isSending = true;
                mProgressDialog.setMessage(message);
                mProgressDialog.show();
                hideSoftKeyboard();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
                if (storyTitle.getText().length() > 0) {
                    params.put("title", storyTitle.getText().toString().trim());
                }
                if (isDraft)
                {
                    params.put("status", "1");
                }
                else
                {
                    params.put("status", "0");
                }
                params.put("story_id", storyId);
                params.put("link", storyLink.getText().toString().trim());
                params.put("post", storyPost.getText().toString().trim());
                if (imageUrl != null && imageUrl.length() > 0) {
                    params.put("image", imageUrl);
                }
                // log without the session token
                HashMap<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("token");
                Log.d("params",""+loggedParams);
                mAqueryTask.sendRequest(url, params, JSONObject.class, getDraftCallback());
            }
        } else {
            showNoInternet("Viva needs an internet\nconnection to save drafts.");
        }
    }

    /**
     * Handles the response for both saveDraft and updateStory. A missing "output" object throws a
     * JSONException, which is printed with no message shown.
     */
    private AjaxCallback<JSONObject> getDraftCallback() {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {

                // Dismissing the dialog and clearing isSending come first, so every outcome,
                // including a null result or a parse failure, lets the user send again.
                mProgressDialog.dismiss();
                Log.v("responseFromServer", "" + result);
                isSending = false;
                if (result != null) {
                    try {
                        JSONObject outpuJsonObject = result.getJSONObject("output");
                        int invitationStatus = outpuJsonObject.optInt("status");
                        int success = 1;
                        int fail = 0;

                        // The output status picks the path: 1 means success and leaves for the
                        // billboard screen, 500 sends the user to login, and 0 shows the server
                        // message and stays. Any other value, for example 2, only dismisses the
                        // dialog.
                        if (invitationStatus == success) {
                            showToast(outpuJsonObject.optString("message"));
                            // On success the temp text and the DataHolder bitmap are cleared, so a
                            // later new story starts empty. Then a camera photo may be deleted.
                            clearTempData();
                            hideSoftKeyboard();
                            checkAndRemoveFile();
                            Intent i = new Intent(NewStoryStep2.this, BillBoardActivityNew.class);
                            startActivity(i);
                            finish();
                            overridePendingTransition(R.anim.slide_in_left1, R.anim.slide_out_right1);
                        } else if (invitationStatus == 500) {
                            // back to login with a fresh task
                            Intent i = new Intent(NewStoryStep2.this, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            overridePendingTransition(0, 0);
                            startActivity(i);
                            showToast(outpuJsonObject.optString("message"));
                            finish();
                        } else if (invitationStatus == fail) {
                            showToast(outpuJsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("Something Went Wrong...");
                }
            }
        };
    }

    /**
     * Deletes the image file only when it did not come from the gallery and
     * shelper.getSaveToGallery() returns false. After a successful delete, the media store is
     * refreshed so the removed photo stops showing in galleries.
     */
    private void checkAndRemoveFile() {
        if (image_path != null && image_path.length() > 0) {
            photoPath = new File(image_path);
            if (photoPath != null) {
                if (!isFromGall) {
                    if (shelper.getSaveToGallery() == false) {
                        if (photoPath.delete()) {
                            GeneralUtil.refreshMedia(photoPath, this);
                        } else {
                            Log.d("NewStorySteps2", "checkAndRemoveFile: Error while removing photo.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the trimmed text in static DataHolder fields. They outlive this activity and are read
     * back by setTempData when the screen is created again.
     */
    public void saveTempData() {
        DataHolder.tempStoryTitle = storyTitle.getText().toString().trim();
        DataHolder.tempStoryLink = storyLink.getText().toString().trim();
        DataHolder.tempStoryDescription = storyPost.getText().toString().trim();
    }

    /**
     * Called only after a successful send. It also drops the shared photo bitmap, which is set
     * outside the code shown here.
     */
    public void clearTempData() {
        DataHolder.photoBitmap = null;
        DataHolder.tempStoryTitle = "";
        DataHolder.tempStoryLink = "";
        DataHolder.tempStoryDescription = "";
    }

    /**
     * Only non-empty saved values are restored, so empty temp fields leave any text already in the
     * views untouched. The fields must be non-null, because length() is called on each one.
     */
    public void setTempData() {

        if (DataHolder.tempStoryTitle.length() > 0) {
            storyTitle.setText(DataHolder.tempStoryTitle);
        }
        if (DataHolder.tempStoryLink.length() > 0) {
            storyLink.setText(DataHolder.tempStoryLink);
        }
        if (DataHolder.tempStoryDescription.length() > 0) {
            storyPost.setText(DataHolder.tempStoryDescription);
        }
    }
}
