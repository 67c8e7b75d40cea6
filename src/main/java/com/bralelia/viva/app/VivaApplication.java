package com.bralelia.viva.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;

/**
 * Holds the signed-in user's data (token, id, name, picture, cached events...) in one preferences
 * file, and loads the fonts that the widgets apply.
 */
public class VivaApplication extends Application {

    private static final String USER_DATA = "Viva_user_data";

    private SharedPreferences mUserData;

    public static class Fonts {
        public static Typeface BRANDON_BLK;
        public static Typeface Brandon_Grotesque_Regular;
        public static Typeface FONT_ICON;
        public static Typeface FONT_ICON_SECOND;
        public static Typeface OPENSANS_SEMIBOLD;
        public static Typeface OPENSANS_LIGHT;
        public static Typeface ROBOTO_REGULAR;
        public static Typeface ROBOTO_LIGHT;
        public static Typeface ROBOTO_BOLD;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mUserData = getSharedPreferences(USER_DATA, MODE_PRIVATE);
        Fonts.BRANDON_BLK = font("BrandonBlk.ttf");
        Fonts.Brandon_Grotesque_Regular = font("OpenSans.ttf");
        Fonts.FONT_ICON = font("FontIcon.ttf");
        Fonts.FONT_ICON_SECOND = Fonts.FONT_ICON;
        Fonts.OPENSANS_SEMIBOLD = Fonts.BRANDON_BLK;
        Fonts.OPENSANS_LIGHT = font("OpenSansLight.ttf");
        Fonts.ROBOTO_REGULAR = Fonts.Brandon_Grotesque_Regular;
        Fonts.ROBOTO_LIGHT = Fonts.OPENSANS_LIGHT;
        Fonts.ROBOTO_BOLD = Fonts.BRANDON_BLK;
    }

    private Typeface font(String name) {
        return Typeface.createFromAsset(getAssets(), "fonts/" + name);
    }

    /**
     * Returns "" for a key never stored, so callers can compare without a null check.
     */
    public String getUserData(String key) {
        return mUserData.getString(key, "");
    }

    public boolean setUserData(String key, String value) {
        return mUserData.edit().putString(key, value).commit();
    }

}
