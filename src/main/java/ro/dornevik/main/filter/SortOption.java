/*
 * Holds one sort choice parsed from JSON, with its display name, its scope, and a selection flag.
 */
package ro.dornevik.main.filter;

import java.io.Serializable;

import org.json.JSONObject;

public class SortOption implements Serializable {
    private static final long serialVersionUID = 4456440617368041471L;

    private String name;
    private String scope;
    private boolean isSelected;

    public SortOption(JSONObject jobj) {
        name = jobj.optString("name");
        scope = jobj.optString("scope");

        // Selection always starts false whatever the JSON says, unlike FilterOption, which reads
        // "selected". Only setSelected changes it.
        isSelected = false;
    }

    public String getName() {
        return name;
    }

    public String getScope() {
        return scope;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
