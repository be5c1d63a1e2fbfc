// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Made by GoogleMap.addPolyline. */
public final class Polyline {
    private final List<Polyline> mapPolylines;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private boolean removed;

    /** mapPolylines: the owning map's live polyline list, which this polyline leaves on remove(). */
    public Polyline(PolylineOptions o, List<Polyline> mapPolylines) {
        this.mapPolylines = mapPolylines;
        points = Collections.unmodifiableList(new ArrayList<>(o.getPoints()));
        color = o.getColor();
        width = o.getWidth();
    }

    public void remove() { removed = true; mapPolylines.remove(this); }

    public List<LatLng> getPoints() { return points; }
    public int getColor() { return color; }
    public float getWidth() { return width; }
    public boolean isRemoved() { return removed; }
}
