/*
 * Builds an EVLeftMenu flattened from a "sections" JSON array, where each section becomes a header
 * item followed by its items. When a section has more items than its "visible_items" count, the
 * last visible slot becomes an item that holds the remaining items as children. Unless the section
 * is a user section, that item is followed by an empty EVLeftMenuItem. Items whose content type is
 * UNKNOWN are left out at every level.
 */
package ro.dornevik.main.helpers.parsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.dornevik.main.helpers.EntityTypes.EntityType;
import ro.dornevik.main.models.left_menu.EVLeftMenu;
import ro.dornevik.main.models.left_menu.EVLeftMenuItem;

public class LeftMenuBuilder {

    private EVLeftMenu menu = null;
    private JSONObject sourceJson;

    public LeftMenuBuilder(JSONObject sourceJson) {
        this.sourceJson = sourceJson;
        buildMenu();
    }

    public EVLeftMenu getMenu() {
        return menu;
    }

    /**
     * Build menu and subitems
     */
    public void buildMenu() {
        // The menu is created before the null checks, so getMenu never returns null after
        // construction, even for null or section-less JSON.
        menu = new EVLeftMenu();
        if (sourceJson == null) return;

        JSONArray sections = sourceJson.optJSONArray("sections");
        if (sections == null) return;

        for (int i = 0; i < sections.length(); i++) {
            try {
                JSONObject sectionObj = (JSONObject) sections.get(i);
                EVLeftMenuItem section = new EVLeftMenuItem(sectionObj, true);
                menu.addItem(section);

                int visibleItems = sectionObj.optInt("visible_items");
                // A user section shows exactly one item, and all of its other items become that
                // item's children.
                if (section.getContentType() == EntityType.USER_SECTION) visibleItems = 1;

                JSONArray items = sectionObj.optJSONArray("items");
                if (items == null) continue;
                for (int x = 0; x < items.length(); x++){
                    EVLeftMenuItem item = new EVLeftMenuItem((JSONObject) items.get(x), false);

                    // This branch runs at the last visible slot, and only when the section
                    // overflows. For example, with visible_items 3 and 5 items, indexes 0 and 1
                    // are added directly, index 2 takes the children, and indexes 3 and 4 become
                    // those children. A missing visible_items reads as 0, so the first item holds
                    // all the others.
                    if (x >= visibleItems - 1 && visibleItems < items.length()) {
                        EVLeftMenuItem more;
                        // set more link
                        if (item.getContentType() == EntityType.UNKNOWN) {
                            // If the item in this slot is UNKNOWN, the next known item takes its
                            // place. The skipped entries do not become children.
                            while ( ++x < items.length()) {
                                more = new EVLeftMenuItem((JSONObject) items.get(x), false);
                                if(more.getContentType() != EntityType.UNKNOWN) {
                                    item = more;
                                    break;
                                }
                            }
                        }
                        // Steps past the item now holding the children so it is not added as its
                        // own child. The loop below then uses up the rest, which also ends the
                        // outer loop.
                        x++;

                        // add all items for more menu
                        for (; x < items.length(); x++){
                            EVLeftMenuItem submenu = new EVLeftMenuItem((JSONObject) items.get(x), false);
                            if(submenu.getContentType() != EntityType.UNKNOWN) {
                                // add to more
                                item.addChild(submenu);
                            }
                        }

                        // add item
                        if (item.getContentType() != EntityType.UNKNOWN) menu.addItem(item);

                        // This test matches the branch condition, so every overflowing non-user
                        // section ends with an empty EVLeftMenuItem. That happens even when the
                        // parent item stayed UNKNOWN and was not added.
                        if (items.length() > visibleItems && section.getContentType() != EntityType.USER_SECTION) {
                            menu.addItem(new EVLeftMenuItem());
                        }
                    } else if (item.getContentType() != EntityType.UNKNOWN) {
                        menu.addItem(item);
                    }
                }
            } catch (JSONException e) {
                // A malformed section is logged and skipped, but items already added from it stay
                // in the menu.
                e.printStackTrace();
            }
        }
    }
}
