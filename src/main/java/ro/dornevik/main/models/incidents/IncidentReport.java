/*
 * Parses an incident report from JSON, accepting either the report object itself or a wrapper with
 * an "incident" key. It fills the scalar fields, a status, an optional gallery, the reporting
 * user, the venue and the ordered message thread. parseIncidents applies the same constructor to
 * each entry of an "incidents" array. The nested IncidentStatus keeps a status name and type and
 * maps the type to badge, small-marker and big-marker drawables. "solved" and "in_progress" get
 * their own images, and any other type gets the pending ones.
 */
package ro.dornevik.main.models.incidents;

import com.dornevik.android.tablesoccer.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.Gallery;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.model.Venue;

public class IncidentReport implements Serializable {

    private static final long serialVersionUID = 130668280002211266L;

    private int                             id;
    private String                          createdAt;
    private String                          summary;
    private String                          parentCategory;
    private String                          category;
    private String                          dornevikWebsiteUrl;
    private String                          uid;
    private IncidentStatus                  status;
    private Gallery                         gallery;
    private UserProfile                     user;
    private Venue                           location;

    /**
     * Starts empty and stays empty when the JSON has no "messages".
     */
    private ArrayList<IncidentMessage>      messages = new ArrayList<IncidentMessage>();

    public String getCategory() {
        return category;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDornevikWebsiteUrl() {
        return dornevikWebsiteUrl;
    }

    public Gallery getGallery() {
        return gallery;
    }

    public int getId() {
        return id;
    }

    public Venue getLocation() {
        return location;
    }

    public ArrayList<IncidentMessage> getMessages() {
        return messages;
    }

    public String getParentCategory() {
        return parentCategory;
    }

    public IncidentStatus getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public String getUid() {
        return uid;
    }

    public UserProfile getUser() {
        return user;
    }

    public IncidentReport(JSONObject jsonObject) {

        // Unwraps a single-incident response so that both shapes parse the same way below.
        if(jsonObject.has("incident")) {

            jsonObject = jsonObject.optJSONObject("incident");
        }

        this.id                 = jsonObject.optInt("id");
        this.createdAt          = jsonObject.optString("created_at");
        this.summary            = jsonObject.optString("summary");
        this.parentCategory     = jsonObject.optString("parent_category");
        this.category           = jsonObject.optString("category");
        this.dornevikWebsiteUrl  = jsonObject.optString("dornevik_website_url");
        this.uid                = jsonObject.optString("uid");
        // A status is always created, and IncidentStatus replaces a missing object with an empty
        // one, giving an empty name and type.
        this.status             = new IncidentStatus(jsonObject.optJSONObject("status"));

        JSONArray gallery = jsonObject.optJSONArray("gallery");
        // gallery stays null when the array is missing or empty, so callers must check
        // getGallery() for null.
        if(gallery != null && gallery.length() > 0) {

            this.gallery = new Gallery(gallery);
        }

        this.user               = new UserProfile(jsonObject.optJSONObject("user"));
        this.location           = new Venue(jsonObject.optJSONObject("location"));

        JSONArray messages = jsonObject.optJSONArray("messages");
        if(messages != null) {

            for(int i = 0; i < messages.length(); i++) {
                // Messages keep their JSON order, and each one goes through IncidentMessage's
                // choice between employee and user response.
                this.messages.add(new IncidentMessage(messages.optJSONObject(i)));
            }
        }
    }

    /**
     * Returns an empty list when "incidents" is missing.
     */
    public static ArrayList<IncidentReport> parseIncidents(JSONObject jsonObject) {

        ArrayList<IncidentReport> incidents = new ArrayList<>();

        JSONArray incidentsJSON = jsonObject.optJSONArray("incidents");
        if(incidentsJSON != null) {

            for(int i = 0; i < incidentsJSON.length(); i++) {

                IncidentReport incident = new IncidentReport(incidentsJSON.optJSONObject(i));
                incidents.add(incident);
            }
        }

        return incidents;
    }

    public static class IncidentStatus implements Serializable {

        private static final long serialVersionUID = -1528900793110266803L;

        private String name;
        private String type;

        private IncidentStatus(JSONObject jsonObject) {

            // With no status object, name and type become empty strings, and the drawable getters
            // below then fall through to the pending images.
            if(jsonObject == null) jsonObject = new JSONObject();
            this.name               = jsonObject.optString("name");
            this.type               = jsonObject.optString("type");
        }

        public String getName() {
            return name;
        }

        /**
         * Example: type "in_progress" gives the in-progress badge, while an empty type or any
         * unlisted value gives the pending badge.
         */
        public int getBadgeRes() {

            /*
                solved
                in_progress
                pending
             */
            if(type.equals("solved")) return R.drawable.incident_status_badge_solved;
            else if(type.equals("in_progress")) return R.drawable.incident_status_badge_in_progress;
            else return R.drawable.incident_status_badge_pending;
        }

        /**
         * Uses the same three-way mapping as getBadgeRes and returns the map-marker drawable.
         */
        public int getMarkerRes() {

            /*
                solved
                in_progress
                pending
             */
            if(type.equals("solved")) return R.drawable.incident_marker_solved;
            else if(type.equals("in_progress")) return R.drawable.incident_marker_in_progress;
            else return R.drawable.incident_marker_pending;
        }

        /**
         * Uses the same three-way mapping and returns the larger marker drawable.
         */
        public int getMarkerBigRes() {

            /*
                solved
                in_progress
                pending
             */
            if(type.equals("solved")) return R.drawable.incident_marker_big_solved;
            else if(type.equals("in_progress")) return R.drawable.incident_marker_big_in_progress;
            else return R.drawable.incident_marker_big_pending;
        }
    }
}
