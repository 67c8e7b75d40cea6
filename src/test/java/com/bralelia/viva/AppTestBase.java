package com.bralelia.viva;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bralelia.viva.app.VivaApplication;
import com.bralelia.viva.utils.DataHolder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Api;
import backend.Backend;

/**
 * Starts the backend stand-in (fresh data for each test) and helps wait for its replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Api api;

    @Before
    public void startBackend() throws Exception {
        api = Backend.start();
    }

    protected VivaApplication app() {
        return (VivaApplication) RuntimeEnvironment.getApplication();
    }

    /** Signs a user of the backend's data in, as LoginActivity stores it. */
    protected String signIn(String userId) {
        String token = api.signIn(userId);
        app().setUserData(DataHolder.TOKEN, token);
        app().setUserData(DataHolder.USERID, userId);
        return token;
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the activity to start another one, and returns its intent. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
