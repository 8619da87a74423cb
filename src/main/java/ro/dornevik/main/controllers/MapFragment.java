/*
 * Shows one Event, Place2 or Venue on a Google map and lets the user switch the map type or open
 * the spot in another maps app. onCreate restores the map type and item and wires the title view's
 * buttons, onCreateView binds the item's name, address and logo into an EVMapView, and
 * onActivityCreated adds a ParentMapFragment child under map_placeholder. When onMapReady receives
 * the map, it applies the chosen map type and drops a tinted marker at the item's coordinates. The
 * map type and item go into the saved state and are read back in onCreate, and onResume hands the
 * title view to EVMainActivity.
 */
package ro.dornevik.main.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dornevik.android.tablesoccer.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.List;

import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.model.Event;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Venue;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.PermissionHelper;
import ro.dornevik.main.views.map.EVMapTitleView;
import ro.dornevik.main.views.map.EVMapView;

/**
 * Shows the location of an event, place or venue on a map, with a title bar
 * for switching the map type and a button that opens the location in an
 * external maps application.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * The object being shown; it is set by newInstance or restored from saved state. Only Event,
     * Place2 and Venue are recognised: any other type, or null, leaves the view unbound, adds no
     * marker and makes the directions button do nothing.
     */
    private Serializable item;

    private EVMapView mapView;
    private EVMapTitleView titleView;

    /**
     * Null until onMapReady runs; updateMapType returns early while it is null, so a type picked
     * before the map exists is applied later from onMapReady.
     */
    private GoogleMap map;
    /**
     * Child fragment that hosts the map; it is looked up by container id before a new one is made
     * so a restored child is not added a second time.
     */
    private ParentMapFragment mapContainer;

    /**
     * Shared by the title buttons, updateMapType and the saved state; NORMAL on a fresh start,
     * otherwise the saved value.
     */
    private MapType mapType;

    public enum MapType {
        NORMAL, SATELLITE, HYBRID
    }

    /**
     * Coordinates are read when the button is clicked, not when it is bound. With lat 44.43 and
     * lon 26.1 the URI becomes "geo:0,0?q=44.43,26.1", a query for that point that any maps app
     * can resolve.
     */
    private View.OnClickListener createDirectionsClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item == null) {
                    return;
                }

                String latitude = null;
                String longitude = null;

                if (item instanceof Event) {
                    latitude = String.valueOf(((Event) item).getLocation().getLat());
                    longitude = String.valueOf(((Event) item).getLocation().getLon());
                } else if (item instanceof Place2) {
                    latitude = String.valueOf(((Place2) item).getLocation().getLat());
                    longitude = String.valueOf(((Place2) item).getLocation().getLon());
                } else if (item instanceof Venue) {
                    latitude = String.valueOf(((Venue) item).getLat());
                    longitude = String.valueOf(((Venue) item).getLon());
                }

                // Both values stay null when item is none of the three known types.
                if (latitude == null || longitude == null) {
                    return;
                }

                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + latitude + "," + longitude)
                );

                // Resolving the intent first means startActivity is never called when no app
                // handles geo URIs, which would otherwise throw ActivityNotFoundException.
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    final PackageManager packageManager = activity.getPackageManager();
                    List<ResolveInfo> resolveInfoList = packageManager
                            .queryIntentActivities(intent, 0);
                    // No application can handle the geo intent
                    if (resolveInfoList.isEmpty()) {
                        return;
                    }

                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Translates the enum into the GoogleMap constant; any value other than HYBRID or SATELLITE
     * falls through to the normal map.
     */
    private void updateMapType() {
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
            case NORMAL:
            default:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    /**
     * After recreation the fragment manager may already hold a restored child at map_placeholder,
     * so it is found and reused instead of stacking a second map. A new child is added only when
     * none exists and the fragment is attached to an activity.
     */
    private void addMapFragment() {
        if (mapContainer == null) {
            mapContainer = (ParentMapFragment) getChildFragmentManager().findFragmentById(R.id.map_placeholder);
        }
        if (mapContainer != null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        mapContainer = ro.dornevik.main.controllers.ParentMapFragment.newInstance();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.map_placeholder, mapContainer);
        transaction.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the activity exists, because addMapFragment does nothing without one.
        addMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mapType = MapType.NORMAL;
        } else {
            // item is restored only here; on a fresh start it comes from newInstance instead.
            mapType = (MapType) savedInstanceState.getSerializable("map_type");
            item = (Serializable) savedInstanceState.getSerializable("item");
        }

        // The title view is built here rather than in onCreateView; onResume installs it as the
        // activity's custom title.
        if (titleView == null) {
            titleView = new EVMapTitleView(getContext());
        }
        titleView.applyMapType(mapType);
        // Each of the three buttons stores its type, applies it to the map if the map is ready,
        // and passes the new type back to the title view.
        titleView.getNormalButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapType.NORMAL;
                updateMapType();
                titleView.applyMapType(mapType);
            }
        });
        titleView.getSatelliteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapType.SATELLITE;
                updateMapType();
                titleView.applyMapType(mapType);
            }
        });
        titleView.getHybridButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapType = MapType.HYBRID;
                updateMapType();
                titleView.applyMapType(mapType);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept in a field and reused when the fragment's view is recreated; it is
        // built with the application context.
        if (mapView == null && getActivity() != null) {
            mapView = new EVMapView(getActivity().getApplicationContext());
        }

        if (mapView == null || item == null) {
            return mapView;
        }

        String name = null;
        String description = null;
        String imageUrl = null;

        // An Event has no logo, so imageUrl stays null for it.
        if (item instanceof Event) {
            name = ((Event) item).getName();
            description = ((Event) item).getLocation().getAddress();
        } else if (item instanceof Place2) {
            imageUrl = ((Place2) item).getLogoUrl();
            name = ((Place2) item).getName();
            description = ((Place2) item).getLocation().getAddress();
        } else if (item instanceof Venue) {
            imageUrl = ((Venue) item).getLogoUrl();

            // A Venue without a name shows only its address, and name is left null.
            if (((Venue) item).getName() == null) {
                description = ((Venue) item).getAddress();
            } else {
                name = ((Venue) item).getName();
                description = ((Venue) item).getAddress();
            }
        }

        mapView.bindContent(description, name, imageUrl, createDirectionsClickListener());
        return mapView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A null map leaves this.map null, so later map-type changes keep being skipped.
        if (map == null) {
            return;
        }
        this.map = map;

        // Disable the map toolbar that overlays after clicking on a marker
        map.getUiSettings().setMapToolbarEnabled(false);

        // The my-location layer and button are turned on only when location permission has been
        // granted.
        if (PermissionHelper.checkLocationPermission()
                == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
        }

        // Applies a type chosen before the map was ready.
        updateMapType();

        LatLng llng = null;
        if (item instanceof Event) {
            llng = new LatLng(
                    ((Event) item).getLocation().getLat(),
                    ((Event) item).getLocation().getLon()
            );
        } else if (item instanceof Place2) {
            llng = new LatLng(
                    ((Place2) item).getLocation().getLat(),
                    ((Place2) item).getLocation().getLon()
            );
        } else if (item instanceof Venue) {
            llng = new LatLng(
                    ((Venue) item).getLat(),
                    ((Venue) item).getLon()
            );
        }

        if (llng != null) {
            // The marker drawable is tinted with the app's primary colour, then the camera jumps
            // without animation to the point at zoom level 17.
            Bitmap bitmap = DrawableTinter.createTintedBitmap(R.drawable.place_marker,
                    getResources().getColor(R.color.primary_color));

            MarkerOptions marker = new MarkerOptions()
                    .position(llng)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            this.map.addMarker(marker);
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(llng, 17));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EVMainActivity activity = (EVMainActivity) getActivity();

        // Each resume reinstalls this fragment's title view, because the activity's title is
        // shared by every screen.
        if (activity != null && !activity.isFinishing()) {
            activity.setCustomTitle(titleView);
            activity.setDisplayFlag(true);
            activity.setSlidingEnabled2(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same keys that onCreate reads back.
        outState.putSerializable("map_type", mapType);
        outState.putSerializable("item", item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * item is set on the field, not in an arguments bundle, so after recreation it survives only
     * through onSaveInstanceState.
     */
    public static MapFragment newInstance(Serializable item) {
        MapFragment fragment = new MapFragment();
        fragment.item = item;
        return fragment;
    }
}
