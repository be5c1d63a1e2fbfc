// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions() {}

    public PolylineOptions add(LatLng p) { points.add(p); return this; }
    public PolylineOptions color(int c) { return this; }
    public PolylineOptions width(float w) { return this; }

    public List<LatLng> getPoints() { return points; }
}
