/*
 * Parses event types, each a key and a name, from an "event_types" JSON array.
 */
package ro.dornevik.main.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventType implements Serializable {
    private static final long serialVersionUID = 2054563432190828909L;

    private String key;
    private String name;

    private EventType(JSONObject json) {
        // Sometimes this is "event_type"
        // and sometimes it's more inline with the field name plural
        if (json.has("event_type")) {
            // Unwraps the nested object when present; otherwise key and name are read from json
            // itself, and optString gives "" for either one that is missing.
            json = json.optJSONObject("event_type");
        }

        this.key = json.optString("key");
        this.name = json.optString("name");
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public static ArrayList<EventType> parseEventTypes(JSONObject json) {
        ArrayList<EventType> types = new ArrayList<EventType>();

        // A missing or non-array value yields null here, and the method then returns an empty
        // list.
        JSONArray eventTypesJson = json.optJSONArray("event_types");

        if (eventTypesJson != null) {
            for (int i = 0; i < eventTypesJson.length(); i++) {
                types.add(new EventType(eventTypesJson.optJSONObject(i)));
            }
        }

        return types;
    }
}
