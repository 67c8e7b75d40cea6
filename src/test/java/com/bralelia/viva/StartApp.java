/*
 * Drives the app in Robolectric from SplashActivity to whichever screen it settles on. The splash
 * is built and set up, and the main looper's clock is advanced by the splash delay. nextScreen
 * then turns the activity the splash started into a live one. If an email property is given and
 * that screen has an email field, the test fills the form, clicks login, waits for a started
 * activity and follows it. The looper is then pumped for about three seconds. printTexts walks the
 * decor view, and the same view is drawn into a bitmap that is saved as a PNG.
 */
package com.bralelia.viva;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralelia.viva.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): starts the backend stand-in and the app from its launcher
 * activity, follows it to the screen it shows, prints that screen's texts and writes a PNG of it
 * to target/screen.png. With -Demail=... -Dpassword=... it signs in on the sign-in screen first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the looper's clock by SPLASH_TIME lets the splash's delayed work run and start
        // its next activity; without it, nextScreen finds no started intent and returns the splash
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_TIME));
        screen = nextScreen(screen);
        String email = System.getProperty("email");
        // Sign-in runs only when the reached screen has an email field, so a screen without the
        // form is left as it is even when the property is set.
        if (email != null && screen.findViewById(R.id.email) != null) {
            ((EditText) screen.findViewById(R.id.email)).setText(email);
            ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.btnLogin).performClick();
            // A second local is needed because the lambda can only capture effectively final
            // variables, and screen is reassigned below.
            Activity from = screen;
            // The login result comes back asynchronously, so this polls for a started activity;
            // peek leaves the intent queued so nextScreen can still take it.
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            screen = nextScreen(screen);
        }
        // Let the screen's requests come back.
        long end = System.currentTimeMillis() + 3000;
        // Each round both idles the main looper, which runs posted main-thread work, and sleeps
        // the real thread so background threads get wall-clock time: 3000 ms in 50 ms steps is
        // about 60 rounds.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // The size comes from the decor view's layout after setup; createBitmap rejects a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    /**
     * Takes and removes the next started intent; null means the activity started nothing, so it
     * stays current. Otherwise the class named by the intent's component is loaded and built with
     * that same intent so its extras reach it. asSubclass throws ClassCastException if the class
     * is not an Activity.
     */
    private static Activity nextScreen(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return from;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Depth-first walk; a view that is not VISIBLE skips its whole subtree, so children of a
     * hidden group are never printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint: an empty field whose hint is "Email" prints "[Email]", and a
            // view with neither text nor hint yields "" and is skipped; line breaks become spaces
            // so each view prints on one line.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown.replace("\n", " "));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
