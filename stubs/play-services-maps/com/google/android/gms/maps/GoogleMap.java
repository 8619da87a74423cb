/*
 * Unlike the SDK's GoogleMap, nothing here needs Google Play services or an API key.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's GoogleMap. Draws no tiles; keeps the markers, lines, camera, padding
 * and settings set on it, and tells the listeners what happens, as the map does, on the main
 * thread after the call: a camera move gives move-started, then change and idle once it settles;
 * the map's first layout (and each new size) gives change and idle. Taps and drags on the map
 * view (MapLayout) click markers (the listener, else the info window and a camera move to the
 * marker), click the map (which closes the info window), or pan the camera. An info window is the
 * adapter's view (or a title and snippet) placed in the map view over its marker; clicking it
 * calls the info window click listener.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final int REASON_GESTURE = 1;
    /**
     * Camera moves from a marker tap or from the my-location button are also reported with this
     * reason, while the SDK reports REASON_API_ANIMATION (2) for those.
     */
    private static final int REASON_DEVELOPER_ANIMATION = 3;
    /**
     * This is one fixed cap for every map type and place, while the SDK's maximum zoom varies with
     * the location and the map type.
     */
    private static final float MAX_ZOOM = 21f;
    private static final int MARKER_CLICK_ANIMATION_MS = 250;

    private final MapLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private LatLngBounds targetBounds;
    private float minZoom = 2f;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    private Marker infoWindowMarker;
    private View infoWindowView;
    private boolean moving;
    private Runnable pendingSettle;
    private Runnable pendingAnimation;
    private CancelableCallback pendingAnimationCallback;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            GoogleMap.this.showInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker == infoWindowMarker) {
                closeInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }

        @Override
        public void onMarkerChanged(Marker marker) {
            view.requestLayout();
        }
    };

    GoogleMap(MapLayout view) {
        this.view = view;
        view.map = this;
        uiSettings.onChange = new Runnable() {
            @Override
            public void run() {
                showMyLocationButton();
            }
        };
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerHost);
        markers.add(marker);
        view.requestLayout();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        // The line is only kept in the list and is never drawn, unlike in the SDK.
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        closeInfoWindow();
        markers.clear();
        polylines.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        // The type is only stored and nothing reads it back, while the SDK switches the tiles it
        // shows.
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // There is no permission check here, while the SDK throws SecurityException when the app
        // holds no location permission. No location dot is drawn either; only the button is shown
        // or hidden.
        myLocationEnabled = enabled;
        showMyLocationButton();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    private void showMyLocationButton() {
        view.myLocationButton.setVisibility(myLocationEnabled && uiSettings.isMyLocationButtonEnabled() ? View.VISIBLE : View.GONE);
    }

    /** The my-location button: the camera moves to the device's last known location, if any. */
    void moveToMyLocation() {
        // No location updates are requested. Only the newest last-known fix among the enabled
        // LocationManager providers is used, and the zoom is kept, so having no fix or no
        // permission leaves the camera where it is.
        android.location.LocationManager manager = (android.location.LocationManager) view.getContext()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location location = null;
        try {
            for (String provider : manager.getProviders(true)) {
                android.location.Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            return;
        }
        if (location != null) {
            animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())), MARKER_CLICK_ANIMATION_MS, null);
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.requestLayout();
    }

    /** Keeps the camera target inside the bounds (null lifts the limit). */
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        targetBounds = bounds;
        camera = constrain(camera);
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        camera = constrain(camera);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), padding, density());
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = resolve(update);
        cancelAnimation();
        moveStarted(REASON_DEVELOPER_ANIMATION);
        setCamera(position);
        settle();
    }

    /** The camera reaches the update's position when the duration is over. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // The camera passes through no in-between positions: getCameraPosition and the projection
        // keep the old position until the delay ends, and then the camera jumps. The SDK moves the
        // camera gradually over the duration.
        final CameraPosition position = resolve(update);
        cancelAnimation();
        moveStarted(REASON_DEVELOPER_ANIMATION);
        pendingAnimationCallback = callback;
        pendingAnimation = new Runnable() {
            @Override
            public void run() {
                CancelableCallback finished = pendingAnimationCallback;
                pendingAnimation = null;
                pendingAnimationCallback = null;
                setCamera(position);
                settle();
                if (finished != null) {
                    finished.onFinish();
                }
            }
        };
        handler.postDelayed(pendingAnimation, durationMs);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // Camera

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.bounds == null) {
            LatLng target = update.target == null ? camera.target : update.target;
            return new CameraPosition(target, update.zoom == null ? camera.zoom : update.zoom);
        }
        int width = view.getWidth() - padding[0] - padding[2] - 2 * update.padding;
        int height = view.getHeight() - padding[1] - padding[3] - 2 * update.padding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("newLatLngBounds(bounds, " + update.padding
                    + ") needs a laid-out map with room inside the padding");
        }
        LatLngBounds bounds = update.bounds;
        double west = Projection.x(bounds.southwest.longitude);
        double spanX = Projection.x(bounds.northeast.longitude) - west;
        if (spanX < 0) {
            spanX += 1;
        }
        double north = Projection.y(bounds.northeast.latitude);
        double spanY = Projection.y(bounds.southwest.latitude) - north;
        double zoomX = spanX > 0 ? log2(width / Projection.worldSize(0, density()) / spanX) : MAX_ZOOM;
        double zoomY = spanY > 0 ? log2(height / Projection.worldSize(0, density()) / spanY) : MAX_ZOOM;
        LatLng center = new LatLng(Projection.latitude(north + spanY / 2), Projection.longitude(west + spanX / 2));
        return new CameraPosition(center, (float) Math.min(zoomX, zoomY));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private CameraPosition constrain(CameraPosition position) {
        LatLng target = position.target;
        if (targetBounds != null && !targetBounds.contains(target)) {
            double latitude = Math.max(targetBounds.southwest.latitude, Math.min(targetBounds.northeast.latitude, target.latitude));
            double longitude = target.longitude;
            if (targetBounds.southwest.longitude <= targetBounds.northeast.longitude) {
                longitude = Math.max(targetBounds.southwest.longitude, Math.min(targetBounds.northeast.longitude, longitude));
            }
            target = new LatLng(latitude, longitude);
        }
        float zoom = Math.max(minZoom, Math.min(MAX_ZOOM, position.zoom));
        return new CameraPosition(target, zoom);
    }

    private void setCamera(CameraPosition position) {
        camera = constrain(position);
        view.requestLayout();
    }

    private void cancelAnimation() {
        if (pendingAnimation == null) {
            return;
        }
        handler.removeCallbacks(pendingAnimation);
        CancelableCallback cancelled = pendingAnimationCallback;
        pendingAnimation = null;
        pendingAnimationCallback = null;
        if (cancelled != null) {
            cancelled.onCancel();
        }
    }

    private void moveStarted(final int reason) {
        if (moving) {
            return;
        }
        moving = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveStartedListener != null) {
                    cameraMoveStartedListener.onCameraMoveStarted(reason);
                }
            }
        });
    }

    private void settle() {
        // Re-queued on each call, so idle always comes after the latest move-started.
        handler.removeCallbacks(pendingSettle);
        pendingSettle = new Runnable() {
            @Override
            public void run() {
                moving = false;
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        };
        handler.post(pendingSettle);
    }

    // From the map view

    void onSizeChanged() {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            settle();
        }
    }

    void onPanStarted() {
        cancelAnimation();
        moveStarted(REASON_GESTURE);
    }

    /** The map is dragged by dx, dy pixels: the point under the finger follows it. */
    void onPan(float dx, float dy) {
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(camera.target);
        LatLng target = projection.fromScreenLocation(new Point(Math.round(center.x - dx), Math.round(center.y - dy)));
        setCamera(new CameraPosition(target, camera.zoom));
    }

    void onPanEnded() {
        settle();
    }

    void onTap(int x, int y) {
        Projection projection = getProjection();
        Resources resources = view.getResources();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && marker.iconFrame(projection.toScreenLocation(marker.getPosition()), resources).contains(x, y)) {
                onMarkerTapped(marker);
                return;
            }
        }
        closeInfoWindow();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    private void onMarkerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), MARKER_CLICK_ANIMATION_MS, null);
    }

    /** Places the shown info window over its marker; called when the map view lays out. */
    void layoutInfoWindow() {
        if (infoWindowView == null) {
            return;
        }
        Rect frame = infoWindowMarker.iconFrame(getProjection().toScreenLocation(infoWindowMarker.getPosition()), view.getResources());
        Point anchor = infoWindowMarker.infoWindowAnchor(frame);
        int width = infoWindowView.getMeasuredWidth();
        int height = infoWindowView.getMeasuredHeight();
        infoWindowView.layout(anchor.x - width / 2, anchor.y - height, anchor.x - width / 2 + width, anchor.y);
    }

    // Info windows

    private void showInfoWindow(final Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        closeInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // The getInfoContents view becomes the whole window here, with no frame or
                // background around it, whereas the SDK wraps those contents in its default info
                // window frame.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            window = defaultInfoWindow(marker);
        }
        if (window == null) {
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindowMarker = marker;
        infoWindowView = window;
        // The live view is added, so its children keep handling touches and later changes show up
        // at once. The SDK draws the window as a static image and needs showInfoWindow again to
        // refresh it.
        view.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void closeInfoWindow() {
        if (infoWindowView != null) {
            view.removeView(infoWindowView);
        }
        infoWindowMarker = null;
        infoWindowView = null;
    }

    private View defaultInfoWindow(Marker marker) {
        LinearLayout window = new LinearLayout(view.getContext());
        window.setOrientation(LinearLayout.VERTICAL);
        window.setBackgroundColor(0xffffffff);
        TextView title = new TextView(view.getContext());
        title.setText(marker.getTitle());
        window.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(view.getContext());
            snippet.setText(marker.getSnippet());
            window.addView(snippet);
        }
        return window;
    }
}
