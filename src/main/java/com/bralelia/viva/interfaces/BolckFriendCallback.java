package com.bralelia.viva.interfaces;

/**
 * Told when the last entry of a list (blocked users, stories) is removed.
 */
public interface BolckFriendCallback {
    void removedAllFriend(Boolean isRemoved);
}
