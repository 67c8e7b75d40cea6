/*
 * Builds a pickable list of the device's phone contacts, lets the user narrow it by typing, and
 * sends the picked ones to the backend when the toolbar's button is tapped. A separate button
 * fetches Facebook friends and opens a screen listing them. onCreate reads the contacts before the
 * adapter is made, so the adapter and the empty-state view both see the loaded rows. sendContacts
 * later walks the same SelectUser objects and reads their isSelected flags to find the picked
 * rows. Both network actions check connectivity first and show a toast instead of sending when
 * offline.
 */
package com.bralelia.viva.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralelia.viva.R;
import com.bralelia.viva.adapters.SelectUserAdapter;
import com.bralelia.viva.models.SelectUser;
import com.bralelia.viva.widgets.FontIcon;
import com.facebook.standin.FacebookFriendsStandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Finds people to follow among the phone's contacts (the picked contacts go to the backend, which
 * follows those of them who use the app) and among the user's Facebook friends.
 */
public class AddFriendActivity extends ParentActivity {

    ListView contactList;
    EditText searchContacts;
    /**
     * Filled once by readContacts and shared with the adapter, so the selection flags that
     * sendContacts reads live on these same objects.
     */
    ArrayList<SelectUser> contacts = new ArrayList<>();
    SelectUserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend);
        initViews(findViewById(R.id.main));
        // The toolbar's click listener is what sends the picked contacts.
        View toolbar = initToolBar("ADD FRIENDS", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendContacts();
            }
        });
        FontIcon nextBtnToolbar = (FontIcon) toolbar.findViewById(R.id.nextBtnToolbar);
        ImageView nextBtnToolbar2 = (ImageView) toolbar.findViewById(R.id.nextBtnToolbar2);
        // Only the image button shows at first; both buttons are then passed to the adapter below.
        nextBtnToolbar2.setVisibility(View.VISIBLE);
        nextBtnToolbar.setVisibility(View.GONE);
        findViewById(R.id.facebookFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findFacebookFriends();
            }
        });
        contactList = (ListView) findViewById(R.id.contactList);
        searchContacts = (EditText) findViewById(R.id.searchContacts);
        // Must run before the adapter is built and before the empty check, since both read the
        // list it fills.
        readContacts();
        adapter = new SelectUserAdapter(contacts, this, nextBtnToolbar, nextBtnToolbar2);
        contactList.setAdapter(adapter);
        // Set once from the unfiltered list; typing in the search box does not change it.
        findViewById(R.id.noContacts).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        searchContacts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit passes the whole current text, so clearing the box passes an empty
                // string.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Each contact with a phone number or an email, once per number.
     */
    private void readContacts() {
        // Maps contact id to an email address; if a contact has several emails, put keeps the last
        // one read.
        LinkedHashMap<String, String> emails = new LinkedHashMap<>();
        try (Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                emails.put(c.getString(0), c.getString(1));
            }
        }
        try (Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
            while (c != null && c.moveToNext()) {
                // remove hands the email to the first phone row of that contact only: a contact
                // with two numbers becomes two rows, the first carrying the email and the second
                // null. Rows arrive sorted by display name, the query's sort order.
                contacts.add(new SelectUser(c.getString(0), c.getString(1), c.getString(2), emails.remove(c.getString(0)), null));
            }
        }
    }

    /**
     * Signs in to Facebook and lists which of the user's Facebook friends use the app.
     */
    private void findFacebookFriends() {
        if (!isNetworkAvailable()) {
            showToast("Viva needs an internet connection to find your Facebook friends.");
            return;
        }
        FacebookFriendsStandIn.fetch(new FacebookFriendsStandIn.Callback() {
            @Override
            public void onFriends(JSONArray friends) {
                // The friends array reaches the next screen as one JSON string under the jsondata
                // extra.
                Intent intent = new Intent(AddFriendActivity.this, FriendsListForFacebook.class);
                intent.putExtra("jsondata", friends.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
            }

            @Override
            public void onError(String message) {
                showToast(message);
            }
        });
    }

    private void sendContacts() {
        JSONArray picked = new JSONArray();
        try {
            for (SelectUser contact : contacts) {
                if (contact.isSelected) {
                    // A null email is sent as an empty string, so every picked entry carries the
                    // same three keys.
                    picked.put(new JSONObject().put("name", contact.getName()).put("phone", contact.getPhone())
                            .put("email", contact.getEmail() == null ? "" : contact.getEmail()));
                }
            }
        } catch (JSONException e) {
            return;
        }
        // Checked before connectivity, so an empty pick gets this hint even when offline.
        if (picked.length() == 0) {
            showToast("Pick the contacts you want to follow.");
            return;
        }
        if (!isNetworkAvailable()) {
            showToast("Viva needs an internet connection to add friends.");
            return;
        }
        mProgressDialog.setMessage("Sending Request...");
        mProgressDialog.show();
        // The picked array travels as a single string field named contacts; on success the
        // server's message is shown and the screen closes.
        post("https://api.service.example/Userfollows/addFriendsFromContacts.json", new Reply() {
            @Override
            public void onSuccess(JSONObject result, JSONObject output) {
                showToast(output.optString("message"));
                finish();
            }
        }, "contacts", picked.toString());
    }
}
