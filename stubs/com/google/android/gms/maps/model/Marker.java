// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

/** Made by GoogleMap.addMarker. At most one marker of a map shows its info window, as on a device. */
public final class Marker {
    private final List<Marker> mapMarkers;
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;
    private boolean visible = true, removed, infoWindowShown;

    /** mapMarkers: the owning map's live marker list, which this marker leaves on remove(). */
    public Marker(MarkerOptions o, List<Marker> mapMarkers) {
        this.mapMarkers = mapMarkers;
        position = o.getPosition();
        title = o.getTitle();
        snippet = o.getSnippet();
        icon = o.getIcon();
    }

    public void showInfoWindow() {
        if (removed || !visible) return;
        for (Marker m : mapMarkers) m.infoWindowShown = false;
        infoWindowShown = true;
    }

    public void hideInfoWindow() { infoWindowShown = false; }

    public void remove() {
        removed = true;
        infoWindowShown = false;
        mapMarkers.remove(this);
    }

    public void setPosition(LatLng p) { position = p; }
    public void setTitle(String t) { title = t; }
    public void setSnippet(String s) { snippet = s; }
    public void setIcon(BitmapDescriptor i) { icon = i; }
    public void setVisible(boolean v) { visible = v; if (!v) infoWindowShown = false; }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public BitmapDescriptor getIcon() { return icon; }
    public boolean isVisible() { return visible; }
    public boolean isRemoved() { return removed; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    @Override public String toString() { return "Marker{" + title + " @ " + position + "}"; }
}
