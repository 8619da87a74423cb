package com.onesignal;

/** Stand-in for OneSignal's OSSubscriptionStateChanges: a change of this device's subscription. */
public class OSSubscriptionStateChanges {
    OSSubscriptionStateChanges() {
    }
}
