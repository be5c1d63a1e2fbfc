/*
 * Robolectric tests work through the devices list opened from the home drawer and the
 * single-device edit screen behind it. They rename a member's device, set and clear its speed
 * alarm, reject a low speed limit, and delete the connection to one member's device. Results are
 * checked in the server state, in GlobalSession's parallel device lists and on reopened screens.
 * Row lookup, opening the edit screen and finding the alarm are shared helpers.
 */
package de.welsaza.mo.pe.activities;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditDevicesActivityTest {

    /**
     * Server state shared with Steps, read directly to check what the screens saved.
     */
    private final State state = Steps.SERVER.state;

    /** The devices screen, opened from the map screen's drawer. */
    private static EditDevicesActivity devices(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_edit_devices, 0);
        return Steps.next(home, EditDevicesActivity.class);
    }

    /** The list row showing this device name. */
    private static View row(EditDevicesActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.list);
        // Rows appear only after the list has been filled, so the search waits for at least one
        // child.
        Steps.await(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.DeviceNameTxt)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test at once rather than returning null.
        throw new AssertionError("no row for " + name);
    }

    private static EditDeviceActivity modify(HomeActivity home, String name) {
        EditDevicesActivity screen = devices(home);
        row(screen, name).findViewById(R.id.buttonModify).performClick();
        EditDeviceActivity device = Steps.next(screen, EditDeviceActivity.class);
        // Settling lets the edit screen load the device's current values before a test reads or
        // changes them.
        Steps.settle();
        return device;
    }

    /**
     * Returns the first alarm of type 1 that the given account owns for that device, or null when
     * none exists.
     */
    private State.Alarm speedAlarm(State.Account owner, int deviceId) {
        for (State.Alarm a : state.alarms.values()) {
            if (a.accountId == owner.id && a.deviceId == deviceId && a.type == 1) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void renamingAMembersDeviceAndSettingAndClearingItsSpeedAlarm() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        HomeActivity home = Steps.annWithBob(ann, bob);

        EditDeviceActivity device = modify(home, "Bob");
        Steps.type(device, R.id.EditTextName, "Bobs car");
        // Clicking toggles the box, as a user tap would.
        device.findViewById(R.id.chkSpeedAlarm).performClick();
        Steps.type(device, R.id.EditSpeedLimit, "80");
        Steps.tap(device, R.string.btnSave);
        Steps.press(Steps.dialog(R.string.Device_Update_Success), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Bobs car", state.devices.get(bob.deviceId).name);
        // The alarm belongs to Ann, the account editing, and targets Bob's device.
        assertEquals(80f, speedAlarm(ann, bob.deviceId).speed, 0f);

        // The row is now found under the new name, which also shows the list was refreshed.
        EditDeviceActivity reopened = modify(home, "Bobs car");
        assertTrue(((CheckBox) reopened.findViewById(R.id.chkSpeedAlarm)).isChecked());
        assertEquals("80", ((EditText) reopened.findViewById(R.id.EditSpeedLimit)).getText().toString());
        // Unchecking and saving must delete the alarm on the server.
        reopened.findViewById(R.id.chkSpeedAlarm).performClick();
        Steps.tap(reopened, R.string.btnSave);
        Steps.press(Steps.dialog(R.string.Device_Update_Success), DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, speedAlarm(ann, bob.deviceId));

        // A third opening confirms that the cleared state is what loads.
        assertFalse(((CheckBox) modify(home, "Bobs car").findViewById(R.id.chkSpeedAlarm)).isChecked());
    }

    @Test
    public void renamingTwiceOnTheSameScreenKeepsTheLastName() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        EditDeviceActivity device = modify(Steps.annWithBob(ann, bob), "Bob");

        Steps.type(device, R.id.EditTextName, "Bobs car");
        Steps.tap(device, R.string.btnSave);
        Steps.press(Steps.dialog(R.string.Device_Update_Success), DialogInterface.BUTTON_POSITIVE);
        // The second rename is saved from the same screen without reopening it.
        Steps.type(device, R.id.EditTextName, "Bobs bike");
        Steps.tap(device, R.string.btnSave);
        Steps.press(Steps.dialog(R.string.Device_Update_Success), DialogInterface.BUTTON_POSITIVE);

        assertEquals("Bobs bike", state.devices.get(bob.deviceId).name);
        // The local name list is indexed like mDevicesIDs, so Bob's device ID locates his name.
        assertEquals("Bobs bike", GlobalSession.mDevicesNames.get(GlobalSession.mDevicesIDs.indexOf(String.valueOf(bob.deviceId))));
    }

    @Test
    public void aSpeedLimitOfTenOrLessIsRefused() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        EditDeviceActivity device = modify(Steps.annWithBob(ann, bob), "Bob");

        device.findViewById(R.id.chkSpeedAlarm).performClick();
        // Ten is the boundary case and must be refused.
        Steps.type(device, R.id.EditSpeedLimit, "10");
        Steps.tap(device, R.string.btnSave);
        Steps.settle();

        assertEquals(device.getString(R.string.InvalidSpeedValueError),
                ((EditText) device.findViewById(R.id.EditSpeedLimit)).getError().toString());
        // A refused limit must create no alarm on the server.
        assertEquals(null, speedAlarm(ann, bob.deviceId));
    }

    @Test
    public void deletingTheConnectionToAMembersDeviceKeepsTheOthersAsTheyWere() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob"), cid = Steps.newAccount("Cid");
        State.Group family = state.groupsOf(ann).get(0);
        // Bob joins with location sharing turned off on his membership, which Cid's entry must not
        // pick up later.
        state.setShared(state.join(family, bob), false);
        state.join(family, cid);
        HomeActivity home = Steps.signIn(ann);
        Steps.pickGroup(home, family);
        EditDevicesActivity screen = devices(home);

        row(screen, "Bob").findViewById(R.id.buttonDelete).performClick();
        Steps.press(Steps.dialog(R.string.Device_Delete_Confirmation), DialogInterface.BUTTON_POSITIVE);
        Steps.press(Steps.dialog(R.string.Device_Deleted_Success), DialogInterface.BUTTON_POSITIVE);

        // Deletion records Bob's device in Ann's hidden devices.
        assertTrue(ann.hiddenDevices.contains(bob.deviceId));
        // Cid's position in the parallel lists is looked up by ID, since the deletion may have
        // shifted it.
        int left = GlobalSession.mDevicesIDs.indexOf(String.valueOf(cid.deviceId));
        assertEquals("Cid", GlobalSession.mDevicesNames.get(left));
        assertTrue("Cid still shares", GlobalSession.mDevicesIsLocationShared.get(left));
        HomeActivity back = Steps.next(screen, HomeActivity.class);
        Steps.settle();
        // Back on home, the strip holds two children after Bob's device is gone.
        assertEquals(2, ((ViewGroup) back.findViewById(R.id.filesScrollerLayout)).getChildCount());
    }
}
