package com.bralelia.viva.models;

/**
 * A member in a list of people: followed users, an event's members, friends to invite.
 */
public class Friend {

    public String id;
    public String name;
    public String profile_picture;
    /** 1 when the friend can be invited; otherwise invitation_status_msg says why not. */
    public int invitation_status;
    public String invitation_status_msg;

    public boolean isSelected;
}
