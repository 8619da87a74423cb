/*
 * Turns place or service listings into one mixed list of Promotion and Place2 items, starting
 * either from a container object or directly from an array. While parsing, each place's non-null
 * location Venue is also collected into subItems, in the same order as the places.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Promotion;
import ro.dornevik.main.model.Venue;

public class PlaceListParser {

    private ArrayList<Object> items = new ArrayList<>();
    private ArrayList<Venue> subItems = new ArrayList<>();

    /**
     * A null object leaves the list empty.
     */
    public PlaceListParser(JSONObject jsonObject) {
        if (jsonObject != null) {
            parseContainer(jsonObject);
        }
    }

    /**
     * An "ad" entry becomes a Promotion even if it also carries place data. A "place" key wins
     * over "service", and entries with neither are skipped.
     */
    private void parseEntries(JSONArray items_array) {
        if(items_array != null) {
            for(int i = 0; i < items_array.length(); i++){
                JSONObject obj = items_array.optJSONObject(i);
                if (obj.has("ad")) {
                    JSONObject itmObj = obj.optJSONObject("ad");
                    Promotion a = new Promotion(itmObj);
                    items.add(a);
                } else {
                    JSONObject itmObj = null;

                    if (obj.has("place")) {
                        itmObj = obj.optJSONObject("place");
                    } else if (obj.has("service")) {
                        itmObj = obj.optJSONObject("service");
                    }

                    if (itmObj != null) {
                        Place2 place = new Place2(itmObj);

                        items.add(place);
                        // Only places that have a location add to subItems, so its indexes need
                        // not match those in items.
                        if (place.getLocation() != null) {
                            subItems.add(place.getLocation());
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes an array that has already been extracted, so no key lookup happens.
     */
    public PlaceListParser(JSONArray items_array) {
        if (items_array != null) {
            parseEntries(items_array);
        }
    }

    /**
     * Tries "places", then "services", then "place", and uses the first array found. For example,
     * an object with both "services" and "place" is read only from "services".
     */
    private void parseContainer(JSONObject jsonObject) {
        JSONArray items_array = jsonObject.optJSONArray("places");
        if (items_array == null) {
            items_array = jsonObject.optJSONArray("services");
        }
        if (items_array == null) {
            items_array = jsonObject.optJSONArray("place");
        }

        parseEntries(items_array);
    }

    public ArrayList<Object> getItems() {
        return items;
    }
}
