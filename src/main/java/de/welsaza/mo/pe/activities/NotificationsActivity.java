/*
 * Shows stored notifications for the user's devices in a one-column list that can be filtered by
 * device and by alarm kind, and keeps that list current. onCreate sends the user to LoginActivity
 * when login is needed. Otherwise it loads notifications through DBAdapter, marks them read,
 * builds both filter spinners and registers two local broadcast receivers. Each spinner selection,
 * and each new intent carrying a "notification" extra, turns the two spinner positions into a
 * device ID and an alarm-type string and reloads the list. "UPDATE_RECEIVED_NOTIFICATION"
 * broadcasts hand lists straight to the adapter. The adapter, the views and GlobalSession's device
 * lists are shared by all these paths, and onDestroy removes both receivers.
 */
package de.welsaza.mo.pe.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.adapters.DropDownLists.ImgTextSpinnerAdapter;
import de.welsaza.mo.pe.adapters.NotificationsList.NotificationsListAdapter;
import de.welsaza.mo.pe.customClasses.ImgTextSpinnerClass;
import de.welsaza.mo.pe.customClasses.NotificationClass;
import de.welsaza.mo.pe.customEnums.AlarmTypes;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.Utilities;

import java.util.ArrayList;

public class NotificationsActivity extends AppCompatActivity {

    String mAccountID = "";

    ReceiveNotificationBroadcastReceiver mReceiveNotificationBroadcastReceiver;
    BroadcastReceiver mInternetBroadcastReceiver;
    Spinner drpAlarmType;
    Spinner drpDevices;
    private RecyclerView mRecyclerView;
    private NotificationsListAdapter mAdapter;

    LinearLayout lnrNoInternet;
    /**
     * Filled once in onCreate; the spinner and new-intent reloads use their own local lists, so
     * this field keeps the onCreate result.
     */
    ArrayList<NotificationClass> mNotificationsLst = new ArrayList<>();
    LinearLayout loading_progress;
    /**
     * Only ever hidden in this class, when the connection is reported as up; it is never shown
     * again here.
     */
    LinearLayout lnrBlock;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;


    /**
     * Any exception during setup is caught and logged through DBAdapter.addError with code 2001,
     * so a failure part-way leaves the later views and receivers unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_notifications);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);


            StaticFunctions.checkRunTimePermission(this);


            // When login is needed, none of the views or receivers are set up and the activity
            // hands over to LoginActivity.
            if (!StaticFunctions.GETNeedLogin(this)) {

                lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
                loading_progress = (LinearLayout) findViewById(R.id.loading_progress);

                lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);

                mRecyclerView = (RecyclerView) findViewById(R.id.list);

                // A fixed size lets the RecyclerView skip re-measuring itself when adapter
                // contents change.
                mRecyclerView.setHasFixedSize(true);

                // One span with vertical orientation gives a plain single-column list; the
                // setSpanCount call below keeps it at one.
                mStaggeredLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
                mStaggeredLayoutManager.setSpanCount(1);

                String mDevices = "";

                GlobalSession gs = (GlobalSession) getApplication();
                // The device lists are filled lazily, so the loop below can index them afterwards.
                if (GlobalSession.mDevicesIDs==null) {
                    StaticFunctions.FillDevices(this);
                }

                // Builds a semicolon-joined ID string, e.g. IDs "5" and "9" give "5;9;", then
                // trimmed to "5;9". Only its being non-empty is used: with no devices the database
                // is not read and the list stays empty.
                for (int x = 0; x < gs.mDevicesIDs.size(); x++)
                    mDevices = mDevices + ((GlobalSession) getApplication()).mDevicesIDs.get(x) + ";";

                if (mDevices.length() > 0) {
                    mDevices = mDevices.substring(0, mDevices.length() - 1);


                    DBAdapter db = new DBAdapter(this);
                    db.open();

                    // Empty device and alarm-type arguments are the same values the spinner
                    // listeners pass for "all" at position 0.
                    mNotificationsLst = db.returnFilteredNotifications("", "");

                    // Marks notifications read after they are loaded, so the list just read still
                    // reflects the earlier state.
                    db.UpdateNotificationsOfDevicesToRead("");
                    db.close();
                }

                if (mNotificationsLst.size() > 0) {
                    // The adapter is created only when there is something to show; when the list
                    // is empty it stays null until a later reload or broadcast creates it.
                    if (mAdapter == null) {
                        mAdapter = new NotificationsListAdapter(getApplication(), this, (TextView) findViewById(R.id.ZeroResultsText), mRecyclerView);
                    }

                    mAdapter.setNotifications(mNotificationsLst);
                    mRecyclerView.setAdapter(mAdapter);

                    ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.GONE);

                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.VISIBLE);

                }


                drpAlarmType = (Spinner) findViewById(R.id.drpAlarmType);
                drpDevices = (Spinner) findViewById(R.id.drpDevices);


                // The spinners must be found before these calls, because each listener reads the
                // other spinner's current position.
                fillDrpDevices();
                fillDrpAlarmTypes();


                // Receives lists pushed while the screen is open; see
                // ReceiveNotificationBroadcastReceiver.
                mReceiveNotificationBroadcastReceiver = new ReceiveNotificationBroadcastReceiver();

                LocalBroadcastManager.getInstance(this).registerReceiver(mReceiveNotificationBroadcastReceiver,
                        new IntentFilter("de.welsaza.mo.pe.UPDATE_RECEIVED_NOTIFICATION"));


                // The connection receiver is registered before the current state is checked, so
                // later changes update the banner while the check below sets its starting state.
                SetupInternetChecking();

                if (Utilities.IsConnectedToInternet(NotificationsActivity.this)) {
                    lnrBlock.setVisibility(View.GONE);
                    lnrNoInternet.setVisibility(View.GONE);

                } else
                    lnrNoInternet.setVisibility(View.VISIBLE);


                // Clears the shared pending-notification list and count once the screen has shown
                // the stored notifications.
                StaticFunctions.mNotificationsList.clear();
                StaticFunctions.mNotificationsCount = 0;

                StaticFunctions.FillAd(NotificationsActivity.this);



            } else {
                Intent intent = new Intent(NotificationsActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            // Logs the failure into the database rather than rethrowing, so the activity stays
            // open even when setup failed.
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 2001);
            mDBAdapter.close();
        }

    }


    /**
     * Registered on the application context's LocalBroadcastManager; onDestroy unregisters it
     * through the same one.
     */
    public void SetupInternetChecking(){

        mInternetBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Broadcasts without the extra are ignored. On a lost connection only the
                // no-internet banner is shown; lnrBlock is left as it is.
                if (intent.hasExtra("IsConnectedToInternet")){
                    if (intent.getBooleanExtra("IsConnectedToInternet",false)){
                        lnrBlock.setVisibility(View.GONE);
                        lnrNoInternet.setVisibility(View.GONE);
                    } else {
                        lnrNoInternet.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mInternetBroadcastReceiver,
                new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED")
        );

    }

    /**
     * Position 0 is an "all group members" entry with id 0, and position p above 0 stands for
     * GlobalSession.mDevicesIDs index p - 1. The listener depends on that mapping.
     */
    void fillDrpDevices() {

        try {

            if (GlobalSession.mDevicesIDs==null){
                StaticFunctions.FillDevices(this);
            }



            final ArrayList<ImgTextSpinnerClass> mDevicesList = new ArrayList<>();

            ImgTextSpinnerClass spn = new ImgTextSpinnerClass();
            spn.setTitle(getString(R.string.alarmsAllGroupMembers));
            spn.setImage(0);
            spn.setImageBitmap(null);
            spn.setId(0);

            mDevicesList.add(spn);

            // mDevicesNames is read at the same index as mDevicesIDs, so it must hold at least as
            // many entries.
            for (int i = 0; i < ((GlobalSession) getApplicationContext()).mDevicesIDs.size(); i++) {
                ImgTextSpinnerClass spnD = new ImgTextSpinnerClass();

                spnD.setImage(0);

                spnD.setTitle(((GlobalSession) getApplicationContext()).mDevicesNames.get(i));
                // A non-numeric device ID makes parseInt throw. That exception is caught below and
                // logged with code 2003, and then neither the adapter nor the listener is set.
                spnD.setId(Integer.parseInt(((GlobalSession) getApplicationContext()).mDevicesIDs.get(i)));

                mDevicesList.add(spnD);

            }

            ImgTextSpinnerAdapter adapter = new ImgTextSpinnerAdapter(this,
                    R.layout.image_text_row_spinner,
                    mDevicesList

            );

            drpDevices.setAdapter(adapter);


            drpDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {


                    // The listener already runs on the UI thread, so runOnUiThread executes the
                    // runnable at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String device = "";
                            String alarmType = "";

                            // For example, position 2 picks mDevicesIDs index 1; position 0 leaves
                            // device empty, meaning all devices.
                            if (position > 0) {
                                device = ((GlobalSession) getApplicationContext()).mDevicesIDs.get(position - 1);
                            }

                            // Alarm spinner mapping: 1 is Enter_Zone, 2 is Leave_Zone, 3 is the
                            // literal "-1", and 0 leaves the type empty for all types.
                            if (drpAlarmType.getSelectedItemPosition() > 0) {

                                if (drpAlarmType.getSelectedItemPosition() == 1)
                                    alarmType = AlarmTypes.Enter_Zone.intValue() + "";
                                if (drpAlarmType.getSelectedItemPosition() == 2)
                                    alarmType = AlarmTypes.Leave_Zone.intValue() + "";

                                if (drpAlarmType.getSelectedItemPosition() == 3)
                                    alarmType = "-1";

                            }

                            // This local list shadows the field, so the field is not updated by
                            // this reload.
                            ArrayList<NotificationClass> mNotificationsLst = new ArrayList<>();

                            DBAdapter mDB = new DBAdapter(getApplicationContext());

                            mDB.open();

                            mNotificationsLst = mDB.returnFilteredNotifications(device, alarmType);


                            mDB.close();

                            if (mNotificationsLst.size() > 0) {

                                // An adapter first created here gets the list before it is
                                // attached. An existing adapter gets the new list and
                                // notifyDataSetChanged so that rows are redrawn.
                                if (mAdapter == null){
                                    mAdapter = new NotificationsListAdapter(getApplication(), NotificationsActivity.this, (TextView) findViewById(R.id.ZeroResultsText), mRecyclerView);

                                    mAdapter.setNotifications(mNotificationsLst);

                                    mRecyclerView.setAdapter(mAdapter);

                                }else {
                                    mAdapter.setNotifications(mNotificationsLst);

                                    mAdapter.notifyDataSetChanged();
                                }

                                mRecyclerView.setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.GONE);



                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.VISIBLE);

                            }


                        }
                    });

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });



        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 2003);
            mDBAdapter.close();
        }


    }

    /**
     * Builds the four alarm-type entries in the fixed order that every type mapping in this class
     * relies on: all, entered, left, others.
     */
    void fillDrpAlarmTypes() {
        try {

            ArrayList<ImgTextSpinnerClass> AlarmTypeList = new ArrayList<>();

            ImgTextSpinnerClass spn = new ImgTextSpinnerClass();

            spn.setTitle(getString(R.string.alarmsAllTypes));
            spn.setImage(0);

            AlarmTypeList.add(spn);


            ImgTextSpinnerClass spn2 = new ImgTextSpinnerClass();

            spn2.setTitle(getString(R.string.alarmsEnteredTypes));
            spn2.setImage(0);

            AlarmTypeList.add(spn2);


            ImgTextSpinnerClass spn3 = new ImgTextSpinnerClass();

            spn3.setTitle(getString(R.string.alarmsLeftTypes));
            spn3.setImage(0);

            AlarmTypeList.add(spn3);

            ImgTextSpinnerClass spn4 = new ImgTextSpinnerClass();

            spn4.setTitle(getString(R.string.alarmsOthersTypes));
            spn4.setImage(0);

            AlarmTypeList.add(spn4);

            ImgTextSpinnerAdapter adapter = new ImgTextSpinnerAdapter(this,
                    R.layout.image_text_row_spinner,

                    AlarmTypeList);

            drpAlarmType.setAdapter(adapter);


            drpAlarmType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parentView, View v, final int position, long id) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String device = "";
                            String alarmType = "";

                            // The device lists are filled first, because the device lookup below
                            // indexes mDevicesIDs.
                            if (((GlobalSession) getApplicationContext()).mDevicesIDs == null) {
                                StaticFunctions.FillDevices(getApplicationContext());
                            }

                            if (drpDevices.getSelectedItemPosition() > 0) {
                                device = ((GlobalSession) getApplicationContext()).mDevicesIDs.get(drpDevices.getSelectedItemPosition() - 1);
                            }

                            // Inside this callback drpAlarmType.getSelectedItemPosition() equals
                            // position, so the mapping matches the device listener's.
                            if (position > 0) {


                                if (drpAlarmType.getSelectedItemPosition() == 1)
                                    alarmType = AlarmTypes.Enter_Zone.intValue() + "";
                                if (drpAlarmType.getSelectedItemPosition() == 2)
                                    alarmType = AlarmTypes.Leave_Zone.intValue() + "";

                                if (drpAlarmType.getSelectedItemPosition() == 3)
                                    alarmType = "-1";

                            }

                            ArrayList<NotificationClass> mNotificationsLst = new ArrayList<>();

                            DBAdapter mDB = new DBAdapter(getApplicationContext());

                            mDB.open();

                            mNotificationsLst = mDB.returnFilteredNotifications(device, alarmType);


                            mDB.close();

                            if (mNotificationsLst.size() > 0) {

                                if (mAdapter == null){

                                    mAdapter = new NotificationsListAdapter(getApplication(), NotificationsActivity.this, (TextView) findViewById(R.id.ZeroResultsText), mRecyclerView);
                                    mAdapter.setNotifications(mNotificationsLst);

                                    mRecyclerView.setAdapter(mAdapter);

                                }else {
                                    mAdapter.setNotifications(mNotificationsLst);

                                    mAdapter.notifyDataSetChanged();
                                }

                                mRecyclerView.setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.GONE);


                            } else {
                                mRecyclerView.setVisibility(View.GONE);

                                ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.VISIBLE);


                            }


                        }
                    });



                }

                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });


        } catch (Exception e) {
            // Setup failures in this method are logged with code 2004, and the spinner is left
            // without a listener.
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 2004);
            mDBAdapter.close();
        }

    }

    /**
     * After a notification arrives while this activity exists, the list is reloaded using the
     * current spinner filters rather than a fresh activity being built.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (StaticFunctions.GETNeedLogin(this)) {
            Intent mIntent = new Intent(this, LoginActivity.class);
            startActivity(mIntent);
            finish();
        } else {
            // Intents without the "notification" extra leave the screen unchanged.
            if (intent.hasExtra("notification")) {

                String device = "";
                String alarmType = "";

                if (((GlobalSession) getApplicationContext()).mDevicesIDs==null){
                    StaticFunctions.FillDevices(getApplicationContext());
                }

                // Covers both "all" at position 0 and no selection at all (-1). Here the device
                // argument is the joined ID string with its trailing ";" kept, e.g. "5;9;", unlike
                // the empty string passed from the spinner listeners.
                if (drpDevices.getSelectedItemPosition()<=0){
                    String mDevices = "";
                    for (int x = 0; x < ((GlobalSession) getApplication()).mDevicesIDs.size(); x++) {
                        mDevices = mDevices + ((GlobalSession) getApplication()).mDevicesIDs.get(x) + ";";
                    }
                    device = mDevices;
                }else {
                    int pos = drpDevices.getSelectedItemPosition()-1;
                    device = ((GlobalSession) getApplicationContext()).mDevicesIDs.get(pos);
                }


                if (drpAlarmType.getSelectedItemPosition() > 0) {

                    if (drpAlarmType.getSelectedItemPosition() == 1)
                        alarmType = AlarmTypes.Enter_Zone.intValue() + "";
                    if (drpAlarmType.getSelectedItemPosition() == 2)
                        alarmType = AlarmTypes.Leave_Zone.intValue() + "";

                    if (drpAlarmType.getSelectedItemPosition() == 3)
                        alarmType = "-1";
                }


                ArrayList<NotificationClass> mNotificationsLst = new ArrayList<>();

                DBAdapter mDB = new DBAdapter(getApplicationContext());

                mDB.open();

                mNotificationsLst = mDB.returnFilteredNotifications(device, alarmType);

                // Everything is marked read again after loading, as in onCreate.
                mDB.UpdateNotificationsOfDevicesToRead("");


                mDB.close();

                if (mNotificationsLst.size() > 0) {

                    if (mAdapter == null) {
                        mAdapter = new NotificationsListAdapter(getApplication(), NotificationsActivity.this, (TextView) findViewById(R.id.ZeroResultsText), mRecyclerView);
                        mAdapter.setNotifications(mNotificationsLst);

                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setNotifications(mNotificationsLst);
                        mAdapter.notifyDataSetChanged();
                    }

                    mRecyclerView.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.GONE);


                } else {
                    mRecyclerView.setVisibility(View.GONE);

                    ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.VISIBLE);


                }


                // The shared pending list and count are reset after each reload, matching
                // onCreate.
                StaticFunctions.mNotificationsList.clear();
                StaticFunctions.mNotificationsCount = 0;

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the Home/Up item is handled here; any other item goes to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * mAdapter only exists once a non-empty list has been shown; when the screen showed none, it is
     * created here and the list is shown in place of the zero-results text.
     */
    protected void updateNotificationsList(ArrayList<NotificationClass> mNotificationsList) {

        if (mAdapter == null) {
            mAdapter = new NotificationsListAdapter(getApplication(), NotificationsActivity.this, (TextView) findViewById(R.id.ZeroResultsText), mRecyclerView);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.GONE);
        }
        mAdapter.updateNotificationsList(mNotificationsList);


    }

    /**
     * Registered in onCreate for "de.welsaza.mo.pe.UPDATE_RECEIVED_NOTIFICATION". It expects a
     * serializable "NotificationsList" extra and hands that list to the adapter.
     */
    public class ReceiveNotificationBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // The extra is cast unchecked; any exception while reading it or updating the
                // adapter is caught and logged with code 2005.
                ArrayList<NotificationClass> mNotificationsList = (ArrayList<NotificationClass>) intent.getSerializableExtra("NotificationsList");

                updateNotificationsList(mNotificationsList);


            } catch (Exception e) {
                DBAdapter mDBAdapter = new DBAdapter(context);
                mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 2005);
                mDBAdapter.close();
            }


        }


    }


    public void btnClose_click(View v) {
        finish();
    }

    /**
     * Both receivers hold references to this activity's views, so each is unregistered from the
     * LocalBroadcastManager it was registered on before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiveNotificationBroadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }

}
