/*
 * Runs the start screen. When online it resets the session, loads the stored device, account and
 * alarms, starts the location service and its alarms, then logs in automatically with saved
 * credentials or opens LoginActivity. When offline it shows an indicator and waits for a local
 * broadcast; the first "connected" report runs the same start-up through internetBackSoProceed.
 * Each background AsyncCallTasks reports back through done(). For a login action, done() parses
 * the reply into the GlobalSession device lists and opens HomeActivity. Failures lead to
 * LoginActivity, or to an error dialog.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;

public class SplashScreenActivity extends AppCompatActivity implements TasksCallback {
    /**
     * Ten seconds, the delay before the skip button is shown.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000 * 10;
    /**
     * Three separate tasks: mTask1 fetches alarms, mTask2 logs in after a late reconnect, and
     * mTask3 logs in at start. The skip button cancels only mTask3.
     */
    AsyncCallTasks mTask1 = null;
    AsyncCallTasks mTask2 = null;
    AsyncCallTasks mTask3 = null;
    /**
     * Shown while offline and hidden once connected, both in onCreate and by the broadcast
     * receiver.
     */
    LinearLayout lnrNoInternet;
    BroadcastReceiver mInternetBroadcastReceiver;
    Button skipbtn;
    /**
     * Becomes true once a start-up path has begun, so the receiver starts the delayed path at most
     * once. Its initial false is what lets an offline start resume later.
     */
    Boolean hasInternet = false;

    /**
     * Two nested try blocks write any exception message to the database through DBAdapter. The
     * inner block uses error code 1149 and the outer one 1141, and neither block navigates
     * anywhere afterwards.
     */
    @Override
    public void onCreate(Bundle icicle) {
        try {
            super.onCreate(icicle);
            setContentView(R.layout.activity_splash_screen);
            try {
                //region Skip button to cancel LoginAsync and go to LoginActivity
                skipbtn = (Button) findViewById(R.id.skipbtn);
                // The delayed runnable only makes the button visible; it does not move on by
                // itself, so the splash stays until a task result, the skip button or a dialog
                // navigates away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skipbtn.setVisibility(View.VISIBLE);
                    }
                }, SPLASH_DISPLAY_LENGTH);
                skipbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancellation errors are ignored so the jump to LoginActivity still
                        // happens.
                        try {
                            //stop mTask3,LoginAsync
                            if (mTask3 != null) {
                                mTask3.cancel(true);
                            }
                        } catch (Exception ex) {

                        }
                        //start login activity
                        Intent mainIntent = new Intent(getBaseContext(), LoginActivity.class);
                        startActivity(mainIntent);
                        // Finishing removes the splash from the back stack, so Back from the login
                        // screen does not return here.
                        finish();
                    }
                });
                //endregion
                //region no internet indicator
                lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
                //endregion
                //region Setup check internet status connected or not and set broadcast receiver
                SetupInternetChecking();
                //endregion
                //region if Connected to internet resume execution - if Account exist , if has Last user name and pass login automaticly
                if (Utilities.IsConnectedToInternet(this)) {
                    // Set here, or by the broadcast receiver below when the start was offline.
                    lnrNoInternet.setVisibility(View.GONE);
                        // Setting this before any broadcast arrives keeps the receiver from
                        // calling internetBackSoProceed a second time.
                        hasInternet=true;
                    ((GlobalSession) getApplication()).Reset();
                    //region only if Device id exists
                    if (!StaticFunctions.FillDeviceID(this).equals("")) {
                        // An empty device id skips account loading, alarm fetching and service
                        // start, but the login decision below still runs.
                        GlobalSession.mLocalDeviceID =
                                StaticFunctions.FillDeviceID(this);
                        //region fill account information
                        StaticFunctions.GETAccount(this);
                        //endregion
                        //region fill device alarms
                        StaticFunctions.GET_Alarms(this);
                        // The alarm fetch runs in parallel with the login task started below, and
                        // both report to done().
                        GetUpdatedAlarms(GlobalSession.mLocalDeviceID);
                        //endregion
                        //region start location and services
                        StaticFunctions.startLocationService(getApplication()); //global application context
                        StaticFunctions.ServiceReloaderAlarm(getApplicationContext());
                        StaticFunctions.ServiceKeepConnectedAlarm(getApplicationContext());
                        //endregion
                    }
                    // The part before the first ";" becomes the user name, joined with the active
                    // group id, and the part after it gets "1" appended. For example, "bob;secret"
                    // with group 7 sends "bob;7" and "secret1". A value without ";" makes
                    // substring throw, which the inner catch logs.
                    String U_P = StaticFunctions.GETSavedU_P(this);//check old name and pass to login if it is not need login
                    //Login Automatically if needn't to login every time and have name and pass in file
                    if (!StaticFunctions.GETNeedLogin(this)) {
                        if (!U_P.equals("")) {
                            // A new login task starts only if none exists or the last one
                            // finished; a call while one runs does nothing.
                            if (mTask3 == null || mTask3.getStatus() == AsyncTask.Status.FINISHED) {
                                StaticFunctions.StartProgressMSG(this);
                                mTask3 = new AsyncCallTasks(this);
                                mTask3.SetContext(getApplicationContext());
                                mTask3.execute(U_P.substring(0, U_P.indexOf(";")) + ";" + StaticFunctions.Get_Active_Group(this).getID(), U_P.substring(U_P.indexOf(";") + 1) + "1", "LoginWithGroupANDGetGroups");
                            }
                        } else {
                            //start login activity
                            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        ////start login activity
                        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Offline, nothing else happens here; the receiver set up earlier resumes
                    // start-up when a connected broadcast arrives.
                    lnrNoInternet.setVisibility(View.VISIBLE);
                }
                //endregion
            } catch (Exception ex) {
                DBAdapter mDBAdapter = new DBAdapter(this);
                mDBAdapter.open();
                mDBAdapter.addError(ex.getMessage(), 1149);
                mDBAdapter.close();
            }
        } catch (Exception ex) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1141);
            mDBAdapter.close();
        }
    }

    /**
     * Repeats the online branch of onCreate for a start that began offline. It uses mTask2, so the
     * skip button cannot cancel this login. Errors are logged with code 11410.
     */
    public void internetBackSoProceed() {
        try {
            ((GlobalSession) getApplication()).Reset();
            //region only if Device id exists
            if (!StaticFunctions.FillDeviceID(this).equals("")) {
                GlobalSession.mLocalDeviceID =
                        StaticFunctions.FillDeviceID(this);
                //region fill account information
                StaticFunctions.GETAccount(this);
                //endregion
                //region fill device alarms
                StaticFunctions.GET_Alarms(this);
                GetUpdatedAlarms(GlobalSession.mLocalDeviceID);
                //endregion
                //region start location and services
                StaticFunctions.startLocationService(this.getApplication()); //global application context
                StaticFunctions.ServiceReloaderAlarm(this.getApplicationContext());
                StaticFunctions.ServiceKeepConnectedAlarm(this.getApplicationContext());
                //endregion
            }
            String U_P = StaticFunctions.GETSavedU_P(this);//check old name and pass to login if it is not need login
            //Login Automatically if needn't to login every time and have name and pass in file
            if (!StaticFunctions.GETNeedLogin(this)) {
                if (!U_P.equals("")) {
                    // Same guard as in onCreate, keyed on mTask2, so repeated reconnects do not
                    // stack login tasks.
                    if (mTask2 == null || mTask2.getStatus() == AsyncTask.Status.FINISHED) {
                        StaticFunctions.StartProgressMSG(this);
                        mTask2 = new AsyncCallTasks(this);
                        mTask2.SetContext(this.getApplicationContext());
                        mTask2.execute(U_P.substring(0, U_P.indexOf(";")) + ";" + StaticFunctions.Get_Active_Group(this).getID(), U_P.substring(U_P.indexOf(";") + 1) + "1", "LoginWithGroupANDGetGroups");
                    }
                } else {
                    //start login activity
                    Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                ////start login activity
                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception ex) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 11410);
            mDBAdapter.close();
        }
    }

    /**
     * Must run before the connectivity check in onCreate so that a later change is not missed.
     * Registration uses the application context under the action name below and is undone in
     * onDestroy.
     */
    public void SetupInternetChecking() {
        // This toggles the no-internet indicator; when the start was offline, the first
        // "connected" resumes it (internetBackSoProceed), unless the splash was skipped.
        mInternetBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //region Internet Changed
                //check if get extra IsConnectedToInternet or not
                if (intent.hasExtra("IsConnectedToInternet")) {
                    //show or hide the no internet indicator
                    if (intent.getBooleanExtra("IsConnectedToInternet", false)) {
                        lnrNoInternet.setVisibility(View.GONE);
                        // isFinishing stops a resume after the skip button or a result has already
                        // closed the splash.
                        if (!hasInternet && !isFinishing()) {
                            hasInternet = true;
                            internetBackSoProceed();
                        }
                    } else {
                        lnrNoInternet.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mInternetBroadcastReceiver,
                new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));

    }

    /**
     * Sends the device id, the stored alarm stamp date and the action name to a new task. A second
     * call while mTask1 is still running is dropped.
     */
    public void GetUpdatedAlarms(String mDeviceID) {
        try {
            if (mTask1 == null || mTask1.getStatus() == AsyncTask.Status.FINISHED) {
                StaticFunctions.StartProgressMSG(this);
                mTask1 = new AsyncCallTasks(this);
                mTask1.SetContext(getApplicationContext());
                //Device ID, alarms stamp date, action name
                mTask1.execute(mDeviceID, GlobalSession.Alarm_StampDate, "GetUpdatedAlarms");
            }
        } catch (Exception ex) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1147);
            mDBAdapter.close();
        }
    }

    /**
     * Callback from AsyncCallTasks. The error statuses and one fixed status are checked first,
     * whatever the action is. Only after that does the action name choose how the status is
     * parsed. Any exception while parsing is logged with code 1142, and the splash stays open.
     */
    @Override
    public void done(String status, String Action) {
        try {
            // Both spellings of the error text are accepted, ignoring case.
            if (status.equalsIgnoreCase("Error Occurred") || status.equalsIgnoreCase("Error Occured")) {
                final Activity activity1 = this;
                // The dialog is built through runOnUiThread so it works from whichever thread
                // calls done().
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog on a finishing activity cannot be shown, so that case is
                        // skipped.
                        if (!isFinishing()) {
                            new AlertDialog.Builder(activity1)
                                    .setMessage(R.string.ConnectionFailed)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            //start login activity
                                            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            } else if (status.equalsIgnoreCase("-172" + '\u002e' + "83")) {
                final Activity activity1 = this;
                runOnUiThread(new Runnable() {
                    public void run() {
                        StaticFunctions.DispalyUpdateDialog(activity1, 1);
                    }
                });
            } else if (Action.equals("LoginWithGroupANDGetGroups")) {
                ((GlobalSession) getApplication()).Reset();
                // Without both ";" and ":" the reply counts as a failed login and LoginActivity
                // opens.
                if (status.contains(";") && status.contains(":")) {
                    //fill Groups
                    if (status.contains("&")) {
                        String Groups = "";
                        // Only the text after the first "&" is taken as groups; status keeps the
                        // text before it.
                        if (status.split("&").length > 1 && status.split("&")[1] != null) {
                            Groups = status.split("&")[1].trim();
                        }
                        status = status.split("&")[0];
                        // The group list is cleared and the "-1" no-group entry is added first,
                        // then one entry per ":" part. Each part has five ";" fields: for example,
                        // "5;Family;True;False;True" gives
                        // Add_Group("5","Family",true,false,true). A part with fewer fields throws
                        // and is logged, and the splash stays open.
                        if (Groups.contains(";")) {
                            StaticFunctions.Save_Groups("", this);
                            StaticFunctions.Add_Group("-1", this.getString(R.string.NoGroup), true, false, true, this.getApplicationContext());
                            String[] groupsList = Groups.split(":");
                            for (int pointer = 0; pointer < groupsList.length; pointer++) {
                                String[] groupList = groupsList[pointer].split(";");
                                StaticFunctions.Add_Group(groupList[0], groupList[1], groupList[2].equalsIgnoreCase("True"), groupList[3].equalsIgnoreCase("True"), groupList[4].equalsIgnoreCase("True"), this);
                            }
                        }
                    }
                    // The number before the first "*" is the map update rate. For example,
                    // "30*d1;A;true:acc" gives 30 and leaves "d1;A;true:acc". A reply without "*"
                    // makes substring throw.
                    GlobalSession.mMapUpdateRate = Integer.parseInt(status.substring(0, status.indexOf("*")));
                    status = status.replace(GlobalSession.mMapUpdateRate + "*", "");
                    String rest = status;
                    if (rest.contains(":")) {
                        // The loop stops when no ":" is left, or when rest starts with ":".
                        // Whatever follows the last ":" is kept as the account id.
                        while (rest.indexOf(":") > 0) {
                            String deviceEntry = rest.substring(0, rest.indexOf(":"));
                            rest = rest.substring(rest.indexOf(":") + 1);
                            // For "d1;A;true:d2;B;false;p:acc" this adds devices d1 and d2, and
                            // rest ends as "acc".
                            if (deviceEntry.contains(";")) {
                                GlobalSession.mDevicesIDs.add(deviceEntry.split(";")[0]);
                                GlobalSession.mDevicesNames.add(deviceEntry.split(";")[1]);
                                GlobalSession.mDevicesIsLocationShared.add(Boolean.parseBoolean(deviceEntry.split(";")[2]));
                                // The photo defaults to "-1" so that the four parallel device
                                // lists keep the same length and index order.
                                if (deviceEntry.split(";").length > 3) {
                                    GlobalSession.mDevicesPhotos.add(deviceEntry.split(";")[3]);
                                } else {
                                    GlobalSession.mDevicesPhotos.add("-1");
                                }
                            }
                        }
                    }
                    // The parsed devices and account are saved before HomeActivity starts, and the
                    // account id also stays in GlobalSession for later lookups.
                    StaticFunctions.SaveDevices(this);
                    StaticFunctions.SaveAccount(rest, this);
                    //fill all needed data to Search them repeatedly
                    GlobalSession.mAccountID = rest;
                    Intent intent = new Intent(getBaseContext(), HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent mainIntent = new Intent(getBaseContext(), LoginActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            } else if (Action.equals("LoginWithGroup")) {
                ((GlobalSession) getApplication()).Reset();
                if (status.contains(";") && status.contains(":")) {
                    GlobalSession.mMapUpdateRate = Integer.parseInt(status.substring(0, status.indexOf("*")));
                    status = status.replace(GlobalSession.mMapUpdateRate + "*", "");
                    String rest = status;
                    if (rest.contains(":")) {
                        while (rest.indexOf(":") > 0) {
                            String deviceEntry = rest.substring(0, rest.indexOf(":"));
                            rest = rest.substring(rest.indexOf(":") + 1);
                            if (deviceEntry.contains(";")) {
                                GlobalSession.mDevicesIDs.add(deviceEntry.split(";")[0]);
                                GlobalSession.mDevicesNames.add(deviceEntry.split(";")[1]);
                                GlobalSession.mDevicesIsLocationShared.add(Boolean.parseBoolean(deviceEntry.split(";")[2]));
                                if (deviceEntry.split(";").length > 3) {
                                    GlobalSession.mDevicesPhotos.add(deviceEntry.split(";")[3]);
                                } else {
                                    GlobalSession.mDevicesPhotos.add("-1");
                                }
                            }
                        }
                    }
                    StaticFunctions.SaveDevices(this);
                    StaticFunctions.SaveAccount(rest, this);
                    //fill all needed data to Search them repeatedly
                    GlobalSession.mAccountID = rest;
                    Intent intent = new Intent(getBaseContext(), HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent mainIntent = new Intent(getBaseContext(), LoginActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            } else {
                Intent mainIntent = new Intent(getBaseContext(), LoginActivity.class);
                startActivity(mainIntent);
                finish();
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1142);
            mDBAdapter.close();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in SetupInternetChecking, so the receiver no longer calls
        // this activity after it is destroyed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
