/*
 * Holds three subscription flags (subscribed, push and email) read from JSON and changeable
 * afterwards through setters.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class SubscriptionStatus implements Serializable {
    private static final long serialVersionUID = 8337966386533421659L;

    private Boolean isSubscribed = false;
    private Boolean hasPush = false;
    private Boolean hasEmail = false;

    public SubscriptionStatus(JSONObject values) {
        // A null values argument leaves all three flags at their false initial values, and each
        // missing key also defaults to false.
        if (values != null) {
            this.isSubscribed = values.optBoolean("is_subscribed", false);
            this.hasEmail = values.optBoolean("has_email", false);
            this.hasPush = values.optBoolean("has_push", false);
        }
    }

    public Boolean getHasEmail() {
        return hasEmail;
    }

    public Boolean getHasPush() {
        return hasPush;
    }

    public Boolean getIsSubscribed() {
        return isSubscribed;
    }

    public void setHasEmail(Boolean hasEmail) {
        this.hasEmail = hasEmail;
    }

    public void setHasPush(Boolean hasPush) {
        this.hasPush = hasPush;
    }

    public void setIsSubscribed(Boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }
}
