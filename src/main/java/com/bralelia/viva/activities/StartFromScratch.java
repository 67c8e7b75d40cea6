/*
 * Collects an event's fields in a form and sends them, with any picked image file, as one request;
 * on success the new event opens and this screen closes. Typing two or more characters into the
 * place field asks for suggestions, and each reply replaces the dropdown's adapter. Choosing a
 * suggestion sets pickedPlace, and any later edit clears it, so coordinates are sent only for a
 * place taken from the list. Start and end come from a date dialog followed by a time dialog that
 * write a fixed text format. createEvent checks the fields in a set order before sending, and a
 * subclass can prefill the same fields and imageUrl.
 */
package com.bralelia.viva.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.androidquery.AQuery;
import com.bralelia.viva.R;
import com.bralelia.viva.adapters.PlacesListAdapter;
import com.bralelia.viva.models.GooglePlaces;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;
import com.bralelia.viva.widgets.RobotoLightAutoCompleteEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Creates an event: name, place (suggested by the backend while typing), start and end,
 * description and an image from the gallery.
 */
public class StartFromScratch extends ParentActivity {

    /**
     * Request code for the gallery pick; onActivityResult acts only on results that carry it.
     */
    static final int PICK_IMAGE = 1;

    EditText eventName, eventStart, eventEnd, eventDescription;
    RobotoLightAutoCompleteEditText eventPlace;
    ImageView eventImage;
    /**
     * One list, cleared and refilled by each suggestions reply, then handed to a new adapter.
     */
    ArrayList<GooglePlaces> places = new ArrayList<>();
    /**
     * Null unless a suggestion was chosen or a subclass filled it; createEvent then sends empty
     * latitude and longitude.
     */
    GooglePlaces pickedPlace;
    /**
     * Stays null until a gallery pick resolves to a file; the "image" parameter is added only when
     * it is set.
     */
    File imageFile;
    /** An image that the event reuses, as a URL (a template's). */
    String imageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_from_scratch);
        initToolBar("CREATE EVENT", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createEvent();
            }
        });
        eventName = (EditText) findViewById(R.id.eventName);
        eventPlace = (RobotoLightAutoCompleteEditText) findViewById(R.id.eventPlace);
        eventStart = (EditText) findViewById(R.id.eventStart);
        eventEnd = (EditText) findViewById(R.id.eventEnd);
        eventDescription = (EditText) findViewById(R.id.eventDescription);
        eventImage = (ImageView) findViewById(R.id.eventImage);
        // The dropdown starts filtering at two characters, the same length that triggers a request
        // in onTextChanged.
        eventPlace.setThreshold(2);
        eventPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops the earlier pick, so coordinates of a place whose name was then
                // changed are not sent.
                pickedPlace = null;
                // isPerformingCompletion is true while a chosen suggestion replaces the text, so
                // picking a place sends no new request. Typed text fires one request per change
                // once it reaches two characters.
                if (s.length() >= 2 && eventPlace.isPerformingCompletion() == false) {
                    suggestPlaces(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        eventPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // AutoCompleteTextView replaces the text before it calls this listener, so the
                // clear in onTextChanged runs first and this pick is kept.
                pickedPlace = (GooglePlaces) parent.getItemAtPosition(position);
            }
        });
        pickDateOnTap(eventStart);
        pickDateOnTap(eventEnd);
        // Finishes this form so that Back from the template chooser does not return to it.
        findViewById(R.id.usePrevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartFromScratch.this, UsePreviousTemplateActivity.class));
                finish();
            }
        });
        eventImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
            }
        });
    }

    /**
     * The places whose names hold the typed text, from the backend.
     */
    void suggestPlaces(String input) {
        post("https://api.eventapp.example/Places/autocomplete.json", new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) throws JSONException {
                // Clearing first makes the list hold only the latest reply.
                places.clear();
                JSONArray response = output.getJSONArray("response");
                for (int i = 0; i < response.length(); i++) {
                    GooglePlaces place = new GooglePlaces();
                    // getString throws JSONException when an entry lacks placeName; optString
                    // gives "" for missing coordinates.
                    place.placeName = response.getJSONObject(i).getString("placeName");
                    place.latitude = response.getJSONObject(i).optString("latitude");
                    place.longitude = response.getJSONObject(i).optString("longitude");
                    places.add(place);
                }
                eventPlace.setAdapter(new PlacesListAdapter(StartFromScratch.this, 0, places));
                // The dropdown opens only if the field still has focus and the reply had at least
                // one place.
                if (eventPlace.hasFocus() && !places.isEmpty()) {
                    eventPlace.showDropDown();
                }
            }

            // On failure the previous suggestions stay as they were.
            @Override
            public void onFailure(String message) {
            }
        }, "input", input);
    }

    private void pickDateOnTap(final EditText field) {
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today's date and the current hour seed the dialogs; minutes start at 0 and the
                // clock is 24-hour.
                final Calendar c = Calendar.getInstance();
                new DatePickerDialog(StartFromScratch.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                        new TimePickerDialog(StartFromScratch.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                // DatePicker months are zero-based, so month index 0 is written as
                                // 01. Seconds are always 00, and Locale.US keeps the digits ASCII
                                // so createEvent can parse the text back.
                                field.setText(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", year, month + 1, day, hour, minute));
                            }
                        }, c.get(Calendar.HOUR_OF_DAY), 0, true).show();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI leaves the current image as it was.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageFile = fileOf(data.getData());
            // The preview changes only when fileOf resolved the URI to a file.
            if (imageFile != null) {
                eventImage.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
            }
        }
    }

    void createEvent() {
        String name = eventName.getText().toString().trim();
        String place = eventPlace.getText().toString().trim();
        String start = eventStart.getText().toString().trim();
        String end = eventEnd.getText().toString().trim();
        // Checks run in this order, and the first failure shows its toast and sends nothing.
        if (name.isEmpty()) {
            showToast("Please enter the event's name.");
        } else if (place.isEmpty()) {
            showToast("Please enter the event's place.");
        } else if (GeneralUtil.parseServerDate(start) == null || GeneralUtil.parseServerDate(end) == null) {
            showToast("Please pick when the event starts and ends.");
        } else if (!GeneralUtil.parseServerDate(end).after(GeneralUtil.parseServerDate(start))) {
            showToast("The event must end after it starts.");
        } else if (!isNetworkAvailable()) {
            showToast("Viva needs an internet connection to create an event.");
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", mVivaApplication.getUserData(DataHolder.TOKEN));
            params.put("eventName", name);
            params.put("location", place);
            // A typed place that was never chosen from the list is sent with empty coordinates.
            params.put("latitude", pickedPlace == null ? "" : pickedPlace.latitude);
            params.put("longitude", pickedPlace == null ? "" : pickedPlace.longitude);
            params.put("start_date", start);
            params.put("end_date", end);
            params.put("eventDescription", eventDescription.getText().toString().trim());
            // imageUrl is "" unless a subclass set it; when a file was also picked, both image_url
            // and image are sent.
            params.put("image_url", imageUrl);
            if (imageFile != null) {
                params.put("image", imageFile);
            }
            // The progress dialog is shown before the request so the form cannot be resubmitted
            // behind it.
            mProgressDialog.setMessage("Creating event...");
            mProgressDialog.show();
            new AQuery(this).ajax("https://api.eventapp.example/Events/add.json", params, JSONObject.class, new Reply() {
                @Override
                public void onSuccess(JSONObject result, JSONObject output) throws JSONException {
                    showToast(output.optString("message"));
                    DataHolder.IS_CLICK = true;
                    Intent intent = new Intent(StartFromScratch.this, EventDetailActivity.class);
                    // getJSONObject and getString throw JSONException if the reply lacks response
                    // or its event_id.
                    intent.putExtra("eventId", output.getJSONObject("response").getString("event_id"));
                    // isFromCreate tells the event screen that it was reached by creating the
                    // event.
                    intent.putExtra("isFromCreate", true);
                    startActivity(intent);
                    // Finishing keeps Back from returning to the filled form.
                    finish();
                }
            });
        }
    }
}
