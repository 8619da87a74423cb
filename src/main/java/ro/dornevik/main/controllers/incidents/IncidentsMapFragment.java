/*
 * Shows incident reports as markers on a Google map and as a list in a sliding-up panel, loaded
 * through an authenticated API request filtered by status. onCreate restores map type, status
 * filter, panel flag and padding, then builds the action bar title and the map title view.
 * onActivityCreated wires the views and starts the load, and the response listener stores the
 * parsed list and posts onContentReady (list, titles) and then setupRetryButtons (markers, bounds)
 * to the main looper. Markers need both map and incidents, so setupRetryButtons runs from
 * onMapReady and after each load, and only the later call places them. Panel state changes swap
 * title views, reset map type and re-fit the camera; a new filter reloads through startLoaders.
 */
package ro.dornevik.main.controllers.incidents;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.incidents.IncidentsListAdapter;
import ro.dornevik.main.controllers.ContentFragment;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.ParentMapFragment;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.PermissionHelper;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.model.ContentField;
import ro.dornevik.main.models.incidents.IncidentReport;
import ro.dornevik.main.toolbox.EVBlackLoadingButton;
import ro.dornevik.main.toolbox.ICTextView;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVActionBarTitleView;
import ro.dornevik.main.views.map.EVMapTitleView;

/**
 * Subclasses change the query by overriding loadIncidents, and change list and title styling by
 * overriding onLoaderFinished.
 */
public class IncidentsMapFragment extends ContentFragment implements OnMapReadyCallback {

    private final static String TAG = IncidentsMapFragment.class.getSimpleName();

    /**
     * ALL sends no status in the query; the other values become lowercase status strings in
     * loadIncidents. The value is saved under "filter" across recreation.
     */
    public enum StatusFilter {
        ALL,
        PENDING,
        IN_PROGRESS,
        SOLVED
    }

    private SlidingUpPanelLayout slidingLayout;
    private RecyclerView incidentsList;
    private CardView listButton;
    private View bottomGradient;
    /**
     * True in ANCHORED and HIDDEN, false in COLLAPSED and EXPANDED; decides whether the map keeps
     * bottom padding for the panel.
     */
    private boolean isSlidingPanelAnchored = true;
    private RelativeLayout mapBorder;
    private IncidentsListAdapter adapter;

    private ParentMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Null when the list is empty; otherwise the camera fits these bounds with 50 px padding
     * instead of centring on the current city at zoom 14.
     */
    private LatLngBounds bounds;
    /**
     * Rebuilt on each setupRetryButtons call so an info window click can be traced back to its
     * report by Marker instance.
     */
    private HashMap<Marker, IncidentReport> markerIncidents;
    /**
     * -1 means not measured yet; set once to 65% of the map view height and saved in instance
     * state so it is not measured again.
     */
    private int initialMapPadding = -1;

    private EVActionBarTitleView actionBarTitle;
    private MapFragment.MapType mapType;
    private EVMapTitleView mapTitleView;
    private StatusFilter statusFilter;

    /**
     * Null until a response has been parsed or an empty list has been set; onContentReady shows
     * the no-item state while it is null.
     */
    protected ArrayList<IncidentReport> incidents;
    /**
     * Kept so startLoaders can cancel a request that has not finished before starting a new one.
     */
    private ApiRequest request;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_incidents;
    }

    /**
     * False here; a true result adds right-side padding to the action bar title and is passed to
     * the list adapter's constructor.
     */
    protected boolean onLoaderFinished() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mapBorder = (RelativeLayout) getView().findViewById(R.id.map_border);
        mapBorder.setBackgroundColor(Color.parseColor("#DDDDDD"));

        slidingLayout = (SlidingUpPanelLayout) getView().findViewById(R.id.sliding_layout);
        slidingLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));

        incidentsList = (RecyclerView) getView().findViewById(R.id.recycler);
        listButton = (CardView) getView().findViewById(R.id.list_button);
        bottomGradient = getView().findViewById(R.id.bottom_gradient);

        EVBlackLoadingButton reportButton = (EVBlackLoadingButton) getView().findViewById(R.id.report_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EVMainActivity mainActivity = (EVMainActivity) getActivity();
                if (mainActivity == null || mainActivity.isFinishing()) {
                    return;
                }
                mainActivity.openAction(new ContentField(EntityTypes.EntityType.NEW_INCIDENT, null, null));
            }
        });

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map == null) {
                    return;
                }
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            }
        });


        // A null request means none could be built, so an empty list is shown at once; otherwise
        // the request goes to addLoader here, whereas startLoaders submits it directly.
        if (this.incidents == null) {
            this.request = loadIncidents(true);
            if (this.request == null) {
                this.incidents = new ArrayList<>();
                this.onContentReady();
                this.setupRetryButtons();
                this.showContent();
            } else {
                showLoading();
                this.addLoader(this.request);
            }
        } else {
            // When incidents are already held, no new request is made here.
            showLoading();
        }

        slidingLayout.a(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Logger.d(TAG, "onPanelSlide, offset " + slideOffset);

                // Slide events that arrive before onMapReady are ignored.
                if (map == null) {
                    return;
                }

                // The bottom map padding follows the panel until the anchor point (0.65) is reached
                if (isSlidingPanelAnchored && initialMapPadding > 0) {
                    if (slideOffset >= 0.65f) {
                        map.setPadding(0, 0, 0, initialMapPadding);
                    } else {
                        // Padding grows linearly up to the anchor: with initialMapPadding 650 and
                        // slideOffset 0.325, the factor is 0.325 / 0.65 = 0.5, giving padding 325.
                        int padding = (int) (initialMapPadding * (slideOffset * (1.0f/0.65f)));
                        map.setPadding(0, 0, 0, padding);
                    }
                } else {
                    // Outside the anchored state, or before the padding is measured, the map gets
                    // no bottom padding.
                    map.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // COLLAPSED and HIDDEN show the map with its type chooser in the title; ANCHORED
                // and EXPANDED show the list, force the NORMAL map type and show the gradient.
                switch (newState) {
                    case COLLAPSED:
                        Logger.d(TAG, "onPanelCollapsed");
                        isSlidingPanelAnchored = false;

                        if (map != null) {
                            // Falls back to the current city at zoom 14 when there are no incident
                            // bounds to fit.
                            if (bounds == null) {
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                        EVAppController.getInstance().getAppSettings().getCurrentCity().getLatLng(), 14.f));
                            } else {
                                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                            }
                        }

                        listButton.setVisibility(View.VISIBLE);
                        bottomGradient.setVisibility(View.GONE);

                        // The map title view restores the map type the user last chose, unless an
                        // earlier ANCHORED or EXPANDED state reset it to NORMAL.
                        setCustomTitleView(mapTitleView);
                        mapTitleView.applyMapType(mapType);
                        applyMapType();

                        break;
                    case ANCHORED:
                        Logger.d(TAG, "onPanelAnchored");
                        isSlidingPanelAnchored = true;
                        listButton.setVisibility(View.GONE);

                        setCustomTitleView(actionBarTitle);

                        // Opening the list always forces the NORMAL map type, so a satellite or
                        // hybrid choice does not survive the list being opened.
                        mapType = MapFragment.MapType.NORMAL;
                        mapTitleView.applyMapType(mapType);
                        applyMapType();

                        bottomGradient.setVisibility(View.VISIBLE);

                        if (map != null) {
                            // Padding is set before the camera move so the bounds are fitted into
                            // the area left visible above the panel.
                            map.setPadding(0, 0, 0, initialMapPadding);
                            if (bounds == null) {
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                        EVAppController.getInstance().getAppSettings().getCurrentCity().getLatLng(), 14.f));
                            } else {
                                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                            }
                        }

                        break;
                    case EXPANDED:
                        Logger.d(TAG, "onPanelExpanded");
                        isSlidingPanelAnchored = false;
                        listButton.setVisibility(View.GONE);

                        setCustomTitleView(actionBarTitle);

                        mapType = MapFragment.MapType.NORMAL;
                        mapTitleView.applyMapType(mapType);
                        applyMapType();

                        bottomGradient.setVisibility(View.VISIBLE);

                        break;
                    case HIDDEN:
                        Logger.d(TAG, "onPanelHidden");
                        // HIDDEN gets the same title and button handling as COLLAPSED, but sets
                        // the anchored flag, so later slides and onMapReady apply the bottom
                        // padding again.
                        isSlidingPanelAnchored = true;

                        listButton.setVisibility(View.VISIBLE);
                        bottomGradient.setVisibility(View.GONE);

                        setCustomTitleView(mapTitleView);
                        mapTitleView.applyMapType(mapType);
                        applyMapType();

                        break;
                }
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults on a fresh start; on recreation the keys must match those written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            mapType = MapFragment.MapType.NORMAL;
            statusFilter = StatusFilter.ALL;
        } else {
            isSlidingPanelAnchored = savedInstanceState.getBoolean("is_sliding_panel_anchored");
            initialMapPadding = savedInstanceState.getInt("initial_map_padding");
            mapType = (MapFragment.MapType) savedInstanceState.getSerializable("map_type");
            statusFilter = (StatusFilter) savedInstanceState.getSerializable("filter");
        }

        actionBarTitle = new EVActionBarTitleView(getContext());
        // The subclass's true result gives the title right-side padding.
        if (onLoaderFinished()) {
            actionBarTitle.setRightSidePadding(true);
        }
        actionBarTitle.getTitle().setText(getTitleArgument());

        // Created only if absent, so an existing title view is reused.
        if (mapTitleView == null) {
            mapTitleView = new EVMapTitleView(getContext());
        }
        mapTitleView.applyMapType(mapType);

        // Each of the three type buttons stores its type, applies it to the map, then updates the
        // chooser's selected state.
        mapTitleView.getNormalButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapType = MapFragment.MapType.NORMAL;
                applyMapType();
                mapTitleView.applyMapType(mapType);
            }
        });
        mapTitleView.getSatelliteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapType = MapFragment.MapType.SATELLITE;
                applyMapType();
                mapTitleView.applyMapType(mapType);
            }
        });
        mapTitleView.getHybridButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapType = MapFragment.MapType.HYBRID;
                applyMapType();
                mapTitleView.applyMapType(mapType);
            }
        });

        // Starts with the action bar title; onContentReady later picks the title that matches the
        // panel state.
        setCustomTitleView(actionBarTitle);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.incidents_fragment, menu);

        // The filter item's action view opens the status filter popup anchored on this button.
        final EVActionBarButton button =
                (EVActionBarButton) androidx.core.view.MenuItemCompat.getActionView(menu.findItem(R.id.action_show_category));

        button.bindWithColor(AppConfig.ActionBarColors.getCategoryColors(), AppConfig.ActionBarColors.getItemsColor());
        button.setAction(new Runnable() {
            @Override
            public void run() {
                showFilterPopup(IncidentsMapFragment.this.getActivity(), button);
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Looks up or adds the map child fragment, so its view can be read below.
        ensureMapFragment();

        if (googleMap != null) {
            this.map = googleMap;
            // The my-location layer is enabled only when location permission is granted.
            if (PermissionHelper.checkLocationPermission() == PackageManager.PERMISSION_GRANTED) {
                this.map.setMyLocationEnabled(true);
            }
        }

        final View mapView = mapFragment.getView();
        if (mapView != null) {
            // Posted so it runs after layout, when the measured height is known: a 1200 px map
            // view gives initialMapPadding 780.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    if (initialMapPadding < 0) {
                        initialMapPadding = (int) (mapView.getMeasuredHeight() * 0.65);
                    }

                    map.setPadding(0, 0, 0, isSlidingPanelAnchored ? initialMapPadding : 0);
                }
            });
        }

        // Places markers now if the incidents arrived before the map was ready.
        setupRetryButtons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are read back in onCreate.
        outState.putBoolean("is_sliding_panel_anchored", isSlidingPanelAnchored);
        outState.putInt("initial_map_padding", initialMapPadding);
        outState.putSerializable("map_type", mapType);
        outState.putSerializable("filter", statusFilter);

        super.onSaveInstanceState(outState);
    }

    /**
     * No-op until the map exists; the default branch covers NORMAL.
     */
    private void applyMapType() {
        if (map == null) {
            return;
        }

        switch (mapType) {
            case HYBRID:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;

            case SATELLITE:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;

            default:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    /**
     * Runs only when both map and incidents exist. Each call clears the map and rebuilds every
     * marker and the marker-to-report table, and turns off the compass, my-location button and map
     * toolbar.
     */
    protected void setupRetryButtons() {
        if (map == null) {
            return;
        }

        if (incidents != null) {
            markerIncidents = new HashMap<>();

            map.clear();
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            // Markers missing from markerIncidents are ignored; the others open their incident.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    IncidentReport incidentReport = markerIncidents.get(marker);
                    if (incidentReport != null) {
                        openIncident(incidentReport);
                    }
                }
            });

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < incidents.size(); ++i) {
                IncidentReport incidentReport = incidents.get(i);

                builder.include(incidentReport.getLocation().getLatLng());
                addMarker(incidentReport);
            }

            // LatLngBounds.Builder.build() throws when no point was included, so bounds is only
            // built for a non-empty list.
            bounds = null;
            if (incidents.size() > 0) {
                bounds = builder.build();
            }

            // Fit the camera once, on the first camera change after the markers are placed
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (bounds == null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                EVAppController.getInstance().getAppSettings().getCurrentCity().getLatLng(), 14.f));
                    } else {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                    }
                    // The listener removes itself after the first fit, so later user pans and
                    // zooms are not overridden.
                    map.setOnCameraChangeListener(null);
                }
            });
        }
    }

    protected void startLoaders() {
        // Order matters: pending loaders and any unfinished request are cancelled, and the list
        // and adapter are cleared, so onContentReady builds a fresh adapter over the new response.
        this.cancelLoaders();

        if (this.request != null && !this.request.isFinished()) {
            this.request.cancel();
        }

        this.incidents = null;
        this.adapter = null;
        this.incidentsList.setAdapter(null);

        this.request = loadIncidents(true);
        if (this.request == null) {
            this.incidents = new ArrayList<>();
            this.onContentReady();
            this.setupRetryButtons();
            this.showContent();
        } else {
            // Unlike onActivityCreated, the new request is submitted directly instead of going
            // through addLoader.
            this.request.submit();
        }
    }

    @Override
    protected void onContentReady() {
        // Shows the no-item state if nothing is loaded yet or the fragment is detached from a
        // context.
        Context context = getContext();
        if (incidents == null || context == null) {
            showNoItem();
            return;
        }

        // Reused while it exists; startLoaders nulls it so each new list gets its own adapter.
        if (adapter == null) {
            adapter = new IncidentsListAdapter(context, incidents, new IncidentsListAdapter.IncidentListener() {
                @Override
                public void onIncidentSelected(IncidentReport incidentReport) {
                    openIncident(incidentReport);
                }
            }, onLoaderFinished());
        }

        incidentsList.setAdapter(adapter);
        incidentsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Posted so the panel state is read after layout: COLLAPSED or HIDDEN show the list button
        // and map title view; any other state forces the NORMAL map type and shows the gradient.
        incidentsList.post(new Runnable() {
            @Override
            public void run() {
                boolean isCollapsed = (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED ||
                        slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN);

                listButton.setVisibility(isCollapsed ? View.VISIBLE : View.GONE);
                bottomGradient.setVisibility(
                        slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                        slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED ?
                                View.VISIBLE : View.GONE);

                if (!isCollapsed) {
                    mapType = MapFragment.MapType.NORMAL;
                }

                mapTitleView.applyMapType(mapType);
                applyMapType();

                setCustomTitleView(isCollapsed ? mapTitleView : actionBarTitle);
            }
        });

        // The map child fragment is added once content is first ready, if it is not already
        // present.
        ensureMapFragment();

        slidingLayout.setVisibility(View.VISIBLE);
        // An empty list gets a white background instead of light grey.
        incidentsList.setBackgroundColor(Color.parseColor(
                incidents.size() > 0 ? "#F5F5F5" : "#FFFFFF"));

        showContent();
    }

    /**
     * Opens the incident detail by its id as a string; skipped if the activity is gone or
     * finishing.
     */
    private void openIncident(IncidentReport incidentReport) {
        EVMainActivity mainActivity = (EVMainActivity) getActivity();
        if (mainActivity == null || mainActivity.isFinishing()) {
            return;
        }
        mainActivity.openAction(new ContentField(EntityTypes.EntityType.INCIDENT,
                String.valueOf(incidentReport.getId()), null));
    }

    /**
     * Reuses a child fragment already attached to map_wrapper, and creates and adds one only when
     * none exists and the fragment is attached to an activity.
     */
    private void ensureMapFragment() {
        if (mapFragment == null) {
            mapFragment = (ParentMapFragment) getChildFragmentManager().findFragmentById(R.id.map_wrapper);
        }
        if (mapFragment == null && getActivity() != null) {
            mapFragment = ParentMapFragment.newInstance();
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.add(R.id.map_wrapper, mapFragment);
            t.commit();
        }
    }

    /**
     * Highlights the current filter's row. Tapping the current filter does nothing and leaves the
     * popup open; any other filter dismisses it, stores the choice and reloads through
     * startLoaders.
     */
    private void showFilterPopup(final Activity activity, View anchorView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.popup_incident_filters, null);

        int backgroundColor = Color.parseColor("#FFFFFF");
        int selectedColor = getResources().getColor(R.color.nav_bar_bg_color);

        int textColor = Color.parseColor("#878787");
        int selectedTextColor = getResources().getColor(R.color.nav_bar_items_color);

        ICTextView allButtonText = (ICTextView) popupView.findViewById(R.id.button_all_text);
        allButtonText.setTextColor(statusFilter == StatusFilter.ALL ? selectedTextColor : textColor);

        ICTextView pendingButtonText = (ICTextView) popupView.findViewById(R.id.button_pending_text);
        pendingButtonText.setTextColor(statusFilter == StatusFilter.PENDING ? selectedTextColor : textColor);

        ICTextView inProgressButtonText = (ICTextView) popupView.findViewById(R.id.button_in_progress_text);
        inProgressButtonText.setTextColor(
                statusFilter == StatusFilter.IN_PROGRESS ? selectedTextColor : textColor);

        ICTextView solvedButtonText = (ICTextView) popupView.findViewById(R.id.button_solved_text);
        solvedButtonText.setTextColor(statusFilter == StatusFilter.SOLVED ? selectedTextColor : textColor);

        final PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(popupView);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        final View allButtonBg = popupView.findViewById(R.id.button_all_background);
        allButtonBg.setBackgroundColor(statusFilter == StatusFilter.ALL ? selectedColor : backgroundColor);
        allButtonBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusFilter == StatusFilter.ALL) {
                    return;
                }

                popup.dismiss();
                statusFilter = StatusFilter.ALL;
                IncidentsMapFragment.this.startLoaders();
            }
        });

        final View pendingButtonBg = popupView.findViewById(R.id.button_pending_background);
        pendingButtonBg.setBackgroundColor(
                statusFilter == StatusFilter.PENDING ? selectedColor : backgroundColor);
        pendingButtonBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusFilter == StatusFilter.PENDING) {
                    return;
                }

                popup.dismiss();
                statusFilter = StatusFilter.PENDING;
                IncidentsMapFragment.this.startLoaders();
            }
        });

        final View inProgressButtonBg = popupView.findViewById(R.id.button_in_progress_background);
        inProgressButtonBg.setBackgroundColor(
                statusFilter == StatusFilter.IN_PROGRESS ? selectedColor : backgroundColor);
        inProgressButtonBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusFilter == StatusFilter.IN_PROGRESS) {
                    return;
                }

                popup.dismiss();
                statusFilter = StatusFilter.IN_PROGRESS;
                IncidentsMapFragment.this.startLoaders();
            }
        });

        final View solvedButtonBg = popupView.findViewById(R.id.button_solved_background);
        solvedButtonBg.setBackgroundColor(statusFilter == StatusFilter.SOLVED ? selectedColor : backgroundColor);
        solvedButtonBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusFilter == StatusFilter.SOLVED) {
                    return;
                }

                popup.dismiss();
                statusFilter = StatusFilter.SOLVED;
                IncidentsMapFragment.this.startLoaders();
            }
        });

        // Places the popup at the anchor's screen x and its y plus the action bar height: an
        // anchor at (900, 60) with a 168 px bar gives (900, 228).
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // Show the popup just below the action bar, aligned with the anchor
        TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(com.facebook.R.attr.actionBarSize, tv, true);
        int actionBarHeight = getResources()
                .getDimensionPixelSize(tv.resourceId);

        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                location[0], location[1] + actionBarHeight);
    }

    /**
     * Builds but does not submit the request: the query uses contentType, itemFilter and itemId,
     * the status from statusFilter, and a limit of 1000. With refresh false the response only
     * replaces the list, without updating the views.
     */
    protected ApiRequest loadIncidents(final boolean refresh) {
        ApiQuery query = new ApiQuery(this.contentType, this.itemFilter, this.itemId);

        String status = null;
        switch (this.statusFilter) {
            case SOLVED:
                status = "solved";
                break;
            case IN_PROGRESS:
                status = "in_progress";
                break;
            case PENDING:
                status = "pending";
                break;
        }

        query.setByStatus(status);
        query.setLimit(1000);

        ApiRequest.RequestBuilder builder = ApiRequest.RequestBuilder.get(query.getUrl());
        builder.requireAuth();
        builder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean x) {
                // The list is stored directly in the listener; view updates are posted to the main
                // looper, with onContentReady before setupRetryButtons.
                incidents = IncidentReport.parseIncidents(response);

                if (refresh) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            IncidentsMapFragment.this.onContentReady();
                            IncidentsMapFragment.this.setupRetryButtons();
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                // A server error shows the 404 view, and a failed connection shows the no-internet
                // view.
                IncidentsMapFragment.this.showError404();
            }

            @Override
            public void onFailure() {
                IncidentsMapFragment.this.showNoInternet();
            }
        });
        return builder.build();
    }

    private void addMarker(IncidentReport incident) {
        // The icon comes from the incident status; anchor (0.5, 0.5) centres it on the location,
        // and the title and snippet carry the summary and address for the info window.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(
                incident.getStatus().getMarkerRes());
        Marker marker = this.map
                .addMarker(new MarkerOptions().position(incident.getLocation().getLatLng())
                        .snippet(incident.getLocation().getAddress())
                        .title(incident.getSummary())
                        .icon(icon)
                        .anchor(0.5f, 0.5f));
        marker.setVisible(true);
        // Relies on markerIncidents being created first, which setupRetryButtons does before it
        // adds markers.
        this.markerIncidents.put(marker, incident);
    }
}
