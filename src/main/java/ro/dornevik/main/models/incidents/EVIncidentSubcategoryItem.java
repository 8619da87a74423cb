/*
 * Holds the key and name of one incident subcategory. It is built from JSON by code in this
 * package, such as EVIncidentCategoryItem, or rebuilt from a Parcel. Equality and hashing go by
 * key alone, and the parcel carries the key and then the name.
 */
package ro.dornevik.main.models.incidents;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EVIncidentSubcategoryItem implements Parcelable {

    private String key;
    private String name;

    /**
     * Package-private and used while parsing a category's "subcategories" array, with missing
     * fields becoming empty strings through optString.
     */
    EVIncidentSubcategoryItem(JSONObject jsonObject) {

        key         = jsonObject.optString("key");
        name        = jsonObject.optString("name");
    }

    public String getKey() {

        return key;
    }

    public String getName() {

        return name;
    }

    @Override
    public boolean equals(Object o) {

        // Compares keys, so two subcategories with the same key are equal whatever their
        // name.
        return o != null && o instanceof EVIncidentSubcategoryItem && key.equals(((EVIncidentSubcategoryItem) o).key);
    }

    @Override
    public int hashCode() {
        // Uses the key alone to stay consistent with equals.
        return key.hashCode();
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the key first and then the name, and the Parcel constructor reads them in this
        // order.
        dest.writeValue(this.key);
        dest.writeValue(this.name);
    }

    public EVIncidentSubcategoryItem(Parcel in) {
        this.key = (String) in.readValue(String.class.getClassLoader());
        this.name = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Parcelable.Creator<EVIncidentSubcategoryItem> CREATOR = new Parcelable.Creator<EVIncidentSubcategoryItem>() {
        @Override
        public EVIncidentSubcategoryItem createFromParcel(Parcel source) {
            return new EVIncidentSubcategoryItem(source);
        }

        @Override
        public EVIncidentSubcategoryItem[] newArray(int size) {
            return new EVIncidentSubcategoryItem[size];
        }
    };
}
