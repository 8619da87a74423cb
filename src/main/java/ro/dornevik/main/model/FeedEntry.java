/*
 * Wraps one feed entry whose payload is one of three model types, chosen by which key the JSON
 * holds.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class FeedEntry implements Serializable {
    private static final long serialVersionUID = 2226748834168060903L;

    private int id;
    private Object item;

    public FeedEntry(JSONObject values) {
        this.id = values.optInt("id");

        // Keys are tried in the order "offer", "place", "event", and the first object present
        // wins; an entry holding both an offer and an event becomes an Offer. If none is present,
        // item stays null, so callers must check for null and use instanceof.
        JSONObject offerJSON = values.optJSONObject("offer");

        if(offerJSON != null) {
            this.item = new Offer(offerJSON);
        } else {
            JSONObject lpJSON = values.optJSONObject("place");

            if(lpJSON != null) {
                this.item = new Place2(lpJSON);
            } else {
                JSONObject eventJSON = values.optJSONObject("event");

                if(eventJSON != null) {
                    this.item = new Event(eventJSON);
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public Object getItem() {
        return item;
    }
}
