/*
 * Represents a city parsed from JSON within a country. It implements LocatableItem with a display
 * name that already carries the country's short name, and search matches against that same name.
 */
package ro.dornevik.main.location;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

import ro.dornevik.main.model.Venue;

public class CityItem implements Serializable, LocatableItem {
    private static final long serialVersionUID = -2626076595224925311L;

    private String nameLabel;
    private int id;
    private Venue location;

    public CityItem(JSONObject values, CountryItem country) {
        this.id = values.optInt("id");
        // For example, name "Cluj" and short name "RO" give "Cluj, RO". The country must be
        // non-null and already hold its short name when this runs.
        this.nameLabel = values.optString("name") + ", " + country.getShortName();
        this.location = new Venue(values.optJSONObject("location"));
    }

    public boolean matchesQuery(String query) {
        // This is a case-insensitive substring test under Locale.ROOT. Because the country suffix
        // is part of the name, a query "ro" matches "Cluj, RO".
        return getName().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Venue getLocation() {
        return location;
    }

    @Override
    public String getName() {
        return nameLabel;
    }
}
