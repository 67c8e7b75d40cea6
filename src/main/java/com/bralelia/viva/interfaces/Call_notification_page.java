package com.bralelia.viva.interfaces;

/**
 * Opens the notifications screen from the tutorial.
 */
public interface Call_notification_page {
    void callNotification();
}
