/*
 * Exercises the home screen and the screens reached from it: the wheel of events, with taps told
 * apart from drags, the offline notice, special-event narrowing, the navigation icons, the map
 * list for signed-in and guest users, the profile with its blocked list, and the tutorial shown as
 * dialog fragments across several activities. home() starts Home and waits for the wheel to fill,
 * so later checks see loaded events. The tutorial tests chain activities through follow and find
 * each step's dialog with dialogOf.
 */
package com.bralelia.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralelia.viva.activities.BillBoardActivityNew;
import com.bralelia.viva.activities.EventDetailActivity;
import com.bralelia.viva.activities.EventListActivity;
import com.bralelia.viva.activities.EventNotificationActivity;
import com.bralelia.viva.activities.FollowingActivity;
import com.bralelia.viva.activities.HomeActivity;
import com.bralelia.viva.activities.MyEventsWithCalender;
import com.bralelia.viva.activities.MyStoryActivity;
import com.bralelia.viva.activities.AddFriendActivity;
import com.bralelia.viva.activities.UserProfile;
import com.bralelia.viva.circleview.TutorialCircleLayout;
import com.bralelia.viva.dialogs.FilterScreenDialog;
import com.bralelia.viva.dialogs.FinalWheelDialog;
import com.bralelia.viva.dialogs.FirstWheelDialog;
import com.bralelia.viva.dialogs.MapScreenDialog;
import com.bralelia.viva.dialogs.NotificationIconDialog;
import com.bralelia.viva.dialogs.NotificationScreenDialog;
import com.bralelia.viva.dialogs.ProfileIconDialog;
import com.bralelia.viva.dialogs.ProfileScreenDialog;
import com.bralelia.viva.maps.MapActivity;
import com.bralelia.viva.SharedPreferencesHelper.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTestBase {

    /**
     * The wheel is filled asynchronously, so this waits for its first child before returning Home.
     */
    private HomeActivity home() {
        HomeActivity home = start(HomeActivity.class);
        TutorialCircleLayout wheel = home.findViewById(R.id.circularLayout);
        waitFor(() -> wheel.getChildCount() > 0);
        return home;
    }

    /** Taps the wheel item that shows the focused event. */
    private static void tapFocusedItem(TutorialCircleLayout wheel) {
        // The focused item is taken to be the child with the greatest bottom edge, the lowest one
        // on screen. The wheel must have at least one child, otherwise item stays null.
        View item = null;
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View child = wheel.getChildAt(i);
            if (item == null || child.getBottom() > item.getBottom()) {
                item = child;
            }
        }
        // A DOWN and an UP at the same centre point, 50 ms apart, make the gesture a tap rather
        // than a drag.
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void wheelShowsTheEventsAndATapOpensOne() {
        signIn("2");
        HomeActivity home = home();
        TutorialCircleLayout wheel = home.findViewById(R.id.circularLayout);
        assertEquals(7, wheel.getChildCount());
        String focused = text(home, R.id.focusedEventName);
        tapFocusedItem(wheel);
        Intent detail = waitForStarted(home);
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The focused name is the event's name upper-cased.
        assertEquals(focused, api.eventName(detail.getStringExtra("eventId")).toUpperCase());
    }

    @Test
    public void draggingTheWheelBringsAnotherEventToTheFront() {
        // User 2 joins event 4 so that exactly one wheel item is an event the user goes to.
        api.call("/EventUsers/updateEventJoin.json", "token", signIn("2"), "event_id", "4");
        HomeActivity home = home();
        TutorialCircleLayout wheel = home.findViewById(R.id.circularLayout);
        String before = text(home, R.id.focusedEventName);
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() * 0.3f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 100, y, 0));
        // Ten moves of 20 pixels each cover the 200 pixels. After each move the wheel is measured
        // and laid out again so its children take their new positions.
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - 100 + i * 20, y, 0));
            wheel.measure(View.MeasureSpec.makeMeasureSpec(wheel.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(wheel.getHeight(), View.MeasureSpec.EXACTLY));
            wheel.layout(wheel.getLeft(), wheel.getTop(), wheel.getRight(), wheel.getBottom());
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + 100, y, 0));
        assertFalse(before.equals(text(home, R.id.focusedEventName)));
        // Ben goes to the winter market: only its title is yellow, wherever the drag took it.
        int yellow = home.getResources().getColor(R.color.yellowEventName);
        for (int i = 0; i < wheel.getChildCount(); i++) {
            TextView title = wheel.getChildAt(i).findViewById(R.id.eventName);
            // Each title carries its Event as a tag; it is yellow exactly when isUserGoing is 1.
            assertEquals(((com.bralelia.viva.models.Event) title.getTag()).isUserGoing == 1, title.getCurrentTextColor() == yellow);
        }
        // A drag is no tap: no event opens.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkHomeSaysSoAndLoadsOnATap() {
        signIn("2");
        // Going offline before Home starts makes it show the no-internet layout instead of
        // loading.
        setOnline(false);
        HomeActivity home = start(HomeActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_no_internet).getVisibility());
        assertEquals("Viva needs an internet\nconnection to show you events.", text(home, R.id.txt_no_internet));
        setOnline(true);
        home.findViewById(R.id.txt_tap_to_load).performClick();
        TutorialCircleLayout wheel = home.findViewById(R.id.circularLayout);
        waitFor(() -> wheel.getChildCount() == 7);
        assertEquals(View.GONE, home.findViewById(R.id.layout_no_internet).getVisibility());
    }

    @Test
    public void specialEventNarrowsTheWheel() {
        signIn("2");
        HomeActivity home = home();
        RecyclerView specials = home.findViewById(R.id.specialEventList);
        assertEquals(View.VISIBLE, specials.getVisibility());
        // measure(0, 0) means unspecified in both directions; the layout at 1000 by 200 then lets
        // the RecyclerView bind its first row.
        specials.measure(0, 0);
        specials.layout(0, 0, 1000, 200);
        View winterFest = specials.getChildAt(0);
        assertEquals("WINTER FEST", ((TextView) winterFest.findViewById(R.id.special_event_name)).getText().toString());
        winterFest.findViewById(R.id.specialEvent).performClick();
        TutorialCircleLayout wheel = home.findViewById(R.id.circularLayout);
        waitFor(() -> wheel.getChildCount() == 2);
        // Tapped again, the wheel shows every event.
        winterFest.findViewById(R.id.specialEvent).performClick();
        waitFor(() -> wheel.getChildCount() == 7);
    }

    @Test
    public void controlsOpenTheirScreens() {
        signIn("2");
        HomeActivity home = home();
        // controls and screens are parallel arrays: tapping controls[i] must start screens[i].
        int[] controls = {R.id.filterIcon, R.id.notificationIcon, R.id.profileIcon, R.id.storiesIcon, R.id.mapIcon};
        Class<?>[] screens = {EventListActivity.class, EventNotificationActivity.class, UserProfile.class, BillBoardActivityNew.class, MapActivity.class};
        for (int i = 0; i < controls.length; i++) {
            home.findViewById(controls[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void mapListsTheCachedEventsAndOnlyASignedInUserOpensThem() {
        signIn("2");
        home();
        // The map lists the seven events that home() cached, with names upper-cased.
        MapActivity map = start(MapActivity.class);
        ListView list = map.findViewById(R.id.eventList);
        assertEquals(7, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("JAZZ NIGHT", ((TextView) row.findViewById(R.id.event_name)).getText().toString());
        row.performClick();
        assertEquals(EventDetailActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // Marked as a guest, the map shows rows in light grey and a tap starts nothing.
        new SharedPreferencesHelper(app()).setGuest(true);
        MapActivity guestMap = start(MapActivity.class);
        View guestRow = guestMap.<ListView>findViewById(R.id.eventList).getAdapter().getView(0, null, list);
        assertEquals(app().getResources().getColor(R.color.Light_grey), ((TextView) guestRow.findViewById(R.id.event_name)).getCurrentTextColor());
        // The grey bottom line doesn't cover the row's texts.
        guestRow.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        guestRow.layout(0, 0, 320, guestRow.getMeasuredHeight());
        View line = guestRow.findViewById(R.id.map_event_item_view);
        assertTrue(line.getHeight() < guestRow.findViewById(R.id.event_name).getHeight() && line.getBottom() == guestRow.getHeight());
        guestRow.performClick();
        assertNull(shadowOf(guestMap).getNextStartedActivity());
    }

    @Test
    public void profileShowsTheUserOpensItsScreensAndUnblocks() {
        signIn("1");
        app().setUserData(com.bralelia.viva.utils.DataHolder.NAME, "Anna Berg");
        UserProfile profile = start(UserProfile.class);
        assertEquals("Anna Berg", text(profile, R.id.userName));
        // Each profile control, paired by index with its screen, starts that screen.
        int[] controls = {R.id.myEvents, R.id.following, R.id.addFriends, R.id.myStories};
        Class<?>[] screens = {MyEventsWithCalender.class, FollowingActivity.class, AddFriendActivity.class, MyStoryActivity.class};
        for (int i = 0; i < controls.length; i++) {
            profile.findViewById(controls[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
        ListView blocked = profile.findViewById(R.id.blockedList);
        // User 1 has one blocked user; the viewProfile control on that row asks to unblock.
        waitFor(() -> blocked.getAdapter().getCount() == 1);
        View row = blocked.getAdapter().getView(0, null, blocked);
        assertEquals("EVE", ((TextView) row.findViewById(R.id.firstName)).getText().toString().toUpperCase());
        row.findViewById(R.id.viewProfile).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to Unblock this user?", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        // Confirming removes the row, shows the empty notice and clears the block on the backend.
        confirm.findViewById(R.id.yes).performClick();
        waitFor(() -> blocked.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.noBlockedUsers).getVisibility());
        assertTrue(api.blockedBy("1").isEmpty());
        assertFalse(logKeeps(app().getUserData(com.bralelia.viva.utils.DataHolder.TOKEN)));
    }

    /**
     * Waits until a fragment of the given type has created its dialog, then returns that dialog.
     * If the fragment is gone by the second scan, the method throws AssertionError.
     */
    private static Dialog dialogOf(AppCompatActivity host, Class<? extends DialogFragment> type) {
        waitFor(() -> {
            for (android.support.v4.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null) {
                    return true;
                }
            }
            return false;
        });
        for (android.support.v4.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return ((DialogFragment) f).getDialog();
            }
        }
        throw new AssertionError();
    }

    @Test
    public void newUserIsWalkedThroughTheTutorialOnce() {
        signIn("1");
        // The controller is kept so the first Home can be paused and resumed later, which moves
        // the tutorial on to the map step.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();

        Dialog first = dialogOf(home, FirstWheelDialog.class);
        first.findViewById(R.id.nextText).performClick();
        // Each idleFor gives a step time to run before the next tap.
        idleFor(1000);
        first.findViewById(R.id.filterIcon).performClick();
        EventListActivity filter = (EventListActivity) follow(home);
        // Next on the filter step finishes the list screen.
        dialogOf(filter, FilterScreenDialog.class).findViewById(R.id.nextText).performClick();
        assertTrue(filter.isFinishing());

        controller.pause().resume();
        MapActivity map = (MapActivity) follow(home);
        dialogOf(map, MapScreenDialog.class).findViewById(R.id.nextText).performClick();
        // Each step starts a new Home, which shows the next one.
        HomeActivity second = (HomeActivity) follow(map);

        Dialog notificationIcon = dialogOf(second, NotificationIconDialog.class);
        idleFor(1000);
        notificationIcon.findViewById(R.id.notification).performClick();
        BillBoardActivityNew stories = (BillBoardActivityNew) follow(second);
        idleFor(700);
        dialogOf(stories, NotificationScreenDialog.class).findViewById(R.id.nextText).performClick();
        HomeActivity third = (HomeActivity) follow(stories);

        Dialog profileIcon = dialogOf(third, ProfileIconDialog.class);
        idleFor(1000);
        profileIcon.findViewById(R.id.profile).performClick();
        UserProfile profile = (UserProfile) follow(third);
        dialogOf(profile, ProfileScreenDialog.class).findViewById(R.id.nextText).performClick();
        HomeActivity last = (HomeActivity) follow(profile);

        dialogOf(last, FinalWheelDialog.class).findViewById(R.id.nextText).performClick();
        // Finishing the last step records status "1" on the backend.
        waitFor(() -> "1".equals(api.tutorialViewStatus("1")));
        idleFor(500);
        assertEquals(View.GONE, last.findViewById(R.id.tutorialOverlay).getVisibility());
        // No overlay is left on the Homes that back brings up.
        for (HomeActivity shown : new HomeActivity[] {home, second, third, last}) {
            assertTrue(shown.getSupportFragmentManager().getFragments().isEmpty());
        }

        // A new Home after completion shows no tutorial.
        HomeActivity again = home();
        idleFor(500);
        assertTrue(again.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void skipEndsTheTutorial() throws Exception {
        // Skip starts Home with CLEAR_TOP and finishes its own Home: only a Home in the standard
        // launch mode is then replaced by a new one.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app().getPackageManager().getActivityInfo(new ComponentName(app(), HomeActivity.class), 0).launchMode);
        // The replacement Home is reached with follow, and the stored tutorial value becomes 2
        // once skipped.
        signIn("1");
        HomeActivity home = home();
        dialogOf(home, FirstWheelDialog.class).findViewById(R.id.skip).performClick();
        assertTrue(home.isFinishing());
        HomeActivity replaced = (HomeActivity) follow(home);
        waitFor(() -> "1".equals(api.tutorialViewStatus("1")));
        assertEquals(2, new SharedPreferencesHelper(app()).getTutorial());
        assertFalse(replaced.findViewById(R.id.tutorialOverlay).getVisibility() == View.VISIBLE);
    }

    @Test
    public void skipOnTheProfileStepEndsTheTutorialOnTheMap() {
        signIn("1");
        // The isFromProfileIcon extra opens the profile at its tutorial step. Skip there starts
        // the next screen and marks the tutorial as seen on the backend.
        UserProfile profile = start(UserProfile.class, new Intent().putExtra("isFromProfileIcon", true));
        dialogOf(profile, ProfileScreenDialog.class).findViewById(R.id.skip).performClick();
        follow(profile);
        waitFor(() -> "1".equals(api.tutorialViewStatus("1")));
    }
}
