package de.welsaza.mo.pe.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import standin.State;

import static de.welsaza.mo.pe.activities.ZoneSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarms list and the new-alarm screen of its floating button. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsActivityTest {

    /** Ann's phone signed in with Bob in her active group, on her alarms list. */
    static AlarmsActivity annsAlarms(State.Account ann, State.Account bob) {
        // Signs Ann in with Bob joined to her first group and that group picked, so Bob can be
        // chosen as the device in the alarm screens.
        Steps.annWithBob(ann, bob);
        return Robolectric.buildActivity(AlarmsActivity.class).setup().get();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theAccountsAlarmsAreListedWithTheirKindsAndOneIsDeleted() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        State.Zone home = Steps.SERVER.state.createZone(ann, "Home", "Main St 1", "(52.52,13.40)", 500);
        State.Alarm entered = Steps.SERVER.state.addAlarm(ann, bob.deviceId, 5, 0, home.id);
        // This alarm has a speed of 80 and no zone, while the first one has the zone and no speed.
        Steps.SERVER.state.addAlarm(ann, bob.deviceId, 1, 80, 0);

        AlarmsActivity alarms = annsAlarms(ann, bob);
        Steps.await(() -> rows(alarms).getChildCount() == 2);
        View first = rows(alarms).getChildAt(0), second = rows(alarms).getChildAt(1);
        assertEquals(alarms.getString(R.string.alarm_type_5) + " Home Bob", text(first, R.id.AlarmTypeTxt) + " " + text(first, R.id.AlarmZoneTxt) + " " + text(first, R.id.DeviceNameTxt));
        // The speed is shown as a decimal, so 80 appears as "80.0".
        assertEquals(alarms.getString(R.string.alarm_type_1) + " 80.0", text(second, R.id.AlarmTypeTxt) + " " + text(second, R.id.Speed));
        assertEquals(View.VISIBLE, second.findViewById(R.id.lnrSpeed).getVisibility());

        first.findViewById(R.id.buttonDelete).performClick();
        Steps.press(Steps.dialog(R.string.Alarm_Delete_Confirmation), DialogInterface.BUTTON_POSITIVE);
        // Waiting for the success dialog makes sure the delete request has come back before the
        // list is checked.
        Steps.dialog(R.string.Alarm_Deleted_Success);

        assertEquals(1, rows(alarms).getChildCount());
        assertEquals(alarms.getString(R.string.alarm_type_1), text(rows(alarms).getChildAt(0), R.id.AlarmTypeTxt));
        assertFalse(Steps.SERVER.state.alarms.containsKey(entered.id));
        shadowOf(alarms).clearNextStartedActivities();   // what opening the screen started
        assertEquals(1, Steps.backStarts(alarms));
    }

    /** Taps the floating button and picks the device with this name and the alarm type at this position. */
    static AlarmActivity newAlarm(AlarmsActivity alarms, String device, int type) {
        alarms.findViewById(R.id.fab).performClick();
        AlarmActivity alarm = Steps.next(alarms, AlarmActivity.class);
        Spinner devices = alarm.findViewById(R.id.drpDevice);
        // There is no break, so when several rows match, the last one stays selected.
        for (int i = 0; i < devices.getCount(); i++)
            if (devices.getItemAtPosition(i).equals(device)) devices.setSelection(i);
        ((Spinner) alarm.findViewById(R.id.drpAlarmType)).setSelection(type);
        // The condition already holds, so await only idles the main looper once, which delivers
        // both selections to the screen.
        Steps.await(() -> true);
        return alarm;
    }

    @Test
    public void aSpeedAlarmAddedFromTheFloatingButtonIsListed() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        AlarmActivity alarm = newAlarm(annsAlarms(ann, bob), "Bob", 0);

        Steps.type(alarm, R.id.EditSpeedLimit, "90");
        Steps.tap(alarm, R.string.btnSave);

        // Saving goes back to a new alarms list.
        AlarmsActivity list = Steps.next(alarm, AlarmsActivity.class);
        Steps.await(() -> rows(list).getChildCount() == 1);
        assertEquals("Bob 90.0", text(rows(list).getChildAt(0), R.id.DeviceNameTxt) + " " + text(rows(list).getChildAt(0), R.id.Speed));
        assertTrue(Steps.SERVER.state.alarms.values().stream().anyMatch(a -> a.deviceId == bob.deviceId && a.type == 1 && a.speed == 90));
    }

    @Test
    public void aSpeedLimitOfTenIsRefused() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        AlarmActivity alarm = newAlarm(annsAlarms(ann, bob), "Bob", 0);

        Steps.type(alarm, R.id.EditSpeedLimit, "10");
        Steps.tap(alarm, R.string.btnSave);

        assertEquals(alarm.getString(R.string.InvalidSpeedValueError), ((TextView) alarm.findViewById(R.id.EditSpeedLimit)).getError().toString());
        assertFalse(alarm.isFinishing());
        assertTrue(Steps.SERVER.state.alarms.values().stream().noneMatch(a -> a.accountId == ann.id));
    }

    @Test
    public void aZoneAlarmLeadsToANewZone() {
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        AlarmActivity alarm = newAlarm(annsAlarms(ann, bob), "Bob", 1);

        Steps.tap(alarm, R.string.btn_add_zone);

        ZoneActivity zone = Steps.next(alarm, ZoneActivity.class);
        assertEquals("", ((TextView) zone.findViewById(R.id.ZoneNameTxt)).getText().toString());
    }
}
