package com.bralelia.viva.interfaces;

/**
 * Hides Home's own icons while a tutorial step shows its copy of them.
 */
public interface Home_icon_listner {
    void dismissHomeIcon();
}
