/*
 * Holds a name and a count read from one JSON object. A missing "count" gives 0, and a missing
 * "name" gives an empty string.
 */
package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ModelCount implements Serializable {
    private static final long serialVersionUID = -2917277455743854492L;

    private String name;
    private int count;

    public ModelCount(JSONObject values) {
        count = values.optInt("count");
        name = values.optString("name");
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
