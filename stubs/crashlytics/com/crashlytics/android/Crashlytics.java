package com.crashlytics.android;

import android.util.Log;

/** Stand-in for Crashlytics' crash reporting kit: reports and user keys go to the log. */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "exception reported", throwable);
    }

    public static void setDouble(String key, double value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "user email = " + email);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "user name = " + name);
    }
}
