// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    /** The callback comes later on the main thread (posted to the main looper), never inside this call. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { callback.onMapReady(map); }
        });
    }

    /** Test accessor: the GoogleMap this view hands to onMapReady. */
    public GoogleMap getMap() { return map; }
}
