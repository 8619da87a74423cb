package l.a.a;

import android.util.Log;

/**
 * Stand-in for the Piwik SDK's Tracker (minified name l.a.a.e_2): keeps its config and user id and
 * writes what it is given to the log; the tracker url is kept, never called.
 */
public final class e_2 {
    private static final String TAG = "Piwik";

    private final f_2 config;
    private String userId;

    e_2(f_2 config) {
        this.config = config;
    }

    /** Sets the user id; null clears it. */
    public e_2 a(String userId) {
        this.userId = userId;
        return this;
    }

    public e_2 setUserId(String userId) {
        return a(userId);
    }

    /** Logs one tracked item, as it would have been sent to the tracker url. */
    public void track(String item) {
        Log.i(TAG, config.name + " (site " + config.siteId + ", " + config.apiUrl + ") user " + userId + ": " + item);
    }
}
