/*
 * Robolectric tests for the screens that list, find and follow other members, invite them to an
 * event or share a story with them. Each test signs in through AppTestBase, adds members or
 * follows through api where it needs more data, drives the screen and checks both the views and
 * the backend. Grids and lists are measured and laid out by hand where a test needs their child
 * views, since nothing else draws them here.
 */
package com.bralelia.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bralelia.viva.activities.AddFriendActivity;
import com.bralelia.viva.activities.FollowingActivity;
import com.bralelia.viva.activities.FriendDetailActivity;
import com.bralelia.viva.activities.FriendsListForFacebook;
import com.bralelia.viva.activities.InviteFriendsActivity;
import com.bralelia.viva.models.Friend;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PeopleTest extends AppTestBase {

    @Test
    public void followingIsPagedSearchedAndOpensMembers() {
        String token = signIn("1");
        // Ten members are added and followed through the backend API with the signed-in token, so
        // the following grid has more than one page.
        for (int i = 0; i < 10; i++) {
            api.addUser("u" + i, "Member", "Number" + i);
            api.call("/Userfollows/followUser.json", "token", token, "following_user_id", "u" + i);
        }
        FollowingActivity following = start(FollowingActivity.class);
        GridView grid = following.findViewById(R.id.event_list);
        // The first load shows ten members; the scroll below brings the total to 12.
        waitFor(() -> grid.getAdapter().getCount() == 10);
        // A page asked for offline is asked for again by the next scroll.
        setOnline(false);
        following.isScrollCompleted();
        // Without this second scroll after coming back online the failed page is never asked for
        // again and the grid stays at 10.
        setOnline(true);
        following.isScrollCompleted();
        waitFor(() -> grid.getAdapter().getCount() == 12);

        EditText search = following.findViewById(R.id.searchEvents);
        search.setText("zzq");
        // A search with no matches replaces the grid with an error message that quotes the query.
        waitFor(() -> text(following, R.id.txt_error_message).equals("No one you follow matches \"zzq\"."));
        search.setText("carla");
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Carla Diaz", ((Friend) grid.getAdapter().getItem(0)).name);
        // Tapping a grid cell opens that member's detail with the member's id as friendId.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent member = shadowOf(following).getNextStartedActivity();
        assertEquals(FriendDetailActivity.class.getName(), member.getComponent().getClassName());
        assertEquals("3", member.getStringExtra("friendId"));
        following.findViewById(R.id.crossIcon).performClick();
        // Clearing the search restores all 12 members at once, checked without waiting, so no new
        // request is needed.
        assertEquals(12, grid.getAdapter().getCount());
    }

    @Test
    public void noOneFollowedLeadsToAddingFriends() {
        // User 4 follows no one, so the empty view shows instead of the grid.
        signIn("4");
        FollowingActivity following = start(FollowingActivity.class);
        View empty = following.findViewById(R.id.null_data_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        following.findViewById(R.id.null_data_view).performClick();
        assertEquals(AddFriendActivity.class.getName(), shadowOf(following).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberIsFollowedAndUnfollowed() {
        signIn("1");
        // Member 6 is opened by id, so the screen loads that member's profile from the backend.
        FriendDetailActivity finn = start(FriendDetailActivity.class, new Intent().putExtra("friendId", "6"));
        waitFor(() -> text(finn, R.id.friendName).equals("Finn Lund"));
        assertEquals("FOLLOW", text(finn, R.id.follow));
        finn.findViewById(R.id.follow).performClick();
        // The button's text follows the backend reply, and a second tap unfollows with the same
        // button.
        waitFor(() -> text(finn, R.id.follow).equals("FOLLOWING"));
        assertTrue(api.isFollowing("1", "6"));
        finn.findViewById(R.id.follow).performClick();
        waitFor(() -> text(finn, R.id.follow).equals("FOLLOW"));
        assertFalse(api.isFollowing("1", "6"));
    }

    @Test
    public void contactsArePickedFilteredAndFollowed() {
        signIn("5");
        // The contacts provider is registered before the screen starts, so the screen reads its
        // three contacts when it loads.
        Robolectric.buildContentProvider(TestContactsProvider.class).create("com.android.contacts");
        AddFriendActivity add = start(AddFriendActivity.class);
        ListView contacts = add.findViewById(R.id.contactList);
        assertEquals(3, contacts.getAdapter().getCount());
        add.<EditText>findViewById(R.id.searchContacts).setText("finn");
        // Typing in the search filters the list at once, without a request.
        assertEquals(1, contacts.getAdapter().getCount());
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.itemView).performClick();
        add.<EditText>findViewById(R.id.searchContacts).setText("");
        // With the filter cleared, row 0 is a different contact from the one picked above, so two
        // contacts are now selected.
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.itemView).performClick();
        add.findViewById(R.id.nextBtnToolbar).performClick();
        waitFor(add::isFinishing);
        // Ben by his email and Finn by his number; Eve already followed neither.
        assertTrue(api.isFollowing("5", "2"));
        assertTrue(api.isFollowing("5", "6"));
        assertEquals("You now follow 2 friends.", toastText());
    }

    @Test
    public void facebookFriendsWhoUseTheAppAreFollowed() {
        signIn("1");
        // The screen checks for the INTERNET permission before it loads the friend list.
        shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET);
        AddFriendActivity add = start(AddFriendActivity.class);
        add.findViewById(R.id.facebookFriends).performClick();
        FriendsListForFacebook facebook = (FriendsListForFacebook) follow(add);
        ListView list = facebook.findViewById(R.id.event_list);
        // Ben, Dev and Finn use the app; Zoe doesn't.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Measuring and laying out the list creates its child rows, which getChildAt needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 800);
        // Tapping Dev changes Dev's row, not Finn's.
        list.getChildAt(1).findViewById(R.id.contactView).performClick();
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.status_view).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.status_view).getVisibility());
        // Dev's row, handed to Finn, shows Finn's icon.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, list.getChildAt(1), list).findViewById(R.id.status_view).getVisibility());
        // Select all picks every listed friend before next sends the follows.
        facebook.findViewById(R.id.selectAll).performClick();
        facebook.findViewById(R.id.nextBtnToolbar).performClick();
        waitFor(facebook::isFinishing);
        // The stored session token must not turn up in what the app logs while it sends the
        // follows.
        assertFalse(logKeeps(app().getUserData(com.bralelia.viva.utils.DataHolder.TOKEN)));
        assertTrue(api.isFollowing("1", "4"));
        assertTrue(api.isFollowing("1", "6"));
    }

    @Test
    public void friendsAreInvitedToAnEventOrGetAStoryWhenTheyCanBe() {
        String token = signIn("1");
        // Anna follows 16: Ben, Carla and 14 more.
        for (int i = 0; i < 14; i++) {
            api.addUser("f" + i, "Friend", "Number" + i);
            api.call("/Userfollows/followUser.json", "token", token, "following_user_id", "f" + i);
        }
        // Event 3 is the event the chosen friends are invited to.
        InviteFriendsActivity invite = start(InviteFriendsActivity.class, new Intent().putExtra("event_id", "3"));
        RecyclerView grid = invite.findViewById(R.id.friendGrid);
        waitFor(() -> grid.getAdapter().getItemCount() == 16);
        // The grid is laid out so its cells exist as child views that can be clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 800);
        // Ben is already invited: tapping him says so. His cell, handed to Carla, answers her taps.
        View cell = grid.getChildAt(0);
        cell.performClick();
        assertEquals("Already invited.", toastText());
        ((RecyclerView.Adapter) grid.getAdapter()).bindViewHolder(grid.getChildViewHolder(cell), 1);
        assertTrue(cell.isEnabled());
        grid.getChildAt(1).performClick();
        invite.findViewById(R.id.nextBtnToolbar).performClick();
        waitFor(invite::isFinishing);
        // The tap on the second cell invited member 3 to event 3.
        assertTrue(api.isInvited("3", "3"));

        // In share mode the same screen sends story 203 to the chosen friends instead of inviting
        // them.
        InviteFriendsActivity share = start(InviteFriendsActivity.class, new Intent().putExtra("isShare", true).putExtra("storyId", "203"));
        RecyclerView friends = share.findViewById(R.id.friendGrid);
        waitFor(() -> friends.getAdapter().getItemCount() == 16);
        friends.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        friends.layout(0, 0, 320, 800);
        friends.getChildAt(0).performClick();
        share.findViewById(R.id.nextBtnToolbar).performClick();
        waitFor(share::isFinishing);
        assertEquals("The story has been shared with 1 friend.", toastText());
    }
}
