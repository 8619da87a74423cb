/*
 * Collects tag keys under a title and subtitle; the item list is created on first use and sorted
 * on read.
 */
package ro.dornevik.main.data;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds tag list keys and information
 */
public class TagList {
    String title;
    String subtitle;
    /**
     * Stays null until the first addItem or getSortedItems call.
     */
    ArrayList<String> items = null;
    public void addItem(String item) {
        if (items == null) {
            items = new ArrayList<>();
        }

        items.add(item);
    }

    public ArrayList<String> getSortedItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Sorts the stored list in place in natural String order and returns it, so the caller
        // holds the same list that addItem appends to.
        Collections.sort(items);
        return items;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
