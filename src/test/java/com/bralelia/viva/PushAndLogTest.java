/*
 * Robolectric tests for push notifications and the usage log. push() delivers a push as a
 * broadcast, takes the service the receiver starts and runs it by hand, then reads what the
 * notification manager shows; the tests check which screen each notification opens, the unread
 * count and which pushes are dropped. The log test sets the time zone, writes a screen's row to a
 * per-user daily file, then rolls the file over to an earlier day and checks the upload. The
 * upload first fails through a replaced backend store, then succeeds once a working store is put
 * back.
 */
package com.bralelia.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.bralelia.viva.SharedPreferencesHelper.SharedPreferencesHelper;
import com.bralelia.viva.activities.BillBoardActivityNew;
import com.bralelia.viva.activities.EventDetailActivity;
import com.bralelia.viva.activities.EventNotificationActivity;
import com.bralelia.viva.activities.FriendDetailActivity;
import com.bralelia.viva.activities.LoginActivity;
import com.bralelia.viva.activities.MyStoryActivity;
import com.bralelia.viva.gcm.GCMIntentService;
import com.bralelia.viva.utils.DataHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class PushAndLogTest extends AppTestBase {

    /** Delivers a push as the device does: a broadcast that the receiver hands to the service. */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The notificationId extra joins type, id, hasAction and eventStart, so pushes that differ in
     * any of them carry different ids.
     */
    private List<Notification> push(String type, String id, String hasAction, String eventStart, String deviceToken) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("id", id).putExtra("hasAction", hasAction).putExtra("notificationId", type + id + hasAction + eventStart)
                .putExtra("title", "Viva").putExtra("message", type + " news").putExtra("type", type)
                .putExtra("eventStartNotification", eventStart).putExtra("followRequestAcceptedNotification", "0")
                .putExtra("receiverId", "1").putExtra("device_token", deviceToken);
        app().sendBroadcast(push);
        // Idling lets the broadcast reach the receiver, which starts the service.
        idleFor(10);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // Robolectric records a started service without running it, so the test builds the service
        // and hands it the intent itself.
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
        return shadowOf(notifications()).getAllNotifications();
    }

    private static String opens(Notification notification) {
        // The class name of the activity that the notification's pending intent starts when it is
        // tapped.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void signInRegistersForPushesAndEachTypeOpensItsScreen() {
        LoginActivity login = start(LoginActivity.class);
        login.<EditText>findViewById(R.id.email).setText("anna@viva.example");
        login.<EditText>findViewById(R.id.password).setText("anna123");
        login.findViewById(R.id.btnLogin).performClick();
        waitForStarted(login);
        // The sign in above stored a push token on the device; the backend must hold the same
        // token for user 1.
        String token = app().getUserData(DataHolder.GCM_TOKEN);
        assertTrue(token.startsWith("standin-gcm-"));
        assertEquals(token, api.deviceToken("1"));

        // Each row is type, id, hasAction, eventStart and the screen expected. For example, an
        // Event push with eventStart "1" opens the event, with "0" the billboard; a User push with
        // hasAction "0" opens the profile, with "1" the billboard.
        String[][] pushes = {
                {"Event", "3", "0", "1", EventDetailActivity.class.getName()},
                {"Event", "3", "0", "0", BillBoardActivityNew.class.getName()},
                {"Post", "5", "0", "0", BillBoardActivityNew.class.getName()},
                {"story", "203", "0", "0", BillBoardActivityNew.class.getName()},
                {"admin", "9", "0", "0", BillBoardActivityNew.class.getName()},
                {"User", "6", "0", "0", FriendDetailActivity.class.getName()},
                {"User", "6", "1", "0", BillBoardActivityNew.class.getName()},
        };
        for (int i = 0; i < pushes.length; i++) {
            push(pushes[i][0], pushes[i][1], pushes[i][2], pushes[i][3], token);
            // A push's id is its notification's id.
            Notification latest = shadowOf(notifications()).getNotification(Integer.parseInt(pushes[i][1]));
            assertEquals(pushes[i][0] + " news", latest.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("Viva", latest.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(pushes[i][0], pushes[i][4], opens(latest));
            // The count behind the badge goes up by one with each push: 1 after the first row, 7
            // after the last.
            assertEquals(i + 1, new SharedPreferencesHelper(app()).getNotificationCount());
        }
        // Each push left in the tray still opens its screen.
        for (Notification shown : shadowOf(notifications()).getAllNotifications()) {
            assertFalse(shadowOf(shown.contentIntent).isCanceled());
        }
        // The user opens their notifications: the count behind the badge goes back to 0.
        start(EventNotificationActivity.class);
        assertEquals(0, new SharedPreferencesHelper(app()).getNotificationCount());
    }

    @Test
    public void pushesForAnotherDeviceOrWhenTurnedOffPostNothingAndSignedOutOpenSignIn() {
        app().setUserData(DataHolder.GCM_TOKEN, "this-device");
        // A push whose device token differs from the stored one shows no notification.
        assertTrue(push("Event", "3", "1", "0", "another-device").isEmpty());
        new SharedPreferencesHelper(app()).setNotifications(false);
        // With notifications turned off in the settings, nothing is posted even for this device.
        assertTrue(push("Event", "3", "1", "0", "this-device").isEmpty());
        new SharedPreferencesHelper(app()).setNotifications(true);
        List<Notification> shown = push("Event", "3", "1", "0", "this-device");
        // No one is signed in here, so the notification opens sign in.
        assertEquals(LoginActivity.class.getName(), opens(shown.get(0)));
        // An id that isn't a number still gets its notification.
        assertEquals(2, push("admin", "news7", "0", "0", "this-device").size());
    }

    @Test
    public void screensLogTheirUseAndTheLastDaysLogIsUploaded() throws Exception {
        // A zone where it is now 15:00-something: the row's time reads 15, not 03.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // Example: at 20 UTC, (15 - 20) % 24 is -5, plus 24 is 19, and % 24 keeps 19; the line
        // below turns 19 into -5, and UTC-5 reads 15. At 3 UTC the offset is 12 and stays +12.
        int offset = ((15 - utcHour) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
        try {
            logAndUpload();
        } finally {
            // The default zone is shared by every later test, so it is put back even when the test
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    private void logAndUpload() throws Exception {
        signIn("1");
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(app());
        // The log file name starts with this user id.
        prefs.setUserId("1");
        start(MyStoryActivity.class);
        File dir = new File(Environment.getExternalStorageDirectory(), "viva");
        File today = new File(dir, "1VIVA" + DateFormat.getDateInstance().format(new Date()));
        // Starting the screen wrote a row stamped with the current date and hour.
        assertTrue(new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8).contains(new SimpleDateFormat("yyyy-MM-dd HH:").format(new Date())));

        // The next day: yesterday's file goes to the backend and today's file starts.
        File yesterday = new File(dir, "1VIVAyesterday");
        assertTrue(today.renameTo(yesterday));
        // The stored file name and the earlier date make the next start treat the log as a
        // previous day's file.
        prefs.setFileName(yesterday.getName());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -1);
        prefs.setDate(new SimpleDateFormat("MM/dd/yyyy").format(c.getTime()));
        // The backend fails the upload (HTTP 500): yesterday's file stays and takes today's row.
        java.lang.reflect.Field uploads = backend.Api.class.getField("uploads");
        uploads.setAccessible(true);
        uploads.set(api, new HashMap<String, byte[]>() {
            @Override
            public byte[] put(String name, byte[] bytes) {
                throw new IllegalStateException("The disk is full.");
            }
        });
        start(MyStoryActivity.class);
        waitFor(() -> rows(yesterday) == 2);
        // While the upload fails, no file for today is created.
        assertFalse(today.exists());
        // With a working store the next start uploads the file, deletes it and starts today's
        // file.
        uploads.set(api, new HashMap<String, byte[]>());
        start(MyStoryActivity.class);
        waitFor(() -> api.uploads.containsKey("1VIVAyesterday") && today.exists());
        assertEquals(2, rows(api.uploads.get("1VIVAyesterday")));
        assertFalse(yesterday.exists());
        assertTrue(new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8).contains(",my_story,"));
    }

    /** The my_story rows of a usage log. */
    private static int rows(byte[] log) {
        // The -1 limit keeps trailing empty pieces, so the count is the number of markers:
        // "a,my_story,b,my_story," splits into 3 pieces and gives 2.
        return new String(log, StandardCharsets.UTF_8).split(",my_story,", -1).length - 1;
    }

    private static int rows(File log) {
        try {
            return rows(Files.readAllBytes(log.toPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
