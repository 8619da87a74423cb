package com.onesignal;

/** Stand-in for OneSignal's OSSubscriptionState (its name never written by the app). */
public class OSSubscriptionState {
    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    /** The device's subscription (user) id; null before it is subscribed. */
    public String b() {
        return userId;
    }
}
