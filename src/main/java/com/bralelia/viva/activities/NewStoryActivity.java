/*
 * Gathers a story's image and an optional linked event, then hands over to NewStoryStep2 with what
 * it needs. The image comes back through onActivityResult as a file: either the gallery item's
 * media-store path or the camera output file chosen before launch. next uploads that file first
 * when it exists and passes on the returned URL; otherwise the URL from the extras passes through
 * unchanged. The title and link for step 2 are kept in DataHolder's temp fields, which a new story
 * clears and an event pick fills. mActivity is set to each new instance in onCreate.
 */
package com.bralelia.viva.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bralelia.viva.R;
import com.bralelia.viva.models.Event;
import com.bralelia.viva.utils.DataHolder;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Step 1 of writing a story, or of editing one or posting a draft (the story's extras): its
 * image, from the gallery or the camera, and optionally one of the user's events to link to.
 * Step 2 (NewStoryStep2) takes the text.
 */
public class NewStoryActivity extends ParentActivity {

    /**
     * These request codes let onActivityResult tell the two image sources apart.
     */
    static final int PICK_IMAGE = 1, TAKE_PHOTO = 2;

    public static Activity mActivity;

    ImageView storyImage;
    TextView linkedEvent;
    ListView eventList;
    ArrayList<Event> events = new ArrayList<>();
    File imageFile;
    /**
     * This starts true and stays true when no image is picked.
     */
    boolean isFromGallery = true;
    String storyId, imageUrl;
    boolean isEditStory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.new_story);
        storyId = getIntent().getStringExtra("storyId");
        imageUrl = getIntent().getStringExtra("storyImage");
        isEditStory = getIntent().getBooleanExtra("isEditStory", false);
        initToolBar(isEditStory ? "EDIT STORY" : "NEW STORY", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        storyImage = (ImageView) findViewById(R.id.storyImage);
        linkedEvent = (TextView) findViewById(R.id.linkedEvent);
        eventList = (ListView) findViewById(R.id.eventList);
        if (imageUrl != null && !imageUrl.trim().isEmpty()) {
            Picasso.with(this).load(imageUrl).into(storyImage);
        }
        // Only a new story, one with no storyId, starts from empty temp fields. An edit or a draft
        // keeps what DataHolder already holds.
        if (storyId == null) {
            DataHolder.tempStoryTitle = "";
            DataHolder.tempStoryLink = "";
            DataHolder.tempStoryDescription = "";
        }
        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
            }
        });
        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes to a new file in the app's own pictures folder, named after
                // the current milliseconds.
                imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "story_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                startActivityForResult(intent, TAKE_PHOTO);
            }
        });
        listMyEvents(eventList, events, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Event event = events.get(position);
                // The story links to the event's page, and takes its name when it has no title.
                DataHolder.tempStoryLink = "https://api.viva.example/Events/view/" + event.eventId;
                if (DataHolder.tempStoryTitle.isEmpty()) {
                    DataHolder.tempStoryTitle = event.eventName;
                }
                linkedEvent.setText("Linked to " + event.eventName);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or photo changes nothing, so the previous image stays.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
            // fileOf may return null, and then there is no image to show or upload.
            imageFile = fileOf(data.getData());
            isFromGallery = true;
        } else if (requestCode == TAKE_PHOTO) {
            isFromGallery = false;
        }
        if (imageFile != null) {
            storyImage.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
        }
    }

    /**
     * Uploads a newly picked image, then opens step 2.
     */
    private void next() {
        // With no new file, or a camera file that was never written, the upload is skipped and
        // imageUrl keeps the value from the extras.
        if (imageFile == null || !imageFile.exists()) {
            openStep2();
            return;
        }
        if (!isNetworkAvailable()) {
            showToast("Viva needs an internet connection to upload the image.");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The token is added here the same way post() adds it for form calls.
        params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
        params.put("image", imageFile);
        mProgressDialog.setMessage("Uploading image...");
        mProgressDialog.show();
        new AQuery(this).ajax("https://api.storyapp.example/Stories/uploadImage.json", params, JSONObject.class, new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) throws JSONException {
                // The server's URL for the uploaded image replaces the one from the extras.
                imageUrl = output.getJSONObject("response").getString("image");
                openStep2();
            }
        });
    }

    private void openStep2() {
        Intent intent = new Intent(this, NewStoryStep2.class);
        // These extras pass through as they came in, and any that are missing are put as null.
        for (String key : new String[]{"storyId", "storyTitle", "storyDesc", "storyLink", "storyImage"}) {
            intent.putExtra(key, getIntent().getStringExtra(key));
        }
        // Step 2 takes the image only as "image", and updates a story only as an edit or a draft.
        intent.putExtra("image", imageUrl);
        intent.putExtra("image_path", imageFile == null ? null : imageFile.getAbsolutePath());
        intent.putExtra("isFromGalleryBool", isFromGallery);
        intent.putExtra("isEditStory", isEditStory);
        intent.putExtra("isFromEdit", isEditStory);
        // A story that has an id but is not being edited counts as a draft, so storyId "7" with
        // isEditStory false gives isDraft true.
        intent.putExtra("isDraft", storyId != null && !isEditStory);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
    }
}
