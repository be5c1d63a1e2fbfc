// Stand-in for the Google Maps library: keeps what the app puts on the map as plain Java objects, draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records markers, circles, polylines and camera; the get... methods are for tests. */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface CancelableCallback { void onFinish(); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;

    GoogleMap() {}

    /**
     * This stub ignores the map type, unlike the real map, which switches the tiles it shows.
     */
    public void setMapType(int type) {}
    public UiSettings getUiSettings() { return uiSettings; }
    public void setTrafficEnabled(boolean enabled) {}
    /**
     * This stub has no permission check, unlike the real map, which throws SecurityException when
     * no location permission is granted.
     */
    public void setMyLocationEnabled(boolean enabled) {}

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, markers);
        markers.add(m);
        return m;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options);
        circles.add(c);
        return c;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options);
        polylines.add(p);
        return p;
    }

    /** Removes every marker, circle and polyline; camera and settings stay. */
    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    /** Applies the update at once, then calls onCameraMoveStarted(REASON_DEVELOPER_ANIMATION), onCameraMove, onCameraIdle. */
    public void animateCamera(CameraUpdate update) { animateCamera(update, 0, null); }

    /**
     * This stub ignores durationMs and calls onFinish before returning, unlike the real map, which
     * animates over time and calls onFinish later.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        camera = update.applyTo(camera);
        if (moveStartedListener != null)
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        if (moveListener != null) moveListener.onCameraMove();
        if (idleListener != null) idleListener.onCameraIdle();
        if (callback != null) callback.onFinish();
    }

    public CameraPosition getCameraPosition() { return camera; }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { moveStartedListener = l; }
    public void setOnCameraMoveListener(OnCameraMoveListener l) { moveListener = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { idleListener = l; }

    // Test accessors. The lists are live read-only views, in the order added; removed items leave them.
    public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }
    public List<Circle> getCircles() { return Collections.unmodifiableList(circles); }
    public List<Polyline> getPolylines() { return Collections.unmodifiableList(polylines); }
}
