/*
 * Represents an incident category read from JSON, with a key, a name, an image URL and a list of
 * EVIncidentSubcategoryItem children. parseCategories turns a "categories" array into a list,
 * building each category and its subcategories in one pass. Equality and hashing go by key only.
 * Key, name and image are written to a Parcel as values, followed by the typed subcategory list,
 * and the Parcel constructor reads them in the same order.
 */
package ro.dornevik.main.models.incidents;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EVIncidentCategoryItem implements Parcelable {

    private String key;
    private String name;

    private String imageUrl;

    public List<EVIncidentSubcategoryItem> getSubcategories() {
        return subcategories;
    }

    /**
     * Starts as an empty list, so it holds no subcategories when the JSON has no "subcategories"
     * array and before readTypedList fills it.
     */
    private List<EVIncidentSubcategoryItem> subcategories = new ArrayList<>();

    /**
     * Private, so JSON parsing goes through parseCategories.
     */
    private EVIncidentCategoryItem(JSONObject jsonObject) {
        key             = jsonObject.optString("key");
        name            = jsonObject.optString("name");
        imageUrl        = jsonObject.optString("image_url");

        JSONArray subcategoriesJSON = jsonObject.optJSONArray("subcategories");
        if(subcategoriesJSON != null) {

            for(int i = 0; i < subcategoriesJSON.length(); i++) {
                // Subcategories keep the order they have in the JSON array.
                subcategories.add(new EVIncidentSubcategoryItem(subcategoriesJSON.optJSONObject(i)));
            }
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Compares keys, so two categories with the same key are equal whatever their
        // name or image.
        return o != null && o instanceof EVIncidentCategoryItem && (key == null ? ((EVIncidentCategoryItem) o).key == null : key.equals(((EVIncidentCategoryItem) o).key));
    }

    @Override
    public int hashCode() {
        // Built from the key alone, matching equals, so categories with equal keys give equal hash
        // codes.
        return key.hashCode();
    }

    // Parcelable
    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings go through writeValue, which also writes nulls, and the Parcel constructor
        // casts them back to String in the same order.
        dest.writeValue(this.key);
        dest.writeValue(this.name);
        dest.writeValue(this.imageUrl);
        dest.writeTypedList(this.subcategories);
    }

    public EVIncidentCategoryItem(Parcel in) {
        this.key = (String) in.readValue(String.class.getClassLoader());
        this.name = (String) in.readValue(String.class.getClassLoader());
        this.imageUrl = (String) in.readValue(String.class.getClassLoader());
        // Must come last, because the subcategory list is written last.
        in.readTypedList(this.subcategories, EVIncidentSubcategoryItem.CREATOR);
    }

    /**
     * Returns an empty list when "categories" is missing, and keeps the JSON order, duplicates
     * included.
     */
    public static ArrayList<EVIncidentCategoryItem> parseCategories(JSONObject jsonObject) {

        ArrayList<EVIncidentCategoryItem> parsedItems = new ArrayList<>();

        JSONArray itemsJSONArray = jsonObject.optJSONArray("categories");
        if(itemsJSONArray != null) {

            for(int i = 0; i < itemsJSONArray.length(); i++) {

                EVIncidentCategoryItem incidentCategoryItem = new EVIncidentCategoryItem(itemsJSONArray.optJSONObject(i));
                parsedItems.add(incidentCategoryItem);
            }
        }

        return parsedItems;
    }

    public static final Parcelable.Creator<EVIncidentCategoryItem> CREATOR = new Parcelable.Creator<EVIncidentCategoryItem>() {
        @Override
        public EVIncidentCategoryItem createFromParcel(Parcel source) {
            return new EVIncidentCategoryItem(source);
        }

        @Override
        public EVIncidentCategoryItem[] newArray(int size) {
            return new EVIncidentCategoryItem[size];
        }
    };
}
