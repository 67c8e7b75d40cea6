package com.bralelia.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.EventDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

public class EventsTest extends AppTestBase {

    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, height);
    }

    @Test
    public void eventSearchFiltersLocallyAsksTheBackendAndSavesAFilterUntilItGoesStale() {
        signIn("2");
        HomeActivity home = start(HomeActivity.class);
        TutorialCircleLayout wheel = home.findViewById(R.id.circularLayout);
        waitFor(() -> wheel.getChildCount() == 7);

        EventListActivity search = start(EventListActivity.class);
        RecyclerView list = search.findViewById(R.id.eventList);
        EditText keyword = search.findViewById(R.id.searchEditText);
        keyword.setText("park");
        // Only the cached Morning Run is at the park.
        assertEquals(1, list.getAdapter().getItemCount());
        // "music" is only in a description, which the backend searches too.
        keyword.setText("music");
        assertEquals(0, list.getAdapter().getItemCount());
        search.findViewById(R.id.loadMoreBtn).performClick();
        // The save control turns blue once the backend has answered.
        TextView save = search.findViewById(R.id.saveEvents);
        waitFor(() -> save.getCurrentTextColor() == app().getResources().getColor(R.color.Blue));
        assertEquals(1, list.getAdapter().getItemCount());
        save.performClick();
        assertEquals("true", app().getUserData(DataHolder.ISFILTERED));

        DataHolder.IS_CLICK = true;
        HomeActivity filtered = start(HomeActivity.class);
        TutorialCircleLayout filteredWheel = filtered.findViewById(R.id.circularLayout);
        waitFor(() -> filteredWheel.getChildCount() == 1);

        // Left unused for an hour, the filter is stale: the stories screen restarts the app.
        app().setUserData(DataHolder.APP_INACTIVE_TIME, String.valueOf(System.currentTimeMillis() - 3600_000));
        BillBoardActivityNew stories = start(BillBoardActivityNew.class);
        assertEquals(SplashActivity.class.getName(), shadowOf(stories).getNextStartedActivity().getComponent().getClassName());
        app().setUserData(DataHolder.APP_INACTIVE_TIME, String.valueOf(System.currentTimeMillis() - 3600_000));
        start(SplashActivity.class);
        assertEquals("false", app().getUserData(DataHolder.ISFILTERED));
    }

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
        String token = signIn("1");
        MyEventsWithCalender mine = start(MyEventsWithCalender.class);
        RecyclerView list = mine.findViewById(R.id.event_list);
        MaterialCalendarView calendar = mine.findViewById(R.id.calendarView);
        // Upcoming Morning Run, Board Game Evening and the draft, then the completed Vinyl Swap.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        String runDay = api.eventStart("2").substring(0, 10);
        waitFor(() -> {
            try {
                return marked(calendar, runDay);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        String[] ymd = runDay.split("-");
        mine.onDateSelected(calendar, CalendarDay.from(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2])), true);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        mine.<EditText>findViewById(R.id.searchEvents).setText("vinyl");
        waitFor(() -> {
            layout(list, 2000);
            return list.getChildCount() == 1 && "VINYL SWAP".equals(((TextView) list.getChildAt(0).findViewById(R.id.event_name)).getText().toString());
        });

        mine.findViewById(R.id.nextBtnToolbar).performClick();
        assertEquals(StartFromScratch.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        for (int i = 0; i < 10; i++) {
            api.call("/Events/add.json", "token", token, "eventName", "Meetup " + i, "location", "City Park",
                    "start_date", api.eventStart("2"), "end_date", api.eventEnd("2"));
        }
        MyEventsWithCalender more = start(MyEventsWithCalender.class);
        RecyclerView moreList = more.findViewById(R.id.event_list);
        waitFor(() -> moreList.getAdapter().getItemCount() == 10);
        layout(moreList, 400);
        moreList.scrollBy(0, 100000);
        // The second page of upcoming events, then the completed one.
        waitFor(() -> moreList.getAdapter().getItemCount() == 14);
    }
}
