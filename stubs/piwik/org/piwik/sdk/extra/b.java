package org.piwik.sdk.extra;

import java.util.Map;
import java.util.TreeMap;

import l.a.a.e_2;

/**
 * Stand-in for the Piwik SDK's TrackHelper (minified name org.piwik.sdk.extra.b): builds screen
 * views and events with their custom dimensions and hands them to a tracker, which logs them.
 */
public final class b {
    private final Map<Integer, String> dimensions = new TreeMap<>();

    private b() {
    }

    /** A new helper. */
    public static b a() {
        return new b();
    }

    /** Sets a custom dimension. */
    public b a(int id, Object value) {
        dimensions.put(id, value == null ? null : String.valueOf(value));
        return this;
    }

    /** An event of the category. */
    public c_2 a(String category) {
        return new c_2(category);
    }

    /** A screen view of the category and action. */
    public d_2 b(String category, String action) {
        return new d_2(category, action);
    }

    /** An event of the category and action, with an optional value. */
    public f_2 a(String category, String action) {
        return new f_2(category, action);
    }

    private void send(e_2 tracker, String item) {
        tracker.track(item + " dimensions=" + dimensions);
    }

    /** Event builder (minified name org.piwik.sdk.extra.b.c_2). */
    public final class c_2 {
        private final String category;
        private String action;
        private String name;

        c_2(String category) {
            this.category = category;
        }

        public c_2 a(String action) {
            this.action = action;
            return this;
        }

        public c_2 b(String name) {
            this.name = name;
            return this;
        }

        public void a(e_2 tracker) {
            send(tracker, "event category=" + category + " action=" + action + " name=" + name);
        }
    }

    /** Screen view builder (minified name org.piwik.sdk.extra.b.d_2). */
    public final class d_2 {
        private final String category;
        private final String action;
        private String name;
        private String url;

        d_2(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public d_2 a(String name) {
            this.name = name;
            return this;
        }

        public d_2 b(String url) {
            this.url = url;
            return this;
        }

        public void a(e_2 tracker) {
            send(tracker, "screen category=" + category + " action=" + action + " name=" + name + " url=" + url);
        }
    }

    /** Valued event builder (minified name org.piwik.sdk.extra.b.f_2). */
    public final class f_2 {
        private final String category;
        private final String action;
        private String name;
        private String label;
        private Float value;

        f_2(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public f_2 a(String name) {
            this.name = name;
            return this;
        }

        public f_2 b(String label) {
            this.label = label;
            return this;
        }

        public f_2 a(Float value) {
            this.value = value;
            return this;
        }

        public void a(e_2 tracker) {
            send(tracker, "event category=" + category + " action=" + action + " name=" + name + " label=" + label + " value=" + value);
        }
    }
}
