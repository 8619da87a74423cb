/*
 * Holds a venue's location, address, details and identity fields read from JSON, with a map LatLng
 * that is built lazily. Both constructors share loadFields for coordinates, address and details.
 * The first reads name, id and logo from the JSON, and the second takes them as arguments.
 */
package ro.dornevik.main.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONObject;

public class Venue implements Serializable
{
    private static final long serialVersionUID = 8176209796844820154L;

    private String id;
    private double lat;
    private double lon;
    private String address;
    private String details;
    private String name;
    private String logoUrl;

    /**
     * Transient, so it is not serialized; getLatLng rebuilds it from lat and lon on first use,
     * including after deserialization.
     */
    private transient LatLng latLng = null;

    public Venue(JSONObject venue)
    {
        loadFields(venue);

        // Only this constructor clears details holding the literal text null, and it leaves empty
        // text as is.
        if (details != null && details.compareToIgnoreCase("null") == 0)
            details = null;

        name = venue.optString("name");
        id = venue.optString("id");
        // Empty or "null" ids become null here, while the second constructor stores the id it is
        // given unchanged.
        if (id != null) {
            if (id.isEmpty() || id.compareToIgnoreCase("null") == 0)
                id = null;
        }
        logoUrl = venue.optString("logo_url");
    }

    private void loadFields(JSONObject venue) {
        // optDouble gives NaN when a key is missing. Longitude is read from the key long.
        lat = venue.optDouble("lat");
        lon = venue.optDouble("long");
        address = venue.optString("address");
        details = venue.optString("details");
    }

    public String getDetails() {
        return details;
    }

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public LatLng getLatLng() {
        if (latLng == null)
            latLng = new LatLng(lat, lon);
        return latLng;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public double getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public Venue(JSONObject venue, String id, String name, String logoUrl) {
        loadFields(venue);
        this.name = name;
        this.id = id;
        this.logoUrl = logoUrl;
    }
}
