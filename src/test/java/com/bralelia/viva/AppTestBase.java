package com.bralelia.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.bralelia.viva.SharedPreferencesHelper.SharedPreferencesHelper;
import com.bralelia.viva.activities.LoginActivity;
import com.bralelia.viva.app.VivaApplication;
import com.bralelia.viva.utils.DataHolder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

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
        // The app's statics outlive a test.
        DataHolder.IS_CLICK = false;
        DataHolder.FROMFILTER = false;
        DataHolder.APP_ICON_NOTIFICATION_COUNT = 0;
    }

    private android.net.NetworkInfo network;

    /** Turns the device's connection off, or back on to the one it had. */
    protected void setOnline(boolean online) {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    /** True when a line of the system log holds the text. */
    protected static boolean logKeeps(String text) {
        return org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(line -> String.valueOf(line.msg).contains(text));
    }

    protected VivaApplication app() {
        return (VivaApplication) RuntimeEnvironment.getApplication();
    }

    /** Signs a user of the backend's data in, as LoginActivity stores it. */
    protected String signIn(String userId) {
        String token = api.signIn(userId);
        app().setUserData(DataHolder.TOKEN, token);
        app().setUserData(DataHolder.USERID, userId);
        new SharedPreferencesHelper(app()).setGuest(false);
        return token;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that the activity asked for. */
    protected static Activity follow(Activity from) {
        Intent next = waitForStarted(from);
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.txtToast)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> ShadowToast.getLatestToast() != null && toastText().equals(text));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pulls a list down to refresh it, as a user does. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Lets time pass on the main looper (animations, delayed steps). */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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

    /** Waits for the activity to send the user to sign-in, as the only screen of a new task. */
    protected static void assertSentToSignIn(Activity activity) {
        Intent login = waitForStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, login.getFlags() & task);
    }

    /** Waits for the activity to start another one, and returns its intent. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
