/*
 * Holds a named section parsed from JSON: its name, description and "section_type" text. Missing
 * keys become empty strings through optString.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class EventSection implements Serializable {

    private static final long serialVersionUID = 5139450232987619877L;
    private String name;
    private String description;
    private String sectionType;

    public EventSection(JSONObject jsn) {

        name = jsn.optString("name");
        description = jsn.optString("description");
        sectionType = jsn.optString("section_type");
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getSectionType() {
        return sectionType;
    }
}
