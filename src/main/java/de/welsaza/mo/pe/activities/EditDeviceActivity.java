/*
 * Lets the user rename one device, pick or crop an avatar image for it, and turn on a speed alarm
 * with a limit. The account comes from the GlobalSession application and the device ID and name
 * from the launching intent. onCreate starts a background request for the current speed limit, and
 * btnSave validates the form and starts the update request. AsyncCallTasks is built with this
 * activity, and done() is matched on the action name passed to execute, so the two must stay in
 * step. Image picking flows from ModifyIMG through onActivityResult and performCrop into imgView,
 * and mDefaultIMG tells btnSave whether to save or delete the stored avatar.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.WidgetValidation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class EditDeviceActivity extends AppCompatActivity implements TasksCallback {

    private ImageView imgView;
    /**
     * True while imgView shows the built-in ic_device drawable rather than a chosen picture.
     * btnSave deletes the stored avatar when this is true and saves the shown bitmap when it is
     * false.
     */
    private boolean mDefaultIMG = true;
    String mAccountID = "";
    String mDeviceID = "";
    /**
     * DeviceName holds the name the device had before the current edit. After a successful update
     * it is replaced with the new name so the next rename can still find it in the session list.
     */
    String DeviceName, EmergencyNo1, EmergencyNo2, EmergencyNo3, MobileNo;
    private EditText mNameText;
    ArrayList<String> mDevicesIDs = new ArrayList<String>();
    ArrayList<String> mDevicesNames = new ArrayList<String>();
    EditText EditSpeedLimit;
    TextView TxtSpeedUnit;
    CheckBox chkSpeedAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_edit_device);
            chkSpeedAlarm = (CheckBox) findViewById(R.id.chkSpeedAlarm);
            EditSpeedLimit = (EditText) findViewById(R.id.EditSpeedLimit);
            TxtSpeedUnit = (TextView) findViewById(R.id.TxtSpeedUnit);
            mNameText = (EditText) findViewById(R.id.EditTextName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            final GlobalSession applicationContext = (GlobalSession) this.getApplicationContext();
            mAccountID = applicationContext.mAccountID;
            // Both extras come from the launching intent; the device ID also forms half of the
            // avatar file key.
            mDeviceID = getIntent().getStringExtra("DeviceID");
            DeviceName = getIntent().getStringExtra("DeviceName");


            mNameText.setText(DeviceName);

            imgView = (ImageView) findViewById(R.id.imgView);

            // Avatars are stored under the key "<accountID>_<deviceID>", the same key btnSave uses
            // to save or delete them.
            Bitmap mAvatar = StaticFunctions.GetAvatar(mAccountID + "_" + mDeviceID, EditDeviceActivity.this);
            if (mAvatar != null) {
                mDefaultIMG = false;
                imgView.setImageBitmap(mAvatar);
            }

            // The progress message started here is closed by done() once the GetSpeedAlarmValue
            // reply arrives.
            StaticFunctions.StartProgressMSG(this);
            AsyncCallTasks task = new AsyncCallTasks(this);
            task.SetContext(this.getApplicationContext());
            // Arguments are account ID, device ID and the action name; done() checks for
            // "GetSpeedAlarmValue" to fill in the speed alarm fields.
            task.execute(applicationContext.mAccountID, mDeviceID, "GetSpeedAlarmValue");



        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            // Any failure during setup is only written to the local error table with code 1101;
            // the screen stays open with whatever was set up before the exception.
            mDBAdapter.addError(e.getMessage(), 1101);
            mDBAdapter.close();
        }

    }

    public void ModifyIMG(View view) {
        // to pick image from gallery
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 111 marks a gallery pick; onActivityResult uses it to tell this result
        // apart from a crop result (222).
        startActivityForResult(galleryIntent, 111);
    }

    public void SetDefaultIMG(View view) {
        // Restoring the drawable also sets mDefaultIMG, so the next save deletes the stored avatar
        // instead of writing this icon.
        imgView.setImageResource(R.drawable.ic_device);
        mDefaultIMG = true;
    }

    /**
     * Cuts the picture to the device icon's shape by drawing the picture first and then the icon
     * with DST_IN, which keeps picture pixels only where the icon is opaque. Returns null if
     * anything fails, and imgView then shows nothing.
     */
    public Bitmap getMaskedIMG(Bitmap face_icon){
        Bitmap bitmap;
        try{
            Bitmap frame_icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_device);
            // Scales to a square whose side is the icon's width. For example, a 1200x800 photo and
            // a 96x96 icon give a 96x96 face.
            face_icon = Bitmap.createScaledBitmap(face_icon, frame_icon.getWidth(), frame_icon.getWidth(), false);

            // ARGB_8888 keeps an alpha channel, so the area outside the icon shape stays
            // transparent.
            bitmap = Bitmap.createBitmap(frame_icon.getWidth(), frame_icon.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            comboImage.drawBitmap(face_icon, 0, 0, null);
            comboImage.drawBitmap(frame_icon, 0, 0, paint);

            // Clearing the mode only affects this local Paint, which is not used again.
            paint.setXfermode(null);
        }catch (Exception ex) {
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Match the request 'pic id with requestCode
            if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
                Uri selectedImage = data.getData();

                try {
                    // If starting the crop throws, for example when no activity handles the crop
                    // action, the catch below uses the uncropped image file instead.
                    performCrop(selectedImage);
                } catch (Exception e) {
                    // Looks up the file path of the picked image through the MediaStore DATA
                    // column so it can be decoded from disk.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // Move to first row
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imgDecodableString = cursor.getString(columnIndex);
                    cursor.close();

                    Bitmap bitmap;
                    bitmap = BitmapFactory.decodeFile(imgDecodableString);
                    imgView.setImageBitmap(getMaskedIMG(bitmap));
                    // Marks the avatar as custom so btnSave writes it to storage.
                    mDefaultIMG = false;
                }
            }else if(requestCode == 222 && resultCode == RESULT_OK && data != null){
                Uri selectedImage = data.getData();
                // With return-data set, the crop may send back a bitmap in the "data" extra
                // instead of a URI. That bitmap is first inserted into the MediaStore so the path
                // lookup below works the same way.
                if (selectedImage == null) {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    selectedImage = getImageUri(this.getApplicationContext(), photo);
                }
                // Get the Image from data
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imgDecodableString = cursor.getString(columnIndex);
                cursor.close();

                Bitmap bitmap;
                bitmap = BitmapFactory.decodeFile(imgDecodableString);
                // Uses the same icon mask as the fallback path, so both routes give an image of
                // the same shape.
                imgView.setImageBitmap(getMaskedIMG(bitmap));
                mDefaultIMG = false;
            } else {
                // informs user about error
                new AlertDialog.Builder(this)
                        .setTitle(R.string.Select_Image_Title)
                        .setMessage(R.string.Select_Image_Failed_Mssg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing, just close the dialog
                            }
                        })
                        .show();
            }

        } catch (Exception e) {
            // informs user about error
            new AlertDialog.Builder(this)
                    .setTitle(R.string.Select_Image_Title)
                    .setMessage(R.string.Select_Image_Failed_Mssg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing, just close the dialog
                        }
                    })
                    .show();

			DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            // Errors while handling the image are both shown to the user and logged with code
            // 1106.
            mDBAdapter.addError(e.getMessage(), 1106);
            mDBAdapter.close();

        }
    }

    /**
     * Asks the system crop activity for a square 256x256 crop and has it return the bitmap data.
     * The result is handled in onActivityResult under request code 222.
     */
    private void performCrop(Uri picUri) {

        // call the standard crop action intent
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // indicate image type and Uri of image
        cropIntent.setDataAndType(picUri, "image/*");
        // set crop properties
        cropIntent.putExtra("crop", "true");
        // indicate aspect of desired crop
        cropIntent.putExtra("aspectX", 1);
        // Equal aspect values keep the crop box square.
        cropIntent.putExtra("aspectY", 1);
        // indicate output X and Y
        cropIntent.putExtra("outputX", 256);
        cropIntent.putExtra("outputY", 256);
        // retrieve data on return
        cropIntent.putExtra("return-data", true);
        // start the activity - we handle returning in onActivityResult
        startActivityForResult(cropIntent, 222);
    }

    /**
     * Writes the bitmap into the shared MediaStore image collection with the title "Title" and
     * returns the content URI it gets back. onActivityResult then queries that URI for a file
     * path.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Goes to the parent activity declared for this screen; returning true tells
                    // the framework the item was handled.
                    NavUtils.navigateUpFromSameTask(this);
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1102);
            mDBAdapter.close();
            // If navigation throws, the error is logged with code 1102 and the item is passed on
            // to the default handling.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Keeps the speed limit field usable only while the alarm is checked, and greys out the label,
     * field and unit when it is not.
     */
    public void chkSpeedAlarm_click(View view) {
        try{
            if(chkSpeedAlarm.isChecked()){
                EditSpeedLimit.setEnabled(true);
                EditSpeedLimit.setTextColor(Color.BLACK);
                chkSpeedAlarm.setTextColor(Color.BLACK);
                TxtSpeedUnit.setTextColor(Color.BLACK);
            }
            else{
                EditSpeedLimit.setEnabled(false);
                EditSpeedLimit.setTextColor(Color.GRAY);
                chkSpeedAlarm.setTextColor(Color.GRAY);
                TxtSpeedUnit.setTextColor(Color.GRAY);
            }
        }catch (Exception ex){
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1109);
            mDBAdapter.close();
        }
    }

    public void btnSave(View view) {
        try {
            // Validation stops the save at the first failing check; the checked WidgetValidation
            // call is expected to show its own error on the field.
            if (!WidgetValidation.isDeviceName(this, mNameText, true))
                return;
            if(chkSpeedAlarm.isChecked() && !WidgetValidation.hasText(this, EditSpeedLimit))
                return;



                // The limit must parse as an integer above 10. For example, "10" and "abc" both
                // set the error and stop, while "11" passes.
                if(chkSpeedAlarm.isChecked() && WidgetValidation.hasText(this, EditSpeedLimit)){
                    try {
                        int i = Integer.parseInt(EditSpeedLimit.getText().toString());
                        if(i <= 10){
                            EditSpeedLimit.setError(getString(R.string.InvalidSpeedValueError));
                            return;
                        }
                    } catch (Exception e) {
                        EditSpeedLimit.setError(getString(R.string.InvalidSpeedValueError));
                        return;
                    }

                }


            // The progress message is closed by done() after the update reply.
            StaticFunctions.StartProgressMSG(this);

            // "0" is sent when the alarm is unchecked. done() treats a stored value of 0 or less
            // as "alarm off" when the screen is loaded.
            String Speed = "0";
            if (chkSpeedAlarm.isChecked()) {
                Speed = EditSpeedLimit.getText().toString();
            }

            final GlobalSession applicationContext = (GlobalSession) this.getApplicationContext();
            AsyncCallTasks task = new AsyncCallTasks(this);
            task.SetContext(this.getApplicationContext());
            // Both values are packed with ";" separators. For example, name "Car" and limit 50
            // give "Car;<accountID>" and "<deviceID>;50". The action name must match the branch in
            // done().
            task.execute(mNameText.getText().toString() + ";" + applicationContext.mAccountID,
                    mDeviceID + ";" + Speed, "UpdateDeviceAndSpeedAlarm");


            // The avatar is saved or deleted right away, without waiting for the server reply, so
            // it changes even if the update later fails.
            if (!mDefaultIMG)
                StaticFunctions.SaveAvatar(mAccountID + "_" + mDeviceID,
                        ((BitmapDrawable) imgView.getDrawable()).getBitmap(), EditDeviceActivity.this);
            else
                StaticFunctions.DeleteFile(mAccountID + "_" + mDeviceID, EditDeviceActivity.this);

        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1103);
            mDBAdapter.close();
        }
    }

    public void btnBack(View view) {
        try {
            Intent myIntent = new Intent(this, HomeActivity.class);
            startActivity(myIntent);
            // finish() removes this screen, so going back from HomeActivity does not return here.
            finish();

        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1104);
            mDBAdapter.close();
        }
    }

    @Override
    public void done(final String status, String Action) {
        try {
            if (Action.equals("GetSpeedAlarmValue")) {
                EditDeviceActivity.this.runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            // The reply is the stored limit as text. A value above 0 turns the
                            // alarm on and fills the field, while 0, a negative number or
                            // unparsable text leaves the form unchanged.
                            int Speed = Integer.parseInt(status.trim());
                            if (Speed > 0) {
                                chkSpeedAlarm.setChecked(true);
                                EditSpeedLimit.setText(status.trim());
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            else if (Action.equals("UpdateDeviceAndSpeedAlarm")) {
                if (status.equals("true")) {
                    final GlobalSession application = (GlobalSession) getApplication();
                    // Replaces the old name at the same position so it stays aligned with the
                    // other session lists. For example, [A, B] with B renamed to C gives index 1,
                    // then [A] after the removal, then [A, C].
                    int mIndex = application.mDevicesNames.indexOf(DeviceName);

                    application.mDevicesNames.remove(DeviceName);
                    application.mDevicesNames.add(mIndex, mNameText.getText().toString());
                    // Updating DeviceName lets a second save on the same screen find the new name
                    // in the list.
                    DeviceName = mNameText.getText().toString();
                    final Activity activity = this;

                    EditDeviceActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.Device_Update_Title)
                                    .setMessage(R.string.Device_Update_Success)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing, just close the dialog
                                        }
                                    })
                                    .show();
                        }
                    });

                } else {
                    final Activity activity = this;
                    EditDeviceActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.Device_Update_Title)
                                    .setMessage(R.string.Device_Update_Failed)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing, just close the dialog
                                        }
                                    })
                                    .show();
                        }
                    });

                }
            }else if (Action.equals("UpdateDevice")) {
                if (status.equals("true")) {
                    final GlobalSession application = (GlobalSession) getApplication();
                    int mIndex = application.mDevicesNames.indexOf(DeviceName);

                    application.mDevicesNames.remove(DeviceName);
                    application.mDevicesNames.add(mIndex, mNameText.getText().toString());
                    DeviceName = mNameText.getText().toString();
                    final Activity activity = this;

                    EditDeviceActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.Device_Update_Title)
                                    .setMessage(R.string.Device_Update_Success)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing, just close the dialog
                                        }
                                    })
                                    .show();
                        }
                    });

                } else {
                    final Activity activity = this;
                    EditDeviceActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.Device_Update_Title)
                                    .setMessage(R.string.Device_Update_Failed)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing, just close the dialog
                                        }
                                    })
                                    .show();
                        }
                    });

                }
            }


            // Runs after every branch, so the progress message closes whether the reply was
            // success, failure or an action with no branch.
            StaticFunctions.EndProgressMSG();
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1105);
            mDBAdapter.close();
            // The progress message is also closed when handling the reply throws, so the screen is
            // not left blocked.
            StaticFunctions.EndProgressMSG();
        }
    }



}
