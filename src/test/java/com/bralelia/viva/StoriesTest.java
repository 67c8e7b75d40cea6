/*
 * Robolectric tests of the story screens: billboard, search, my stories, the two-step story editor
 * and story detail menus. Each test signs in a fixture user, seeds data through api.call, opens
 * screens with start or follow, and polls adapters with waitFor until asynchronous loads arrive.
 * Paging is triggered by measuring and laying out a list at a fixed size and scrolling far past
 * its end, because a RecyclerView binds rows and reports scrolls only after layout. Results are
 * checked both in the UI and by asking the api object again. Menus and confirmations are found
 * through the latest shown dialog, so each must be reopened before the next click.
 */
package com.bralelia.viva;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bralelia.viva.activities.BillBoardActivityNew;
import com.bralelia.viva.activities.HomeActivity;
import com.bralelia.viva.activities.InviteFriendsActivity;
import com.bralelia.viva.activities.MyStoryActivity;
import com.bralelia.viva.activities.StoryDetailActivity;
import com.bralelia.viva.models.Stories;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.activities.NewStoryActivity;
import com.bralelia.viva.activities.NewStoryStep2;
import com.bralelia.viva.activities.SearchStoryActivity;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class StoriesTest extends AppTestBase {

    /** Stories shown by the billboard's list (header and footer left out). */
    private static int stories(ListView list) {
        // When a ListView has headers or footers, its adapter is the wrapping
        // HeaderViewListAdapter, whose count includes them; for example, one header, ten stories
        // and one footer give 12 - 1 - 1 = 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void billboardPagesFiltersAndRefreshesTheUsersStories() throws Exception {
        signIn("1");
        // Ben and Carla share 6 stories with Anna: 14 notifications, two pages.
        for (String[] share : new String[][]{{"2", "207"}, {"2", "208"}, {"2", "209"}, {"2", "210"}, {"3", "202"}, {"3", "1"}}) {
            // Each pair is the sharing user's id and a story id; every share is made with that
            // user's own session and is sent to user 1.
            api.call("/Stories/shareStory.json", "token", api.signIn(share[0]), "story_id", share[1], "friend_ids", "1");
        }
        BillBoardActivityNew billboard = start(BillBoardActivityNew.class);
        ListView list = billboard.findViewById(R.id.stories_list);
        // The first page holds 10 stories, and the notification strip also starts with 10 of the
        // 14 notifications.
        waitFor(() -> stories(list) == 10);
        RecyclerView strip = billboard.findViewById(R.id.notificationHeaderList);
        assertEquals(10, strip.getAdapter().getItemCount());
        // With a fixed 320x100 size the strip lays out its rows, so the huge horizontal scroll
        // reaches the end and loads the second notification page, taking the count from 10 to 14.
        strip.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 320, 100);
        strip.scrollBy(100000, 0);
        waitFor(() -> strip.getAdapter().getItemCount() == 14);
        // The wait and the assert show that paging notifications leaves the story list at its
        // first page of 10.
        idleFor(500);
        assertEquals(10, stories(list));

        // Calling the billboard's scroll-completed hook directly stands in for reaching the list's
        // end and loads the next page of stories.
        billboard.isScrollCompleted();
        // Anna's own 2 stories, Ben's 14 and Carla's 1; not Eve's, whom she doesn't follow.
        waitFor(() -> stories(list) == 17);
        assertEquals(14, strip.getAdapter().getItemCount());

        // The filter works on the loaded list as the text changes: both counts are asserted at
        // once, with no wait, and clearing the text restores all 17.
        billboard.findViewById(R.id.storiesSearch).performClick();
        EditText search = billboard.findViewById(R.id.storiesEdittext);
        search.setText("jazz");
        assertEquals(2, stories(list));
        search.setText("");
        assertEquals(17, stories(list));

        // The story is added at the backend after the list has loaded, so only the refresh can
        // bring it in.
        api.call("/Stories/add.json", "token", app().getUserData(com.bralelia.viva.utils.DataHolder.TOKEN), "title", "Fresh", "post", "Just written", "link", "", "is_draft", "0");
        pullToRefresh(billboard.findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> !((SwipeRefreshLayout) billboard.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        // A refresh goes back to the first page: 10 stories, newest first, so the index right
        // after the header holds the new one.
        assertEquals(10, stories(list));
        assertEquals("Fresh", ((com.bralelia.viva.models.Stories) list.getAdapter().getItem(list.getHeaderViewsCount())).storyTitle);
    }

    @Test
    public void emptyBillboardOffersANewStory() throws Exception {
        String token = signIn("4");
        api.call("/Stories/add.json", "token", token, "title", "Only one", "post", "Soon gone", "link", "", "is_draft", "0");
        BillBoardActivityNew billboard = start(BillBoardActivityNew.class);
        ListView list = billboard.findViewById(R.id.stories_list);
        waitFor(() -> stories(list) == 1);
        // Dev deletes it elsewhere: a refresh finds nothing and offers a new story.
        String id = api.call("/Stories/myStories/page:1.json", "token", token).getAsJsonArray("response").get(0).getAsJsonObject().get("storyId").getAsString();
        api.call("/Stories/delete.json", "token", token, "story_id", id);
        // After the delete, the refresh returns no stories, which the screen shows through its
        // empty-data view.
        pullToRefresh(billboard.findViewById(R.id.swipe_refresh_layout));
        View empty = billboard.findViewById(R.id.null_data_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        billboard.findViewById(R.id.null_data_text).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the click just before it.
        Intent next = shadowOf(billboard).getNextStartedActivity();
        assertEquals(NewStoryActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Returns whichever dialog was shown last; call it right after the click that opens the
     * dialog, or an older one comes back.
     */
    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void searchFindsStoriesByKeywordPageByPage() throws Exception {
        signIn("1");
        BillBoardActivityNew billboard = start(BillBoardActivityNew.class);
        billboard.findViewById(R.id.homeSearch).performClick();
        Intent opened = shadowOf(billboard).getNextStartedActivity();
        assertEquals(SearchStoryActivity.class.getName(), opened.getComponent().getClassName());
        // The billboard hands the search screen a screenshot through the "bmp" extra, a path to a
        // file that must already exist.
        assertTrue(new File(opened.getStringExtra("bmp")).exists());
        // The screenshot stays in the app's own storage.
        assertFalse(opened.getStringExtra("bmp").startsWith(android.os.Environment.getExternalStorageDirectory().getPath()));

        // Opened offline, the screen loads once the connection is back and the user taps.
        setOnline(false);
        // The screen is started while offline; back online, a tap on the no-connection text makes
        // it retry.
        SearchStoryActivity search = start(SearchStoryActivity.class, opened);
        setOnline(true);
        search.findViewById(R.id.txt_no_internet).performClick();
        RecyclerView results = search.findViewById(R.id.stories_list);
        search.<EditText>findViewById(R.id.searchEvents).setText("city note");
        // A header, then the first page of Ben's twelve city notes.
        waitFor(() -> results.getAdapter().getItemCount() == 11);
        results.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 320, 400);
        // After a fixed 320x400 layout the large scroll passes the last row, which loads the
        // second page.
        results.scrollBy(0, 100000);
        waitFor(() -> results.getAdapter().getItemCount() == 13);
        // Cleared, the screen is as it opened: the hint, and no list.
        search.<EditText>findViewById(R.id.searchEvents).setText("");
        waitFor(() -> results.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.firstText).getVisibility());
        assertEquals("Search Stories here.", text(search, R.id.txt_after_loading));
        search.<EditText>findViewById(R.id.searchEvents).setText("xylophone");
        waitFor(() -> text(search, R.id.txt_after_loading).equals("No stories found."));
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.firstText).getVisibility());

        search.findViewById(R.id.myStoriesBtn).performClick();
        assertEquals(MyStoryActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        search.findViewById(R.id.createStoryBtn).performClick();
        assertEquals(NewStoryActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // Left while the search waits for typing to pause: no search runs after the screen is gone.
        org.robolectric.android.controller.ActivityController<SearchStoryActivity> left = org.robolectric.Robolectric.buildActivity(SearchStoryActivity.class, opened).setup();
        RecyclerView none = left.get().findViewById(R.id.stories_list);
        int before = none.getAdapter().getItemCount();
        left.get().<EditText>findViewById(R.id.searchEvents).setText("city note");
        left.pause().stop().destroy();
        // The condition only turns true after three seconds, so a delayed search that was still
        // going to run has had time to change the count.
        long later = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(before, none.getAdapter().getItemCount());
    }

    @Test
    public void myStoriesArePagedAndRefreshed() throws Exception {
        String token = signIn("1");
        // Nine new stories plus two the user already has make 11: the first page shows 10, and
        // scrolling adds the eleventh.
        for (int i = 0; i < 9; i++) {
            api.call("/Stories/add.json", "token", token, "title", "Note " + i, "post", "Text " + i, "link", "", "is_draft", "0");
        }
        MyStoryActivity mine = start(MyStoryActivity.class);
        RecyclerView list = mine.findViewById(R.id.stories_list);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        api.call("/Stories/add.json", "token", token, "title", "Newest", "post", "Text", "link", "", "is_draft", "0");
        pullToRefresh(mine.findViewById(R.id.swipe_refresh_layout));
        // A refresh reloads only the first page, so the count falls back to 10; the check also
        // waits for the refresh indicator to stop.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !((SwipeRefreshLayout) mine.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        // A session the backend no longer knows sends the user to sign-in.
        app().setUserData(DataHolder.TOKEN, "expired");
        assertSentToSignIn(start(MyStoryActivity.class));
    }

    /**
     * Opens step one with the given extras, taps next and follows to step two; the cast fails if
     * some other screen was started.
     */
    private NewStoryStep2 step2(Intent step1Extras) {
        NewStoryActivity step1 = start(NewStoryActivity.class, step1Extras);
        step1.findViewById(R.id.nextBtnToolbar).performClick();
        return (NewStoryStep2) follow(step1);
    }

    @Test
    public void newStoryIsPublishedOrDraftedAndEditsUpdateIt() {
        String token = signIn("1");
        NewStoryStep2 step2 = step2(new Intent());
        step2.<EditText>findViewById(R.id.storyTitle).setText("Picnic");
        step2.findViewById(R.id.nextBtnToolbar).performClick();
        // A title with an empty post stops at validation: no screen starts, and the error is set
        // on the post field.
        assertEquals("Please enter post description.", step2.<EditText>findViewById(R.id.storyPost).getError().toString());
        step2.<EditText>findViewById(R.id.storyPost).setText("Yay");
        step2.findViewById(R.id.nextBtnToolbar).performClick();
        // A successful publish goes on to the billboard.
        ListView board = ((BillBoardActivityNew) follow(step2)).findViewById(R.id.stories_list);
        waitFor(() -> stories(board) > 0);
        // Builds the row for the first story, just after the header; the title is shown in
        // capitals, so "Picnic" appears as "PICNIC".
        View row = board.getAdapter().getView(board.getHeaderViewsCount(), null, board);
        assertEquals("PICNIC", ((android.widget.TextView) row.findViewById(R.id.storyTitle)).getText().toString());

        NewStoryStep2 draft = step2(new Intent());
        draft.<EditText>findViewById(R.id.storyTitle).setText("Later");
        draft.<EditText>findViewById(R.id.storyPost).setText("Not ready yet.");
        // Saving asks for confirmation first; the positive button of the shown alert confirms it.
        draft.findViewById(R.id.save).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStarted(draft);
        // The saved story is read back from the backend; isDraft 1 marks it as a draft, not a
        // published story.
        JsonObject saved = firstStory(token, "Stories/myStories");
        assertEquals(1, saved.get("isDraft").getAsInt());

        // Edit the draft from my stories' menu, and publish it.
        MyStoryActivity mine = start(MyStoryActivity.class);
        RecyclerView list = mine.findViewById(R.id.stories_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // A tall 2000-pixel layout makes the rows bind, so getChildAt(0) exists and its options
        // button can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        list.getChildAt(0).findViewById(R.id.storyOptions).performClick();
        // The draft's menu opens the editor again at step one, loaded with the story.
        latestDialog().findViewById(R.id.postDraft).performClick();
        NewStoryActivity step1 = (NewStoryActivity) follow(mine);
        step1.findViewById(R.id.nextBtnToolbar).performClick();
        NewStoryStep2 edit = (NewStoryStep2) follow(step1);
        assertEquals("Later", edit.<EditText>findViewById(R.id.storyTitle).getText().toString());
        edit.<EditText>findViewById(R.id.storyPost).setText("Ready now.");
        edit.findViewById(R.id.nextBtnToolbar).performClick();
        waitForStarted(edit);
        JsonObject published = firstStory(token, "Stories/myStories");
        // The same storyId proves the edit updated the draft in place rather than adding a second
        // story; isDraft 0 shows it is now published.
        assertEquals(saved.get("storyId").getAsString(), published.get("storyId").getAsString());
        assertEquals(0, published.get("isDraft").getAsInt());
        assertEquals("Ready now.", published.get("storyDescription").getAsString());
    }

    /**
     * The call name is turned into a first-page path: "Stories/myStories" becomes
     * "/Stories/myStories/page:1.json"; the first entry of "response" is returned.
     */
    private JsonObject firstStory(String token, String call) {
        return api.call("/" + call + "/page:1.json", "token", token).getAsJsonArray("response").get(0).getAsJsonObject();
    }

    /** Opens the detail of a story of my stories (own) or of a search (others'), from its title. */
    private StoryDetailActivity detailFromSearch(String keyword) {
        // The search screen is given "none" as its screenshot extra because no billboard
        // screenshot exists in this flow.
        SearchStoryActivity search = start(SearchStoryActivity.class, new Intent(app(), SearchStoryActivity.class).putExtra("bmp", "none"));
        RecyclerView results = search.findViewById(R.id.stories_list);
        search.<EditText>findViewById(R.id.searchEvents).setText(keyword);
        // Two items are the header plus a single match, so index 1 is that match's row.
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        results.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 320, 2000);
        results.getChildAt(1).findViewById(R.id.storyTitle).performClick();
        return (StoryDetailActivity) follow(search);
    }

    /**
     * Each open shows a new menu dialog, so the one returned is the current menu, not an older one
     * that was already used.
     */
    private Dialog options(StoryDetailActivity detail) {
        detail.findViewById(R.id.storyOptions).performClick();
        return latestDialog();
    }

    @Test
    public void ownStoryDetailSharesEditsAndDeletes() {
        String token = signIn("1");
        StoryDetailActivity detail = detailFromSearch("board game");
        // The title is upper-cased before the check, so it passes whether the screen shows it in
        // capitals or not.
        assertTrue(text(detail, R.id.storyTitle).toUpperCase().contains("MY BOARD GAME PICKS"));
        android.widget.TextView title = detail.findViewById(R.id.storyTitle);
        // The white title stands on a coloured bar.
        assertTrue(title.getCurrentTextColor() != ((android.graphics.drawable.ColorDrawable) title.getBackground()).getColor());
        Dialog menu = options(detail);
        // On the user's own story the report item is hidden; on another user's story the delete
        // item is hidden instead.
        assertEquals(View.GONE, menu.findViewById(R.id.report).getVisibility());
        menu.findViewById(R.id.shareToViva).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(InviteFriendsActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("isShare", false));
        options(detail).findViewById(R.id.shareToOtherApps).performClick();
        // Sharing to other apps starts a chooser; the intent being shared is carried inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
        options(detail).findViewById(R.id.editStory).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewStoryActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("203", edit.getStringExtra("storyId"));
        // Opening step one with the edit intent switches the toolbar title to edit mode.
        assertEquals("EDIT STORY", text(start(NewStoryActivity.class, edit), R.id.titleToolbar));

        options(detail).findViewById(R.id.deleteStory).performClick();
        // Deletion needs the yes button of a confirmation dialog.
        latestDialog().findViewById(R.id.yes).performClick();
        // Only Anna's draft is left; the screen already finished on the share, so the backend is asked.
        waitFor(() -> api.call("/Stories/myStories/page:1.json", "token", token).getAsJsonArray("response").size() == 1);
    }

    @Test
    public void othersStoryDetailOpensItsLinkAndIsReported() {
        signIn("1");
        StoryDetailActivity detail = detailFromSearch("best jazz");
        Dialog menu = options(detail);
        assertEquals(View.GONE, menu.findViewById(R.id.deleteStory).getVisibility());
        menu.findViewById(R.id.goToWebsite).performClick();
        Intent link = shadowOf(detail).getNextStartedActivity();
        // The website item opens the story's link as the started intent's data.
        assertEquals("https://api.viva.example/files/jazz.html", link.getDataString());
        // The user's name is set just before sharing, so the share text is built from it.
        app().setUserData(DataHolder.NAME, "Anna Berg");
        options(detail).findViewById(R.id.shareToOtherApps).performClick();
        Intent shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Anna shares Ben's story: the text names her.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Anna Berg wants to share Best jazz in town"));

        // A session the backend no longer knows sends the user to sign-in.
        String token = app().getUserData(DataHolder.TOKEN);
        app().setUserData(DataHolder.TOKEN, "expired");
        // The report flow has three steps: the menu item, a yes confirmation, then a reason dialog
        // whose addPost sends it; with the expired token, sending leads to sign-in.
        options(detail).findViewById(R.id.report).performClick();
        latestDialog().findViewById(R.id.yes).performClick();
        latestDialog().<EditText>findViewById(R.id.post).setText("Spam");
        latestDialog().findViewById(R.id.addPost).performClick();
        assertSentToSignIn(detail);
        // The real token is put back so the second report reaches the backend.
        app().setUserData(DataHolder.TOKEN, token);

        options(detail).findViewById(R.id.report).performClick();
        latestDialog().findViewById(R.id.yes).performClick();
        Dialog why = latestDialog();
        why.<EditText>findViewById(R.id.post).setText("Spam");
        why.findViewById(R.id.addPost).performClick();
        // Exactly one recorded report also shows that the attempt with the expired token recorded
        // nothing.
        waitFor(() -> api.reports().size() == 1);
        assertEquals("201", api.reports().get(0).get("story_id").getAsString());
        assertEquals("Spam", api.reports().get(0).get("message").getAsString());
    }

    @Test
    public void eventStoryMenuMarksInterestAndGoingAtTheBackendAndInTheCache() throws Exception {
        signIn("1");
        // Opening home first fills the events cache that cachedEvent reads.
        home();
        BillBoardActivityNew billboard = start(BillBoardActivityNew.class);
        ListView list = billboard.findViewById(R.id.stories_list);
        waitFor(() -> stories(list) == 10);
        // The loop keeps the index of the last item flagged as an event.
        int jazz = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Stories && ((Stories) item).isEvent == 1) {
                jazz = i;
            }
        }
        View row = list.getAdapter().getView(jazz, null, list);
        row.findViewById(R.id.storyOptions).performClick();
        latestDialog().findViewById(R.id.going).performClick();
        // Going also marks the user as interested: both flags become 1 in the cached events JSON,
        // and the backend's event detail agrees.
        waitFor(() -> cachedEvent("1").optInt("isUserGoing") == 1);
        assertEquals(1, cachedEvent("1").optInt("isUserInterested"));
        assertTrue(api.call("/Events/eventDetail.json", "token", app().getUserData(DataHolder.TOKEN), "event_id", "1")
                .getAsJsonObject("response").get("isUserGoing").getAsInt() == 1);

        // In search, a share that failed (expired session) doesn't turn the next going into a share.
        SearchStoryActivity search = start(SearchStoryActivity.class, new Intent(app(), SearchStoryActivity.class).putExtra("bmp", "none"));
        RecyclerView results = search.findViewById(R.id.stories_list);
        search.<EditText>findViewById(R.id.searchEvents).setText("jazz night");
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        results.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 320, 2000);
        String token = app().getUserData(DataHolder.TOKEN);
        // Sharing with a rejected token fails; after the token is restored, tapping going must
        // still act as going, and the toast shows the earlier going was kept.
        app().setUserData(DataHolder.TOKEN, "expired");
        results.getChildAt(1).findViewById(R.id.storyOptions).performClick();
        latestDialog().findViewById(R.id.shareEvent).performClick();
        idleFor(1000);
        app().setUserData(DataHolder.TOKEN, token);
        results.getChildAt(1).findViewById(R.id.storyOptions).performClick();
        latestDialog().findViewById(R.id.going).performClick();
        waitForToast("Already going to this event.");
    }

    private HomeActivity home() {
        HomeActivity home = start(HomeActivity.class);
        // Home is ready once DataHolder.eventArrayList holds the 7 fixture events and the cached
        // events string is non-empty.
        waitFor(() -> DataHolder.eventArrayList.size() == 7 && app().getUserData(DataHolder.EVENTS).length() > 0);
        return home;
    }

    /**
     * Wraps the checked JSONException in an AssertionError so the lookup can be used inside
     * waitFor lambdas.
     */
    private JSONObject cachedEvent(String id) {
        try {
            return findEvent(id);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject findEvent(String id) throws org.json.JSONException {
        // The cache is an object whose "output" holds a "response" array; events are matched by
        // their event_id as a string.
        JSONArray events = new JSONObject(app().getUserData(DataHolder.EVENTS)).getJSONObject("output").getJSONArray("response");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("event_id").equals(id)) {
                return events.getJSONObject(i);
            }
        }
        throw new AssertionError("no event " + id);
    }

    @Test
    public void stepTwoFillsThePostFromTheLinkAndSharesToFacebookAndInstagram() throws Exception {
        signIn("1");
        shadowOf(app()).grantPermissions(android.Manifest.permission.INTERNET);
        File photo = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A tiny 8x8 PNG is enough to stand as the picture picked from the gallery.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NewStoryActivity step1 = start(NewStoryActivity.class);
        step1.findViewById(R.id.gallery).performClick();
        // The file's URI is delivered as a successful result to the intent the gallery button
        // started.
        shadowOf(step1).receiveResult(shadowOf(step1).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        step1.findViewById(R.id.nextBtnToolbar).performClick();
        NewStoryStep2 step2 = (NewStoryStep2) follow(step1);
        String image = step2.getIntent().getStringExtra("image");
        // On next, the picture is uploaded and step two gets its URL; the name after the last '/'
        // keys api.uploads, whose bytes must equal the file's.
        assertTrue(image.startsWith("https://api.viva.example/files/"));
        assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), api.uploads.get(image.substring(image.lastIndexOf('/') + 1)));

        EditText post = step2.findViewById(R.id.storyPost);
        step2.<EditText>findViewById(R.id.storyTitle).setText("Jazz");
        step2.<EditText>findViewById(R.id.storyLink).setText("https://api.viva.example/files/jazz.html");
        // Focusing the empty post field after a link is entered fills it from the linked page.
        post.requestFocus();
        waitFor(() -> post.getText().toString().equals("The city's jazz club, live music every night."));
        // Text the user wrote stays when the post field is focused again.
        post.setText("My own words.");
        // Leaving the field and coming back, then waiting 1.5 seconds, gives a refill time to
        // happen; text the user already typed must stay.
        step2.findViewById(R.id.storyTitle).requestFocus();
        post.requestFocus();
        idleFor(1500);
        assertEquals("My own words.", post.getText().toString());

        step2.findViewById(R.id.facebook).performClick();
        // The first share button starts that network's own sharing activity, found by its class
        // name.
        assertEquals("com.facebook.FacebookActivity", shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        // Instagram isn't installed here: its store page opens.
        step2.findViewById(R.id.instagram).performClick();
        assertEquals("market://details?id=com.instagram.android", shadowOf(step2).getNextStartedActivity().getDataString());
    }
}
