/*
 * Holds one menu product parsed from JSON, together with the index and name of the category it
 * came from, and answers keyword matches for Menu2's search. The product data may sit under
 * "product" or "price_list", the same two shapes Menu2 accepts. Optional tiered prices become
 * AdvancePrice objects.
 */
package ro.dornevik.main.board;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuItem2 implements Serializable {
    private static final long serialVersionUID = -4781143443315905531L;

    private int sectionId;
    private String sectionName;

    private String weightType;
    private String weight;
    private String price;
    private String currencyName;
    private String photoUrl;
    private String description;
    private String name;
    /**
     * Stays null when the JSON has no "advance_prices" array, so callers can tell an absent list
     * from an empty one.
     */
    private ArrayList<AdvancePrice> advancePrices = null;

    public MenuItem2(JSONObject jproduct, int sectionId, String sectionName) {
        JSONObject jobj = jproduct.optJSONObject("product");
        // Precondition: one of the two keys holds an object, because jobj is read directly below.
        if (jobj == null) {
            jobj = jproduct.optJSONObject("price_list");
        }

        this.sectionId = sectionId;
        this.sectionName = sectionName;
        weightType = jobj.optString("weight_type");
        weight = jobj.optString("weight");


        price = jobj.optString("price");
        // Only price gets the empty or "null" to null treatment. Weight, currency, name and the
        // other fields keep what optString returns, including "" when missing.
        if (price != null && (price.isEmpty() || price.compareToIgnoreCase("null") == 0))
            price = null;

        currencyName = jobj.optString("currency_name");

        photoUrl = jobj.optString("photo_url");
        description = jobj.optString("description");
        name = jobj.optString("name");

        JSONArray jadvancePrices = jobj.optJSONArray("advance_prices");
        if (jadvancePrices != null) {
            advancePrices = new ArrayList<>();

            for (int index = 0; index < jadvancePrices.length(); index++) {
                // Each element goes to AdvancePrice, which unwraps an inner "advance_price" object
                // if one is present.
                AdvancePrice advancePrice = new AdvancePrice(jadvancePrices.optJSONObject(index));
                advancePrices.add(advancePrice);
            }
        }
    }

    /**
     * Expects a keyword already lowercased with Locale.ROOT, as Menu2.search supplies. It checks
     * the section name, then the name, then the description, and returns on the first hit. For
     * example, "sal" matches every item in a section named "Salads" even if the item's own name
     * lacks it.
     */
    public boolean matchesKeyword(String keyword) {
        if (sectionName != null && sectionName.toLowerCase(Locale.ROOT).contains(keyword)) {
            return true;
        }

        if (name != null && name.toLowerCase(Locale.ROOT).contains(keyword)) {
            return true;
        }

        if (description != null && description.toLowerCase(Locale.ROOT).contains(keyword)) {
            return true;
        }

        return false;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPrice() {
        return price;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getWeight() {
        return weight;
    }

    public String getWeightType() {
        return weightType;
    }

    public ArrayList<AdvancePrice> getAdvancePrices() {
        return advancePrices;
    }
}
