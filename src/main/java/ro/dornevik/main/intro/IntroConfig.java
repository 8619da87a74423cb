/*
 * Builds an intro screen configuration from JSON. Each entry of the "items" array becomes an
 * IntroItem, and the "style" object becomes an IntroStyle. Visible items are recomputed on every
 * call by filtering the stored list through IntroItem.isSupported, so the result follows the
 * current settings rather than their state at construction.
 */
package ro.dornevik.main.intro;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntroConfig implements Serializable {
    private static final long serialVersionUID = 143030766462848976L;

    private ArrayList<IntroItem> items = new ArrayList<>();
    private IntroStyle style;

    public IntroConfig(JSONObject values) {
        // A missing or non-array "items" value makes optJSONArray return null, which leaves the
        // item list empty instead of failing.
        JSONArray items = values.optJSONArray("items");

        if(items != null) {
            for(int i = 0; i < items.length(); i++) {
                this.items.add(new IntroItem(items.optJSONObject(i)));
            }
        }

        this.style = new IntroStyle(values.optJSONObject("style"));
    }

    public ArrayList<IntroItem> getItems() {
        return items;
    }

    public ArrayList<IntroItem> getVisibleItems() {
        ArrayList<IntroItem> visibleItems = new ArrayList<>();

        for(IntroItem item : items) {
            if(item.isSupported()) {
                visibleItems.add(item);
            }
        }

        return visibleItems;
    }

    public IntroStyle getStyle() {
        return style;
    }

    /**
     * Builds the whole filtered list only to test its size. Returns false when there are no items
     * or when none passes isSupported.
     */
    public boolean hasVisibleItems() {
        return getVisibleItems().size() > 0;
    }
}
