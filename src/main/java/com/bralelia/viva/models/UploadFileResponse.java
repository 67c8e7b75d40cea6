package com.bralelia.viva.models;

import com.google.gson.annotations.SerializedName;

/**
 * The backend's reply to a usage-log upload.
 */
public class UploadFileResponse {

    @SerializedName("output")
    public Output output;

    public static class Output {
        public int status;
        public String message;
    }
}
