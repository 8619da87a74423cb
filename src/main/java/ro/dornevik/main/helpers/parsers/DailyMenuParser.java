/*
 * Flattens a "daily_menus" array of per-day groups into one list of EventDetails, each built from
 * a single menu entry plus its group's date string.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.EventDetails;

public class DailyMenuParser {
    private ArrayList<Object> menus;

    public DailyMenuParser(JSONObject jsonObject) {
        parseDailyMenus(jsonObject);
    }

    public ArrayList<Object> getMenus() {
        return menus;
    }

    /**
     * Resets the list first, so a repeated call replaces the previous result. Days without a
     * "menus" array are skipped. For example, two days holding 2 and 3 menus yield 5 entries.
     */
    public void parseDailyMenus(JSONObject menuObject) {
        menus = new ArrayList<>();

        JSONArray menusArray = menuObject.optJSONArray("daily_menus");
        if (menusArray == null) return;

        for (int k = 0; k < menusArray.length(); k++) {
            JSONObject mObj = menusArray.optJSONObject(k);
            // The date is read once per day and shared by all of that day's menus.
            String date = mObj.optString("date");

            JSONArray dayMenus = mObj.optJSONArray("menus");
            if (dayMenus == null) continue;

            for (int m = 0; m< dayMenus.length(); m++) {
                JSONObject dObj = dayMenus.optJSONObject(m);
                EventDetails details = new EventDetails(dObj, date);
                menus.add(details);
            }
        }
    }
}
