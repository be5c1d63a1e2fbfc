/*
 * Covers the sign-in screen against the shared server state. A good sign-in lands on the home map
 * with this phone's device saved, while a wrong password and a malformed e-mail each mark the
 * fields with an error. The tests also cover the forgot-password dialogs, receiver cleanup after
 * destroy, and logging out so that a later splash sends the user back to sign-in. Steps helpers
 * type, tap, wait and follow started activities, and the values the app saved are read through
 * StaticFunctions and GlobalSession.
 */
package de.welsaza.mo.pe.activities;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signingInOnANewPhoneReachesTheMapWithTheOwnDevice() {
        State.Account ann = Steps.newAccount("Ann");

        HomeActivity home = Steps.signIn(ann);

        LinearLayout devices = home.findViewById(R.id.filesScrollerLayout);
        // A fresh account owns only this phone's device, so exactly one row is listed.
        assertEquals(1, devices.getChildCount());
        assertEquals(String.valueOf(ann.deviceId), GlobalSession.mLocalDeviceID);
        // the account was moved to this phone: the stand-in's device is the one the app saved
        assertEquals(String.valueOf(Steps.SERVER.state.byEmail(ann.email).deviceId), StaticFunctions.FillDeviceID(home));
        // Credentials are stored as one string: the e-mail, a semicolon, then the password.
        assertEquals(ann.email + ";" + ann.password, StaticFunctions.GETSavedU_P(home));
        // The saved account is the server's numeric id, kept as text.
        assertEquals(String.valueOf(ann.id), StaticFunctions.GETAccount(home));
    }

    @Test
    public void aWrongPasswordMarksTheFields() {
        State.Account bob = Steps.newAccount("Bob");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Steps.type(login, R.id.EditTextDeviceEmail, bob.email);
        Steps.type(login, R.id.EditTextPass, "wrong1234");

        Steps.tap(login, R.string.btn_login);

        EditText email = login.findViewById(R.id.EditTextDeviceEmail);
        // The error is set only when the server's answer comes back, so the test waits for it
        // before comparing.
        Steps.await(() -> email.getError() != null);
        assertEquals(login.getString(R.string.Invalid_UserName_Pass), email.getError().toString());
        // Both fields carry the same message, so neither the e-mail nor the password is singled
        // out.
        assertEquals(login.getString(R.string.Invalid_UserName_Pass),
                ((EditText) login.findViewById(R.id.EditTextPass)).getError().toString());
    }

    @Test
    public void aMalformedEmailIsRefusedWithoutACall() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Steps.type(login, R.id.EditTextDeviceEmail, "ann.example.com");
        Steps.type(login, R.id.EditTextPass, "secret123");

        Steps.tap(login, R.string.btn_login);

        assertEquals(login.getString(R.string.Invalid_UserName_Pass),
                ((EditText) login.findViewById(R.id.EditTextDeviceEmail)).getError().toString());
        // mTask1 staying null shows that the format check stopped the tap before any sign-in task
        // was created.
        assertNull("no sign-in call", login.mTask1);
        Steps.tap(login, R.string.btn_forgot_pass);   // needs a valid e-mail too
        // Without a valid e-mail the forgot-password tap opens no dialog either.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgotPasswordSendsItByEmail() {
        State.Account cid = Steps.newAccount("Cid");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Steps.type(login, R.id.EditTextDeviceEmail, cid.email);

        Steps.tap(login, R.string.btn_forgot_pass);
        // The first dialog asks to send the password to the e-mail; confirming it makes the
        // request whose success dialog is looked for next.
        Steps.press(Steps.dialog(R.string.SendPass2UrEmail), DialogInterface.BUTTON_POSITIVE);

        Steps.dialog(R.string.Forget_Pass_Success);
    }

    @Test
    public void aClosedSignInScreenKeepsNoReceiver() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();

        login.destroy();

        // Zero means every receiver the screen registered was removed on destroy; a leak would
        // leave the count above zero.
        assertEquals(0, Steps.receiversOf(login.get()));
    }

    @Test
    public void loggingOutReturnsToSignInAndTheNextStartAsksAgain() {
        HomeActivity home = Steps.signIn(Steps.newAccount("Dan"));

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Steps.press(Steps.dialog(R.string.VerifyLogOut), DialogInterface.BUTTON_POSITIVE);

        // Logout leads to sign-in, and a freshly built splash also goes there, so the saved
        // credentials no longer sign in on their own.
        Steps.next(home, LoginActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Steps.next(splash, LoginActivity.class);
    }
}
