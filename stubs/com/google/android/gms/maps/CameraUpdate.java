// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera change; null parts keep the current value. GoogleMap applies it at once. */
public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom, tilt, bearing;

    CameraUpdate(LatLng target, Float zoom, Float tilt, Float bearing) {
        this.target = target; this.zoom = zoom; this.tilt = tilt; this.bearing = bearing;
    }

    CameraPosition applyTo(CameraPosition c) {
        return new CameraPosition(target != null ? target : c.target, zoom != null ? zoom : c.zoom,
                tilt != null ? tilt : c.tilt, bearing != null ? bearing : c.bearing);
    }
}
