/*
 * Creates an alarm for one device. The screen lists the active group's devices and three alarm
 * kinds, and only the speed kind is saved here. onCreate fills both spinners from a copy of
 * GlobalSession's device lists. btnSaveAlarm_click either hands the zone kinds on to ZoneActivity
 * or checks the limit and starts one AsyncCallTasks run, and done reads the reply and returns to
 * AlarmsActivity on success. mDevicesIDs and mDevicesNames are parallel lists shared by onCreate
 * and the click handler, so one spinner position indexes both, while a local broadcast keeps the
 * no-internet banner current.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;
import de.welsaza.mo.pe.utilities.WidgetValidation;

import java.util.ArrayList;

/**
 * New alarm, opened by AlarmsActivity's fab. A speed alarm is saved for the chosen device with
 * AsyncCallTasks "UpdateDeviceAndSpeedAlarm" (as EditDeviceActivity saves it, with the device's
 * current name). Entered/left-zone alarms are made on a zone, so those kinds open ZoneActivity.
 */
public class AlarmActivity extends AppCompatActivity implements TasksCallback {
    /** Positions in drpAlarmType: speed (alarm_type_1), entered (alarm_type_5), left (alarm_type_4). */
    static final int TYPE_SPEED = 0;

    /**
     * lnrBlock is hidden once a connection is seen, and nothing in this class shows it again.
     * lnrSpeed is visible only while the speed kind is chosen.
     */
    LinearLayout lnrNoInternet, loading_progress, lnrBlock, lnrSpeed;
    BroadcastReceiver mInternetBroadcastReceiver;
    Spinner drpDevice, drpAlarmType;
    EditText EditSpeedLimit;
    Button btnSaveAlarm;
    /**
     * The running save, if any. A new one starts only when this is null or FINISHED, so repeated
     * taps send one request.
     */
    AsyncCallTasks mTask = null;
    /**
     * Parallel lists: entry i of each belongs to the same device, because both are filled together
     * in onCreate.
     */
    ArrayList<String> mDevicesIDs = new ArrayList<>(), mDevicesNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_alarm);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.title_new_alarm); // the manifest gives no label
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
            loading_progress = (LinearLayout) findViewById(R.id.loading_progress);
            lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);
            lnrSpeed = (LinearLayout) findViewById(R.id.lnrSpeed);
            drpDevice = (Spinner) findViewById(R.id.drpDevice);
            drpAlarmType = (Spinner) findViewById(R.id.drpAlarmType);
            EditSpeedLimit = (EditText) findViewById(R.id.EditSpeedLimit);
            btnSaveAlarm = (Button) findViewById(R.id.btnSaveAlarm);

            // The active group's devices, copied so a session reload cannot shift the indexes.
            if (GlobalSession.mDevicesIDs == null)
                StaticFunctions.FillDevices(getApplicationContext());
            // The lists are copied only when both exist and have the same length, so position i
            // means one device in both. Otherwise the device spinner stays empty and a save stops
            // at the index check.
            if (GlobalSession.mDevicesIDs != null && GlobalSession.mDevicesNames != null
                    && GlobalSession.mDevicesIDs.size() == GlobalSession.mDevicesNames.size()) {
                mDevicesIDs.addAll(GlobalSession.mDevicesIDs);
                mDevicesNames.addAll(GlobalSession.mDevicesNames);
            }
            ArrayAdapter<String> devices = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mDevicesNames);
            devices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            drpDevice.setAdapter(devices);

            ArrayAdapter<String> types = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{
                    getString(R.string.alarm_type_1), getString(R.string.alarm_type_5), getString(R.string.alarm_type_4)});
            types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            drpAlarmType.setAdapter(types);
            // A Spinner also reports its first selection after layout, so position 0 (speed) sets
            // the speed row and the button text without a tap.
            drpAlarmType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    boolean speed = position == TYPE_SPEED;
                    lnrSpeed.setVisibility(speed ? View.VISIBLE : View.GONE);
                    // For the zone kinds the button text matches what btnSaveAlarm_click does for
                    // them, which is opening ZoneActivity.
                    btnSaveAlarm.setText(speed ? R.string.btnSave : R.string.btn_add_zone);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The receiver is registered here and removed in onDestroy. The direct check below
            // sets the banner for the state at start, and the receiver handles later changes.
            SetupInternetChecking();
            if (Utilities.IsConnectedToInternet(this)) {
                lnrBlock.setVisibility(View.GONE);
                lnrNoInternet.setVisibility(View.GONE);
            } else
                lnrNoInternet.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // Any failure while building the screen is only logged with this site's code; the
            // activity stays open with whatever was set up.
            logError(ex, 2121);
        }
    }

    public void SetupInternetChecking() {
        mInternetBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without the extra are ignored. A connection hides both the block and
                // the banner, while a loss only shows the banner again.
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

    public void btnSaveAlarm_click(View v) {
        try {
            // Any position other than TYPE_SPEED is a zone kind. finish() takes this screen off
            // the stack, so Back from ZoneActivity does not return here.
            if (drpAlarmType.getSelectedItemPosition() != TYPE_SPEED) {
                // Zone alarms belong to a zone: a new zone is drawn and its members picked there.
                startActivity(new Intent(getApplicationContext(), ZoneActivity.class));
                finish();
                return;
            }
            int index = drpDevice.getSelectedItemPosition();
            // An empty device list gives position -1 (Spinner.INVALID_POSITION), which ends the
            // save here without any message.
            if (index < 0 || index >= mDevicesIDs.size())
                return;
            // The same check as EditDeviceActivity.btnSave: a whole number above 10.
            if (!WidgetValidation.hasText(this, EditSpeedLimit))
                return;
            try {
                // Examples: "80" passes, while "10" and "-5" set the error. "abc", or a number too
                // large for an int such as "99999999999", throws and lands in the catch below with
                // the same error.
                if (Integer.parseInt(EditSpeedLimit.getText().toString()) <= 10) {
                    EditSpeedLimit.setError(getString(R.string.InvalidSpeedValueError));
                    return;
                }
            } catch (Exception e) {
                EditSpeedLimit.setError(getString(R.string.InvalidSpeedValueError));
                return;
            }
            // While an earlier save is pending or running, the tap does nothing. The progress
            // views are started only together with a new task.
            if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
                StaticFunctions.StartProgressMSG(loading_progress);
                StaticFunctions.StartProgressMSG(this);
                // A fresh AsyncCallTasks is built each time, since an AsyncTask can be executed
                // only once.
                mTask = new AsyncCallTasks(this);
                // Example: device "Car" with ID 42, account 7 and limit 80 give the parameters
                // "Car;7", "42;80" and the action name.
                mTask.SetContext(getApplicationContext());
                // "name;account" and "deviceID;speed", the name being the device's current one.
                mTask.execute(mDevicesNames.get(index) + ";" + GlobalSession.mAccountID,
                        mDevicesIDs.get(index) + ";" + EditSpeedLimit.getText().toString(), "UpdateDeviceAndSpeedAlarm");
            }
        } catch (Exception ex) {
            logError(ex, 2122);
        }
    }

    @Override
    public void done(String status, String Action) {
        try {
            final Activity activity = this;
            // Both spellings of the error reply are accepted. These checks and the -172.83 check
            // come before the action check, so they apply whichever action produced the reply.
            if (status.equalsIgnoreCase("Error Occurred") || status.equalsIgnoreCase("Error Occured")) {
                StaticFunctions.ErrorMessageDialog(this); // shows ConnectionFailed
            } else if (status.equalsIgnoreCase("-172.83")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StaticFunctions.DispalyUpdateDialog(activity, 1);
                    }
                });
            } else if (Action.equals("UpdateDeviceAndSpeedAlarm")) {
                // Only a reply of exactly "true" after trimming counts as saved; any other text,
                // including an empty one, shows Alarm_Save_Failed.
                if (status.trim().equals("true")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.Alarm_Saved_Success, Toast.LENGTH_SHORT).show();
                            // AlarmsActivity loads its list only in onCreate, so it is started
                            // again (CLEAR_TOP finishes the old one) instead of just finishing.
                            Intent intent = new Intent(activity, AlarmsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A dialog on an activity that is finishing can fail to attach to its
                            // window, so it is skipped then.
                            if (!isFinishing())
                                new AlertDialog.Builder(activity).setMessage(R.string.Alarm_Save_Failed)
                                        .setPositiveButton(android.R.string.ok, null).show();
                        }
                    });
                }
            }
            // The progress is ended after every branch, including after the success branch has
            // posted finish().
            StaticFunctions.EndProgressMSG();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StaticFunctions.EndProgressMSG(loading_progress);
                }
            });
        } catch (Exception ex) {
            logError(ex, 2123);
        }
    }

    /**
     * Each call opens and closes its own DBAdapter. The code number tells the catch sites of this
     * class apart (2121 to 2123).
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
            finish(); // back to AlarmsActivity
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
