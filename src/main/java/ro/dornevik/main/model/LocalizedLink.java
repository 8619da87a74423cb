/*
 * Holds one URL tagged with a locale, both read as text from a JSON object at construction and
 * afterwards only exposed through getters.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LocalizedLink implements Serializable
{
    private static final long serialVersionUID = -6732311156396089766L;

    private String locale;
    private String url;

    public LocalizedLink(JSONObject localizedLink) {
        locale = localizedLink.optString("locale");
        url = localizedLink.optString("url");
    }

    public String getLocale() {
        return locale;
    }

    public String getUrl() {
        return url;
    }
}
