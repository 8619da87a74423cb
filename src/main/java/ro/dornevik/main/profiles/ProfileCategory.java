/*
 * Builds profile categories and their profile types from JSON. Each object may come wrapped under
 * a "profile_category" key or unwrapped. parseCategories reads the "profile_categories" array,
 * giving each category its position in that array as its index. Each type keeps a reference back
 * to the category that created it.
 */
package ro.dornevik.main.profiles;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileCategory implements Serializable {

    private static final long serialVersionUID = 7962114141219265630L;
    private String key;
    private int index;
    private String name;
    private ArrayList<ProfileType> profileTypes = new ArrayList<>();

    public ProfileCategory(JSONObject jsonObject, int index) {
        this.index = index;
        // Accepts both {"profile_category": {...}} and the bare inner object, so callers need not
        // unwrap first.
        if(jsonObject.has("profile_category")){
            jsonObject = jsonObject.optJSONObject("profile_category");
        }
        // optString yields an empty string, not null, when a key is absent.
        key = jsonObject.optString("key");
        name = jsonObject.optString("name");
        if(jsonObject.has("profile_types")){
            JSONArray jsonProfileTypes = jsonObject.optJSONArray("profile_types");
            for (int i = 0; i < jsonProfileTypes.length(); i++) {
                // Passes the category under construction to each type. The ProfileType constructor
                // only stores this reference, so the incomplete state is not read.
                profileTypes.add(new ProfileType(jsonProfileTypes.optJSONObject(i), this));
            }
        }
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ProfileType> getProfileTypes() {
        return profileTypes;
    }

    /**
     * A response without a "profile_categories" array gives an empty list rather than null. For
     * example, the third category in the array gets index 2.
     */
    public static ArrayList<ProfileCategory> parseCategories(JSONObject jsonResponse){
        JSONArray jsonProfileCategories = jsonResponse.optJSONArray("profile_categories");
        ArrayList<ProfileCategory> categories = new ArrayList<>();
        if(jsonProfileCategories != null) {
            for (int i = 0; i < jsonProfileCategories.length(); i++) {
                categories.add(new ProfileCategory(jsonProfileCategories.optJSONObject(i), i));
            }
        }
        return categories;
    }
}
