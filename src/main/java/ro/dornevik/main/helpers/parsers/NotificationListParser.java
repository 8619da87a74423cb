/*
 * Builds Notification objects from a "notifications" array once, in the constructor, and gives
 * every one of them the origin the caller supplies.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.Notification;

public class NotificationListParser {

    private ArrayList<Notification> notifications = new ArrayList<>();

    public NotificationListParser(JSONObject obj, Notification.NotificationOrigin origin){
        parseNotifications(obj, origin);
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    /**
     * Parses notifications from a JSONObject
     * @param jsonObj - object holding the notifications array
     * @param origin - origin given to each notification
     */
    private void parseNotifications(JSONObject jsonObj, Notification.NotificationOrigin origin) {
        // A missing array leaves the list empty instead of failing.
        JSONArray arr = jsonObj.optJSONArray("notifications");
        if (arr != null) {
            for(int n = 0; n < arr.length(); n++) {
                JSONObject obj = arr.optJSONObject(n);
                // Each element is read through its "notification" key. An element without that key
                // still adds a Notification, built by passing null to the constructor.
                Notification notification = new Notification(obj.optJSONObject("notification"), origin);
                notifications.add(notification);
            }
        }
    }
}
