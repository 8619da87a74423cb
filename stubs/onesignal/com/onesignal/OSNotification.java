package com.onesignal;

import org.json.JSONObject;

/** Stand-in for OneSignal's OSNotification (its name never written by the app): its payload (field a). */
public class OSNotification {
    public final OSNotificationPayload a;

    OSNotification(JSONObject additionalData) {
        a = new OSNotificationPayload(additionalData);
    }
}
