/*
 * Drives the zones list reached from the map's drawer under Robolectric. It checks that the list
 * shows the account's zones from server state as rows and deletes one only after a confirmation
 * dialog. It also checks the empty text for an account without zones, and that back starts one
 * activity and leaves no receiver behind once destroyed.
 */
package de.welsaza.mo.pe.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import standin.State;

import static org.junit.Assert.assertEquals;
import static de.welsaza.mo.pe.activities.ZoneSteps.openZones;
import static de.welsaza.mo.pe.activities.ZoneSteps.rows;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZonesActivityTest {

    @Test
    public void theAccountsZonesAreListedAndOneIsDeletedAfterConfirming() {
        State.Account ann = Steps.newAccount("Ann");
        State.Zone home = Steps.SERVER.state.createZone(ann, "Home", "Main St 1", "(52.52,13.40)", 500);
        Steps.SERVER.state.createZone(ann, "School", "School Rd 2", "(52.60,13.50)", 300);

        ZonesActivity zones = openZones(Steps.signIn(ann));
        Steps.await(() -> rows(zones).getChildCount() == 2);
        assertEquals("Home", ((TextView) rows(zones).getChildAt(0).findViewById(R.id.ZoneNameTxt)).getText().toString());

        rows(zones).getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        Steps.press(Steps.dialog(R.string.Zone_Delete_Confirmation), DialogInterface.BUTTON_POSITIVE);
        Steps.dialog(R.string.Zone_Deleted_Success);

        // Read after the success dialog, so the row count reflects the list after the deletion.
        assertEquals(1, rows(zones).getChildCount());
        assertEquals("School", ((TextView) rows(zones).getChildAt(0).findViewById(R.id.ZoneNameTxt)).getText().toString());
        assertFalse(Steps.SERVER.state.zones.containsKey(home.id));
    }

    @Test
    public void anAccountWithoutZonesSeesTheEmptyText() {
        ZonesActivity zones = openZones(Steps.signIn(Steps.newAccount("Ben")));

        // The empty text is awaited first, since the list is read only once its loading shows a
        // result.
        Steps.await(() -> zones.findViewById(R.id.ZeroResultsText).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(zones).getChildCount());
    }

    @Test
    public void backOpensTheMapOnceAndTheClosedScreenKeepsNoReceiver() {
        HomeActivity home = Steps.signIn(Steps.newAccount("Cid"));
        Steps.drawer(home, R.id.nav_edit_zones);
        // Built from the intent the drawer started, through a controller, so the test can destroy
        // the screen itself.
        ActivityController<ZonesActivity> zones = Robolectric.buildActivity(ZonesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Steps.settle();
        shadowOf(zones.get()).clearNextStartedActivities();   // the permission request it made on opening

        assertEquals(1, Steps.backStarts(zones.get()));
        zones.destroy();
        assertEquals(0, Steps.receiversOf(zones.get()));
    }
}
