/*
 * Shows places on a Google map, reloads them for the visible area whenever the camera settles, and
 * shows a footer card for the tapped place. onCreate restores or defaults the map type, zoom, item
 * list, selection and initial-position flag, and wires the title view's map type buttons.
 * onCreateView builds the footer, and onMapReady configures the map, hooks the camera listeners
 * and redraws the items kept from before. Each camera idle schedules loadItemsInBounds after 500
 * ms and a camera move cancels it; the response then runs on the main thread through
 * handleItemsResponse into clearMap and addMarkers. markerItems, selectedItem and selectedMarker
 * are shared by the marker and close listeners and must change together.
 */
package ro.dornevik.main.controllers;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dornevik.android.tablesoccer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.controllers.MapFragment.MapType;
import ro.dornevik.main.location.LocatableItem;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.PermissionHelper;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.analytics.AnalyticsAction;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.helpers.network.ApiRequest.RequestBuilder;
import ro.dornevik.main.helpers.network.ApiRequest.ResponseListener;
import ro.dornevik.main.helpers.parsers.PlaceListParser;
import ro.dornevik.main.views.map.EVMapTitleView;
import ro.dornevik.main.views.place.MinimalPlaceItemViewHolder;

/**
 * map stays null until onMapReady runs. applyMapType and handleItemsResponse check for null, and
 * clearMap is reached only through paths that have a map.
 */
public class AdaptiveMapFragment extends Fragment implements OnMapReadyCallback {

    private static final String TAG = AdaptiveMapFragment.class.getSimpleName();

    private GoogleMap map;
    private MapType mapType;
    /**
     * Starting zoom for moveToInitialPosition. newInstance sets it directly on the field, so it is
     * also carried through saved state; a fragment recreated by the system does not go through
     * newInstance and would otherwise start at 0.
     */
    private float zoomLevel;
    /**
     * Once true, onMapReady no longer recentres on the start location.
     */
    private boolean initialPositionSet;
    /**
     * Last list parsed from the server. It holds Object entries, of which addMarkers draws only
     * the Place2 ones, and it is saved as a Serializable so markers can be redrawn after
     * recreation.
     */
    private ArrayList<Object> itemsToShow;

    private EVMapTitleView titleView;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout footer;
    private Place2 selectedItem;
    private Marker selectedMarker;

    /**
     * Links each drawn marker to its place for the click listener; clearMap empties it together
     * with the map, so markers that are no longer drawn never resolve to a place.
     */
    private HashMap<Marker, Place2> markerItems = new HashMap<>();

    /**
     * Main-thread handler that runs the delayed reload and the posts that stop the refresh
     * spinner.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The single scheduled reload. It is replaced on each camera idle and removed when the camera
     * starts moving, so at most one load is waiting at any time.
     */
    private Runnable pendingRefresh;

    /**
     * Child fragment placed in R.id.map_placeholder; attachMapListFragment either finds it again
     * or creates it.
     */
    private ParentMapFragment mapListFragment;

    private MinimalPlaceItemViewHolder placeView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the activity exists, so getActivity() is non-null in attachMapListFragment,
        // which adds the child only when an activity is present.
        attachMapListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys read here must match those written in onSaveInstanceState. With no saved state
        // the map starts as NORMAL and is positioned once, and zoomLevel keeps the value that
        // newInstance set.
        if (savedInstanceState != null) {
            mapType = (MapType) savedInstanceState.getSerializable("map_type");
            zoomLevel = savedInstanceState.getFloat("zoom_level");
            itemsToShow = (ArrayList<Object>) savedInstanceState.getSerializable("items_to_show");
            initialPositionSet = savedInstanceState.getBoolean("initial_position_set");
            selectedItem = (Place2) savedInstanceState.getSerializable("current_shown_item");
        } else {
            mapType = MapType.NORMAL;
            initialPositionSet = false;
        }


        // bara de titlu
        if (titleView == null) {
            // The title view is built once per fragment instance. Each of the three buttons below
            // sets mapType, applies it to the map if the map exists, and updates the title view so
            // the two stay in step.
            titleView = new EVMapTitleView(getContext());
        }
        titleView.applyMapType(mapType);
        titleView.getNormalButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapType.NORMAL;
                // applyMapType returns at once while map is null; in that case onMapReady applies
                // the chosen type later.
                applyMapType();
                titleView.applyMapType(mapType);
            }
        });
        titleView.getSatelliteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapType.SATELLITE;
                applyMapType();
                titleView.applyMapType(mapType);
            }
        });
        titleView.getHybridButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapType.HYBRID;
                applyMapType();
                titleView.applyMapType(mapType);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_adaptive_map, container, false);
        // Pull-to-refresh by the user is turned off; the spinner is driven only by the camera and
        // network callbacks.
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary_color));
        refreshLayout.setEnabled(false);
        footer = (RelativeLayout) v.findViewById(R.id.popup_footer);

        placeView = new MinimalPlaceItemViewHolder(getContext(), container);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // dp values are converted to pixels and truncated by the int cast. At density 1.5, 15 dp
        // gives 22.5 and becomes 22 px, and 35 dp gives 52 px.
        final int vMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        final int hMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
        lp.setMargins(hMargin, vMargin, hMargin, vMargin);
        footer.addView(placeView.itemView, lp);

        final int closeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        final int closeRightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        final int closeTopMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        // oval background for the close button, tinted with the primary color
        FrameLayout closeBackground = new FrameLayout(getContext());
        // The close control is two nested ovals. This outer one takes the primary colour, and the
        // inner ImageView gets a white oval inset by 1 dp, which leaves a thin primary ring around
        // a white circle.
        closeBackground.setBackgroundResource(R.drawable.ev_white_oval);
        Drawable background = closeBackground.getBackground();
        // The drawable's concrete class is checked because the oval resource can inflate as a
        // shape, gradient or colour drawable; any other kind keeps its own colour.
        if (background instanceof ShapeDrawable) { // cast to 'ShapeDrawable'
            ShapeDrawable shapeDrawable = (ShapeDrawable) background;
            shapeDrawable.getPaint().setColor(getResources().getColor(R.color.primary_color));
        } else if (background instanceof GradientDrawable) { // cast to 'GradientDrawable'
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setColor(getResources().getColor(R.color.primary_color));
        } else if (background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            colorDrawable.setColor(getResources().getColor(R.color.primary_color));
        }


        // Pins the 30 dp close circle to the footer's top right, 5 dp down from the top and 25 dp
        // in from the right edge.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(closeSize, closeSize);
        lp2.setMargins(0, closeTopMargin, closeRightMargin, 0);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView close = new ImageView(getContext());
        int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        close.setPadding(p, p, p, p);
        close.setBackgroundResource(R.drawable.ev_white_oval);
        close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Drawable closeI = DrawableTinter.getTintedDrawable(R.drawable.close_modal, getResources().getColor(R.color.primary_color));
        close.setImageDrawable(closeI);
        final int sp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        final FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp3.setMargins(sp, sp, sp, sp);
        closeBackground.addView(close, lp3);
        background = close.getBackground();
        if (background instanceof ShapeDrawable) {
            ShapeDrawable shapeDrawable = (ShapeDrawable) background;
            shapeDrawable.getPaint().setColor(Color.parseColor("#FFFFFF"));
        } else if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        } else if (background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            colorDrawable.setColor(Color.parseColor("#FFFFFF"));
        }
        // Closing clears the whole selection: the footer is hidden, the marker returns to the
        // default icon and selectedItem is dropped. The next tap on the same marker therefore
        // selects it again.
        closeBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFooter();
                if (selectedMarker != null) {
                    selectedMarker.setIcon(defaultMarkerIcon());
                    selectedMarker = null;
                }
                selectedItem = null;
            }
        });


        footer.addView(closeBackground, lp2);
        // Restores the footer for a selection kept in saved state; otherwise the footer starts
        // hidden.
        if (selectedItem == null) {
            hideFooter();
        } else {
            showItemFooter(selectedItem);
        }

        return v;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Logger.log(TAG, "onMapReady");
        if (googleMap != null) {
            map = googleMap;
            map.getUiSettings().setMapToolbarEnabled(false);

            // The my-location layer and its button are enabled only when location permission is
            // already granted; otherwise the map is shown without them.
            if (PermissionHelper.checkLocationPermission() == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
            }

            applyMapType();

            map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int i) {
                    // A new camera move cancels the waiting reload and stops the spinner, so
                    // panning does not send a request at every pause.
                    refreshLayout.setRefreshing(false);
                    if (pendingRefresh != null) {
                        handler.removeCallbacks(pendingRefresh);
                    }
                }
            });

            map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    // Zoom and bounds are captured now, while the camera is at rest, so the
                    // delayed load uses this position even though it runs later.
                    final float zoom = map.getCameraPosition().zoom;
                    final LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

                    refreshLayout.setRefreshing(true);

                    if (pendingRefresh != null) {
                        handler.removeCallbacks(pendingRefresh);
                    }

                    pendingRefresh = new Runnable() {
                        @Override
                        public void run() {
                            loadItemsInBounds(zoom, bounds);
                        }
                    };

                    // The load runs only after the camera has rested for 500 ms, and any move in
                    // that time removes this runnable. Example: pan, stop for 300 ms, pan again,
                    // then stop; only the second stop produces a request.
                    handler.postDelayed(pendingRefresh, 500);
                }
            });

            // The camera moves only on this fragment's first ready map, and initialPositionSet
            // then stays true through saved state.
            if (!initialPositionSet) {
                moveToInitialPosition();
            }

            // Redraws the itemsToShow restored from saved state, or leaves an empty map if there
            // are none, and reapplies the saved selection before any new load arrives.
            showPreviousItems();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final EVMainActivity onMapReady = (EVMainActivity) getActivity();
        if (onMapReady != null && !onMapReady.isFinishing()) {
            // Each time the fragment resumes, it puts its own title view into the activity's bar
            // and sets the activity's display and sliding flags.
            onMapReady.setCustomTitle(titleView);
            onMapReady.setDisplayFlag(true);
            onMapReady.setSlidingEnabled2(true);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match onCreate. itemsToShow and selectedItem are written as
        // Serializable, so their contents must be Serializable too.
        outState.putSerializable("map_type", mapType);
        outState.putFloat("zoom_level", zoomLevel);
        outState.putSerializable("items_to_show", itemsToShow);
        outState.putBoolean("initial_position_set", initialPositionSet);
        outState.putSerializable("current_shown_item", selectedItem);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes every marker and mapping and hides the footer. It dereferences map, so it is called
     * only from onMapReady's path or after a null check on map.
     */
    private void clearMap() {
        Logger.log(TAG, "clear map");
        map.clear();
        markerItems.clear();
        hideFooter();
    }

    private BitmapDescriptor selectedMarkerIcon() {
        // Decodes the resource into a new bitmap on each call; this icon marks the marker that
        // matches selectedItem.
        final Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.adaptive_map_marker_selected);
        return BitmapDescriptorFactory.fromBitmap(original);
    }

    private BitmapDescriptor defaultMarkerIcon() {
        final Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.adaptive_map_marker_default);
        return BitmapDescriptorFactory.fromBitmap(original);
    }

    private void hideFooter() {
        footer.setVisibility(View.GONE);
    }

    private void moveToInitialPosition() {
        LatLng location;
        // Prefers the selected location tag's position and falls back to the current city; the
        // camera then jumps there without animation at zoomLevel.
        final LocatableItem selectedLocationTag = EVAppController.getInstance().getAppSettings().getSelectedLocationTag();
        if (selectedLocationTag != null) {
            location = selectedLocationTag.getLocation().getLatLng();
        } else {
            location = EVAppController.getInstance().getAppSettings().getCurrentCity().getLatLng();
        }

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
        initialPositionSet = true;
    }

    private void applyMapType() {
        if (map == null) {
            return;
        }

        // Maps the stored enum to the map's type constant; any value other than these three falls
        // back to the normal type.
        switch (mapType) {
            case NORMAL:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case SATELLITE:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case HYBRID:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            default:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    private void addMarkers() {
        Marker marker;
        MarkerOptions options;
        Place2 item;
        LatLng latLng;

        // Becomes true only if the previous selection is found again in the new list.
        boolean selectedItemSet = false;

        if (itemsToShow != null && itemsToShow.size() > 0) {
            for (int i = 0; i < itemsToShow.size(); i++) {
                Object candidateItem = itemsToShow.get(i);
                // Entries that are not Place2 are skipped and get no marker.
                if (candidateItem instanceof Place2) {
                    item = (Place2) candidateItem;
                    latLng = item.getLocation().getLatLng();
                    options = new MarkerOptions().position(latLng).title(item.getName());
                    marker = map.addMarker(options.icon(
                            selectedItem != null && candidateItem.equals(selectedItem) ? selectedMarkerIcon() : defaultMarkerIcon()));

                    // The selection is matched with equals, which is the same test the icon choice
                    // above uses. After a reload, the new instance and its marker therefore
                    // replace the old ones.
                    if (selectedItem != null && candidateItem.equals(selectedItem)) {
                        selectedItem = item;
                        selectedMarker = marker;
                        selectedItemSet = true;
                    }

                    marker.setVisible(true);
                    markerItems.put(marker, item);
                }
            }

            // Installed only when there are items. Tapping the selected marker again deselects it,
            // and tapping another marker moves the selected icon and the footer to it. Returning
            // true marks the tap as handled, so the map's default marker behaviour does not run.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Place2 clickedWrapper = markerItems.get(marker);
                    if (selectedItem == null || !clickedWrapper.equals(selectedItem)) {
                        showItemFooter(clickedWrapper);

                        if (selectedMarker != null) {
                            selectedMarker.setIcon(defaultMarkerIcon());
                        }
                        selectedMarker = marker;
                        selectedItem = clickedWrapper;
                        selectedMarker.setIcon(selectedMarkerIcon());
                    } else {
                        hideFooter();
                        selectedMarker.setIcon(defaultMarkerIcon());
                        selectedMarker = null;
                        selectedItem = null;
                    }

                    return true;
                }
            });
        }

        // A selection missing from the new list is dropped, so the footer never shows a place that
        // has no marker.
        if (!selectedItemSet) {
            selectedItem = null;
            selectedMarker = null;
        }

        if (selectedItem == null) {
            hideFooter();
        } else {
            showItemFooter(selectedItem);
        }
    }

    private void attachMapListFragment() {
        if (mapListFragment == null) {
            // After recreation the child manager already holds the restored child, so it is reused
            // instead of a second one being added over the placeholder.
            final Fragment existing = getChildFragmentManager().findFragmentById(R.id.map_placeholder);
            if (existing instanceof ParentMapFragment) {
                mapListFragment = (ParentMapFragment) existing;
            }
        }
        // The child is added only when an activity is attached; otherwise handleItemsResponse
        // tries again when the next response arrives.
        if (mapListFragment == null && getActivity() != null) {
            mapListFragment = ParentMapFragment.newInstance();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.map_placeholder, mapListFragment);
            ft.commit();
        }
    }

    private void showPreviousItems() {
        Logger.log(TAG, "showPreviousItems");
        // Starts from an empty map and redraws it from itemsToShow.
        clearMap();
        addMarkers();
    }

    public static AdaptiveMapFragment newInstance(String zoomLevel) {
        final AdaptiveMapFragment fragment = new AdaptiveMapFragment();
        // Null or empty input falls back to zoom 7. Any other text goes to Float.parseFloat, which
        // throws NumberFormatException if it is not a number; for example, "12.5" gives 12.5f.
        if (zoomLevel == null || zoomLevel.isEmpty()) {
            zoomLevel = "7";
        }
        fragment.zoomLevel = Float.parseFloat(zoomLevel);
        Logger.log(TAG, "created map with zoom level " + zoomLevel);

        return fragment;
    }

    private void showItemFooter(final Place2 item) {
        // Both the footer and the card inside it open the item's action and record a profile tap,
        // and each first checks that the activity is still present and not finishing.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EVMainActivity rootActivity = (EVMainActivity) getActivity();
                if (rootActivity != null && !rootActivity.isFinishing()) {
                    rootActivity.openAction(item.getAction());
                    AnalyticsTracker.trackAction(AnalyticsCategory.PROFILE, AnalyticsAction.TAP, item.getId(), null);
                }
            }
        });
        placeView.bind(item, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EVMainActivity rootActivity = (EVMainActivity) getActivity();
                if (rootActivity != null && !rootActivity.isFinishing()) {
                    rootActivity.openAction(item.getAction());
                    AnalyticsTracker.trackAction(AnalyticsCategory.PROFILE, AnalyticsAction.TAP, item.getId(), null);
                }
            }
        });
        footer.setVisibility(View.VISIBLE);

        if (map != null) {
            footer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewUtils.removeLayoutListener(footer, this);
                }
            });
        }

        // Records a profile view every time the footer is shown, including when a selection is
        // restored or redrawn after a reload.
        AnalyticsTracker.trackEvent(AnalyticsCategory.PROFILE, item.getId(), null);
    }

    private void loadItemsInBounds(final float zoom, final LatLngBounds bounds) {
        // Encodes the visible rectangle and zoom into the scope as southwest latitude, southwest
        // longitude, northeast latitude, northeast longitude and zoom, joined by '+'. Example:
        // bounds (44.3, 25.9) to (44.5, 26.2) at zoom 12.5 give
        // places/map.json?scope=in_bounds+44.3+25.9+44.5+26.2+12.5.
        final String scope = "places/map.json?scope=in_bounds+" + bounds.southwest.latitude + "+" + bounds.southwest.longitude + "+" + bounds.northeast.latitude + "+" + bounds.northeast.longitude + "+" + zoom;
        RequestBuilder builder = RequestBuilder.get(ApiUrls.getInstance().buildUrl(scope));
        builder.requireAuth();
        builder.setListener(new ResponseListener() {
            @Override
            public void onResponse(final JSONObject response, boolean isCached) {
                // The work is posted to the main looper so views are touched on the UI thread, and
                // it is skipped if the fragment was removed while the request ran.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && !isDetached()) {
                            refreshLayout.setRefreshing(false);
                            handleItemsResponse(response);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // Failure and error only stop the spinner; the markers already drawn stay on the
                // map.
                stopRefreshingOnMainThread();
            }

            @Override
            public void onError(String errorMessage) {
                Logger.log(TAG, "loading places failed: " + errorMessage);
                stopRefreshingOnMainThread();
            }
        });
        builder.build().submit();
    }

    private void stopRefreshingOnMainThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && !isDetached()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void handleItemsResponse(JSONObject response) {
        PlaceListParser parser = null;
        // With a null response, itemsToShow keeps its previous list and the map is redrawn from
        // the old items.
        if (response != null) {
            parser = new PlaceListParser(response);
        }
        if (parser != null) {
            itemsToShow = parser.getItems();
        }

        // Checks for the child map fragment on each response, in case it could not be added
        // earlier because there was no activity.
        attachMapListFragment();

        // Markers are redrawn only when the map exists and the fragment is attached.
        if (map != null && isAdded()) {
            clearMap();
            if (itemsToShow != null) {
                addMarkers();
            }
        }
    }
}
