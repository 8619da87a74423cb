/*
 * Lists analytics categories; AnalyticsTracker passes each category's lowercase key string as the
 * first argument of every tracking call it builds.
 */
package ro.dornevik.main.helpers.analytics;

public enum AnalyticsCategory {
    PROFILE("profile"),
    EVENT("event"),
    OFFER("offer"),
    AD("ad"),
    HOME("home"),
    MENU("menu");

    private String key;

    AnalyticsCategory(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
