package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Maps SDK's Polyline: a line on the map, as its options set it. */
public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by the map a line is added to. */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
    }
}
