/*
 * Parses one labelled set of opening hours from JSON: the label plus a list of hour ranges, each
 * built from an inner array of at least two values.
 */
package ro.dornevik.main.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model class used to store business hour information
 * for a certain place.
 */
public class BusinessHours implements Serializable {

    private static final long serialVersionUID = -8584113184155007648L;
    private String label;
    private ArrayList<HourRange> values = new ArrayList<HourRange>();

    public BusinessHours(JSONObject json) {
        label = json.optString("label");

        //parse ranges
        JSONArray valuesArr = json.optJSONArray("values");
        if ( valuesArr != null ) {
            for ( int i=0; i<valuesArr.length(); i++ ) {

                JSONArray rangeArr = valuesArr.optJSONArray(i);
                // Entries that are not arrays, or that hold fewer than two values, are dropped;
                // longer arrays keep only their first two values as the start and the end.
                if ( rangeArr!= null && rangeArr.length() > 1 ) {
                    values.add( new HourRange(rangeArr));
                }
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<HourRange> getValues() {
        return values;
    }
}
