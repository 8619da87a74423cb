/*
 * Summarizes reviews from JSON: the average rating, the count, two flags about the current user,
 * and the most recent reviews parsed as Review objects.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewSummary implements Serializable
{
    private static final long serialVersionUID = 377032109272453504L;

    private float average;
    private int count;
    private Boolean currentUserHasVoted;
    private Boolean canReply;

    private ArrayList<Review> mostRecent;

    public ReviewSummary(JSONObject reviewSummary)
    {
        super();
        // The average is parsed from its text form, so "4.5" gives 4.5f. A missing or JSON-null
        // value gives 0, and non-numeric text makes parseFloat throw NumberFormatException.
        if (reviewSummary.has("average") && !reviewSummary.isNull("average")) {
            average = Float.parseFloat(reviewSummary.optString("average"));
        } else
            average = 0;
        count = reviewSummary.optInt("count");
        // Missing flags read as false through optBoolean.
        currentUserHasVoted = reviewSummary.optBoolean("current_user_has_voted");
        canReply = reviewSummary.optBoolean("can_reply");

        JSONArray mostRecent = reviewSummary.optJSONArray("most_recent");
        // An absent or empty array yields null rather than an empty list, so callers must
        // null-check getMostRecent.
        if (mostRecent == null || mostRecent.length() == 0)
            this.mostRecent = null;
        else {
            this.mostRecent = new ArrayList<Review>();
            for (int i = 0; i < mostRecent.length(); i++)
            {
                JSONObject review = mostRecent.optJSONObject(i);
                this.mostRecent.add(new Review(review));
            }
        }
    }

    public float getAverage() {
        return average;
    }

    public Boolean getCanReply() {
        return canReply;
    }

    public int getCount() {
        return count;
    }

    public Boolean getCurrentUserHasVoted() {
        return currentUserHasVoted;
    }

    public ArrayList<Review> getMostRecent() {
        return mostRecent;
    }
}
