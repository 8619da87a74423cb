/*
 * Fetches a list of parking-type places from the API and shows them as markers on a Google map,
 * switching among a loading panel, the map and three error panels. onCreateView inflates the views
 * and starts in the loading state, and onActivityCreated attaches the child map fragment and
 * starts loadParkingItems while no items are held. Markers are drawn by addParkingMarkers once
 * both the map and the item list exist. The response callback draws them if the map is already
 * set, and onMapReady draws them if the items came first, so whichever finishes second triggers
 * drawing. The fields map, parkingItems and selectedMarker are shared between these callbacks and
 * the map listeners.
 */
package ro.dornevik.main.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dornevik.android.tablesoccer.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.EVOfflineActivity;
import ro.dornevik.main.helpers.ConnectivityUtils;
import ro.dornevik.main.helpers.DrawableFactory;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.PermissionHelper;
import ro.dornevik.main.helpers.parsers.PlaceListParser;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.toolbox.ICTextView;

/**
 * Map fragment used to show parking places on a google map
 *
 */
public class ParkingMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady receives a non-null map; addParkingMarkers dereferences it, so every
     * caller checks it first.
     */
    private GoogleMap map;
    private ParentMapFragment mapFragment;
    /**
     * Null until the first response without the error flag. onActivityCreated loads only while it
     * is null, so a kept fragment instance does not refetch.
     */
    private ArrayList<Place2> parkingItems;
    /**
     * Marker whose info window was last opened by a tap; lets a second tap on the same marker
     * close the window instead of reopening it.
     */
    private Marker selectedMarker;

    /**
     * The five panels below are toggled so that exactly one is visible; each show method sets all
     * five.
     */
    private View error404View;
    private View noInternetView;
    private View noItemFoundView;
    private RelativeLayout loadingScreen;
    private RelativeLayout mapWrapper;

    /**
     * Hide everything except the loading wheel
     */
    private void showLoadingScreen() {
        // Called directly from onCreateView and the retry click handlers, which already run on the
        // UI thread, so no thread hop is needed here.
        mapWrapper.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemFoundView.setVisibility(View.GONE);
    }

    /**
     * Hide everything except the map
     */
    private void showMapWrapper() {
        mapWrapper.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noItemFoundView.setVisibility(View.GONE);
    }

    /**
     * Hide everything except the "no item found" message
     */
    private void showNoItemFound() {
        // Reached from the API response callback, so like the other callbacks it posts to the UI
        // thread, and does nothing once the activity is gone or finishing.
        Activity activity = this.getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapWrapper.setVisibility(View.GONE);
                    loadingScreen.setVisibility(View.GONE);
                    error404View.setVisibility(View.GONE);
                    noInternetView.setVisibility(View.GONE);
                    noItemFoundView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child map fragment is attached before loading starts, so the map and the data are
        // prepared in parallel.
        setupMapFragment();

        // Skipped when items are already held; onMapReady will then redraw them on the new map.
        if (parkingItems == null) {
            loadParkingItems();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_parking_map, null);

        mapWrapper = (RelativeLayout) rootView.findViewById(R.id.map_wrapper);
        loadingScreen = (RelativeLayout) rootView.findViewById(R.id.loading_screen);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.loading_screen_progress_bar);
        Drawable wheel = progressBar.getIndeterminateDrawable();
        // Tints the indeterminate wheel with the primary color; SRC_ATOP keeps the wheel's own
        // shape and alpha.
        wheel.setColorFilter(getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);


        loadingScreen = (RelativeLayout) rootView.findViewById(R.id.loading_screen);
        loadingScreen.setBackgroundColor(getResources().getColor(R.color.ev_error_page_bg));

        error404View = rootView.findViewById(R.id.error_404);
        noInternetView = rootView.findViewById(R.id.error_no_internet);
        noItemFoundView = rootView.findViewById(R.id.error_no_item_found);

        // The loading panel stays up until a response, error or failure callback swaps it out.
        showLoadingScreen();

        // Must run after the error views above are found, because it looks up buttons inside them.
        setupErrorButtons();

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            map = googleMap;

            map.getUiSettings().setMapToolbarEnabled(false);

            // The location layer is enabled only with permission granted; calling
            // setMyLocationEnabled without it throws a SecurityException.
            if (PermissionHelper.checkLocationPermission() == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
            }

            // Covers the case where the item list arrived before the map was ready.
            if (parkingItems  != null) {
                addParkingMarkers();
            }
        }
    }

    @Override
    public void onResume() {
        EVMainActivity mainActivity = (EVMainActivity) this.getActivity();

        if (mainActivity != null) {
            // Expects the fragment to have an arguments bundle; the title and sliding state are
            // changed only when a "title" argument is present.
            String title = getArguments().getString("title");
            if (title != null) {
                mainActivity.setTitle2(title, true);
                mainActivity.setSlidingEnabled2(true);
            }
        }

        super.onResume();
    }

    private String getItemFilter() {
        // Falls back to "parking" when no "item_filter" argument is given; the result feeds both
        // the API query and the marker icon choice.
        String filter = getArguments().getString("item_filter");
        if (filter == null) {
            filter = "parking";
        }

        return filter;
    }

    private int getMarkerIcon() {
        int imageId = R.drawable.parking_marker;

        String filter = getItemFilter();
        // Matches by prefix, so for example "parcari-motociclete-centru" selects the motorcycle
        // icon; any filter matching none of these prefixes, including the default "parking", keeps
        // parking_marker.
        if (filter.startsWith("parking_ticket_spot")) {
            imageId = R.drawable.parking_tickets_spot;
        } else if (filter.startsWith("rastele-pentru-biciclete")) {
            imageId = R.drawable.parking_biciclete;
        } else if (filter.startsWith("parcari-motociclete")) {
            imageId = R.drawable.parking_motociclete;
        } else if (filter.startsWith("parcari-autocare")) {
            imageId = R.drawable.parking_autocare;
        }

        return imageId;
    }

    private void setupErrorButtons() {
        // Retry on the 404 panel returns to the loading state and repeats the whole request.
        View errorPageButtonRetry = error404View.findViewById(R.id.button_retry);
        errorPageButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingScreen();
                loadParkingItems();
            }
        });

        // Hide the single retry button on offline
        View buttonSingleRetry = noInternetView.findViewById(R.id.button_retry_single);
        buttonSingleRetry.setVisibility(View.GONE);

        // Show the retry and offline buttons instead
        View buttonOfflineWrapper = noInternetView.findViewById(R.id.buttons_offline_wrapper);
        buttonOfflineWrapper.setVisibility(View.VISIBLE);

        buttonSingleRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingScreen();
                loadParkingItems();
            }
        });

        // Setup the offline buttons

        View offlineButtonRetry = noInternetView.findViewById(R.id.button_retry_offline);
        offlineButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingScreen();
                loadParkingItems();
            }
        });

        // Switches the app to EVOfflineActivity: NEW_TASK with CLEAR_TOP starts it as the task's
        // entry, the fade replaces the default transition, and the current activity is finished.
        View offlineButton = noInternetView.findViewById(R.id.button_offline);
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent(activity.getBaseContext(), EVOfflineActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    activity.finish();
                }
            }
        });
    }

    private void loadParkingItems() {
        // The request URL comes from the parking place type and the current item filter; the third
        // query argument is passed as null.
        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(
                new ApiQuery(EntityTypes.EntityType.PLACES_PARKING, getItemFilter(), null).getUrl()
        );

        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean error) {

                // A response flagged as an error shows the "no item found" panel rather than the
                // 404 panel, and leaves parkingItems as it was.
                if (error) {
                    showNoItemFound();
                    return;
                } else {
                    // Replaces any earlier list; parser items that are not Place2 instances are
                    // dropped.
                    parkingItems = new ArrayList<Place2>();

                    PlaceListParser listParser = new PlaceListParser(response);
                    List<Object> modelItems = listParser.getItems();
                    Iterator itemIterator = modelItems.iterator();

                    while (itemIterator.hasNext()) {
                        Object item = itemIterator.next();
                        if (item instanceof Place2) {
                            parkingItems.add((Place2) item);
                        }
                    }
                }

                // Markers are drawn here only if the map is ready; otherwise onMapReady draws them
                // later. An empty list still reaches addParkingMarkers, which then centers on the
                // current city.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (map != null) {
                                addParkingMarkers();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String response) {
                // An error string from the server shows the 404 panel, while onFailure below shows
                // the no-internet panel with its offline option.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError404();
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoInternet();
                        }
                    });
                }
            }
        });

        builder.build().execute();
    }

    private void addParkingMarkers() {
        // Requires map to be non-null. Places without a location are skipped and do not count
        // toward the bounds.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        int numLocations = 0;

        if (parkingItems != null) {
            for (Place2 place : parkingItems) {
                if (place.getLocation() == null) {
                    continue;
                }

                LatLng latLng = new LatLng(place.getLocation().getLat(), place.getLocation().getLon());
                // Builds the snippet from address and details joined by a blank line: address "A"
                // and details "B" give "A\n\nB", and details alone give "B".
                String parkingDescription = "";
                if (place.getLocation().getAddress() != null) {
                    parkingDescription += place.getLocation().getAddress();
                }

                if (place.getLocation().getDetails() != null) {
                    if (!parkingDescription.isEmpty()) {
                        parkingDescription += "\n\n";
                    }

                    parkingDescription += place.getLocation().getDetails();
                }

                // The info window anchor sits horizontally centered and slightly above the top of
                // the marker image, since a negative y lies above the image.
                Marker item = map.addMarker(
                        new MarkerOptions()
                        .position(latLng)
                        .title(place.getName())
                                .infoWindowAnchor(0.5f, -0.1f)
                        .snippet(parkingDescription)
                        .icon(BitmapDescriptorFactory.fromResource(getMarkerIcon())));

                item.setVisible(true);

                // The adapter applies to the whole map, not to this marker; each loop pass
                // installs an equivalent adapter. getInfoWindow returns the complete window, so
                // the default frame and getInfoContents are not used.
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    // Custom info window with a details section and an optional navigation section
                    @Override
                    public View getInfoWindow(Marker marker) {
                        // Connectivity is checked each time a window is drawn, and it decides
                        // whether the navigation section is shown.
                        boolean isConnected = ConnectivityUtils.isConnected(getContext());
                        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.parking_popup, null);

                        // Window width is three quarters of the screen width; for example, 1080
                        // gives 810.
                        float maxWidth = DeviceInfo.getInstance().getScreenWidth() * 3 / 4;

                        LinearLayout wrapperSection = (LinearLayout) rootView.findViewById(R.id.wrapper);
                        wrapperSection.setLayoutParams(new LinearLayout.LayoutParams((int)maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

                        // The arrow takes the color of the lowest visible section: the navigation
                        // color when connected, otherwise the details background, so it joins the
                        // bubble seamlessly.
                        int arrowBackgroundColor = getResources().getColor(R.color.ev_parking_popup_background);
                        if (isConnected) {
                            arrowBackgroundColor = getResources().getColor(R.color.ev_parking_popup_navigation_background);
                        }

                        ImageView arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);
                        arrowDown.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.parking_popover_arrow_down, arrowBackgroundColor));


                        RelativeLayout navigationSection = (RelativeLayout) rootView.findViewById(R.id.navigation_section);
                        navigationSection.setLayoutParams(new LinearLayout.LayoutParams((int)maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

                        DrawableFactory.BackgroundBuilder navigationBackgroundBuilder = new DrawableFactory.BackgroundBuilder(arrowBackgroundColor);
                        // The navigation section rounds only its bottom corners because it sits
                        // below the details section.
                        navigationBackgroundBuilder.roundCorner(DrawableFactory.BackgroundBuilder.Corner.BOTTOM_LEFT);
                        navigationBackgroundBuilder.roundCorner(DrawableFactory.BackgroundBuilder.Corner.BOTTOM_RIGHT);

                        ViewUtils.setBackground(navigationSection, navigationBackgroundBuilder.build());

                        navigationSection.setVisibility((isConnected) ? View.VISIBLE : View.GONE);

                        // Converts 10dp to pixels for the current density; at a density of 2.0
                        // this is 20 pixels.
                        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

                        LinearLayout detailsSection = (LinearLayout) rootView.findViewById(R.id.details_section);
                        detailsSection.setLayoutParams(new LinearLayout.LayoutParams((int)maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                        DrawableFactory.BackgroundBuilder detailsBackgroundBuilder = new DrawableFactory.BackgroundBuilder(getResources().getColor(R.color.ev_parking_popup_background));
                        detailsBackgroundBuilder.roundCorner(DrawableFactory.BackgroundBuilder.Corner.TOP_LEFT);
                        detailsBackgroundBuilder.roundCorner(DrawableFactory.BackgroundBuilder.Corner.TOP_RIGHT);

                        // When offline the details section is the whole bubble, so all four
                        // corners are rounded.
                        if (!isConnected) {
                            detailsBackgroundBuilder.roundCorner(DrawableFactory.BackgroundBuilder.Corner.BOTTOM_LEFT);
                            detailsBackgroundBuilder.roundCorner(DrawableFactory.BackgroundBuilder.Corner.BOTTOM_RIGHT);
                        }

                        ViewUtils.setBackground(detailsSection, detailsBackgroundBuilder.build());
                        detailsSection.setPadding(padding, padding, padding, padding);

                        ICTextView title = (ICTextView) rootView.findViewById(com.facebook.R.id.title);
                        title.setText(marker.getTitle());

                        ICTextView details = (ICTextView) rootView.findViewById(R.id.details);
                        details.setText(marker.getSnippet());

                        return rootView;
                    }
                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });

                boundsBuilder.include(latLng);
                numLocations++;
            }
        }

        // Camera animation length in milliseconds.
        final long cameraChangeAnim = 300;

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {

                // Tapping the selected marker while its window is shown closes the window and
                // clears the selection; any other tap opens the tapped marker's window and selects
                // it.
                if (selectedMarker != null && marker.equals(selectedMarker) && marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    selectedMarker = null;
                } else {
                    marker.showInfoWindow();
                    selectedMarker = marker;
                }

                Projection proj = map.getProjection();

                // Computes a camera center above the marker by a quarter of the screen width in
                // pixels (270 for a 1080-wide screen), so the tall info window fits on screen.
                Point markerPoint = proj.toScreenLocation(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));

                // Center the camera above the marker so the info window fits on screen
                Point infoWindowPoint = new Point(markerPoint.x, markerPoint.y - (DeviceInfo.getInstance().getScreenWidth() / 4));
                LatLng infoWindowLatLng = proj.fromScreenLocation(infoWindowPoint);
                CameraUpdate infoWindowCenter = CameraUpdateFactory.newLatLng(infoWindowLatLng);
                map.animateCamera(infoWindowCenter, (int)cameraChangeAnim, null);

                // Returning true consumes the tap, so the map's default centering and window
                // handling do not override the animation above.
                return true;
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                double latitude = marker.getPosition().latitude;
                double longitude = marker.getPosition().longitude;

                // A geo URI with a query of the marker's coordinates; it is started only if some
                // installed app resolves it, which avoids ActivityNotFoundException.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latitude + "," + longitude));
                final Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    final List<ResolveInfo> appList = activity.getPackageManager().queryIntentActivities(intent, 0);
                    if (!appList.isEmpty()) {
                        startActivity(intent);
                    }
                }
            }
        });

        // Position the camera once, on the first camera change after the map is laid out
        if (numLocations > 0) {
            // newLatLngBounds needs the map view to be laid out, so the move is deferred to the
            // first camera change, and the listener removes itself so later user pans are not
            // undone. The 50 pixel padding keeps edge markers off the screen border.
            final LatLngBounds bounds = boundsBuilder.build();
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {

                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                    map.setOnCameraChangeListener(null);
                }
            });
        } else {
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    // With no located places the camera centers on the current city at zoom 14,
                    // again only on the first camera change.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(EVAppController.getInstance().getAppSettings().getCurrentCity().getLatLng(), 14));
                    map.setOnCameraChangeListener(null);
                }
            });
        }

        // The map is shown even when there are no markers.
        showMapWrapper();
    }

    private void setupMapFragment() {
        // Reuses a child map fragment already in the placeholder, for example after recreation,
        // before creating a new one; creation happens only while the fragment is attached to an
        // activity.
        if (mapFragment == null) {
            mapFragment = (ParentMapFragment) getChildFragmentManager().findFragmentById(R.id.map_placeholder);
        }
        if (mapFragment == null && getActivity() != null) {
            mapFragment = ParentMapFragment.newInstance();

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.map_placeholder, mapFragment);
            transaction.commit();
        }
    }

    /**
     * Runs on the UI thread through the onError callback, and the retry button on this panel
     * restarts loading.
     */
    protected void showError404() {
        mapWrapper.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);

        error404View.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        noItemFoundView.setVisibility(View.GONE);
    }

    protected void showNoInternet() {
        mapWrapper.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);

        error404View.setVisibility(View.GONE);
        noInternetView.setVisibility(View.VISIBLE);
        noItemFoundView.setVisibility(View.GONE);
    }
}
