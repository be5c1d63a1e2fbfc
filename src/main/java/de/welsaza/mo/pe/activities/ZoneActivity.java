/*
 * Lets the user create or edit a circular zone on a map and choose, for each known device, alarms
 * for entering and leaving it. onCreate registers a connectivity receiver and requests the map.
 * onMapReady reads the zone's extras from the intent, draws the circle and then calls setAlarms,
 * so the zone id is known before the device list is built. Each time the camera stops, the circle
 * moves to the camera target and the position is reverse-geocoded into the address text. Results
 * from the three kinds of background task all return through done, which dispatches on the Action
 * string and then hides the progress indicators.
 */
package de.welsaza.mo.pe.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.adapters.DevicesZoneAlarmsList.DevicesZoneAlarmsListAdapter;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.asynchronous.AsyncLoc2AddressTasks;
import de.welsaza.mo.pe.customClasses.DeviceZoneAlarm;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.CustomMapInScrollView;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;
import de.welsaza.mo.pe.utilities.WidgetValidation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own map-ready, camera and task callback, so map events arrive in the camera
 * methods below and every asynchronous result arrives in done.
 */
public class ZoneActivity extends AppCompatActivity
        implements OnMapReadyCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener  , TasksCallback {
    /**
     * Assigned only in onMapReady and null before it, so SaveZone_Click and the camera callbacks
     * depend on the map having been delivered.
     */
    GoogleMap map;
    ScrollView mScrollView ;
    /**
     * lnrNoInternet follows the connectivity state. lnrBlock is only ever hidden here, once a
     * connection is seen. loading_progress is the in-layout indicator passed to the
     * StaticFunctions progress helpers.
     */
    LinearLayout lnrNoInternet   , loading_progress,lnrBlock ;
    BroadcastReceiver mInternetBroadcastReceiver ;
    TextView NoOtherMembers , ZoneAddressTxt;
    EditText ZoneNameTxt ;
    private RecyclerView mRecyclerView;

    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private DevicesZoneAlarmsListAdapter mAdapter;

    /**
     * Each task field guards its own kind of request: a new task starts only when none exists or
     * the previous one is FINISHED, so at most one of each runs and requests made meanwhile are
     * dropped.
     */
    AsyncLoc2AddressTasks mTask1 = null;
    AsyncCallTasks mTask2 = null ;
     String mAccountID = "" ;
     String mDeviceID = "" ;
    AsyncCallTasks mSaveZoneTask = null ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup failures are recorded through DBAdapter and not rethrown, so the activity stays
        // open even if some views were never bound.
        try{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
            loading_progress = (LinearLayout) findViewById(R.id.loading_progress);
            lnrBlock = (LinearLayout)findViewById(R.id.lnrBlock);
            // The map arrives later through onMapReady on this activity; the circle, the intent
            // extras and the device list all wait for that callback.
            CustomMapInScrollView mFragment =(CustomMapInScrollView)getSupportFragmentManager().findFragmentById(R.id.map);
            mFragment.getMapAsync(this);
            NoOtherMembers = (TextView) findViewById(R.id.NoOtherMembers);
            ZoneNameTxt = (EditText)findViewById(R.id.ZoneNameTxt);
            ZoneAddressTxt = (TextView)findViewById(R.id.ZoneAddressTxt);
            // The receiver is registered before the direct check below, so broadcasts arriving
            // afterwards keep the panels in step with the first state set here.
            SetupInternetChecking();
            if(Utilities.IsConnectedToInternet(ZoneActivity.this)) {
                lnrBlock.setVisibility(View.GONE);
                lnrNoInternet.setVisibility(View.GONE);
            }
            else
                lnrNoInternet.setVisibility(View.VISIBLE);
        }catch (Exception ex)
        {
            // Each error handler in this class uses the same pattern: open the local database,
            // store the exception message with a numeric code, and close it again.
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open() ;
            mDBAdapter.addError(ex.getMessage(), 1865);
            mDBAdapter.close();
        }
     }
    /**
     * Listens on the local broadcast manager for the connectivity action. Intents without the
     * IsConnectedToInternet extra are ignored. True hides both panels, and false shows only the
     * no-internet panel and leaves lnrBlock as it is.
     */
    public void SetupInternetChecking() {


        mInternetBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.hasExtra("IsConnectedToInternet"))
                {
                    if( intent.getBooleanExtra("IsConnectedToInternet",false))
                    {
                        lnrBlock.setVisibility(View.GONE);
                        lnrNoInternet.setVisibility(View.GONE);
                    }
                    else
                        lnrNoInternet.setVisibility(View.VISIBLE);
                }
            }
        };
        // Call this once per activity instance, because onDestroy unregisters only the receiver
        // held in mInternetBroadcastReceiver on the same application-context manager.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mInternetBroadcastReceiver,
                new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));

    }
    /**
     * Opens the place autocomplete screen with request code 1. onActivityResult recognises the
     * result by comparing against the same literal 1, so the two values must change together.
     */
    public void findPlace(View view) {
        try{
        int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
            Intent intent = new PlaceAutocomplete.IntentBuilder(1)
                    .build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
    }catch (Exception ex)
    {
        DBAdapter mDBAdapter = new DBAdapter(this);
        mDBAdapter.open() ;
        mDBAdapter.addError(ex.getMessage(), 1868);
        mDBAdapter.close();
    }}

    // A place has been received; use requestCode to track the request.
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // On success the circle moves to the chosen place and the camera animates there at zoom
        // 15. When the camera then stops, onCameraIdle starts a reverse-geocode whose result can
        // replace the name, address and phone text written here.
        try{
        int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                // mCenterZone is still null when onMapReady found neither a center nor a last
                // known location; the camera is then left where it is.
                if(mCenterZone != null) {
                    mCenterZone.setCenter(place.getLatLng());
                    CameraPosition myPosition = new CameraPosition.Builder()
                            .target(place.getLatLng())
                            .zoom(15).build();
                    map.animateCamera(CameraUpdateFactory
                            .newCameraPosition(myPosition));
                }
                TextView txtAddress = (TextView) findViewById(R.id.ZoneAddressTxt);
                txtAddress.setText(place.getName() + ",\n"
                        + place.getAddress() + "\n"
                        + place.getPhoneNumber());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(this, data);
            }
        }
    } catch (Exception ex)
    {
        DBAdapter mDBAdapter = new DBAdapter(this);
        mDBAdapter.open() ;
        mDBAdapter.addError(ex.getMessage(), 18611);
        mDBAdapter.close();
    }
    }
    /**
     * These defaults describe a new zone. An id of -1 makes setAlarms build the device list
     * locally and is sent as-is by SaveZone_Click. radius is read as metres for the circle and is
     * also sent with the save.
     */
    String id = "-1" ;
    String name  ="" ;
    String address = "" ;
    String center = "" ;
    String radius = "500" ;
    @Override
    public void onMapReady(GoogleMap map) {
        try{
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);
            // When the map fragment is touched, the parent scroll view is told not to intercept
            // the gesture, so drags pan the map instead of scrolling the page.
            mScrollView = (ScrollView) findViewById(R.id.scrollMap); //parent scrollview in xml

            ((CustomMapInScrollView) getSupportFragmentManager().findFragmentById(R.id.map))
                    .setListener(new CustomMapInScrollView.OnTouchListener() {
                        @Override
                        public void onTouch() {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                    });
            this.map = map ;
            try{
                // The five extras are replaced together only when an id extra is present, so
                // without one the new-zone defaults stay in force.
                if(getIntent().getStringExtra("id")!= null) {
                    id = getIntent().getStringExtra("id");
                    name = getIntent().getStringExtra("name");
                    address = getIntent().getStringExtra("address");
                    center = getIntent().getStringExtra("center");
                    radius = getIntent().getStringExtra("radius");
                    ZoneAddressTxt.setText(address);
                    ZoneNameTxt.setText(name);
                }
            }catch (Exception ex){}

        if (map == null)
            Toast.makeText(this, "Google Maps not available", Toast.LENGTH_LONG)
                    .show();
        else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.getUiSettings().setCompassEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            // The my-location layer is enabled only if the permission is already held at this
            // point; otherwise a request with code 111 is made and the layer stays off in this
            // pass.
            if (ContextCompat.checkSelfPermission(ZoneActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted, request it
                ActivityCompat.requestPermissions(ZoneActivity.this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        111);
            }else{
                map.setMyLocationEnabled(true);
            }
            try{


                // Both the in-layout indicator and the StaticFunctions one are shown. Every branch
                // below, including the catch, ends both of them.
                StaticFunctions.StartProgressMSG(loading_progress);
                StaticFunctions.StartProgressMSG(ZoneActivity.this);
                // The camera move and the circle happen when the intent supplied a center or a last
                // known location exists.
                if (!center.trim().isEmpty() || GlobalSession.previousBestLocation != null) {
                    LatLng mLatLng = null;
                    if(!center.trim().isEmpty()) {
                        // Only parentheses are stripped before splitting on the comma. For
                        // example, "(52.52,13.40)" becomes "52.52,13.40", which gives lat 52.52
                        // and lon 13.40. A value without a comma throws and ends in the catch
                        // below, with no circle drawn.
                        center = center.replace("(","").replace(")","").trim();

                        String lat = center.split(",")[0] ;
                        String lon = center.split(",")[1] ;
                        mLatLng = new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
                    }
                    else {
                        // With no center from the intent, the zone starts at the last location
                        // kept in GlobalSession.
                        mLatLng = new LatLng(GlobalSession.previousBestLocation.getLatitude(), GlobalSession.previousBestLocation.getLongitude());
                    }
                    CameraPosition myPosition = new CameraPosition.Builder().target(mLatLng)
                            .zoom(15).build();
                    map.animateCamera(CameraUpdateFactory
                            .newCameraPosition(myPosition));
                    // The radius string is parsed as whole metres, so the default "500" draws a
                    // 500 m circle.
                    CircleOptions circleOptions = new CircleOptions()
                            .center(mLatLng)   //set center
                            .radius(Integer.parseInt(radius))   //set radius in meters
                            .fillColor(0x2275C959)
                            .strokeColor(0xFF4E4E4E)
                            .strokeWidth(2);
                    // Keeping the circle lets onCameraIdle re-center it on the camera target, so
                    // the zone center follows the middle of the map.
                    mCenterZone = map.addCircle(circleOptions);

                    // The progress dialog is ended directly, while the in-layout indicator is
                    // ended on the UI thread.
                    StaticFunctions.EndProgressMSG();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            StaticFunctions.EndProgressMSG(loading_progress);
                        }
                    });
                }else {
                    StaticFunctions.EndProgressMSG();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            StaticFunctions.EndProgressMSG(loading_progress);
                        }
                    });
                }
            }catch (Exception ex){
                StaticFunctions.EndProgressMSG();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        StaticFunctions.EndProgressMSG(loading_progress);
                    }
                });
            }
        }
        // From here on, each pan fires onCameraMoveStarted first and onCameraIdle when the camera
        // stops.
        map.setOnCameraMoveListener(this);
        map.setOnCameraMoveStartedListener(this);
        map.setOnCameraIdleListener(this);

        // Only the bounds of the icon are decoded (inJustDecodeBounds), and the background view is
        // sized 40% larger in each direction. For example, a 48 px side becomes 48 + floor(19.2) =
        // 67 px.
        final View bgZone = findViewById(R.id.bgzone);
        ImageView map_center_zone = (ImageView) findViewById(R.id.imgbgzone);
            // size the zone background 40% larger than the icon
            BitmapFactory.Options dimensions = new BitmapFactory.Options();
            dimensions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon, dimensions);
            int height = dimensions.outHeight;
            int width = dimensions.outWidth;
            height = (int) (height+Math.floor(height*0.4)) ;
            width = (int) (width+Math.floor(width*0.4)) ;


            ViewGroup.LayoutParams lp = bgZone.getLayoutParams();
            lp.height = height ;
            lp.width = width;
            bgZone.setLayoutParams(lp);
            // Called last so that id already holds any value taken from the intent, which decides
            // whether the list is built locally or loaded.
            setAlarms();
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open() ;
            mDBAdapter.addError(ex.getMessage(), 1861);
            mDBAdapter.close();
        }
    }
    @Override
    public void onCameraIdle() {
        try {
            final CameraPosition cameraPosition = map.getCameraPosition();
            if (mCenterZone != null) {
                mCenterZone.setCenter(cameraPosition.target);
                mCenterZone.setVisible(true);
            }

            if (mTask1 == null || mTask1.getStatus() == AsyncTask.Status.FINISHED) {
                mTask1 = new AsyncLoc2AddressTasks(this);
                mTask1.SetContext(this);
                // The parameters are latitude, longitude and the action name, with the coordinates
                // passed as their decimal string forms.
                mTask1.execute(new String[]{"" + cameraPosition.target.latitude, "" + cameraPosition.target.longitude, "GetAddress"});// get address method
            }
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open() ;
            mDBAdapter.addError(ex.getMessage(), 1864);
            mDBAdapter.close();
        }
    }

    @Override
    public void onCameraMoveStarted(int i) {
        try {
            mCenterZone.setVisible(false);
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open() ;
            mDBAdapter.addError(ex.getMessage(), 1863);
            mDBAdapter.close();
        }
    }

    @Override
    public void onCameraMove() {
        try {
            final CameraPosition cameraPosition = map.getCameraPosition();
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open() ;
            mDBAdapter.addError(ex.getMessage(), 1862);
            mDBAdapter.close();
        }
    }
    /**
     * Null until onMapReady draws the circle; onActivityResult and onCameraIdle check for null
     * before using it.
     */
    Circle mCenterZone = null ;
    /**
     * First sets the frame to half the screen height. For a new zone (id "-1") it builds the
     * device list locally with both alarms off. For a saved zone it starts a GetZoneAlarms task,
     * and done builds the list once the flags arrive.
     */
    public void setAlarms() {
        try{
            try{
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                // For example, a 1920 px tall display gives a 960 px frame.
                height = height/2 ;
                Integer h = Double.valueOf(Math.floor(height)).intValue() ;
                FrameLayout fl = (FrameLayout) ZoneActivity.this.findViewById(R.id.frame);
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
                fl.setLayoutParams(lp);
                if(id.equals("-1")) {
                    // The shared device lists are filled lazily when the id list is missing.
                    if (GlobalSession.mDevicesIDs == null)
                        StaticFunctions.FillDevices(getApplicationContext());


                    // Names and ids are read in parallel by index, so GlobalSession.mDevicesIDs
                    // must be at least as long as the names list, in the same order, and hold
                    // integer strings.
                    ArrayList<String> mDevicesNames = (ArrayList<String>) GlobalSession.mDevicesNames.clone();
                    ArrayList<DeviceZoneAlarm> mDevices = new ArrayList<>();
                    for (int x = 0; x < mDevicesNames.size(); x++) {
                        DeviceZoneAlarm mDevice = new DeviceZoneAlarm();
                        mDevice.Id = Integer.parseInt(GlobalSession.mDevicesIDs.get(x));
                        mDevice.Name = GlobalSession.mDevicesNames.get(x);
                        mDevice.EnteredZone = false;
                        mDevice.LeavedZone = false;
                        mDevices.add(mDevice);
                    }


                    mRecyclerView = (RecyclerView) findViewById(R.id.list);
                    mRecyclerView.setHasFixedSize(true);
                    // use a staggered grid layout manager
                    mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                    mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
                    mStaggeredLayoutManager.setSpanCount(1);
                    if (mDevices.size() > 0) {
                        if (mAdapter == null) {
                            mAdapter = new DevicesZoneAlarmsListAdapter(this, this);
                        }
                        // The intent's position extra, when present, is passed on through
                        // setZoneIndex4LicenseChecking.
                        if (this.getIntent().hasExtra("position")) {
                            mAdapter.setZoneIndex4LicenseChecking(this.getIntent().getIntExtra("position", 0));

                        }

                        if (mDevices.size() > 0)
                            mAdapter.setDevicesAlarm(mDevices);
                        mRecyclerView.setAdapter(mAdapter);

                    } else {
                        // With no devices, the NoOtherMembers text replaces the list.
                        NoOtherMembers.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                }else
                {
                    // The payload is the zone id, an empty field and the action. Progress started
                    // here is ended in done after the result is handled.
                    if (mTask2 == null || mTask2.getStatus() == AsyncTask.Status.FINISHED) {
                        StaticFunctions.StartProgressMSG(loading_progress);
                        StaticFunctions.StartProgressMSG(ZoneActivity.this);
                        mTask2 = new AsyncCallTasks(this);
                        mTask2.SetContext(getApplicationContext());
                        mTask2.execute(new String[]{id, "" ,"GetZoneAlarms"});
                    }
                }
            }catch (Exception ex)
            {
                DBAdapter mDBAdapter = new DBAdapter(this);
                mDBAdapter.open() ;
                mDBAdapter.addError(ex.getMessage(), 18610);
                mDBAdapter.close();
            }
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open() ;
            mDBAdapter.addError(ex.getMessage(), 1869);
            mDBAdapter.close();
        }
    }
    /**
     * Rebuilds the list the same way as on map ready, so for a saved zone it reloads the alarm
     * flags from the task.
     */
    public void SetAlarms_Click(final View view)
    {
        try{
            setAlarms();
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open() ;
            mDBAdapter.addError(ex.getMessage(), 18612);
            mDBAdapter.close();
        }
    }
    /**
     * Saves only when WidgetValidation accepts the name field. Progress is shown before the
     * running-task check, so if a save is still in flight no new task starts and that earlier
     * task's done hides the progress.
     */
    public void SaveZone_Click(final View view) {
        try {
            if (WidgetValidation.hasText(ZoneActivity.this, ZoneNameTxt)) {
                StaticFunctions.StartProgressMSG(loading_progress);
                StaticFunctions.StartProgressMSG(ZoneActivity.this);
                if (mSaveZoneTask == null || mSaveZoneTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // An adapter is created if none exists, so the four alarm-change getters below
                    // can always be called even when the list was never shown.
                    if (mAdapter == null)
                        mAdapter = new DevicesZoneAlarmsListAdapter(this, this);
                    mSaveZoneTask = new AsyncCallTasks(this);
                    mSaveZoneTask.SetContext(getApplicationContext());
                    // The first parameter is "id;name;address;radius", with semicolons inside the
                    // name and address turned into commas so that they cannot split fields. For
                    // example, "-1;Home,Work;Main St;500". The second parameter is "lat;lon"
                    // followed by four "# "-separated alarm sets. The saved center is the camera
                    // target, which onCameraIdle keeps equal to the circle center.
                    mSaveZoneTask.execute(new String[]{id + ";" + ZoneNameTxt.getText().toString().replace(";", ",") + ";" + ZoneAddressTxt.getText().toString().replace(";", ",") + ";" + radius, map.getCameraPosition().target.latitude + ";" + map.getCameraPosition().target.longitude + "# " + mAdapter.getAddEnteredAlarms() + "# " + mAdapter.getRemoveEnteredAlarms() + "# " + mAdapter.getAddLeftAlarms() + "# " + mAdapter.getRemoveLeftAlarms(), "SaveZone"});
                }
            }
        } catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open() ;
            mDBAdapter.addError(ex.getMessage(), 1867);
            mDBAdapter.close();
        }
    }
    /**
     * Geocodes synchronously and keeps only the first result. It appends each address line with an
     * index below getMaxAddressLineIndex, each followed by " - ". A null result, an empty list or
     * any geocoder exception yields the Unkown_Address string.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE)
    {
        String strAdd = "";
        try{
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
                if (addresses != null) {
                    Address returnedAddress = addresses.get(0);
                    StringBuilder strReturnedAddress = new StringBuilder("");

                    for (int i = 0; i < returnedAddress.getMaxAddressLineIndex(); i++) {
                        strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(" - ");
                    }
                    strAdd = strReturnedAddress.toString();
                } else
                    strAdd = getString(R.string.Unkown_Address);
            } catch (Exception e) {
                e.printStackTrace();
                strAdd = getString(R.string.Unkown_Address);
            }
        }catch (Exception ex)
        {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open() ;
            mDBAdapter.addError(ex.getMessage(), 1866);
            mDBAdapter.close();
        }
        return strAdd;
    }
    @Override
    public void done(String status, String Action) {
        try {
            if (status.equalsIgnoreCase("Error Occurred") || status.equalsIgnoreCase("Error Occured")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No dialog is shown once the activity is finishing.
                        if (!ZoneActivity.this.isFinishing()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    ZoneActivity.this).setMessage(R.string.ConnectionFailed).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {


                                }
                            }).show();
                        }
                    }
                });
            } else if (status.equalsIgnoreCase("-172.83")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StaticFunctions.DispalyUpdateDialog(ZoneActivity.this,1);
                    }
                });
            } else if (Action.equals("GetAddress")) {
                final String address = status.trim();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ZoneActivity.this.isFinishing()) {
                            TextView ZoneAddressTxt = (TextView) ZoneActivity.this.findViewById(R.id.ZoneAddressTxt);
                            ZoneAddressTxt.setText(address);
                        }
                    }
                });
            } else if (Action.equals("SaveZone")) {

                // A status that does not parse keeps -1. So "42" stores the new id 42, "0" reports
                // that the zone failed to be saved, and anything negative or non-numeric reports a
                // save error.
                int ret = -1 ;
                try {
                    ret = Integer.parseInt(status.trim());
                }catch (Exception ex){}
                if(ret>0)
                {
                    // Storing the returned id makes later saves and SetAlarms_Click treat this as
                    // a saved zone instead of a new one.
                    id = ""+ret ;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ZoneActivity.this.isFinishing()) {
                                AlertDialog alertDialog = new AlertDialog.Builder(
                                        ZoneActivity.this).setMessage(R.string.ZoneSavedSuccessfully).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if(mAdapter != null)
                                            mAdapter.ResetAlarms();
                                    }
                                }).setCancelable(false).show();
                            }
                        }
                    });
                }else if(ret == 0)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ZoneActivity.this.isFinishing()) {
                                AlertDialog alertDialog = new AlertDialog.Builder(
                                        ZoneActivity.this).setMessage(R.string.ZoneFailedToBeSaved).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {


                                    }
                                }).show();
                            }
                        }
                    });
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ZoneActivity.this.isFinishing()) {
                                AlertDialog alertDialog = new AlertDialog.Builder(
                                        ZoneActivity.this).setMessage(R.string.ZoneSaveError).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {


                                    }
                                }).show();
                            }
                        }
                    });
                }
            } else if (Action.equals("GetZoneAlarms")) {
                // Status is scanned for "id;4" (left the zone) and "id;5" (entered the zone)
                // entries, each at the start or after a colon. For example, "3;5:7;4" marks device
                // 3 as entered and device 7 as left.
                final String Status = status ;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The device list is filled and built the same way as in the new-zone
                        // branch of setAlarms, but with the flags parsed from the status.
                        if (GlobalSession.mDevicesIDs == null)
                            StaticFunctions.FillDevices(getApplicationContext());

                        ArrayList<String> mDevicesNames = (ArrayList<String>) GlobalSession.mDevicesNames.clone();
                        ArrayList<DeviceZoneAlarm> mDevices = new ArrayList<>();
                        for (int x = 0; x < mDevicesNames.size(); x++) {
                            boolean bEntered = false , bLeaved = false;
                            DeviceZoneAlarm mDevice = new DeviceZoneAlarm();
                            mDevice.Id = Integer.parseInt(GlobalSession.mDevicesIDs.get(x));
                            mDevice.Name = GlobalSession.mDevicesNames.get(x);
                            if(Status.contains(":"+mDevice.Id + ";4") || Status.startsWith(mDevice.Id + ";4"))
                                bLeaved = true ;
                            if(Status.contains(":"+mDevice.Id + ";5") || Status.startsWith(mDevice.Id + ";5"))
                                bEntered = true ;
                            mDevice.EnteredZone = bEntered;
                            mDevice.LeavedZone = bLeaved;
                            mDevices.add(mDevice);
                        }


                        mRecyclerView = (RecyclerView) findViewById(R.id.list);
                        mRecyclerView.setHasFixedSize(true);

                        // use a staggered grid layout manager
                        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
                        mStaggeredLayoutManager.setSpanCount(1);
                        if (mDevices.size() > 0) {
                            if (mAdapter == null) {
                                mAdapter = new DevicesZoneAlarmsListAdapter(ZoneActivity.this, ZoneActivity.this);
                            }
                            if (ZoneActivity.this.getIntent().hasExtra("position")) {
                                mAdapter.setZoneIndex4LicenseChecking(ZoneActivity.this.getIntent().getIntExtra("position", 0));

                            }

                            if (mDevices.size() > 0)
                                mAdapter.setDevicesAlarm(mDevices);
                            mRecyclerView.setAdapter(mAdapter);

                        } else {
                            NoOtherMembers.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    }
                });

            }
            // This runs after the dispatch for every action, including GetAddress, which did not
            // start the progress indicators.
            StaticFunctions.EndProgressMSG();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    StaticFunctions.EndProgressMSG(loading_progress);
                }
            });

        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);

            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1864);
            mDBAdapter.close();

            StaticFunctions.EndProgressMSG();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    StaticFunctions.EndProgressMSG(loading_progress);
                }
            });
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow opens the zones list and finishes this screen instead of relying
        // on the parent activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent mIntent = new Intent(ZoneActivity.this , ZonesActivity.class);
                ZoneActivity.this.startActivity(mIntent);
                ZoneActivity.this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event navigates to the zones list; repeated events from a held
        // key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (event.getRepeatCount() == 0) {
                Intent mIntent = new Intent(ZoneActivity.this , ZonesActivity.class);
                ZoneActivity.this.startActivity(mIntent);
                ZoneActivity.this.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        // Back presses that reach this method also open the zones list and finish, matching the
        // up-arrow and key handling.
        Intent mIntent = new Intent(ZoneActivity.this, ZonesActivity.class);
        ZoneActivity.this.startActivity(mIntent);
        ZoneActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered by SetupInternetChecking, so broadcasts no longer reach
        // this destroyed activity's views.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
