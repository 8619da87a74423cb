package io.branch.referral.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Branch's LinkProperties: a link's control parameters ($desktop_url, ...). */
public class LinkProperties {
    private final LinkedHashMap<String, String> controlParams = new LinkedHashMap<>();

    /** Adds a control parameter. */
    public LinkProperties a(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    /** An int setting of the link; a locally built link does not use it. */
    public LinkProperties a(int value) {
        return this;
    }

    public Map<String, String> getControlParams() {
        return controlParams;
    }
}
