package com.onesignal;

/** Stand-in for OneSignal's state access (minified name com.onesignal.m1). */
public final class m1 {
    private m1() {
    }

    /** The device's permission and subscription state. */
    public static OSPermissionSubscriptionState z() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(OneSignal.userId));
    }
}
