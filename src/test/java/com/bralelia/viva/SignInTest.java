/*
 * Robolectric tests for where the app goes on start and on sign in. splashLeadsTo() runs the
 * splash for its full delay and returns the screen it starts, and typeAndSignIn() fills in the
 * login form and submits it. The tests check routing with and without a stored user, which user
 * data and cached events a sign in stores, the form's checks, a refused password and a token the
 * backend doesn't know.
 */
package com.bralelia.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bralelia.viva.activities.HomeActivity;
import com.bralelia.viva.activities.LoginActivity;
import com.bralelia.viva.activities.SplashActivity;
import com.bralelia.viva.circleview.TutorialCircleLayout;
import com.bralelia.viva.utils.DataHolder;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SignInTest extends AppTestBase {

    private Intent splashLeadsTo() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper by the splash delay runs the delayed step that starts the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
        return shadowOf(splash).getNextStartedActivity();
    }

    private LoginActivity typeAndSignIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The screen is returned so a test can read what it started or wait on its reply.
        return login;
    }

    @Test
    public void startWithNothingStoredLeadsToSignIn() {
        assertEquals(LoginActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
    }

    @Test
    public void signInStoresTheUserAndHomeShowsTheirEvents() {
        LoginActivity login = typeAndSignIn("anna@viva.example", "anna123");
        Intent next = waitForStarted(login);
        // A successful sign in goes to Home and stores the user's id, name and token.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", app().getUserData(DataHolder.USERID));
        assertEquals("Anna Berg", app().getUserData(DataHolder.NAME));
        assertTrue(app().getUserData(DataHolder.TOKEN).length() > 0);

        // Home is built from the intent sign in started, as it would be on the device.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TutorialCircleLayout wheel = home.findViewById(R.id.circularLayout);
        waitFor(() -> wheel.getChildCount() > 0);
        // Seven published events have not ended; the wheel holds all of them, and the cache too.
        assertEquals(7, wheel.getChildCount());
        assertEquals(7, DataHolder.eventArrayList.size());
        assertTrue(app().getUserData(DataHolder.EVENTS).contains("Jazz Night"));
        // The wheel shows event names in capitals, and the first cell holds the event that is
        // first in the order shown.
        assertEquals("JAZZ NIGHT", ((TextView) wheel.getChildAt(0).findViewById(R.id.eventName)).getText().toString());

        // Started again while signed in: straight to Home.
        assertEquals(HomeActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheBackendsMessage() {
        LoginActivity login = typeAndSignIn("anna@viva.example", "wrong");
        // The refusal text is shown as it comes from the backend.
        waitForToast("The password is incorrect.");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused sign in stores no token.
        assertEquals("", app().getUserData(DataHolder.TOKEN));
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        typeAndSignIn("", "anna123");
        // The toast is there at once: no reply was waited for.
        assertEquals("Please enter your email.", toastText());
        typeAndSignIn("anna@viva.example", "");
        // The second call builds a new login screen, and its toast is checked the same way.
        assertEquals("Please enter your password.", toastText());
    }

    @Test
    public void tokenUnknownToTheBackendLeadsBackToSignIn() {
        // The token is one the backend doesn't know, so Home's first request is refused and the
        // app sends the user back to sign in.
        app().setUserData(DataHolder.TOKEN, "stale-token");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
    }
}
