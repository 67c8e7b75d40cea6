/*
 * Holds two custom Android permission names as string constants in a nested permission class.
 */
package com.bralelia.viva;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bralelia.viva.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.bralelia.viva.permission.MAPS_RECEIVE";
    }
}
