// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps.model;

/** Made by GoogleMap.addCircle. */
public final class Circle {
    private final double radius;

    public Circle(CircleOptions o) { radius = o.getRadius(); }

    public void setCenter(LatLng c) {}
    public void setVisible(boolean v) {}

    public double getRadius() { return radius; }
}
