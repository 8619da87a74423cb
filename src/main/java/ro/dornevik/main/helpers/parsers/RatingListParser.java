/*
 * Builds Review objects from a ratings array once, in the constructor, accepting each element
 * either wrapped under "rating" or as the rating itself.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.Review;

public class RatingListParser {

    private ArrayList<Review> ratings = new ArrayList<>();

    public RatingListParser(JSONArray jsonArray) {
        parseRatings(jsonArray);
    }

    /**
     * Appends to the list; a null array adds nothing.
     */
    public void parseRatings(JSONArray ratings_array) {
        if (ratings_array != null) {
            for (int i = 0; i < ratings_array.length(); i++) {
                JSONObject obj = ratings_array.optJSONObject(i);
                JSONObject ratingObj;
                // Falls back to the element itself when it has no "rating" object, so
                // {"rating":{...}} and a bare {...} each yield one Review.
                if (obj.optJSONObject("rating") != null) {
                    ratingObj = obj.optJSONObject("rating");
                } else {
                    ratingObj = obj;
                }

                if (ratingObj != null) {
                    Review rating = new Review(ratingObj);
                    ratings.add(rating);
                }
            }
        }
    }

    public ArrayList<Review> getRatings() {
        return ratings;
    }
}
