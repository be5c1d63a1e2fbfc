// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    private double radius;

    public CircleOptions() {}

    public CircleOptions center(LatLng c) { return this; }
    public CircleOptions radius(double r) { radius = r; return this; }
    public CircleOptions fillColor(int c) { return this; }
    public CircleOptions strokeColor(int c) { return this; }
    public CircleOptions strokeWidth(float w) { return this; }

    public double getRadius() { return radius; }
}
