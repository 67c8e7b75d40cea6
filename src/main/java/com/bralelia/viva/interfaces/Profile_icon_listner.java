package com.bralelia.viva.interfaces;

/**
 * Hides Home's profile icon while the tutorial shows its copy.
 */
public interface Profile_icon_listner {
    void dismissProfileIcon();
}
