/*
 * Parses a labelled group of profiles, turning each element of the profiles array into a Profile
 * in array order.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileGroup implements Serializable
{
    private static final long serialVersionUID = 2458238407088691526L;

    private String label;
    private ArrayList<Profile> profiles;

    public ProfileGroup(JSONObject profileGroup)
    {
        super();
        label = profileGroup.optString("label");
        // The list is created before the array is checked, so getProfiles always returns a list,
        // which is empty when the key is missing.
        profiles = new ArrayList<Profile>();
        JSONArray profiles = profileGroup.optJSONArray("profiles");
        if (profiles != null) {
            for (int i = 0; i < profiles.length(); i++) {
                JSONObject profile = profiles.optJSONObject(i);
                this.profiles.add(new Profile(profile));
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<Profile> getProfiles() {
        return profiles;
    }
}
