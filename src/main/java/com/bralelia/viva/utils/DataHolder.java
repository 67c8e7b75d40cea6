package com.bralelia.viva.utils;

import android.graphics.Bitmap;

import com.bralelia.viva.models.Event;

import java.util.ArrayList;

/**
 * Keys of the signed-in user's data kept by VivaApplication, the URLs that more than one screen
 * calls, and the state that screens hand on to each other while the app runs.
 */
public class DataHolder {

    /* Keys for VivaApplication.getUserData / setUserData */
    public static final String TOKEN = "token";
    public static final String USERID = "user_id";
    public static final String NAME = "name";
    public static final String PRF_IMAGE = "profile_image";
    public static final String GCM_TOKEN = "gcm_token";
    public static final String EVENTS = "events";
    public static final String ISFILTERED = "is_filtered";
    public static final String FILTER_UPDATED_ON = "filter_updated_on";
    public static final String APP_INACTIVE_TIME = "app_inactive_time";

    /** The push service's sender that the app registers with at sign-in. */
    public static final String GCM_SENDER_ID = "viva-push";

    /* Calls made from more than one screen */
    public static final String MANAGE_FB_FRIENDS = "https://api.service.example/Userfollows/manageFbFriends.json";
    public static final String IGNORE_EVENT_INVITATION = "https://api.eventapp.example/EventUsers/ignoreEventInvitation.json";
    public static final String REMOVE_STICKY = "https://api.eventapp.example/Notifications/removeSticky.json";

    /* The events that Home shows on its wheel, and the wheel's state */
    public static ArrayList<Event> eventArrayList = new ArrayList<>();
    public static ArrayList<Event> firstWheelArrayList = new ArrayList<>();
    public static int POSITION;
    public static int FOCUS;
    public static int LIMIT;

    /* Flags that one screen sets for the next */
    public static boolean IS_CLICK;
    public static boolean FROMFILTER;
    public static boolean FROM_NOTIFICATION;
    public static int APP_ICON_NOTIFICATION_COUNT;

    public static Double CURRENT_LOCATION_LATITUDE;
    public static Double CURRENT_LOCATION_LONGITUDE;

    /* A story being written, kept while its screens change */
    public static String tempStoryTitle = "";
    public static String tempStoryLink = "";
    public static String tempStoryDescription = "";
    public static Bitmap photoBitmap;

    public static String SEARCH_MESSAGE = "";
}
