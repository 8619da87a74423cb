package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of a place's "attributes": a titled text with an icon url. Missing keys read as empty
 * strings.
 */
public class Attribute implements Serializable {

    private static final long serialVersionUID = 5162983078211485620L;
    private String title;
    private String icon;
    private String description;

    public Attribute(JSONObject values) {
        this.title = values.optString("title");
        this.icon = values.optString("icon");
        this.description = values.optString("description");
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getText() {
        return getDescription();
    }
}
