/*
 * Shows one public transport route on a Google map: the route line, a marker per stop, and a popup
 * or dialog with stop details. The route item is either restored from the saved state, set on the
 * fragment already, or fetched from the API in onActivityCreated. onContentReady then picks the
 * marker icon, turns the item's pkey into route points and adds the map child fragment. onMapReady
 * draws the polyline and markers from the same item and fits the camera to the stops. Most steps,
 * including the title-bar and share buttons, do nothing until item is non-null.
 */
package ro.dornevik.main.controllers.busroutes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dornevik.android.tablesoccer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import androidx.core.view.MenuItemCompat;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.controllers.ContentFragment;
import ro.dornevik.main.controllers.ParentMapFragment;
import ro.dornevik.main.controllers.boards.AddToBoardController;
import ro.dornevik.main.controllers.popups.BasePopup;
import ro.dornevik.main.helpers.MapUrlBuilder;
import ro.dornevik.main.helpers.PermissionHelper;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Venue;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;

public class BusRouteMapFragment extends ContentFragment implements OnMapReadyCallback {

    private GoogleMap map;
    private ParentMapFragment mapFragment;
    /**
     * Route being shown; it goes into and comes back from the saved state under the key
     * "item_public_transportation".
     */
    private Place2 item;
    /**
     * Points of the route polyline, set from the item's pkey in onContentReady and read back
     * through onLoaderFinished when the map is ready; null when the item has no pkey.
     */
    private List<LatLng> routePoints;
    /**
     * Drawable resource id chosen in onContentReady and used both for every stop marker and for
     * the icon of the stop dialog.
     */
    private int markerIcon;
    private EVAddToCollectionTitleView collectionTitleView;

    public BusRouteMapFragment () {
    }

    @Override
    protected boolean hasCustomTitle() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_bus_route;
    }

    /**
     * Looks first for a map fragment already in map_wrapper, such as one the child fragment
     * manager restored after recreation, so that a second one is never added on top of it.
     */
    private void addMapFragment() {
        if (mapFragment == null) {
            mapFragment = (ParentMapFragment) getChildFragmentManager().findFragmentById(R.id.map_wrapper);
        }
        if (mapFragment == null) {
            mapFragment = ParentMapFragment.newInstance();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.map_wrapper, mapFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onContentReady() {
        // With no item yet there is nothing to draw, so content is not shown and no map is added.
        if (item == null) {
            return;
        }

        // The category is compared ignoring case, so "FerryBoat" also gets the ferry marker; every
        // other category falls back to the bus marker.
        if (item.getCategory().compareToIgnoreCase("ferryboat") == 0) {
            markerIcon = R.drawable.ferryboat_marker;
        }else {
            markerIcon = R.drawable.bus_marker;
        }

        // MapUrlBuilder converts the pkey value into the polyline's points; without a pkey,
        // routePoints stays null and the map draws markers only.
        if (item.getPkey() != null) {
            setRoutePoints(MapUrlBuilder.toLatLngList(item.getPkey()));
        }

        addMapFragment();
        showContent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));
        // Only a fragment without an item fetches it: one authenticated GET built from the content
        // type, filter and id held by the base class.
        if (item == null) {
            final ApiQuery progressQuery = new ApiQuery(contentType, itemFilter, itemId);
            ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(progressQuery.getUrl());
            builder.requireAuth();
            builder.setListener(new ApiRequest.ResponseListener() {
                @Override
                public void onResponse(JSONObject response, boolean isCache) {
                    showContent();
                    // The place is read from the "place" object of the response and replaces any
                    // earlier item.
                    JSONObject object = response.optJSONObject("place");
                    item = new Place2(object);
                    AnalyticsTracker.trackBasicEvent(AnalyticsCategory.PROFILE, item.getId(), null);
                }
                @Override
                public void onError(String errorMessage) {
                    // An error message from the API shows the not-found page, while onFailure,
                    // with no response at all, shows the no-internet page.
                    showError404();
                }

                @Override
                public void onFailure() {
                    showNoInternet();
                }
            });
            ApiRequest request = builder.build();
            // Pending loaders are cleared in both branches, so at most this one request is left
            // queued when the base class runs.
            clearPendingLoaders();
            addLoader(request);
        }else {
            clearPendingLoaders();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the item saved by onSaveInstanceState, so a recreated fragment skips the
        // network request in onActivityCreated.
        if (savedInstanceState != null) {
            item = (Place2) savedInstanceState.getSerializable("item_public_transportation");
        }

        // The title view is created only once and then installed as the custom title, which
        // hasCustomTitle enables.
        if (collectionTitleView == null) {
            collectionTitleView = new EVAddToCollectionTitleView(getContext());
        }
        setHasOptionsMenu(true);

        collectionTitleView.setCollectionButtonClickAction(new Runnable() {
            @Override
            public void run() {
                // Taps before the item has loaded are ignored.
                if (item != null) {
                    AddToBoardController controller = new AddToBoardController();
                    AddToBoardController.ActivityProvider activityProvider = new AddToBoardController.ActivityProvider() {
                        @Override
                        public Activity getActivity() {
                            Activity activity = BusRouteMapFragment.this.getActivity();
                            // Gives the controller null instead of an activity that is gone or
                            // finishing.
                            return activity == null || activity.isFinishing() ? null : activity;
                        }
                    };
                    controller.show(collectionTitleView, activityProvider, item, null);
                }
            }
        });
        setCustomTitleView(collectionTitleView);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Binds the share button from the inflated share menu to the action-bar colours; its
        // action is ignored until an item exists and the activity is still alive.
        final EVActionBarButton actionButton = (EVActionBarButton) MenuItemCompat.getActionView(menu.findItem(R.id.action_share));
        actionButton.bind(AppConfig.ActionBarColors.getButtonColors());
        actionButton.setAction(new Runnable() {
            @Override
            public void run() {
                if (BusRouteMapFragment.this.item == null) {
                    return;
                }
                Activity activity = BusRouteMapFragment.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ShareHelper.shareContent(BusRouteMapFragment.this.contentType, BusRouteMapFragment.this.item, activity, actionButton);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        addMapFragment();

        if (googleMap != null) {
            map = googleMap;

            // The my-location layer is turned on only when the location permission is already
            // granted; no permission is asked for here.
            if (PermissionHelper.checkLocationPermission() == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }

            if (item != null) {
                PolylineOptions polylines = new PolylineOptions();
                polylines.width(5);
                polylines.color(getResources().getColor(R.color.primary_color));
                // The route points come from onLoaderFinished; with null points no polyline is
                // added at all, though the stop markers are still drawn.
                List<LatLng>routeLatLongs = onLoaderFinished();
                if (routeLatLongs != null) {
                    for (LatLng point : routeLatLongs) {
                        polylines.add(point);
                    }
                    map.addPolyline(polylines);
                }

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                int numLocations = 0;
                if (item.getNetworks() != null) {
                    for (int i = 0; i < item.getNetworks().size(); ++i) {
                        Venue location;
                        // Each network entry is either a Place2, whose name and description fill
                        // the marker and whose location gives the position, or a Venue, which
                        // supplies its own address and details.
                        Serializable power = item.getNetworks().get(i);
                        boolean isPlace = power instanceof Place2;
                        if (isPlace) {
                            location = ((Place2) power).getLocation();
                        }else {
                            location = (Venue) power;
                        }
                        LatLng latLng = new LatLng(location.getLat(), location.getLon());

                        map.addMarker(new MarkerOptions().position(latLng).title(isPlace?((Place2)power).getName():((Venue)power).getAddress()).snippet(isPlace?((Place2)power).getDescription():((Venue)power).getDetails()).icon(BitmapDescriptorFactory.fromResource(markerIcon))).setVisible(true);
                        // Every stop is added to the bounds builder and counted, so the camera can
                        // later be fitted around all the stops.
                        builder.include(latLng);
                        numLocations++;
                    }
                }
                // LatLngBounds.Builder.build throws when no point was included, so the camera fit
                // is skipped when there are no stops.
                if (numLocations > 0) {
                    final LatLngBounds bounds = builder.build();
                    // Bounds with 50 px of padding can only be applied once the map has a size, so
                    // the move waits for the first camera change and then removes its own listener
                    // so it runs just once.
                    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition arg0) {
                            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                            map.setOnCameraChangeListener(null);
                        }
                    });
                }
                // A tap on an info window opens the stop dialog for that marker's title.
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        BusRouteMapFragment.this.showStopDialog(marker.getTitle());
                    }
                });

                // A marker tap shows a BasePopup with the marker's title and snippet inflated from
                // fragment_transport_popup; it needs an activity, and with none nothing is shown.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        final View view = LayoutInflater.from(BusRouteMapFragment.this.getContext()).inflate(R.layout.fragment_transport_popup, null);
                        ICTextView textView = view.findViewById(com.facebook.R.id.text);
                        textView.setText(marker.getSnippet());
                        FragmentActivity activity = getActivity();
                        View rootView = getView();
                        if (activity != null) {
                            final BasePopup popup = new BasePopup(view, activity);
                            popup.setTitle(marker.getTitle());
                            popup.showCloseButton();
                            popup.setLeftIcon(R.drawable.info_icon_black);
                            popup.showContent();
                            popup.show(rootView);
                        }
                        // Returning true consumes the tap, so the map neither centres on the
                        // marker nor opens its default info window.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (item != null) {
            outState.putSerializable("item_public_transportation", item);
        }
    }

    /**
     * Looks up the stop whose venue address equals the trimmed title, ignoring case, and shows an
     * OK-only dialog with that address, its details and the marker icon. If several entries match,
     * the last match supplies the values, and with no match nothing is shown. For a Place2 entry
     * the address of its location is compared, not its name.
     */
    protected void showStopDialog(String title) {
        Boolean locationFound = false;
        String address = null;
        String description = null;
        Drawable icon = null;
        if (item.getNetworks() != null) {
            for (int i = 0; i < item.getNetworks().size(); ++i) {
                Object location = item.getNetworks().get(i);
                Venue venueItem;
                if (location instanceof Place2) {
                    venueItem = ((Place2) location).getLocation();
                }else {
                    venueItem = (Venue) location;
                }
                if (title.trim().compareToIgnoreCase(venueItem.getAddress()) == 0) {
                    locationFound = true;
                    address = venueItem.getAddress();
                    description = venueItem.getDetails();
                    icon = getActivity().getResources().getDrawable(markerIcon);
                }
            }
            if (locationFound) {
                AlertDialog.Builder builder;
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                builder = new AlertDialog.Builder(getActivity());

                builder.setPositiveButton("Ok", dialogClickListener)
                        .setTitle(address)
                        .setIcon(icon);
                // Details that are null, empty or the literal text "null" leave the dialog without
                // a message, so only the title and icon appear.
                if (description != null && !description.isEmpty() && description.compareToIgnoreCase("null") != 0) {
                    builder.setMessage(description);
                }
                builder.show();
            }
        }
    }

    /**
     * Returns the points set by setRoutePoints, or null if none were set.
     */
    public List<LatLng> onLoaderFinished() {
        return routePoints;
    }

    public void setRoutePoints(List<LatLng> routePoints) {
        this.routePoints = routePoints;
    }
}
