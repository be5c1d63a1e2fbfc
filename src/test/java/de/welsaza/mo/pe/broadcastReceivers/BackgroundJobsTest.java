/*
 * Drives the background work of a signed-in phone under Robolectric. It covers the keep-connected
 * alarm exchanging battery level, notifications and pushed changes with the server, the reload
 * alarm restarting the location service, connectivity broadcasts toggling the map's banner, and
 * the upload of logged errors. Each test seeds the shared server state, fires an alarm receiver
 * through Steps.alarm, waits for the effect in GlobalSession, StaticFunctions or the phone's
 * database, and then asserts. The push tests start from watching, which runs keep-connected once
 * before queuing their changes.
 */
package de.welsaza.mo.pe.broadcastReceivers;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.activities.HomeActivity;
import de.welsaza.mo.pe.activities.SplashScreenActivity;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.services.LocationService;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final State st = Steps.SERVER.state;

    /** The support LocalBroadcastManager is a process-wide singleton: screens of earlier tests must not receive this test's broadcasts. */
    @After
    public void forgetEarlierScreens() {
        Steps.forgetEarlierTests();
    }

    /**
     * Opens the phone's database, reads the content of every stored notification and closes it
     * before returning, so each call sees what is stored at that moment.
     */
    private List<String> notificationTexts() {
        DBAdapter db = new DBAdapter(app).open();
        List<String> texts = db.returnAllNotifications().stream().map(n -> n.Notif_Content).collect(Collectors.toList());
        db.close();
        return texts;
    }

    @Test
    public void keepConnectedSendsTheBatteryBringsNotificationsAndMembersDownAndSignsOutOnMinus500() throws Exception {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob"), carl = Steps.newAccount("Carl");
        State.Group family = st.groupsOf(ann).get(0);
        st.join(family, bob);
        // A sticky broadcast stays available to later receivers, so a level of 77 out of 100 set
        // before sign-in can still be read; the server then records the text 77.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Steps.signIn(bob);
        // Creates the location service from the intent the sign-in started, so it runs during the
        // alarms; it is destroyed at the end.
        ServiceController<LocationService> tracking = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create();
        State.Notification checkIn = st.notify(bob.id, "0", "Check-in", "Ann has checked in Home", "" + ann.deviceId, "Ann", "52.5", "13.4");

        Steps.alarm(Alarm_KeepConnectedService.class);
        Steps.await(() -> checkIn.delivered);
        assertTrue(notificationTexts().contains("Ann has checked in Home"));
        assertEquals("77", st.devices.get(bob.deviceId).battery);
        st.join(family, carl);
        Steps.alarm(Alarm_KeepConnectedService.class);
        // Fills the (VAR1) and (VAR2) placeholders with the new member and the group name, as
        // text() does below.
        String joined = app.getString(R.string.userJoinedGroupContent).replace("(VAR1)", "Carl").replace("(VAR2)", family.name);
        Steps.await(() -> StaticFunctions.mNotificationsList.contains(joined));
        Steps.settle();
        // Exactly one copy shows the second run did not store the already delivered check-in
        // again.
        assertEquals(1, notificationTexts().stream().filter("Ann has checked in Home"::equals).count());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);

        // With the device deactivated on the server, the next run is expected to clear the saved
        // credentials to ";" and set the need-login flag.
        st.devices.get(bob.deviceId).deactivated = true;
        Steps.alarm(Alarm_KeepConnectedService.class);
        Steps.await(() -> StaticFunctions.GETSavedU_P(app).equals(";"));
        assertTrue(StaticFunctions.GETNeedLogin(app));
        tracking.destroy();
    }

    @Test
    public void theReloaderRestartsTheTrackingOnlyWhileItIsNotRunning() throws Exception {
        // IS_RUNNING is static and could be left true by an earlier test, so it is cleared before
        // sign-in.
        LocationService.IS_RUNNING = false;
        Steps.signIn(Steps.newAccount("Bob"));
        while (shadowOf(app).getNextStartedService() != null) ;

        // The loop above drains the services the sign-in started, so the next started service can
        // only come from this alarm.
        Steps.alarm(Alarm_ReloadService.class);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocationService> tracking = Robolectric.buildService(LocationService.class, started).create();
        // The service started by the first alarm is now created, and a second alarm starts
        // nothing.
        Steps.alarm(Alarm_ReloadService.class);
        assertNull(shadowOf(app).getNextStartedService());
        tracking.destroy();
    }

    @Test
    public void connectivityChangesShowAndHideTheNoInternetBanner() {
        HomeActivity home = Steps.signIn(Steps.newAccount("Bob"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lnrNoInternet).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, home.findViewById(R.id.lnrNoInternet).getVisibility());
    }

    @Test
    public void errorsLoggedOnThePhoneAreUploadedAndTheLogEmptied() throws Exception {
        State.Account bob = Steps.newAccount("Bob");
        Steps.signIn(bob);
        Steps.settle();   // a task of the sign-in that read an empty log would empty it afterwards
        DBAdapter db = new DBAdapter(app).open();
        // The upload is expected to hold the entry as code, then $*, then the message, e.g.
        // 4242$*Test failure.
        db.addError("Test failure", 4242);
        db.close();

        // Starting from the splash screen is what sends the logged errors here.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Steps.await(() -> st.errors.stream().anyMatch(e -> e.get("ErrorsList").contains("4242$*Test failure")));
        assertTrue(st.errors.stream().anyMatch(e -> e.get("DeviceID").equals("" + bob.deviceId) && e.get("ErrorsList").contains("Test failure")));
        // Waiting again lets the log be emptied after the upload, so GetErrorsCount for 4242 reads
        // 0.
        Steps.settle();
        db = new DBAdapter(app).open();
        assertEquals(0, db.GetErrorsCount(4242));
        db.close();
    }

    /** Bob's phone signed in with the group open on the map, after a first keep-connected run. */
    private void watching(State.Account bob, State.Group group, State.Account... others) throws Exception {
        st.join(group, bob);
        for (State.Account o : others) st.join(group, o);
        Steps.pickGroup(Steps.signIn(bob), group);
        // The first run happens before the caller queues any push, so the caller's next run sees
        // only the changes made afterwards.
        Steps.alarm(Alarm_KeepConnectedService.class);
        Steps.settle();
    }

    @Test
    public void pushedAlarmsVersionsAndPhotosAreApplied() throws Exception {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        ann.photoId = st.savePhoto(new byte[]{1});
        State.Group family = st.groupsOf(ann).get(0);
        family.name = "Anns family";
        watching(bob, family);

        State.Alarm zone = st.addAlarm(ann, bob.deviceId, 5, 0, st.createZone(ann, "Home", "Main St 1", "(52.52,13.40)", 500).id);
        // The alarm deleted before the run must not reach the phone; the id-list assertion below
        // checks this.
        st.deleteAlarm(st.addAlarm(ann, bob.deviceId, 1, 60, 0));
        st.push(bob.deviceId, "0;0;0;;;;0", "2.5,1", 15);
        String oldPhoto = ann.photoId;
        ann.photoId = st.savePhoto(new byte[]{2});
        // The old photo id is passed along with the account whose photo was replaced.
        st.photoChanged(ann, oldPhoto);
        Steps.alarm(Alarm_KeepConnectedService.class);

        Steps.await(() -> StaticFunctions.Get_Version(app).equals("2.5;1"));
        Steps.await(() -> GlobalSession.mDevicesPhotos.contains(ann.photoId));
        assertEquals(Arrays.asList(zone.id), GlobalSession.mAlarmsList.stream().map(a -> a.AlarmID).collect(Collectors.toList()));
        assertEquals(500, GlobalSession.mAlarmsList.get(0).ZoneRadius);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog update = Steps.dialog(R.string.UpdateVersionAlertContent);
        update.onBackPressed();   // a mandatory update is not put off with back
        assertTrue(update.isShowing());
    }

    @Test
    public void pushedAccountsAddedAndRemovedKeepTheSavedMembersInStep() throws Exception {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob"), carl = Steps.newAccount("Carl"), dave = Steps.newAccount("Dave");
        carl.photoId = st.savePhoto(new byte[]{3});
        State.Group family = st.groupsOf(ann).get(0);
        family.name = "Anns family";
        watching(bob, family, carl);

        st.push(bob.deviceId, "0;0;0;;;;0", dave.id + "," + dave.phone + "," + dave.deviceId + ",Dave", 7);
        st.push(bob.deviceId, "0;0;0;;;;0", ann.id + "," + ann.phone + "," + ann.deviceId + ",Ann", 8);
        st.push(bob.deviceId, "0;0;0;;;;0", "+4930000000", 5);
        Steps.alarm(Alarm_KeepConnectedService.class);
        Steps.await(() -> GlobalSession.mDevicesIDs.contains("" + dave.deviceId) && !GlobalSession.mDevicesIDs.contains("" + ann.deviceId));
        Steps.settle();

        // Reloads mDevicesIDs from what the phone saved, so the assertions below check storage and
        // not only the list kept in memory.
        StaticFunctions.FillDevices(app);   // the members as the phone saved them
        // Expected order: the watching member, the member added by watching, then the pushed
        // newcomer.
        assertEquals(Arrays.asList("" + bob.deviceId, "" + carl.deviceId, "" + dave.deviceId), GlobalSession.mDevicesIDs);
        assertEquals(carl.photoId, GlobalSession.mDevicesPhotos.get(GlobalSession.mDevicesIDs.indexOf("" + carl.deviceId)));
        assertTrue(StaticFunctions.readMainInfo(app).endsWith(":" + dave.id + ";" + dave.phone));
    }

    @Test
    public void pushedGroupChangesUpdateTheMembersAndShowTheirNotifications() throws Exception {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob"), carl = Steps.newAccount("Carl"), dave = Steps.newAccount("Dave");
        State.Group family = st.groupsOf(ann).get(0);
        family.name = "Anns family";
        watching(bob, family, carl);

        st.join(family, dave);
        st.setShared(st.member(family.id, carl.id), false);
        // Hiding and then showing again still yields two notifications, one for each change.
        st.setShared(st.member(family.id, carl.id), true);
        // leave with false produces userLeftGroupContent, as for Dave here, while leave with true
        // produces removedUserfromGroupContent, as for Carl below.
        st.leave(st.member(family.id, dave.id), false);
        st.leave(st.member(family.id, carl.id), true);
        Steps.alarm(Alarm_KeepConnectedService.class);

        String removed = text(R.string.removedUserfromGroupContent, "Carl", family.name);
        Steps.await(() -> StaticFunctions.mNotificationsList.contains(removed));
        assertTrue(notificationTexts().containsAll(Arrays.asList(text(R.string.userJoinedGroupContent, "Dave", family.name),
                text(R.string.UserInvisibleToGroup, "Carl", family.name), text(R.string.UservisibleToGroup, "Carl", family.name),
                text(R.string.userLeftGroupContent, "Dave", family.name))));
        Steps.await(() -> !GlobalSession.mDevicesIDs.contains("" + carl.deviceId) && !GlobalSession.mDevicesIDs.contains("" + dave.deviceId));
        Steps.settle();
        st.leave(st.member(family.id, bob.id), true);
        Steps.alarm(Alarm_KeepConnectedService.class);
        Steps.await(() -> StaticFunctions.mNotificationsList.contains(text(R.string.removedUserfromGroupContent, "Bob", family.name)));
        Steps.await(() -> StaticFunctions.Get_Active_Group(app).getID().equals("-1"));
        assertTrue(StaticFunctions.Get_Groups(app).stream().noneMatch(g -> g.getID().equals("" + family.id)));
    }

    /**
     * Fills a resource's (VAR1) with the member name and (VAR2) with the group name, e.g.
     * userJoinedGroupContent with Dave and Anns family.
     */
    private String text(int id, String name, String group) {
        return app.getString(id).replace("(VAR1)", name).replace("(VAR2)", group);
    }
}
