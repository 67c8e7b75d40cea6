/*
 * Defines the on-device SQLite schema for cached events and creates it through SQLiteOpenHelper.
 * The constants name the database, its version, the single table and its columns, and
 * DatabaseManager imports them to build its queries. The framework calls onCreate when the
 * database file is first created, and onUpgrade when DATABASE_VERSION is higher than the version
 * stored on disk.
 */
package com.bralelia.viva.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Information
    public static final String DATABASE_NAME = "db_listbingo";


    // Database version
    public static final int DATABASE_VERSION = 1;


    // Table Names
    public static final String TABLE_EVENTS = "tbl_events";



    // Event Table Columns names
    public static final String EVENT_ID = "eventId";
    public static final String EVENT_NAME = "eventName";
    public static final String EVENT_DESCRIPTION = "eventDescription";
    public static final String EVENT_LOCATION = "eventLocation";
    public static final String EVENT_LATITUDE = "eventLatitude";
    public static final String EVENT_LONGITUDE = "eventLongitude";
    public static final String EVENT_START_DATE = "eventStartDate";
    public static final String EVENT_END_DATE = "eventEndDate";
    public static final String EVENT_IMAGE = "eventMainImage";
    public static final String EVENT_IS_RUNNING = "eventIsRunning";
    public static final String EVENT_IS_GOING = "eventIsGoing";
    public static final String EVENT_IS_USER_INTRESTED = "eventIsUserInterested";
    public static final String EVENT_HAS_PARTICIPANTS = "eventHasParticipants";
    public static final String EVENT_HAS_USER_VIEWED_EVENT = "eventHasUserViewedEvent";
    public static final String EVENT_IS_SPONSERED = "eventIsSponsered";
    public static final String EVENT_IS_SPONSERED_TITLE = "eventSponseredTitle";


    // Events table create statement
    public static final String CREATE_EVENT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENTS +
            "(" +
            "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            EVENT_ID + " TEXT NOT NULL, " +
            EVENT_NAME + " TEXT, " +
            EVENT_LOCATION + " TEXT, " +
            EVENT_END_DATE + " TEXT, " +
            EVENT_HAS_PARTICIPANTS + " INTEGER, " +
            EVENT_DESCRIPTION + " TEXT, " +
            EVENT_START_DATE + " TEXT, " +
            EVENT_LONGITUDE + " TEXT, " +
            EVENT_LATITUDE + " TEXT, " +
            EVENT_IS_RUNNING + " INTEGER, " +
            EVENT_IS_GOING + " INTEGER, " +
            EVENT_IS_USER_INTRESTED + " INTEGER, " +
            EVENT_HAS_USER_VIEWED_EVENT + " INTEGER, " +
            EVENT_IS_SPONSERED + " INTEGER, " +
            EVENT_IS_SPONSERED_TITLE + " TEXT, " +
            EVENT_IMAGE + " TEXT" + ");";



    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EVENT_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped first so that onCreate builds it fresh from CREATE_EVENT_TABLE;
        // without the drop, IF NOT EXISTS would keep the old table and its old columns.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        onCreate(db);
    }



}
