package com.bralelia.viva.models;

/**
 * One story of the billboard or of a search. Flags are ints (0 or 1), as the server sends them.
 * An event story (isEvent 1) carries its event's id in storyId.
 */
public class Stories {

    public String storyId;
    public String storyTitle;
    public String storyDescription;
    public String storyLink;
    public String storyImage;
    public String storyDate;
    public String userId;
    public String name;
    public String firstName;
    public String lastName;
    public String userImage;

    public int isDraft;
    public int isEvent;
    public int isCreateByMe;
    public int isSponsered;
}
