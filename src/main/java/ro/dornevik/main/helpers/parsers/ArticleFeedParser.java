/*
 * Turns a feed response into one mixed list of Promotion and NewsArticle objects in the server's
 * order. Parsing runs once from the constructor, and getItems returns the accumulated list.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.NewsArticle;
import ro.dornevik.main.model.Promotion;

public class ArticleFeedParser {

    private ArrayList<Object> articles = new ArrayList<>();

    public ArticleFeedParser(JSONObject jsonObject) {
        parseArticles(jsonObject);
    }

    public ArrayList<Object> getItems() {
        return articles;
    }

    /**
     * Appends instead of replacing, so calling it again after construction adds to the existing
     * list. Entries with an "ad" key become Promotions, and any other entry needs an "article"
     * object or is skipped. A missing "articles" array leaves the list empty.
     */
    public void parseArticles(JSONObject jsonObject) {
        JSONArray arr = jsonObject.optJSONArray("articles");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj.has("ad")) {
                    Promotion a = new Promotion(obj.optJSONObject("ad"));
                    articles.add(a);
                } else {
                    JSONObject artObj = obj.optJSONObject("article");
                    if (artObj != null) {
                        NewsArticle article = new NewsArticle(artObj);
                        articles.add(article);
                    }
                }
            }
        }
    }
}
