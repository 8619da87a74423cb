package com.onesignal;

import org.json.JSONObject;

/** Stand-in for OneSignal's OSNotificationOpenResult: the notification that was opened (field a). */
public class OSNotificationOpenResult {
    public final OSNotification a;

    OSNotificationOpenResult(JSONObject additionalData) {
        a = new OSNotification(additionalData);
    }
}
