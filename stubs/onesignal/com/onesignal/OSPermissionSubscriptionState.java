package com.onesignal;

/** Stand-in for OneSignal's OSPermissionSubscriptionState (its name never written by the app). */
public class OSPermissionSubscriptionState {
    private final OSSubscriptionState subscription;

    OSPermissionSubscriptionState(OSSubscriptionState subscription) {
        this.subscription = subscription;
    }

    /** The subscription status. */
    public OSSubscriptionState a() {
        return subscription;
    }
}
