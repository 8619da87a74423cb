/*
 * Shows one tour route: a map with the route polyline and a marker per stop, plus a sliding bottom
 * panel with the route's details. Unless a route comes back from saved state, onActivityCreated
 * fetches it and stores it in mTourRoute. onContentReady decodes the route polyline into
 * mRoutePoints, fills the panel and adds the child map fragment through updateActionBar.
 * onMapReady draws the polyline from mRoutePoints, so the points must be decoded before the map is
 * ready; it then calls startLoaders to add markers and fit the camera. The slide listener and
 * onMapReady both use panelAnchored and initialMapPadding to size the map's bottom padding, and
 * onSaveInstanceState keeps both for recreation.
 */
package ro.dornevik.main.controllers.tourroute;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.dornevik.android.tablesoccer.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import ro.dornevik.main.AppConfig;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.MapInfoWindowAdapter;
import ro.dornevik.main.controllers.ContentFragment;
import ro.dornevik.main.controllers.MapFragment;
import ro.dornevik.main.controllers.ParentMapFragment;
import ro.dornevik.main.controllers.boards.AddToBoardController;
import ro.dornevik.main.data.DeviceInfo;
import ro.dornevik.main.model.Place2;
import ro.dornevik.main.model.Profile;
import ro.dornevik.main.model.ProfileGroup;
import ro.dornevik.main.model.Venue;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.EntityTypes;
import ro.dornevik.main.helpers.Logger;
import ro.dornevik.main.helpers.MapUrlBuilder;
import ro.dornevik.main.helpers.PermissionHelper;
import ro.dornevik.main.helpers.ShareHelper;
import ro.dornevik.main.helpers.analytics.AnalyticsCategory;
import ro.dornevik.main.helpers.analytics.AnalyticsTracker;
import ro.dornevik.main.helpers.network.ApiQuery;
import ro.dornevik.main.helpers.network.ApiRequest;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.EVAddToCollectionTitleView;
import ro.dornevik.main.views.linked_package.EVLinkedPackageItemView;
import ro.dornevik.main.views.linked_package.EVLinkedPackageLabelView;
import ro.dornevik.main.views.tour_route.EVTourRouteListItemView;
import ro.dornevik.main.views.tour_route.TourRouteBottomPanel;

/**
 * The controller responsible for showing the tour route details.
 */
public class TourRouteFragment extends ContentFragment implements OnMapReadyCallback {

	/**
	 * Log tag for the panel slide and state messages.
	 */
	private static final String TAG = TourRouteFragment.class.getSimpleName();

	/**
	 * Child map fragment under R.id.map_wrapper, looked up or created in updateActionBar.
	 */
	private ParentMapFragment mapFragment;
	/**
	 * Set in onMapReady; the panel listeners skip their map work while it is null.
	 */
	private GoogleMap map;
	/**
	 * Marker whose info window was opened by the last click, or null; a second click on the same
	 * marker closes it.
	 */
	private Marker selectedMarker;
	/**
	 * Links each added marker to its venue for the info window adapter and click handler; once
	 * created it also stops startLoaders from adding markers a second time.
	 */
	private HashMap<Marker, Venue> markerPlaces;
	/**
	 * Bounds of all route markers, kept so the camera can be refit when the panel collapses.
	 */
	private LatLngBounds routeBounds;

	/**
	 * Loaded route; null until the API response arrives or onCreate restores it.
	 */
	private Place2 mTourRoute = null;
	/**
	 * Decoded polyline points; null until setRoutePoints runs.
	 */
	private List<LatLng> mRoutePoints;

	private EVAddToCollectionTitleView collectionTitleView;
	private TourRouteBottomPanel mTourRouteView;

	// Manages initial state of the panel when positioning the map camera
	private boolean panelAnchored = true;
	/**
	 * -1 means not yet measured; onMapReady sets it to half the map view's height on first layout.
	 */
	private int initialMapPadding = -1;

	/**
	 * Adds the route's markers, the click and info window handlers, and a one-shot camera fit;
	 * does nothing when the route has no networks or the markers already exist.
	 */
	private void startLoaders() {

		// if Route has networks (places)
		if (mTourRoute != null && mTourRoute.getNetworks() != null && mTourRoute.getNetworks().size() > 0) {
			if (markerPlaces == null) {
				markerPlaces = new HashMap<Marker, Venue>();
			} else {
				return;
			}

			// Turns off the compass, the my-location button and the map toolbar.
			map.getUiSettings().setCompassEnabled(false);
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.getUiSettings().setMapToolbarEnabled(false);
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(final Marker marker) {
					// Opens the place screen for the clicked marker's venue, only when that venue
					// has an id.
					final Venue place = markerPlaces.get(marker);
					if (place.getId() != null) {
						((EVMainActivity) getActivity()).navigateTo(EntityTypes.EntityType.PLACE, null, place.getId(), place.getName(), null, false);
					}
				}
			});

			// The same horizontal offset sets each marker's info window anchor and shifts the
			// camera target when a marker is clicked.
			final MapInfoWindowAdapter customInfoWindowAdapter = new MapInfoWindowAdapter(getActivity().getApplicationContext());
			final int distanceToCompensate = customInfoWindowAdapter.getDistanceToCompensate();
			final LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// Tinted marker used for a lone stop and for every middle stop; start and finish use
			// their own drawables.
			Bitmap bitmap = DrawableTinter.createTintedBitmap(R.drawable.place_marker, getResources().getColor(R.color.primary_color));
			int mapItems = 0;

			// show only one marker
			if (mTourRoute.getNetworks().size() < 2) {

				mapItems++;
				// The first and last items are cast straight to Venue when they are not Place2, so
				// they must be one of those two types; only middle items of other types are
				// skipped.
				final Serializable place = mTourRoute.getNetworks().get(0);
				final Venue venue;
				if (place instanceof Place2) {
					venue = ((Place2) place).getLocation();
				} else {
					venue = (Venue) place;
				}
				builder.include(venue.getLatLng());

				// add marker
				addPlaceMarker(0, venue, bitmap, distanceToCompensate);
			} else {
				Venue venue;
				Serializable place = mTourRoute.getNetworks().get(0);
				if (place instanceof Place2) {
					venue = ((Place2) place).getLocation();
				} else {
					venue = (Venue) place;
				}
				mapItems++;
				builder.include(venue.getLatLng());

				// add start marker
				addPlaceMarker(0, venue, BitmapFactory.decodeResource(getResources(), R.drawable.place_marker_start), distanceToCompensate);

				// add small markers between start and end
				for (int i = 1; i < mTourRoute.getNetworks().size() - 1; ++i) {
					place = mTourRoute.getNetworks().get(i);
					if (place instanceof Place2) {
						venue = ((Place2) place).getLocation();
					} else if (place instanceof Venue) {
						venue = (Venue) place;
					} else {
						venue = null;
					}
					if (venue != null) {
						mapItems++;
						builder.include(venue.getLatLng());

						// add marker
						addPlaceMarker(i, venue, bitmap, distanceToCompensate);
					}
				}

				// The finish marker goes on the last network item.
				int lastIndex = mTourRoute.getNetworks().size() - 1;
				place = mTourRoute.getNetworks().get(lastIndex);
				if (place instanceof Place2) {
					venue = ((Place2) place).getLocation();
				} else {
					venue = (Venue) place;
				}
				mapItems++;
				builder.include(venue.getLatLng());

				// add finish marker
				addPlaceMarker(lastIndex, venue, BitmapFactory.decodeResource(getResources(), R.drawable.place_marker_finish), distanceToCompensate);
			}

			// Hands the marker-to-venue map to the adapter so it can fill each info window.
			customInfoWindowAdapter.setInfoByMarker(markerPlaces);
			map.setInfoWindowAdapter(customInfoWindowAdapter);

			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {

					// Clicking the open marker again hides its window; any other marker opens its
					// window and becomes selected.
					if (selectedMarker != null && marker.equals(selectedMarker)) {
						marker.hideInfoWindow();
						selectedMarker = null;
					} else {
						marker.showInfoWindow();
						selectedMarker = marker;
					}

					// Moves the camera to a point offset from the marker on screen, shifted right
					// by distanceToCompensate and up by a sixth of the screen width. On a
					// 1080-pixel-wide screen the shift up is 180 pixels, which leaves the marker
					// below the map center.
					Projection projection = map.getProjection();
					Point markerPoint = projection.toScreenLocation(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));
					Point targetPoint = new Point(markerPoint.x + distanceToCompensate, markerPoint.y - (DeviceInfo.getInstance().getScreenWidth() / 6));
					final CameraUpdate center =
							CameraUpdateFactory.newLatLng(projection.fromScreenLocation(targetPoint));

					map.animateCamera(center, 300, null);

					// Returning true marks the click as handled, so the map's default marker click
					// behavior does not run.
					return true;
				}
			});

			// fit the camera to all markers, or fall back to the user's location
			if (mapItems > 0) {
				// Kept in routeBounds for the collapse handler.
				final LatLngBounds bounds = builder.build();
				routeBounds = bounds;
				// The fit to the bounds, with 50 pixels of padding, waits for the first camera
				// change and then removes the listener so later user moves are not undone.
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
						// Remove listener to prevent position reset on camera move.
						map.setOnCameraChangeListener(null);
					}
				});
			} else {
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						// Centers on the current city from the app settings at zoom 14, then
						// removes the listener.
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(EVAppController.getInstance().getAppSettings().getCurrentCity().getLatLng(), 14f));
						// Remove listener to prevent position reset on camera move.
						map.setOnCameraChangeListener(null);
					}
				});
			}
		}
	}

	/**
	 * Adds the map fragment once the activity is available.
	 */
	private void updateActionBar() {
		// Reuses a map fragment already in the child manager, such as one restored with the
		// fragment, before adding a new one.
		if (mapFragment == null) {
			mapFragment = (ParentMapFragment) getChildFragmentManager().findFragmentById(R.id.map_wrapper);
		}
		// A new map fragment is added only while the fragment is attached to an activity.
		if (mapFragment == null && getActivity() != null) {
			mapFragment = ParentMapFragment.newInstance();

			FragmentTransaction ftMap = getChildFragmentManager().beginTransaction();
			ftMap.add(R.id.map_wrapper, mapFragment);
			ftMap.commit();
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		// The bottom panel wraps contentView and must exist before the slide listener below is
		// attached to its layout.
		mTourRouteView = new TourRouteBottomPanel(contentView, getActivity());

		// A route is requested only when none was restored in onCreate.
		if (mTourRoute == null) {
			ApiRequest.ResponseListener responseListener = new ApiRequest.ResponseListener() {

				@Override
				public void onResponse(JSONObject response, boolean isCachedResponse) {
					// The route can arrive under "place" or "service"; a response with neither
					// leaves mTourRoute null, so no content is shown and nothing is tracked.
					if (response.has("place")) {
						mTourRoute = new Place2(response.optJSONObject("place"));
						showContent();
					} else if (response.has("service")) {
						mTourRoute = new Place2(response.optJSONObject("service"));
						showContent();
					}
					if (mTourRoute != null) {
						AnalyticsTracker.trackBasicEvent(AnalyticsCategory.PROFILE, mTourRoute.getId(), null);
					}
				}

				@Override
				public void onError(String errorMessage) {

					// An API error shows the not-found view.
					showError404();
				}

				@Override
				public void onFailure() {

					// A failed request shows the no-internet view.
					showNoInternet();
				}
			};

			// The request URL comes from the contentType, itemFilter and itemId fields, and the
			// request needs auth.
			ApiQuery query = new ApiQuery(contentType, itemFilter, itemId);
			ApiRequest.RequestBuilder requestBuilder = ApiRequest.RequestBuilder.get(query.getUrl());
			requestBuilder.requireAuth();
			requestBuilder.setListener(responseListener);
			ApiRequest request = requestBuilder.build();
			// The loading view is shown before the request is handed to addLoader.
			showLoading();
			addLoader(request);
		} else { // restore saved instance
			showLoading();
		}

		mTourRouteView.getSlidingLayout().addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				Logger.d(TAG, "onPanelSlide, offset " + slideOffset);
				if (map == null) {
					return;
				}

				// While anchored with a measured padding, padding grows from 0 at offset 0 to full
				// at offset 0.5 and stays there. With a padding of 600 and an offset of 0.25, the
				// padding is 300.
				if (panelAnchored && initialMapPadding > 0) {
					int displacementValue = 0;
					if (slideOffset >= 0.5f) {
						displacementValue = initialMapPadding;
					} else {
						displacementValue = (int) (slideOffset * 2 * initialMapPadding);
					}
					map.setPadding(0, 0, 0, displacementValue);
				} else {
					// Once the panel has left its anchored start, the map gets no bottom padding.
					map.setPadding(0, 0, 0, 0);
				}
			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
				switch (newState) {
					case COLLAPSED:
						Logger.d(TAG, "onPanelCollapsed");
						// Collapsing or expanding clears the anchored state and moves the anchor
						// point to 1, so the panel no longer stops part way. A collapse also
						// refits the route, since the map is now mostly uncovered.
						panelAnchored = false;
						mTourRouteView.getSlidingLayout().setAnchorPoint(1f);
						if (routeBounds != null && map != null) {
							map.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, 50));
						}
						break;
					case EXPANDED:
						Logger.d(TAG, "onPanelExpanded");
						panelAnchored = false;
						mTourRouteView.getSlidingLayout().setAnchorPoint(1f);
						break;
					case HIDDEN:
						Logger.d(TAG, "onPanelHidden");
						break;
					case ANCHORED:
						Logger.d(TAG, "onPanelAnchored");
						break;
				}
			}
		});
		// The superclass runs after the panel and request are set up.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored route skips the network request in onActivityCreated.
		if (savedInstanceState != null) {
			// Keys must match onSaveInstanceState. They are written only when a route was loaded;
			// otherwise the defaults keep the anchored state and let onMapReady measure the
			// padding.
			mTourRoute = (Place2) savedInstanceState.getSerializable("item_tourist_route");
			panelAnchored = savedInstanceState.getBoolean("is_sliding_panel_anchored", true);
			initialMapPadding = savedInstanceState.getInt("initial_map_padding", -1);
		}

		setHasOptionsMenu(true);

		// The title view is created once and reused if onCreate runs again on this instance.
		if (collectionTitleView == null) {
			collectionTitleView = new EVAddToCollectionTitleView(getContext());
		}

		// The collection button does nothing until a route is loaded; the provider returns null
		// once the activity is gone or finishing.
		collectionTitleView.setCollectionButtonClickAction(new Runnable() {

			@Override
			public void run() {
				if (mTourRoute != null) {
					new AddToBoardController().show(collectionTitleView, new AddToBoardController.ActivityProvider() {
						@Override
						public Activity getActivity() {
							Activity mainActivity = TourRouteFragment.this.getActivity();
							if (mainActivity != null && !mainActivity.isFinishing()) {
								return mainActivity;
							}
							return null;
						}
					}, mTourRoute, null);
				}
			}
		});

		setCustomTitleView(collectionTitleView);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_tour_route;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.tour_route, menu);
		MenuItem actionBtn = menu.findItem(R.id.action_share);
		// The share item's action view is expected to be an EVActionBarButton.
		final EVActionBarButton actionButton = (EVActionBarButton) MenuItemCompat.getActionView(actionBtn);
		actionButton.bind(AppConfig.ActionBarColors.getShareButtonConfig());
		actionButton.setAction(new Runnable() {

			@Override
			public void run() {
				// Sharing is ignored until the route has loaded or while the activity is
				// finishing.
				if (mTourRoute == null) {
					return;
				}
				Activity mainActivity = getActivity();
				if (mainActivity != null && !mainActivity.isFinishing()) {
					ShareHelper.shareContent(contentType, mTourRoute, mainActivity, actionButton);
				}
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Makes sure mapFragment is set, because its view is read below.
		updateActionBar();

		// check if map is created successfully or not
		if (googleMap != null) {
			map = googleMap;

			// Showing / hiding your current location
			if (PermissionHelper.checkLocationPermission() == PackageManager.PERMISSION_GRANTED) {
				map.setMyLocationEnabled(true);
			}
		}

		final View mapView = mapFragment.getView();

		// Posting defers the padding until the map view has been measured. On first layout a
		// 1200-pixel map gets a padding of 600; a restored padding is reused. An unanchored panel
		// gets 0.
		mapView.post(new Runnable() {

			@Override
			public void run() {
				if (initialMapPadding < 0) {
					initialMapPadding = mapView.getMeasuredHeight() / 2;
				}
				int displacementValue = panelAnchored ? initialMapPadding : 0;
				map.setPadding(0, 0, 0, displacementValue);
			}
		});

		PolylineOptions polyLineOptions = new PolylineOptions();
		polyLineOptions.width(5);
		polyLineOptions.color(getResources().getColor(R.color.primary_color));

		// The polyline is drawn only if onContentReady already decoded the points; otherwise none
		// is added.
		if (onLoaderFinished() != null) {
			for (LatLng point : onLoaderFinished()) {
				polyLineOptions.add(point);
			}

			map.addPolyline(polyLineOptions);
		}

		// Markers and camera fitting come last and need the map set above.
		startLoaders();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is saved while no route is loaded, so onCreate keeps its defaults and requests
		// the route again.
		if (mTourRoute != null) {
			outState.putSerializable("item_tourist_route", mTourRoute);
			outState.putBoolean("is_sliding_panel_anchored", panelAnchored);
			outState.putInt("initial_map_padding", initialMapPadding);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns the decoded route points, or null before setRoutePoints.
	 */
	public List<LatLng> onLoaderFinished() {
		return mRoutePoints;
	}

	/**
	 * Binds the tour route data to the views.
	 */
	@Override
	protected void onContentReady() {
		if (mTourRoute == null) {
			return;
		}

		// decode the route polyline points
		if (mTourRoute.getPkey() != null) {
			List<LatLng> routePoints = MapUrlBuilder.decodePolyline(mTourRoute.getPkey());
			setRoutePoints(routePoints);
		}

		// add visits under route details panel
		if (mTourRoute.getNetworks() != null) {
			// Adds one row per stop in route order: Venue rows show a summary, Place2 rows are
			// fully bound, and rows of other types are added unbound. Tapping a Venue row opens it
			// in a MapFragment; tapping a Place2 row runs its action.
			for (final Serializable item : mTourRoute.getNetworks()) {
				EVTourRouteListItemView listItemView = new EVTourRouteListItemView(getActivity().getApplicationContext());

				if (item instanceof Venue) {
					listItemView.bindSummary((Venue) item);
				} else if (item instanceof Place2) {
					listItemView.bind((Place2) item);
				}
				mTourRouteView.getTourRouteDetails().addView(listItemView);
				listItemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final EVMainActivity mainActivity = (EVMainActivity) getActivity();
						if (mainActivity == null || mainActivity.isFinishing()) {
							return;
						}
						if (item instanceof Venue) {
							mainActivity.showFragment(MapFragment.newInstance(item), false);
						} else if (item instanceof Place2) {
							mainActivity.openAction(((Place2) item).getAction());
						}
					}
				});

			}
		}

		// A null description hides the whole description block.
		if (mTourRoute.getDescription() == null) {
			mTourRouteView.getDescriptionWrapper().setVisibility(View.GONE);
		} else {
			mTourRouteView.getDescription().setText(mTourRoute.getDescription());
		}

		mTourRouteView.getSlidingPanelHeaderImage().setImageURI(Uri.parse(mTourRoute.getLogoUrl()));
		mTourRouteView.getSlidingPanelHeaderName().setText(mTourRoute.getName());
		mTourRouteView.getSlidingPanelHeaderType().setText(mTourRoute.getCategoryLabels());

		// add packages at the bottom of details layout
		if (mTourRoute.getLinkedProfiles() != null) {
			// Each linked profile group adds a label row followed by one clickable row per
			// profile, placed after the stop rows.
			for (final ProfileGroup profileGroup : mTourRoute.getLinkedProfiles()) {
				EVLinkedPackageLabelView labelView = new EVLinkedPackageLabelView(getActivity().getApplicationContext());
				labelView.bind(profileGroup);
				mTourRouteView.getTourRouteDetails().addView(labelView);

				for (final Profile profile : profileGroup.getProfiles()) {
					EVLinkedPackageItemView itemView = new EVLinkedPackageItemView(getActivity().getApplicationContext());
					itemView.bind(profile);
					mTourRouteView.getTourRouteDetails().addView(itemView);
					itemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							EVMainActivity mainActivity = (EVMainActivity) getActivity();
							if (mainActivity != null) {
								mainActivity.openAction(profile.getAction());
							}
						}
					});
				}
			}
		}

		// Adds the map fragment only after the panel is filled, then switches from loading to
		// content.
		updateActionBar();
		showContent();
	}

	/**
	 * Stores the points that onMapReady reads through onLoaderFinished.
	 */
	public void setRoutePoints(List<LatLng> routePoints) {
		this.mRoutePoints = routePoints;
	}

	/**
	 * Adds a marker on the current route.
	 */
	private void addPlaceMarker(int index, Venue venue, Bitmap bitmap, int complementWith) {
		// The info window's horizontal anchor is moved right of center by complementWith pixels as
		// a fraction of the icon width. With a 60-pixel icon and an offset of 15 it is 0.75, and
		// -0.1 puts the window just above the icon.
		float anchorValue = 0.5f + (float) complementWith / bitmap.getWidth();
		Marker mMarker = null;
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
		// Marker text depends on the network item at index: a Place2 gets its name and location
		// address, a Venue gets only its address as the title. Any other type adds no marker.
		final Serializable place = mTourRoute.getNetworks().get(index);
		if (place instanceof Place2) {
			mMarker = map.addMarker(new MarkerOptions().position(venue.getLatLng())
					.title(((Place2) place).getName())
					.snippet(((Place2) place).getLocation().getAddress())
					.icon(icon).infoWindowAnchor(anchorValue, -0.1f));
			mMarker.setVisible(true);
		} else if (place instanceof Venue) {
			mMarker = map.addMarker(new MarkerOptions()
					.position(venue.getLatLng())
					.title(((Venue) place).getAddress())
					.icon(icon)
					.infoWindowAnchor(anchorValue, -0.1f));
			mMarker.setVisible(true);
		}
		if (mMarker != null) {
			// Only markers actually added are recorded for the adapter and the click handlers.
			markerPlaces.put(mMarker, venue);
		}
	}
}
