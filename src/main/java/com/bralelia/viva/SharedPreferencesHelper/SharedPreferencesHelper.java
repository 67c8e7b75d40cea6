/*
 * Persists user settings and session values in one private SharedPreferences store, with a getter
 * and setter per key. The constructor assigns two static fields, so every instance reads and
 * writes through the store and editor opened by the most recent construction. Each setter writes
 * one key and commits synchronously before returning. Each getter returns a fixed default when its
 * key was never written. The notification count is also mirrored into a DataHolder field, which
 * doubles as its fallback.
 */
package com.bralelia.viva.SharedPreferencesHelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralelia.viva.utils.DataHolder;

public class SharedPreferencesHelper {

    /**
     * Static, so shared by all instances and replaced by each constructor call; one instance's
     * methods may use a store opened with another instance's context.
     */
    static SharedPreferences shp;
    static SharedPreferences.Editor editor;

    public SharedPreferencesHelper(Context context) {
        // Every key below lives in this one file.
        shp = context.getSharedPreferences("Viva_user_config_", Context.MODE_PRIVATE);

        // This single editor is reused by every setter; commit() writes its pending changes
        // synchronously, and its success flag is ignored throughout.
        editor = shp.edit();
    }

    /**
     * This and the next four setters take a boxed Boolean that putBoolean unboxes, so passing null
     * throws NullPointerException.
     */
    public void setNotifications(Boolean stat) {
        editor.putBoolean("notifs", stat).commit();
    }

    public void setSound(Boolean stat) {
        editor.putBoolean("sound", stat).commit();
    }

    public void setVibrate(Boolean stat) {
        editor.putBoolean("vibrate", stat).commit();
    }

    public void setShake(Boolean stat) {
        editor.putBoolean("shake", stat).commit();
    }

    public void setRepeatTutorial(Boolean stat) {
        editor.putBoolean("tutorial", stat).commit();
    }

    public void setNotificationCount(int count) {
        // The assignment inside the argument updates DataHolder.APP_ICON_NOTIFICATION_COUNT first,
        // then stores that same value, so the in-memory and stored counts match.
        editor.putInt("notificationCount", DataHolder.APP_ICON_NOTIFICATION_COUNT = count);
        editor.commit();
    }

    public int getNotificationCount() {
        // An unwritten key returns the current DataHolder count, so the result can change while
        // the stored value does not.
        return shp.getInt("notificationCount", DataHolder.APP_ICON_NOTIFICATION_COUNT);
    }

    public Boolean getSound() {
        // Sound, notifications and vibration default to on when unset, while shake defaults to
        // off.
        return shp.getBoolean("sound", true);
    }

    public Boolean getNotifications() {
        return shp.getBoolean("notifs", true);
    }

    public Boolean getVibrate() {
        return shp.getBoolean("vibrate", true);
    }

    public Boolean getShake() {
        return shp.getBoolean("shake", false);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("isFirstTime", isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install reports a first launch until false is stored.
        return shp.getBoolean("isFirstTime", true);
    }

    //guest user
    public void setGuest(boolean guest) {
        editor.putBoolean("guestUser", guest);
        editor.commit();
    }

    public boolean isGuest() {
        // A user also counts as a guest until setGuest(false) is stored.
        return shp.getBoolean("guestUser", true);
    }

    public void setDate(String date) {
        editor.putString("setDate", date);
        editor.commit();
    }

    public String getDate() {
        return shp.getString("setDate", "");
    }

    public void setFileName(String name) {
        editor.putString("setFileName", name);
        editor.commit();
    }

    public String getFileName() {
        return shp.getString("setFileName", "");
    }

    //set userId
    public void setUserId(String userId) {
        editor.putString("userId", userId);
        editor.commit();
    }

    public String getUserId() {
        return shp.getString("userId", "");
    }

    //set compareId
    public void setCompareId(String id) {
        editor.putString("compareId", id);
        editor.commit();
    }

    public String getCompareId() {
        return shp.getString("compareId", "");
    }

    //set Latitude
    public void setLat(String lat) {
        editor.putString("setLat", lat);
        editor.commit();
    }

    public String getLat() {
        // Coordinates are kept as strings; when unset, latitude and longitude both read as "0.0".
        return shp.getString("setLat", "0.0");
    }

    //set Longitude
    public void setLong(String longitude) {
        editor.putString("setLong", longitude);
        editor.commit();
    }

    public String getLong() {
        return shp.getString("setLong", "0.0");
    }

    /**
     * Stored under the "amFrom" key; getToSearch returns "empty", not an empty string, when unset.
     */
    public void setToSearch(String from) {
        editor.putString("amFrom", from);
        editor.commit();
    }

    public String getToSearch() {
        return shp.getString("amFrom", "empty");
    }

    //guest user count
    public void setGuestCount(int num) {
        editor.putInt("guestUserCount", num);
        editor.commit();
    }

    public int getGuestCount() {
        return shp.getInt("guestUserCount", 0);
    }

    public void setSpecial(int num) {
        editor.putInt("specialEvent", num);
        editor.commit();
    }

    public int getSpecial() {
        return shp.getInt("specialEvent", 0);
    }

    public void setSpecialName(String name) {
        editor.putString("specialName", name);
        editor.commit();
    }

    public String getSpecialName() {
        return shp.getString("specialName", "");
    }

    public void setLogout(boolean logout) {
        editor.putBoolean("userLogout", logout);
        editor.commit();
    }

    public boolean isLogout() {
        return shp.getBoolean("userLogout", false);
    }

    public void setSplash(boolean splash) {
        editor.putBoolean("splash", splash);
        editor.commit();
    }

    public boolean isSplash() {
        return shp.getBoolean("splash", false);
    }

    public void setSignUp(boolean signUp) {
        editor.putBoolean("signup", signUp);
        editor.commit();
    }

    public boolean newSignUp() {
        return shp.getBoolean("signup", false);
    }

    public void setTutorial(int tuts) {
        // This integer "tuts" key is separate from the boolean "tutorial" key written by
        // setRepeatTutorial.
        editor.putInt("tuts", tuts);
        editor.commit();
    }

    public int getTutorial() {
        return shp.getInt("tuts", 0);
    }

    public void setSpecialTap(boolean tap) {
        editor.putBoolean("specialTap", tap);
        editor.commit();
    }

    public boolean isSpecialTap() {
        return shp.getBoolean("specialTap", false);
    }


    public void setSaveToGallery(boolean stat) {
        editor.putBoolean("saveToGallery", stat).commit();
    }

    public boolean getSaveToGallery() {
        return shp.getBoolean("saveToGallery", true);
    }

    public void setLocationSwitch(boolean stat) {
        editor.putBoolean("useLocationStat", stat).commit();
    }

    public boolean getLocationSwitch() {
        return shp.getBoolean("useLocationStat", true);
    }

    public boolean getRepeatTutorial() {
        // Reads the "tutorial" key written by setRepeatTutorial, defaulting to false.
        return shp.getBoolean("tutorial", false);
    }
}
