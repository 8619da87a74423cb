package ro.dornevik.main.model;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * Model class used to store a business hour range
 * of a {@link BusinessHours}.
 */
public class HourRange implements Serializable {

    private static final long serialVersionUID = 197226841865661662L;
    private String startHour;
    private String endHour;

    /**
     * Only the first two elements are read, and both are kept as unparsed strings. Extra elements
     * are ignored.
     */
    public HourRange(JSONArray array) {
        this.startHour= array.optString(0);
        this.endHour = array.optString(1);
    }

    public String getEndHour() {
        return endHour;
    }

    public String getStartHour() {
        return startHour;
    }
}
