package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for OneSignal's push SDK entry class. init gives the device a local subscription id
 * (kept in the app's preferences) and reports it once to the subscription observers, on the main
 * thread, as the SDK reports a new subscription. Tags are logged. A notification opened
 * on this device is delivered with {@link #notificationOpened(JSONObject)}.
 */
public class OneSignal {
    private static final String TAG = "OneSignal";

    private static final List<OSSubscriptionObserver> observers = new ArrayList<>();
    private static NotificationOpenedHandler openedHandler;
    static volatile String userId;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Adds a subscription observer. */
    public static void a(OSSubscriptionObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    /** Sends a tag. */
    public static void a(String key, String value) {
        Log.i(TAG, "tag " + key + " = " + value);
    }

    /**
     * Entry point for a host: the user opened a notification whose additional data is the given
     * JSON; the opened handler set at init receives it.
     */
    public static void notificationOpened(JSONObject additionalData) {
        if (openedHandler != null)
            openedHandler.notificationOpened(new OSNotificationOpenResult(additionalData));
    }

    private static void subscribe(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        String id = preferences.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("user_id", id).apply();
        }
        userId = id;
        Log.i(TAG, "subscribed as " + id);

        List<OSSubscriptionObserver> current;
        synchronized (observers) {
            current = new ArrayList<>(observers);
        }
        for (OSSubscriptionObserver observer : current)
            observer.onOSSubscriptionChanged(new OSSubscriptionStateChanges());
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        /** A yes/no init option; nothing here depends on it. */
        public Builder a(boolean enabled) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        /** Starts the SDK; the subscription is made right after, on the main thread. */
        public void init() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    subscribe(context);
                }
            });
        }
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }
}
