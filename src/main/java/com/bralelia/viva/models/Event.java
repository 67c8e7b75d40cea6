package com.bralelia.viva.models;

import java.util.ArrayList;

/**
 * One event as the event lists and the wheel show it. Flags are ints (0 or 1), as the server
 * sends them.
 */
public class Event {

    public String eventId;
    public String eventName;
    public String eventDescription;
    public String eventLocation;
    public String latitude;
    public String longitude;
    public String eventStartdate;
    public String eventEnddate;
    public String mainImage;
    public String eventSponseredName;
    public ArrayList<String> eventImages = new ArrayList<>();

    public int isEventRunning;
    public int hasParticipants;
    public int isUserGoing;
    public int isUserInterested;
    public int hasUserViewedEvent;
    public int isSponsered;
    public int is_draft;

    public boolean isSelected;
}
