package com.bralelia.viva.interfaces;

/**
 * Opens the profile from the tutorial.
 */
public interface Call_profile_page {
    void callProfile();
}
