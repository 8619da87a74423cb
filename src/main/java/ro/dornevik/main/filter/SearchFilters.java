/*
 * Parses the available filters and sort options from a JSON response. From the selected filter
 * options it derives a URL-encoded filter string and a list of option names to display. Both are
 * rebuilt only in the constructor and in setFilters, so toggling a FilterOption leaves them stale
 * until setFilters is called again. Sort options are stored as parsed and never feed the filter
 * string.
 */
package ro.dornevik.main.filter;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFilters implements Serializable {
    private static final long serialVersionUID = 7044572230911341047L;

    private ArrayList<Filter> filters = new ArrayList<>();
    private ArrayList<SortOption> sorts = new ArrayList<>();
    private String filtersUrlText;
    private ArrayList<String> filtersToDisplay = new ArrayList<>();

    public SearchFilters(JSONObject jobj) {
        JSONArray jfilters = jobj.optJSONArray("filters");
        if (jfilters != null) {
            for (int index = 0; index < jfilters.length(); index++) {
                JSONObject jfilter = jfilters.optJSONObject(index);
                Filter filter = new Filter(jfilter);
                filters.add(filter);
            }
        }

        JSONArray jsorts = jobj.optJSONArray("sorts");
        if (jsorts != null) {
            for (int index = 0; index < jsorts.length(); index++) {
                JSONObject jsort = jsorts.optJSONObject(index);
                SortOption sort = new SortOption(jsort);
                sorts.add(sort);
            }
        }

        updateFilterUrl();
    }

    // Builds "key%20a%7Cb,key2%20c" from the selected options and collects their names for display
    private void updateFilterUrl() {
        // These locals shadow the fields, so the fields are replaced only after the whole pass
        // finishes.
        ArrayList<String> filtersToDisplay = new ArrayList<>();
        StringBuilder filtersUrlText = new StringBuilder("");
        for (Filter filter : filters) {
            try {
                // Only the key is URL-encoded here; option filter values are appended as they are.
                String filterType = URLEncoder.encode(filter.getKey(), "utf-8");

                boolean isFirstSelected = false;
                for (FilterOption fo : filter.getOptions()) {
                    if (fo.isSelected()) {
                        // isFirstSelected resets for each filter. The first selected option of a
                        // filter starts a new "key%20value" group, and any further selected
                        // options of that filter join it with %7C.
                        if (isFirstSelected) {
                            filtersUrlText.append("%7C");
                            filtersUrlText.append(fo.getFilter());
                        } else {
                            // A comma is added only when an earlier group exists, so the text
                            // never starts with a comma, and filters with nothing selected add
                            // nothing.
                            if (filtersUrlText.length() != 0) {
                                filtersUrlText.append(",");
                            }
                            filtersUrlText.append(filterType);
                            filtersUrlText.append("%20");
                            filtersUrlText.append(fo.getFilter());

                            isFirstSelected = true;
                        }

                        // Display names are collected in filter order, then option order, for
                        // every selected option.
                        filtersToDisplay.add(fo.getName());
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                e.printStackTrace();
            }
        }

        // With no selected options this becomes the empty string.
        this.filtersUrlText = filtersUrlText.toString();


        this.filtersToDisplay = filtersToDisplay;
    }

    public ArrayList<Filter> getFilters() {
        return filters;
    }

    public void setSorts(ArrayList<SortOption> sorts) {
        this.sorts = sorts;
    }

    public String getFiltersUrlText() {
        return filtersUrlText;
    }

    public ArrayList<SortOption> getSorts() { return sorts; }

    public void setFilters(ArrayList<Filter> filters) {
        // Replacing the list recomputes both the URL text and the display names. This is the call
        // that refreshes them after selections change.
        this.filters = filters;

        updateFilterUrl();
    }

    public ArrayList<String> getFiltersToDisplay() {
        return filtersToDisplay;
    }
}
