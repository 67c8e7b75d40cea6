package com.bralelia.viva.interfaces;

/**
 * A screen that an adapter closes after opening another one.
 */
public interface viewProfileInterface {
    void killPreviousActivity();
}
