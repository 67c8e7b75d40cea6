/*
 * Wraps the JSON key "output", which Gson maps into an EventResponse.
 */
package com.bralelia.viva.response;

import com.google.gson.annotations.SerializedName;

public class MainResponse {

    @SerializedName("output")
    public EventResponse result;


}
