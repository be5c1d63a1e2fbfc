// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps.model;

/** A marker icon; the map draws nothing, so it holds nothing. */
public final class BitmapDescriptor {
    BitmapDescriptor() {}
}
