package de.welsaza.mo.pe.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import java.util.concurrent.TimeUnit;
import android.telephony.SmsManager;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.services.LocationService;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeActivityTest.Addresses.class)
public class HomeActivityTest {

    /** The phone's geocoder: answers every position with the addresses set here (none by default). */
    @Implements(Geocoder.class)
    public static class Addresses {
        /**
         * Static, so whatever a test sets is seen by the shadow the geocoder uses; noAddressKnown
         * resets it before each test.
         */
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // The same list answers every position and any max, so a test sets the address only
            // through addressIs.
            return found;
        }
    }

    /** The phone's contacts: every picked contact has this number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column, the phone number, and one row, whatever the URI, selection or order.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"+491701234567"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void addressIs(String line) {
        Address a = new Address(Locale.ENGLISH);
        // The first address line carries the given text; check-in and SOS are expected to pass it
        // on.
        a.setAddressLine(0, line);
        Addresses.found = new ArrayList<>();
        Addresses.found.add(a);
    }

    private final State state = Steps.SERVER.state;

    @Before
    public void noAddressKnown() {
        // Every test starts with no address unless it calls addressIs.
        Addresses.found = new ArrayList<>();
    }

    private static GoogleMap map(HomeActivity home) {
        return ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The member's button on the map screen (it shows the first two letters of the name). */
    private static Button button(HomeActivity home, String name) {
        ViewGroup strip = home.findViewById(R.id.filesScrollerLayout);
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Each strip entry holds a group whose first child holds the button first; the lookup
            // breaks if that nesting changes.
            Button b = (Button) ((ViewGroup) ((ViewGroup) strip.getChildAt(i)).getChildAt(0)).getChildAt(0);
            // "Bob" is compared as "Bo", so the name needs at least two characters, and the first
            // member sharing those letters is returned.
            if (b.getText().toString().equals(name.substring(0, 2))) {
                return b;
            }
        }
        throw new AssertionError("no button for " + name);
    }

    /**
     * Set by fix and destroyed after each test, so no location service runs on into the next test.
     */
    private ServiceController<LocationService> tracking;

    @After
    public void stopTracking() {
        if (tracking != null) {
            tracking.destroy();
        }
    }

    /** The phone's location service gets this fix from the LocationManager. */
    private void fix(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, location and the GPS provider are all enabled before the service is
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tracking = Robolectric.buildService(LocationService.class).create();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        // The service is only created; the method returns once the simulated fix has reached
        // GlobalSession.previousBestLocation.
        Steps.await(() -> GlobalSession.previousBestLocation != null);
    }

    @Test
    public void tappingAMemberShowsTheirPositionNameTimeBatteryAndOfflineBadge() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        State.Device bobs = state.devices.get(bob.deviceId);
        bobs.battery = "55";
        // One hour ago; for a fix this old the offline badge must be visible.
        long seen = System.currentTimeMillis() - 3600000;
        state.addLocation(bobs, "gps", 52.52, 13.40, seen);
        addressIs("Main St 1");
        HomeActivity home = Steps.annWithBob(ann, bob);

        button(home, "Bob").performClick();
        // Waits until the first marker is titled Bob.
        Steps.await(() -> !map(home).getMarkers().isEmpty() && "Bob".equals(map(home).getMarkers().get(0).getTitle()));

        Marker m = map(home).getMarkers().get(0);
        assertEquals(52.52, m.getPosition().latitude, 1e-9);
        assertEquals(13.40, m.getPosition().longitude, 1e-9);
        // The time field shows the 24-hour HH:mm of when Bob was last seen.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(seen)), home.txtTime.getText().toString());
        // A stored battery of "55" is shown as "55%".
        assertEquals("55%", ((TextView) home.CustomMarker.findViewById(R.id.txtbattery)).getText().toString());
        assertEquals(View.VISIBLE, home.CustomMarker.findViewById(R.id.btnOffline).getVisibility());
        // The info window content for the marker shows the name and the geocoded address line.
        View info = map(home).getInfoWindowAdapter().getInfoContents(m);
        assertEquals("Bob", ((TextView) info.findViewById(R.id.DeviceName)).getText().toString());
        assertEquals("Main St 1", ((TextView) info.findViewById(R.id.info)).getText().toString());

        state.addLocation(bobs, "gps", 52.53, 13.41, System.currentTimeMillis());
        // A newer fix is stored on the server; advancing the main looper by 30 seconds must move
        // the marker to latitude 52.53 without another tap.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Steps.await(() -> map(home).getMarkers().get(0).getPosition().latitude == 52.53);
    }

    @Test
    public void aMemberHiddenFromTheGroupIsReportedAndMarkedHidden() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        state.addLocation(state.devices.get(bob.deviceId), "gps", 52.52, 13.40, System.currentTimeMillis());
        HomeActivity home = Steps.annWithBob(ann, bob);
        // Bob stops sharing after the screen has loaded him, so the refusal comes from the server
        // when his button is tapped.
        state.setShared(state.member(state.groupsOf(ann).get(0).id, bob.id), false);

        button(home, "Bob").performClick();
        // (VAR1) and (VAR2) take the member's and the group's names; Ann's first group is expected
        // to be called Family.
        String hidden = home.getString(R.string.UserInvisibleToGroup).replace("(VAR1)", "Bob").replace("(VAR2)", "Family");
        Steps.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && hidden.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        for (Marker m : map(home).getMarkers()) {
            assertNotEquals("Bob", m.getTitle());
        }

        Steps.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // After confirming, a second child, the hidden icon, sits beside Bob's button.
        assertEquals("Bob's button carries the hidden icon", 2, ((ViewGroup) button(home, "Bob").getParent()).getChildCount());
    }

    @Test
    public void myOwnButtonShowsMyLastFix() {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        // Ann's own position comes from the location service, not from the server.
        fix(48.137, 11.575);

        button(home, "Ann").performClick();
        Steps.await(() -> !map(home).getMarkers().isEmpty());

        Marker m = map(home).getMarkers().get(0);
        assertEquals("Ann", m.getTitle());
        assertEquals(48.137, m.getPosition().latitude, 1e-9);
        assertEquals(11.575, m.getPosition().longitude, 1e-9);
    }

    @Test
    public void checkingInTellsTheOtherMembersWhereIAm() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        HomeActivity home = Steps.annWithBob(ann, bob);
        fix(48.137, 11.575);
        addressIs("Main St 1");

        home.findViewById(R.id.btnCheckin).performClick();
        Dialog checkIn = Steps.dialog(R.string.CheckInTitle);
        // The typed place becomes part of the note sent to the group.
        Steps.typeIn(checkIn, "the park");
        Steps.press(checkIn, DialogInterface.BUTTON_POSITIVE);
        Steps.await(() -> home.getString(R.string.CheckedInSuccessfully).equals(ShadowToast.getTextOfLatestToast()));

        // The newest notification goes to Bob, the only other member.
        State.Notification told = state.notifications.get(state.notifications.size() - 1);
        assertEquals(bob.id, told.accountId);
        // Worked example: "Ann", a space, the hasCheckedIn text, a space, the typed "the park", a
        // comma and the geocoded "Main St 1"; the note also carries the latitude 48.137.
        assertEquals("Ann " + home.getString(R.string.hasCheckedIn) + " the park, Main St 1", told.f[9]);
        assertEquals("48.137", told.f[12]);
    }

    @Test
    public void checkingInAloneOrWithoutAnAddressTellsWhy() {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        Steps.pickGroup(home, state.groupsOf(ann).get(0));
        fix(48.137, 11.575);

        home.findViewById(R.id.btnCheckin).performClick();
        // No address is known yet, so check-in stops at the can't-resolve dialog.
        Steps.dialog(R.string.CantResolveAddress);

        addressIs("Main St 1");
        home.findViewById(R.id.btnCheckin).performClick();
        // With an address but nobody else in the group, check-in reports that no other member was
        // told.
        Steps.press(Steps.dialog(R.string.CheckInTitle), DialogInterface.BUTTON_POSITIVE);
        Steps.dialog(R.string.CheckedIn_no_other_members);
    }

    @Test
    public void anSosReachesTheOtherMembersOfTheGroup() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        HomeActivity home = Steps.annWithBob(ann, bob);
        fix(48.137, 11.575);
        addressIs("Main St 1");

        Steps.tap(home, R.string.sos);
        // Here the SOS is confirmed with the neutral button.
        Steps.press(Steps.dialog(R.string.sosContent), DialogInterface.BUTTON_NEUTRAL);
        Steps.await(() -> home.getString(R.string.sosSent).equals(ShadowToast.getTextOfLatestToast()));

        State.Notification sos = state.notifications.get(state.notifications.size() - 1);
        assertEquals(bob.id, sos.accountId);
        // The SOS notification carries the geocoded address line.
        assertEquals("Main St 1", sos.f[19]);
    }

    @Test
    public void anSosNobodyGetsCanBeSentAsATextToAPickedContact() {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        fix(48.137, 11.575);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Counted first, so the action this test logs is found at that index.
        int actions = state.actions.size();

        Steps.tap(home, R.string.sos);
        // Ann has no other member to tell, so the server SOS fails; accepting the failure dialog
        // starts a contact pick for a result.
        Steps.press(Steps.dialog(R.string.sosContent), DialogInterface.BUTTON_POSITIVE);
        Steps.press(Steps.dialog(R.string.sosFailed), DialogInterface.BUTTON_POSITIVE);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // Returning a contacts data URI completes the pick, and the SOS then goes out as a text
        // message.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        Steps.await(() -> sms.getLastSentTextMessageParams() != null && state.actions.size() > actions);

        assertEquals("+491701234567", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The text is the SOSSMSContent string followed by a web address holding the fix's
        // latitude and longitude.
        assertEquals(home.getString(R.string.SOSSMSContent) + "http://www.location-viewer.example/Loc.html?lat=48.137&lon=11.575",
                sms.getLastSentTextMessageParams().getText());
        // The text-message SOS is also logged on the server as SOS_Requested with status "1".
        assertEquals("SOS_Requested", state.actions.get(actions).get("ActionName"));
        assertEquals("1", state.actions.get(actions).get("ActionStatus"));
    }

    /** Home started this screen, which the manifest registers. */
    private static void opens(HomeActivity home, Class<?> screen) {
        Steps.settle();
        // getNextStartedActivity consumes the start, so each call checks the screen opened by one
        // click.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("nothing opened for " + screen.getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Resolving the intent checks that the screen is declared in the manifest, not just named.
        assertNotNull(home.getPackageManager().resolveActivity(started, 0));
    }

    @Test
    public void everyDrawerItemAndHomeButtonOpensItsScreen() {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        // A group is made active, since without one the group actions ask for a group first.
        Steps.pickGroup(home, state.groupsOf(ann).get(0));
        // Drops the starts made while signing in.
        shadowOf(home).clearNextStartedActivities();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // items and screens are parallel arrays: entry i of one must open entry i of the other.
        int[] items = {R.id.nav_create_group, R.id.nav_join_group, R.id.nav_invite_group, R.id.nav_edit_group,
                R.id.nav_notifications, R.id.nav_share_my_position, R.id.nav_historical_path, R.id.nav_edit_zones,
                R.id.nav_alarms, R.id.nav_edit_devices, R.id.nav_edit_account, R.id.nav_purchase, R.id.nav_send_feedback};
        Class<?>[] screens = {AddGroupActivity.class, ConnectActivity.class, InviteActivity.class, EditGroupActivity.class,
                NotificationsActivity.class, ShareMyLocationActivity.class, HistoricalPathActivity.class, ZonesActivity.class,
                AlarmsActivity.class, EditDevicesActivity.class, EditAccountActivity.class, PurchaseActivity.class, FeedbackActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.performIdentifierAction(items[i], 0);
            opens(home, screens[i]);
        }
        int[] buttons = {R.id.btnHistory, R.id.btnInvite, R.id.btnNotifications};
        Class<?>[] buttonScreens = {HistoricalPathActivity.class, InviteActivity.class, NotificationsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            opens(home, buttonScreens[i]);
        }
        // These two items ask for confirmation instead of opening a screen.
        drawer.performIdentifierAction(R.id.nav_change_visibility, 0);
        Steps.dialog(R.string.msg2bInvisible);
        drawer.performIdentifierAction(R.id.nav_logout, 0);
        Steps.dialog(R.string.VerifyLogOut);
    }

    @Test
    public void aClosedMapScreenKeepsNoReceiver() {
        Steps.signIn(Steps.newAccount("Ann"));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();

        home.destroy();
        // The destroyed map screen must leave no receiver registered.
        assertEquals(0, Steps.receiversOf(home.get()));
    }

    @Test
    public void withoutAGroupTheGroupActionsAskForOneFirst() {
        HomeActivity home = Steps.signIn(Steps.newAccount("Ann"));
        // Drops what signing in started, so later checks see only new starts.
        shadowOf(home).clearNextStartedActivities();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();

        for (int item : new int[]{R.id.nav_invite_group, R.id.nav_edit_group, R.id.nav_change_visibility, R.id.nav_check_in}) {
            drawer.performIdentifierAction(item, 0);
            Steps.press(Steps.dialog(R.string.NoGroupSelected_Content), DialogInterface.BUTTON_POSITIVE);
        }
        for (int button : new int[]{R.id.btnCheckin, R.id.btnVisibility}) {
            home.findViewById(button).performClick();
            Steps.press(Steps.dialog(R.string.NoGroupSelected_Content), DialogInterface.BUTTON_POSITIVE);
        }
        // None of the refused actions may have started a screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.btnCheckin).performClick();
        // From the same dialog, neutral leads to creating a group and negative to joining one.
        Steps.press(Steps.dialog(R.string.NoGroupSelected_Content), DialogInterface.BUTTON_NEUTRAL);
        opens(home, AddGroupActivity.class);
        home.findViewById(R.id.btnCheckin).performClick();
        Steps.press(Steps.dialog(R.string.NoGroupSelected_Content), DialogInterface.BUTTON_NEGATIVE);
        opens(home, ConnectActivity.class);
    }
}
