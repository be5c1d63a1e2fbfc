package de.welsaza.mo.pe.activities;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoricalPathActivityTest {

    /** Yesterday 10:00 in the phone's zone. */
    private static long yesterdayAtTen() {
        Calendar c = Calendar.getInstance();
        // Going back one calendar day before fixing the clock fields gives yesterday at exactly
        // 10:00:00.000, also across the start of a month or year.
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Signs in, makes the own first group active in Home's group list, opens the history. */
    private static HistoricalPathActivity open(State.Account who, String mate) {
        HomeActivity home = Steps.signIn(who);
        // Only whether mate is null matters; its text is never used. With a mate, the account's
        // first group is made active before the history button is pressed.
        if (mate != null)
            Steps.pickGroup(home, Steps.SERVER.state.groupsOf(who).get(0));
        home.findViewById(R.id.btnHistory).performClick();
        return Steps.next(home, HistoricalPathActivity.class);
    }

    private static void pickTime(HistoricalPathActivity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        // The click opens a time picker as the newest dialog; setting the time and pressing OK
        // writes it into the field.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        Steps.press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    private static void pickDevice(HistoricalPathActivity screen, String name) {
        screen.findViewById(R.id.DeviceNameTxt).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row index is looked up by name in GlobalSession.mDevicesNames, so the name must be
        // listed there; idling afterwards runs what the click posted.
        items.performItemClick(null, GlobalSession.mDevicesNames.indexOf(name), 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aMembersPathForTheSpanIsDrawnWithNumberedMarkers() {
        State st = Steps.SERVER.state;
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        st.join(st.groupsOf(ann).get(0), bob);
        long ten = yesterdayAtTen();
        // Twelve fixes one minute apart from 10:00, latitude rising by 0.001 each: 52.500 at
        // 10:00, 52.501 at 10:01, up to 52.511 at 10:11.
        for (int i = 0; i < 12; i++)
            st.addLocation(st.devices.get(bob.deviceId), "gps", 52.5 + i * 0.001, 13.4, ten + i * 60000L);
        st.addLocation(st.devices.get(bob.deviceId), "gps", 48.1, 11.5, ten + 3600000L);   // after the span
        HistoricalPathActivity history = open(ann, "Bob");

        ((Spinner) history.findViewById(R.id.drpDay)).setSelection(1);
        pickTime(history, R.id.StartTimeTxt, 9, 55);
        pickTime(history, R.id.EndTimeTxt, 10, 30);
        pickDevice(history, "Bob");
        Steps.tap(history, R.string.btn_show_path);

        GoogleMap map = ((SupportMapFragment) history.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Steps.await(() -> map.getMarkers().size() > 0);
        // Twelve fixes give twelve markers and twelve polylines; the first polyline runs from the
        // first fix, 52.5, to the second, 52.501.
        assertEquals(12, map.getMarkers().size());
        assertEquals(12, map.getPolylines().size());
        assertEquals(52.5, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
        assertEquals(52.501, map.getPolylines().get(0).getPoints().get(1).latitude, 1e-9);
        // The twelfth marker, for 10:11, has a title ending in that 12-hour time; the title also
        // serves as the failure message.
        assertTrue(map.getMarkers().get(11).getTitle(), map.getMarkers().get(11).getTitle().endsWith("10:11:00 AM"));
    }

    @Test
    public void anEndBeforeTheStartIsRefusedAndAnEmptySpanShowsNoPath() {
        State.Account ann = Steps.newAccount("Ann");
        HistoricalPathActivity history = open(ann, null);
        ((Spinner) history.findViewById(R.id.drpDay)).setSelection(1);
        pickDevice(history, "Ann");

        // 10:30 to 10:00 ends before it starts, so sending puts the EndDateGStartDate error on the
        // end field and the map section stays hidden.
        pickTime(history, R.id.StartTimeTxt, 10, 30);
        pickTime(history, R.id.EndTimeTxt, 10, 0);
        Steps.tap(history, R.string.btn_show_path);
        assertEquals(history.getString(R.string.EndDateGStartDate), ((EditText) history.findViewById(R.id.EndTimeTxt)).getError());
        assertEquals(View.GONE, history.findViewById(R.id.mapFormLinearLayout).getVisibility());

        // 10:30 to 11:00 is a valid span, but Ann has no fix in it, so the no-path dialog shows
        // and the search form stays visible.
        pickTime(history, R.id.EndTimeTxt, 11, 0);
        Steps.tap(history, R.string.btn_show_path);
        Steps.press(Steps.dialog(R.string.no_historical_path_available), DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.searchFormLinearLayout).getVisibility());
    }

    @Test
    public void aMemberHiddenFromTheGroupMeanwhileIsRefusedByTheServer() {
        State st = Steps.SERVER.state;
        State.Account ann = Steps.newAccount("Ann"), bob = Steps.newAccount("Bob");
        State.Group family = st.groupsOf(ann).get(0);
        st.join(family, bob);
        st.addLocation(st.devices.get(bob.deviceId), "gps", 52.5, 13.4, yesterdayAtTen());
        HistoricalPathActivity history = open(ann, "Bob");
        // Bob stops sharing only after the screen is open, so he can still be picked and the
        // refusal comes back from the server.
        st.setShared(st.member(family.id, bob.id), false);

        ((Spinner) history.findViewById(R.id.drpDay)).setSelection(1);
        pickTime(history, R.id.StartTimeTxt, 9, 0);
        pickTime(history, R.id.EndTimeTxt, 11, 0);
        pickDevice(history, "Bob");
        Steps.tap(history, R.string.btn_show_path);

        Steps.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The expected message fills the template's (VAR1) with the member's name and (VAR2) with
        // the group's name.
        assertEquals(history.getString(R.string.UserInvisibleToGroup).replace("(VAR1)", "Bob").replace("(VAR2)", family.name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        GoogleMap map = ((SupportMapFragment) history.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(0, map.getMarkers().size());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        pickDevice(history, "Bob");   // from now on the picker refuses Bob
        Steps.dialog(R.string.UserIsInvisibleToGroup);
    }

    @Test
    public void daysBeforeYesterdayNeedPremium() {
        HistoricalPathActivity history = open(Steps.newAccount("Ann"), null);
        Spinner day = history.findViewById(R.id.drpDay);

        day.setSelection(2);
        // Index 2 lies before yesterday; declining the premium dialog must put the spinner back to
        // index 0.
        Steps.press(Steps.dialog(R.string.two_days_only), DialogInterface.BUTTON_NEGATIVE);

        assertEquals(0, day.getSelectedItemPosition());
    }

    @Test
    public void backOpensTheMapOnceAndTheClosedScreenKeepsNoReceiver() {
        Steps.signIn(Steps.newAccount("Ann"));
        ActivityController<HistoricalPathActivity> screen = Robolectric.buildActivity(HistoricalPathActivity.class).setup();

        shadowOf(screen.get()).clearNextStartedActivities();   // what opening the screen started
        // With those starts cleared, going back must start exactly one screen.
        assertEquals(1, Steps.backStarts(screen.get()));
        screen.destroy();
        assertEquals(0, Steps.receiversOf(screen.get()));
    }
}
