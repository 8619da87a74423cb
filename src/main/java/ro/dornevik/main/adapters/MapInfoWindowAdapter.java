/*
 * Builds a custom Google Maps info window from one of three lookup maps, filling a single reused
 * view with a name, an address and an optional logo. getInfoWindow picks the data source, records
 * the marker being shown and starts an asynchronous image load. When the image arrives later, the
 * load forces the map to redraw the window through getInfoContents. At least one lookup map must
 * be set before the map asks for a window, otherwise an IllegalStateException is thrown.
 */
package ro.dornevik.main.adapters;

import android.content.Context;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dornevik.android.tablesoccer.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Venue;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.map.MarkerTag;
import ro.dornevik.main.views.map.EVMapInfoWindowView;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private static final String TAG = "x";
    /**
     * One view serves every marker, so each call overwrites what the previous marker displayed.
     */
    private EVMapInfoWindowView infoWindowView;
    private HashMap<Marker, Venue> infoByMarker;
    private HashMap<MarkerTag, Venue> infoByTag;
    private HashMap<Marker, Place2> clusterByMarker;
    /**
     * Holds the marker whose window was filled last, so image responses for an earlier marker can
     * be dropped.
     */
    private Marker currentMarker;

    public MapInfoWindowAdapter(Context context) {
        infoWindowView = new EVMapInfoWindowView(context);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map draws a window once from the view, so hiding and reshowing an open window makes
        // it draw again and show changes made to the shared view since then.
        if(marker != null && marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }
        return null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        String name = null;
        String address = null;
        String imageUrl = null;

        if(infoByMarker == null && infoByTag == null && clusterByMarker == null) {
            throw new IllegalStateException(TAG + " must have either a locationHashMap or clusterHashMap set.");
        }

        // infoByMarker takes priority, then clusterByMarker, then infoByTag, which is looked up
        // through the marker's tag.
        if(infoByMarker == null) {
            if(clusterByMarker != null) {
                Place2 cluster = clusterByMarker.get(marker);
                name = cluster.getName();
                address = cluster.getLocation().getAddress();
                imageUrl = cluster.getLogoUrl();

                // An analytics event is sent each time a cluster's window is built, including
                // rebuilds after a refresh.
                AnalyticsTracker.trackEvent(AnalyticsCategory.PROFILE, cluster.getId(), null);

            } else if (infoByTag != null){
                MarkerTag tag = (MarkerTag) marker.getTag();
                if(tag != null) {
                    Venue venue = infoByTag.get(tag);
                    // A venue with no id shows its address as the title, with no address line and
                    // no logo.
                    if(venue.getId() == null) {
                        name = venue.getAddress();
                        address = null;
                        imageUrl = null;
                    } else {
                        name = venue.getName();
                        address = venue.getAddress();
                        imageUrl = venue.getLogoUrl();
                    }
                }
            }
        } else {
            Venue venue = infoByMarker.get(marker);

            // Same null-id rule as the tag branch: the address becomes the title.
            if(venue.getId() == null) {
                name = venue.getAddress();
                address = null;
                imageUrl = null;
            }  else {
                name = venue.getName();
                address = venue.getAddress();
                imageUrl = venue.getLogoUrl();
            }
        }

        // With no name found, returning null lets the map fall back to getInfoContents for this
        // marker.
        if(name == null) {
            return null;
        }

        currentMarker = marker;
        infoWindowView.setNameAndAddress(name, address);

        if(imageUrl == null) {
            infoWindowView.setHasPicture(false);

            getInfoContents(marker);

        } else {
            infoWindowView.setHasPicture(true);

            // Reset image as this view is reused with each marker
            infoWindowView.getImage().setImageResource(R.drawable.placeholder_logo);
            EVAppController.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley may answer at once from its cache, before this view is returned, or
                    // answer later. The currentMarker check stops a slow response from painting
                    // over another marker's window.
                    if (response.getBitmap()!=null && marker.equals(currentMarker)) {
                        // load image into imageview
                        infoWindowView.getImage().setImageBitmap(response.getBitmap());

                        // An immediate bitmap is already in the view the map is about to draw, so
                        // only a later arrival needs the hide-and-show refresh.
                        if (!isImmediate) {
                            getInfoContents(marker);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Ignore errors here. Fail silently without the image.
                }
            });
        }
        return infoWindowView;
    }

    public void setInfoByMarker(HashMap<Marker, Venue> infoByMarker) {
        this.infoByMarker = infoByMarker;
    }

    public int getDistanceToCompensate() {
        // Delegates to the view, which computes the value from its own layout.
        return infoWindowView.getDistanceToCompensate();
    }
}
