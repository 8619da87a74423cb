/*
 * Holds a link URL and its background-image URL, both read as text from the JSON keys url and
 * bg_url at construction.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BackgroundLink implements Serializable
{
    private static final long serialVersionUID = 3459400896031739040L;

    String url;
    String bgUrl;

    public BackgroundLink(JSONObject link) {
        url = link.optString("url");
        bgUrl = link.optString("bg_url");
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public String getUrl() {
        return url;
    }
}
