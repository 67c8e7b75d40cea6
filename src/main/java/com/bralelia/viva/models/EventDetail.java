/*
 * A plain holder that ParseUtility.parseEventDetail fills; its counts are plain ints, zero when
 * the reply lacks them.
 */
package com.bralelia.viva.models;

import java.util.ArrayList;

/**
 * One event as its detail screen shows it. Flags are ints (0 or 1).
 */
public class EventDetail {

    public String eventId;
    public String eventTitle;
    public String eventDescription;
    public String eventLocation;
    public String latitude;
    public String longitude;
    public String eventStartdate;
    public String eventEnddate;
    public String mainImage;
    public String createdBy;
    /**
     * Starts empty, so it is never null, even when the reply has no images.
     */
    public ArrayList<String> eventImages = new ArrayList<>();

    public int isInterested;
    public int isGoing;
    public int canSendInvitation;
    public int isCreatedByMe;
    public int is_draft;
    public int goingCount;
    public int interestedCount;
    public int invitedCount;
}
