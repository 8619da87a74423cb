/*
 * Models a user profile. It is built either from a full JSON payload or, through fromCurrentUser,
 * as a minimal profile holding only the logged-in user's id and picture from the session. Identity
 * is the numeric id alone: equals and hashCode both use it, and isCurrentUser compares it with the
 * session's id string. UserProfileSnapshot captures the subscription and the followings count so
 * that applySnapshot can copy them onto another profile.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.EVAppController;

public class UserProfile implements Serializable {
    private static final long serialVersionUID = -6427928428675171056L;

    private int id;
    private int activeProfileSubscriptionsCount;
    private int activeEventsSubscriptionsCount;
    private String lastName;
    private String avatarUrl;
    private String avatarBigUrl;
    private String firstName;
    private String socialId;
    private int followersCount;
    private int followingsCount;
    private String jobTitle;
    private ArrayList<SavedItems.SavedList> sections = new ArrayList<>();
    private SubscriptionStatus subscription;
    private ContentField action;

    /**
     * Used only by fromCurrentUser. It leaves every field at its default except the sections list,
     * which starts empty.
     */
    private UserProfile() {}

    /**
     * Returns null when no one is logged in. Integer.parseInt throws NumberFormatException if the
     * session id is not a decimal int, for example a value above 2147483647. Names, counts,
     * subscription and action are left unset.
     */
    public static UserProfile fromCurrentUser() {
        if(EVAppController.getInstance().getSessionManager().isLoggedIn()) {
            UserProfile profile = new UserProfile();

            profile.id = Integer.parseInt(EVAppController.getInstance().getSessionManager().getFacebookUserId());
            profile.avatarUrl = EVAppController.getInstance().getSessionManager().getUserPicture();

            return profile;
        }

        return null;
    }

    public void setActiveProfileSubscriptionsCount(int activeProfileSubscriptionsCount) {
        this.activeProfileSubscriptionsCount = activeProfileSubscriptionsCount;
    }

    public ContentField getAction() {
        return action;
    }

    public int getActiveProfileSubscriptionsCount() {
        return activeProfileSubscriptionsCount;
    }

    public String getAvatarBigUrl() {
        return avatarBigUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public boolean equals(Object obj) {
        // Profiles with the same id are equal even when other fields differ, so a profile from
        // fromCurrentUser equals a JSON profile with the same id. This stays consistent with
        // hashCode returning the id.
        return obj != null && obj instanceof UserProfile && ((UserProfile) obj).getId() == id;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public int getFollowingsCount() {
        return followingsCount;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getId() {
        return id;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getLastName() {
        return lastName;
    }

    public ArrayList<SavedItems.SavedList> getSections() {
        return sections;
    }

    public String getSocialId() {
        return socialId;
    }

    public SubscriptionStatus getSubscription() {
        return subscription;
    }

    public void incrementFollowers() {
        this.followersCount++;
    }

    public boolean isCurrentUser() {
        // The ids are compared as strings, so a session id "0042" does not match id 42, even
        // though parseInt in fromCurrentUser accepts "0042".
        return EVAppController.getInstance().getSessionManager().isLoggedIn() && EVAppController.getInstance().getSessionManager().getFacebookUserId().equals(String.valueOf(this.id));
    }

    public void decrementFollowers() {
        // The count is clamped at zero, so repeated decrements never make it negative;
        // incrementFollowers has no upper bound.
        if(this.followersCount > 0) {
            this.followersCount--;
        }
    }

    public UserProfile(JSONObject values) {
        this.id = values.optInt("id");
        this.socialId = values.optString("social_id");
        this.firstName = values.optString("first_name");
        this.lastName = values.optString("last_name");
        this.avatarUrl = values.optString("avatar_url");
        this.avatarBigUrl = values.optString("avatar_big_url");
        this.activeProfileSubscriptionsCount = values.optInt("active_profile_subscriptions_count");
        this.activeEventsSubscriptionsCount = values.optInt("active_events_subscriptions_count");
        this.followersCount = values.optInt("followers_count");
        this.followingsCount = values.optInt("followings_count");
        this.jobTitle = values.optString("job_title");

        // Each array entry is expected to be an object. Its nested "section" object is parsed
        // through SavedItems.parse, and entries without one are skipped.
        JSONArray sectionsJSON = values.optJSONArray("sections");

        if(sectionsJSON != null) {
            for(int i = 0; i < sectionsJSON.length(); i++) {
                JSONObject node = sectionsJSON.optJSONObject(i).optJSONObject("section");
                if(node != null) {
                    this.sections.add(SavedItems.parse(node));
                }
            }
        }

        JSONObject subscriptionJSON = values.optJSONObject("subscription");

        if(subscriptionJSON != null) {
            this.subscription = new SubscriptionStatus(subscriptionJSON);
        }

        JSONObject actionJSON = values.optJSONObject("action");

        if(actionJSON != null) {
            // The title joins first and last name with a space, for example "Ana Pop". A missing
            // part leaves a leading or trailing space, because optString gives "".
            this.action = new ContentField(this.firstName + " " + this.lastName, actionJSON);
        }
    }

    /**
     * Copies only the subscription and the followings count, and does not compare the snapshot's
     * id with this profile's id. The SubscriptionStatus object is shared by reference, so later
     * setter calls on it affect both the snapshot and the profile.
     */
    public void applySnapshot(UserProfileSnapshot snapshot) {
        subscription = snapshot.subscription;
        followingsCount = snapshot.followingsCount;
    }

    /**
     * A serializable capture of the state that applySnapshot restores. It keeps the id so callers
     * can pair it with the matching profile.
     */
    public static class UserProfileSnapshot implements Serializable {
        private static final long serialVersionUID = 222140667104202199L;
        private int id;
        private SubscriptionStatus subscription;
        private int followingsCount;

        public UserProfileSnapshot(UserProfile profile) {
            this.id = profile.getId();
            this.subscription = profile.getSubscription();
            this.followingsCount = profile.getFollowingsCount();
        }

        public int getId() {
            return id;
        }
    }
}
