package de.welsaza.mo.pe;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import de.welsaza.mo.pe.activities.HomeActivity;
import de.welsaza.mo.pe.activities.LoginActivity;
import de.welsaza.mo.pe.customClasses.ImgTextSpinnerClass;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.broadcastReceivers.Alarm_KeepConnectedService;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import standin.State;
import standin.WebServiceStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as a user would: the web service stand-in, started once per test JVM on a free loopback port with
 * the app pointed at it, and the steps of using the screens.
 */
public final class Steps {
    public static final WebServiceStandIn SERVER = WebServiceStandIn.start(0);

    static {
        System.setProperty("pe.server", SERVER.url());
    }

    /** Robolectric's switch for spinners that tell their listener at the next layout (see asOnADevice). */
    private static final String REAL_SPINNER_SELECTION = "robolectric.useRealSpinnerSelection";

    private Steps() {
    }

    /** Runs the main looper (AsyncTasks post their results to it) until the condition holds, for 40 s at most. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the activity starts the expected one (passing over others it starts, such as settings), then opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null
                && started[0].getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Types into the screen's field with that id. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Picks the spinner row (a country in the country code picker, say) that starts with this text. */
    public static void choose(Spinner spinner, String rowStart) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().startsWith(rowStart)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no row " + rowStart);
    }

    /** Taps the visible view that shows this text (a button's word). */
    public static void tap(Activity screen, int textId) {
        View v = find(screen.getWindow().getDecorView(), screen.getString(textId), false);
        assertNotNull("no view shows " + screen.getString(textId), v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, String text, boolean part) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && (part ? ((TextView) v).getText().toString().contains(text)
                : text.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text, part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the newest showing dialog (platform or AppCompat, of any screen) that shows this text, and returns it. */
    public static Dialog dialog(int textId) {
        final Dialog[] shown = new Dialog[1];
        await(() -> {
            for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0 && shown[0] == null; i--) {
                Dialog d = ShadowDialog.getShownDialogs().get(i);
                if (d.isShowing() && find(d.getWindow().getDecorView(), d.getContext().getString(textId), true) != null) {
                    shown[0] = d;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** Presses a dialog's button: DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. */
    public static void press(Dialog dialog, int which) {
        int[] ids = {android.R.id.button3, android.R.id.button2, android.R.id.button1};
        dialog.findViewById(ids[which + 3]).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks this item in the home screen's drawer menu. */
    public static void drawer(HomeActivity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Fires the scheduled alarm of this receiver as the AlarmManager would when it is due. */
    public static void alarm(Class<?> receiver) {
        ShadowAlarmManager.ScheduledAlarm due = scheduledAlarm(receiver);
        assertNotNull("no alarm scheduled for " + receiver.getSimpleName(), due);
        shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).fireAlarm(due);
        ShadowLooper.idleMainLooper();
    }

    /** The alarm scheduled for this receiver, or null when there is none. */
    public static ShadowAlarmManager.ScheduledAlarm scheduledAlarm(Class<?> receiver) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return a;
            }
        return null;
    }

    /** A new account on the stand-in, as another phone would have made it, with a unique e-mail. */
    public static State.Account newAccount(String name) {
        return SERVER.state.createAccount(name, name.toLowerCase() + SERVER.state.next() + "@example.com", "secret123", "+4915112345");
    }

    /** Signs this phone in as the user would: e-mail and password on the sign-in screen, then moving the account here. */
    public static HomeActivity signIn(State.Account account) {
        forgetEarlierTests();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.EditTextDeviceEmail, account.email);
        type(login, R.id.EditTextPass, account.password);
        tap(login, R.string.btn_login);
        press(dialog(R.string.Login_Used_By_Other_Device), DialogInterface.BUTTON_POSITIVE);
        return next(login, HomeActivity.class);
    }

    /** Waits until the background tasks started so far have run and the screen has shown their results. */
    public static void settle() {
        CountDownLatch reached = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(reached::countDown);
        await(() -> reached.getCount() == 0);
    }

    /** Picks the group in the map screen's drop-down and waits until the map shows its members. */
    public static void pickGroup(HomeActivity home, State.Group group) {
        selectGroup(home, group.name);
        await(() -> StaticFunctions.Get_Active_Group(home).getID().equals(String.valueOf(group.id)));
        settle();
    }

    /**
     * Picks the row showing this name in the map screen's group drop-down (drpGroups): a group, or the rows that open
     * "create group" and "join group". Waits for nothing that the row starts (pickGroup waits for the group's members).
     */
    public static void selectGroup(HomeActivity home, String name) {
        Spinner groups = home.findViewById(R.id.drpGroups);
        for (int i = 0; i < groups.getCount(); i++) {
            if (name.equals(((ImgTextSpinnerClass) groups.getItemAtPosition(i)).getTitle())) {
                groups.setSelection(i);
                if (Boolean.getBoolean(REAL_SPINNER_SELECTION)) {
                    // asOnADevice: the next frame lays the spinner out, which tells the screen
                    groups.measure(View.MeasureSpec.makeMeasureSpec(groups.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(groups.getHeight(), View.MeasureSpec.EXACTLY));
                    groups.layout(groups.getLeft(), groups.getTop(), groups.getRight(), groups.getBottom());
                }
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no group " + name);
    }

    /** Ann and Bob share Ann's group; Ann's phone shows the group. */
    public static HomeActivity annWithBob(State.Account ann, State.Account bob) {
        State.Group family = SERVER.state.groupsOf(ann).get(0);
        SERVER.state.join(family, bob);
        HomeActivity home = signIn(ann);
        pickGroup(home, family);
        return home;
    }

    /**
     * A rule for tests that keep the map screen open behind others. Spinners tell their listener of a new selection after
     * the next layout, as on a device, not at once inside setSelection (Robolectric's default, which reaches the old
     * listener when a screen refills a spinner and sets its listener afterwards, as HomeActivity.fillDrpGroups does).
     * After the test it waits for the background work still queued, so that it cannot land in the next test's session.
     */
    public static TestRule asOnADevice() {
        return new ExternalResource() {
            @Override
            protected void before() {
                System.setProperty(REAL_SPINNER_SELECTION, "true");
            }

            @Override
            protected void after() {
                System.clearProperty(REAL_SPINNER_SELECTION);
                settle();
            }
        };
    }

    /**
     * Drops the local broadcast manager of earlier tests in this JVM: a static singleton that Robolectric does not reset,
     * which would keep the earlier screens' receivers (and their application's files) and hand them this test's broadcasts.
     */
    public static void forgetEarlierTests() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Types into the (only) text field of a dialog, such as a password or name prompt. */
    public static void typeIn(Dialog dialog, String text) {
        EditText field = field(dialog.getWindow().getDecorView());
        assertNotNull("no field in the dialog", field);
        field.setText(text);
    }

    private static EditText field(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The map screen's strip button (filesScrollerLayout) of a member without photo: it shows the name's first two letters. */
    public static View deviceButton(ViewGroup strip, String letters) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            View button = ((ViewGroup) ((ViewGroup) strip.getChildAt(i)).getChildAt(0)).getChildAt(0);
            if (letters.contentEquals(((TextView) button).getText())) {
                return button;
            }
        }
        return null;
    }

    /** The first battery job (Alarm_KeepConnectedService) after signing in, which only moves the phone's alarm-stream stamp to the server's clock. */
    public static void firstBatteryRun() {
        if (!GlobalSession.Alarm_StampDate.contains(".")) {
            alarm(Alarm_KeepConnectedService.class);
            await(() -> GlobalSession.Alarm_StampDate.contains("."));
        }
    }

    /** Presses the back key once (down, then up) and counts the screens that this starts. */
    public static int backStarts(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        int started = 0;
        while (shadowOf(screen).getNextStartedActivity() != null) started++;
        return started;
    }

    /** How many receivers that this screen (or an object of it) registered the local broadcast manager still holds. */
    public static int receiversOf(Activity screen) {
        Map<BroadcastReceiver, ?> held = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(screen.getApplicationContext()), "mReceivers");
        int count = 0;
        for (BroadcastReceiver r : held.keySet()) {
            for (Field f : r.getClass().getDeclaredFields()) {
                if (f.getName().startsWith("this$") && ReflectionHelpers.getField(r, f.getName()) == screen) count++;
            }
        }
        return count;
    }
}
