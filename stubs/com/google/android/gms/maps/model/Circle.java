// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

/** Made by GoogleMap.addCircle. */
public final class Circle {
    private final List<Circle> mapCircles;
    private LatLng center;
    private final double radius;
    private final int fillColor, strokeColor;
    private final float strokeWidth;
    private boolean visible = true, removed;

    /** mapCircles: the owning map's live circle list, which this circle leaves on remove(). */
    public Circle(CircleOptions o, List<Circle> mapCircles) {
        this.mapCircles = mapCircles;
        center = o.getCenter();
        radius = o.getRadius();
        fillColor = o.getFillColor();
        strokeColor = o.getStrokeColor();
        strokeWidth = o.getStrokeWidth();
    }

    public void setCenter(LatLng c) { center = c; }
    public void setVisible(boolean v) { visible = v; }
    public void remove() { removed = true; mapCircles.remove(this); }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public int getFillColor() { return fillColor; }
    public int getStrokeColor() { return strokeColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public boolean isVisible() { return visible; }
    public boolean isRemoved() { return removed; }
}
