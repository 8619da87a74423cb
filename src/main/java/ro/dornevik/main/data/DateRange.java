/*
 * Wraps start and end strings read from a JSON object's start_at and end_at keys.
 */
package ro.dornevik.main.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A date range object
 */
public class DateRange implements Serializable {
    private static final long serialVersionUID = 973074135748679477L;
    private String startAt;
    private String endAt;

    public DateRange(JSONObject json) {
        // optString gives "" for a missing key, so either field may be empty but never null.
        this.endAt = json.optString("end_at");
        this.startAt = json.optString("start_at");
    }

    public String getEndAt() {
        return endAt;
    }

    public String getStartAt() {
        return startAt;
    }
}
