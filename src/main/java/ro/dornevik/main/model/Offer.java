/*
 * Holds an offer parsed from JSON, with its place, call-to-action, subscription, action and a list
 * of related offers parsed the same way. The optional description and dates become null when empty
 * or the literal "null".
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Offer implements Serializable{

    private static final long serialVersionUID = -426500202019665795L;

    private int id;
    private String name;
    private String description;
    private String startAt;
    private String endAt;
    private ContentTarget callToAction;
    private String type;
    private String offerTypeLabel;
    private String photoUrl;
    private String dornevikPageUrl;
    private SubscriptionStatus subscription;
    /**
     * Starts empty and is only ever appended to, so getRelatedOffers never returns null.
     */
    private ArrayList<Offer> relatedOffers = new ArrayList<Offer>();
    private Place2 place;
    private ContentField action;

    public String getDescription() {
        return description;
    }

    public String getEndAt() {
        return endAt;
    }

    public String getDornevikPageUrl() {
        return dornevikPageUrl;
    }

    public int getId() {
        return id;
    }

    public Offer(JSONObject jsn) {
        id = jsn.optInt("id");
        name = jsn.optString("name");
        description = jsn.optString("description");
        dornevikPageUrl = jsn.optString("dornevik_page_url");
        // An empty or "null" description becomes null, so callers test a single case.
        if (description!=null && (description.isEmpty() || description.compareToIgnoreCase("null")==0)) description=null;
        startAt = jsn.optString("start_at");
        // Both dates use the same rule, so a missing "start_at" gives null rather than an empty
        // string.
        if(startAt.isEmpty() || startAt.compareToIgnoreCase("null")==0) startAt=null;
        endAt = jsn.optString("end_at");
        if(endAt.isEmpty() || endAt.compareToIgnoreCase("null")==0) endAt=null;
        type = jsn.optString("type");
        offerTypeLabel = jsn.optString("offer_type_label");
        photoUrl = jsn.optString("photo_url");
        if (jsn.optJSONObject("place")!=null) place = new Place2(jsn.optJSONObject("place"));
        else place = null;
        JSONObject cta = jsn.optJSONObject("call_to_action");
        if (cta!=null) {
            callToAction = new ContentTarget(cta);
            // The call-to-action's name is set from its own label.
            callToAction.setName(callToAction.getLabel());
        }
        // Always created, even when "subscription" is absent.
        subscription = new SubscriptionStatus(jsn.optJSONObject("subscription"));

        JSONArray rel = jsn.optJSONArray("related_offers");
        if (rel!=null) {
            // Each related entry wraps the offer under "related_offer". Entries that are not
            // objects, or lack that key, are skipped. Each found offer is parsed by this same
            // constructor, so its own related offers nest inside it.
            for (int i=0; i<rel.length(); ++i) {
                JSONObject obj = rel.optJSONObject(i);
                if (obj!=null) {
                    obj = obj.optJSONObject("related_offer");
                    if (obj!=null) relatedOffers.add(new Offer(obj));
                }
            }
        }

        JSONObject jsnAction = jsn.optJSONObject("action");
        // The action is titled with the offer name read above.
        if (jsnAction!=null) action = new ContentField(name, jsnAction);
    }

    public ContentField getAction() {
        return  action;
    }

    public ContentTarget getCallToAction() {
        return callToAction;
    }

    public String getName() {
        return name;
    }

    public String getOfferTypeLabel() {
        return offerTypeLabel;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public Place2 getPlace() {
        return place;
    }

    public ArrayList<Offer> getRelatedOffers() {
        return relatedOffers;
    }

    public String getStartAt() {
        return startAt;
    }

    public SubscriptionStatus getSubscription() {
        return subscription;
    }

    public String getType() {
        return type;
    }
}
