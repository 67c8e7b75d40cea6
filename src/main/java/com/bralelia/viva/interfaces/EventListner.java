package com.bralelia.viva.interfaces;

/**
 * Told by a wheel item when it is tapped (isFocus false) or turns to the front (isFocus true).
 */
public interface EventListner {
    void eventposition(boolean isFocus, int index);
}
