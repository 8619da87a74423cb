/*
 * Builds a serializable price variant from a JSON object. It first unwraps an "advance_price"
 * wrapper object when one is present, then turns empty or literal "null" strings into Java null.
 * MenuItem2 creates one of these for each element of its "advance_prices" array.
 */
package ro.dornevik.main.board;

import java.io.Serializable;

import org.json.JSONObject;

public class AdvancePrice implements Serializable {
    private static final long serialVersionUID = 6003963807930017299L;

    private String weightType;
    private String price;
    private String name;
    private String currencyName;
    private String type;
    private int weight;

    public AdvancePrice(JSONObject jobj) {
        // If the key exists but its value is not an object, optJSONObject gives null, the block
        // below is skipped, and every field keeps its default: null strings and weight 0.
        if (jobj.has("advance_price")) {
            jobj = jobj.optJSONObject("advance_price");
        }

        if (jobj != null) {
            weightType = jobj.optString("weight_type");
            // Empty text and "null" in any letter case, such as "NULL", both end up as null, so
            // callers test only for null.
            if (weightType != null && (weightType.isEmpty() || weightType.compareToIgnoreCase("null") == 0))
                weightType = null;

            price = jobj.optString("price");
            if (price != null && (price.isEmpty() || price.compareToIgnoreCase("null") == 0))
                price = null;

            name = jobj.optString("name");
            if (name != null && (name.isEmpty() || name.compareToIgnoreCase("null") == 0))
                name = null;

            currencyName = jobj.optString("currency_name");
            if (currencyName != null && (currencyName.isEmpty() || currencyName.compareToIgnoreCase("null") == 0))
                currencyName = null;

            type = jobj.optString("type");
            if (type != null && (type.isEmpty() || type.compareToIgnoreCase("null") == 0))
                type = null;

            // optInt yields 0 when "weight" is missing or not numeric, so a zero weight and an
            // absent weight look the same.
            weight = jobj.optInt("weight");
        }
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public int getWeight() {
        return weight;
    }

    public String getWeightType() {
        return weightType;
    }
}
