package de.welsaza.mo.pe.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.services.LocationService;

import static org.robolectric.Shadows.shadowOf;

/** User steps shared by the zone and alarm screen tests. */
final class ZoneSteps {
    private ZoneSteps() {
    }

    /** Opens the zones list from the map's drawer. */
    static ZonesActivity openZones(HomeActivity home) {
        Steps.drawer(home, R.id.nav_edit_zones);
        return Steps.next(home, ZonesActivity.class);
    }

    /** Lays a screen's list out so that its rows exist, and returns it. */
    static RecyclerView rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The phone's location service gets a GPS fix here. */
    static void fixAt(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildService(LocationService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Steps.await(() -> GlobalSession.previousBestLocation != null);
    }
}
