// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

/** Made by GoogleMap.addMarker. */
public final class Marker {
    private final List<Marker> mapMarkers;
    private LatLng position;
    private final String title, snippet;

    /** mapMarkers: the owning map's live marker list, which this marker leaves on remove(). */
    public Marker(MarkerOptions o, List<Marker> mapMarkers) {
        this.mapMarkers = mapMarkers;
        position = o.getPosition();
        title = o.getTitle();
        snippet = o.getSnippet();
    }

    public void showInfoWindow() {}

    public void remove() { mapMarkers.remove(this); }

    public void setPosition(LatLng p) { position = p; }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
}
