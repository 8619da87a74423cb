/*
 * Models one message in an incident's conversation, read from a wrapper that holds either an
 * "employee_response" or a "user_response" object, and the key present sets the message type. From
 * the inner object it takes the id, the time, the text, the sender as a UserProfile and a list of
 * MessageAsset attachments. MessageAsset sorts each file into image, PDF or unknown and gives a
 * Uri for display. That Uri is the file URL itself for images and a res-scheme Uri naming a
 * drawable for the other types.
 */
package ro.dornevik.main.models.incidents;

import android.net.Uri;

import com.dornevik.android.tablesoccer.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.UserProfile;

public class IncidentMessage implements Serializable {

    private static final long serialVersionUID = -7454536837807189146L;

    public enum MessageResponseType {
        USER_RESPONSE,
        EMPLOYEE_RESPONSE
    }

    private int                     id;
    /**
     * Kept as the raw string from the JSON and not parsed into a date.
     */
    private String                  createdAt;
    private String                  message;
    private MessageResponseType     type;
    private UserProfile             user;


    private ArrayList<MessageAsset> assets = new ArrayList<MessageAsset>();

    public ArrayList<MessageAsset> getAssets() {
        return assets;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getMessage() {
        return message;
    }

    public MessageResponseType getType() {
        return type;
    }

    public UserProfile getUser() {
        return user;
    }

    /**
     * Package-private, since IncidentReport builds these from its "messages" array.
     */
    IncidentMessage(JSONObject jsonObject) {

        JSONObject messageJSON;

        // has() decides the type, so when both keys are present the employee response wins and the
        // user response is ignored.
        if(jsonObject.has("employee_response")) {

            messageJSON = jsonObject.optJSONObject("employee_response");
            this.type = MessageResponseType.EMPLOYEE_RESPONSE;
        }
        else {

            messageJSON = jsonObject.optJSONObject("user_response");
            this.type = MessageResponseType.USER_RESPONSE;
        }

        // Requires the chosen key to hold an object, since optJSONObject gives null otherwise.
        this.id           = messageJSON.optInt("id");
        this.createdAt    = messageJSON.optString("created_at");
        this.message      = messageJSON.optString("message");
        this.user         = new UserProfile(messageJSON.optJSONObject("user"));

        JSONArray assetsJSON = messageJSON.optJSONArray("assets");
        if(assetsJSON != null) {

            for(int i = 0; i < assetsJSON.length(); i++) {

                assets.add(new MessageAsset(assetsJSON.optJSONObject(i)));
            }
        }
    }

    public static class MessageAsset implements Serializable {

        private static final long serialVersionUID = 1760139948859875118L;

        public enum AssetType {
            IMAGE,
            PDF,
            UNKNOWN
        }

        private AssetType type;
        private String fileUrl;

        /**
         * Images point straight at their file, while the other types show a local icon in place of
         * the file.
         */
        public Uri getUri() {

            if(type == AssetType.IMAGE) {

                return Uri.parse(fileUrl);
            }
            else {

                // The path holds the drawable's resource id as decimal text under a "res" scheme,
                // so readers of this Uri must treat it as a resource id and not as a file path.
                return new Uri.Builder().scheme("res").path(String.valueOf(type == AssetType.PDF ? R.drawable.file_icon_pdf : R.drawable.file_icon_unknown)).build();
            }
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public AssetType getType() {
            return type;
        }

        private MessageAsset(JSONObject jsonObject) {

            String type     = jsonObject.optString("file_type");

            // Matching is exact and case-sensitive, so "Image" or "PDF" become UNKNOWN.
            if(type.equals("image")) {
                this.type = AssetType.IMAGE;
            }
            else if(type.equals("pdf")) {
                this.type = AssetType.PDF;
            }
            else {
                this.type = AssetType.UNKNOWN;
            }

            // The URL is read for every type, even where getUri shows an icon in its place.
            this.fileUrl  = jsonObject.optString("file_url");
        }
    }
}
