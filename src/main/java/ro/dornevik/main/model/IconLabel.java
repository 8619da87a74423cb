/*
 * Pairs an icon string with a label. Both are read with optString, so missing keys give empty
 * strings rather than null.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class IconLabel implements Serializable {
    private static final long serialVersionUID = 48510798445976589L;
    private String label;
    private String icon;

    public IconLabel(JSONObject values) {
        this.icon = values.optString("icon");
        this.label = values.optString("label");
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
