// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Made by GoogleMap.addPolyline. */
public final class Polyline {
    private final List<LatLng> points;

    public Polyline(PolylineOptions o) { points = Collections.unmodifiableList(new ArrayList<>(o.getPoints())); }

    public List<LatLng> getPoints() { return points; }
}
