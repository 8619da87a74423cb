/*
 * Builds the list of Source choices: first a Source made from the context alone, then one Source
 * per JSON object in the given array.
 */
package ro.dornevik.main.helpers.parsers;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.data.Source;

public class ItemListParser {
    private ArrayList<Source> items;

    public ItemListParser(JSONArray itemsArray, Context context) {
        parseItems(itemsArray, context);
    }

    public ArrayList<Source> getItems() {
        return items;
    }

    /**
     * Recreates the list on every call, so the context-built Source is always first. A null array
     * or non-object entries add nothing after it. For example, an array of three objects gives
     * four items.
     */
    public void parseItems(JSONArray itemsArray, Context context) {
        items = new ArrayList<>();

        Source allSources = new Source(context);
        items.add(allSources);

        if (itemsArray != null) {
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject sourceObject = itemsArray.optJSONObject(i);
                if (sourceObject != null) {
                    Source src = new Source(sourceObject);
                    items.add(src);
                }
            }
        }
    }
}
