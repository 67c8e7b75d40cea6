package com.bralelia.viva.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
}
