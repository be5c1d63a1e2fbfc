/*
 * Shows the recorded path of one chosen device on a Google map for a time window the user enters.
 * The search form collects a day from the spinner, start and end times from pickers and a device
 * from a dialog. DisplayPathbtn_click validates these, swaps the form for the map panel and runs
 * an AsyncHistoricalPathTasks with UTC times. The task reports back through done, which draws the
 * point list as coloured segments and markers or shows an error, invisible-user or empty-path
 * dialog, then stops the progress indicators. A local broadcast receiver registered in onCreate
 * and removed in onDestroy toggles the no-internet overlays.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.asynchronous.AsyncHistoricalPathTasks;
import de.welsaza.mo.pe.customClasses.GroupClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;
import de.welsaza.mo.pe.utilities.WidgetValidation;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements OnMapReadyCallback to receive the map, and TasksCallback so AsyncHistoricalPathTasks
 * can deliver its result to done.
 */
public class HistoricalPathActivity extends AppCompatActivity implements
        OnMapReadyCallback, TasksCallback {

    /**
     * Radius in meters of the sphere used by meterToLatitude and meterToLongitude to turn meter
     * offsets into degree offsets for move.
     */
    private static final double EARTHRADIUS = 6366198;


    /**
     * Created in SetupInternetChecking and unregistered in onDestroy; both calls must use this
     * same reference.
     */
    BroadcastReceiver mInternetBroadcastReceiver;

    /**
     * lnrNoInternet and lnrBlock are connection overlays hidden once a connection is known;
     * loading_progress is the panel handed to StaticFunctions progress calls around the path
     * request.
     */
    LinearLayout lnrNoInternet, loading_progress, lnrBlock;
    /**
     * The two panels swap visibility: the search form while editing, the map panel after a valid
     * request, and DisplayDifferentPathbtn_click swaps them back.
     */
    LinearLayout searchFormLinearLayout, mapFormLinearLayout;


    /**
     * StartTimeTxt and EndTimeTxt hold HH:mm text that DisplayPathbtn_click parses; StartDateTxt
     * and EndDateTxt hold dd/MM/yyyy hh:mm a text that DisplayPathbtn_click2 parses.
     */
    EditText StartDateTxt, EndDateTxt, StartTimeTxt, EndTimeTxt;

    /**
     * Static, so shared by every instance of this activity; reset to false on each date-field
     * click and set once the follow-up time picker opens.
     */
    static boolean showed = false;
    /**
     * Last picked start and end hour and minute, used to preset the time pickers; static, so they
     * outlive an instance, but onCreate overwrites them with the current time.
     */
    static int shour, smin, ehour, emin;

    /**
     * Date picker presets; months are zero-based, as in Calendar and DatePicker.
     */
    int syear, smonth, sday;
    int eyear, emonth, eday;

    /**
     * Null until onMapReady runs.
     */
    GoogleMap map;
    /**
     * One task slot per display handler, so each handler starts a task only when its own previous
     * one is absent or finished.
     */
    AsyncHistoricalPathTasks mDateRangePathTask = null;
    AsyncHistoricalPathTasks mPathTask = null;

    /**
     * Position in GlobalSession.mDevicesNames, mDevicesIDs and mDevicesIsLocationShared; -1 means
     * no device picked. Static, so a pick carries over into later instances of the activity.
     */
    static int SelectedDeviceIndex = -1;
    EditText DeviceNameTxt;
    Calendar c;

    /**
     * Same object as this, held in a final field so anonymous listeners and runnables can pass it
     * where an Activity or Context is needed.
     */
    final Activity activity = this;
    Spinner drpDay;

    /**
     * Builds the search form: wires the toolbar, map fragment, day spinner, pickers and device
     * dialog, seeds the date and time presets with the current moment and applies the initial
     * connection state.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any exception during setup skips the rest of onCreate and is written to the local error
        // table under code 1911.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_historical_path);

            SupportMapFragment mFragment = null;

            Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(tb);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);

            loading_progress = (LinearLayout) findViewById(R.id.loading_progress);


            lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);
            // The map arrives later through onMapReady; nothing here waits for it.
            mFragment = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map));
            mFragment.getMapAsync(this);


            StartDateTxt = (EditText) findViewById(R.id.StartDateTxt);
            EndDateTxt = (EditText) findViewById(R.id.EndDateTxt);
            StartTimeTxt = (EditText) findViewById(R.id.StartTimeTxt);
            EndTimeTxt = (EditText) findViewById(R.id.EndTimeTxt);
            DeviceNameTxt = (EditText) findViewById(R.id.DeviceNameTxt);

            // Builds 15 labels, today followed by the 14 previous days, as full month name and day
            // in the device locale; a label's position equals how many days back it is, which
            // DisplayPathbtn_click relies on.
            Calendar calendar = Calendar.getInstance();

            SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd",
                    Locale.getDefault());


            ArrayList<String> mDays = new ArrayList<String>();
            mDays.add(formatter.format(calendar.getTime()));

            for (int x = 1; x <= 14; x++) {

                calendar.add(Calendar.DATE, -1);
                mDays.add(formatter.format(calendar.getTime()));

            }

            drpDay = (Spinner) findViewById(R.id.drpDay);
            ArrayAdapter<String> daysAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, mDays);
            daysAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            drpDay.setAdapter(daysAdapter);

            // Positions 0 and 1 (today and yesterday) are always accepted; a higher position while
            // GlobalSession.ActiveStatus is at most 2 shows a dialog offering PurchaseActivity and
            // moves the spinner back to today.
            drpDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           final int mPosition, long id) {

                    if (mPosition > 1) {
                        GlobalSession mSession = (GlobalSession) activity
                                .getApplicationContext();
                        if (GlobalSession.ActiveStatus <= 2) {
                            // Posted with runOnUiThread; the isFinishing check keeps the dialog
                            // off a closing activity, while the reset to position 0 runs either
                            // way.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (!isFinishing()) //do the alert here
                                        new AlertDialog.Builder(activity)
                                                .setTitle(R.string.p_Title)
                                                .setMessage(R.string.two_days_only)
                                                .setPositiveButton(
                                                        R.string.go_premium,
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {

                                                                activity.startActivity(new Intent(
                                                                        activity,
                                                                        PurchaseActivity.class));

                                                            }
                                                        })
                                                .setNegativeButton(
                                                        android.R.string.cancel,
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                            }
                                                        }).show();
                                    // Moving to position 0 fires onItemSelected again with
                                    // position 0, which the check above lets through, so the reset
                                    // does not loop.
                                    drpDay.setSelection(0);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            searchFormLinearLayout = (LinearLayout) findViewById(R.id.searchFormLinearLayout);
            mapFormLinearLayout = (LinearLayout) findViewById(R.id.mapFormLinearLayout);


            // Start and end presets all begin at the current moment, so the first picker opened
            // shows now.
            c = Calendar.getInstance();
            shour = c.get(Calendar.HOUR_OF_DAY);
            smin = c.get(Calendar.MINUTE);

            syear = c.get(Calendar.YEAR);
            smonth = c.get(Calendar.MONTH);
            sday = c.get(Calendar.DAY_OF_MONTH);

            ehour = c.get(Calendar.HOUR_OF_DAY);
            emin = c.get(Calendar.MINUTE);

            eyear = c.get(Calendar.YEAR);
            emonth = c.get(Calendar.MONTH);
            eday = c.get(Calendar.DAY_OF_MONTH);

            // Errors while checking the connection are swallowed so setup goes on; the overlays
            // then keep the visibility the layout gives them.
            try {
                SetupInternetChecking();

            /*Start Checking If Connected To Internet or Not*/
                if (Utilities.IsConnectedToInternet(this)) {
                    // Connected hides both overlays; disconnected shows only lnrNoInternet and
                    // leaves lnrBlock as it is, the same rule the broadcast receiver applies.
                    lnrBlock.setVisibility(View.GONE);
                    lnrNoInternet.setVisibility(View.GONE);

                } else {
                    lnrNoInternet.setVisibility(View.VISIBLE);


                }
			/*End Checking If Connected To Internet or Not*/
            } catch (Exception ex) {

            }


            // Opens a time picker preset to shour:smin in the device's 12- or 24-hour mode; the
            // choice is stored in shour and smin and written to the field as HH:mm.
            StartTimeTxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    try {

                        TimePickerDialog td = new TimePickerDialog(
                                HistoricalPathActivity.this,
                                new TimePickerDialog.OnTimeSetListener() {

                                    @Override
                                    public void onTimeSet(TimePicker view,
                                                          int hourOfDay, int minute) {

                                        // Any parsing failure is swallowed, leaving the field
                                        // unchanged while shour and smin already hold the new
                                        // values.
                                        try {

                                            // Rebuilds the time as text and parses it: hour 8,
                                            // minute 5 gives "8:5", which the HH:mm parser reads
                                            // as 08:05 because numeric parsing ignores the pattern
                                            // letter count.
                                            String dtStart = String.valueOf(hourOfDay)
                                                    + ":" + String.valueOf(minute);
                                            SimpleDateFormat format = new SimpleDateFormat(
                                                    "HH:mm");

                                            // Stored before parsing, so the picker preset updates
                                            // even if the formatting steps below throw.
                                            shour = hourOfDay;
                                            smin = minute;

                                            // java.sql.Time prints as HH:mm:ss, for example
                                            // "08:05:00"; sdf.parse reads the leading HH:mm and
                                            // ignores the trailing seconds.
                                            Time timeValue = new Time(format
                                                    .parse(dtStart).getTime());

                                            String mTotal = String.valueOf(timeValue);
                                            SimpleDateFormat sdf = new SimpleDateFormat(
                                                    "HH:mm");
                                            Date mDate = sdf.parse(mTotal);
                                            // Utilities.getDate gets the milliseconds as a string,
                                            // the HH:mm pattern and the device zone and locale;
                                            // the text it returns is what DisplayPathbtn_click
                                            // later appends to a dd/MM/yyyy day.
                                            StartTimeTxt.setText(Utilities.getDate(""
                                                    + mDate.getTime(), "HH:mm", TimeZone
                                                    .getDefault(), Locale.getDefault()));

                                        } catch (Exception ex) {

                                        }

                                    }
                                }, shour, smin, DateFormat.is24HourFormat(HistoricalPathActivity.this));

                        td.show();

                    } catch (Exception ex) {

                    }

                }

            });


            // Same flow as the start-time picker, storing into ehour, emin and EndTimeTxt.
            EndTimeTxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    try {

                        TimePickerDialog td = new TimePickerDialog(
                                HistoricalPathActivity.this,
                                new TimePickerDialog.OnTimeSetListener() {

                                    @Override
                                    public void onTimeSet(TimePicker view,
                                                          int hourOfDay, int minute) {

                                        try {

                                            String dtStart = String.valueOf(hourOfDay)
                                                    + ":" + String.valueOf(minute);
                                            SimpleDateFormat format = new SimpleDateFormat(
                                                    "HH:mm");

                                            ehour = hourOfDay;
                                            emin = minute;

                                            Time timeValue = new Time(format
                                                    .parse(dtStart).getTime());

                                            String mTotal = String.valueOf(timeValue);
                                            SimpleDateFormat sdf = new SimpleDateFormat(
                                                    "HH:mm");
                                            Date mDate = sdf.parse(mTotal);
                                            EndTimeTxt.setText(Utilities.getDate(""
                                                    + mDate.getTime(), "HH:mm", TimeZone
                                                    .getDefault(), Locale.getDefault()));

                                        } catch (Exception ex) {

                                        }

                                    }
                                }, ehour, emin, DateFormat.is24HourFormat(HistoricalPathActivity.this));

                        td.show();

                    } catch (Exception ex) {

                    }

                }

            });


            // Picks a date and then, in a second dialog, a time; the field ends as "dd/MM/yyyy
            // hh:mm a", the format DisplayPathbtn_click2 parses.
            StartDateTxt.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    // Reset for each click so this click's onDateSet can open exactly one time
                    // picker.
                    showed = false;
                    DatePickerDialog dd = new DatePickerDialog(
                            HistoricalPathActivity.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view,
                                                      int theYear, int monthOfYear,
                                                      int dayOfMonth) {

                                    try {

                                        SimpleDateFormat formatter = new SimpleDateFormat(
                                                "dd/MM/yyyy");
                                        // DatePicker months are zero-based, hence the +1: month
                                        // index 2 becomes "3", which the parse and format round
                                        // trip writes as "03".
                                        String dateInString = dayOfMonth
                                                + "/" + (monthOfYear + 1) + "/"
                                                + theYear;
                                        Date date = formatter.parse(dateInString);
                                        syear = theYear;
                                        smonth = monthOfYear;
                                        sday = dayOfMonth;
                                        // For now the field holds only the date, with no space,
                                        // which the time step below checks for.
                                        StartDateTxt.setText(formatter.format(
                                                date).toString());

                        /*Start Select the Hour*/
                                        TimePickerDialog td = new TimePickerDialog(
                                                HistoricalPathActivity.this,
                                                new TimePickerDialog.OnTimeSetListener() {

                                                    @Override
                                                    public void onTimeSet(TimePicker view,
                                                                          int hourOfDay,
                                                                          int minute) {

                                                        try {

                                                            // A time is appended only to a bare date; if the
                                                            // text already contains a space, the pick changes
                                                            // nothing.
                                                            if (!StartDateTxt
                                                                    .getText()
                                                                    .toString()
                                                                    .contains(" ")) {

                                                                String dtStart = String
                                                                        .valueOf(hourOfDay)
                                                                        + ":"
                                                                        + String
                                                                        .valueOf(minute);
                                                                SimpleDateFormat format = new SimpleDateFormat(
                                                                        "HH:mm");
                                                                shour = hourOfDay;
                                                                smin = minute;

                                                                Time timeValue = new Time(
                                                                        format.parse(
                                                                                dtStart)
                                                                                .getTime());

                                                                // Date plus the Time text, for example "<date>
                                                                // 08:05:00", parsed with dd/MM/yyyy HH:mm so the
                                                                // seconds are dropped.
                                                                String mTotal = StartDateTxt
                                                                        .getText()
                                                                        .toString()
                                                                        + " "
                                                                        + timeValue;
                                                                SimpleDateFormat sdf = new SimpleDateFormat(
                                                                        "dd/MM/yyyy HH:mm");
                                                                Date mDate = sdf
                                                                        .parse(mTotal);

                                                                // Rewritten through Utilities.getDate with a 12-hour
                                                                // clock and AM/PM marker in the device zone and
                                                                // locale.
                                                                StartDateTxt
                                                                        .setText(Utilities
                                                                                .getDate(
                                                                                        ""
                                                                                                + mDate.getTime(),
                                                                                        "dd/MM/yyyy hh:mm a",
                                                                                        TimeZone.getDefault(),
                                                                                        Locale.getDefault()));

                                                            }

                                                        } catch (Exception ex) {

                                                        }

                                                    }
                                                }, shour, smin, DateFormat
                                                .is24HourFormat(HistoricalPathActivity.this));


                                        // The guard allows one time picker per click even if
                                        // onDateSet is delivered more than once for that click.
                                        if (!showed) {

                                            td.show();
                                            showed = true;
                                        }


                                    } catch (Exception ex) {

                                    }

                                    /*End Select the Hour*/


                                }
                            }, syear, smonth,
                            sday);
                    dd.show();

                }
            });


            // Mirror of the start-date flow, filling eyear, emonth, eday, ehour, emin and
            // EndDateTxt.
            EndDateTxt.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    showed = false;
                    DatePickerDialog dd = new DatePickerDialog(
                            HistoricalPathActivity.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view,
                                                      int theYear, int monthOfYear,
                                                      int dayOfMonth) {

                                    try {

                                        SimpleDateFormat formatter = new SimpleDateFormat(
                                                "dd/MM/yyyy");
                                        String dateInString = dayOfMonth
                                                + "/" + (monthOfYear + 1) + "/"
                                                + theYear;
                                        Date date = formatter.parse(dateInString);
                                        eyear = theYear;
                                        emonth = monthOfYear;
                                        eday = dayOfMonth;
                                        EndDateTxt.setText(formatter.format(date)
                                                .toString());

                        /*Start Select the Hour*/
                                        TimePickerDialog td = new TimePickerDialog(
                                                HistoricalPathActivity.this,
                                                new TimePickerDialog.OnTimeSetListener() {

                                                    @Override
                                                    public void onTimeSet(TimePicker view,
                                                                          int hourOfDay,
                                                                          int minute) {

                                                        try {

                                                            if (!EndDateTxt
                                                                    .getText()
                                                                    .toString()
                                                                    .contains(" ")) {

                                                                String dtStart = String
                                                                        .valueOf(hourOfDay)
                                                                        + ":"
                                                                        + String
                                                                        .valueOf(minute);
                                                                SimpleDateFormat format = new SimpleDateFormat(
                                                                        "HH:mm");
                                                                ehour = hourOfDay;
                                                                emin = minute;

                                                                Time timeValue = new Time(
                                                                        format.parse(
                                                                                dtStart)
                                                                                .getTime());

                                                                String mTotal = EndDateTxt
                                                                        .getText()
                                                                        .toString()
                                                                        + " "
                                                                        + timeValue;
                                                                SimpleDateFormat sdf = new SimpleDateFormat(
                                                                        "dd/MM/yyyy HH:mm");
                                                                Date mDate = sdf
                                                                        .parse(mTotal);

                                                                EndDateTxt
                                                                        .setText(Utilities
                                                                                .getDate(
                                                                                        ""
                                                                                                + mDate.getTime(),
                                                                                        "dd/MM/yyyy hh:mm a",
                                                                                        TimeZone.getDefault(),
                                                                                        Locale.getDefault()));

                                                            }
                                                        } catch (Exception ex) {

                                                        }

                                                    }
                                                }, ehour, emin, DateFormat
                                                .is24HourFormat(HistoricalPathActivity.this));


                                        if (!showed) {
                                            td.show();
                                            showed = true;
                                        }


                                    } catch (Exception ex) {

                                    }

                                    /*End Select the Hour*/


                                }
                            }, eyear, emonth,
                            eday);
                    dd.show();

                }
            });


            // Lists GlobalSession.mDevicesNames; a pick sets DeviceNameTxt and SelectedDeviceIndex
            // unless that device does not share its location and is not this device, in which case
            // an alert is shown and nothing is selected.
            DeviceNameTxt.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {


                    android.support.v7.app.AlertDialog adDevices;

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                            activity).setTitle(R.string.PickDevice);

                    // Item positions in this list match positions in the GlobalSession lists,
                    // which is why the tapped index is used directly below.
                    adDevices = builder
                            .setItems(
                                    Utilities
                                            .ArrayListToCharSequence(GlobalSession.mDevicesNames),

                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            // The shared flags may not be loaded yet; FillDevices
                                            // is called to populate them before they are indexed
                                            // by the tapped position.
                                            if (GlobalSession.mDevicesIsLocationShared == null) {
                                                StaticFunctions
                                                        .FillDevices(getApplication());
                                            }
                                            // One position indexes names, IDs and shared flags, so
                                            // the three lists must stay aligned.
                                            if (!(GlobalSession.mDevicesIsLocationShared
                                                    .get(which))) {

                                                String mDeviceID = GlobalSession.mDevicesIDs.get(which);
                                                // The local device can always be picked, whatever
                                                // its shared flag says.
                                                if (!mDeviceID
                                                        .equalsIgnoreCase(GlobalSession.mLocalDeviceID)) {
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            if (!isFinishing()) //do the alert here
                                                                new AlertDialog.Builder(activity)
                                                                        .setMessage(
                                                                                R.string.UserIsInvisibleToGroup)
                                                                        .setPositiveButton(
                                                                                android.R.string.ok,
                                                                                new DialogInterface.OnClickListener() {

                                                                                    @Override
                                                                                    public void onClick(
                                                                                            DialogInterface dialog,
                                                                                            int which) {

                                                                                    }
                                                                                }).show();
                                                        }
                                                    });

                                                    // Returns before the field and index change, so any
                                                    // previous choice stays in place.
                                                    return;

                                                }

                                            }
                                            DeviceNameTxt.setText(GlobalSession.mDevicesNames
                                                    .get(which));
                                            SelectedDeviceIndex = which;

                                        }
                                    }).create();
                    adDevices.show();

                }
            });


            StaticFunctions.FillAd(this);

        } catch (Exception ex) {
            // Logs the exception message to the local database under the handler's own code; each
            // handler in this file uses a different number, 1911 here, and open and close bracket
            // the single write.
            DBAdapter db = new DBAdapter(this);
            db.open();
            db.addError(ex.getMessage(), 1911);
            db.close();
        }

    }

    /**
     * Creates the receiver and registers it with the app-wide LocalBroadcastManager; run it once
     * per instance, because onDestroy unregisters only the reference held in
     * mInternetBroadcastReceiver and a second call would replace it while the first stays
     * registered.
     */
    public void SetupInternetChecking() {
        mInternetBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
          /*Start Handling what should be done when changing the internet connection*/
                if (intent.hasExtra("IsConnectedToInternet")) {

                    if (intent.getBooleanExtra("IsConnectedToInternet", false)) {
                        lnrBlock.setVisibility(View.GONE);
                        lnrNoInternet.setVisibility(View.GONE);

                    } else {
                        // On loss of connection only lnrNoInternet is shown; lnrBlock keeps its
                        // current visibility.
                        lnrNoInternet.setVisibility(View.VISIBLE);

                    }
                }

          /*End Handling what should be done when changing the internet connection*/


            }
        };


        // The action string must match exactly what the sender broadcasts, or this receiver never
        // fires.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mInternetBroadcastReceiver, new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));

    }

    /**
     * Validates the form, builds the start and end instants on the spinner's day and starts the
     * path request; problems appear on the fields through setError and nothing is sent while any
     * check fails. It is public and takes a View, the shape a layout onClick handler needs.
     */
    @SuppressWarnings("deprecation")
    public void DisplayPathbtn_click(View v) {

        try {

            // All three fields are checked before deciding, so every missing one shows its error
            // at once.
            boolean haveProblem = false;
            // A failing field gets the Required error and a passing one has its error cleared, so
            // stale errors vanish on the next attempt.
            if (!WidgetValidation.hasText(this, StartTimeTxt)) {
                StartTimeTxt.setError(getString(R.string.Required));

                haveProblem = true;

            } else {

                StartTimeTxt.setError(null);
            }


            if (!WidgetValidation.hasText(this, EndTimeTxt)) {
                EndTimeTxt.setError(getString(R.string.Required));

                haveProblem = true;
            } else {

                EndTimeTxt.setError(null);
            }

            // DeviceNameTxt counts as empty when blank or when it still shows the
            // EnterPickedDevice text, compared case-insensitively after trimming; it is filled
            // only through the device dialog, which sets SelectedDeviceIndex at the same moment.
            if (!DeviceNameTxt
                    .getText()
                    .toString()
                    .trim()
                    .equalsIgnoreCase(getString(R.string.EnterPickedDevice))
                    && WidgetValidation.hasText(this, DeviceNameTxt)) {
                DeviceNameTxt.setError(null);
            } else {

                DeviceNameTxt.setError(getString(R.string.Required));


                haveProblem = true;
            }


            if (!haveProblem) {

                // Both instants share one day: position N of drpDay means N days before today, so
                // position 2 with times 08:30 and 17:00 asks for 08:30 to 17:00 two days ago, in
                // the device zone.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy",
                        Locale.getDefault());


                calendar.add(Calendar.DATE, drpDay.getSelectedItemPosition() * -1);


                // The parse expects the HH:mm text written by the time pickers; any other text
                // throws into the catch and is logged under 1912.
                Date StrDate = new SimpleDateFormat("dd/MM/yyyy HH:mm")
                        .parse(formatter.format(calendar.getTime()) + " " + StartTimeTxt.getText().toString().trim());

                Date EDate = new SimpleDateFormat("dd/MM/yyyy HH:mm")
                        .parse(formatter.format(calendar.getTime()) + " " + EndTimeTxt.getText().toString().trim());


                // A start at or after the present moment is rejected; the end may lie in the
                // future.
                if (StrDate.getTime() >= Calendar.getInstance().getTimeInMillis()) {
                    StartTimeTxt.setError(getString(R.string.StartDateInFuture));

                } else if (!(EDate.getTime() > StrDate.getTime())) {

                    // The end must be strictly later than the start on the same day, so a window
                    // crossing midnight, such as 22:00 to 02:00, is rejected here.
                    StartTimeTxt.setError(getString(R.string.EndDateGStartDate));
                    EndTimeTxt.setError(getString(R.string.EndDateGStartDate));
                } else {
                    StartTimeTxt.setError(null);
                    EndTimeTxt.setError(null);
                    // Removes the previous path's lines and markers before the new result is
                    // drawn; until onMapReady has run, map is null and this call throws into the
                    // catch.
                    map.clear();

                    searchFormLinearLayout.setVisibility(View.GONE);
                    mapFormLinearLayout.setVisibility(View.VISIBLE);


                    // Two progress indicators start, the panel and one tied to the activity; done
                    // stops both on each of its paths, its catch included.
                    StaticFunctions.StartProgressMSG(loading_progress);
                    StaticFunctions.StartProgressMSG(this);

                    // Reloads the device lists if the session lost them, since mDevicesIDs is read
                    // just below.
                    if (GlobalSession.mDevicesIDs == null) {
                        StaticFunctions.FillDevices(getApplicationContext());
                    }


                    // An AsyncTask instance can be executed only once, so a new one is made when
                    // none exists or the last has finished; while one is still running, no second
                    // request starts.
                    if (((mPathTask == null) || (mPathTask.getStatus() == AsyncTask.Status.FINISHED))) {


                        mPathTask = new AsyncHistoricalPathTasks(
                                this);

                        mPathTask.SetContext(this);

                        // Needs SelectedDeviceIndex to be a valid position in mDevicesIDs; -1
                        // would throw into the catch.
                        mPathTask.SetSeekedDeviceID(GlobalSession.mDevicesIDs
                                .get(SelectedDeviceIndex));


                        // Arguments are start, end and the action name; both times go through
                        // Utilities.getDateUTCZone with yyyy/MM/dd HH:mm, and done matches the
                        // same "GetHistoricalPath" name when the result comes back.
                        mPathTask.execute(new String[]{Utilities
                                .getDateUTCZone("" + StrDate.getTime(),
                                        "yyyy/MM/dd HH:mm"), Utilities.getDateUTCZone(
                                "" + EDate.getTime(), "yyyy/MM/dd HH:mm"), "GetHistoricalPath"});


                    }
                }

            }

        } catch (Exception ex) {
            DBAdapter db = new DBAdapter(this);
            db.open();
            db.addError(ex.getMessage(), 1912);
            db.close();
        }

    }


    /**
     * This variant reads full date-and-time values from StartDateTxt and EndDateTxt instead of the
     * day spinner. It uses its own task slot, mDateRangePathTask, and has no check against a start
     * in the future.
     */
    @SuppressWarnings("deprecation")
    void DisplayPathbtn_click2(View v) {

        try {

            boolean haveProblem = false;
            // A date field whose text equals its hint string counts as empty, the same rule as for
            // the device field.
            if (!StartDateTxt
                    .getText()
                    .toString()
                    .trim()
                    .equalsIgnoreCase(getString(R.string.StartDateHint))
                    && WidgetValidation.hasText(this, StartDateTxt)) {
                StartDateTxt.setError(null);
            } else {
                StartDateTxt.setError(getString(R.string.Required));

                haveProblem = true;

            }

            if (!EndDateTxt.getText().toString().trim()
                    .equalsIgnoreCase(getString(R.string.EndDateHint))
                    && WidgetValidation.hasText(this, EndDateTxt)) {
                EndDateTxt.setError(null);
            } else {
                EndDateTxt.setError(getString(R.string.Required));

                haveProblem = true;

            }

            if (!DeviceNameTxt
                    .getText()
                    .toString()
                    .trim()
                    .equalsIgnoreCase(getString(R.string.EnterPickedDevice))
                    && WidgetValidation.hasText(this, DeviceNameTxt)) {
                DeviceNameTxt.setError(null);
            } else {

                DeviceNameTxt.setError(getString(R.string.Required));
                haveProblem = true;
            }

            if (!haveProblem) {

                // Parses the dd/MM/yyyy hh:mm a text produced by the date-then-time pickers; a
                // bare date with no time does not parse and is logged under 1915.
                Date StrDate = new SimpleDateFormat("dd/MM/yyyy hh:mm a")
                        .parse(StartDateTxt.getText().toString().trim());

                Date EDate = new SimpleDateFormat("dd/MM/yyyy hh:mm a")
                        .parse(EndDateTxt.getText().toString().trim());

                // An end equal to the start is rejected as well as an earlier one.
                if (!(EDate.getTime() > StrDate.getTime())) {

                    StartDateTxt.setError(getString(R.string.EndDateGStartDate));
                    EndDateTxt.setError(getString(R.string.EndDateGStartDate));
                } else {
                    StartDateTxt.setError(null);
                    EndDateTxt.setError(null);
                    map.clear();

                    searchFormLinearLayout.setVisibility(View.GONE);
                    mapFormLinearLayout.setVisibility(View.VISIBLE);


                    StaticFunctions.StartProgressMSG(loading_progress);
                    StaticFunctions.StartProgressMSG(this);

                    if (GlobalSession.mDevicesIDs == null) {
                        StaticFunctions.FillDevices(getApplicationContext());
                    }


                    if (((mDateRangePathTask == null) || (mDateRangePathTask.getStatus() == AsyncTask.Status.FINISHED))) {


                        mDateRangePathTask = new AsyncHistoricalPathTasks(
                                this);

                        mDateRangePathTask.SetContext(this);

                        mDateRangePathTask.SetSeekedDeviceID(GlobalSession.mDevicesIDs
                                .get(SelectedDeviceIndex));

                        // Same argument layout as DisplayPathbtn_click, so done handles both
                        // results alike.
                        mDateRangePathTask.execute(new String[]{Utilities
                                .getDateUTCZone("" + StrDate.getTime(),
                                        "yyyy/MM/dd HH:mm"), Utilities.getDateUTCZone(
                                "" + EDate.getTime(), "yyyy/MM/dd HH:mm"), "GetHistoricalPath"});


                    }
                }
            }

        } catch (Exception ex) {
            DBAdapter db = new DBAdapter(this);
            db.open();
            db.addError(ex.getMessage(), 1915);
            db.close();
        }

    }


    /**
     * Returns to the search form without clearing the map or the fields; the view argument is not
     * read, so done can pass null from the empty-path dialog.
     */
    public void DisplayDifferentPathbtn_click(View v) {

        try {

            mapFormLinearLayout.setVisibility(View.GONE);
            searchFormLinearLayout.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            DBAdapter db = new DBAdapter(this);
            db.open();
            db.addError(ex.getMessage(), 1916);
            db.close();
        }


    }


    void pickDevice() {
        try {

            ArrayList<String> mAll = GlobalSession.mDevicesNames;
            CharSequence[] cs = mAll
                    .toArray(new CharSequence[GlobalSession.mDevicesNames
                            .size()]);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

            builder.setTitle(R.string.PickDevice).setItems(cs,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.create();
        } catch (Exception ex) {
            DBAdapter db = new DBAdapter(this);
            db.open();
            db.addError(ex.getMessage(), 1917);
            db.close();
        }

    }


    /**
     * Stores the map for the clear in the display handlers and the drawing in done.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        try {
            map = googleMap;

        } catch (Exception ex) {

            DBAdapter db = new DBAdapter(this);
            db.open();
            db.addError(ex.getMessage(), 1913);
            db.close();

        }

    }

    /**
     * Receives the task's Status text and Action name. For GetHistoricalPath, "-999" reports an
     * invisible user, text longer than one character containing ";" is drawn as a path, and
     * anything else shows no_historical_path_available; other actions only stop the progress
     * indicators. UI work is posted with runOnUiThread so it runs on the main thread whichever
     * thread calls done.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void done(final String Status, final String Action) {

        try {


            // Either of the two error spellings, compared case-insensitively, shows the
            // ConnectionFailed alert and skips the path handling.
            if (Status.equalsIgnoreCase("Error Occurred") || Status.equalsIgnoreCase("Error Occured")) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (!isFinishing()) //do the alert here
                            new AlertDialog.Builder(activity)
                                    .setMessage(R.string.ConnectionFailed)
                                    .setPositiveButton(
                                            android.R.string.ok,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                }
                                            }).show();

                    }
                });


            } else if (Action.equals("GetHistoricalPath")) {

                // "-999" means the picked device is hidden from the group. The user is the one
                // picked in this screen (SelectedDeviceIndex), whose name and the active group's
                // name fill the message.
                if (Status.trim().equalsIgnoreCase("-999")) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Reloads the lists if they are gone, before mDevicesNames is indexed.
                            if (GlobalSession.mDevicesIDs == null) {
                                StaticFunctions.FillDevices(activity
                                        .getApplicationContext());
                            }
                            int mUserPosition = SelectedDeviceIndex;
                            String mUsername = "";
                            String mGroupName = "";
                            // With no device picked, both placeholders become empty and no shared
                            // flag changes.
                            if (mUserPosition > -1) {
                                mUsername = GlobalSession.mDevicesNames
                                        .get(mUserPosition);
                                // Get_Active_Group may return null; then the group placeholder
                                // stays empty.
                                GroupClass mActivegroup = StaticFunctions.Get_Active_Group(activity);
                                if(mActivegroup!=null){
                                    mGroupName = mActivegroup.getName();
                                }
                                // Marks the device as not sharing, so the device dialog now
                                // refuses it unless it is this device.
                                GlobalSession.mDevicesIsLocationShared.set(
                                        mUserPosition, false);
                            }

                            String mMSG = activity
                                    .getString(R.string.UserInvisibleToGroup);
                            // Replaces the literal placeholders (VAR1) and (VAR2) in the
                            // UserInvisibleToGroup text with the device and group names.
                            mMSG = mMSG.replace("(VAR1)", mUsername);
                            mMSG = mMSG.replace("(VAR2)", mGroupName);

                            if (!isFinishing()) //do the alert here
                                new AlertDialog.Builder(activity)
                                        .setMessage(mMSG)
                                        .setPositiveButton(
                                                android.R.string.ok,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {

                                                        // Confirming clears GlobalSession.mSelectedDeviceID.
                                                        GlobalSession.mSelectedDeviceID = "";

                                                    }
                                                }).show();

                        }
                    });

                } else if (Status.trim().length() > 1
                        && Status.trim().contains(";")) {
                    runOnUiThread(new Runnable() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            // Status is a "#"-separated list of points, each
                            // "latitude;longitude;time"; for "a;b;t1#c;d;t2", cell 0 is drawn from
                            // (a,b) to (c,d) and cell 1 is a one-point line at (c,d).
                            String[] mLocList = Status.split("#");

                            LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
                            // Red stays at 255 and blue at 0; only green changes, so the segment
                            // colours move between red and yellow.
                            int red = 255;
                            int green = 0;
                            int blue = 0;

                            int d = 20;
                            int markerNumber = 1;
                            Boolean add = true;

                            for (int cell = 0; cell < mLocList.length; cell++) {

                                // Field 0 is the latitude and field 1 the longitude, in the order
                                // LatLng takes them.
                                LatLng mLocp = new LatLng(Double.parseDouble(mLocList[cell].split(";")[0]),
                                        Double.parseDouble(mLocList[cell].split(";")[1]));

                                PolylineOptions line2 = new PolylineOptions();
                                line2.add(mLocp);

                                // The last cell has no next point, so its polyline holds a single
                                // point.
                                if (!(cell == (mLocList.length) - 1)) {

                                    LatLng NextLocp = new LatLng(Double.parseDouble(mLocList[cell + 1].split(";")[0]),
                                            Double.parseDouble(mLocList[cell + 1].split(";")[1]));

                                    line2.add(NextLocp);
                                }


                                // Green climbs by 20 per point and turns back at 235 or more, then
                                // falls until below 21: from 0 it goes 20, 40 … 240 over cells
                                // 0–11, then 220 … 20 over cells 12–22, then rises again, so it
                                // stays between 20 and 240.
                                if (green >= 235) {
                                    add = false;
                                } else if (green < 21) {
                                    add = true;
                                }


                                if (add) {
                                    green += d;
                                } else {
                                    green -= d;
                                }


                                // Each consecutive pair of points is its own 6-pixel polyline so
                                // every segment can carry its own colour.
                                line2.width(6)
                                        .color(Color.rgb(Math.abs(red), Math.abs(green), Math.abs(blue)));

                                map.addPolyline(line2);
                                // Every point, marked or not, goes into the bounds used for the
                                // camera.
                                mBuilder.include(mLocp);


                                // A numbered marker every tenth point and at the last point
                                Boolean addMarker = false;
                                // Tests whether cell is a multiple of 10 through the fractional
                                // part of cell / 10: cell 20 gives 2.0 − 2 = 0, a numbered marker;
                                // cell 13 gives 0.3, a circle. Cell 0 always qualifies, and the
                                // last cell always gets a numbered marker.
                                double half = (double) cell / 10;
                                int decimal = (int) half;
                                half = half - decimal;

                                if (cell == (mLocList.length) - 1) {
                                    addMarker = true;
                                } else if (!(half == 0.0)) {
                                    addMarker = false;
                                } else {
                                    addMarker = true;
                                }


                                String mDate = "";

                                try {

                                    // The third field goes to Utilities.getDate with a UTC source
                                    // pattern MM/dd/yyyy hh:mm:ss a and a local English display
                                    // pattern; if it is missing or fails, mDate stays empty and
                                    // the marker has no title.
                                    mDate = Utilities
                                            .getDate(
                                                    mLocList[cell].split(";")[2],
                                                    "MM/dd/yyyy hh:mm:ss a",
                                                    TimeZone.getTimeZone("UTC"),
                                                    "EEEE, MMMM d, hh:mm:ss a",
                                                    TimeZone.getDefault(),
                                                    Locale.ENGLISH);

                                    // A path of one point gets the Since text in front of its
                                    // time.
                                    if (mLocList.length == 1) {
                                        mDate = " "
                                                + getString(R.string.Since)
                                                + " " + mDate;

                                    }


                                } catch (Exception ex) {

                                }

                                // markerNumber counts only numbered markers, so labels run 1, 2, 3 …
                                // whatever the cell index.
                                if (addMarker) {
                                    // Inflates historical_marker, puts the count into historyNo
                                    // and turns the view into a bitmap icon; with 25 points, cells
                                    // 0, 10, 20 and 24 are labelled 1 to 4.
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                                    View CustomMarker = inflater.inflate(R.layout.historical_marker, null);
                                    TextView historyNo = (TextView) CustomMarker.findViewById(R.id.historyNo);
                                    historyNo.setText("" + markerNumber);
                                    markerNumber++;
                                    Marker marker = map.addMarker(new MarkerOptions().position(mLocp).title(mDate).icon(BitmapDescriptorFactory.fromBitmap(
                                            Utilities.createDrawableFromView(activity, CustomMarker)
                                    )));
                                    // The map keeps one info window open at a time, so calling
                                    // this on each marker in turn leaves the last drawn point's
                                    // title showing.
                                    marker.showInfoWindow();
                                } else {
                                    // Other points get a small circle whose frame background takes
                                    // the same colour as the segment that starts there.
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                                    View CustomMarker = inflater.inflate(R.layout.historical_circle_marker, null);
                                    FrameLayout frmCircle = (FrameLayout) CustomMarker.findViewById(R.id.frmCircle);
                                    frmCircle.setBackgroundColor(Color.rgb(red, green, blue));


                                    Marker marker = map.addMarker(new MarkerOptions().position(mLocp).title(mDate).icon(BitmapDescriptorFactory.fromBitmap(
                                            Utilities.createDrawableFromView(activity, CustomMarker)
                                    )));
                                    marker.showInfoWindow();
                                }
                            }


                            // The widened bounds keep a short or single-point path from being
                            // zoomed in to the maximum.
                            LatLngBounds bounds = createBoundsWithMinDiagonal(mBuilder);


                            int padding = 0;
                            // newLatLngBounds without a size needs the map to be laid out; the map
                            // panel was made visible before the request started.
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                            map.animateCamera(cu);

                        }
                    });
                } else {
                    // Covers an empty status, a single character, or text without ";".
                    runOnUiThread(new Runnable() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            if (!isFinishing()) //do the alert here
                                new AlertDialog.Builder(activity)
                                        .setMessage(
                                                R.string.no_historical_path_available)
                                        .setPositiveButton(
                                                android.R.string.ok,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {

                                                        // OK takes the user back to the search form, since
                                                        // the map panel would otherwise show an empty map.
                                                        DisplayDifferentPathbtn_click(null);
                                                    }
                                                }).show();

                        }
                    });
                }

            }

            // Runs after every branch above, including actions other than GetHistoricalPath; the
            // panel indicator is stopped in a runnable on the UI thread because it touches a view.
            StaticFunctions.EndProgressMSG();


            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    StaticFunctions.EndProgressMSG(loading_progress);

                }
            });


        } catch (Exception ex) {
            // On failure the error is logged under 1914 and both indicators are still stopped, so
            // the screen does not stay in a loading state.
            DBAdapter db = new DBAdapter(this);
            db.open();
            db.addError(ex.getMessage(), 1914);
            db.close();
            StaticFunctions.EndProgressMSG();


            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    StaticFunctions.EndProgressMSG(loading_progress);

                }
            });
        }

    }

    /**
     * Adds points 709 m north-east and south-west of the current center to the builder and builds
     * again, so the result holds every point plus at least a box about 1418 m across each axis
     * around that center. The builder passed in is changed in place; for a single point the first
     * bounds have no size and the center is that point.
     */
    public LatLngBounds createBoundsWithMinDiagonal(LatLngBounds.Builder builder) {

        LatLngBounds tmpBounds = builder.build();

				/* Extend the bounds by 709 m in each direction around the center.*/
        LatLng center = tmpBounds.getCenter();
        LatLng northEast = move(center, 709, 709);
        LatLng southWest = move(center, -709, -709);

        builder.include(southWest);
        builder.include(northEast);

        return builder.build();
    }

    /**
     * Shifts a point by meters north and east by turning each offset into degrees and adding it;
     * the LatLng constructor then clamps the latitude and normalises the longitude.
     */
    private static LatLng move(LatLng startLL, double toNorth, double toEast) {
        double lonDiff = meterToLongitude(toEast, startLL.latitude);
        double latDiff = meterToLatitude(toNorth);
        return new LatLng(startLL.latitude + latDiff, startLL.longitude
                + lonDiff);
    }

    /**
     * Meters east to degrees of longitude on the parallel at this latitude, whose radius is
     * EARTHRADIUS × cos(latitude): 709 m is about 0.00638° at the equator and about 0.01276° at
     * 60°, where the radius is halved.
     */
    private static double meterToLongitude(double meterToEast, double latitude) {
        double latArc = Math.toRadians(latitude);
        double radius = Math.cos(latArc) * EARTHRADIUS;
        double rad = meterToEast / radius;
        return Math.toDegrees(rad);
    }

    /**
     * Meters north to degrees of latitude along a meridian of radius EARTHRADIUS: 709 m gives 709
     * / 6366198 ≈ 0.0001114 rad ≈ 0.00638°.
     */
    private static double meterToLatitude(double meterToNorth) {
        double rad = meterToNorth / EARTHRADIUS;
        return Math.toDegrees(rad);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button starts HomeActivity explicitly and finishes this screen, so the
        // user lands there whatever the back stack holds.
        switch (item.getItemId()) {
            case android.R.id.home: {

                Intent myIntent = new Intent(this,
                        HomeActivity.class);

                startActivity(myIntent);
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back-key press, with repeat count 0, is consumed here and leads to HomeActivity;
        // held-key repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {


            Intent myIntent = new Intent(this,
                    HomeActivity.class);

            startActivity(myIntent);
            finish();
            return true;


        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {


        // Back navigation also starts HomeActivity and finishes, the same as the up button and
        // onKeyDown.
        Intent myIntent = new Intent(this,
                HomeActivity.class);

        startActivity(myIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from SetupInternetChecking; the shared LocalBroadcastManager
        // would otherwise keep it, and through it this activity's views, after destruction.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
