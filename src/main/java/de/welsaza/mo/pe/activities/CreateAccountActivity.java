/*
 * Signs a new user up. It collects a name, e-mail, password, a phone number with country code and
 * an optional photo, checks them, and sends them in one AsyncCallTasks run. The photo goes from
 * btnChoosePhoto_click through the gallery to onActivityResult, which leaves a 256-pixel square in
 * mPhoto; btnCreateAccount_click turns it into PNG bytes if present. done parses the reply, and on
 * a valid one SaveNewAccount stores the credentials, account, device and groups before
 * SplashScreenActivity starts and this screen finishes. Every other reply leaves the screen open
 * so the user can try again.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.countryPicker.CountryCodePicker;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;
import de.welsaza.mo.pe.utilities.WidgetValidation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Sign-up screen opened from LoginActivity.CreateAccount. The fields are checked as
 * EditAccountActivity checks them, then AsyncCallTasks "CreateNewAccount" is run (it already
 * writes MCLID). A reply "AccountID;DeviceID;GroupID" is kept as a sign-in keeps it and the app
 * goes on through SplashScreenActivity, which signs in and opens HomeActivity.
 */
public class CreateAccountActivity extends AppCompatActivity implements TasksCallback {
    /** Request code of the gallery pick, the same number EditAccountActivity uses for it. */
    static final int PICK_PHOTO = 111;
    /** Side of the square photo sent to the server, as EditAccountActivity's crop (256x256). */
    static final int PHOTO_SIZE = 256;

    /**
     * mEditTextPhonNo is registered with ccp in onCreate, and the number that is sent is read back
     * from ccp, not from the field.
     */
    EditText mNameText, mEmailText, mPassText, mEditTextPhonNo;
    CountryCodePicker ccp;
    ImageView imgView;
    LinearLayout lnrNoInternet, loading_progress, lnrBlock;
    BroadcastReceiver mInternetBroadcastReceiver;
    /**
     * The running sign-up. While it is pending or running, further taps on the button are ignored.
     */
    AsyncCallTasks mTask = null;
    /** The picked photo, already scaled; null while the default picture is shown. */
    Bitmap mPhoto = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_create_account);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
            loading_progress = (LinearLayout) findViewById(R.id.loading_progress);
            lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);
            imgView = (ImageView) findViewById(R.id.imgView);
            mNameText = (EditText) findViewById(R.id.EditTextName);
            mEmailText = (EditText) findViewById(R.id.EditTextDeviceEmail);
            mPassText = (EditText) findViewById(R.id.EditTextPass);
            mEditTextPhonNo = (EditText) findViewById(R.id.EditTextDevicePhone);

            ccp = (CountryCodePicker) findViewById(R.id.ccp);
            // R.string.app_resource_language "1" switches the picker to Arabic and "2" to English;
            // any other value leaves the picker's own default.
            if (getString(R.string.app_resource_language).equals("1"))
                ccp.changeLanguage(CountryCodePicker.Language.ARABIC);
            else if (getString(R.string.app_resource_language).equals("2"))
                ccp.changeLanguage(CountryCodePicker.Language.ENGLISH);
            ccp.registerCarrierNumberEditText(mEditTextPhonNo);
            // This preselects the +1 country code. The user can change it in the picker before
            // signing up.
            ccp.setFullNumber("+1");

            SetupInternetChecking();
            if (Utilities.IsConnectedToInternet(this)) {
                lnrBlock.setVisibility(View.GONE);
                lnrNoInternet.setVisibility(View.GONE);
            } else
                lnrNoInternet.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // The failure is only logged; the screen stays open with whatever was set up before
            // it.
            logError(ex, 2101);
        }
    }

    public void SetupInternetChecking() {
        mInternetBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without the extra are ignored. A connection hides both the block and
                // the banner, while a loss only shows the banner, and lnrBlock is never shown
                // again here.
                if (intent.hasExtra("IsConnectedToInternet")) {
                    if (intent.getBooleanExtra("IsConnectedToInternet", false)) {
                        lnrBlock.setVisibility(View.GONE);
                        lnrNoInternet.setVisibility(View.GONE);
                    } else {
                        lnrNoInternet.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mInternetBroadcastReceiver,
                new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));
    }

    /** Gallery pick only; the picture comes back in onActivityResult. */
    public void btnChoosePhoto_click(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_PHOTO);
        } catch (Exception ex) {
            logError(ex, 2102);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled pick return here and leave the current photo
        // unchanged.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK)
            return;
        try {
            // A null data or Uri throws below and is handled by the catch in the same way as an
            // unreadable picture.
            Uri uri = data.getData();
            // Bounds first, so a large camera picture is decoded at a reduced size.
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated. That stream is then spent, so a second one is opened for the real
            // decode.
            o.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            // The short side is divided by twice PHOTO_SIZE. A 4000x3000 picture gives 3000 / 512
            // = 5, while a 400x300 one gives 0, which is raised to 1 so it decodes at full size.
            o.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / (PHOTO_SIZE * 2));
            o.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            // If the stream cannot be decoded, this is null and the next line throws; the catch
            // turns that into the failure dialog.
            Bitmap picked = BitmapFactory.decodeStream(in, null, o);
            in.close();
            // Centre square, scaled to PHOTO_SIZE.
            int side = Math.min(picked.getWidth(), picked.getHeight());
            // Centre crop: for a decoded 800x600 picture, side is 600 and the square starts at x =
            // 100, y = 0.
            Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2, (picked.getHeight() - side) / 2, side, side);
            mPhoto = Bitmap.createScaledBitmap(square, PHOTO_SIZE, PHOTO_SIZE, true);
            imgView.setImageBitmap(mPhoto);
        } catch (Exception ex) {
            // The previous photo is dropped as well, so a failed pick never sends an earlier
            // picture.
            mPhoto = null;
            imgView.setImageResource(R.drawable.ic_device);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.Select_Image_Title)
                    .setMessage(R.string.Select_Image_Failed_Mssg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            logError(ex, 2103);
        }
    }

    public void btnCreateAccount_click(View v) {
        try {
            // The && chain stops at the first failing check, so the fields after it are not
            // checked in that tap.
            if (WidgetValidation.hasText(this, mNameText) && WidgetValidation.isEmailAddress(this, mEmailText, true)
                    && WidgetValidation.isPassword(this, mPassText, true) && WidgetValidation.isPhoneNumber(this, mEditTextPhonNo, true)) {
                if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // This stays null when no photo was picked, and setbyteArray then receives
                    // null.
                    byte[] bitmapdata = null;
                    if (mPhoto != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        mPhoto.compress(Bitmap.CompressFormat.PNG, 50, stream);
                        bitmapdata = stream.toByteArray();
                    }
                    StaticFunctions.StartProgressMSG(loading_progress);
                    StaticFunctions.StartProgressMSG(this);
                    // A fresh AsyncCallTasks is built each time, since an AsyncTask can be
                    // executed only once.
                    mTask = new AsyncCallTasks(this);
                    mTask.setbyteArray(bitmapdata);
                    // The password is the only text sent untrimmed, so leading or trailing spaces
                    // are part of it. SaveNewAccount stores it the same way.
                    mTask.SetContext(getApplicationContext());
                    // "email;password" and "phone;name"
                    mTask.execute(mEmailText.getText().toString().trim() + ";" + mPassText.getText().toString(),
                            ccp.getFullNumberWithPlus().trim() + ";" + mNameText.getText().toString().trim(), "CreateNewAccount");
                }
            }
        } catch (Exception ex) {
            logError(ex, 2104);
        }
    }

    @Override
    public void done(String status, String Action) {
        try {
            final Activity activity = this;
            if (status.equalsIgnoreCase("Error Occurred") || status.equalsIgnoreCase("Error Occured")) {
                showMessage(0, R.string.ConnectionFailed);
            } else if (status.equalsIgnoreCase("-172.83")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StaticFunctions.DispalyUpdateDialog(activity, 1);
                    }
                });
            } else if (Action.equals("CreateNewAccount")) {
                // The reply is split before the checks. "-500" has no ';', so it could never pass
                // the three-part test anyway.
                String[] ids = status.trim().split(";");
                if (status.trim().equals("-500")) { // e-mail already in use
                    showMessage(R.string.btn_new_account, R.string.Account_Update_Email_Phone_Repeated);
                } else if (ids.length == 3 && Utilities.isInteger(ids[0].trim()) && Utilities.isInteger(ids[1].trim())
                        && Utilities.isInteger(ids[2].trim()) && Integer.parseInt(ids[0].trim()) > 0) {
                    // Example: "12;34;5" saves account 12, device 34 and group 5, while "0;34;5"
                    // or "12;34" fall to the error dialog. Saving must come before the splash
                    // screen starts, because that screen relies on what is stored here.
                    SaveNewAccount(ids[0].trim(), ids[1].trim(), ids[2].trim());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The splash screen fetches the alarms, starts the services and signs
                            // in with the saved e-mail and password, then opens HomeActivity.
                            Intent intent = new Intent(activity, SplashScreenActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    StaticFunctions.ErrorMessageDialog(this);
                }
            }
            // The progress is ended after every branch, also after the success branch has posted
            // finish().
            StaticFunctions.EndProgressMSG();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StaticFunctions.EndProgressMSG(loading_progress);
                }
            });
        } catch (Exception ex) {
            logError(ex, 2105);
        }
    }

    /** Keeps what LoginActivity keeps after a sign-in; MCLID was already written by the task. */
    void SaveNewAccount(String accountID, String deviceID, String groupID) {
        // The password is kept exactly as typed, matching what btnCreateAccount_click sent.
        StaticFunctions.SaveU_P(mEmailText.getText().toString().trim(), mPassText.getText().toString(), this);
        StaticFunctions.SaveNeedLogin(false, this);
        StaticFunctions.SaveAccount(accountID, this);
        GlobalSession.mAccountID = accountID;
        GlobalSession.mLocalDeviceID = deviceID;
        // The new account has one group: the default one, shared, not locked, with me as admin.
        StaticFunctions.Save_Groups("", this);
        // Save_Groups("") comes first, so the stored list starts from an empty string before the
        // -1 entry and the new group are added.
        StaticFunctions.Add_Group("-1", getString(R.string.NoGroup), true, false, true, getApplicationContext());
        StaticFunctions.Add_Group(groupID, getString(R.string.defaultGroupName), true, false, true, getApplicationContext());
        // The new group, not the -1 entry, becomes the active one.
        StaticFunctions.Save_Active_Group(groupID, getString(R.string.defaultGroupName), true, false, true, getApplicationContext());
    }

    /** An OK dialog from any thread; title 0 means none. */
    void showMessage(final int title, final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog on an activity that is finishing, as after a successful sign-up, can
                // fail to attach to its window, so it is skipped.
                if (isFinishing())
                    return;
                AlertDialog.Builder b = new AlertDialog.Builder(CreateAccountActivity.this).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null);
                if (title != 0)
                    b.setTitle(title);
                b.show();
            }
        });
    }

    /**
     * Each call opens and closes its own DBAdapter. The code number tells the catch sites of this
     * class apart (2101 to 2105).
     */
    void logError(Exception ex, int code) {
        DBAdapter mDBAdapter = new DBAdapter(this);
        mDBAdapter.open();
        mDBAdapter.addError(ex.getMessage(), code);
        mDBAdapter.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish(); // back to LoginActivity, which stays below
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // This is null when onCreate failed before SetupInternetChecking ran, and then there is
        // nothing to unregister.
        if (mInternetBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
