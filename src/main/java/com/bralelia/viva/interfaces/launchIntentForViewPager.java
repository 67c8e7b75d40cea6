package com.bralelia.viva.interfaces;

/**
 * Told when an image page of an event's gallery is tapped.
 */
public interface launchIntentForViewPager {
    void launchIntent(String imageUrl);
}
