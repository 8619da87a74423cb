/*
 * Holds a notification parsed from JSON, tagged with whether it came from the user or the device.
 * The image URL becomes null when empty. A call-to-action becomes a ContentField titled with the
 * message text stripped of HTML. A static comparator orders notifications newest first by creation
 * time.
 */
package ro.dornevik.main.model;

import android.text.Html;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

import ro.dornevik.main.helpers.dates.DateHelper;

public class Notification implements Serializable{

    private static final long serialVersionUID = -4942811235136103575L;

    public static enum NotificationOrigin {
        USER,DEVICE
    }
    private String imageUrl;
    public String getImageUrl() {
        return imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isHasBeenRead() {
        return hasBeenRead;
    }

    public String getMessage() {
        return message;
    }

    public NotificationOrigin getType() {
        return type;
    }

    private int id;
    private String createdAt;
    private boolean hasBeenRead;
    private String message;
    private NotificationOrigin type;
    private ContentField action;

    public Notification(JSONObject js, NotificationOrigin type) {
        this.type = type;
        id = js.optInt("id");
        createdAt = (js.optString("created_at"));
        imageUrl = js.optString("image_url");
        // An empty image URL or the literal "null" becomes null.
        if (imageUrl!=null && (imageUrl.compareToIgnoreCase("null")==0 || imageUrl.isEmpty())) imageUrl=null;
        message = (js.optString("message"));
        hasBeenRead = (js.optBoolean("has_been_read"));
        JSONObject cta = js.optJSONObject("call_to_action");
        if (cta!=null) {
            action = new ContentField(cta);
            // Html.fromHtml parses the message markup, and toString keeps only its text, so the
            // action title carries no tags.
            action.setTitle(Html.fromHtml(message).toString());
        }
    }

    /**
     * Only changes the local flag.
     */
    public void setHasBeenRead(boolean state) {
        hasBeenRead = state;
    }

    public static Comparator<Notification> getNewestFirstComparator() {
        Comparator<Notification> comparator = new Comparator<Notification>() {
            @Override
            public int compare(Notification lhs, Notification rhs) {
                Date date1 = new DateHelper(lhs.getCreatedAt()).getDate();
                Date date2 = new DateHelper(rhs.getCreatedAt()).getDate();
                // The arguments are swapped so later dates sort first. If lhs is newer,
                // date2.compareTo(date1) is negative and lhs comes before rhs.
                return date2.compareTo(date1);
            }
        };

        return comparator;
    }

    public ContentField getAction() {
        return action;
    }
}
