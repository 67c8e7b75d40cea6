/*
 * Robolectric tests that drive the billboard's notification strip against the test backend and
 * check what each answer leaves in the backend and on screen. Each test calls open() to sign in as
 * user 1, find a notification of a given link type, click its sender image and get the dialog this
 * opens. It then taps a button by its label with tap() and waits on the backend through api.
 * open() also stores billboard and adapter, which listed() and the later intent checks read, so
 * they always refer to the screen from the most recent open() call.
 */
package com.bralelia.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bralelia.viva.activities.BillBoardActivityNew;
import com.bralelia.viva.activities.EventDetailActivity;
import com.bralelia.viva.activities.FriendDetailActivity;
import com.bralelia.viva.activities.NotificationDetailActivity;
import com.bralelia.viva.activities.ViewMemberActivity;
import com.bralelia.viva.adapters.NotificationAdapter;
import com.bralelia.viva.models.Notifications;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NotificationActionsTest extends AppTestBase {

    private BillBoardActivityNew billboard;
    private NotificationAdapter adapter;

    /** Anna's notification strip, with the dialog of her notification of that type open. */
    private Dialog open(String linkType) throws Exception {
        // Each call replaces api with a newly started backend, which is why a test can open and
        // answer a notification of the same type several times.
        api = backend.Backend.start();
        signIn("1");
        billboard = start(BillBoardActivityNew.class);
        RecyclerView strip = billboard.findViewById(R.id.notificationHeaderList);
        // The loop below searches the full list, so it waits until the adapter has loaded all
        // eight notifications.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 8);
        adapter = (NotificationAdapter) strip.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.notification.get(i).link_type.equals(linkType)) {
                // A holder is created and bound by hand rather than taken from a laid-out row, so
                // a notification at any position can be clicked even if the strip never drew it.
                NotificationAdapter.NotificationViewHolder holder = adapter.onCreateViewHolder(strip, 0);
                adapter.onBindViewHolder(holder, i);
                holder.itemView.findViewById(R.id.userImage).performClick();
                String id = adapter.notification.get(i).notificationId;
                // Clicking the image reports the notification as viewed; waiting until the backend
                // has stored "1" makes sure that request finished before the dialog is used.
                waitFor(() -> api.notification(id).get("hasViewed").getAsString().equals("1"));
                // customDailog is the adapter's dialog field, set by the click above.
                return adapter.customDailog;
            }
        }
        // Reached only when no notification of that link type is in the strip, which fails the
        // test.
        throw new AssertionError("no " + linkType);
    }

    /**
     * Buttons are found by their text, not by their id, because each notification type shows its
     * own labels on the same three buttons.
     */
    private static void tap(Dialog dialog, String label) {
        for (int id : new int[]{R.id.allow, R.id.disallow, R.id.ignore}) {
            TextView button = dialog.findViewById(id);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Reads the adapter from the last open() call, so it sees the strip as that screen holds it
     * after an answer.
     */
    private boolean listed(String linkType) {
        for (Notifications n : adapter.notification) {
            if (n.link_type.equals(linkType) && n.senderId.equals("4")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void followRequestIsApprovedOrRefusedAndTheSenderFollowedBack() throws Exception {
        Dialog request = open("followRequest");
        tap(request, "Approve");
        // An answered request leaves the strip; waiting for that also waits for the backend reply.
        waitFor(() -> !listed("followRequest"));
        assertTrue(api.isFollowing("4", "1"));
        // The dialog that was answered shows the new text in place of the request text.
        assertEquals("Dev Patel now follows you.", ((TextView) request.findViewById(R.id.notificationDescription)).getText().toString());

        tap(open("followRequest"), "Ignore");
        // Ignore asks for confirmation in a second dialog, and only its yes button sends the
        // refusal.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitFor(() -> !listed("followRequest"));
        assertFalse(api.isFollowing("4", "1"));

        Dialog followBack = open("followRequest");
        tap(followBack, "Follow");
        // Dev's account is private: he gets a request.
        waitFor(() -> ((TextView) followBack.findViewById(R.id.ignore)).getText().toString().equals("Pending"));
        // The follow back leaves a pending request from user 1 to user 4 rather than a follow.
        assertTrue(api.hasRequest("1", "4"));
    }

    @Test
    public void eventSuggestionIsAllowedOrNot() throws Exception {
        tap(open("eventSuggestion"), "Invite");
        // Waits for both the stored invitation and the removal from the strip, since each comes
        // from its own step.
        waitFor(() -> api.isInvited("3", "4") && adapter.getItemCount() < 8);
        // Only the answered notification leaves the strip ("Carla Diaz is going" links the same
        // event), and it isn't listed again.
        assertEquals(7, adapter.getItemCount());
        // A fresh billboard reloads the strip from the same backend, showing the removal was
        // stored and not only applied to the old adapter.
        RecyclerView again = start(BillBoardActivityNew.class).findViewById(R.id.notificationHeaderList);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() > 0);
        assertEquals(7, again.getAdapter().getItemCount());
        tap(open("eventSuggestion"), "Ignore");
        // Ignore stores action 0 on the notification n4, and no invitation is created.
        waitFor(() -> api.notification("n4").get("action").getAsInt() == 0);
        assertFalse(api.isInvited("3", "4"));
    }

    @Test
    public void invitationIsAnsweredGoingInterestedOrIgnored() throws Exception {
        tap(open("eventInvitation"), "Going");
        waitFor(() -> api.isGoing("1", "1"));
        tap(open("eventInvitation"), "Interested");
        waitFor(() -> api.isInterested("1", "1"));
        // Answering Interested must not also record the user as going.
        assertFalse(api.isGoing("1", "1"));
        tap(open("eventInvitation"), "Ignore");
        waitFor(() -> !api.isInvited("1", "1"));
    }

    @Test
    public void notificationsOpenWhatTheyReferTo() throws Exception {
        // A click on the row body, not on a dialog button, opens what the notification refers to.
        open("eventUpdate").findViewById(R.id.notificationItems).performClick();
        Intent event = waitForStarted(billboard);
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        // Opening the event clears the sticky flag of notification n5 in the backend.
        assertEquals(0, api.notification("n5").get("sticky").getAsInt());

        open("FollowUser").findViewById(R.id.notificationItems).performClick();
        // Each open() starts its own billboard, so this reads the intent started from the newest
        // screen.
        Intent profile = shadowOf(billboard).getNextStartedActivity();
        assertEquals(FriendDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("6", profile.getStringExtra("friendId"));

        tap(open("eventPost"), "View Post");
        Intent post = shadowOf(billboard).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("p1", post.getStringExtra("post_id"));

        tap(open("eventJoin"), "View list of users");
        Intent members = shadowOf(billboard).getNextStartedActivity();
        assertEquals(ViewMemberActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("3", members.getStringExtra("event_id"));
    }
}
