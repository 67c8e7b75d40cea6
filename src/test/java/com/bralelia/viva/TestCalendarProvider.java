/*
 * Calendar ContentProvider for the tests. query returns a single row with _id 1 whatever the URI,
 * projection or selection. insert stores the values under increasing ids in a static map, and
 * delete removes by the id at the end of the URI. Because the map is static, tests can read
 * inserted events from it directly; onCreate empties it.
 */
package com.bralelia.viva;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device calendar for the tests: one calendar, and the events put into it.
 */
public class TestCalendarProvider extends ContentProvider {

    /**
     * Insertion order is kept, so events read back in the order they were inserted.
     */
    static final Map<Long, ContentValues> events = new LinkedHashMap<>();
    /**
     * onCreate does not reset the counter, so ids keep growing across provider instances in the
     * same JVM.
     */
    private static long nextId = 1;

    @Override
    public boolean onCreate() {
        events.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        cursor.addRow(new Object[]{1L});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        events.put(id, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns 1 if an event had that id and 0 otherwise; parseId throws NumberFormatException
        // if the URI's last segment is not a number.
        return events.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change nothing and report 0 rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
