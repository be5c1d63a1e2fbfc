// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {}

    /** Always 0 (ConnectionResult.SUCCESS). */
    public static synchronized int initialize(Context context) { return 0; }
}
