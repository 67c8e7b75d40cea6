package com.bralelia.viva.models;

/**
 * A friend from Facebook (name, id) as the backend matches it to a member (userId, fbId,
 * friendStatus 0 requested, 1 followed, 2 can be followed).
 */
public class FbFriends {

    public String id;
    public String name;
    public String fbId;
    public String userId;
    public String googleName;
    public String address;
    public String pictureurl;
    public int friendStatus;

    public boolean isSelected;
    public boolean isRequestSend;
}
