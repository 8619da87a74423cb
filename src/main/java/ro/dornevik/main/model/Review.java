/*
 * Builds a review from JSON, including its author, an optional place and nested replies, and marks
 * whether it belongs to the signed-in user by checking the application's session. Replies are
 * built by this same constructor, so a reply tree of any depth is parsed recursively.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.helpers.SessionManager;

public class Review implements Serializable
{
    private static final long serialVersionUID = -2505157659055231125L;

    private int id;
    private int rating;
    private String title;
    private String comment;
    private String createdAt;
    private UserProfile user;
    private Place2 place;
    private Boolean currentUsersComment = false;
    private ArrayList<Review> replies = new ArrayList<Review>();

    public Review(JSONObject review)
    {
        super();
        id = review.optInt("id");
        rating = review.optInt("rating");
        title = review.optString("title");
        // Title and comment are trimmed only for the emptiness test. Whitespace-only text or
        // "null" in any case becomes null, and any other text is kept unchanged, untrimmed.
        if (title != null) {
            if (title.trim().isEmpty() || title.compareToIgnoreCase("null") == 0)
                title = null;
        }
        comment = review.optString("comment");
        if (comment != null) {
            if (comment.trim().isEmpty() || comment.compareToIgnoreCase("null") == 0)
                comment = null;
        }
        createdAt = review.optString("created_at");
        JSONObject user = review.optJSONObject("user");
        if (user != null)
            this.user = new UserProfile(user);

        // Every Review, replies included, fetches the session through the app controller
        // singleton, so construction needs that controller to be available.
        SessionManager sm = EVAppController.getInstance().getSessionManager();

        // A review with no user object counts as the current user's. Otherwise the session must be
        // logged in, with a Facebook id equal, ignoring case, to the decimal text of the user's
        // id; for example, id 42 matches "42".
        if (this.user == null)
            currentUsersComment = true;
        else if (sm.isLoggedIn()) {
            if (sm.getFacebookUserId() != null) {
                if (sm.getFacebookUserId().compareToIgnoreCase("" + this.user.getId()) == 0) {
                    currentUsersComment = true;
                }
            }
        }
        JSONObject place = review.optJSONObject("place");
        if (place != null)
            this.place = new Place2(place);
        JSONArray replies = review.optJSONArray("replies");
        if (replies != null)
            for (int i = 0; i < replies.length(); i++)
            {
                JSONObject reply = replies.optJSONObject(i);
                // Each reply element wraps the actual review under the key reply.
                reply = reply.optJSONObject("reply");
                this.replies.add(new Review(reply));
            }
    }

    public String getComment() {
        return comment;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Boolean getCurrentUsersComment() {
        return currentUsersComment;
    }

    public int getId() {
        return id;
    }

    public Place2 getPlace() {
        return place;
    }

    public int getRating() {
        return rating;
    }

    public ArrayList<Review> getReplies() {
        return replies;
    }

    public String getTitle() {
        return title;
    }

    public UserProfile getUser() {
        return user;
    }
}
