/*
 * Builds UserProfile objects from either a "subscribers" or a "users" array, once, in the
 * constructor.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.UserProfile;

public class SubscriberListParser {
    private ArrayList<UserProfile> subscribers = new ArrayList<>();

    public SubscriberListParser (JSONObject jsonObject) {
        parseSubscribers(jsonObject);
    }

    public ArrayList<UserProfile> getSubscribers() {
        return subscribers;
    }

    public void parseSubscribers(JSONObject jsonObject) {
        JSONArray arr;
        // The key's presence decides, so a "subscribers" key that does not hold an array yields
        // nothing, even when "users" exists.
        if (jsonObject.has("subscribers")) {
            arr = jsonObject.optJSONArray("subscribers");
        } else {
            arr = jsonObject.optJSONArray("users");
        }

        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                // Entries may wrap their data under "subscriber". Either way the profile is read
                // from the "user" object, so {"subscriber":{"user":{...}}} and {"user":{...}} both
                // work.
                if (obj.has("subscriber")) {
                    obj = obj.optJSONObject("subscriber");
                }

                // An entry without "user" still adds a UserProfile, built by passing null to the
                // constructor.
                JSONObject user_obj = obj.optJSONObject("user");
                UserProfile user = new UserProfile(user_obj);
                subscribers.add(user);
            }
        }
    }

}
