package ro.dornevik.main.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.io.Serializable;

/**
 * Represents a city and it's data
 */
public class City implements Serializable {
    /**
     * Changing this makes City objects serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 6557232210020944926L;
    private int coverImage;
    private int userProfileImage;
    private int navBarImage;
    private String channelId;
    private String realm;
    private double lat;
    private double lng;
    private String name;
    private String appSecret;
    private double southwestBoundsLat;
    private double southwestBoundsLng;
    private double northeastBoundsLat;
    private double northeastBoundsLng;

    /**
     * @param coverImageResId             Resource id. Ex: R.drawable.image
     * @param userProfileImageResId       Resource id
     * @param navBarImageResId            Resource id
     * @param name                        Name
     * @param realm                       Realm
     * @param channelId                   Channel id
     * @param appSecret                   App secret
     * @param lat                         Latitude
     * @param lng                         Longitude
     * @param southwestBoundsLat          Latitude of southwest bounds
     * @param southwestBoundsLng          Longitude of southwest bounds
     * @param northeastBoundsLat          Latitude of northeast bounds
     * @param northeastBoundsLng          Longitude of northeast bounds
     */
    public City(int coverImageResId,
                int userProfileImageResId,
                int navBarImageResId,
                String name,
                String realm,
                String channelId,
                String appSecret,
                double lat,
                double lng,
                double southwestBoundsLat,
                double southwestBoundsLng,
                double northeastBoundsLat,
                double northeastBoundsLng) {
        this.coverImage = coverImageResId;
        this.userProfileImage = userProfileImageResId;
        this.navBarImage = navBarImageResId;
        this.name = name;
        this.realm = realm;
        this.channelId = channelId;
        this.appSecret = appSecret;
        this.lat = lat;
        this.lng = lng;
        this.southwestBoundsLat = southwestBoundsLat;
        this.southwestBoundsLng = southwestBoundsLng;
        this.northeastBoundsLat = northeastBoundsLat;
        this.northeastBoundsLng = northeastBoundsLng;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * @return Returns a latitude longitude bounds area for the city, or null if no bounds are set
     */
    public LatLngBounds getLatLngBounds() {
        // All four corners at exactly zero is the "no bounds" marker. Any nonzero corner yields
        // real bounds.
        if (southwestBoundsLat == 0 && southwestBoundsLng == 0
                && northeastBoundsLat == 0 && northeastBoundsLng == 0)
            return null;
        // Argument order is southwest then northeast. LatLngBounds rejects a southwest latitude
        // above the northeast one.
        return new LatLngBounds(new LatLng(southwestBoundsLat, southwestBoundsLng),
                new LatLng(northeastBoundsLat, northeastBoundsLng));
    }

    public String getChannelId() {
        return channelId;
    }

    public int getCoverImage() {
        return coverImage;
    }

    public double getLat() {
        return lat;
    }

    @Override
    public boolean equals(Object other)
    {
        // Cities are equal by realm alone and all other fields are ignored. A null realm on either
        // side never matches.
        if (!(other instanceof City)) return false;
        City otherCity = (City)other;
        if (otherCity.getRealm() == null || getRealm() == null) return false;
        return otherCity.getRealm().equals(getRealm());
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    public double getLng() {
        return lng;
    }

    public String getName() { return name; }

    /**
     * Hashes the realm only, so cities that are equal share a hash code.
     */
    @Override
    public int hashCode() {
        return realm.hashCode();
    }

    public String getRealm() {
        return realm;
    }

    /**
     * @return Returns a latitude longitude bounds area for the city, or null if no bounds are set
     */
    public RectangularBounds getRectangularBounds() {
        // Uses the same all-zero "no bounds" marker as getLatLngBounds. Keep the two checks in
        // step.
        if (southwestBoundsLat == 0 && southwestBoundsLng == 0
                && northeastBoundsLat == 0 && northeastBoundsLng == 0)
            return null;
        return RectangularBounds.newInstance(new LatLng(southwestBoundsLat, southwestBoundsLng),
                new LatLng(northeastBoundsLat, northeastBoundsLng));
    }

    public int getUserProfileImage() {
        return userProfileImage;
    }
}
