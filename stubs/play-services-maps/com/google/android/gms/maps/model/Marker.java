package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Maps SDK's Marker: keeps its position, title, snippet, icon, tag and
 * visibility; its info window is shown and hidden by the map it is on (its Host).
 */
public final class Marker {

    /** The map a marker is on. */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        void onMarkerChanged(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final float anchorU;
    private final float anchorV;
    private final float infoWindowAnchorU;
    private final float infoWindowAnchorV;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean visible = true;

    /** Made by the map the marker is added to. */
    public Marker(MarkerOptions options, Host host) {
        this.host = host;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        infoWindowAnchorU = options.infoWindowAnchorU;
        infoWindowAnchorV = options.infoWindowAnchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.onMarkerChanged(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            host.hideInfoWindow(this);
        }
        host.onMarkerChanged(this);
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    /** Where the icon is drawn when the position is at the given screen point. */
    public Rect iconFrame(Point point, Resources resources) {
        int width = 0;
        int height = 0;
        if (icon != null && icon.bitmap != null) {
            width = icon.bitmap.getWidth();
            height = icon.bitmap.getHeight();
        } else if (icon != null && icon.resourceId != 0) {
            try {
                Drawable drawable = resources.getDrawable(icon.resourceId, null);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
            } catch (Resources.NotFoundException e) {
                // measured as the default icon below
            }
        }
        if (width <= 0 || height <= 0) {
            width = height = Math.round(48 * resources.getDisplayMetrics().density);
        }
        int left = point.x - Math.round(anchorU * width);
        int top = point.y - Math.round(anchorV * height);
        return new Rect(left, top, left + width, top + height);
    }

    /** The screen point the info window points at, for the icon frame given. */
    public Point infoWindowAnchor(Rect iconFrame) {
        return new Point(iconFrame.left + Math.round(infoWindowAnchorU * iconFrame.width()),
                iconFrame.top + Math.round(infoWindowAnchorV * iconFrame.height()));
    }
}
