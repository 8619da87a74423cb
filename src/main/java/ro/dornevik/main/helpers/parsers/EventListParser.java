/*
 * Parses an event or place listing into two lists: Filter objects from the optional "filter_bar",
 * and a mixed list of Promotion and Event items in server order. Parsing runs once from the
 * constructor, and an event whose id matches the excluded id is left out of the items.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Promotion;
import ro.dornevik.main.filter.Filter;

public class EventListParser {

    private ArrayList<Object> items = new ArrayList<>();
    private ArrayList<Filter> filters = new ArrayList<>();
    /**
     * Id of one event to drop from the results; null turns the exclusion off.
     */
    private final String excludedId;

    public EventListParser(JSONObject jsonObject, String events_id_to_exclude) {
        excludedId = events_id_to_exclude;
        parseEvents(jsonObject);
    }

    /**
     * Appends to both lists, so a second call duplicates entries that are already present.
     */
    public void parseEvents(JSONObject jsonObject) {

        JSONObject filterBarObj = jsonObject.optJSONObject("filter_bar");
        if (filterBarObj != null) {
            JSONArray filterObjArray = filterBarObj.optJSONArray("filters");
            if (filterObjArray != null) {
                for (int i = 0; i < filterObjArray.length(); i++){
                    Filter filter = new Filter(filterObjArray.optJSONObject(i));
                    filters.add(filter);
                }
            }
        }

        // Events arrive under "events", or under "places" when that key has no array. Both are
        // read the same way, with each non-ad entry wrapped under "event".
        JSONArray eventsArray = jsonObject.optJSONArray("events");
        if (eventsArray == null) {
            eventsArray = jsonObject.optJSONArray("places");
        }
        if (eventsArray != null) {
            for (int i = 0; i < eventsArray.length(); i++) {
                JSONObject evObj = eventsArray.optJSONObject(i);

                if (evObj.has("ad")) {
                    JSONObject adObj = evObj.optJSONObject("ad");
                    Promotion a = new Promotion(adObj);
                    items.add(a);
                } else {
                    JSONObject itmObj = evObj.optJSONObject("event");
                    Event event = new Event(itmObj);

                    // compareTo equality means an exact, case-sensitive match. With excludedId
                    // "42", an event with id "42" is skipped. Ads never go through this check.
                    if (excludedId == null || excludedId.compareTo(event.getId()) != 0) {
                        items.add(event);
                    }
                }
            }
        }
    }

    public ArrayList<Filter> getFilters() {
        return filters;
    }

    public ArrayList<Object> getItems() {
        return items;
    }
}
