/*
 * Collects selectable EventPlaceItem entries from six optional JSON arrays (place, events, offers,
 * menu, price_list, user) into one list. Each entry is tagged with its type name and a fixed index
 * from 0 to 5. For non-null JSON it also records six localized titles, one per type, and the uid
 * of every item; those uids become the selected keys.
 */
package ro.dornevik.main.helpers.parsers;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.helpers.LanguageHelper;
import ro.dornevik.main.models.left_menu.EventPlaceItem;

public class LeftMenuSectionsParser {

    private ArrayList<EventPlaceItem> sections = new ArrayList();
    private ArrayList<String> keys;
    private ArrayList<String> selectedKeys = new ArrayList();
    private ArrayList<String> titles;
    private Context context;

    public LeftMenuSectionsParser(Context ctx, JSONObject jsonObject) {
        context = ctx;
        parseSections(jsonObject);
    }

    public ArrayList<EventPlaceItem> getSections() {
        return sections;
    }

    public ArrayList<String> getTitles() {
        return titles;
    }

    /**
     * titles and keys are reset but sections is not, so a second call appends the items again
     * while the titles restart.
     */
    public void parseSections(JSONObject jsonObject) {
        titles = new ArrayList<>();
        keys = new ArrayList<>();

        if (jsonObject == null) return;

        JSONArray places_array = jsonObject.optJSONArray("place");
        JSONArray events_array = jsonObject.optJSONArray("events");
        JSONArray offers_array = jsonObject.optJSONArray("offers");
        JSONArray menu_array = jsonObject.optJSONArray("menu");
        JSONArray price_array = jsonObject.optJSONArray("price_list");
        JSONArray user_array = jsonObject.optJSONArray("user");

        addSection(places_array, "place", 0);
        addSection(events_array, "event", 1);
        addSection(offers_array, "offer", 2);
        addSection(menu_array, "menu", 3);
        addSection(price_array, "price_list", 4);

        addSection(user_array, "user", 5);

        // Every parsed uid starts out selected.
        setSelectedKeys(keys);
    }

    /**
     * The title is added before the empty check, so title positions 0 to 5 stay aligned with n
     * even when a section is absent.
     */
    private void addSection(JSONArray array, String type, int n) {
        String title = LanguageHelper.getLocalizedString(context, type);
        titles.add(title);

        if (array == null || array.length() < 1) {
            return;
        }
        JSONObject item_obj;
        for (int i = 0; i < array.length(); i++) {
            // Each element wraps its item under the type name, for example {"offer":{...}} inside
            // the offers array.
            item_obj = array.optJSONObject(i).optJSONObject(type);
            EventPlaceItem item = new EventPlaceItem(item_obj, type, n);
            keys.add(item.getUid());
            sections.add(item);
        }
    }

    /**
     * Stores the given list itself; after parsing, keys and selectedKeys are the same list object.
     */
    public void setSelectedKeys(ArrayList<String> newKeys) {
        selectedKeys = newKeys;
    }
}
