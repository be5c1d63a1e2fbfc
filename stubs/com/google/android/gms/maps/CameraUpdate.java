// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera change; null parts keep the current value. GoogleMap applies it at once. */
public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom, tilt, bearing;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, Float tilt, Float bearing, LatLngBounds bounds, int padding) {
        this.target = target; this.zoom = zoom; this.tilt = tilt; this.bearing = bearing;
        this.bounds = bounds; this.padding = padding;
    }

    CameraPosition applyTo(CameraPosition c) {
        return new CameraPosition(target != null ? target : c.target, zoom != null ? zoom : c.zoom,
                tilt != null ? tilt : c.tilt, bearing != null ? bearing : c.bearing);
    }

    /** Test accessors: the bounds and padding of a newLatLngBounds update (null / 0 otherwise). */
    public LatLngBounds getBounds() { return bounds; }
    public int getPadding() { return padding; }
}
