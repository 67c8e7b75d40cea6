package com.bralelia.viva.interfaces;

/**
 * Hides the screen's tutorial overlay when the tutorial ends.
 */
public interface HideOverlay {
    void hideTutorialOverlay();
}
