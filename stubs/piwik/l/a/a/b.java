package l.a.a;

import android.content.Context;

/** Stand-in for the Piwik SDK's entry class Piwik (minified name l.a.a.b): makes trackers that log. */
public final class b {
    private static b instance;

    private b() {
    }

    public static synchronized b a(Context context) {
        if (instance == null)
            instance = new b();
        return instance;
    }

    /** A new tracker for the config. */
    public e_2 a(f_2 config) {
        return new e_2(config);
    }
}
