/*
 * Robolectric tests edit the signed-in account's profile on the real screens. They cover name,
 * email, phone and photo, changing the password, and opening the profile after a location job has
 * run. Each profile opening goes through the home drawer and waits until the server's data has
 * loaded. The photo helper plays the gallery and crop activities by feeding results back through
 * Robolectric shadows. The password dialog's fields are found by their hints.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import de.welsaza.mo.pe.countryPicker.CountryCodePicker;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditAccountActivityTest {

    @Test
    public void anEditedProfileIsSavedAndShownAgain() throws IOException {
        State.Account gus = Steps.newAccount("Gus");
        HomeActivity home = Steps.signIn(gus);
        EditAccountActivity edit = openProfile(home, gus);
        // The counter keeps the new address unique among accounts on the server.
        String email = "gustav" + Steps.SERVER.state.next() + "@example.com";

        Steps.type(edit, R.id.EditTextName, "Gustav");
        Steps.type(edit, R.id.EditTextDeviceEmail, email);
        Steps.choose(edit.findViewById(R.id.ccp), "Germany");
        // With Germany chosen, 1701234567 should be stored as +491701234567.
        Steps.type(edit, R.id.EditTextDevicePhone, "1701234567");
        pickPhoto(edit);
        Steps.tap(edit, R.string.btnSave);

        Steps.dialog(R.string.Account_Update_Success);
        Steps.tap(edit, R.string.btn_email_pass);   // the password is mailed to the new address
        Steps.press(Steps.dialog(R.string.SendPass2UrEmail), DialogInterface.BUTTON_POSITIVE);
        Steps.dialog(R.string.Forget_Pass_Success);
        assertEquals("Gustav", gus.name);
        assertEquals(email, gus.email);
        assertEquals("+491701234567", gus.phone);
        // The uploaded photo must exist in the server's photo store under the account's new photo
        // ID.
        assertNotNull(Steps.SERVER.state.photos.get(gus.photoId));
        // GlobalSession keeps parallel lists, so the local device's position in mDevicesIDs
        // selects its entry in mDevicesPhotos.
        assertEquals(gus.photoId, GlobalSession.mDevicesPhotos.get(GlobalSession.mDevicesIDs.indexOf(GlobalSession.mLocalDeviceID)));
        // Opening the profile a second time proves the saved values come back from the server, not
        // from the old screen.
        EditAccountActivity again = openProfile(home, gus);
        assertEquals("Gustav", ((EditText) again.findViewById(R.id.EditTextName)).getText().toString());
        assertEquals("+491701234567", ((CountryCodePicker) again.findViewById(R.id.ccp)).getFullNumberWithPlus());
    }

    @Test
    public void aChangedPasswordSignsInAndTheOldOneNoLonger() {
        State.Account hal = Steps.newAccount("Hal");
        EditAccountActivity edit = openProfile(Steps.signIn(hal), hal);

        Steps.tap(edit, R.string.btnChangePass);
        // The change-password dialog is the latest alert shown, and its fields are told apart only
        // by their hints.
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        field(change.getWindow().getDecorView(), edit.getString(R.string.OldPass)).setText("secret123");
        field(change.getWindow().getDecorView(), edit.getString(R.string.NewPass)).setText("changed456");
        Steps.press(change, DialogInterface.BUTTON_POSITIVE);

        Steps.dialog(R.string.AccountPass_Update_Success);
        assertEquals("changed456", hal.password);
        // Locally saved credentials are kept as email and password joined by a semicolon.
        assertEquals(hal.email + ";changed456", StaticFunctions.GETSavedU_P(edit));
        // A fresh login screen checks that the old password no longer works.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Steps.type(login, R.id.EditTextDeviceEmail, hal.email);
        Steps.type(login, R.id.EditTextPass, "secret123");
        Steps.tap(login, R.string.btn_login);
        EditText email = login.findViewById(R.id.EditTextDeviceEmail);
        // The failed login shows up as an error on the email field, set asynchronously.
        Steps.await(() -> email.getError() != null);
        Steps.type(login, R.id.EditTextPass, "changed456");
        Steps.tap(login, R.string.btn_login);
        // The new password must reach home.
        Steps.next(login, HomeActivity.class);
    }

    @Test
    public void theProfileOpensAfterTheLocationJobEmptiedTheDeviceListAndLetsGoOfItsReceiverWhenClosed() {
        State.Account ida = Steps.newAccount("Ida");
        HomeActivity home = Steps.signIn(ida);
        Steps.settle();
        StaticFunctions.GetLocalDevice_ID_Name(home);   // as the location job does before it reports a triggered alarm

        // The profile screen is built directly, and must still load the account's email even with
        // the device list emptied.
        ActivityController<EditAccountActivity> screen = Robolectric.buildActivity(EditAccountActivity.class).setup();
        EditText email = screen.get().findViewById(R.id.EditTextDeviceEmail);
        Steps.await(() -> ida.email.contentEquals(email.getText()));
        screen.destroy();
        // After destroy the screen must hold no registered receivers.
        assertEquals(0, Steps.receiversOf(screen.get()));
    }

    /** Drawer "Edit account", then waits until the screen shows the account from the server. */
    private static EditAccountActivity openProfile(HomeActivity home, State.Account account) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_edit_account, 0);
        EditAccountActivity edit = Steps.next(home, EditAccountActivity.class);
        EditText email = edit.findViewById(R.id.EditTextDeviceEmail);
        // The fields fill in asynchronously, so a matching email shows that the server data has
        // arrived.
        Steps.await(() -> account.email.contentEquals(email.getText()));
        return edit;
    }

    /** Change photo → Choose from gallery → a picture → the crop app hands back the cropped one, a file the media store knows. */
    private static void pickPhoto(EditAccountActivity edit) throws IOException {
        Steps.tap(edit, R.string.btn_change_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The gallery request is taken from the queue of started activities so that its result can
        // be sent back to the screen.
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        // Receiving the gallery result makes the screen start a crop activity, which is taken
        // next.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        File file = new File(edit.getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 256×256 PNG is written to the cache so that the screen has an image file to
            // read.
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri cropped = Uri.parse("content://gallery.test/images/2");
        // The cursor answers any column with the file path, with column index 0 and a first row
        // always present, so resolving the cropped URI leads to the file written above.
        shadowOf(edit.getContentResolver()).setCursor(cropped, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return file.getPath(); }
            @Override public void close() { }
        });
        // Delivering the crop result is the step that sets the new photo on the screen.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
    }

    /**
     * Searches depth first for the first EditText whose hint matches; it returns null when nothing
     * matches, so a caller would then fail with a null pointer.
     */
    private static EditText field(View v, String hint) {
        if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
