package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class OwnedUrl implements Serializable {
    private static final long serialVersionUID = 8275758944119483248L;

    private String url;
    private boolean isMine;

    /**
     * A missing "is_mine" reads as false. A missing "url" reads as an empty string.
     */
    public OwnedUrl(JSONObject values) {
        this.isMine = values.optBoolean("is_mine");
        this.url = values.optString("url");
    }

    public String getUrl() {
        return url;
    }

    public boolean isMine() {
        return isMine;
    }
}
