/*
 * Builds an access description from a JSON object: a redeem-account URL string, an optional access
 * profile wrapped as an OwnedUrl, and a list of user profiles. Each nested object is passed to its
 * own model constructor.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessInfo implements Serializable
{
    private static final long serialVersionUID = 757487935168161900L;

    private String              redeemAccountUrl;
    private OwnedUrl            accessProfile;
    private ArrayList<UserProfile> users = new ArrayList<UserProfile>();

    public AccessInfo(JSONObject accessInfo)
    {
        redeemAccountUrl = accessInfo.optString("redeem_account_url");

        JSONObject accessProfile = accessInfo.optJSONObject("access_profile");
        // Left null when the key is absent, so callers of getAccessProfile must check for null.
        if (accessProfile != null)
            this.accessProfile = new OwnedUrl(accessProfile);

        // A missing users array leaves the list empty rather than null, and each element is parsed
        // in array order.
        JSONArray users = accessInfo.optJSONArray("users");
        if (users != null)
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.optJSONObject(i);
                this.users.add(new UserProfile(user));
            }
    }

    public OwnedUrl getAccessProfile() {
        return accessProfile;
    }

    public String getRedeemAccountUrl() {
        return redeemAccountUrl;
    }

    public ArrayList<UserProfile> getUsers() {
        return users;
    }
}
