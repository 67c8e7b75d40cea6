package com.bralelia.viva.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;

import com.bralelia.viva.models.EventDetail;

import java.io.File;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers shared by the screens and adapters.
 */
public class GeneralUtil {

    /**
     * How long the app may stay unused before a saved event filter goes stale.
     */
    public static final long FILTER_TIMEOUT_MILLIS = 30 * 60 * 1000L;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True while the time in milliseconds that the app was last left (APP_INACTIVE_TIME) is
     * within FILTER_TIMEOUT_MILLIS of now; false for an empty or unreadable time.
     */
    public static boolean compareTime(String inactiveTime) {
        try {
            return System.currentTimeMillis() - Long.parseLong(inactiveTime) < FILTER_TIMEOUT_MILLIS;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The server's date form, "yyyy-MM-dd HH:mm:ss", in the device's time zone.
     */
    public static Date parseServerDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * True when the server date has come (now is at or past it); false for an unreadable date.
     */
    public static boolean compareEventDate(String date) {
        Date d = parseServerDate(date);
        return d != null && !new Date().before(d);
    }

    /**
     * The largest circle of the bitmap's centre, on a transparent square.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * True when the server date has passed (an ended event is greyed).
     */
    public static boolean compareDate1(String date) {
        return compareEventDate(date);
    }

    /**
     * A server date as the lists show it, e.g. "18 Dec 2026, 08:00 PM"; the text itself when it
     * can't be read.
     */
    public static String convertDateEvent(String date) {
        Date d = parseServerDate(date);
        return d == null ? date : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(d);
    }

    /**
     * A server date as a sentence shows it, e.g. "Fri, 18 Dec 2026 at 08:00 PM".
     */
    public static String convertTimeZonelocal(String date) {
        Date d = parseServerDate(date);
        return d == null ? date : new SimpleDateFormat("EEE, dd MMM yyyy 'at' hh:mm a", Locale.US).format(d);
    }

    public static String getDateOnly(long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(millis));
    }

    /**
     * The day as the server takes it, "yyyy-MM-dd".
     */
    public static String getDateOnlyforSend(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * The first maxLength characters; null or shorter text as it is.
     */
    public static String getSafeSubstring(String s, int maxLength) {
        return s == null || s.length() < maxLength ? s : s.substring(0, maxLength);
    }

    /**
     * A full name as {FIRST, LAST}, upper-cased; the last name is "" for a single word.
     */
    public static String[] splitAndUpperCase(String name) {
        String[] parts = (name == null ? "" : name.trim().toUpperCase(Locale.getDefault())).split("\\s+", 2);
        return new String[]{parts[0], parts.length > 1 ? parts[1] : ""};
    }

    /**
     * Tells the media store that the file changed or is gone.
     */
    public static void refreshMedia(File file, Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    private static final String CALENDAR_ENTRIES = "viva_calendar_entries";

    /**
     * Adds the event to the device's first calendar, once; false when there is no calendar.
     */
    public static boolean addToCalendar(Context context, EventDetail event) {
        android.content.SharedPreferences entries = context.getSharedPreferences(CALENDAR_ENTRIES, Context.MODE_PRIVATE);
        if (entries.contains(event.eventId)) {
            return true;
        }
        long calendarId;
        try (Cursor calendars = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (calendars == null || !calendars.moveToFirst()) {
                return false;
            }
            calendarId = calendars.getLong(0);
        }
        Date start = parseServerDate(event.eventStartdate), end = parseServerDate(event.eventEnddate);
        if (start == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, event.eventTitle);
        values.put(CalendarContract.Events.EVENT_LOCATION, event.eventLocation);
        values.put(CalendarContract.Events.DTSTART, start.getTime());
        values.put(CalendarContract.Events.DTEND, (end == null ? start : end).getTime());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri entry = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        if (entry == null) {
            return false;
        }
        entries.edit().putString(event.eventId, entry.toString()).commit();
        return true;
    }

    /**
     * Removes the calendar entry that addToCalendar made for the event, if any.
     */
    public static boolean removeFromCalendar(Context context, String eventId) {
        android.content.SharedPreferences entries = context.getSharedPreferences(CALENDAR_ENTRIES, Context.MODE_PRIVATE);
        String entry = entries.getString(eventId, null);
        if (entry == null) {
            return false;
        }
        context.getContentResolver().delete(Uri.parse(entry), null, null);
        entries.edit().remove(eventId).commit();
        return true;
    }
}
