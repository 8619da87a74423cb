/*
 * Shows one incident report fetched by the id in the fragment arguments. A map sits behind a
 * sliding panel that holds the detail list. onActivityCreated queues the request unless an
 * incident was restored. The response stores the report, and onContentReady builds the list and
 * calls startLoaders to attach the map fragment. onMapReady then places the marker and frames the
 * incident. mapType, isPanelAnchored and initialMapPadding are shared by the panel listener, the
 * map code and the title buttons, and they survive recreation through onSaveInstanceState and
 * onCreate.
 */
package ro.dornevik.main.controllers.incidents;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.incidents.IncidentDetailAdapter;
import ro.dornevik.main.controllers.ContentFragment;
import ro.dornevik.main.controllers.LinkWebFragment;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.ParentMapFragment;
import ro.dornevik.main.controllers.gallery.GalleryFragment;
import ro.dornevik.main.controllers.profile.ProfileFragment;
import ro.dornevik.main.model.UserProfile;
import ro.dornevik.main.helpers.PermissionHelper;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.helpers.network.ApiUrls;
import ro.dornevik.main.models.incidents.IncidentMessage;
import ro.dornevik.main.models.incidents.IncidentReport;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.map.EVMapTitleView;

public class IncidentFragment extends ContentFragment implements OnMapReadyCallback {
    private RecyclerView recycler;
    private IncidentDetailAdapter adapter;

    private SlidingUpPanelLayout slidingPanel;
    private CardView listButtonCard;

    /**
     * The map style chosen in the title view; it is reset to NORMAL whenever the panel is anchored
     * or expanded.
     */
    private MapFragment.MapType mapType;
    /* UI properties */
    private ParentMapFragment mapFragment;
    private GoogleMap map;
    private Marker marker;

    /* Content properties */
    private IncidentReport incident = null;
    /**
     * -1 means not measured yet; it is set once, from the map view's height, in onMapReady.
     */
    private int initialMapPadding = -1;
    private EVMapTitleView mapTitleView;
    /**
     * True when the panel is hidden or anchored; only then does the map keep its bottom padding.
     */
    private boolean isPanelAnchored = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_incident;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // contentView comes from ContentFragment and must already be inflated at this point.
        recycler = (RecyclerView) contentView.findViewById(R.id.recycler);

        // Pending loaders are cleared in both branches; a new request is queued only when no
        // incident was restored from saved state.
        if (incident == null) {
            ApiRequest request = onLoaderFinished();
            clearPendingLoaders();
            addLoader(request);
        } else {
            clearPendingLoaders();
        }

        slidingPanel = (SlidingUpPanelLayout) getView().findViewById(R.id.sliding_layout);
        // The panel's background is set to white.
        slidingPanel.setBackgroundColor(Color.parseColor("#FFFFFF"));
        listButtonCard = (CardView) getView().findViewById(R.id.list_button);
        listButtonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list button brings the panel back to its anchored position.
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            }
        });

        setPageBackground(getResources().getColor(R.color.ev_pages_main_background));

        super.onActivityCreated(savedInstanceState);

        slidingPanel.a(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Slide events that arrive before the map exists are ignored.
                if (map == null) return;

                // Grow the map padding with the panel until the anchor point is reached
                if (isPanelAnchored && initialMapPadding > 0) {
                    if (slideOffset >= 0.65f) {
                        map.setPadding(0, 0, 0, initialMapPadding);
                    } else {
                        // The offset is scaled so that 0.65 maps to the full padding. With
                        // initialMapPadding 650 and slideOffset 0.325, the padding is 0.325 / 0.65
                        // * 650 = 325.
                        int paddingOffset = (int)(slideOffset * (1/0.65f) * initialMapPadding);
                        map.setPadding(0, 0, 0, paddingOffset);
                    }
                } else {
                    map.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // HIDDEN and COLLAPSED show the list button and the map-type title. ANCHORED and
                // EXPANDED hide both and force the NORMAL style. Any other state changes nothing.
                switch (newState) {
                    case HIDDEN:
                        isPanelAnchored = true;
                        listButtonCard.setVisibility(View.VISIBLE);
                        setCustomTitleView(mapTitleView);
                        mapTitleView.applyMapType(mapType);
                        setupRetryButtons();
                        break;

                    case COLLAPSED:
                        isPanelAnchored = false;
                        setCustomTitleView(mapTitleView);
                        mapTitleView.applyMapType(mapType);
                        setupRetryButtons();
                        listButtonCard.setVisibility(View.VISIBLE);
                        break;

                    case ANCHORED:
                        isPanelAnchored = true;
                        listButtonCard.setVisibility(View.GONE);
                        setCustomTitleView(null);
                        // Forcing NORMAL here keeps the map style in step with the title view,
                        // which is removed in this state.
                        mapType = MapFragment.MapType.NORMAL;
                        mapTitleView.applyMapType(mapType);
                        setupRetryButtons();
                        // Only when the map and the incident are both set does it apply the
                        // padding and re-centre on the incident at zoom 14.
                        if (map != null && incident != null) {
                            map.setPadding(0, 0, 0, initialMapPadding);
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(incident.getLocation().getLatLng(), 14));
                        }
                        break;

                    case EXPANDED:
                        isPanelAnchored = false;
                        listButtonCard.setVisibility(View.GONE);
                        setCustomTitleView(null);
                        mapType = MapFragment.MapType.NORMAL;
                        mapTitleView.applyMapType(mapType);
                        setupRetryButtons();
                        break;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the style defaults to NORMAL. Otherwise the values are read back under
        // the same keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            mapType = MapFragment.MapType.NORMAL;
        } else {
            // If the incident was not saved because it had not loaded yet, this yields null and
            // onActivityCreated fetches it again.
            incident = (IncidentReport)savedInstanceState.getSerializable("item_incident");
            initialMapPadding = savedInstanceState.getInt("initial_map_padding");
            isPanelAnchored = savedInstanceState.getBoolean("is_sliding_panel_anchored");
            mapType = (MapFragment.MapType)savedInstanceState.getSerializable("map_type");
        }

        setHasOptionsMenu(true);

        // The title view is built once per instance. Each of its three buttons sets mapType,
        // applies it to the map with setupRetryButtons and updates the button highlight.
        if (mapTitleView == null) {
            mapTitleView = new EVMapTitleView(getContext());
        }

        mapTitleView.applyMapType(mapType);

        mapTitleView.getNormalButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapFragment.MapType.NORMAL;
                setupRetryButtons();
                mapTitleView.applyMapType(mapType);
            }
        });

        mapTitleView.getSatelliteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapFragment.MapType.SATELLITE;
                setupRetryButtons();
                mapTitleView.applyMapType(mapType);
            }
        });

        mapTitleView.getHybridButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapFragment.MapType.HYBRID;
                setupRetryButtons();
                mapTitleView.applyMapType(mapType);
            }
        });

        // No custom title is shown at first; later panel states and onContentReady decide whether
        // the map-type title appears.
        setCustomTitleView(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item =  menu.findItem(R.id.action_share);
        // The share button does nothing until the incident has loaded or while the activity is
        // gone. contentType is passed through to ShareHelper unchanged.
        final EVActionBarButton actionButton = (EVActionBarButton) androidx.core.view.MenuItemCompat.getActionView(item);

        actionButton.bind(AppConfig.ActionBarColors.getButtonColor());
        actionButton.setAction(new Runnable() {
            @Override
            public void run() {
                if (incident == null)
                    return;

                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                ShareHelper.shareContent(contentType, incident, activity, actionButton);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Calling startLoaders here as well makes sure the child map fragment is registered.
        startLoaders();

        if (googleMap != null) {
            map = googleMap;
            map.getUiSettings().setMapToolbarEnabled(false);
            if(PermissionHelper.checkLocationPermission() == PackageManager.PERMISSION_GRANTED) {
                // When location permission is granted, the map's my-location layer is explicitly
                // turned off.
                map.setMyLocationEnabled(false);
            }
        }

        final View mapFragmentView = mapFragment.getView();
        // Posting waits for layout, so the map view's measured height is known. For example, a
        // height of 1000 gives a padding of 650. The value is computed only once because of the -1
        // check, and it is kept across recreation.
        mapFragmentView.post(new Runnable() {
            @Override
            public void run() {
                if (initialMapPadding < 0) {
                    initialMapPadding = (int) (0.65 * mapFragmentView.getMeasuredHeight());
                }
                map.setPadding(0, 0, 0, isPanelAnchored ? initialMapPadding : 0);
            }
        });

        // Existing markers are cleared first so that only the incident's marker remains. The icon
        // is chosen from the incident's status.
        map.clear();
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(incident.getStatus().getMarkerBigRes());

        // The anchor puts the map point 85% of the way down the icon, centred horizontally.
        marker = map.addMarker(new MarkerOptions()
                .position(incident.getLocation().getLatLng())
                .title(incident.getLocation().getAddress())
                .icon(markerIcon)
                .anchor(0.5f, 0.85f));

        marker.setVisible(true);
        marker.showInfoWindow();

        // Any tap on the map reopens the info window, so the address label stays visible.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                marker.showInfoWindow();
            }
        });

        // The first camera change snaps to the incident at zoom 14, then the listener removes
        // itself so later pans are not overridden.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(incident.getLocation().getLatLng(), 14));
                map.setOnCameraChangeListener(null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        EVMainActivity activity = (EVMainActivity) getActivity();
        if (activity == null || activity.isFinishing())
            return;

        // The activity title is cleared on each resume, since the map title view is used instead.
        activity.setTitle("");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The incident is saved only once loaded. The padding, anchor flag and map style are
        // always saved and read back in onCreate.
        if (incident != null) {
            outState.putSerializable("item_incident", incident);
        }
        outState.putInt("initial_map_padding", initialMapPadding);
        outState.putBoolean("is_sliding_panel_anchored", isPanelAnchored);
        outState.putSerializable("map_type", mapType);
    }

    /**
     * Builds an authenticated GET request for /incidents/<item_id>.json, with item_id taken from
     * the fragment arguments. The caller queues the request.
     */
    private ApiRequest onLoaderFinished() {
        // Build request path
        String requestPath = "/incidents/" + getArguments().getString("item_id") + ".json?fields=mai18";

        // Create the request
        ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.get(ApiUrls.getInstance().buildUrl(requestPath));
        requestBuilder.requireAuth();
        requestBuilder.setListener(new ApiRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response, boolean isEmptyResponse) {
                // An empty response shows the no-item page. onContentReady is still called below,
                // and with a null incident it shows that page again and returns.
                if (isEmptyResponse) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoItem();
                            }
                        });
                    }
                } else {
                    incident = new IncidentReport(response);
                }

                // UI work is posted with runOnUiThread and skipped if the fragment has left its
                // activity.
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onContentReady();
                        if (incident != null) {
                            showContent();
                        }
                    }
                });

            }

            @Override
            public void onError(String errorMessage) {
                // Server errors show the 404 page, and transport failures show the no-internet
                // page.
                showError404();
            }

            @Override
            public void onFailure() {
                showNoInternet();
            }
        });

        return requestBuilder.build();
    }

    @Override
    protected void onContentReady() {
        Context context = getContext();
        // Context is null once the fragment is detached, and in that case the no-item page is
        // shown instead.
        if (incident == null || context == null) {
            showNoItem();
            return;
        }

        // Image taps open the incident gallery scrolled to the tapped index. User taps open that
        // user's profile. Asset taps open an image asset in the gallery and any other asset in a
        // web page.
        adapter = new IncidentDetailAdapter(incident, context, new IncidentDetailAdapter.IncidentDetailListener() {
            @Override
            public void onImageClick(int targetIndex) {
                Bundle bundle = new Bundle();

                bundle.putStringArrayList("gallery_array", incident.getGallery().getLargeImages());
                bundle.putString("title", "");
                bundle.putInt("scroll_to_position", targetIndex);

                Fragment fragment = new GalleryFragment();
                fragment.setArguments(bundle);
                ((EVMainActivity) getActivity()).showFragment(fragment, false);
            }

            @Override
            public void onUserClick(UserProfile user) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);

                Fragment fragment = new ProfileFragment();
                fragment.setArguments(bundle);

                EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.showFragment(fragment, false);
            }

            @Override
            public void onAssetClick(IncidentMessage.MessageAsset asset) {
                EVMainActivity activity = (EVMainActivity) getActivity();

                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (asset.getType() == IncidentMessage.MessageAsset.AssetType.IMAGE) {
                    activity.showFragment(GalleryFragment.newInstance("", asset.getFileUrl()), false);
                } else {
                    activity.showFragment(new LinkWebFragment("", asset.getFileUrl()), false);
                }
            }
        });
        recycler.setAdapter(adapter);

        // In a three-column grid, items of view type 1 take one column each and every other type
        // spans the full row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) != 1 ? 3 : 1;
            }
        });

        recycler.setLayoutManager(layoutManager);

        // Posted so the panel state is read after layout. A collapsed or hidden panel shows the
        // list button and the map-type title. Otherwise the style is forced to NORMAL and no title
        // is shown.
        recycler.post(new Runnable() {
            @Override
            public void run() {
                boolean isPanelVisible = (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED ||
                        slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN );

                listButtonCard.setVisibility(isPanelVisible ? View.VISIBLE : View.GONE);
                if (!isPanelVisible) {
                    mapType = MapFragment.MapType.NORMAL;
                }
                mapTitleView.applyMapType(mapType);
                setupRetryButtons();
                setCustomTitleView(isPanelVisible ? mapTitleView : null);
            }
        });

        // Content is shown first, then startLoaders attaches the map fragment if it is not there
        // yet.
        showContent();

        startLoaders();
    }

    /**
     * Maps mapType onto the map's own type constants, with NORMAL for any other value. It does
     * nothing until onMapReady has set the map.
     */
    private void setupRetryButtons() {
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
     * An existing child in map_wrapper is looked up first, so a fragment restored by the child
     * manager is reused rather than added twice. A new one is added only while the fragment is
     * attached to an activity.
     */
    private void startLoaders() {
        // Setup map fragment
        if (mapFragment == null) {
            mapFragment = (ParentMapFragment) getChildFragmentManager().findFragmentById(R.id.map_wrapper);
        }
        if (mapFragment == null) {
            Activity activity = getActivity();

            if (activity == null) return;

            mapFragment = ParentMapFragment.newInstance();
            FragmentTransaction fragmentManager = getChildFragmentManager().beginTransaction();
            fragmentManager.add(R.id.map_wrapper, mapFragment);
            fragmentManager.commit();
        }
    }
}
