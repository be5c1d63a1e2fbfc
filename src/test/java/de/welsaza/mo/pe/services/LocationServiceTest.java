/*
 * Runs LocationService under Robolectric against the server state in Steps.SERVER, after Steps has
 * created and signed in accounts. Each test starts the service from the intent the app queued,
 * feeds GPS fixes through the shadow LocationManager and advances the main looper 31 seconds so
 * that timed work runs. It then waits until the server, the alarm list in GlobalSession or the
 * shadow NotificationManager shows the result. The static fix clock and the Steps reset in the
 * teardown are shared across tests.
 */
package de.welsaza.mo.pe.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.activities.NotificationsActivity;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Starts one hour before class load, and each fix adds 1000 ms, so every fix is one second
     * later than the one before; for example, the third fix gets start + 3000 ms.
     */
    private static long time = System.currentTimeMillis() - 3600000;
    /**
     * Stays null in a test that never starts the service, which the teardown checks for.
     */
    private ServiceController<LocationService> service;

    @Before
    public void grantLocation() {
        // Runs before every test, so location permission checks in app code pass on the shadow
        // application.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopLocationService() throws Exception {
        if (service != null) service.destroy();
        Steps.forgetEarlierTests();
    }

    /** Starts the service the app asked for (signing in starts it), as the system would. */
    private void startLocationService() {
        // Takes the oldest queued start request; if none is queued, getComponent throws, so the
        // test fails when the app never asked for the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // Calls create and then startCommand (flags 0, startId 1), the order in which the system
        // calls onCreate and onStartCommand.
        service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
    }

    /** A fix from the device's GPS, a second after the previous one. */
    private void fix(double lat, double lon, float kmh) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat); l.setLongitude(lon); l.setAccuracy(10); l.setTime(time += 1000);
        // Converts km/h to m/s, so 80 km/h becomes about 22.2 m/s; a zero speed is left unset
        // rather than set to 0.
        if (kmh > 0) l.setSpeed(kmh / 3.6f);
        // Hands the fix to the listeners registered with the shadow LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    @Test
    public void aFixReachesTheServerAndNewNotificationsComeDown() {
        State.Account bob = Steps.newAccount("Bob");
        Steps.signIn(bob);
        startLocationService();
        State.Device phone = Steps.SERVER.state.devices.get(bob.deviceId);
        Steps.SERVER.state.notify(bob.id, "0", "Check-in", "Ann has checked in Home", "1", "Ann", "52.5", "13.4");

        fix(52.5201, 13.4049, 0);
        // Runs every main-thread task due within the next 31 seconds.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        // The upload has not finished when the looper returns, so the test waits for the server to
        // record a location for the phone.
        Steps.await(() -> Steps.SERVER.state.lastLoc(phone, false) != null);

        String reply = Invoke_WebService.GetDeviceLocationAndBattery("" + bob.deviceId, "1", "-1");
        // The reply is passed as the failure message, so a mismatch shows the whole
        // semicolon-separated reply.
        assertTrue(reply, reply.contains(";52.5201;13.4049;"));
        Steps.await(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);
        // Exactly one row is expected: the single check-in queued for Bob before the fix.
        assertEquals(1, listed());
    }

    @Test
    public void fixesTakenWhileTheServerFailsReachItOnceItAnswersAgain() {
        State.Account bob = Steps.newAccount("Bob");
        Steps.signIn(bob);
        startLocationService();
        State.Device phone = Steps.SERVER.state.devices.get(bob.deviceId);
        // Saved so it can be restored in the finally block.
        String server = ReflectionHelpers.getStaticField(Invoke_Service_Location.class, "URL");

        // Nothing listens on loopback port 1, so connections are refused.
        ReflectionHelpers.setStaticField(Invoke_Service_Location.class, "URL", "http://127.0.0.1:1/lliser.asmx");   // nothing answers
        try {
            fix(52.5201, 13.4049, 0);
            ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
            Steps.settle();
        } finally {
            // Restored even if settle throws, so later steps and tests reach the real address.
            ReflectionHelpers.setStaticField(Invoke_Service_Location.class, "URL", server);
        }
        // This fix is 0.01° (about 1.1 km) north of the first, so the two can be told apart by
        // latitude.
        fix(52.5301, 13.4049, 0);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);

        Steps.await(() -> Steps.SERVER.state.lastLoc(phone, false) != null && Steps.SERVER.state.lastLoc(phone, false).lat == 52.5301);
        // Locks the server state while its location map is read.
        synchronized (Steps.SERVER.state) {
            // The first fix, taken while the address was unreachable, must also have reached the
            // server.
            assertTrue(phone.locations.values().stream().anyMatch(l -> l.lat == 52.5201));
        }
    }

    /** Rows the phone's notification list shows when opened. */
    private int listed() {
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.list);
        // A list with no adapter counts as zero rows.
        return rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount();
    }

    @Test
    public void aFixOverAWatchedSpeedBecomesANotificationForTheAlarmsOwner() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        Steps.SERVER.state.join(Steps.SERVER.state.groupsOf(ann).get(0), bob);
        // The 20 km/h fix below the limit of 50 only lets the app fetch this alarm; the 80 km/h
        // fix after it should raise the notification.
        State.Alarm speed = Steps.SERVER.state.addAlarm(ann, bob.deviceId, 1, 50, 0);
        Steps.signIn(bob);
        startLocationService();

        fix(52.5201, 13.4049, 20);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        Steps.await(() -> GlobalSession.mAlarmsList.stream().anyMatch(a -> a.AlarmID == speed.id));
        fix(52.5210, 13.4049, 80);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);

        Steps.await(() -> Steps.SERVER.state.notifications.stream().anyMatch(n -> n.accountId == ann.id && n.f[0].equals("1")));
        State.Notification n = Steps.SERVER.state.notifications.stream().filter(x -> x.accountId == ann.id && x.f[0].equals("1")).findFirst().get();
        assertEquals("" + speed.id, n.f[7]);
        // The reported speed is 80 again, after the 80/3.6 m/s set on the fix.
        assertEquals("80", n.f[14]);
    }

    @Test
    public void enteringAWatchedZoneBecomesANotificationForTheAlarmsOwner() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        // The zone's centre is 52.52, 13.40 with a radius of 500.
        State.Zone home = Steps.SERVER.state.createZone(ann, "Home", "Main St 1", "(52.52,13.40)", 500);
        State.Alarm entered = Steps.SERVER.state.addAlarm(ann, bob.deviceId, 5, 0, home.id);
        Steps.signIn(bob);
        startLocationService();

        // 52.53 is about 1.1 km north of the centre, outside the zone.
        fix(52.53, 13.40, 0);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        Steps.await(() -> GlobalSession.mAlarmsList.stream().anyMatch(a -> a.AlarmID == entered.id));
        fix(52.531, 13.40, 0);
        // The previous fix, at about 1.2 km, is still outside; this one is about 13 m from the
        // centre, so only this step enters the zone.
        fix(52.5201, 13.4001, 0);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);

        Steps.await(() -> Steps.SERVER.state.notifications.stream().anyMatch(n -> n.accountId == ann.id));
        // Exactly one entry notification is expected for the zone, not one per fix.
        assertEquals(1, Steps.SERVER.state.notifications.stream().filter(n -> n.accountId == ann.id && n.f[0].equals("5") && n.f[16].equals("Home")).count());
    }

    @Test
    public void afterARebootTheBootBroadcastBringsBackTheTrackingAndItsNotifications() throws Exception {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        State.Alarm speed = Steps.SERVER.state.addAlarm(ann, bob.deviceId, 1, 50, 0);
        Steps.signIn(bob);
        while (shadowOf(app).getNextStartedService() != null) ;
        // the reboot: the process with its screens and session is gone, the saved files stay
        Steps.forgetEarlierTests();
        // Clears the session statics that the app fills while running; before this, sign-in's
        // queued service starts were drained so that only the boot's requests remain.
        GlobalSession.mDevicesIDs = null; GlobalSession.mDevicesNames = null; GlobalSession.mDevicesPhotos = null; GlobalSession.mDevicesIsLocationShared = null;
        GlobalSession.mAlarmsList.clear(); GlobalSession.ActiveStatus = 0; GlobalSession.previousBestLocation = null; GlobalSession.CompareLocation = null;

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the boot broadcast to the app's receivers.
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), main.getComponent().getClassName());
        // Starts MainService as the system would; startLocationService then expects the next
        // queued start request to be LocationService.
        Robolectric.buildService(MainService.class, main).create().startCommand(0, 1);
        startLocationService();
        // Something must have scheduled an AlarmManager alarm after the boot.
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

        fix(52.5201, 13.4049, 20);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        Steps.await(() -> GlobalSession.mAlarmsList.stream().anyMatch(a -> a.AlarmID == speed.id));
        Steps.SERVER.state.notify(bob.id, "0", "Check-in", "Ann has checked in Home", "" + ann.deviceId, "Ann", "52.5", "13.4");
        fix(52.5210, 13.4049, 80);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        // the check-in may already come down with the first upload, the speed alarm goes up with the second
        Steps.await(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0
                && Steps.SERVER.state.notifications.stream().anyMatch(n -> n.accountId == ann.id && n.f[7].equals("" + speed.id)));
        // One row: the check-in notified to Bob.
        assertEquals(1, listed());
    }
}
