package com.bralelia.viva.models;

/**
 * A member in the blocked users' list.
 */
public class MemeberList {

    public String user_id;
    public String name;
    public String profile_picture;
}
