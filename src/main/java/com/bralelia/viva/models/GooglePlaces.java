package com.bralelia.viva.models;

/**
 * A place that the place field suggests.
 */
public class GooglePlaces {

    public String placeName;
    public String latitude;
    public String longitude;

    /**
     * The text that the place field takes when the place is picked, and filters by.
     */
    @Override
    public String toString() {
        return placeName;
    }
}
