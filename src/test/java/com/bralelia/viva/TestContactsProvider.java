/*
 * Contacts ContentProvider for the tests, serving fixed rows. query returns the phone rows when
 * the URI path contains "phones" and the email rows otherwise. Rows are added under the caller's
 * own projection, ignoring selection and sort, so every query returns all of its table. Writes
 * change nothing.
 */
package com.bralelia.viva;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The phone's contacts for the tests: Ben (by email), Finn (by number) and Zoe, who doesn't use
 * the app.
 */
public class TestContactsProvider extends ContentProvider {

    /**
     * Each row is contact id, display name and number, with numbers in both spaced and unspaced
     * form.
     */
    private static final String[][] PHONES = {{"11", "Ben O", "+46 70 000 0001"}, {"12", "Finn", "+46706666666"}, {"13", "Zoe Q", "+46709999999"}};
    /**
     * Rows are contact id and address; the shared id links this address to the matching phone row.
     */
    private static final String[][] EMAILS = {{"11", "ben@viva.example"}};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The caller's projection must list as many columns as each row has, in the same order, or
        // addRow throws IllegalArgumentException.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] row : uri.getPath().contains("phones") ? PHONES : EMAILS) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts store nothing and return null.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
