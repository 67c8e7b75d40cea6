package com.bralelia.viva.models;

/**
 * One notification. id is what it refers to (a user, an event or a post, by link_type);
 * notificationId is the notification itself.
 */
public class Notifications {

    public String notificationId;
    public String id;
    public String link_type;
    public String message;
    public String timeElapsed;
    public String senderId;
    public String receiverId;
    public String sender_picture;
    public String suggestedUserId;
    public String eventId;
    public String eventImage;
    /** "0" or "1" */
    public String hasViewed;

    public int action;
    public int isFollowingSender;
    public int hasDisplayImageOnNotification;
    public int has_link;
    public int sticky;
}
