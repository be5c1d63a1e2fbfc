/*
 * Drives the zone editing screen under Robolectric the way a user would, against the server state
 * shared through Steps.SERVER. An account signs in, picks its group and opens its zones list, then
 * creates or reopens a zone. Each test then reads the server's zones and alarms to check what was
 * saved. Static helpers build the starting points: a group with a second member and a GPS fix,
 * three existing zones, or a zone on a phone with no fix. Another helper finds one device's alarm
 * switch by its row label.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.customClasses.AlarmTemplate;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import standin.State;

import static de.welsaza.mo.pe.activities.ZoneSteps.fixAt;
import static de.welsaza.mo.pe.activities.ZoneSteps.openZones;
import static de.welsaza.mo.pe.activities.ZoneSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZoneActivityTest {

    /** The fix and the licence these tests gave the phone live in static fields: back to a fresh phone's. */
    @After
    public void forgetTheFixAndTheLicence() {
        GlobalSession.previousBestLocation = null;
        GlobalSession.CompareLocation = null;
        // The premium test raises ActiveStatus to 3. Without this reset, a later free-account test
        // could run with that licence and its third-zone switch would not be refused.
        GlobalSession.ActiveStatus = 0;
    }

    /** Ann's phone, signed in, with Bob in her active group and a fix; her zones list is open. */
    static ZonesActivity annsZones(State.Account ann, State.Account bob) {
        // Defaults to a member who shares with the group; the hidden-member test calls the
        // three-argument form with false.
        return annsZones(ann, bob, true);
    }

    static ZonesActivity annsZones(State.Account ann, State.Account bob, boolean bobShares) {
        // join returns the new membership and setShared sets its sharing flag on the server. Both
        // happen before sign-in, so the group the phone loads already carries that flag.
        Steps.SERVER.state.setShared(Steps.SERVER.state.join(Steps.SERVER.state.groupsOf(ann).get(0), bob), bobShares);
        HomeActivity home = Steps.signIn(ann);
        // The account's first group is the one the member just joined, so the zone screen gets a
        // row for the member's device.
        Steps.pickGroup(home, Steps.SERVER.state.groupsOf(ann).get(0));
        // Sets GlobalSession.previousBestLocation before the zone screen opens; the no-fix helper
        // further down covers the case where it is null.
        fixAt(52.50, 13.30);
        return openZones(home);
    }

    /** The switch of that kind in the row of that device, once the rows are there. */
    static Switch sw(ZoneActivity zone, int deviceId, int kind) {
        // Waits only for a first row to appear, so a device whose row is added later ends in the
        // AssertionError below.
        Steps.await(() -> rows(zone).getChildCount() > 0);
        for (int i = 0; i < rows(zone).getChildCount(); i++) {
            View row = rows(zone).getChildAt(i);
            // "" + deviceId gives the decimal text of the id, e.g. 17 becomes "17", which must
            // equal the label exactly.
            if (((TextView) row.findViewById(R.id.idValue)).getText().toString().equals("" + deviceId))
                return row.findViewById(kind);
        }
        throw new AssertionError("no row for device " + deviceId);
    }

    @Test
    public void aZoneFoundByPlaceIsSavedWithBobsEnteredAlarmAndReopensWithIt() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob"), cid = Steps.newAccount("Cid");
        // A third account joins so the list has a second device row; switching it on and off again
        // checks that a switch turned back off leaves no alarm.
        Steps.SERVER.state.join(Steps.SERVER.state.groupsOf(ann).get(0), cid);
        ZonesActivity zones = annsZones(ann, bob);
        Steps.tap(zones, R.string.btn_add_zone);
        ZoneActivity zone = Steps.next(zones, ZoneActivity.class);

        Steps.tap(zone, R.string.btn_find_place);
        Intent place = new Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE_NAME, "Lycee")
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_ADDRESS, "School Rd 2")
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_LATITUDE, 52.6).putExtra(PlaceAutocomplete.EXTRA_PLACE_LONGITUDE, 13.5);
        // Answers the place picker directly: the intent the screen started for a result is
        // returned with RESULT_OK and the place extras, as if the user had picked a place.
        shadowOf(zone).receiveResult(shadowOf(zone).getNextStartedActivityForResult().intent, Activity.RESULT_OK, place);
        // The name is typed after the place comes back, and the saved name is School rather than
        // the place name Lycee, so the typed name is what gets stored.
        Steps.type(zone, R.id.ZoneNameTxt, "School");
        sw(zone, bob.deviceId, R.id.swtchEntered).performClick();
        sw(zone, cid.deviceId, R.id.swtchEntered).performClick();   // Cid on, then off again
        sw(zone, cid.deviceId, R.id.swtchEntered).performClick();
        Steps.tap(zone, R.string.btnSave);
        Steps.press(Steps.dialog(R.string.ZoneSavedSuccessfully), DialogInterface.BUTTON_POSITIVE);

        // The centre is stored as the text (lat,lon), here (52.6,13.5) from the place extras
        // rather than the fix at 52.50,13.30.
        State.Zone saved = Steps.SERVER.state.zones.values().stream().filter(z -> z.accountId == ann.id).findFirst().get();
        assertEquals("School (52.6,13.5)", saved.name + " " + saved.center);
        // Exactly one alarm: the other device's switch, toggled on and off, added none.
        assertEquals(1, alarmsOf(ann).size());
        assertEquals(bob.deviceId, alarmsOf(ann).get(0).deviceId);
        // Back leads to the zones list; its single row opens the same zone again.
        zone.onBackPressed();
        ZonesActivity list = Steps.next(zone, ZonesActivity.class);
        Steps.await(() -> rows(list).getChildCount() == 1);
        rows(list).getChildAt(0).findViewById(R.id.AdContent).performClick();
        ZoneActivity reopened = Steps.next(list, ZoneActivity.class);
        assertTrue(sw(reopened, bob.deviceId, R.id.swtchEntered).isChecked());
        // Only the entered switch was set, so the left switch of the same row must come back off.
        assertEquals(false, sw(reopened, bob.deviceId, R.id.swtchLeaved).isChecked());
        assertEquals("School", ((TextView) reopened.findViewById(R.id.ZoneNameTxt)).getText().toString());

        // Turning the entered switch off and saving again deletes the stored alarm, so saving an
        // edited zone also removes alarms whose switches were cleared.
        sw(reopened, bob.deviceId, R.id.swtchEntered).performClick();
        Steps.tap(reopened, R.string.btnSave);
        Steps.dialog(R.string.ZoneSavedSuccessfully);
        assertTrue(alarmsOf(ann).isEmpty());
    }

    /** Opens a new zone from the list, names it and switches Bob's entered alarm. */
    static ZoneActivity newZoneWithBobEntered(ZonesActivity zones, State.Account bob) {
        Steps.tap(zones, R.string.btn_add_zone);
        ZoneActivity zone = Steps.next(zones, ZoneActivity.class);
        Steps.type(zone, R.id.ZoneNameTxt, "Gym");
        sw(zone, bob.deviceId, R.id.swtchEntered).performClick();
        return zone;
    }

    /**
     * Reads every alarm the owner set up, from server state filtered by the owner's account id;
     * returns an empty list when there are none.
     */
    static List<State.Alarm> alarmsOf(State.Account owner) {
        return Steps.SERVER.state.alarms.values().stream().filter(a -> a.accountId == owner.id).collect(Collectors.toList());
    }

    @Test
    public void aZoneWithoutANameIsRefused() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        ZoneActivity zone = newZoneWithBobEntered(annsZones(ann, bob), bob);
        Steps.type(zone, R.id.ZoneNameTxt, " ");

        Steps.tap(zone, R.string.btnSave);

        assertEquals(zone.getString(R.string.Required), ((EditText) zone.findViewById(R.id.ZoneNameTxt)).getError().toString());
        assertTrue(Steps.SERVER.state.zones.values().stream().noneMatch(z -> z.accountId == ann.id));
    }

    @Test
    public void aHiddenMemberCannotBeGivenAnAlarm() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        ZoneActivity zone = newZoneWithBobEntered(annsZones(ann, bob, false), bob);
        Steps.press(Steps.dialog(R.string.UserIsInvisibleToGroup), DialogInterface.BUTTON_POSITIVE);
        assertFalse(sw(zone, bob.deviceId, R.id.swtchEntered).isChecked());
        Steps.tap(zone, R.string.btnSave);
        Steps.dialog(R.string.ZoneSavedSuccessfully);

        assertTrue(alarmsOf(ann).isEmpty());
    }

    /** Ann's three zones exist; opens the third of her list. */
    static ZoneActivity thirdZone(ZonesActivity zones) {
        Steps.await(() -> rows(zones).getChildCount() == 3);
        rows(zones).getChildAt(2).findViewById(R.id.AdContent).performClick();
        return Steps.next(zones, ZoneActivity.class);
    }

    /**
     * Creates three zones with an empty address, centre (52.5,13.4) and radius 500. Three is
     * enough to reach the third zone checked by the licence tests.
     */
    static void threeZones(State.Account ann) {
        for (String name : new String[]{"Home", "School", "Gym"})
            Steps.SERVER.state.createZone(ann, name, "", "(52.5,13.4)", 500);
    }

    @Test
    public void aFreeAccountCannotSwitchAlarmsOfItsThirdZone() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        threeZones(ann);
        ZonesActivity zones = annsZones(ann, bob);
        ZoneActivity third = thirdZone(zones);

        sw(third, bob.deviceId, R.id.swtchEntered).performClick();
        Steps.dialog(R.string.two_places_only);
        Steps.tap(third, R.string.btnSave);
        Steps.dialog(R.string.ZoneSavedSuccessfully);

        assertFalse(sw(third, bob.deviceId, R.id.swtchEntered).isChecked());
        assertTrue(alarmsOf(ann).isEmpty());
    }

    @Test
    public void aPremiumAccountSwitchesAlarmsOfItsThirdZone() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        threeZones(ann);
        Map<String, String> purchase = new HashMap<>();
        purchase.put("AccountID", "" + ann.id);
        purchase.put("LicenseType", "3");
        Steps.SERVER.state.purchases.add(purchase);
        Steps.signIn(ann);
        // The purchase is read by starting from the splash screen, which goes on to the map;
        // ActiveStatus then holds 3, the LicenseType of the purchase.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();   // learns the licence
        HomeActivity home = Steps.next(splash, HomeActivity.class);
        assertEquals(3, GlobalSession.ActiveStatus);
        // Unlike annsZones, the member joins after sign-in and no fix is simulated; pickGroup
        // still gives the zone screen that member's row.
        Steps.SERVER.state.join(Steps.SERVER.state.groupsOf(ann).get(0), bob);
        Steps.pickGroup(home, Steps.SERVER.state.groupsOf(ann).get(0));
        ZonesActivity zones = openZones(home);
        ZoneActivity third = thirdZone(zones);

        sw(third, bob.deviceId, R.id.swtchEntered).performClick();
        Steps.tap(third, R.string.btnSave);
        Steps.dialog(R.string.ZoneSavedSuccessfully);

        assertEquals(5, alarmsOf(ann).get(0).type);
    }

    @Test
    public void bobsPhoneHoldsTheAlarmOfTheZoneAnnSavedForIt() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        ZoneActivity zone = newZoneWithBobEntered(annsZones(ann, bob), bob);
        Steps.tap(zone, R.string.btnSave);
        Steps.dialog(R.string.ZoneSavedSuccessfully);
        State.Alarm alarm = alarmsOf(ann).get(0);

        Steps.signIn(bob);   // Bob's phone: signed in, then started again from the launcher
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        // mAlarmsList fills in after the splash screen has started, hence the wait before reading
        // it.
        Steps.await(() -> GlobalSession.mAlarmsList.stream().anyMatch(a -> a.AlarmID == alarm.id));
        AlarmTemplate held = GlobalSession.mAlarmsList.stream().filter(a -> a.AlarmID == alarm.id).findFirst().get();
        assertEquals(5, held.AlarmTypeID);
        // No place was searched, so the zone's centre is the fix annsZones simulated at 52.50; it
        // is compared within 0.001.
        assertEquals(52.5, held.ZoneLat, 0.001);
        assertEquals(500, held.ZoneRadius);
    }

    @Test
    public void backOpensTheZonesListOnceAndTheClosedScreenKeepsNoReceiver() {
        ZonesActivity zones = openZones(Steps.signIn(Steps.newAccount("Ann")));
        Steps.tap(zones, R.string.btn_add_zone);
        // The started intent is built through a controller rather than Steps.next, so the test can
        // call destroy() on the screen itself.
        ActivityController<ZoneActivity> zone = Robolectric.buildActivity(ZoneActivity.class,
                shadowOf(zones).getNextStartedActivity()).setup();
        Steps.settle();
        shadowOf(zone.get()).clearNextStartedActivities();   // the permission request it made on opening

        assertEquals(1, Steps.backStarts(zone.get()));
        zone.destroy();
        // Checked after destroy: a receiver still registered then would outlive the screen.
        assertEquals(0, Steps.receiversOf(zone.get()));
    }

    /** Ann's zone "Home" at (52.5,13.4) on a phone without a fix: her zones list is open and shows it. */
    static ZonesActivity homeZoneWithoutAFix(State.Account ann) {
        Steps.SERVER.state.createZone(ann, "Home", "", "(52.5,13.4)", 500);
        GlobalSession.previousBestLocation = null;
        ZonesActivity zones = openZones(Steps.signIn(ann));
        Steps.await(() -> rows(zones).getChildCount() == 1);
        return zones;
    }

    static State.Zone zoneOf(State.Account owner) {
        // The account's first zone on the server; get() throws NoSuchElementException when it has
        // none, which fails the test.
        return Steps.SERVER.state.zones.values().stream().filter(z -> z.accountId == owner.id).findFirst().get();
    }

    @Test
    public void aZoneEditedOnAPhoneWithoutAFixKeepsItsCentre() {
        State.Account ann = Steps.newAccount("Ann");
        ZonesActivity zones = homeZoneWithoutAFix(ann);
        rows(zones).getChildAt(0).findViewById(R.id.AdContent).performClick();
        ZoneActivity zone = Steps.next(zones, ZoneActivity.class);
        Steps.settle();

        Steps.type(zone, R.id.ZoneNameTxt, "House");
        Steps.tap(zone, R.string.btnSave);
        Steps.dialog(R.string.ZoneSavedSuccessfully);

        assertEquals("House (52.5,13.4)", zoneOf(ann).name + " " + zoneOf(ann).center);
    }

    @Test
    public void aZoneOpenedOfflineIsSavedOnceTheNetworkReturns() {
        State.Account ann = Steps.newAccount("Ann");
        ZonesActivity zones = homeZoneWithoutAFix(ann);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored after opening offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        rows(zones).getChildAt(0).findViewById(R.id.AdContent).performClick();
        ZoneActivity zone = Steps.next(zones, ZoneActivity.class);
        Steps.settle();
        shadowOf(cm).setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued broadcast on the main looper so the screen's receiver sees the network
        // back before the save.
        ShadowLooper.idleMainLooper();

        Steps.type(zone, R.id.ZoneNameTxt, "House");
        Steps.tap(zone, R.string.btnSave);
        Steps.settle();

        assertEquals("House", zoneOf(ann).name);
    }
}
