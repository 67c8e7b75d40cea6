/*
 * Holds one server reply as Gson maps it: each public field is filled from the JSON key named in
 * its @SerializedName annotation, and the class has no logic of its own.
 */
package com.bralelia.viva.response;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

public class EventResponse {

    @SerializedName("action")
    public String action;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("filterUpdatedOn")
    public String filterUpdatedOn;

    @SerializedName("specialTags")
    public String specialTags;


    @SerializedName("message")
    public String message;

    /**
     * Keys missing from the JSON leave numeric fields at 0 and String fields at null.
     */
    @SerializedName("status")
    public int status;

    @SerializedName("searchDistance")
    public double searchDistance;

    @SerializedName("isPinSet")
    public int isPinSet;

    @SerializedName("hasNewNotification")
    public int hasNewNotification;

    /**
     * Kept as a raw JsonArray, so its elements stay unparsed until a caller reads them, and it is
     * null if the key is absent.
     */
    @SerializedName("response")
    public JsonArray response;

    @SerializedName("IsSpecialEvent")
    public int IsSpecialEvent;

    @SerializedName("validation")
    public JsonArray validation;

    @SerializedName("eventsCount")
    public int eventsCount;

    @SerializedName("tutorialViewStatus")
    public String tutorialViewStatus;
}
