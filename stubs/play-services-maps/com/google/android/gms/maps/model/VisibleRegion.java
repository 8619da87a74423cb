package com.google.android.gms.maps.model;

/** Stand-in for the Maps SDK's VisibleRegion: the bounds of what the map shows. */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
