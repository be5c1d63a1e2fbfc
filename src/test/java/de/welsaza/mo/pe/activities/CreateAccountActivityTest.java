/*
 * Robolectric tests create an account from the login screen and check the result on the server and
 * in the app's saved session. A successful sign-up passes through the splash screen to home with a
 * default group made active. Another case checks that an email already in use is refused and that
 * the form stays open. A form-filling helper and a depth-first button search are shared by both
 * tests.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    @Test
    public void aNewAccountReachesTheMapWithItsDefaultGroup() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Steps.tap(login, R.string.btn_new_account);
        CreateAccountActivity create = Steps.next(login, CreateAccountActivity.class);
        // The server's counter makes the address unique, so it cannot match an account made
        // earlier.
        String email = "eve" + Steps.SERVER.state.next() + "@example.com";

        fill(create, "Eve", email);
        tapButton(create.getWindow().getDecorView(), create.getString(R.string.btn_new_account));

        // A new account goes through the splash screen before home opens.
        HomeActivity home = Steps.next(Steps.next(create, SplashScreenActivity.class), HomeActivity.class);
        State.Account eve = Steps.SERVER.state.byEmail(email);
        assertEquals("Eve", eve.name);
        // The stored phone is the country code for Germany, +49, joined to the typed local number
        // 15112345678, giving +4915112345678.
        assertEquals("+4915112345678", eve.phone);
        State.Group family = Steps.SERVER.state.groupsOf(eve).get(0);
        assertEquals(home.getString(R.string.defaultGroupName), family.name);
        // The app's locally saved active group and device ID must match what the server created.
        assertEquals(String.valueOf(family.id), StaticFunctions.Get_Active_Group(home).getID());
        assertEquals(String.valueOf(eve.deviceId), StaticFunctions.FillDeviceID(home));
    }

    @Test
    public void anEmailInUseIsRefused() {
        State.Account fay = Steps.newAccount("Fay");
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();

        fill(create, "Fay", fay.email);
        tapButton(create.getWindow().getDecorView(), create.getString(R.string.btn_new_account));

        Steps.dialog(R.string.Account_Update_Email_Phone_Repeated);
        // On refusal the screen stays open for correction.
        assertFalse(create.isFinishing());
        // Fay still has only her original group, so the refused attempt created none on the
        // server.
        assertEquals(1, Steps.SERVER.state.groupsOf(fay).size());
    }

    private static void fill(Activity create, String name, String email) {
        Steps.type(create, R.id.EditTextName, name);
        Steps.type(create, R.id.EditTextDeviceEmail, email);
        Steps.type(create, R.id.EditTextPass, "secret123");
        // The country picker is set by its display name, not by a dialling code.
        Steps.choose(create.findViewById(R.id.ccp), "Germany");
        Steps.type(create, R.id.EditTextDevicePhone, "15112345678");
    }

    /** The toolbar shows the same words as the button, so the button is looked for by its kind. */
    private static boolean tapButton(View v, String text) {
        // The search goes depth first and clicks only the first Button whose text matches,
        // returning performClick's result. Views that are not ViewGroups end the loop at once
        // because its condition checks the type.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tapButton(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        // False tells the caller's loop to go on with the next sibling.
        return false;
    }
}
