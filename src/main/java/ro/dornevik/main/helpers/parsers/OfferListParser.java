/*
 * Builds Offer objects in the constructor from an "offers" array, falling back to an "offer"
 * array, and keeps them in a list typed Object.
 */
package ro.dornevik.main.helpers.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.model.Offer;

public class OfferListParser {

    private ArrayList<Object> offers = new ArrayList<>();

    public OfferListParser(JSONObject jsonObject) {
        parseOffers(jsonObject);
    }

    public ArrayList<Object> getOffers() {
        return offers;
    }

    /**
     * Appends to the existing list. When neither key holds an array, nothing is added.
     */
    public void parseOffers(JSONObject jsonObj) {
        JSONArray arr = jsonObj.optJSONArray("offers");
        if (arr == null) {
            arr = jsonObj.optJSONArray("offer");
        }
        if (arr == null) return;

        for (int i = 0; i < arr.length(); i++) {
            // Every element wraps its offer under "offer", whichever key held the array.
            JSONObject obj = arr.optJSONObject(i).optJSONObject("offer");
            Offer offer = new Offer(obj);
            offers.add(offer);
        }
    }
}
