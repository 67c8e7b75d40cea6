/*
 * Exercises the event screens under Robolectric against the backend fixture reached through api:
 * keyword search and saved filters, the calendar of a user's own events, event creation and reuse
 * as a template, the detail screen's going and interested actions with the device calendar, paged
 * member grids, the event board with notifications, and the local events table. Most tests sign in
 * as a numbered user, start activities through the base class and poll with waitFor until
 * asynchronous loads settle. Several tests first add rows through api.call so that a list runs
 * past its first page of ten. State carries across activities within a test: the signed-in token,
 * online status from setOnline, user data, and static fields such as DataHolder.IS_CLICK and
 * TestCalendarProvider.events.
 */
package com.bralelia.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralelia.viva.activities.BillBoardActivityNew;
import com.bralelia.viva.activities.EventDetailActivity;
import com.bralelia.viva.activities.EventListActivity;
import com.bralelia.viva.activities.EventNotificationActivity;
import com.bralelia.viva.activities.HomeActivity;
import com.bralelia.viva.activities.InviteFriendsActivity;
import com.bralelia.viva.activities.MyEventsWithCalender;
import com.bralelia.viva.activities.NewPostActivity;
import com.bralelia.viva.activities.NotificationDetailActivity;
import com.bralelia.viva.activities.SplashActivity;
import com.bralelia.viva.activities.StartFromScratch;
import com.bralelia.viva.activities.UsePreviousTemplateActivity;
import com.bralelia.viva.activities.UsingPreviousTemlateActivityStep2;
import com.bralelia.viva.activities.ViewMemberActivity;
import com.bralelia.viva.circleview.TutorialCircleLayout;
import com.bralelia.viva.database.DatabaseHelper;
import com.bralelia.viva.database.DatabaseManager;
import com.bralelia.viva.models.Friend;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.EventDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

public class EventsTest extends AppTestBase {

    /**
     * Measures and lays out a view at an exact 320-pixel width and the given height. A
     * RecyclerView creates child rows only once it has a size, so the tests call this before
     * reading children through getChildCount and getChildAt.
     */
    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, height);
    }

    @Test
    public void eventSearchFiltersLocallyAsksTheBackendAndSavesAFilterUntilItGoesStale() {
        // Home is started and allowed to fill its seven-item wheel before the search opens, so the
        // search has the cached events to filter locally.
        signIn("2");
        HomeActivity home = start(HomeActivity.class);
        TutorialCircleLayout wheel = home.findViewById(R.id.circularLayout);
        waitFor(() -> wheel.getChildCount() == 7);

        EventListActivity search = start(EventListActivity.class);
        RecyclerView list = search.findViewById(R.id.eventList);
        EditText keyword = search.findViewById(R.id.searchEditText);
        // The local filter updates the adapter at once, which is why the next assertion needs no
        // waitFor.
        keyword.setText("park");
        // Only the cached Morning Run is at the park.
        assertEquals(1, list.getAdapter().getItemCount());
        // "music" is only in a description, which the backend searches too.
        keyword.setText("music");
        assertEquals(0, list.getAdapter().getItemCount());
        // Load more asks the backend, whose answer arrives asynchronously; the colour of the save
        // control is the signal that it has come back.
        search.findViewById(R.id.loadMoreBtn).performClick();
        // The save control turns blue once the backend has answered.
        TextView save = search.findViewById(R.id.saveEvents);
        waitFor(() -> save.getCurrentTextColor() == app().getResources().getColor(R.color.Blue));
        assertEquals(1, list.getAdapter().getItemCount());
        save.performClick();
        // Saving records the filter in user data as the string "true".
        assertEquals("true", app().getUserData(DataHolder.ISFILTERED));

        // With IS_CLICK set, the new Home shows the saved filter's result, so the wheel drops from
        // seven items to the single matching event.
        DataHolder.IS_CLICK = true;
        HomeActivity filtered = start(HomeActivity.class);
        TutorialCircleLayout filteredWheel = filtered.findViewById(R.id.circularLayout);
        waitFor(() -> filteredWheel.getChildCount() == 1);

        // Left unused for an hour, the filter is stale: the stories screen restarts the app.
        app().setUserData(DataHolder.APP_INACTIVE_TIME, String.valueOf(System.currentTimeMillis() - 3600_000));
        // BillBoardActivityNew checks the inactive time when it starts and hands over to
        // SplashActivity instead of showing stories.
        BillBoardActivityNew stories = start(BillBoardActivityNew.class);
        assertEquals(SplashActivity.class.getName(), shadowOf(stories).getNextStartedActivity().getComponent().getClassName());
        // The hour-old timestamp is written again before SplashActivity starts; starting the
        // splash screen with it resets ISFILTERED to "false".
        app().setUserData(DataHolder.APP_INACTIVE_TIME, String.valueOf(System.currentTimeMillis() - 3600_000));
        start(SplashActivity.class);
        assertEquals("false", app().getUserData(DataHolder.ISFILTERED));
    }

    /**
     * Reports whether any EventDecorator on the calendar decorates a day given as yyyy-MM-dd. The
     * decorator list is private, so it is read by reflection. CalendarDay.from takes a zero-based
     * month, hence the minus one: a month field of 03 becomes 2. Decorators of other types are
     * skipped, and the method returns false when no decorator matches or the list is empty.
     */
    @SuppressWarnings("unchecked")
    private static boolean marked(MaterialCalendarView calendar, String day) throws Exception {
        Field decorators = MaterialCalendarView.class.getDeclaredField("dayViewDecorators");
        decorators.setAccessible(true);
        String[] ymd = day.split("-");
        CalendarDay date = CalendarDay.from(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        for (Object d : (List<Object>) decorators.get(calendar)) {
            if (d instanceof EventDecorator && ((EventDecorator) d).shouldDecorate(date)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myEventsMarksTheirDaysListsADayPagesAndSearches() throws Exception {
        // User 1 owns four events, listed in the order given by the comment below.
        String token = signIn("1");
        MyEventsWithCalender mine = start(MyEventsWithCalender.class);
        RecyclerView list = mine.findViewById(R.id.event_list);
        MaterialCalendarView calendar = mine.findViewById(R.id.calendarView);
        // Upcoming Morning Run, Board Game Evening and the draft, then the completed Vinyl Swap.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The first ten characters of the start timestamp are its yyyy-MM-dd day, which marked and
        // CalendarDay both need.
        String runDay = api.eventStart("2").substring(0, 10);
        // The calendar marks are drawn after the list loads, so they are polled as well. The
        // checked exceptions from marked are rethrown as AssertionError, so a reflection failure
        // fails the test.
        waitFor(() -> {
            try {
                return marked(calendar, runDay);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        String[] ymd = runDay.split("-");
        // Calls the selection callback directly, as a tap on the run's day would, again with a
        // zero-based month; the list narrows to the one event on that day.
        mine.onDateSelected(calendar, CalendarDay.from(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2])), true);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // The search reaches beyond the picked day. The list is laid out on every poll because the
        // check reads the bound row's title, which the adapter shows upper-cased.
        mine.<EditText>findViewById(R.id.searchEvents).setText("board");
        waitFor(() -> {
            layout(list, 2000);
            return list.getChildCount() == 1 && "BOARD GAME EVENING".equals(((TextView) list.getChildAt(0).findViewById(R.id.event_name)).getText().toString());
        });
        // A search for "vinyl" finds the completed event, so completed events are searched too.
        mine.<EditText>findViewById(R.id.searchEvents).setText("vinyl");
        waitFor(() -> {
            layout(list, 2000);
            return list.getChildCount() == 1 && "VINYL SWAP".equals(((TextView) list.getChildAt(0).findViewById(R.id.event_name)).getText().toString());
        });
        // The cross brings back the picked day's list alone.
        mine.findViewById(R.id.crossIcon).performClick();
        assertEquals(1, list.getAdapter().getItemCount());

        // The toolbar's next button leads to creating an event from scratch.
        mine.findViewById(R.id.nextBtnToolbar).performClick();
        assertEquals(StartFromScratch.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        // Ten more events on the run's day give 13 upcoming events in all (3 + 10), so the
        // upcoming list now runs past its first page of ten.
        for (int i = 0; i < 10; i++) {
            api.call("/Events/add.json", "token", token, "eventName", "Meetup " + i, "location", "City Park",
                    "start_date", api.eventStart("2"), "end_date", api.eventEnd("2"));
        }
        MyEventsWithCalender more = start(MyEventsWithCalender.class);
        RecyclerView moreList = more.findViewById(R.id.event_list);
        // A fresh screen shows only the first page; the search narrows it to one, and clearing the
        // text restores the page of ten.
        waitFor(() -> moreList.getAdapter().getItemCount() == 10);
        more.<EditText>findViewById(R.id.searchEvents).setText("board");
        waitFor(() -> moreList.getAdapter().getItemCount() == 1);
        more.<EditText>findViewById(R.id.searchEvents).setText("");
        waitFor(() -> moreList.getAdapter().getItemCount() == 10);
        // A 400-pixel height makes the list shorter than its ten rows, so the large scrollBy
        // reaches the end and asks for the next page.
        layout(moreList, 400);
        moreList.scrollBy(0, 100000);
        // The second page of upcoming events, then the completed one.
        waitFor(() -> moreList.getAdapter().getItemCount() == 14);
    }

    @Test
    public void eventIsCreatedWithSuggestedPlaceOrFromATemplate() {
        String token = signIn("1");
        StartFromScratch create = start(StartFromScratch.class);
        // With the name empty, the next button only shows a validation toast.
        create.findViewById(R.id.nextBtnToolbar).performClick();
        assertEquals("Please enter the event's name.", toastText());

        create.<EditText>findViewById(R.id.eventName).setText("Quiz Night");
        AutoCompleteTextView place = create.findViewById(R.id.eventPlace);
        place.requestFocus();
        place.setText("blue");
        // Place suggestions for "blue" arrive asynchronously; two match.
        waitFor(() -> place.getAdapter() != null && place.getAdapter().getCount() == 2);
        assertEquals("Blue Note Club", place.getAdapter().getItem(0).toString());
        // Showing the drop-down, selecting row 0 and completing it together copy that suggestion's
        // text into the field, as a user's pick would.
        place.showDropDown();
        place.setListSelection(0);
        place.performCompletion();
        assertEquals("Blue Note Club", place.getText().toString());
        create.<EditText>findViewById(R.id.eventStart).setText(api.eventStart("6"));
        create.<EditText>findViewById(R.id.eventEnd).setText(api.eventEnd("6"));
        create.<EditText>findViewById(R.id.eventDescription).setText("Teams of four.");
        create.findViewById(R.id.nextBtnToolbar).performClick();
        // After saving, the screen opens the detail screen with the new event's id, which the
        // backend then knows by the entered name.
        Intent detail = waitForStarted(create);
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        String created = detail.getStringExtra("eventId");
        assertEquals("Quiz Night", api.eventName(created));
        assertTrue(api.call("/Events/myEvents/page:1.json", "token", token).toString().contains("Quiz Night"));

        // Use it again as a template.
        start(StartFromScratch.class).findViewById(R.id.usePrevious).performClick();
        // Tapping usePrevious starts the template screen; it is started directly here so the test
        // holds the instance.
        UsePreviousTemplateActivity templates = start(UsePreviousTemplateActivity.class);
        ListView list = templates.findViewById(R.id.event_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The row is built through getView outside of layout; clicking its listItemView selects
        // that template before next is tapped.
        list.getAdapter().getView(0, null, list).findViewById(R.id.listItemView).performClick();
        templates.findViewById(R.id.nextBtnToolbar).performClick();
        // follow returns the activity that the templates screen started, here the second template
        // step.
        UsingPreviousTemlateActivityStep2 step2 = (UsingPreviousTemlateActivityStep2) follow(templates);
        // Step two fills its fields from the template asynchronously, so the name is polled before
        // the other fields are checked.
        waitFor(() -> step2.<EditText>findViewById(R.id.eventName).getText().toString().equals("Quiz Night"));
        assertEquals("Blue Note Club", step2.<EditText>findViewById(R.id.eventPlace).getText().toString());
        assertEquals("Teams of four.", step2.<EditText>findViewById(R.id.eventDescription).getText().toString());

        // Twelve quiz templates among 25: a search pages through its own results, also after a
        // page asked for offline.
        for (int i = 0; i < 11; i++) {
            // Eleven passes add 22 templates, eleven of each kind; with the quiz event created
            // above that makes twelve quiz templates.
            api.call("/Events/add.json", "token", token, "eventName", "Quiz " + i);
            api.call("/Events/add.json", "token", token, "eventName", "Walk " + i);
        }
        UsePreviousTemplateActivity many = start(UsePreviousTemplateActivity.class);
        ListView rows = many.findViewById(R.id.event_list);
        // A footer row is counted by the ListView's adapter, so it is subtracted to get the number
        // of templates shown; ten is one page.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() == 10);
        many.<EditText>findViewById(R.id.searchEvents).setText("quiz");
        // The first page of the search holds ten templates, all of them quizzes.
        waitFor(() -> rows.getAdapter().getCount() - rows.getFooterViewsCount() == 10 && java.util.stream.IntStream.range(0, 10).allMatch(i -> ((com.bralelia.viva.models.Event) rows.getAdapter().getItem(i)).eventName.startsWith("Quiz")));
        // The page asked for while offline fails. The next call online must still fetch the
        // search's second page, giving twelve quiz rows and no unfiltered ones.
        setOnline(false);
        many.isScrollCompleted();
        setOnline(true);
        many.isScrollCompleted();
        waitFor(() -> rows.getAdapter().getCount() - rows.getFooterViewsCount() == 12);
        for (int i = 0; i < 12; i++) {
            assertTrue(((com.bralelia.viva.models.Event) rows.getAdapter().getItem(i)).eventName.startsWith("Quiz"));
        }
    }

    @Test
    public void eventDetailShowsTheEventAndItsActionsReachTheBackendAndTheCalendar() {
        signIn("1");
        // Registers TestCalendarProvider under the com.android.calendar authority, so the app's
        // calendar inserts and deletes land in its static events map.
        Robolectric.buildContentProvider(TestCalendarProvider.class).create("com.android.calendar");
        EventDetailActivity detail = start(EventDetailActivity.class, new Intent().putExtra("eventId", "1"));
        // The title is shown upper-cased, and the location with an "@ " prefix.
        waitFor(() -> text(detail, R.id.eventTitle).equals("JAZZ NIGHT"));
        assertEquals("@ Blue Note Club", text(detail, R.id.eventLocation));
        assertEquals(1, detail.<ViewPager>findViewById(R.id.eventImages).getAdapter().getCount());
        // Event 1 isn't user 1's own event, so its board control is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.eventBoard).getVisibility());

        // Marking going adds one calendar entry whose title is the event name in its stored case.
        detail.findViewById(R.id.going).performClick();
        waitFor(() -> text(detail, R.id.going).equals("GOING ✓"));
        assertEquals(1, TestCalendarProvider.events.size());
        assertEquals("Jazz Night", TestCalendarProvider.events.values().iterator().next().getAsString("title"));
        detail.findViewById(R.id.going).performClick();
        waitFor(() -> text(detail, R.id.going).equals("GOING"));
        // Still interested: the calendar keeps the event.
        assertEquals(1, TestCalendarProvider.events.size());
        // Clearing interested as well removes the entry: it stays while either flag is set.
        detail.findViewById(R.id.interested).performClick();
        waitFor(() -> text(detail, R.id.interested).equals("INTERESTED"));
        assertEquals(0, TestCalendarProvider.events.size());

        detail.findViewById(R.id.invite).performClick();
        // The invite screen takes the id under the extra "event_id", not "eventId".
        Intent invite = shadowOf(detail).getNextStartedActivity();
        assertEquals(InviteFriendsActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("1", invite.getStringExtra("event_id"));
        detail.findViewById(R.id.members).performClick();
        Intent members = shadowOf(detail).getNextStartedActivity();
        assertEquals(ViewMemberActivity.class.getName(), members.getComponent().getClassName());

        // The creator of an event opens its board.
        EventDetailActivity own = start(EventDetailActivity.class, new Intent().putExtra("eventId", "3"));
        // Event 3 was created by user 1, so its board control is visible.
        waitFor(() -> text(own, R.id.eventTitle).equals("BOARD GAME EVENING"));
        assertEquals(View.VISIBLE, own.findViewById(R.id.eventBoard).getVisibility());
        own.findViewById(R.id.eventBoard).performClick();
        Intent board = shadowOf(own).getNextStartedActivity();
        // The board is told that the viewer created the event and receives the event as text under
        // "event_detail".
        assertTrue(board.getBooleanExtra("isCreatedByMe", false));
        assertTrue(board.getStringExtra("event_detail").contains("Board Game Evening"));
    }

    @Test
    public void membersAreListedPerTabAndSearchedWithinTheEvent() {
        signIn("1");
        // User 4 joins event 1, so its going tab lists two members.
        api.call("/EventUsers/updateEventJoin.json", "token", api.signIn("4"), "event_id", "1");
        ViewMemberActivity members = start(ViewMemberActivity.class, new Intent().putExtra("event_id", "1"));
        ViewPager pager = members.findViewById(R.id.pager);
        GridView going = pager.getChildAt(0).findViewById(R.id.event_list);
        waitFor(() -> going.getAdapter() != null && going.getAdapter().getCount() == 2);
        // Eve goes to Board Game Evening; a search of Jazz Night's members leaves her out.
        api.call("/EventUsers/updateEventJoin.json", "token", api.signIn("5"), "event_id", "3");
        pager.getChildAt(0).<EditText>findViewById(R.id.searchEvents).setText("e");
        waitFor(() -> going.getAdapter().getCount() == 1);
        assertEquals("Dev Patel", ((Friend) going.getAdapter().getItem(0)).name);
    }

    /** Scrolls a grid to rest at its end, as a user does. */
    private static void scrollToEnd(GridView grid) throws Exception {
        // Reads the grid's private scroll listener by reflection and calls it directly, with a
        // window of six visible rows that ends at the last item, followed by an idle state. For
        // ten items that is first visible 4, six visible, total 10. Math.max keeps the first index
        // at zero when fewer than six items are shown.
        Field field = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        android.widget.AbsListView.OnScrollListener listener = (android.widget.AbsListView.OnScrollListener) field.get(grid);
        int count = grid.getAdapter().getCount();
        listener.onScroll(grid, Math.max(0, count - 6), 6, count);
        listener.onScrollStateChanged(grid, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void memberListsLoadPageAfterPage() throws Exception {
        signIn("1");
        StringBuilder invited = new StringBuilder();
        // Each of 24 new users joins event 1, and their ids are joined as "g0,g1,…,g23" for the
        // invitation below.
        for (int i = 0; i < 24; i++) {
            api.addUser("g" + i, "Guest", "Number" + i);
            api.call("/EventUsers/updateEventJoin.json", "token", api.signIn("g" + i), "event_id", "1");
            invited.append(i > 0 ? "," : "").append("g").append(i);
        }
        // User 2 invites all 24 guests to event 1.
        api.call("/EventUsers/inviteFriends.json", "token", api.signIn("2"), "event_id", "1", "friend_ids", invited.toString());
        ViewMemberActivity members = start(ViewMemberActivity.class, new Intent().putExtra("event_id", "1"));
        ViewPager pager = members.findViewById(R.id.pager);
        GridView going = pager.getChildAt(0).findViewById(R.id.event_list);
        // The going grid loads ten members per page: 10, then 20, then 25 after the last partial
        // page.
        waitFor(() -> going.getAdapter() != null && going.getAdapter().getCount() == 10);
        scrollToEnd(going);
        waitFor(() -> going.getAdapter().getCount() == 20);
        scrollToEnd(going);
        // Carla and the 24 guests.
        waitFor(() -> going.getAdapter().getCount() == 25);

        // The third tab lists invited members; idleFor gives the pager time to create that page
        // before its grid is looked up.
        pager.setCurrentItem(2);
        idleFor(100);
        GridView invitedGrid = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.event_list);
        waitFor(() -> invitedGrid.getAdapter() != null && invitedGrid.getAdapter().getCount() == 10);
        scrollToEnd(invitedGrid);
        // Anna and the 24 guests, the second page added to the first.
        waitFor(() -> invitedGrid.getAdapter().getCount() == 20);

        // A page that couldn't load offline: Try Again loads page 1 in place of the list.
        pager.setCurrentItem(1);
        idleFor(100);
        View interestedTab = pager.getChildAt(1);
        GridView interested = interestedTab.findViewById(R.id.event_list);
        waitFor(() -> interested.getAdapter() != null && interested.getAdapter().getCount() == 10);
        // The scroll made while offline fails and shows the error layout, which stays up after the
        // network returns.
        setOnline(false);
        scrollToEnd(interested);
        setOnline(true);
        assertEquals(View.VISIBLE, interestedTab.findViewById(R.id.layout_error_loading).getVisibility());
        // Try Again loads page 1 again in place of the list, so the count stays 10 rather than
        // growing, and the next scroll still brings 20.
        interestedTab.findViewById(R.id.txt_error_loading).performClick();
        waitFor(() -> interestedTab.findViewById(R.id.layout_error_loading).getVisibility() == View.GONE);
        assertEquals(10, interested.getAdapter().getCount());
        scrollToEnd(interested);
        waitFor(() -> interested.getAdapter().getCount() == 20);
    }

    @Test
    public void notificationsAndEventBoardArePagedRefreshedAndPostsOpen() throws Exception {
        // User 3 created event 2, so the board below is opened as its creator.
        String token = signIn("3");
        // Carla's board for Morning Run holds one post; she adds eleven more from the app.
        EventNotificationActivity board = start(EventNotificationActivity.class, new Intent()
                .putExtra("isCreatedByMe", true).putExtra("event_id", "2").putExtra("event_detail", "{\"event_id\":\"2\"}"));
        ListView posts = board.findViewById(R.id.notification_list);
        // The footer row is left out of the count; the board starts with one post.
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() - posts.getFooterViewsCount() == 1);
        board.findViewById(R.id.nextBtnToolbar).performClick();
        NewPostActivity write = (NewPostActivity) follow(board);
        write.<EditText>findViewById(R.id.postText).setText("Bring water.");
        write.findViewById(R.id.nextBtnToolbar).performClick();
        // Sending the post finishes the writing screen, which is the signal that it was posted.
        waitFor(write::isFinishing);
        // Ten more posts bring the board to twelve.
        for (int i = 0; i < 10; i++) {
            api.call("/EventPosts/add.json", "token", token, "event_id", "2", "message", "Note " + i);
        }
        // Pull to refresh reloads the first page, which holds ten posts.
        pullToRefresh(board.findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> posts.getAdapter().getCount() - posts.getFooterViewsCount() == 10);

        // Anna, interested in Morning Run, has the new post in her notifications.
        signIn("1");
        EventNotificationActivity mine = start(EventNotificationActivity.class);
        ListView list = mine.findViewById(R.id.notification_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
        // Her 8 notifications and the board's 11 posts come in two pages.
        mine.isScrollCompleted();
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 19);
        // The newest post, Note 9, is the first row; tapping it opens the post's detail screen.
        View first = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) first.findViewById(R.id.notificationDescription)).getText().toString().contains("Note 9"));
        first.performClick();
        NotificationDetailActivity post = (NotificationDetailActivity) follow(mine);
        waitFor(() -> text(post, R.id.postMessage).equals("Note 9"));
        assertEquals("MORNING RUN", text(post, R.id.postEvent));

        // A new post from her own notifications goes to the one of her events that she picks.
        mine.findViewById(R.id.nextBtnToolbar).performClick();
        NewPostActivity pick = (NewPostActivity) follow(mine);
        ListView events = pick.findViewById(R.id.eventList);
        // The post screen opened from notifications lists user 1's two events to choose from.
        waitFor(() -> events.getAdapter().getCount() == 2);
        // A null view is enough here: position 1 picks the second event, and its id is read back
        // from the adapter.
        events.performItemClick(null, 1, 1);
        String picked = ((com.bralelia.viva.models.Event) events.getAdapter().getItem(1)).eventId;
        pick.<EditText>findViewById(R.id.postText).setText("Doors at six.");
        pick.findViewById(R.id.nextBtnToolbar).performClick();
        waitFor(pick::isFinishing);
        assertTrue(api.call("/Notifications/listNotificationForEvent/page:1.json", "token", app().getUserData(DataHolder.TOKEN), "event_id", picked).toString().contains("Doors at six."));
    }

    @Test
    public void localEventsTableFetchesAndClears() {
        // Writes a row straight into the events table through DatabaseHelper and reads it back
        // through DatabaseManager. An id with no row gives an empty list, and clearTableData
        // empties the table.
        SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put(DatabaseHelper.EVENT_ID, "7");
        row.put(DatabaseHelper.EVENT_NAME, "Open Mic Poetry");
        row.put(DatabaseHelper.EVENT_IS_RUNNING, 0);
        db.insert(DatabaseHelper.TABLE_EVENTS, null, row);
        DatabaseManager manager = new DatabaseManager(app());
        assertEquals("Open Mic Poetry", manager.fetchEventsById("7").get(0).eventName);
        assertTrue(manager.fetchEventsById("8").isEmpty());
        manager.clearTableData(DatabaseHelper.TABLE_EVENTS);
        assertTrue(manager.fetchEventsById("7").isEmpty());
    }
}
