// Stand-in for the Google Places library: searches nothing; the picked place comes from the result Intent extras.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
    CharSequence getName();
    CharSequence getAddress();
    CharSequence getPhoneNumber();
}
