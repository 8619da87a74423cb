/*
 * Holds one banner's texts, background address and optional action, read from a JSON object. It is
 * Serializable so that it can be saved along with the Homepage section that holds it.
 */
package ro.dornevik.main.home;

import java.io.Serializable;

import org.json.JSONObject;

import ro.dornevik.main.model.ContentField;

public class HomeBanner implements Serializable {

    private static final long serialVersionUID = 435682393616147725L;
    private String title;
    private String description;
    private String btnLabel;
    private String bgUrl;
    private ContentField action = null;

    public HomeBanner(JSONObject jsonObject) {
        // optString gives an empty string for a missing key, so the text fields are not null,
        // while action stays null when there is no action object.
        title = jsonObject.optString("title");
        description = jsonObject.optString("description");
        btnLabel = jsonObject.optString("btn_label");
        bgUrl = jsonObject.optString("bg_url");
        JSONObject actionObject = jsonObject.optJSONObject("action");
        if (actionObject != null) {
            // The action takes the banner title as its name.
            action = new ContentField(title, actionObject);
        }
    }

    public ContentField getAction() {
        return action;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public String getBtnLabel() {
        return btnLabel;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

}
