/*
 * Runs the main map screen of a location-sharing app: a group picker, a horizontal strip of member
 * device buttons, and a map marker for the selected device. onCreate finds the views, registers
 * local broadcast receivers for device reloads and connectivity, requests the map asynchronously
 * and starts a Handler loop that re-fetches the selected device's location on a timer. User
 * actions such as check-in, visibility toggle, SOS and group change start AsyncCallTasks with an
 * action name; results come back through done(status, Action), which branches on that name, parses
 * the delimited status string, updates GlobalSession's shared device lists and redraws the strip
 * or marker. GlobalSession's static fields (device IDs, names, photos, sharing flags, selected and
 * local device IDs, map update rate) are the shared state, so most methods first call FillDevices
 * when those lists are null.
 */
package de.welsaza.mo.pe.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.adapters.DropDownLists.ImgTextSpinnerAdapter;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.asynchronous.AsyncGetDeviceLocationTasks;
import de.welsaza.mo.pe.asynchronous.AsyncLoc2AddressTasks;
import de.welsaza.mo.pe.customClasses.GroupClass;
import de.welsaza.mo.pe.customClasses.ImgTextSpinnerClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, TasksCallback, OnMapReadyCallback {

    @SuppressWarnings("unused")
    public CharSequence mTitle;
    ImageButton btnVisibility, btnCheckin, btnSos, btnNotifications;
    HorizontalScrollView horizontalScrollView;
    LinearLayout sv;
    ArrayList<LinearLayout> layouts;
    /**
     * Kept in a field so ResetReloadMapBroadCast can tell whether a receiver is already registered
     * and onDestroy can unregister the same instance.
     */
    public ReloadDevicesBroadcastReceiver mReloadDevicesBroadcastReceiver = null;
    BroadcastReceiver mInternetBroadcastReceiver;
    /**
     * Receiver built in onMapReady for location broadcasts carrying a 'lat;lon' string; it moves
     * or creates mMarker.
     */
    BroadcastReceiver receiver;
    View view;
    /**
     * Pixel size of ic_device1 read in onCreate without decoding the image. When both values are
     * positive they size every device button; otherwise ReloadDevicesOnMap uses a size derived
     * from the screen.
     */
    int avatarIMGHeight, avatarIMGWidth;
    ImgTextSpinnerAdapter adapter;
    private GoogleMap map;
    /**
     * currPosition is the strip index chosen by the last fling. bt is the loop counter of
     * ReloadDevicesOnMap kept as a field, so each click listener copies it into a local Index
     * rather than reading bt when clicked.
     */
    int currPosition, bt;
    /**
     * Display width in pixels, set while the strip is built and read later to limit the info
     * window text to width / 1.25.
     */
    int screenWidth = 0;
    /**
     * Per-device views indexed like GlobalSession.mDevicesIDs; the marker code in done reads a
     * button's background bitmap by that same index to reuse a photo that is already loaded.
     */
    Button my_button[];
    GestureDetector gestureDetector = null;
    /**
     * lnrBlock is an overlay, lnrNewNotification the new-notification badge and lnrNoInternet the
     * offline banner; the connectivity code hides lnrBlock only when it learns the device is
     * online.
     */
    LinearLayout lnrBlock, lnrNewNotification, lnrNoInternet;
    /**
     * In-layout progress view; it is started together with the activity-level progress message
     * before each task and both are ended at the end of done.
     */
    LinearLayout loading_progress;
    LinearLayout my_LinearLayout[];
    /**
     * Marker moved by the location receiver from onMapReady; done removes it, if set, before
     * drawing a device marker.
     */
    Marker mMarker = null;
    /**
     * Lets anonymous Runnables and listeners, where this means the inner object, pass the activity
     * as a Context or TasksCallback.
     */
    public Activity mActivity = this;
    FrameLayout my_FrameLayout[];
    /**
     * True once the refresh Runnable has rescheduled itself. CallRefreshDeviceLocOnMapPeriodicaly
     * posts nothing while it is true, and onPause and onStop reset it after clearing the Handler,
     * so the next resume can post the loop again.
     */
    Boolean IsRunnableReloadDeviceLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup runs in one try block: an exception stops the remaining steps and is only
        // written to the local error table through DBAdapter.addError, with no message to the
        // user.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_home);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            // inJustDecodeBounds makes decodeResource fill only outWidth and outHeight without
            // creating a bitmap, and inScaled=false asks for the unscaled resource size. On
            // failure both fields stay 0, which ReloadDevicesOnMap reads as "use the screen-based
            // size".
            try {
                BitmapFactory.Options dimensions = new BitmapFactory.Options();
                dimensions.inScaled = false;
                dimensions.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_device1, dimensions);
                avatarIMGHeight = dimensions.outHeight;
                avatarIMGWidth = dimensions.outWidth;
            } catch (Exception e) {

            }

            // These views are used by the receiver that SetupInternetChecking registers, so they
            // are found before it is registered and can receive a broadcast.
            lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
            loading_progress = (LinearLayout) findViewById(R.id.loading_progress);
            lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);
            SetupInternetChecking();

            // Initial state before any broadcast: online hides both the overlay and the banner,
            // offline shows only the banner and leaves lnrBlock as the layout defines it. Later
            // changes come from the INTENET_STATUS_CHANGED broadcast.
            if (Utilities.IsConnectedToInternet(this)) {
                lnrBlock.setVisibility(View.GONE);
                lnrNoInternet.setVisibility(View.GONE);
            } else {
                lnrNoInternet.setVisibility(View.VISIBLE);
            }

            StaticFunctions.checkGPSAvailable(this);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle links the toolbar's navigation button to the drawer; syncState sets its
            // icon to match whether the drawer is open or closed.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

            navigationView.setNavigationItemSelectedListener(this);

            // set item icons original colors
            navigationView.setItemIconTintList(null);

            // Final copy of the activity for the click listeners below, which pass it on as both
            // Activity and TasksCallback.
            final Activity homeActivity = this;

            // Check & Ask permissions
            StaticFunctions.checkRunTimePermission(this);

            // drpGroups is a field declared further down; it must be assigned before fillDrpGroups
            // builds its adapter and selects the stored active group.
            drpGroups = (Spinner) findViewById(R.id.drpGroups);
            fillDrpGroups();

            btnCheckin = (ImageButton) findViewById(R.id.btnCheckin);
            btnCheckin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Make_Check_IN(homeActivity);
                }
            });

            btnVisibility = (ImageButton) findViewById(R.id.btnVisibility);
            // The icon shows the opposite of the current state, matching the question
            // Change_Visibility_Status will ask: a group that shares location gets the invisible
            // icon, one that does not gets the visible icon.
            GroupClass group = StaticFunctions.Get_Active_Group(getApplicationContext());
            if (group.IsLocationShared()) {
                btnVisibility.setImageResource(R.drawable.ic_btn_invisible);
            } else {
                btnVisibility.setImageResource(R.drawable.ic_btn_visible);
            }
            btnVisibility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Change_Visibility_Status(homeActivity);
                }
            });

            // getMapAsync hands the GoogleMap to onMapReady later; until then map is null and the
            // marker drawing in done skips all map work through its map != null test.
            SupportMapFragment mFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
                    R.id.map);
            mFragment.getMapAsync(this);

            horizontalScrollView = ((HorizontalScrollView) findViewById(R.id.hrs));
            // Fling detection for the device strip; the touch listener that ReloadDevicesOnMap
            // attaches to the scroll view forwards events to it.
            gestureDetector = new GestureDetector(getApplication(),
                    new HomeActivity.MyGestureDetector());

            sv = (LinearLayout) findViewById(R.id.filesScrollerLayout);
            layouts = new ArrayList<LinearLayout>();

            // Rebuilds the strip or the group spinner when a RELOAD_DEVICES_ON_MAP broadcast
            // arrives; onDestroy unregisters this same instance.
            mReloadDevicesBroadcastReceiver = new ReloadDevicesBroadcastReceiver();
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                    mReloadDevicesBroadcastReceiver,
                    new IntentFilter("de.welsaza.mo.pe.RELOAD_DEVICES_ON_MAP"));

            findViewById(R.id.btnHistory).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), HistoricalPathActivity.class);
                    startActivity(intent);
                }
            });

            findViewById(R.id.btnInvite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), InviteActivity.class);
                    startActivity(intent);
                }
            });

            // The custom marker view is inflated once and reused: each location result rewrites
            // its children (avatar, time, battery, offline and invisible badges) and renders it to
            // a bitmap for the marker icon.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CustomMarker = inflater.inflate(R.layout.custom_marker, null);
            avatarImg = (ImageView) CustomMarker.findViewById(R.id.img);
            txtTime = (TextView) CustomMarker.findViewById(R.id.time);
            lnrNewNotification = (LinearLayout) findViewById(R.id.lnrNewNotification);

            btnNotifications = (ImageButton) findViewById(R.id.btnNotifications);
            btnNotifications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Badge is hidden before NotificationsActivity opens; Check_New_Notifications
                    // shows it again when unread notifications remain.
                    lnrNewNotification.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(getApplication(), NotificationsActivity.class);
                    startActivity(intent);
                }
            });

            Check_New_Notifications();

            // Posts the first refresh after mMapUpdateRate seconds; onResume calls this again, and
            // the flag keeps an already running loop from being posted twice.
            CallRefreshDeviceLocOnMapPeriodicaly();

            StaticFunctions.FillAd(this);

            StaticFunctions.CheckNewerVersion(this);

        } catch (Exception e) {
            // The catch opens a new DBAdapter only to store the exception message with a numeric
            // code, then closes it.
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1271);
            mDBAdapter.close();
        }
    }

    /**
     * Intents without the IsConnectedToInternet extra are ignored; true hides the overlay and
     * banner, false shows only the banner. The receiver is kept in a field so onDestroy can
     * unregister it.
     */
    public void SetupInternetChecking() {
        mInternetBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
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

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mInternetBroadcastReceiver,
                new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        try {
            // Stored before the null check, so a null map leaves the field null and the map code
            // in done is skipped.
            this.map = map;
            if (map == null) {
                Toast.makeText(this, "Google Maps not available", Toast.LENGTH_LONG)
                        .show();
            } else {
                // Normal map type with compass, my-location button and traffic layer; done sets
                // the type, compass and traffic again each time it draws a marker.
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.setTrafficEnabled(true);
            }

            // The NewLocation extra is read as 'lat;lon'. With a marker present it is moved there
            // and the camera zooms to 17; without one the map switches to hybrid, a marker is
            // added at a fixed coordinate and the camera animates there over 10000 ms. Example:
            // '52.5;13.4' gives latitude 52.5 and longitude 13.4.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String loc = intent.getStringExtra("de.welsaza.mo.pe.NewLocation");
                    Toast.makeText(getApplicationContext(), "Received: " + loc, Toast.LENGTH_SHORT)
                            .show();
                    if (mMarker != null) {
                        // A value without ';' leaves newLoc[1] out of range, and non-numeric parts
                        // make parseDouble throw NumberFormatException.
                        String newLoc[] = loc.split(";");
                        double lat = Double.parseDouble(newLoc[0]);
                        double lon = Double.parseDouble(newLoc[1]);
                        mMarker.setPosition(new LatLng(lat, lon));
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 17.0f));
                    } else {
                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        CameraPosition googlePlex = CameraPosition.builder()
                                .target(new LatLng(37.4219999, -122.0862462)).zoom(16)
                                .bearing(0).tilt(45).build();
                        mMarker = map.addMarker(new MarkerOptions().position(
                                new LatLng(37.4219999, -122.0862462)).title("Here"));

                        map.animateCamera(CameraUpdateFactory.newCameraPosition(googlePlex), 10000, null);
                    }
                }
            };

        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1274);
            mDBAdapter.close();
        }
    }

//------------------------------------------------------------------------------------------------------------------------------------------------------//

    Spinner drpGroups;
    /**
     * Last spinner position chosen as a real group; choosing the create or join rows restores the
     * spinner to it so the selection does not stay on an action row.
     */
    int drpIndex = 0;
    /**
     * Most recent AsyncCallTasks started by this screen; each new action overwrites it.
     */
    AsyncCallTasks mTask = null;
    String mAccountID;
    /**
     * Local references to the GlobalSession lists taken in ReloadDevicesOnMap; the strip's click
     * listeners read mDevicesIDs by button index.
     */
    ArrayList<String> mDevicesIDs, mDevicesUpdates, mDevicesNames;

//------------------------------------------------------------------------------------------------------------------------------------------------------//

    void Check_New_Notifications() {
        try {
            DBAdapter db = new DBAdapter(getApplicationContext());
            db.open();
            // Any positive count of new notifications shows the badge; zero hides it as INVISIBLE,
            // so the layout keeps its space.
            if (db.GetNewNotificationsCount("") > 0) {
                lnrNewNotification.setVisibility(View.VISIBLE);
            } else {
                lnrNewNotification.setVisibility(View.INVISIBLE);
            }
            db.close();
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1275);
            mDBAdapter.close();
        }
    }

    void Change_Visibility_Status(final Activity activity) {
        try {
            // Group ID '-1' is the no-group entry written by SelectNoGroup. Sharing is set per
            // group, so with no group active the user is asked to create or join one.
            if (StaticFunctions.Get_Active_Group(activity).getID().equalsIgnoreCase("-1")) {
                SelectGroupFirst();
            } else {
                // The question depends on the current state: a group that already shares location
                // gets the "become invisible" message, otherwise the "become visible" one.
                int msg = R.string.msg2bVisible;
                final GroupClass group = StaticFunctions.Get_Active_Group(getApplicationContext());
                if (group.IsLocationShared()) {
                    msg = R.string.msg2bInvisible;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag sent is the new state, ';1' to start sharing and ';0'
                                // to stop, appended to the account so the second argument reads
                                // 'account;flag'. done's SetLocationSharedWzGroup branch changes
                                // the stored group only when the status is 'true'.
                                String checked = ";1";
                                if (group.IsLocationShared()) {
                                    checked = ";0";
                                }
                                // Two progress indicators are started, the in-layout view and the
                                // activity-level message; done ends both once the task reports
                                // back.
                                StaticFunctions.StartProgressMSG(loading_progress);
                                StaticFunctions.StartProgressMSG(activity);
                                mTask = new AsyncCallTasks((TasksCallback) activity);
                                mTask.SetContext(activity);
                                mTask.execute(group.getID(),
                                        StaticFunctions.GETAccount(activity) + checked,
                                        "SetLocationSharedWzGroup");
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1276);
            mDBAdapter.close();
        }
    }

    void Make_Check_IN(final Activity activity) {
        try {
            if (StaticFunctions.Get_Active_Group(activity).getID().equalsIgnoreCase("-1")) {
                SelectGroupFirst();
            } else {
                StaticFunctions.StartProgressMSG(loading_progress);
                StaticFunctions.StartProgressMSG(activity);
                mTask = new AsyncCallTasks((TasksCallback) activity);
                mTask.SetContext(activity);
                // Check-in takes two round trips: this task fetches the device address, done's
                // GetDeviceAddress branch opens the CheckIN dialog with it, and that dialog sends
                // the CheckIn request.
                mTask.execute("", "", "GetDeviceAddress");
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12710);
            mDBAdapter.close();
        }
    }

    /**
     * Created during construction on the main thread, so the refresh Runnable posted to it runs on
     * the UI thread and may touch views.
     */
    Handler RefreshMaphandler = new Handler();
    /**
     * Refresh loop: reloads device lists if no device is selected, reloads the selected device and
     * reschedules itself after mMapUpdateRate seconds, raised to MINIMUM_MAP_UPDATE_RATE when
     * lower. An empty selected ID or an exception skips the reschedule, so the loop stops until
     * CallRefreshDeviceLocOnMapPeriodicaly posts it again. Example: a rate of 30 posts the next
     * run 30000 ms later.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            try {
                if (GlobalSession.mSelectedDeviceID == null) {
                    StaticFunctions.FillDevices(getApplicationContext());
                }
                if (!GlobalSession.mSelectedDeviceID.equals("")) {
                    // Marks the loop as running so CallRefreshDeviceLocOnMapPeriodicaly does not
                    // post a second copy while this one reschedules itself.
                    IsRunnableReloadDeviceLocation = true;
                    if (!GlobalSession.mSelectedDeviceID.equalsIgnoreCase("")) {
                        ReloadDeviceLoc(
                                GlobalSession.mSelectedDeviceID);
                    }
                    if (GlobalSession.mMapUpdateRate < StaticFunctions.MINIMUM_MAP_UPDATE_RATE) {
                        GlobalSession.mMapUpdateRate = StaticFunctions.MINIMUM_MAP_UPDATE_RATE;
                    }
                    RefreshMaphandler.postDelayed(runnable, GlobalSession.mMapUpdateRate * 1000);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Remote devices are fetched with AsyncGetDeviceLocationTasks under
     * GetDeviceLocationAndAddress; the local device uses GlobalSession.previousBestLocation,
     * turned into an address by DisplayCurrentLocFirstTime. Both routes end in done's location
     * branch, which draws the marker.
     */
    private void ReloadDeviceLoc(String mDeviceID) {
        try {
            StaticFunctions.StartProgressMSG(loading_progress);
            StaticFunctions.StartProgressMSG(mActivity);
            // The selection is stored before any task starts, so done and the refresh loop target
            // this device even if the lookup fails.
            GlobalSession.mSelectedDeviceID = mDeviceID;
            if (!GlobalSession.mLocalDeviceID.equals(mDeviceID)) {
                AsyncGetDeviceLocationTasks locationTask = new AsyncGetDeviceLocationTasks((TasksCallback) mActivity);
                locationTask.SetContext(mActivity.getApplicationContext());
                locationTask.execute(mDeviceID, "", "GetDeviceLocationAndAddress");
            } else {
                // With no fix yet, a location is requested through GetFastestLocationBroadCast and
                // a poller waits 5 s, then checks every 2 s until previousBestLocation is set and
                // displays it once.
                if (GlobalSession.previousBestLocation == null) {
                    StaticFunctions.GetFastestLocationBroadCast(mActivity);

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (GlobalSession.previousBestLocation == null) {
                                    // Reposts this same Runnable on the local handler; onPause
                                    // clears only RefreshMaphandler, so this poller keeps running
                                    // until a fix arrives or it throws.
                                    handler.postDelayed(this, 2000);
                                } else {
                                    DisplayCurrentLocFirstTime();
                                }
                            } catch (Exception e) {
                                StaticFunctions.EndProgressMSG();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        StaticFunctions.EndProgressMSG(loading_progress);
                                    }
                                });
                            }
                        }
                    }, 5000);
                }
                // Runs right away even when no fix exists; in that case the null location inside
                // DisplayCurrentLocFirstTime throws, its catch logs it, and the poller above draws
                // once a fix arrives.
                DisplayCurrentLocFirstTime();
            }

        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(mActivity);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1277);
            mDBAdapter.close();
        }
    }

    /**
     * Registers a new receiver only when none is held, so repeated calls do not register
     * duplicates that would reload once per copy for each broadcast.
     */
    public void ResetReloadMapBroadCast() {
        if (mReloadDevicesBroadcastReceiver == null) {
            mReloadDevicesBroadcastReceiver = new ReloadDevicesBroadcastReceiver();
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReloadDevicesBroadcastReceiver,
                    new IntentFilter("de.welsaza.mo.pe.RELOAD_DEVICES_ON_MAP"));
        }
    }

    public void pause() {

    }

    public void resume(Activity activity) {

    }

    /**
     * Reloads device lists if no device is selected, restarts the refresh loop (nothing is posted
     * while the flag is set), then rebuilds the strip and reloads the selected device.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            if (GlobalSession.mSelectedDeviceID == null) {
                StaticFunctions.FillDevices(this);
            }
            CallRefreshDeviceLocOnMapPeriodicaly();

            // Refresh Devices
            ReloadDevicesOnMap(this);
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12741);
            mDBAdapter.close();
        }

    }

    public void CallRefreshDeviceLocOnMapPeriodicaly() {
        try {
            // The rate is in seconds and is raised to the minimum before use. Example: a stored
            // rate of 2 below a minimum of 10 becomes 10, so the first run comes 10000 ms later.
            if (GlobalSession.mMapUpdateRate < StaticFunctions.MINIMUM_MAP_UPDATE_RATE) {
                GlobalSession.mMapUpdateRate = StaticFunctions.MINIMUM_MAP_UPDATE_RATE;
            }
            if (!IsRunnableReloadDeviceLocation) {
                RefreshMaphandler.postDelayed(runnable, GlobalSession.mMapUpdateRate * 1000);
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12735);
            mDBAdapter.close();
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Clearing every callback on RefreshMaphandler stops the refresh loop; resetting the
            // flag first lets the next CallRefreshDeviceLocOnMapPeriodicaly post it again.
            IsRunnableReloadDeviceLocation = false;
            RefreshMaphandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12736);
            mDBAdapter.close();
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            // Same stop as onPause, repeated so the loop is cleared on stop as well.
            IsRunnableReloadDeviceLocation = false;
            RefreshMaphandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12737);
            mDBAdapter.close();
        }
    }

    public void DisplayCurrentLocFirstTime() {
        try {
            // Latitude is the first argument and 'longitude;time' the second; the result returns
            // to done under GetLocalDeviceLocationAndAddress. Example: latitude 48.1, longitude
            // 11.5 and time 1000 give '48.1' and '11.5;1000'.
            AsyncLoc2AddressTasks addressTask = new AsyncLoc2AddressTasks(this);
            addressTask.SetContext(this);
            addressTask.execute(GlobalSession.previousBestLocation.getLatitude() + "",
                    GlobalSession.previousBestLocation.getLongitude() + ";" + GlobalSession.previousBestLocation.getTime(),
                    "GetLocalDeviceLocationAndAddress");
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(mActivity);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12711);
            mDBAdapter.close();
        }
    }

    /**
     * Marker template inflated in onCreate; avatarImg and txtTime are its children, rewritten for
     * each marker drawn by done.
     */
    View CustomMarker;
    ImageView avatarImg;
    TextView txtTime;

    // Reload on map
    protected void ReloadDevicesOnMap(Context context) {
        // Rebuilds the device strip from GlobalSession's parallel lists (IDs, names, photos,
        // sharing flags, same index in each), then reloads the selected device. Called from
        // onResume, the reload broadcast and done after a login or visibility change.
        try {
            if (GlobalSession.mDevicesIDs == null) {
                StaticFunctions.FillDevices(context);
            }
            // With no devices the user is sent to the splash screen with CLEAR_TOP and this
            // activity finishes; finish() does not return early, so the code below still runs.
            if (GlobalSession.mDevicesIDs.size() == 0) {
                Intent intent = new Intent(context, SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            mDevicesIDs = GlobalSession.mDevicesIDs;
            mDevicesNames = GlobalSession.mDevicesNames;
            mAccountID = GlobalSession.mAccountID;

            boolean mCreateScroll = true;
            // Check if there is need to refresh list
            if (mCreateScroll) {
                // Clearing the old children and the layouts list keeps index i of layouts,
                // my_button and the GlobalSession lists pointing at the same device.
                sv.removeAllViews();
                layouts.clear();

                my_button = new Button[mDevicesNames.size()];
                my_LinearLayout = new LinearLayout[mDevicesNames.size()];
                my_FrameLayout = new FrameLayout[mDevicesNames.size()];
                // An empty selection defaults to the local device before any button is built.
                if (GlobalSession.mSelectedDeviceID.equals("")) {
                    GlobalSession.mSelectedDeviceID = GlobalSession.mLocalDeviceID;
                }
                for (bt = 0; bt < mDevicesNames.size(); bt++) {
                    // Index captures this pass's value; by the time any button is tapped, the
                    // shared field bt has reached the list size.
                    final int Index = bt;

                    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // setMargins takes pixels, so the 30 px side spacing does not scale with
                    // screen density.
                    mParams.setMargins(30, 10, 30, 10);

                    // Add Surrounding layout
                    my_LinearLayout[bt] = new LinearLayout(context);
                    my_LinearLayout[bt].setLayoutParams(mParams);
                    my_LinearLayout[bt].setGravity(Gravity.CENTER_HORIZONTAL);

                    // Add Button
                    my_button[bt] = new Button(context);
                    my_button[bt].setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
                    my_button[bt].setTextColor(context.getResources().getColor(R.color.DeviceButtonColor));
                    // The view ID is the list index, which the click listener compares to confirm
                    // the tapped view is this button.
                    my_button[bt].setId(bt);
                    my_button[bt].setBackgroundResource(R.drawable.ic_device);

                    // '-1' in mDevicesPhotos means no photo; done stores '-1' for login entries
                    // with only three fields. Without a photo the button shows the first two
                    // characters of the name, e.g. 'Maria' becomes 'Ma', and a name of one or two
                    // characters is shown whole.
                    if (!GlobalSession.mDevicesPhotos.get(bt).equals("-1")) {
                        StaticFunctions.LoadPhotoToButton(mActivity, my_button[bt], GlobalSession.mDevicesPhotos.get(bt));
                    } else {
                        if (mDevicesNames.get(bt).toString().length() > 2) {
                            my_button[bt].setText(mDevicesNames.get(bt).toString().substring(0, 2));
                        } else {
                            my_button[bt].setText(mDevicesNames.get(bt).toString());
                        }
                        my_button[bt].setBackgroundResource(R.drawable.ic_device);
                    }

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(displayMetrics);
                    screenWidth = displayMetrics.widthPixels;
                    int height = displayMetrics.heightPixels;

                    // Fallback size is the smaller of one sixth of the width and of the height,
                    // with integer division before floor. Example: 1080 by 1920 gives 180 and 320,
                    // so 180 px square.
                    int mMarkerWidth = Double.valueOf(Math.floor(screenWidth / 6)).intValue();
                    int newHeight = Double.valueOf(Math.floor(height / 6)).intValue();
                    if (newHeight < mMarkerWidth)
                        mMarkerWidth = newHeight;

                    LinearLayout.LayoutParams params;
                    // The measured ic_device1 size wins when both sides are positive; otherwise
                    // each button is a square of the fallback size.
                    if (avatarIMGHeight > 0 && avatarIMGWidth > 0) {
                        params = new LinearLayout.LayoutParams(avatarIMGWidth, avatarIMGHeight);
                    } else {
                        params = new LinearLayout.LayoutParams(mMarkerWidth, mMarkerWidth);
                    }

                    my_button[bt].setLayoutParams(params);
                    my_button[bt].setTypeface(null, Typeface.ITALIC);

                    my_button[bt].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A tap reloads that device's location; ReloadDeviceLoc also stores it
                            // as the selected device, so later refresh cycles follow it.
                            if (my_button[Index].getId() == v.getId())
                                ReloadDeviceLoc(mDevicesIDs.get(Index).toString());
                        }
                    });

                    // Add imageButton invisible
                    my_FrameLayout[bt] = new FrameLayout(context);
                    my_FrameLayout[bt].addView(my_button[bt]);

                    // A device that does not share location gets an overlay icon stacked over its
                    // button inside the FrameLayout.
                    if (!GlobalSession.mDevicesIsLocationShared.get(bt)) {
                        ImageView imgInvisible = new ImageView(context);
                        imgInvisible.setImageResource(R.drawable.ic_invisible);
                        imgInvisible.setVisibility(View.VISIBLE);
                        my_FrameLayout[bt].addView(imgInvisible);
                    }
                    my_LinearLayout[bt].addView(my_FrameLayout[bt]);
                    // setBackground exists from API 16 (JELLY_BEAN); older versions use the
                    // deprecated setBackgroundDrawable with the same drawable and 5 px padding.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        my_LinearLayout[bt].setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle_border));
                        my_LinearLayout[bt].setPadding(5, 5, 5, 5);
                    } else { // older methods
                        my_LinearLayout[bt].setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.green_circle_border));
                        my_LinearLayout[bt].setPadding(5, 5, 5, 5);
                    }
                    sv.addView(my_LinearLayout[bt]);

                    layouts.add(my_LinearLayout[bt]);

                }
            }
            // When the detector reports a handled gesture (its onFling returns true), the touch is
            // consumed and performClick is called; otherwise false is returned and the scroll view
            // scrolls as usual.
            horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (gestureDetector.onTouchEvent(event)) {
                        v.performClick();
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // With fewer than four buttons the strip is centred; with four or more it is
            // left-aligned so scrolling starts at the first device. The cast requires sv's parent
            // to be a FrameLayout.
            if (my_button.length < 4) {
                ((FrameLayout.LayoutParams) sv.getLayoutParams()).gravity = Gravity.CENTER;
            } else {
                ((FrameLayout.LayoutParams) sv.getLayoutParams()).gravity = Gravity.LEFT;
            }

            // Reload devices on map
            try {
                // Progress is started here and again inside ReloadDeviceLoc; the callback from the
                // location task ends it.
                StaticFunctions.StartProgressMSG(loading_progress);
                StaticFunctions.StartProgressMSG(context.getApplicationContext());

                if (GlobalSession.mSelectedDeviceID.equals("")) {
                    // Indicate the local device is the selected one
                    GlobalSession.mSelectedDeviceID = GlobalSession.mLocalDeviceID;
                    // Refresh Device Loc on map
                    ReloadDeviceLoc(GlobalSession.mLocalDeviceID);

                } else {
                    // Refresh Device Loc on map
                    ReloadDeviceLoc(GlobalSession.mSelectedDeviceID);
                }

            } catch (Exception e) {
                StaticFunctions.EndProgressMSG();
                runOnUiThread(new Runnable() {
                    public void run() {
                        StaticFunctions.EndProgressMSG(loading_progress);
                    }
                });
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12712);
            mDBAdapter.close();
        }
    }

    @SuppressWarnings("deprecation")
    public int getVisibleViews(String direction) {
        int child_pos = 0, right_counter = 0;
        Rect hitRect = new Rect();
        try {
            for (int i = 0; i < layouts.size(); i++) {
                if (layouts.get(i).getLocalVisibleRect(hitRect)) {
                    if (direction.equals("left")) {
                        child_pos = i;
                        break;
                    } else if (direction.equals("right")) {
                        right_counter++;
                        child_pos = i;
                        if (right_counter == 2)
                            break;
                    }
                }
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12715);
            mDBAdapter.close();
        }
        return child_pos;
    }

    /**
     * A finger moving right (e1.x less than e2.x) snaps back to the first visible device, moving
     * left snaps forward to the second visible one, aligning that layout's left edge with the
     * scroll position. e1 may be null for some event streams; then nothing scrolls, but the fling
     * is still reported as handled.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @SuppressWarnings("deprecation")
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (e1 != null) {
                if (e1.getX() < e2.getX()) {

                    currPosition = getVisibleViews("left"); // gives the left
                    // completely visible
                    // view.

                } else {

                    currPosition = getVisibleViews("right"); // gives the right
                    // completely visible
                    // view.

                }
                horizontalScrollView.smoothScrollTo(layouts.get(currPosition)
                        .getLeft(), 0);
            }

            return true;
        }
    }

    /**
     * Every broadcast first reloads device lists from storage. A ReceivedAlarm extra refreshes the
     * notification badge and the strip, a GroupID extra rebuilds only the group spinner, and
     * anything else rebuilds the strip. ReceivedAlarm is checked first, so an intent carrying both
     * extras counts as an alarm.
     */
    public class ReloadDevicesBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                StaticFunctions.FillDevices(context);

                if (intent.hasExtra("ReceivedAlarm")) {
                    Check_New_Notifications();
                    ReloadDevicesOnMap(context);
                } else if (intent.hasExtra("GroupID")) {
                    fillDrpGroups();
                } else {
                    ReloadDevicesOnMap(context);
                }
            } catch (Exception e) {
                DBAdapter mDBAdapter = new DBAdapter(context);
                mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12714);
                mDBAdapter.close();
            }
        }
    }


    @SuppressWarnings("unused")
    void CheckIN(final String address) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.CheckInTitle);
            LinearLayout.LayoutParams paramIn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            paramIn.setMargins(40, 20, 40, 0);
            final EditText mTitle = new EditText(this);
            mTitle.setHint(R.string.CheckInHint);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            param.setMargins(40, 20, 40, 40);
            mTitle.setLayoutParams(param);

            TextView mIamIn = new TextView(this);
            mIamIn.setText(R.string.CheckInIamIn);
            mIamIn.setLayoutParams(paramIn);

            final TextView mAddress = new TextView(this);
            mAddress.setText(address);
            mAddress.setLayoutParams(paramIn);

            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(mIamIn);
            ll.addView(mTitle);
            ll.addView(mAddress);
            alertDialog.setView(ll);
            final Activity homeActivity = this;
            alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Keeps the keyboard from reappearing once the dialog's text field goes away.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // Check if devices available
                    if (GlobalSession.mDevicesIDs == null) {
                        StaticFunctions.FillDevices(homeActivity);
                    }

                    // Check if there is any other device in the list
                    if (GlobalSession.mDevicesIDs.size() > 1) {
                        String GroupID = StaticFunctions.Get_Active_Group(homeActivity).getID();
                        String mAccountID = StaticFunctions.GETAccount(homeActivity);
                        String AboutDeviceID = GlobalSession.mLocalDeviceID;
                        // A single space is the name used when the local device is missing from
                        // the list.
                        String AboutDeviceName = " ";
                        if (GlobalSession.mDevicesIDs.indexOf(AboutDeviceID) > -1) {
                            AboutDeviceName = GlobalSession.mDevicesNames.get(GlobalSession.mDevicesIDs.indexOf(AboutDeviceID));
                        }

                        // Coordinates are taken from GlobalSession.previousBestLocation, the last
                        // fix the app holds, not from the address text.
                        String Latitude = GlobalSession.previousBestLocation.getLatitude() + "";
                        String Longitude = GlobalSession.previousBestLocation.getLongitude() + "";
                        String MSGContent;

                        // Example: name 'Ana', title 'Office', address 'Main St 1' give 'Ana
                        // <hasCheckedIn> Office, Main St 1'; with a blank title both the title and
                        // the comma are left out.
                        if (mTitle.getText().toString().trim().length() > 0) {
                            MSGContent = AboutDeviceName + " " +
                                    getString(R.string.hasCheckedIn) + " " + mTitle.getText().toString().trim() +
                                    ", " + mAddress.getText().toString().trim();
                        } else {
                            MSGContent = AboutDeviceName + " " +
                                    getString(R.string.hasCheckedIn) + " " + mAddress.getText().toString().trim();
                        }
                        StaticFunctions.StartProgressMSG(loading_progress);
                        StaticFunctions.StartProgressMSG(homeActivity);
                        mTask = new AsyncCallTasks((TasksCallback) homeActivity);
                        mTask.SetContext(homeActivity);
                        // Six fields joined by ';' in this order: group ID, account, device ID,
                        // device name, latitude, longitude. The result comes back to done under
                        // CheckIn.
                        mTask.execute(GroupID + ";" + mAccountID + ";" + AboutDeviceID + ";" + AboutDeviceName +
                                        ";" + Latitude + ";" + Longitude,
                                MSGContent, "CheckIn");
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(homeActivity)
                                            .setMessage(R.string.CheckedIn_no_other_members).setPositiveButton(
                                            android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).show();
                                }
                            }
                        });
                    }
                }
            });
            alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    dialog.cancel();
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();

        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12729);
            mDBAdapter.close();
        }
    }

    public void ShowAd(Activity mActivity) {
        try {
            // The no-ads prompt and the ad frame are shown only when the application's
            // ActiveStatus is 1; any other value leaves them as they are. Exceptions, for example
            // when the views are not in the given activity's layout, are ignored.
            if (((GlobalSession) mActivity.getApplicationContext()).ActiveStatus == 1) {
                ((LinearLayout) mActivity.findViewById(R.id.lnrSetNoAds)).setVisibility(View.VISIBLE);

                // Show Ads
                mActivity.findViewById(R.id.frmAd).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    public void hideAd(Activity mActivity) {
        try {
            // Same test as ShowAd but hides with GONE; AskForPassword hides the ads while its
            // dialog is open and shows them again from both buttons.
            if (((GlobalSession) mActivity.getApplicationContext()).ActiveStatus == 1) {
                ((LinearLayout) mActivity.findViewById(R.id.lnrSetNoAds)).setVisibility(View.GONE);
                // Hide Ads
                mActivity.findViewById(R.id.frmAd).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Password check for a locked group: the trimmed input is compared with the password part of
     * the saved credentials. A match selects and logs into the group; anything else shows an error
     * and falls back to no group. The dialog cannot be cancelled by back or an outside tap, so it
     * closes only through its two buttons, each of which shows the ads again.
     */
    public void AskForPassword(final View view, final GroupClass group, final Activity activity) {
        try {
            hideAd(activity);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(group.getName());

            final EditText oldPass = new EditText(activity);
            CheckBox chkShowPass = new CheckBox(activity);
            chkShowPass.setText(getString(R.string.showPassword));
            chkShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked shows the typed text, unchecked masks it again; the field starts
                    // masked.
                    if (isChecked) {
                        oldPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        oldPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
            });
            oldPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            oldPass.setHint(R.string.LockGroupPassEdit);

            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(oldPass);
            ll.addView(chkShowPass);

            alertDialog.setView(ll);

            alertDialog.setPositiveButton(R.string.btnOpenGroup, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // The saved string has the form 'ID;pass' (see SelectNoGroup), so element 1 of
                    // the split is the password; both sides are trimmed before comparing.
                    String pass = StaticFunctions.GETSavedU_P(activity).split(";")[1];
                    pass = pass.trim();
                    if (pass.equals(oldPass.getText().toString().trim())) {
                        SelectNewGroup(view, group, activity);
                    } else {
                        // wrong password
                        new android.support.v7.app.AlertDialog.Builder(activity)
                                .setMessage(R.string.LockGroupWrongPass)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();

                        // Reset selection group selection to "no group"
                        if (drpGroups.getSelectedItemPosition() != 0) {
                            drpGroups.setSelection(0);
                        }

                        // Only switches when a real group is active, so no extra login with '-1'
                        // is sent when no group is already the state.
                        if (!StaticFunctions.Get_Active_Group(activity).getID().equals("-1")) {
                            SelectNoGroup(activity);
                        }
                    }

                    // Show Ad on request
                    ShowAd(activity);
                }
            });

            alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Show Ad on request
                    ShowAd(activity);

                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // Reset selection group selection to "no group"
                    if (drpGroups.getSelectedItemPosition() != 0) {
                        drpGroups.setSelection(0);
                    }

                    if (!StaticFunctions.Get_Active_Group(activity).getID().equals("-1")) {
                        SelectNoGroup(activity);
                    }
                    dialog.cancel();
                }
            });
            alertDialog.setCancelable(false);
            AlertDialog alert = alertDialog.create();
            alert.show();

        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12720);
            mDBAdapter.close();
        }
    }

    /**
     * Stores the group as active, updates the visibility icon, then logs in again with
     * 'ID;groupID' and the saved password followed by '1'; done's LoginWithGroup branch rebuilds
     * the device list for that group. Example: saved 'u7;pw' and group 12 send 'u7;12' and 'pw1'.
     */
    public void SelectNewGroup(View view, GroupClass group, Activity activity) {
        try {
            findViewById(R.id.image).setVisibility(View.GONE);
            findViewById(R.id.txtTitle).setVisibility(View.VISIBLE);

            StaticFunctions.Save_Active_Group(
                    group.getID(), group.getName(),
                    group.IsLocationShared(), group.IsRequirPassword(),
                    group.IsAdmin(), activity);

            // Change visibility icon
            if (group.IsLocationShared()) {
                btnVisibility.setImageResource(R.drawable.ic_btn_invisible);
            } else {
                btnVisibility.setImageResource(R.drawable.ic_btn_visible);
            }

            // Login with new group connection
            String U_P = StaticFunctions.GETSavedU_P(activity);
            // Without saved credentials the group is only stored locally and no login request is
            // sent.
            if (!U_P.equals("")) {
                StaticFunctions.StartProgressMSG(loading_progress);
                StaticFunctions.StartProgressMSG(activity);
                mTask = new AsyncCallTasks((TasksCallback) activity);
                mTask.SetContext(activity);
                mTask.execute(
                        U_P.substring(0, U_P.indexOf(";")) + ";" + StaticFunctions.Get_Active_Group(activity).getID(),
                        U_P.substring(U_P.indexOf(";") + 1) + "1", "LoginWithGroup");
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12721);
            mDBAdapter.close();
        }
    }

    public void SelectNoGroup(Activity activity) {
        try {
            findViewById(R.id.image).setVisibility(View.GONE);
            findViewById(R.id.txtTitle).setVisibility(View.VISIBLE);

            String GroupID = "-1";
            String Groupname = getString(R.string.NoGroup);
            // Writes the no-group entry with ID '-1' and the localized NoGroup name; the re-login
            // below uses group '-1' in the same form as SelectNewGroup.
            StaticFunctions.Save_Active_Group(GroupID, Groupname, true, false, true, activity);

            // Change visibility icon
            btnVisibility.setImageResource(R.drawable.ic_btn_visible);

            // Login with new group connection
            String U_P = StaticFunctions.GETSavedU_P(activity); // ID;pass
            if (!U_P.equals("")) {
                StaticFunctions.StartProgressMSG(loading_progress);
                StaticFunctions.StartProgressMSG(activity);
                mTask = new AsyncCallTasks((TasksCallback) activity);
                mTask.SetContext(activity);
                mTask.execute(U_P.substring(0, U_P.indexOf(";")) + ";-1",
                        U_P.substring(U_P.indexOf(";") + 1) + "1", "LoginWithGroup");
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12722);
            mDBAdapter.close();
        }
    }

    /**
     * Performs the same steps as SelectNoGroup and logs failures with the same code.
     */
    public void SelectNoGroup_bckup(View view, GroupClass group, Activity activity) {
        try {
            findViewById(R.id.image).setVisibility(View.GONE);
            findViewById(R.id.txtTitle).setVisibility(View.VISIBLE);

            String GroupID = "-1";
            String Groupname = getString(R.string.NoGroup);
            StaticFunctions.Save_Active_Group(GroupID, Groupname, true, false, true, activity);

            // Change visibility icon
            btnVisibility.setImageResource(R.drawable.ic_btn_visible);

            // Login with new group connection
            String U_P = StaticFunctions.GETSavedU_P(activity); // ID;pass
            if (!U_P.equals("")) {
                StaticFunctions.StartProgressMSG(loading_progress);
                StaticFunctions.StartProgressMSG(activity);
                mTask = new AsyncCallTasks((TasksCallback) activity);
                mTask.SetContext(activity);
                mTask.execute(U_P.substring(0, U_P.indexOf(";")) + ";-1",
                        U_P.substring(U_P.indexOf(";") + 1) + "1", "LoginWithGroup");
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12722);
            mDBAdapter.close();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does the activity handle
        // back itself.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.main, menu);
        // Returning false means the menu inflated above is not displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed here without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void Logout() {
        PerformLogout();
    }

    // this method will logout the logged in user
    // and ask for login again
    public void PerformLogout() {
        // After confirmation it sets the need-login flag, resets the application's GlobalSession
        // data, opens LoginActivity and finishes this activity, in that order; cancel changes
        // nothing.
        try {
            final Activity homeActivity = this;
            new AlertDialog.Builder(this)
                    .setMessage(R.string.VerifyLogOut)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Indicate that the account need to log out
                                        StaticFunctions.SaveNeedLogin(true, homeActivity);

                                        // Reset Loaded information
                                        ((GlobalSession) homeActivity.getApplication()).Reset();

                                        // Go to loging page
                                        Intent intent = new Intent(homeActivity, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } catch (Exception e) {
                                        DBAdapter mDBAdapter = new DBAdapter(homeActivity);
                                        mDBAdapter.open();
                                        mDBAdapter.addError(e.getMessage(), 12724);
                                        mDBAdapter.close();
                                    }
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            }).show();
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12732);
            mDBAdapter.close();
        }
    }

    /**
     * First step of the SOS chain: this task looks up an address for the group ID ('-1' meaning
     * all groups). done's GetDeviceAddressForSOS branch forwards the result with the account to
     * SendSOSRequest, and that result picks a toast or the SMS fallback.
     */
    void GetDeviceAddressForSOS(String GroupID, Activity mActivity) {
        try {
            StaticFunctions.StartProgressMSG(loading_progress);
            StaticFunctions.StartProgressMSG(mActivity);
            mTask = new AsyncCallTasks((TasksCallback) mActivity);
            mTask.SetContext(mActivity);
            mTask.execute(GroupID, "", "GetDeviceAddressForSOS");
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12723);
            mDBAdapter.close();
        }
    }

    void sosAllGroupsAndActive(String GroupID, final Activity activity) {
        try {
            // Three buttons: all groups sends with '-1', the neutral button with the active
            // group's ID, cancel does nothing.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.sosTitle)
                    .setMessage(R.string.sosContent)
                    .setPositiveButton(R.string.sosAllGroups,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    GetDeviceAddressForSOS("-1", activity);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            }).setNeutralButton(R.string.sosActiveGroup, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    GetDeviceAddressForSOS(GroupID, activity);
                }
            }).show();
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12725);
            mDBAdapter.close();
        }
    }

    void sosAllGroups(String mGroupID, final Activity activity) {
        try {
            // Offers only the all-groups option; btnSos_click uses it when no group is active or
            // only one device is listed.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.sosTitle)
                    .setMessage(R.string.sosContent)
                    .setPositiveButton(R.string.sosAllGroups,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    GetDeviceAddressForSOS("-1", activity);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            }).show();
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12726);
            mDBAdapter.close();
        }
    }

    // Asks whether to send the SOS to all groups or, when there is an
    // active group with other members, to the active group only
    public void btnSos_click(View view) {
        try {
            // Check if devices available
            if (GlobalSession.mDevicesIDs == null) {
                StaticFunctions.FillDevices(this);
            }

            String GroupID = StaticFunctions.Get_Active_Group(this).getID().trim();
            // With no active group or only the local device listed there is no group audience, so
            // only "all groups" is offered.
            if (GroupID.equalsIgnoreCase("-1") ||
                    GlobalSession.mDevicesIDs.size() == 1) {
                sosAllGroups(GroupID, this);
            } else {
                sosAllGroupsAndActive(GroupID, this);
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12727);
            mDBAdapter.close();
        }
    }

    /**
     * Request code for the contact picker; onActivityResult matches results by it.
     */
    static final int PICK_CONTACT_REQUEST = 5555;

    @SuppressWarnings("UnusedAssignment")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        try {
            // Each item opens an activity or runs the same action as a toolbar button; invite and
            // edit group need an active group and otherwise show SelectGroupFirst. The drawer is
            // closed and true returned after every item, even when the chosen branch threw.
            int id = item.getItemId();
            Intent intent;

            //noinspection SimplifiableIfStatement
            if (id == R.id.nav_create_group) {
                intent = new Intent(getBaseContext(), AddGroupActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_join_group) {
                intent = new Intent(getBaseContext(), ConnectActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_invite_group) {
                if (StaticFunctions.Get_Active_Group(this).getID().equalsIgnoreCase("-1")) {
                    SelectGroupFirst();
                } else {
                    intent = new Intent(getBaseContext(), InviteActivity.class);
                    startActivity(intent);
                }
            } else if (id == R.id.nav_edit_group) {
                if (StaticFunctions.Get_Active_Group(this).getID().equalsIgnoreCase("-1")) {
                    SelectGroupFirst();
                } else {
                    intent = new Intent(getBaseContext(), EditGroupActivity.class);
                    startActivity(intent);
                }
            } else if (id == R.id.nav_change_visibility) {
                Change_Visibility_Status(this);
            } else if (id == R.id.nav_check_in) {
                Make_Check_IN(this);
            } else if (id == R.id.nav_logout) {
                Logout();
            } else if (id == R.id.nav_notifications) {

                lnrNewNotification.setVisibility(View.INVISIBLE);
                intent = new Intent(getBaseContext(), NotificationsActivity.class);
                startActivity(intent);

            } else if (id == R.id.nav_share_my_position) {
                intent = new Intent(getBaseContext(), ShareMyLocationActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_purchase) {
                intent = new Intent(getBaseContext(), PurchaseActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_send_feedback) {
                intent = new Intent(getBaseContext(), FeedbackActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_edit_account) {
                intent = new Intent(getBaseContext(), EditAccountActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_edit_zones) {
                intent = new Intent(getBaseContext(), ZonesActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_alarms) {
                intent = new Intent(getBaseContext(), AlarmsActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_edit_devices) {
                intent = new Intent(getBaseContext(), EditDevicesActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_historical_path) {
                intent = new Intent(getBaseContext(), HistoricalPathActivity.class);
                startActivity(intent);
            }


        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12728);
            mDBAdapter.close();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // this method will be called when call sos is triggered
    // from a popud dialog
    private void pickContact() {
        try {
            Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
            pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
            startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12730);
            mDBAdapter.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == PICK_CONTACT_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // A cancelled pick (result not OK) does nothing; failures such as a null cursor or
                // an empty result are logged without telling the user.
                try {
                    // Get the URI that points to the selected contact
                    Uri contactUri = data.getData();
                    // We only need the NUMBER column, because there will be only one row in the result
                    String[] projection = {Phone.NUMBER};

                    // Perform the query on the contact to get the NUMBER column
                    Cursor cursor = getContentResolver()
                            .query(contactUri, projection, null, null, null);
                    // The projection holds only the NUMBER column, so the first row's NUMBER value
                    // is the chosen number, which is passed to Call_SOS.
                    cursor.moveToFirst();

                    // Retrieve the phone number from the NUMBER column
                    int column = cursor.getColumnIndex(Phone.NUMBER);
                    String number = cursor.getString(column);
                    cursor.close();
                    StaticFunctions.Call_SOS(this, number);
                } catch (Exception e) {
                    DBAdapter mDBAdapter = new DBAdapter(this);
                    mDBAdapter.open();
                    mDBAdapter.addError(e.getMessage(), 12731);
                    mDBAdapter.close();
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void done(String status, String Action) {
        // Single callback for the tasks this screen starts; Action is the third argument given to
        // execute and picks the branch. The checks run in order: connection-error texts, then the
        // update status, then action names, so an error status never reaches an action handler.
        // View changes go through runOnUiThread, and both progress indicators are ended after the
        // branch.
        try {
            final String Status = status;
            // if Null, set local devices
            if (GlobalSession.mDevicesIDs == null) {
                StaticFunctions.FillDevices(this);
            }

            // Three spellings of the error text are accepted; contains also matches messages with
            // extra text around 'Error Occured'.
            if (status.equalsIgnoreCase("Error Occurred") || status.equalsIgnoreCase("Error Occured")
                    || status.contains("Error Occured")) {
                final Activity activity = this;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isFinishing()) {
                            new AlertDialog.Builder(activity)
                                    .setMessage(R.string.ConnectionFailed).setPositiveButton(
                                    android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }
                    }
                });

            } else if (status.equalsIgnoreCase("-172.83")) {
                final Activity activity = this;
                runOnUiThread(new Runnable() {
                    public void run() {
                        StaticFunctions.DispalyUpdateDialog(activity, 1);
                    }
                });

            } else if (Action.equals("LoginWithGroup")) {
                // The selection is saved before Reset clears the session lists, and restored below
                // only if that device is still in the new list.
                String mSelected = GlobalSession.mSelectedDeviceID;
                // Clear previous network/saved objects
                ((GlobalSession) getApplication()).Reset();

                // Expected status: 'rate*ID;name;shared[;photo]:...:account', the update rate
                // before '*', device entries each ended by ':', and the account ID as the text
                // after the last ':'. Example: '30*5;Ana;true;p.jpg:6;Bo;false:acc9' sets rate 30,
                // adds devices 5 and 6 (photo '-1' for 6) and account 'acc9'.
                if (status.contains(";") && status.contains(":")) {
                    // The rate is the integer before '*'; a status without '*' gives substring(0,
                    // -1), which throws, and the outer catch logs it.
                    GlobalSession.mMapUpdateRate = Integer.parseInt(status.substring(0, status.indexOf("*")));
                    status = status.replace(GlobalSession.mMapUpdateRate + "*", "");
                    String deviceEntry;

                    String mStatus = status; // ID;name;shared;photo entries, each ended by ':'
                    if (mStatus.contains(":")) {
                        // The loop continues only while ':' is after position 0, so a remainder
                        // that starts with ':' ends parsing early; entries without ';' are
                        // skipped.
                        while (mStatus.indexOf(":") > 0) {
                            deviceEntry = mStatus.substring(0, mStatus.indexOf(":"));
                            mStatus = mStatus.substring(mStatus.indexOf(":") + 1);
                            if (deviceEntry.contains(";")) {
                                // Add a device to the list
                                GlobalSession.mDevicesIDs.add(deviceEntry.split(";")[0]);
                                GlobalSession.mDevicesNames.add(deviceEntry.split(";")[1]);
                                // Boolean.parseBoolean is true only for 'true' in any case;
                                // anything else, such as '1', becomes false.
                                GlobalSession.mDevicesIsLocationShared.add(Boolean.parseBoolean(deviceEntry.split(";")[2]));
                                if (deviceEntry.split(";").length > 3) {
                                    // Add Photo
                                    GlobalSession.mDevicesPhotos.add(deviceEntry.split(";")[3]);
                                } else {
                                    // Add Photo
                                    GlobalSession.mDevicesPhotos.add("-1");
                                }
                            }
                        }
                    }

                    // Refresh Devices
                    StaticFunctions.SaveDevices(this);
                    // What remains after the last ':' is the account ID, saved both to storage and
                    // to the session.
                    StaticFunctions.SaveAccount(mStatus, this);
                    GlobalSession.mAccountID = mStatus;
                    if (GlobalSession.mDevicesIDs.indexOf(mSelected) > -1) {
                        GlobalSession.mSelectedDeviceID = mSelected;
                    }

                    final Activity homeActivity = this;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ReloadDevicesOnMap(homeActivity);
                        }
                    });
                }
            } else if (Action.equals("GetDeviceAddress")) {
                // A blank address shows CantResolveAddress; any other status is the address that
                // opens the check-in dialog.
                if (status.trim().equalsIgnoreCase("")) {
                    final Activity homeActivity = this;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                new AlertDialog.Builder(homeActivity)
                                        .setMessage(R.string.CantResolveAddress).setPositiveButton(
                                        android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            CheckIN(Status);
                        }
                    });
                }
            } else if (Action.equals("GetDeviceAddressForSOS")) {
                StaticFunctions.StartProgressMSG(loading_progress);
                StaticFunctions.StartProgressMSG(this);
                mTask = new AsyncCallTasks(this);
                mTask.SetContext(this);
                // The address lookup's status is forwarded unchanged as SendSOSRequest's first
                // argument, with the account as the second.
                mTask.execute(status, StaticFunctions.GETAccount(this), "SendSOSRequest");
            } else if (Action.equals("SendSOSRequest")) {
                // Success needs an integer status above zero; zero, negative and non-integer
                // statuses all offer to pick a contact and call it through Call_SOS.
                if (Utilities.isInteger(status)) {
                    if (Integer.parseInt(status) > 0) {
                        // Sucessfully sent
                        final Activity activity = this;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, activity.getString(R.string.sosSent), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // failed to be sent
                        final Activity activity = this;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(activity)
                                            .setMessage(R.string.sosFailed).setPositiveButton(
                                            R.string.sosSMSbtn,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    pickContact();
                                                }
                                            }).setNegativeButton(android.R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // do nothing
                                                }
                                            })
                                            .show();
                                }
                            }
                        });
                    }
                } else {
                    // failed to be sent
                    final Activity activity = this;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                new AlertDialog.Builder(activity)
                                        .setMessage(R.string.sosFailed).setPositiveButton(
                                        R.string.sosSMSbtn,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                pickContact();
                                            }
                                        }).setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // do nothing
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
                }
            } else if (Action.equals("CheckIn")) {
                // Recognises 'no_other_members', 'false' and 'true' after trimming, in any case;
                // any other status shows nothing.
                if (status.trim().equalsIgnoreCase("no_other_members")) {
                    final Activity homeActivity = this;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                new AlertDialog.Builder(homeActivity)
                                        .setMessage(R.string.CheckedIn_no_other_members).setPositiveButton(
                                        android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }
                        }
                    });
                } else if (status.trim().equalsIgnoreCase("false")) {
                    StaticFunctions.ErrorMessageDialog(this);
                } else if (status.trim().equalsIgnoreCase("true")) {
                    final Activity homeActivity = this;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(homeActivity, homeActivity.getString(R.string.CheckedInSuccessfully), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else if (Action.equals("SetLocationSharedWzGroup")) {
                // 'true' means the toggle was accepted, so the stored active group and its entry
                // in the group list are rewritten with the flag inverted, the local device's
                // sharing flag gets the same new value, and the strip is rebuilt. 'false' shows
                // the generic error dialog.
                if (status.trim().equalsIgnoreCase("false")) {
                    StaticFunctions.ErrorMessageDialog(this);
                } else if (status.trim().equalsIgnoreCase("true")) {
                    final Activity homeActivity = this;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Change the LocationShared
                            // Check if devices available
                            if (GlobalSession.mDevicesIDs == null) {
                                StaticFunctions.FillDevices(homeActivity);
                            }

                            GroupClass group = StaticFunctions.Get_Active_Group(homeActivity);
                            StaticFunctions.Save_Active_Group(
                                    group.getID(),
                                    group.getName(),
                                    !group.IsLocationShared(),
                                    group.IsRequirPassword(),
                                    group.IsAdmin(),
                                    homeActivity);

                            StaticFunctions.Edit_Group(
                                    group.getID(),
                                    group.getName(),
                                    !group.IsLocationShared(),
                                    group.IsRequirPassword(),
                                    group.IsAdmin(),
                                    homeActivity);

                            // Position of the local device in the parallel lists, used to update
                            // its sharing flag in place.
                            int Index = GlobalSession.mDevicesIDs.indexOf(GlobalSession.mLocalDeviceID.toString());
                            GlobalSession.mDevicesIsLocationShared.set(Index, !group.IsLocationShared());

                            // Change visibility status Icon
                            if (!group.IsLocationShared()) {
                                btnVisibility.setImageResource(R.drawable.ic_btn_invisible);
                            } else {
                                btnVisibility.setImageResource(R.drawable.ic_btn_visible);
                            }
                            ReloadDevicesOnMap(homeActivity);
                        }
                    });
                }
            } else if (Action.equals("GetDeviceLocationAndAddress") || Action.equals("GetLocalDeviceLocationAndAddress")) {
                // With no device lists it reloads them and shows the local device. Otherwise the
                // selected device is marked as not sharing and UserInvisibleToGroup is shown with
                // (VAR1) replaced by the device name and (VAR2) by the group name; OK clears the
                // selection and rebuilds the strip, which then falls back to the local device.
                if (status.trim().equalsIgnoreCase("-999")) { // When Device is invisible
                    final Activity homeActivity = this;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Check if devices available
                            if (GlobalSession.mDevicesIDs == null) {
                                StaticFunctions.FillDevices(homeActivity);
                                ReloadDeviceLoc(GlobalSession.mLocalDeviceID);
                            } else { // A simple message, device didn't enable location sharing
                                // Get the username
                                String mssg = "";
                                String deviceName = "";
                                String GroupName = "";
                                int index = GlobalSession.mDevicesIDs.indexOf(GlobalSession.mSelectedDeviceID);
                                if (index > -1) {
                                    deviceName = GlobalSession.mDevicesNames.get(index);

                                    // Get active group name
                                    GroupClass grp = StaticFunctions.Get_Active_Group(homeActivity);
                                    if (grp != null) {
                                        GroupName = grp.getName();
                                    }

                                    // make device invisible on map
                                    GlobalSession.mDevicesIsLocationShared.set(index, false);
                                }

                                mssg = homeActivity.getString(R.string.UserInvisibleToGroup);
                                mssg = mssg.replace("(VAR1)", deviceName).replace("(VAR2)", GroupName);

                                if (!isFinishing()) {
                                    new AlertDialog.Builder(homeActivity)
                                            .setMessage(mssg).setPositiveButton(
                                            android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    GlobalSession.mSelectedDeviceID = "";
                                                    ReloadDevicesOnMap(homeActivity);
                                                }
                                            }).show();
                                }
                            }
                        }
                    });
                } else {
                    // Parse Result
                    if (status.contains(";")) {
                        final String mStatus = status;
                        // lat;long;time
                        try {
                            final Activity homeActivity = this;
                            runOnUiThread(new Runnable() {
                                @SuppressWarnings("UnusedAssignment")
                                public void run() {
                                    // Battery&Internet&address&DeviceID&lat;long;time or
                                    // Battery&Internet&address&lat;long;time
                                    // Get battery, Internet, address
                                    String Battery = " ", Internet = " ", address = " ";
                                    String status = mStatus;
                                    try {
                                        // Parts split on '&': battery, internet, address, then for
                                        // a remote device its ID before 'lat;long;time', for the
                                        // local device just 'lat;long;time'. Example:
                                        // '80&true&Main St&7&1.5;2.5;1000' gives battery '80',
                                        // selected device '7' and status '1.5;2.5;1000'. A status
                                        // with too few parts throws, is logged, and leaves the
                                        // single-space defaults.
                                        if (status.contains("&")) {
                                            if (status.split("&")[0] != null) {
                                                Battery = status.split("&")[0];
                                            }
                                            if (status.split("&")[1] != null) {
                                                Internet = status.split("&")[1];
                                            }
                                            if (status.split("&")[2] != null) {
                                                address = status.split("&")[2];
                                            }
                                            if (Action.equalsIgnoreCase("GetDeviceLocationAndAddress")) {
                                                if (status.split("&")[3] != null) {
                                                    GlobalSession.mSelectedDeviceID = status.split("&")[3];
                                                }
                                                if (status.split("&")[4] != null) {
                                                    status = status.split("&")[4];
                                                }
                                            } else {
                                                if (status.split("&")[3] != null) {
                                                    status = status.split("&")[3]; // lat,long
                                                }
                                                GlobalSession.mSelectedDeviceID = GlobalSession.mLocalDeviceID;
                                            }
                                        }
                                    } catch (Exception e) {
                                        DBAdapter mDBAdapter = new DBAdapter(homeActivity);
                                        mDBAdapter.open();
                                        mDBAdapter.addError(e.getMessage() + "-" + status, 12734);
                                        mDBAdapter.close();
                                    }
                                    /**** Get Address ****/
                                    if (address.trim().toLowerCase().equals("unkown address") || address.trim().toLowerCase().equalsIgnoreCase(getString(R.string.Unkown_Address))) {
                                        address = "";
                                    }

                                    /**** Get time ****/ // status is lat;long;time
                                    String mTheTime = "";
                                    try {
                                        // The third ';' field is the time, later read as a long by
                                        // Utilities.UTCToLocaleDate and shown as HH:mm in the
                                        // default time zone.
                                        mTheTime = status.split(";")[2];
                                    } catch (Exception e) {
                                        DBAdapter mDBAdapter = new DBAdapter(homeActivity);
                                        mDBAdapter.open();
                                        mDBAdapter.addError(e.getMessage() + "-" + status, 12738);
                                        mDBAdapter.close();
                                    }
                                    final String time = mTheTime;
                                    final String mBattery = Battery, mInternet = Internet, mAddress = address;

                                    /**** Get LatLong ****/
                                    String mRet = status; // lat;long
                                    double mLat, mLong;
                                    try {
                                        // Latitude is the text before the first ';', longitude the
                                        // text between the first and second. Example:
                                        // '1.5;2.5;1000' gives 1.5 and 2.5. A parse failure ends
                                        // both progress indicators and returns without touching
                                        // the map.
                                        mLat = Double.parseDouble(mRet.substring(0, mRet.indexOf(";")));
                                        mRet = status.substring(status.indexOf(";") + 1);
                                        mLong = Double.parseDouble(mRet.substring(0, mRet.indexOf(";")));
                                    } catch (Exception e) {
                                        DBAdapter mDBAdapter = new DBAdapter(homeActivity);
                                        mDBAdapter.open();
                                        mDBAdapter.addError(e.getMessage() + "-" + status, 12739);
                                        mDBAdapter.close();

                                        // Finish work
                                        StaticFunctions.EndProgressMSG();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                StaticFunctions.EndProgressMSG(loading_progress);
                                            }
                                        });
                                        return;
                                    }
                                    LatLng myLatLng = new LatLng(mLat, mLong);
                                    if (mMarker != null) {
                                        mMarker.remove();
                                    }
                                    // Device lists are reloaded when any shared list or the
                                    // selection is missing, or when the ID list is empty.
                                    if (GlobalSession.mDevicesIDs == null || GlobalSession.mSelectedDeviceID == null || GlobalSession.mDevicesIsLocationShared == null) {
                                        StaticFunctions.FillDevices(homeActivity);
                                    } else if (GlobalSession.mDevicesIDs.size() == 0) {
                                        StaticFunctions.FillDevices(homeActivity);
                                    }

                                    /**** Get Title ****/
                                    String mTitle = "";
                                    try {
                                        // If the selected device is no longer listed, the local
                                        // device is selected and a new lookup starts instead of
                                        // drawing this result.
                                        if (GlobalSession.mDevicesIDs.indexOf(GlobalSession.mSelectedDeviceID) < 0) {
                                            GlobalSession.mSelectedDeviceID = GlobalSession.mLocalDeviceID;
                                            ReloadDeviceLoc(GlobalSession.mLocalDeviceID);
                                            return;
                                        } else {
                                            mTitle = GlobalSession.mDevicesNames.get(
                                                    GlobalSession.mDevicesIDs.indexOf(
                                                            GlobalSession.mSelectedDeviceID));
                                        }
                                    } catch (Exception e) {
                                        DBAdapter mDBAdapter = new DBAdapter(homeActivity);
                                        mDBAdapter.open();
                                        mDBAdapter.addError(e.getMessage(), 12740);
                                        mDBAdapter.close();
                                    }

                                    if (map != null) {
                                        try {
                                            // clear removes every marker on the map; the camera
                                            // then animates to zoom 15 with a 30 degree tilt over
                                            // the parsed point.
                                            map.clear();
                                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                            map.getUiSettings().setCompassEnabled(true);

                                            map.setTrafficEnabled(true);

                                            CameraPosition myPosition = new CameraPosition.Builder()
                                                    .target(myLatLng).zoom(15).tilt(30).build();

                                            map.animateCamera(CameraUpdateFactory
                                                    .newCameraPosition(myPosition));

                                            if ((GlobalSession.mDevicesIDs == null) || (GlobalSession.mSelectedDeviceID == null) || (GlobalSession.mDevicesIsLocationShared == null)) {
                                                StaticFunctions.FillDevices(homeActivity);
                                                ReloadDeviceLoc(GlobalSession.mLocalDeviceID);
                                            } else {
                                                int Index = GlobalSession.mDevicesIDs.indexOf(GlobalSession.mSelectedDeviceID.toString());
                                                if (Index < 0) {
                                                    // If no longer found, show local Device
                                                    GlobalSession.mSelectedDeviceID = GlobalSession.mLocalDeviceID;
                                                    ReloadDeviceLoc(GlobalSession.mLocalDeviceID);
                                                } else {
                                                    txtTime.setText(Utilities.UTCToLocaleDate(Long.parseLong(time), "HH:mm", TimeZone.getDefault(), Locale.ENGLISH));

                                                    Button btnOffline = (Button) CustomMarker.findViewById(R.id.btnOffline);
                                                    // An internet value of 'false' or '0' shows the
                                                    // offline badge on the marker; anything else hides
                                                    // it.
                                                    if (mInternet.trim().equalsIgnoreCase("false") || mInternet.trim().equalsIgnoreCase("0")) {
                                                        btnOffline.setVisibility(View.VISIBLE);
                                                    } else {
                                                        btnOffline.setVisibility(View.INVISIBLE);
                                                    }

                                                    ImageView imgInvisible = (ImageView) CustomMarker.findViewById(R.id.imgInvisible);
                                                    if (!GlobalSession.mDevicesIsLocationShared.get(Index)) {
                                                        imgInvisible.setVisibility(View.VISIBLE);
                                                    } else {
                                                        imgInvisible.setVisibility(View.INVISIBLE);
                                                    }

                                                    LinearLayout lnrBattery = (LinearLayout) CustomMarker.findViewById(R.id.lnrBattery);
                                                    lnrBattery.setVisibility(View.INVISIBLE);
                                                    ImageView imgBattery = (ImageView) CustomMarker.findViewById(R.id.imgBattery);
                                                    TextView txtbattery = (TextView) CustomMarker.findViewById(R.id.txtbattery);
                                                    // Battery buckets: above 90 shows the 100 icon, 70
                                                    // to 90 the 80 icon, 50 to 69 the 60 icon, 31 to 49
                                                    // the 40 icon, 20 to 30 the 20 icon, below 20 the 10
                                                    // icon. Example: 45 shows the 40 icon and '45%'. A
                                                    // blank value keeps the block hidden; a value
                                                    // parseInt rejects throws and the catch below stops
                                                    // the drawing.
                                                    if (mBattery.trim().length() > 0) {
                                                        int bat = Integer.parseInt(mBattery);
                                                        txtbattery.setText(mBattery + "%");
                                                        if (bat > 90) {
                                                            lnrBattery.setVisibility(View.VISIBLE);
                                                            imgBattery.setImageResource(R.drawable.ic_battery100);
                                                        } else if (bat > 69) {
                                                            lnrBattery.setVisibility(View.VISIBLE);
                                                            imgBattery.setImageResource(R.drawable.ic_battery80);
                                                        } else if (bat > 49) {
                                                            lnrBattery.setVisibility(View.VISIBLE);
                                                            imgBattery.setImageResource(R.drawable.ic_battery60);
                                                        } else if (bat > 30) {
                                                            lnrBattery.setVisibility(View.VISIBLE);
                                                            imgBattery.setImageResource(R.drawable.ic_battery40);
                                                        } else if (bat > 19) {
                                                            lnrBattery.setVisibility(View.VISIBLE);
                                                            imgBattery.setImageResource(R.drawable.ic_battery20);
                                                        } else if (bat < 20) {
                                                            lnrBattery.setVisibility(View.VISIBLE);
                                                            imgBattery.setImageResource(R.drawable.ic_battery10);
                                                        }
                                                    }

                                                    TextView txtDName = (TextView) CustomMarker.findViewById(R.id.txtDName);
                                                    // With a photo, the bitmap already loaded into the
                                                    // device's strip button is reused; if its background
                                                    // is not a BitmapDrawable or the index is outside
                                                    // the array, the photo is loaded again. The name
                                                    // text is shown only for devices without a photo.
                                                    if (Index > -1 && !GlobalSession.mDevicesPhotos.get(Index).equals("-1")) {

                                                        if (my_button != null) {
                                                            try {
                                                                // Get the photo from button
                                                                avatarImg.setImageBitmap(((BitmapDrawable) my_button[Index].getBackground()).getBitmap());
                                                            } catch (Exception e) {
                                                                StaticFunctions.LoadPhotoToIMGView(mActivity, avatarImg, GlobalSession.mDevicesPhotos.get(Index));
                                                            }
                                                            txtDName.setText("");
                                                        } else {
                                                            StaticFunctions.LoadPhotoToIMGView(mActivity, avatarImg, GlobalSession.mDevicesPhotos.get(Index));
                                                            txtDName.setText("");
                                                        }
                                                    } else {
                                                        avatarImg.setImageResource(R.drawable.ic_device);
                                                        txtDName.setText(mTitle);
                                                    }

                                                    try {
                                                        // The marker frame is sized to ic_marker's bounds,
                                                        // read without decoding pixels; on failure the frame
                                                        // keeps its layout size.
                                                        final BitmapFactory.Options dimensions = new BitmapFactory.Options();
                                                        dimensions.inJustDecodeBounds = true;
                                                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker, dimensions);
                                                        int h = dimensions.outHeight;
                                                        int w = dimensions.outWidth;

                                                        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams)
                                                                ((FrameLayout) CustomMarker.findViewById(R.id.frmMarker)).getLayoutParams());
                                                        params.height = h;
                                                        params.width = w;

                                                        ((FrameLayout) CustomMarker.findViewById(R.id.frmMarker)).setLayoutParams(params);
                                                    } catch (Exception e) {
                                                    }

                                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                                    params.setMargins(0, 0, 0, 0);
                                                    avatarImg.setLayoutParams(params);

                                                    avatarImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                                    avatarImg.setPadding(0, 0, 0, 0);
                                                    // screenWidth is copied to a final local for the
                                                    // adapter; it is 0 when the strip has not been
                                                    // built, which leaves the info text at its layout
                                                    // width.
                                                    final int totalWidth = screenWidth;
                                                    // getInfoWindow returning null keeps the default
                                                    // frame, and getInfoContents supplies the inside:
                                                    // the title, and the snippet address unless it is
                                                    // blank, with width limited to screenWidth / 1.25.
                                                    // Example: 1080 gives 864 px.
                                                    map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                                        @Override
                                                        public View getInfoWindow(Marker marker) {
                                                            return null;
                                                        }

                                                        @Override
                                                        public View getInfoContents(Marker marker) {
                                                            View v = homeActivity.getLayoutInflater().inflate(R.layout.marker, null);
                                                            TextView mDeviceName = (TextView) v.findViewById(R.id.DeviceName);
                                                            mDeviceName.setText(marker.getTitle().toString().trim());

                                                            String addressVal = "";
                                                            try {
                                                                addressVal = marker.getSnippet().toString();
                                                            } catch (Exception e) {
                                                            }
                                                            TextView info = (TextView) v.findViewById(R.id.info);
                                                            info.setText(addressVal);
                                                            if (addressVal.trim().length() == 0) {
                                                                info.setVisibility(View.GONE);
                                                            }
                                                            try {
                                                                if (totalWidth > 0) {
                                                                    int newWidth = Double.valueOf(Math.floor(totalWidth / 1.25)).intValue();
                                                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                                    info.setLayoutParams(params);
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                            return v;
                                                        }
                                                    });

                                                    // The icon is the CustomMarker view rendered to a
                                                    // bitmap, so every change to that view above must be
                                                    // done before this call; showInfoWindow opens the
                                                    // address bubble at once.
                                                    Marker m = map.addMarker(new MarkerOptions()
                                                            .position(myLatLng)
                                                            .title(mTitle).snippet(mAddress)
                                                            .icon(BitmapDescriptorFactory.fromBitmap(Utilities.createDrawableFromView(homeActivity, CustomMarker))));
                                                    m.showInfoWindow();
                                                }
                                            }
                                        } catch (Exception e) {
                                            DBAdapter mDBAdapter = new DBAdapter(homeActivity);
                                            mDBAdapter.open();
                                            mDBAdapter.addError(e.getMessage(), 12717);
                                            mDBAdapter.close();
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            DBAdapter mDBAdapter = new DBAdapter(this);
                            mDBAdapter.open();
                            mDBAdapter.addError(e.getMessage(), 12718);
                            mDBAdapter.close();
                        }
                    }
                }
            }

            // Both progress indicators are ended on every path that reaches here without an
            // exception; the paired calls match the two StartProgressMSG calls made before each
            // task.
            StaticFunctions.EndProgressMSG();
            runOnUiThread(new Runnable() {
                public void run() {
                    StaticFunctions.EndProgressMSG(loading_progress);
                }
            });
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12733);
            mDBAdapter.close();
        }
    }

    /**
     * The spinner list has one row per stored group in Get_Groups order (lock icon when a password
     * is required), a NoGroupAvailable row when there are none, then CreateGroup and JoinGroup as
     * the last two rows. The listener finds those two by counting from the end. Example: 3 groups
     * give groups at 0 to 2, create at 3 and join at 4.
     */
    void fillDrpGroups() {
        try {
            GroupClass activeGroup = StaticFunctions.Get_Active_Group(this);
            int index = 0;
            ArrayList<GroupClass> mGroups = StaticFunctions.Get_Groups(this);
            ArrayList<ImgTextSpinnerClass> mGroupsList = new ArrayList<>();

            for (int i = 0; i < mGroups.size(); i++) {
                // index ends at the active group's position, or stays 0 when it is not found, as
                // for the '-1' no-group entry.
                if (mGroups.get(i).getID().equalsIgnoreCase(activeGroup.getID()))
                    index = i;

                ImgTextSpinnerClass spnD = new ImgTextSpinnerClass();
                if (mGroups.get(i).IsRequirPassword()) {
                    spnD.setImage(R.drawable.ic_locked);
                    spnD.setImageBitmap(null);
                } else {
                    spnD.setImage(0);
                    spnD.setImageBitmap(null);
                }
                spnD.setTitle(mGroups.get(i).getName());
                // Group IDs must be numeric; a non-numeric ID throws, the catch logs it and the
                // spinner is left without this adapter.
                spnD.setId(Integer.parseInt(mGroups.get(i).getID()));
                mGroupsList.add(spnD);
            }

            if (mGroups.size() == 0) {
                ImgTextSpinnerClass spnCreate = new ImgTextSpinnerClass();
                spnCreate.setImage(0);
                spnCreate.setImageBitmap(null);
                spnCreate.setTitle(getString(R.string.NoGroupAvailable));
                mGroupsList.add(spnCreate);
            }

            ImgTextSpinnerClass spnCreate = new ImgTextSpinnerClass();
            spnCreate.setImage(0);
            spnCreate.setImageBitmap(null);
            spnCreate.setTitle(getString(R.string.CreateGroup));
            mGroupsList.add(spnCreate);

            ImgTextSpinnerClass spnJoin = new ImgTextSpinnerClass();
            spnJoin.setImage(0);
            spnJoin.setImageBitmap(null);
            spnJoin.setTitle(getString(R.string.JoinGroup));
            mGroupsList.add(spnJoin);

            adapter = new ImgTextSpinnerAdapter(
                    this, R.layout.image_text_row_spinner, mGroupsList);
            adapter.setViewType(2);
            drpGroups.setAdapter(adapter);
            drpGroups.setSelection(index);

            final Activity homeActivity = this;
            drpGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The join and create rows only open their activities and restore the spinner
                    // to drpIndex, so the selection stays on the last real group.
                    if (position == adapter.getCount() - 1) { // Join group
                        Intent intent = new Intent(getBaseContext(), ConnectActivity.class);
                        startActivity(intent);
                        drpGroups.setSelection(drpIndex);
                    } else if (position == adapter.getCount() - 2) { // Create Group
                        Intent intent = new Intent(getBaseContext(), AddGroupActivity.class);
                        startActivity(intent);
                        drpGroups.setSelection(drpIndex);
                    } else {
                        // With no groups, the only other row is NoGroupAvailable at position 0;
                        // choosing it switches to no group if a real group is still active.
                        if (mGroups.size() > 0) {
                            drpIndex = position;
                            // Locked groups go through AskForPassword, open groups are selected
                            // and logged into directly. drpIndex is updated before the password
                            // check, so a cancelled attempt leaves it at the locked group's
                            // position.
                            if (mGroups.get(position).IsRequirPassword()) {
                                AskForPassword(view, mGroups.get(position), homeActivity);
                            } else {
                                SelectNewGroup(view, mGroups.get(position), homeActivity);
                            }
                        } else {
                            if (drpGroups.getSelectedItemPosition() != 0) {
                                drpGroups.setSelection(0);
                            }

                            if (!StaticFunctions.Get_Active_Group(homeActivity).getID().equals("-1")) {
                                SelectNoGroup(homeActivity);
                            }
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12719);
            mDBAdapter.close();
        }
    }

    void SelectGroupFirst() {
        try {
            final Activity homeActivity = this;
            runOnUiThread(new Runnable() {
                public void run() {
                    // The dialog is skipped when the activity is finishing, because showing a
                    // dialog on a window that is going away can fail.
                    if (!isFinishing()) {
                        new android.support.v7.app.AlertDialog.Builder(homeActivity)
                                .setTitle(R.string.NoGroupSelected_Title)
                                .setMessage(R.string.NoGroupSelected_Content)
                                .setPositiveButton(
                                        android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                .setNeutralButton(R.string.btnCreateGroup,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(homeActivity, AddGroupActivity.class);
                                                homeActivity.startActivity(intent);
                                            }
                                        })
                                .setNegativeButton(R.string.JoinGroup,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(homeActivity, ConnectActivity.class);
                                                homeActivity.startActivity(intent);
                                            }
                                        }).show();
                    }
                }
            });
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12716);
            mDBAdapter.close();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the reload and connectivity receivers from onCreate so their broadcasts no
        // longer reach this destroyed activity's views.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReloadDevicesBroadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
