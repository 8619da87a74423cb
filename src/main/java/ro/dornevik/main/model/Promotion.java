/*
 * Parses a promotion's id, texts, cover URL and optional action from JSON. description and
 * callToActionLabel turn empty or "null" text into Java null, while id, name and coverUrl keep
 * optString's empty string.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Promotion implements Serializable {
    private static final long serialVersionUID = 5858548738936331436L;

    private String id;
    private String name;
    private String description;
    private String callToActionLabel;
    private String coverUrl;
    private ContentField action;

    public Promotion(JSONObject values) {
        id = values.optString("id");
        name = values.optString("name");
        description = values.optString("description");

        if(description != null) {
            if(description.isEmpty() || description.compareToIgnoreCase("null") == 0)
                description = null;
        }

        callToActionLabel = values.optString("call_to_action_label");

        if(callToActionLabel != null) {
            if(callToActionLabel.isEmpty() || callToActionLabel.compareToIgnoreCase("null") == 0)
                callToActionLabel = null;
        }

        coverUrl = values.optString("cover_url");

        JSONObject actionJSON = values.optJSONObject("action");

        // An action object with no keys, such as {}, is treated like a missing one and leaves
        // action null. NewsArticle, by contrast, builds a ContentField from any action object
        // present.
        if(actionJSON != null && actionJSON.length() != 0) {
            action = new ContentField(actionJSON);
        } else {
            action = null;
        }
    }

    public ContentField getAction() {
        return action;
    }

    public String getCallToActionLabel() {
        return callToActionLabel;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
