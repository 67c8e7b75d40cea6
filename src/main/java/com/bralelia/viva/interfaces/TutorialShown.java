package com.bralelia.viva.interfaces;

/**
 * Records that the tutorial has been shown to its end.
 */
public interface TutorialShown {
    void tutorialShownStatus();
}
