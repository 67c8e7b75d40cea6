/*
 * Gives the app one shared writable handle on the events database, and reads or wipes rows through
 * it. getInstance builds the single DatabaseManager on first use. Its constructor opens the
 * database through DatabaseHelper, which creates or upgrades the schema at that moment. The same
 * SQLiteDatabase then serves each query and delete.
 */
package com.bralelia.viva.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralelia.viva.models.Event;

import java.util.ArrayList;

import static com.bralelia.viva.database.DatabaseHelper.EVENT_DESCRIPTION;
import static com.bralelia.viva.database.DatabaseHelper.EVENT_END_DATE;
import static com.bralelia.viva.database.DatabaseHelper.EVENT_ID;
import static com.bralelia.viva.database.DatabaseHelper.EVENT_IMAGE;
import static com.bralelia.viva.database.DatabaseHelper.EVENT_IS_RUNNING;
import static com.bralelia.viva.database.DatabaseHelper.EVENT_LATITUDE;
import static com.bralelia.viva.database.DatabaseHelper.EVENT_LOCATION;
import static com.bralelia.viva.database.DatabaseHelper.EVENT_LONGITUDE;
import static com.bralelia.viva.database.DatabaseHelper.EVENT_NAME;
import static com.bralelia.viva.database.DatabaseHelper.EVENT_START_DATE;
import static com.bralelia.viva.database.DatabaseHelper.TABLE_EVENTS;

public class DatabaseManager {

    private static DatabaseManager INSTANCE;
    private SQLiteDatabase db;

    public  DatabaseManager(Context mContext) {
        DatabaseHelper dbHelper = new DatabaseHelper(mContext);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * The Context from the first call is the one used; later calls return the existing instance
     * and ignore their argument. Calling the public constructor directly opens another handle and
     * does not replace INSTANCE.
     */
    public static DatabaseManager getInstance(Context mContext) {
        if (INSTANCE == null) {
            INSTANCE = new DatabaseManager(mContext);
        }
        return INSTANCE;
    }




    /**
     * Returns the rows whose eventId equals the given id exactly, or an empty list when there is
     * none. Only the columns read below are filled; other Event fields keep their defaults.
     */
    public ArrayList<Event> fetchEventsById(String eventId) {
        ArrayList<Event> eventsArrayList = new ArrayList<>();
        // A null id never matches any row
        if (eventId == null) {
            return eventsArrayList;
        }
        Cursor mCursor;
        // The id is bound as a ? parameter, so quotes or other SQL characters in it are matched
        // literally instead of changing the query.
        String sqlQuery = "select * FROM " + TABLE_EVENTS +" WHERE "+ EVENT_ID + "=?";
        mCursor = db.rawQuery(sqlQuery, new String[]{eventId});

        // The cursor starts before the first row, so an id with no match skips the loop and
        // returns an empty list. Because eventId is not unique, two stored rows with id "42" give
        // two Event objects.
        while (mCursor.moveToNext()) {

            Event event = new Event();
            event.eventId = mCursor.getString(mCursor.getColumnIndex(EVENT_ID));
            event.eventName = mCursor.getString(mCursor.getColumnIndex(EVENT_NAME));
            event.eventDescription = mCursor.getString(mCursor.getColumnIndex(EVENT_DESCRIPTION));
            event.eventLocation = mCursor.getString(mCursor.getColumnIndex(EVENT_LOCATION));
            event.latitude = mCursor.getString(mCursor.getColumnIndex(EVENT_LATITUDE));
            event.longitude = mCursor.getString(mCursor.getColumnIndex(EVENT_LONGITUDE));
            event.eventStartdate = mCursor.getString(mCursor.getColumnIndex(EVENT_START_DATE));
            event.eventEnddate = mCursor.getString(mCursor.getColumnIndex(EVENT_END_DATE));
            event.mainImage = mCursor.getString(mCursor.getColumnIndex(EVENT_IMAGE));
            event.isEventRunning = mCursor.getInt(mCursor.getColumnIndex(EVENT_IS_RUNNING));

            eventsArrayList.add(event);

        }

        mCursor.close();
        return eventsArrayList;

    }




    /**
     * Deletes every row of the named table but keeps the table and its schema. The name is joined
     * into the SQL unchanged, so callers pass a table constant such as TABLE_EVENTS.
     */
    public void clearTableData(String table) {
        db.execSQL("Delete from "+table);
    }
}
