package de.welsaza.mo.pe.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Switching the active group and hiding my location in it, from the map screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityGroupsTest {
    @Rule
    public final TestRule device = Steps.asOnADevice();
    /**
     * Held as a field so every test seeds and reads the one server state behind Steps.SERVER.
     */
    private final State state = Steps.SERVER.state;

    @Test
    public void switchingTheGroupShowsItsMembersInTheStripAndOnTheMap() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        State.Group work = state.createGroup(bob, "Work", false, true);
        state.join(work, ann);
        state.addLocation(state.devices.get(bob.deviceId), "gps", 52.52, 13.40, state.now());
        HomeActivity home = Steps.signIn(ann);
        LinearLayout strip = home.findViewById(R.id.filesScrollerLayout);
        // Before switching, only Ann's own button is in the strip; after switching to Work, Bob's
        // joins it.
        assertEquals(1, strip.getChildCount());

        Steps.selectGroup(home, "Work");

        Steps.await(() -> strip.getChildCount() == 2);
        assertEquals(String.valueOf(work.id), StaticFunctions.Get_Active_Group(home).getID());
        // Members are labelled with the first two letters of their name, so Bob's button is found
        // by "Bo".
        Steps.deviceButton(strip, "Bo").performClick();
        Steps.await(() -> map(home).getMarkers().stream().anyMatch(m -> m.getPosition().latitude == 52.52));
    }

    @Test
    public void aLockedGroupRefusesAWrongPasswordAndOpensWithTheRightOne() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        State.Group work = state.createGroup(bob, "Work", false, true);
        // join returns Ann's membership record; marking it locked makes choosing Work ask for a
        // password.
        state.join(work, ann).locked = true;
        HomeActivity home = Steps.signIn(ann);

        Steps.selectGroup(home, "Work");
        Dialog ask = Steps.dialog(R.string.btnOpenGroup);
        Steps.typeIn(ask, "wrong-pass1");
        Steps.press(ask, DialogInterface.BUTTON_POSITIVE);
        Steps.press(Steps.dialog(R.string.LockGroupWrongPass), DialogInterface.BUTTON_POSITIVE);
        // The refused group is not opened; the active group id stays "-1" instead of Work's.
        assertEquals("-1", StaticFunctions.Get_Active_Group(home).getID());

        Steps.selectGroup(home, "Work");
        ask = Steps.dialog(R.string.btnOpenGroup);
        // Ann's own account password opens the group.
        Steps.typeIn(ask, ann.password);
        Steps.press(ask, DialogInterface.BUTTON_POSITIVE);
        LinearLayout strip = home.findViewById(R.id.filesScrollerLayout);
        Steps.await(() -> strip.getChildCount() == 2);
        assertEquals(String.valueOf(work.id), StaticFunctions.Get_Active_Group(home).getID());
    }

    @Test
    public void hidingMyLocationTellsTheServerAndSwapsTheIcon() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        State.Group work = state.createGroup(bob, "Work", false, true);
        state.join(work, ann);
        HomeActivity home = Steps.signIn(ann);
        Steps.pickGroup(home, work);
        LinearLayout strip = home.findViewById(R.id.filesScrollerLayout);
        Steps.await(() -> strip.getChildCount() == 2);

        ImageButton visibility = home.findViewById(R.id.btnVisibility);
        visibility.performClick();
        // After confirming, the test waits on the server's membership record rather than on the
        // screen.
        Steps.press(Steps.dialog(R.string.msg2bInvisible), DialogInterface.BUTTON_POSITIVE);

        Steps.await(() -> !state.member(work.id, ann.id).shared);
        // The button's image must then be the one created from ic_btn_visible.
        Steps.await(() -> shadowOf(visibility.getDrawable()).getCreatedFromResId() == R.drawable.ic_btn_visible);
        assertFalse(StaticFunctions.Get_Active_Group(home).IsLocationShared());
        // Bob's phone asking for Ann's location in this group now gets -999 (hidden)
        assertTrue(state.hidden(state.devices.get(ann.deviceId), work.id));
    }

    private static com.google.android.gms.maps.GoogleMap map(HomeActivity home) {
        return ((com.google.android.gms.maps.SupportMapFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
    }
}
