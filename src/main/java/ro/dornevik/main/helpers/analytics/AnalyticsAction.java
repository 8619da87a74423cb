package ro.dornevik.main.helpers.analytics;

/**
 * The key string is what the tracker receives as the action.
 */
public enum  AnalyticsAction {
    TAP("tap");

    private String key;

    AnalyticsAction(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
