/*
 * Builds a source either from a JSON object or, through the context constructor, as an all-sources
 * entry with no id.
 */
package ro.dornevik.main.data;

import android.content.Context;

import com.dornevik.android.tablesoccer.R;

import org.json.JSONObject;

/**
 * Holds a source parsed from JSON: id, name and image url
 */
public class Source {
    public String sourceId;
    public String sourceName;
    public String imageUrl;

    private static String defaultImageUrl = "http://assets.example/static_assets/articles/default_source_image.png";

    public String getSourceId() {
        return sourceId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSourceName() {
        return sourceName;
    }

    public Source(JSONObject src) {
        // optString returns "" for missing keys, so absent fields become empty strings, not null.
        this.sourceId = src.optString("id");
        this.sourceName = src.optString("name");
        this.imageUrl = src.optString("image_url");
    }

    public Source(Context context) {
        // A null id marks this entry as covering every source; its name comes from the all_sources
        // string and its image from defaultImageUrl.
        this.sourceId = null;
        this.sourceName = context.getResources().getString(R.string.all_sources);
        this.imageUrl = defaultImageUrl;
    }
}
