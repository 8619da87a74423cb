package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The "actions" or "default_actions" array of a place or event: one ContactGroup per entry.
 * Entries that are not objects are skipped.
 */
public class ActionList implements Serializable {

    private static final long serialVersionUID = -3310459823012094571L;
    private ArrayList<ContactGroup> items = new ArrayList<ContactGroup>();

    public ActionList(JSONArray jsn) {
        for (int i = 0; i < jsn.length(); i++) {
            if (jsn.optJSONObject(i) != null) {
                items.add(new ContactGroup(jsn.optJSONObject(i)));
            }
        }
    }

    public ArrayList<ContactGroup> getItems() {
        return items;
    }
}
