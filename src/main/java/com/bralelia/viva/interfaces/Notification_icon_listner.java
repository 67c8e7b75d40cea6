package com.bralelia.viva.interfaces;

/**
 * Hides Home's notification icon while the tutorial shows its copy.
 */
public interface Notification_icon_listner {
    void dismissNotificationIcon();
}
