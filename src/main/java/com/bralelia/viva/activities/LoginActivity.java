/*
 * Checks the sign-in form, makes sure a push token is stored, then posts the email, password and
 * token to the login call. Push registration runs on a worker thread. The request goes out from
 * the UI thread once registration ends, whether or not a token was obtained. The reply has its own
 * callback rather than ParentActivity.Reply, so any status other than 1 only shows the server's
 * message. On success the token, id, name and image are stored before HomeActivity replaces this
 * screen.
 */
package com.bralelia.viva.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bralelia.viva.R;
import com.bralelia.viva.utils.DataHolder;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Signs the user in against the backend and stores what the screens read through
 * VivaApplication.getUserData. Every status-500 reply leads here.
 */
public class LoginActivity extends ParentActivity {

    EditText email, password;
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A token that led here is no longer accepted by the backend.
        mVivaApplication.setUserData(DataHolder.TOKEN, "");
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The email is trimmed, but the password is taken exactly as typed, so spaces in it count.
        String userEmail = email.getText().toString().trim();
        String userPassword = password.getText().toString();
        if (userEmail.isEmpty()) {
            showToast("Please enter your email.");
        } else if (userPassword.isEmpty()) {
            showToast("Please enter your password.");
        } else if (!isNetworkAvailable()) {
            showToast("Viva needs an internet\nconnection to sign you in.");
        } else {
            hideSoftKeyboard();
            mProgressDialog.setMessage("Signing in...");
            // The dialog stays up through push registration and the request, and loginCallback
            // dismisses it.
            mProgressDialog.show();
            registerForPushes(userEmail, userPassword);
        }
    }

    /**
     * Gets this install's push token once (off the main thread), then signs in with it, so that
     * the backend sends this user's pushes here.
     */
    private void registerForPushes(final String userEmail, final String userPassword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A stored GCM token is reused, and an empty value means there is none yet, so
                // registration runs only when nothing is stored.
                if (mVivaApplication.getUserData(DataHolder.GCM_TOKEN).isEmpty()) {
                    try {
                        mVivaApplication.setUserData(DataHolder.GCM_TOKEN,
                                GoogleCloudMessaging.getInstance(LoginActivity.this).register(DataHolder.GCM_SENDER_ID));
                    } catch (Exception e) {
                        // Signed in without a token, the user gets no pushes until the next sign-in.
                    }
                }
                // mAqueryTask and the views are touched on the UI thread, so the request is posted
                // back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("email", userEmail);
                        params.put("password", userPassword);
                        // This is empty when registration failed, and the login is still sent.
                        params.put("device_token", mVivaApplication.getUserData(DataHolder.GCM_TOKEN));
                        params.put("device_type", "android");
                        mAqueryTask.sendRequest("https://api.viva.example/Users/login.json", params, JSONObject.class, loginCallback());
                    }
                });
            }
        }).start();
    }

    private AjaxCallback<JSONObject> loginCallback() {
        return new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                mProgressDialog.dismiss();
                // A null result means no JSON reply came back, for example after a network error.
                if (result == null) {
                    showToast("Something went wrong. Please try again.");
                    return;
                }
                try {
                    JSONObject output = result.getJSONObject("output");
                    // A missing status reads as 0 and is treated as a failure.
                    if (output.optInt("status") != 1) {
                        showToast(output.optString("message"));
                        return;
                    }
                    JSONObject user = output.getJSONObject("response");
                    // token and user_id are required, since getString throws and the catch below
                    // turns that into a toast. name and profile_image default to empty.
                    mVivaApplication.setUserData(DataHolder.TOKEN, user.getString("token"));
                    mVivaApplication.setUserData(DataHolder.USERID, user.getString("user_id"));
                    mVivaApplication.setUserData(DataHolder.NAME, user.optString("name"));
                    mVivaApplication.setUserData(DataHolder.PRF_IMAGE, user.optString("profile_image"));
                    shelper.setUserId(user.getString("user_id"));
                    shelper.setGuest(false);
                    // HomeActivity opens and this screen finishes, so back does not return to
                    // sign-in.
                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                } catch (JSONException e) {
                    showToast("Something went wrong. Please try again.");
                }
            }
        };
    }
}
