/*
 * Static helpers that describe an analytics record through the Piwik SDK's builder classes. Each
 * call starts from createTracker, which supplies the constant 1 with the currently selected
 * location tag id. The category key and action go in next, then only the optional fields that are
 * non-null. Every call ends by handing the app controller's tracker object to the builder.
 */
package ro.dornevik.main.helpers.analytics;

import l.a.a.e_2;

import ro.dornevik.main.EVAppController;

public class AnalyticsTracker {
    public static void trackEvent(AnalyticsCategory category, String action, String name) {
        org.piwik.sdk.extra.b.c_2 event = createTracker().a(category.getKey());
        if (action != null) {
            event.a(action);
        }
        if (name != null) {
            event.b(name);
        }
        event.a(getCustomDimensions());
    }

    /**
     * Delegates to trackValuedEvent with a null label and value, so only category, action and name
     * are set. Unlike trackEvent, the action goes into the builder's first call instead of a
     * separate setter.
     */
    public static void trackBasicEvent(AnalyticsCategory category, String action, String name) {
        trackValuedEvent(category, action, name, null, null);
    }

    /**
     * Read from the app controller singleton on each call, so every record uses whatever tracker
     * object is current at that moment.
     */
    private static e_2 getCustomDimensions() {
        EVAppController appController = EVAppController.getInstance();
        return appController.getTracker();
    }

    public static void trackAction(AnalyticsCategory category, AnalyticsAction action, String name, String url) {
        org.piwik.sdk.extra.b.d_2 actionTrack = createTracker().b(category.getKey(), action.getKey());
        if (name != null) {
            actionTrack.a(name);
        }
        if (url != null) {
            actionTrack.b(url);
        }
        actionTrack.a(getCustomDimensions());
    }

    public static void trackValuedEvent(AnalyticsCategory category, String action, String name, String label, Float value) {
        org.piwik.sdk.extra.b.f_2 valuedEvent = createTracker().a(category.getKey(), action);
        if (name != null) {
            valuedEvent.a(name);
        }
        if (label != null) {
            valuedEvent.b(label);
        }
        if (value != null) {
            valuedEvent.a(value);
        }
        valuedEvent.a(getCustomDimensions());
    }

    /**
     * Creates a fresh builder on every call and rereads the selected location tag id from app
     * settings, so a location change applies to the next record.
     */
    private static org.piwik.sdk.extra.b createTracker() {
        return org.piwik.sdk.extra.b.a()
                .a(1, EVAppController.getInstance().getAppSettings().getSelectedLocationTagId());
    }
}
