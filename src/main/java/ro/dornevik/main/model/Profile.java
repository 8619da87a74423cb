/*
 * Holds a profile's name, logo URL and cover URL, and an optional action built from the nested
 * action object.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Profile implements Serializable
{
    private static final long serialVersionUID = -1063042595132320563L;
    private String name;
    private String coverUrl;
    private String logoUrl;
    private ContentField action;

    public Profile(JSONObject profile)
    {
        name = profile.optString("name");
        logoUrl = profile.optString("logo_url");
        coverUrl = profile.optString("cover_url");
        JSONObject action = profile.optJSONObject("action");
        // The name is read before this point because it is passed into the ContentField. Without
        // an action object the field stays null.
        if (action != null) {
            this.action = new ContentField(name, action);
        }
    }

    public ContentField getAction() {
        return action;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }
}
