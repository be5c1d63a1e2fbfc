// Stand-in for the Google Places library: searches nothing; the picked place comes from the result Intent extras.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * build() gives an implicit Intent with ACTION_PICK_PLACE (nothing on a device or under Robolectric handles it).
 * A test answers it with a result Intent carrying the EXTRA_PLACE_* extras (latitude/longitude as double),
 * or, for RESULT_ERROR, EXTRA_STATUS_CODE (int) and EXTRA_STATUS_MESSAGE.
 */
public class PlaceAutocomplete {
    public static final int RESULT_ERROR = 2;

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_PLACE_NAME = "com.google.android.gms.location.places.EXTRA_PLACE_NAME";
    public static final String EXTRA_PLACE_ADDRESS = "com.google.android.gms.location.places.EXTRA_PLACE_ADDRESS";
    public static final String EXTRA_PLACE_PHONE = "com.google.android.gms.location.places.EXTRA_PLACE_PHONE";
    public static final String EXTRA_PLACE_LATITUDE = "com.google.android.gms.location.places.EXTRA_PLACE_LATITUDE";
    public static final String EXTRA_PLACE_LONGITUDE = "com.google.android.gms.location.places.EXTRA_PLACE_LONGITUDE";
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.location.places.EXTRA_STATUS_CODE";
    public static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.location.places.EXTRA_STATUS_MESSAGE";

    protected PlaceAutocomplete() {}

    public static class IntentBuilder {
        public IntentBuilder(int mode) {}

        public Intent build(Activity activity) { return new Intent(ACTION_PICK_PLACE); }
    }

    /** The place in the result's extras (missing texts are null). */
    public static Place getPlace(Context context, Intent intent) {
        final String name = intent.getStringExtra(EXTRA_PLACE_NAME);
        final String address = intent.getStringExtra(EXTRA_PLACE_ADDRESS);
        final String phone = intent.getStringExtra(EXTRA_PLACE_PHONE);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LATITUDE, 0), intent.getDoubleExtra(EXTRA_PLACE_LONGITUDE, 0));
        return new Place() {
            @Override public LatLng getLatLng() { return latLng; }
            @Override public CharSequence getName() { return name; }
            @Override public CharSequence getAddress() { return address; }
            @Override public CharSequence getPhoneNumber() { return phone; }
        };
    }

    /** Status from EXTRA_STATUS_CODE (default 13, CommonStatusCodes.ERROR) and EXTRA_STATUS_MESSAGE. */
    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, 13), intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }
}
