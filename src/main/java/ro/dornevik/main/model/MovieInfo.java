/*
 * Reads four descriptive movie fields from a JSON object and normalizes each one, so that empty
 * text or the literal text null in any letter case becomes a Java null.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MovieInfo implements Serializable
{
    private static final long serialVersionUID = 6388477222094239989L;

    private String rating;
    private String genre;
    private String director;
    private String actors;

    public MovieInfo(JSONObject movieInfo)
    {
        rating = movieInfo.optString("rating");
        // The same rule applies to all four fields: empty text or "null" (for example "NULL")
        // becomes null. Callers therefore get either real text or null from the getters, never an
        // empty string.
        if (rating != null) {
            if (rating.isEmpty() || rating.compareToIgnoreCase("null") == 0)
                rating = null;
        }
        genre = movieInfo.optString("genre");
        if (genre != null) {
            if (genre.isEmpty() || genre.compareToIgnoreCase("null") == 0)
                genre = null;
        }
        director = movieInfo.optString("director");
        if (director != null) {
            if (director.isEmpty() || director.compareToIgnoreCase("null") == 0)
                director = null;
        }
        actors = movieInfo.optString("actors");
        if (actors != null) {
            if (actors.isEmpty() || actors.compareToIgnoreCase("null") == 0)
                actors = null;
        }
    }

    public String getActors() {
        return actors;
    }

    public String getDirector() {
        return director;
    }

    public String getGenre() {
        return genre;
    }

    public String getRating() {
        return rating;
    }
}
