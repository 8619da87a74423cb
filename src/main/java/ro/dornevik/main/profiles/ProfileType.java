/*
 * Reads a profile type's key and name from JSON, unwrapping an optional "profile_type" wrapper,
 * and keeps a reference to its owning category.
 */
package ro.dornevik.main.profiles;

import java.io.Serializable;

import org.json.JSONObject;

public class ProfileType implements Serializable {
    private static final long serialVersionUID = 7778558322542713922L;
    private ProfileCategory category;
    private String key;
    private String name;

    public ProfileType(JSONObject jsonObject, ProfileCategory profileCategory) {
        this.category = profileCategory;
        if(jsonObject.has("profile_type")){
            jsonObject = jsonObject.optJSONObject("profile_type");
        }
        // Missing keys give empty strings through optString, never null.
        key = jsonObject.optString("key");
        name = jsonObject.optString("name");
    }

    public ProfileCategory getCategory() {
        return category;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
