package com.bralelia.viva.interfaces;

/**
 * Opens the event filter from the tutorial.
 */
public interface Call_search_icon {
    void callFilter();
}
