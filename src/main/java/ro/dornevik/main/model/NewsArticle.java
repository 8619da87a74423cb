/*
 * Parses a news article from JSON into fields exposed only through getters. The optional texts
 * content, credited, sourceName and coverUrl are normalized so that an empty value or the literal
 * "null" becomes Java null. name, url, publishedAt and the website URL keep optString's
 * empty-string default. Ratings and the action are built only when their JSON objects are present,
 * and stay null otherwise.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class NewsArticle implements Serializable {
    private static final long serialVersionUID = -934220461284190764L;

    private int id;
    private String name;
    private String credited;
    private String content;
    private String coverUrl;
    private String url;
    private String publishedAt;
    private String sourceName;
    private String dornevikWebsiteUrl;
    private ReviewSummary ratings;
    private ContentField action;

    public NewsArticle(JSONObject values) {
        id = values.optInt("id");
        name = values.optString("name");
        dornevikWebsiteUrl = values.optString("dornevik_website_url");
        content = values.optString("content");

        // For example, "" or "Null" becomes null, while a single space is kept as it is.
        if(content.isEmpty() || content.compareToIgnoreCase("null") == 0) {
            content = null;
        }

        if(values.optJSONObject("ratings") != null) {
            ratings = new ReviewSummary(values.optJSONObject("ratings"));
        } else {
            ratings = null;
        }

        publishedAt = values.optString("published_at");
        credited = values.optString("credited");

        if(credited.isEmpty() || credited.compareToIgnoreCase("null") == 0) {
            credited = null;
        }

        url = values.optString("url");
        sourceName = values.optString("source_name");

        if(sourceName.isEmpty() || sourceName.compareToIgnoreCase("null") == 0) {
            sourceName = null;
        }

        coverUrl = values.optString("cover_url");

        if(coverUrl.isEmpty() || coverUrl.compareToIgnoreCase("null") == 0) {
            coverUrl = null;
        }

        // name is assigned above, so the action's title is the article name; this depends on the
        // order of the assignments.
        final JSONObject actionJSON = values.optJSONObject("action");

        if(actionJSON != null) {
            action = new ContentField(name, actionJSON);
        }
    }

    public ContentField getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCredited() {
        return credited;
    }

    public String getDornevikWebsiteUrl() {
        return dornevikWebsiteUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public ReviewSummary getRatings() {
        return ratings;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getUrl() {
        return url;
    }
}
