/*
 * Parses one search filter from JSON: its display name, key, image URL, type and selectable
 * options. SearchFilters reads the key and each option's selected state to build its query text.
 */
package ro.dornevik.main.filter;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Filter implements Serializable {
    private static final long serialVersionUID = -5453435640864743775L;

    private String imageUrl;
    private String key;
    private String name;
    private String filterType;

    /**
     * Options keep their JSON order. getOptions hands out this live list, so toggling an option
     * changes this filter in place.
     */
    private ArrayList<FilterOption> options = new ArrayList<>();

    public Filter(JSONObject jobj) {
        name = jobj.optString("name");
        key = jobj.optString("key");
        imageUrl = jobj.optString("image_url");
        filterType = jobj.optString("filter_type");

        JSONArray joptions = jobj.optJSONArray("options");
        // A missing "options" array leaves the list empty, and such a filter adds nothing to the
        // filter URL.
        if (joptions != null) {
            for (int index = 0; index < joptions.length(); index++) {
                FilterOption option = new FilterOption(joptions.optJSONObject(index));
                options.add(option);
            }
        }
    }

    public String getFilterType() {
        return filterType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public ArrayList<FilterOption> getOptions() {
        return options;
    }
}
