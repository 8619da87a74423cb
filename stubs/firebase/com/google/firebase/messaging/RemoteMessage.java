package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase's RemoteMessage: a push message's data map. */
public class RemoteMessage {
    private final Map<String, String> data;

    /** A message carrying the data map, as a push delivers it. */
    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
