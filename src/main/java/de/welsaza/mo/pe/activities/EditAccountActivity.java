/*
 * Lets the signed-in user view and edit their account: name, email, phone with country code,
 * password and device photo. onCreate shows the local device photo held in GlobalSession and
 * starts an asynchronous GetAccountByID call, whose reply done() parses into the form fields.
 * Photo changes go from ChangePhoto to the camera (request 333) or the gallery (111), then through
 * performCrop (222) back into onActivityResult. There the image is masked into the icon shape and
 * the mDefaultIMG and mNewPhotoChanged flags are set, which btnSaveAccount_click later reads.
 * Save, password change and password reminder each run an AsyncCallTasks under an action name, and
 * done(status, Action) dispatches on it, updates GlobalSession and the saved credentials, and ends
 * both progress indicators. A local broadcast receiver registered in onCreate and unregistered in
 * onDestroy toggles the offline overlays, and every back or Up navigation opens HomeActivity and
 * finishes this screen.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.io.File;
import java.util.ArrayList;

/**
 * Screen controller that also acts as the TasksCallback for every AsyncCallTasks it starts, so all
 * server replies arrive in done().
 */
public class EditAccountActivity extends AppCompatActivity implements TasksCallback {

    private EditText mEmailText;
    private EditText mPassText;
    private EditText mEditTextPhonNo;
    private EditText mNameText;
    LinearLayout loading_progress;
    LinearLayout lnrNoInternet;
    ImageView imgView;
    /**
     * One task per operation. A new one is created only when the field is null or its previous run
     * has FINISHED, so repeated taps never run two calls of the same kind at once.
     */
    AsyncCallTasks mForgotPassTask = null, mChangePassTask = null,mSaveTask = null, mLoadAccountTask = null;
    CountryCodePicker ccp;
    /**
     * Copied from GlobalSession in onCreate and sent as the first argument of GetAccountByID.
     */
    String mAccountID = "";
    BroadcastReceiver mInternetBroadcastReceiver;
    ArrayList<String> mDevicesIDs, mDevicesNames;
    /**
     * True while the image view shows the bundled ic_device drawable. It is sent to the server as
     * the trailing flag "1" (default) or "0" (custom photo), and on a successful save it causes
     * the old personal image to be deleted.
     */
    private boolean mDefaultIMG = true;
    LinearLayout lnrBlock;
    Boolean ResetIMG;

    /**
     * Filled by parsing the GetAccountByID reply. NewPass is also set by CustomListener and read
     * by done() when it saves new credentials, and userEmail is the address sent by the
     * password-reminder call.
     */
    String UserName, UserPassword, PhoneNo, DeviceID, NewPass,userEmail ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged to the local database under code 1091, and the
        // screen stays as far as it got.
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_edit_account);
            lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
            loading_progress = (LinearLayout) findViewById(R.id.loading_progress);
            lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);
            mEmailText = (EditText) findViewById(R.id.EditTextDeviceEmail);
            mPassText = (EditText) findViewById(R.id.EditTextPass);
            mEditTextPhonNo = (EditText) findViewById(R.id.EditTextDevicePhone);
            mNameText = (EditText) findViewById(R.id.EditTextName);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            imgView = (ImageView) findViewById(R.id.imgView);

            // The device lists are rebuilt when they are missing or lack the local device, so that
            // the indexOf below can look the local device up.
            if (GlobalSession.mDevicesIDs == null || !GlobalSession.mDevicesIDs.contains(GlobalSession.mLocalDeviceID))
                StaticFunctions.FillDevices(getApplicationContext());
            int Index = GlobalSession.mDevicesIDs.indexOf(GlobalSession.mLocalDeviceID);
            // A photo entry of "-1" means the device has no personal photo, so the view keeps the
            // default icon and mDefaultIMG stays true.
            if (!GlobalSession.mDevicesPhotos.get(Index).equalsIgnoreCase("-1")) {
                StaticFunctions.LoadPhotoToIMGView(EditAccountActivity.this, imgView,GlobalSession.mDevicesPhotos.get(Index));
                mDefaultIMG = false;
            }
            else
                mDefaultIMG = true;
            ccp = (CountryCodePicker) findViewById(R.id.ccp);

            // The language resource string picks the picker language: "1" gives Arabic, "2" gives
            // English, and any other value leaves the picker's own default.
            if (getString((R.string.app_resource_language)).equals("1"))
                ccp.changeLanguage(CountryCodePicker.Language.ARABIC);
            else if (getString(R.string.app_resource_language).equals("2"))
                ccp.changeLanguage(CountryCodePicker.Language.ENGLISH);
            // Registering the phone field lets the picker build the full international number from
            // its selected country plus this field. The "+1" preset is replaced once the account
            // loads with a number that contains "+".
            ccp.registerCarrierNumberEditText(mEditTextPhonNo);
            ccp.setFullNumber("+1");
            // Two progress indicators are started, the in-layout one and an activity-level one.
            // done() ends both after every reply it handles.
            StaticFunctions.StartProgressMSG(loading_progress);
            StaticFunctions.StartProgressMSG(EditAccountActivity.this);
            mAccountID = GlobalSession.mAccountID;
            mDevicesIDs = GlobalSession.mDevicesIDs;
            mDevicesNames = GlobalSession.mDevicesNames;
            if (mLoadAccountTask == null || mLoadAccountTask.getStatus() == AsyncTask.Status.FINISHED) {
                mLoadAccountTask = new AsyncCallTasks(EditAccountActivity.this);
                mLoadAccountTask.SetContext(getApplicationContext());
                // Arguments are (account id, empty second value, action name). The action name
                // comes back to done() to select the branch that parses the reply.
                mLoadAccountTask.execute(mAccountID,"", "GetAccountByID");
            }
            SetupInternetChecking();
            // Sets the initial overlay state. lnrBlock is hidden only when connected, and while
            // offline only the no-internet overlay is made visible.
            if (Utilities.IsConnectedToInternet(this)){
                lnrBlock.setVisibility(View.GONE);
                lnrNoInternet.setVisibility(View.GONE);
            }else
                lnrNoInternet.setVisibility(View.VISIBLE);
            StaticFunctions.FillAd(this);
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(EditAccountActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),1091);
            mDBAdapter.close();
        }

    }
    /**
     * Builds and registers a receiver for the app's local "internet status changed" broadcast.
     * Intents without the IsConnectedToInternet extra are ignored.
     */
    public void SetupInternetChecking() {
        mInternetBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if(intent.hasExtra("IsConnectedToInternet")){
                    // Connected hides both overlays. Disconnected shows only lnrNoInternet and
                    // leaves lnrBlock as it is.
                    if(intent.getBooleanExtra("IsConnectedToInternet",false)){
                        lnrBlock.setVisibility(View.GONE);
                        lnrNoInternet.setVisibility(View.GONE);
                    }else {
                        lnrNoInternet.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Registration goes through the application context's LocalBroadcastManager, and onDestroy
        // unregisters the same receiver field.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mInternetBroadcastReceiver,
                new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));
    }
    /**
     * Handles three request codes: 333 is a camera capture written to temp.jpg, 111 is a gallery
     * pick, and 222 is the crop result. Any other code, a non-OK result such as a cancel, or a
     * missing data intent falls through to the failure dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String pth = "";
        Uri selectedImage = null;
        try {
            if (requestCode == 333 && resultCode == RESULT_OK) {
                // The path must match the EXTRA_OUTPUT file given to the camera in ChangePhoto,
                // because the capture intent returns no data here.
                pth = Environment.getExternalStorageDirectory().toString() + File.separator + "temp.jpg";
                Uri mImageCaptureUri = Uri.fromFile(new File(pth));
                selectedImage = mImageCaptureUri;
                try {
                    // On success the crop activity replies with code 222, and only then is the
                    // view updated. The catch path below skips cropping and just marks the photo
                    // as changed.
                    performCrop(mImageCaptureUri);
                } catch (Exception anfe) {
                    // Fallback path: it queries the DATA column of the image Uri but discards the
                    // path, then sets the same flags as a completed crop.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    cursor.getString(columnIndex);
                    cursor.close();
                    mDefaultIMG = false;
                    mNewPhotoChanged = true;
                }
            } else if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
                // A gallery pick carries a content Uri in the data intent, which is handed to the
                // crop step.
                selectedImage = data.getData(); // use uri to crop
                try {
                    performCrop(selectedImage);
                } catch (Exception anfe) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    cursor.getString(columnIndex);
                    cursor.close();
                    mDefaultIMG = false;
                    mNewPhotoChanged = true;
                }
            } else if (requestCode == 222 && resultCode == RESULT_OK && data != null) {
                // Croppers may return either a Uri or, with return-data set, a small Bitmap in the
                // "data" extra. The Bitmap is inserted into MediaStore so that both cases can be
                // resolved through the same cursor query.
                selectedImage = data.getData();
                if (selectedImage == null) // crop result came back as a bitmap extra
                {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    selectedImage = getImageUri(getApplicationContext(), photo);
                }
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Resolves the content Uri to a file path through the DATA column, then decodes
                // that file into a Bitmap.
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imgDecodableString = cursor.getString(columnIndex);
                cursor.close();
                Bitmap bitmap = BitmapFactory.decodeFile(imgDecodableString);
                // The decoded photo is masked to the device icon's shape before display. The
                // displayed bitmap is what btnSaveAccount_click later compresses and uploads.
                imgView.setImageBitmap(getMaskedIMG(bitmap));

                // These flags tell the save step to attach image bytes and to send the
                // custom-photo flag "0".
                mDefaultIMG = false;
                mNewPhotoChanged = true;

            } else {
                // Reached for unknown request codes and for any non-OK result, so cancelling the
                // camera or gallery also shows this failure message.
                new AlertDialog.Builder(EditAccountActivity.this)
                        .setTitle(R.string.Select_Image_Title)
                        .setMessage(R.string.Select_Image_Failed_Mssg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }
        catch (Exception ex) {
            // Any exception while handling a result shows the same failure dialog and is logged
            // under code 1097.
            new AlertDialog.Builder(EditAccountActivity.this)
                    .setTitle(R.string.Select_Image_Title)
                    .setMessage(R.string.Select_Image_Failed_Mssg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            DBAdapter  mDBAdapter=new DBAdapter(EditAccountActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),1097);
            mDBAdapter.close();
        }
    }
    /**
     * Turns an in-memory Bitmap into a content Uri by inserting it into the MediaStore images
     * table with the title "Title". On failure it logs code 1099 and returns null.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        try{
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The compressed bytes in this stream are not read afterwards. The Uri comes only from
            // insertImage.
            inImage.compress(Bitmap.CompressFormat.PNG, 50, bytes);
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
            return Uri.parse(path);
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(EditAccountActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),1099);
            mDBAdapter.close();
            return null;
        }

    }
    /**
     * Masks a photo with the ic_device drawable. It sizes the result from the drawable's bounds,
     * read with inJustDecodeBounds so the first decode allocates no pixels. Returns null and logs
     * code 10911 on failure.
     */
    public Bitmap getMaskedIMG2(Bitmap face_icon)
    {
        try{
            BitmapFactory.Options dimensions = new BitmapFactory.Options();
            dimensions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_device, dimensions);
            Bitmap frame_icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_device);
            // The photo is stretched to exactly the bounds read above, without filtering, so both
            // bitmaps line up at the origin.
            Bitmap resizedbitmap = Bitmap.createScaledBitmap(face_icon, dimensions.outWidth, dimensions.outHeight, false);
            Bitmap result = Bitmap.createBitmap(dimensions.outWidth, dimensions.outHeight, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // With DST_IN the photo already on the canvas (destination) is kept only where the
            // icon (source) is opaque, scaled by the icon's alpha. The photo therefore takes the
            // icon's outline.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            comboImage.drawBitmap(resizedbitmap, 0f, 0f, null);
            comboImage.drawBitmap(frame_icon, 0f, 0f, paint);
            paint.setXfermode(null);
            return result;
        }catch (Exception ex)
        {
            DBAdapter  mDBAdapter=new DBAdapter(EditAccountActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),10911);
            mDBAdapter.close();
            return null;
        }


    }
    /**
     * Same masking as getMaskedIMG2, but the size is taken from the fully decoded ic_device
     * bitmap. For example, with a 96×96 icon the photo is scaled to 96×96, drawn, then clipped by
     * drawing the icon with DST_IN. Failures are logged under 10911 and return null.
     */
    public Bitmap getMaskedIMG(Bitmap face_icon)
    {
        try {
            Bitmap frame_icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_device);
            // The photo is scaled to a square whose side is the icon's width, while the result
            // canvas uses the icon's width and height.
            Bitmap resizedbitmap = Bitmap.createScaledBitmap(face_icon, frame_icon.getWidth(), frame_icon.getWidth(), false);
            Bitmap result = Bitmap.createBitmap(frame_icon.getWidth(), frame_icon.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            comboImage.drawBitmap(resizedbitmap, 0f, 0f, null);
            comboImage.drawBitmap(frame_icon, 0f, 0f, paint);
            paint.setXfermode(null);
            return result;
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(EditAccountActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),10911);
            mDBAdapter.close();
            return null;
        }
    }
    /**
     * Launches the platform crop intent for a square crop, with the cropped bitmap returned inline
     * as the "data" extra under request code 222. If no activity handles the intent, the exception
     * is logged under 10912 and nothing else happens, so the view keeps its previous image.
     */
    private void performCrop(Uri picUri) {
        // take care of exceptions
        try {
            // call the standard crop action intent (the user device may not
            // support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties
            cropIntent.putExtra("crop", "true");
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            // aspectX and aspectY of 1 force a square selection, matching the square masking
            // applied later.
            cropIntent.putExtra("aspectY", 1);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 256);
            // A 256×256 output keeps the inline "data" bitmap small enough to travel in the result
            // intent.
            cropIntent.putExtra("outputY", 256);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            // The reply is processed in the 222 branch of onActivityResult.
            startActivityForResult(cropIntent, 222);
        } catch (Exception anfe) {
            DBAdapter mDBAdapter = new DBAdapter(EditAccountActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(anfe.getMessage(),10912);
            mDBAdapter.close();
        }

    }
    /**
     * Offers take photo, choose from gallery or reset. The chosen item is identified by comparing
     * its label with the same string resources, so the labels must stay distinct.
     */
    private void ChangePhoto() {
        try{
            final CharSequence[] options = {getString(R.string.takePhoto), getString(R.string.chooseFromGallery), getString(R.string.resetPhoto)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.changePhotoTitle));
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals(getString(R.string.takePhoto))) {
                        // The camera writes its full-size image to temp.jpg in external storage.
                        // The 333 branch of onActivityResult reads it back from the same path.
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                        startActivityForResult(captureIntent, 333);
                    } else if (options[item].equals(getString(R.string.chooseFromGallery))) {
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Gallery picks come back under request code 111.
                        startActivityForResult(galleryIntent, 111);
                    } else if (options[item].equals(getString(R.string.resetPhoto))) {
                        // Reset happens locally and at once: the default icon is shown, the save
                        // will send "1" for the default photo, and no image bytes are attached
                        // because mNewPhotoChanged is cleared.
                        imgView.setImageResource(R.drawable.ic_device);
                        mDefaultIMG = true;
                        mNewPhotoChanged = false;
                    }
                }
            });
            builder.show();
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(EditAccountActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),10913);
            mDBAdapter.close();
        }
    }
    /**
     * Set only when a new image has been picked and processed, and cleared by reset. It decides
     * whether btnSaveAccount_click compresses and uploads the view's bitmap.
     */
    boolean mNewPhotoChanged = false;
    /**
     * Click handler wired from the layout. Failures are logged under 1096.
     */
    public void btnChangePhoto_click(View v) {
        try {
            ChangePhoto();
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(EditAccountActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),1096);
            mDBAdapter.close();
        }
    }
    /**
     * Asks for confirmation, then requests the password reminder for userEmail. userEmail is only
     * filled after GetAccountByID or a successful save has been handled in done().
     */
    public void btnForgetPass_click(View v) {
        try {
            final Activity activity = this;
            new AlertDialog.Builder(EditAccountActivity.this)
                    .setMessage(R.string.SendPass2UrEmail)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (mForgotPassTask == null || mForgotPassTask.getStatus() == AsyncTask.Status.FINISHED) {
                                    StaticFunctions.StartProgressMSG(loading_progress);
                                    StaticFunctions.StartProgressMSG(activity);
                                    // The activity is passed as the callback, so the reply reaches
                                    // done() with the action "ForgotPass".
                                    mForgotPassTask = new AsyncCallTasks((TasksCallback) activity);
                                    mForgotPassTask.SetContext(activity);
                                    mForgotPassTask.execute(userEmail, "", "ForgotPass");
                                }
                            }catch (Exception ex)
                            {
                                DBAdapter mDBAdapter = new DBAdapter(activity);
                                mDBAdapter.open();
                                mDBAdapter.addError(ex.getMessage(),10910);
                                mDBAdapter.close();
                            }

                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(EditAccountActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),10914);
            mDBAdapter.close();
        }
    }
    /**
     * Positive-button handler for the change-password dialog. The two-argument-plus constructor
     * supplies everything onClick reads, while the one-argument form sets only the dialog.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        private Activity activity;
        private EditText oldPass;
        private  EditText newPass ;

        public CustomListener(Dialog dialog ) {
            this.dialog = dialog;
        }
        public CustomListener(Dialog dialog,Activity activity, EditText oldPass, EditText newPass ) {
            this.dialog = dialog;
            this.activity = activity;
            this.oldPass = oldPass;
            this.newPass = newPass;
        }
        @Override
        public void onClick(View v) {
            try{
                // Passwords are compared after trimming, so an old and new password that differ
                // only in surrounding spaces count as the same and bring up the SamePassword
                // message.
                if(!oldPass.getText().toString().trim().equals(newPass.getText().toString().trim())) {
                    // Both fields must pass the password validator, and it short-circuits, so the
                    // new field is checked only if the old one passes. On failure the dialog stays
                    // open.
                    if (WidgetValidation.isPassword(activity, oldPass, true) && WidgetValidation.isPassword(activity, newPass, true)) {
                        if (mChangePassTask == null || mChangePassTask.getStatus() == AsyncTask.Status.FINISHED) {
                            StaticFunctions.StartProgressMSG(loading_progress);
                            StaticFunctions.StartProgressMSG(activity);
                            mChangePassTask = new AsyncCallTasks((TasksCallback) activity);
                            mChangePassTask.SetContext(activity);
                            // The payload has ;-separated slots. For old "a1" and new "b2" with
                            // the default photo, the arguments are " ;a1;b2" and " ;  ; 1". The
                            // action is "EditAccount", so done() handles the reply in its
                            // EditAccount branch.
                            mChangePassTask.execute(" ;" + oldPass.getText().toString() + ";" + newPass.getText().toString(),
                                    " ;  ; " + (mDefaultIMG ? "1" : "0"), "EditAccount");
                        }
                        // Kept so that done() can store the new password in the saved credentials.
                        // The dialog closes even if a previous change task was still running and
                        // no new one started.
                        NewPass = newPass.getText().toString().trim();
                        dialog.cancel();
                    }
                }
                else
                    new AlertDialog.Builder(activity).setMessage(R.string.SamePassword)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }
                            }).show();
            }catch (Exception ex)
            {
                DBAdapter mDBAdapter = new DBAdapter(activity);
                mDBAdapter.open();
                mDBAdapter.addError(ex.getMessage(),10916);
                mDBAdapter.close();
            }

        }
    }
    /**
     * Builds the change-password dialog in code: two masked fields plus a checkbox that switches
     * both between masked and plain text. Failures are logged under 10915.
     */
    public void btnChangePass_click (View v) {
        try{


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.changePass);
        final EditText oldPass = new EditText(this);

        final EditText newPass = new EditText(this);
        final   CheckBox chkShowPass = new CheckBox(this);
        chkShowPass.setText(getString(R.string.showPassword));
        chkShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    oldPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else {
                    oldPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // Both fields start masked, matching the unchecked state of the checkbox.
        oldPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        oldPass.setHint(R.string.OldPass);
        newPass.setHint(R.string.NewPass);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(oldPass);
        ll.addView(newPass);
            ll.addView(chkShowPass);

        alertDialog.setView(ll);


        // the real handler is attached after show() so the dialog stays open on invalid input
        alertDialog.setPositiveButton( R.string.btnChangePass ,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        alertDialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The soft keyboard is hidden before cancelling, so it does not stay open
                        // over the screen once the dialog's fields are gone.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();

        // getButton returns the positive button only after show(), which is why the listener is
        // set here and not on the builder.
        Button theButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new CustomListener(alert,this,oldPass,newPass));
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(EditAccountActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),10915);
            mDBAdapter.close();
        }
    }
    /**
     * Layout click handler that just closes the screen, logging any failure under 1094.
     */
    public void btnBack(View v) {
        try {
            finish();
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(EditAccountActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),1094);
            mDBAdapter.close();
        }

    }
    /**
     * Validation runs in order email, name, phone and stops at the first failure, so only the
     * first invalid field is flagged.
     */
    public void btnSaveAccount_click(View v) {
        try{
            if(WidgetValidation.isEmailAddress(this, mEmailText, true) && WidgetValidation.hasText(this,mNameText)&& WidgetValidation.isPhoneNumber(this, mEditTextPhonNo, true)) {
                byte[] bitmapdata = null;
                if (mNewPhotoChanged) {
                    // Reads the bitmap currently shown. After a successful pick this is the masked
                    // bitmap set in onActivityResult.
                    BitmapDrawable drawable = (BitmapDrawable) imgView.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 50 does not reduce the image.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                    bitmapdata = stream.toByteArray();
                }
                if (mSaveTask == null || mSaveTask.getStatus() == AsyncTask.Status.FINISHED) {
                    StaticFunctions.StartProgressMSG(loading_progress);
                    StaticFunctions.StartProgressMSG(this);
                    mSaveTask = new AsyncCallTasks(this);
                    // bitmapdata stays null when no new photo was chosen, so no image bytes go
                    // with the request.
                    mSaveTask.setbyteArray(bitmapdata);
                    mSaveTask.SetContext(getApplicationContext());

                    // For email "E", full number "T", name "N" and a custom photo, the arguments
                    // are "E; ; " and "T;N;0". The second field carries the picker's full number
                    // with its plus sign.
                    mSaveTask.execute(mEmailText.getText().toString() + "; ; "
                                   , ccp.getFullNumberWithPlus().trim()+ ";" + mNameText.getText().toString() + ";" + (mDefaultIMG ? "1" : "0")
                            , "EditAccount");
                }
            }
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(EditAccountActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),1098);
            mDBAdapter.close();
        }
    }
    /**
     * Single callback for every task. Dialogs and view updates are posted with runOnUiThread. An
     * integer status other than 0 counts as success: "0" gives false, "42" gives true, and a
     * non-integer such as "true" leaves it false.
     */
    @Override
    public void done(String status, String Action) {
        try {
            final Activity activity = this;
            Boolean Succeeded = false;
            if  (Utilities.isInteger(status))
            {
                if (Integer.parseInt(status)==0)
                    Succeeded =  false;
                else
                    Succeeded = true;
            }
            // Both spellings of the error text are treated as a connection failure. This check,
            // and the update check after it, come before any action-specific handling.
            if (status.equalsIgnoreCase("Error Occurred") || status.equalsIgnoreCase("Error Occured")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing())
                            new AlertDialog.Builder(activity).setMessage(R.string.ConnectionFailed)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) { }
                                    }).show();
                    }
                });
            }
            else if (status.equalsIgnoreCase("-172.83"))
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The status "-172.83" opens the update dialog with argument 1, whatever
                        // the action was.
                        StaticFunctions.DispalyUpdateDialog(activity,1);
                    }
                });
            }
            else  if (Action.equals("EditAccount")) {
                // "-500" is checked before the success flag, so it shows the repeated email or
                // phone message and never counts as success, even though it parses as a nonzero
                // integer.
                if (status.trim().equalsIgnoreCase("-500")) // email or phone already in use
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing())
                                new AlertDialog.Builder(activity)
                                        .setTitle(R.string.Account_Update_Title)
                                        .setMessage(R.string.Account_Update_Email_Phone_Repeated)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                        }
                    });
                } else if (Succeeded) {
                    // The saved credentials have the form "user;pass". The user part is replaced
                    // with the new email and the stored password part is kept.
                    StaticFunctions.SaveU_P(mEmailText.getText().toString(), StaticFunctions.GETSavedU_P(EditAccountActivity.this).split(";")[1], EditAccountActivity.this);
                    userEmail = mEmailText.getText().toString();
                    if (GlobalSession.mDevicesIDs == null)
                        StaticFunctions.FillDevices(getApplicationContext());
                    // On success the status value is also used as the device's photo identifier
                    // and stored in place of the old one.
                    int Index = GlobalSession.mDevicesIDs.indexOf(GlobalSession.mLocalDeviceID);
                    if (Index > -1) {
                        // With the default image chosen, the previous personal image file is
                        // deleted. It is also deleted when the returned identifier differs from
                        // the stored one.
                        if (mDefaultIMG) {
                            StaticFunctions.DeletePersonalIMG(GlobalSession.mDevicesPhotos.get(Index), getApplicationContext());
                        }
                        if (!GlobalSession.mDevicesPhotos.get(Index).trim().equalsIgnoreCase(status.trim())) {
                            StaticFunctions.DeletePersonalIMG(GlobalSession.mDevicesPhotos.get(Index), getApplicationContext());
                        }
                        // Updates the cached name and photo of the local device, so that other
                        // screens reading GlobalSession see the change without reloading.
                        GlobalSession.mDevicesNames.set(Index, mNameText.getText().toString().trim());
                        GlobalSession.mDevicesPhotos.set(Index, status);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing())
                                new AlertDialog.Builder(activity)
                                        .setTitle(R.string.Account_Update_Title)
                                        .setMessage(R.string.Account_Update_Success)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                        }
                    });
                } else {
                    // Any other status for this action, including "0", shows the generic error
                    // dialog.
                    StaticFunctions.ErrorMessageDialog(EditAccountActivity.this);
                }
            }
            // This if starts a separate chain from the one above, so the action branches below are
            // still checked by action name after an error or update status has been handled.
            if (Action.equals("EditAccountPassword")) {
                if (Succeeded) {
                    // Keeps the saved user part and replaces the password part with the value
                    // CustomListener stored in NewPass.
                    StaticFunctions.SaveU_P(StaticFunctions.GETSavedU_P(this).split(";")[0], NewPass, this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing())
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.Account_Update_Title)
                                    .setMessage(R.string.AccountPass_Update_Success)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing())
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.Account_Update_Title)
                                    .setMessage(R.string.AccountPass_Update_Failed)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                    });

                }
            }
            else  if (Action.equals("GetAccountByID")) {
                // The reply is five ;-separated fields: name;email;password;phone;deviceId. For
                // example, "N;E;P;T;D" gives UserName "N", userEmail "E", UserPassword "P",
                // PhoneNo "T" and DeviceID "D". With fewer separators substring throws, and the
                // outer catch logs the exception under 1095.
                if(status!= "" && status.contains(";")){
                    UserName = status.substring(0,status.indexOf(";"));
                    String s=status.substring(status.indexOf(";") + 1);
                    userEmail = s.substring(0,s.indexOf(";"));
                    s=s.substring(s.indexOf(";") + 1);
                    UserPassword = s.substring(0,s.indexOf(";"));
                    // NewPass starts as the loaded password.
                    NewPass = UserPassword;
                    s=s.substring(s.indexOf(";") + 1);
                    PhoneNo =  s.substring(0,s.indexOf(";")).trim();
                    // The device id is everything after the fourth separator, so any further ';'
                    // characters stay in it.
                    DeviceID=  s.substring(s.indexOf(";") + 1);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                mEmailText.setText(userEmail);
                                mPassText.setText(UserPassword);
                                // A number containing "+" goes to the picker, which splits out the
                                // country code. Otherwise the digits go into the field and the
                                // picker keeps its preset country.
                                if (PhoneNo.trim().contains("+"))
                                    ccp.setFullNumber(PhoneNo);
                                else
                                    mEditTextPhonNo.setText(PhoneNo.trim());
                                mNameText.setText(UserName);
                            }
                        }
                    });
                }else{
                    StaticFunctions.ErrorMessageDialog(EditAccountActivity.this);
                }

            }else if (Action.equals("ForgotPass")) {
                // Only the exact text "true" counts as a sent reminder. Integer statuses are not
                // used for this action.
                if (status.equals("true")) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing())
                                    new AlertDialog.Builder(activity)
                                            .setTitle(R.string.Forget_Pass_Title)
                                            .setMessage(R.string.Forget_Pass_Success)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .show();
                            }
                        });
                    } catch (Exception ignored) {
                    }
                } else {
                    StaticFunctions.ErrorMessageDialog(EditAccountActivity.this);
                }

            }

            // Both progress indicators started before each task are ended here. The in-layout one
            // changes a view, so it is ended on the UI thread.
            StaticFunctions.EndProgressMSG();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StaticFunctions.EndProgressMSG(loading_progress);

                }
            });
        }catch (Exception ex)
        {
            // Exceptions anywhere in result handling are logged under 1095. In that case the
            // progress indicators above are not ended.
            DBAdapter mDBAdapter = new DBAdapter(EditAccountActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),1095);
            mDBAdapter.close();
        }

    }

    /**
     * The Up arrow opens HomeActivity and finishes this screen instead of relying on the default
     * parent navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is acted on. Repeats from a held key (repeat count above
        // 0) go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent(EditAccountActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        // Back leads to HomeActivity, so leaving this screen always returns there.
        Intent intent = new Intent(EditAccountActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver created in SetupInternetChecking, so its reference to this
        // activity does not outlive it.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
