/*
 * Flattens a menu JSON into one list of MenuItem2 objects, each tagged with its category's index
 * and name, plus a parallel list of category names. search filters that list and caches the
 * matches. getMenuItems then returns either the full list or the last matches, depending on the
 * state search left behind.
 */
package ro.dornevik.main.board;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menu2 implements Serializable {
    private static final long serialVersionUID = 4450261712165626385L;

    private ArrayList<String> sectionNames = new ArrayList<>();
    private ArrayList<MenuItem2> menuItems = new ArrayList<>();

    private String lastSearchedKeyword;
    private ArrayList<MenuItem2> menuItemsContainingKeyword;

    public Menu2(JSONObject jobj) {
        JSONArray jcategories = jobj.optJSONArray("category");

        if (jcategories != null) {
            for (int index = 0; index < jcategories.length(); index++) {
                JSONObject jcategoryContainer = jcategories.optJSONObject(index);
                // Precondition: every element is an object holding a "category" object. Its array
                // position becomes each item's sectionId, so getSectionName(item.getSectionId())
                // gives back the category name.
                JSONObject jcategory = jcategoryContainer.optJSONObject("category");

                String sectionName = jcategory.optString("name");
                sectionNames.add(sectionName);

                JSONArray jproducts = jcategory.optJSONArray("products");
                if (jproducts == null) {
                    // A category may list its entries under "products" or under "price_list". If
                    // neither array exists, the category still takes a name slot but adds no
                    // items.
                    jproducts = jcategory.optJSONArray("price_list");
                }
                if (jproducts != null) {

                    for (int productIndex = 0; productIndex < jproducts.length(); productIndex++) {
                        MenuItem2 menuItem = new MenuItem2(jproducts.optJSONObject(productIndex), index, sectionName);
                        menuItems.add(menuItem);
                    }
                }
            }
        }
    }

    public void search(String keyword) {
        // A null or empty keyword clears the search, so getMenuItems returns the full list again.
        if (keyword == null || keyword.isEmpty()) {
            lastSearchedKeyword = null;
            menuItemsContainingKeyword = null;
            return;
        }

        // Locale.ROOT lowercasing matches how MenuItem2.matchesKeyword lowercases its fields,
        // which makes the match case-insensitive.
        keyword = keyword.toLowerCase(Locale.ROOT);
        // Searching "Pizza" right after "pizza" skips the rescan and keeps the cached matches.
        if (lastSearchedKeyword != null && lastSearchedKeyword.compareToIgnoreCase(keyword) == 0) {
            return;
        }

        menuItemsContainingKeyword = new ArrayList<>();
        for (MenuItem2 item : menuItems) {
            if (item.matchesKeyword(keyword)) {
                menuItemsContainingKeyword.add(item);
            }
        }

        lastSearchedKeyword = keyword;
    }

    public ArrayList<MenuItem2> getMenuItems() {
        if (lastSearchedKeyword == null)
            return menuItems;

        // If a search found nothing, this returns an empty list, not the full menu.
        return menuItemsContainingKeyword;
    }

    public String getSectionName(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to category count minus 1.
        return sectionNames.get(position);
    }
}
