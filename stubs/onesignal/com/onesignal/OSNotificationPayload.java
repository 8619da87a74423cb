package com.onesignal;

import org.json.JSONObject;

/** Stand-in for OneSignal's OSNotificationPayload (its name never written by the app): the additional data (field e). */
public class OSNotificationPayload {
    public final JSONObject e;

    OSNotificationPayload(JSONObject additionalData) {
        e = additionalData;
    }
}
