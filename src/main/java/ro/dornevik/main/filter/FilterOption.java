/*
 * Parses one selectable filter value: its display name, the query token in "filter", and its
 * initial selected state.
 */
package ro.dornevik.main.filter;

import java.io.Serializable;

import org.json.JSONObject;

public class FilterOption implements Serializable {
    private static final long serialVersionUID = -6648679139333573828L;

    private String name;
    private String filter;
    private boolean isSelected;

    public FilterOption(JSONObject jobj) {
        name = jobj.optString("name");
        filter = jobj.optString("filter");
        // optBoolean gives false when "selected" is missing. Later changes through setSelected
        // reach SearchFilters only when its URL text is rebuilt.
        isSelected = jobj.optBoolean("selected");
    }

    public String getFilter() {
        return filter;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
