/*
 * STAND-IN for Google Cloud Messaging, a push service that can't be had here: the calls the app
 * makes. A push reaches the app as a broadcast whose extras are the payload (see gcm.GCMBroadcastReceiver).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** This install's registration token for the sender (the push service's own in real life). */
    public String register(String... senderIds) {
        return "standin-gcm-" + UUID.randomUUID();
    }

    /** A push's "message_type" extra; a plain push is a message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
