/*
 * Keeps the app's small persistent state as private files in internal storage (groups, active
 * group, devices, alarms, version, settings, login data, cached avatar PNGs), mirrors much of it
 * into static fields of GlobalSession, and applies update strings from the server that are split
 * on ';', ':', '#', ',' and '*'. Set_Alarms and processNotifications are the main entry points for
 * those strings. They change the GlobalSession device and alarm lists, rewrite the matching files,
 * then tell the UI through LocalBroadcastManager intents and system notifications. Most methods
 * catch their own exceptions and record them through DBAdapter.addError with a numeric code.
 * Services are started or stopped only after checking the running-services list.
 */
package de.welsaza.mo.pe.globalClasses;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.activities.NotificationsActivity;
import de.welsaza.mo.pe.activities.PurchaseActivity;
import de.welsaza.mo.pe.activities.SplashScreenActivity;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.broadcastReceivers.Alarm_KeepConnectedService;
import de.welsaza.mo.pe.broadcastReceivers.Alarm_KeepSendingPurchaseInfo;
import de.welsaza.mo.pe.broadcastReceivers.Alarm_ReloadService;
import de.welsaza.mo.pe.customClasses.AlarmTemplate;
import de.welsaza.mo.pe.customClasses.GroupClass;
import de.welsaza.mo.pe.customClasses.NotificationClass;
import de.welsaza.mo.pe.customClasses.PurchasedItemClass;
import de.welsaza.mo.pe.customEnums.AlarmTypes;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.services.LocationService;
import de.welsaza.mo.pe.services.MainService;
import de.welsaza.mo.pe.utilities.ExceptionHandler;
import de.welsaza.mo.pe.utilities.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class StaticFunctions {
    public static final String INVALID_KEY_APP_IS_OUTDATED = "-172.83";
    public static final int DEFAULT_USER_LICENSE = 1;
    public static final int GET_LOCATION_RATE = 0;
    public static final int MINIMUM_MAP_UPDATE_RATE = 30;
    public static final String KEY1 = "E4D369A8D856E11AEE3045BAF0CBA566F8B1FB01A63F067AAC5F741BBF47193B3DC6B32B0752CFF838F5759DCEC38B9D145440EF32C0550523DA8C88E56233E76588B17A";
    public static final String KEY2 =  "8F7AB0FB0618029853BB0A3A9B5D67ED692C8519CC7FFC273997001D00C449DFA137E9FFE647A8B9598357333642038DC96CD0AF0506B7C338A46C9CC340DB1FFC1CF";
    public static final String KEY3 =  "9B9484CEA3B32CC88F8FDF3C458C8FDA76700324C71E69938B84807C6597553610636E8FEC0A04D427F6674D08B86F5C3585D2D015F80CE189FF8FA83F236270C253B45FD9476F8428DAEA6FB3856147B19088B32E4A25D7F874594939518576FEF795A3A521772FE53DCC770EE7590D74F61C447467DA46F6B79DC98DC335A20834E0D840E97DDBF85EA91293844E151E16953308E95931DF854DF0A7309E1C0102CE54CE9F85B5035D755BF17DD36EED852ABC325C651927129D362051B9D735D898BC044843BBF00BF2C9CF11CC61707EA1625D235F373C49A898BB23516A111114824C98D9F4ECB4A25D3D1CBB036A45964A3D08192A015603959207A0992FCCB15FABAE83A3C3A";
    private static ProgressDialog progressDialog;
    /**
     * Opened with ACTION_VIEW by the Update button of DispalyUpdateDialog, so a store app that
     * handles the market scheme must be installed for the tap to do anything.
     */
    public static final String APP_URL_ON_MARKET = "market://details?id=de.welsaza.mo.pe";
    /**
     * Of these request codes, checkRunTimePermission passes only
     * PERMISSION_WRITE_EXTERNAL_STORAGE, even when location is the only permission requested, so
     * the activity's onRequestPermissionsResult sees 333 for the combined request.
     */
    private static final int PERMISSION_ACCESS_FINE_LOCATION = 111;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 333;
    private static  final int PERMISSION_READ_EXTERNAL_STORAGE = 222;
    private static final int PERMISSION_READ_PHONE_STATE = 444;
    private static final int PERMISSION_RECEIVE_SMS = 555;
    private static final int PERMISSION_READ_CONTACTS = 666;
    /**
     * Compared by CheckNewerVersion with the version stored in MCVER; a stored "2.1;0" is greater
     * than 2.0 and brings up the update dialog, while "2.0;1" does not.
     */
    public static final double CURRENT_APP_VERSION = 2.0;
    /**
     * Action strings for the LocalBroadcastManager intents sent near the end of this class;
     * receivers must register these exact strings, including the differing package prefix of the
     * fastest-location action.
     */
    public static final String INTENET_STATUS_CHANGED_BROADCAST_ACTION = "de.welsaza.mo.pe.INTENET_STATUS_CHANGED";
    public static final String GET_FASTEST_LOCATION_BROADCAST_ACTION = "de.welsaza.mo.fa.GET_FASTEST_LOCATION";
    public static final String RELOAD_DEVICES_ON_MAP_BROADCAST_ACTION = "de.welsaza.mo.pe.RELOAD_DEVICES_ON_MAP";
    public static final String UPDATE_RECEIVED_NOTIFICATION_BROADCAST_ACTION = "de.welsaza.mo.pe.UPDATE_RECEIVED_NOTIFICATION";
    public static final String SHARED_MAP_URL_ON_SERVER = "http://www.app-server.example/loc.aspx?i=";
    /**
     * Evaluated once when the class loads: the "pe.server" system property is read at that moment,
     * and an image name is appended after "id=" by the photo loaders, so changing the property
     * later has no effect.
     */
    public static final String IMAGE_URL_ON_SERVER = System.getProperty("pe.server", "http://www.app-server.example") + "/image.ashx?id=";
    /**
     * Rolling window of at most four recent notification texts, shared by popNotification and
     * processNotifications and drawn newest first by sendInboxStyleNotification; it lives only in
     * memory and empties when the process dies.
     */
    public static ArrayList<String> mNotificationsList = new ArrayList<>();
    /**
     * Counts every notification added to the window since the process started and is not capped at
     * four, so after seven additions the summary reads "7 " followed by the NewAlarm string while
     * only four lines are shown.
     */
    public static int mNotificationsCount = 0;

    /**
     * Replaces the process-wide default handler, so every thread without its own handler reports
     * uncaught exceptions through ExceptionHandler; call it early, before other threads start.
     */
    public static void installExceptionHandler(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context));
    }
    /**
     * Initializes the Mobile Ads SDK only when GlobalSession.ActiveStatus equals 1; the cast
     * throws ClassCastException if the application object is not a GlobalSession.
     */
    public static void IntializeAd(Activity activity) {
        GlobalSession app = (GlobalSession)activity.getApplicationContext();
        if (GlobalSession.ActiveStatus == 1) {MobileAds.initialize(activity.getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");}
    }
    /**
     * Shows a banner only when ActiveStatus is 1. It initializes the SDK with the app id from
     * resources, loads an ad into R.id.adView, and shows the remove-ads row and ad frame only
     * after an ad has loaded, so no empty space appears when loading fails. Any exception, such as
     * a layout without these views, is recorded with code 12442.
     */
    public static void FillAd(Activity activity){
        try{
            GlobalSession app = (GlobalSession) activity.getApplicationContext();
            if (GlobalSession.ActiveStatus == 1) {
                MobileAds.initialize(activity.getApplicationContext(), activity.getString(R.string.ad_app_id));
                AdView mAdView = activity.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        try{
                            // The listener can fire after the activity has changed or ended, so
                            // lookup failures here are ignored rather than allowed to crash the
                            // callback.
                            activity.findViewById(R.id.lnrSetNoAds).setVisibility(LinearLayout.VISIBLE);
                            activity.findViewById(R.id.frmAd).setVisibility(View.VISIBLE);
                        }catch (Exception e){}
                    }
                });
                // The click handler is attached at once, but the row becomes visible only in
                // onAdLoaded; tapping it opens PurchaseActivity.
                activity.findViewById(R.id.lnrSetNoAds).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(new Intent(activity.getApplicationContext(), PurchaseActivity.class));
                    }
                });
            }
        }catch (Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(activity); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12442); mDBAdapter.close();}
            catch (Exception b){}
        }
    }
    /**
     * Sends an SOS request in the background: the async task receives the phone number, an empty
     * second argument and the operation name "SubmitSOSSMS". The device id comes from the MCLID
     * file and is "" when that file is missing or has no ':'.
     */
    public static void Call_SOS(Context ctx, String PhoneNo) {
        try {
            StartProgressMSG(ctx);
            // A new task is built on every call because an AsyncTask instance can be executed only
            // once.
            AsyncCallTasks mTask = new AsyncCallTasks(null);
            mTask.SetContext(ctx);
            mTask.SetDeviceID(FillDeviceID(ctx));
            mTask.execute(PhoneNo, "", "SubmitSOSSMS");
        } catch (Exception e) {
            try{
                DBAdapter mDBAdapter = new DBAdapter(ctx); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12428); mDBAdapter.close();
            }catch (Exception x){}
        }
    }
    /**
     * Schedules the reload alarm only on KitKat or later, and only while
     * LocationService.IS_RUNNING is false, so a running location service is not given a reloader.
     */
    public static void ServiceReloaderAlarm(Context ctx) {
        if ((Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) && !LocationService.IS_RUNNING){
            Alarm_ReloadService alarm = new Alarm_ReloadService();
            alarm.SetAlarm(ctx);
        }
    }
    /**
     * Each call creates a new receiver object and asks it to set its alarm; how repeated
     * scheduling behaves is decided inside SetAlarm.
     */
    public static void ServiceKeepConnectedAlarm(Context ctx) {
        Alarm_KeepConnectedService alarm = new Alarm_KeepConnectedService();
        alarm.SetAlarm(ctx);
    }
    public static void ServiceKeepSendingPurcheAlarm(Context ctx) {
        Alarm_KeepSendingPurchaseInfo alarm = new Alarm_KeepSendingPurchaseInfo();
        alarm.SetAlarm(ctx);
    }
    /**
     * Collects whichever of fine location and external write permission are not yet granted and
     * requests them in one system prompt; when both are already granted nothing is requested and
     * no callback follows.
     */
    public static void checkRunTimePermission(Activity activity){
        Context ctx = activity.getApplicationContext();
        int hasLocationPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasWritePermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<String> PermissionsList = new ArrayList<>();
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {PermissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);}
        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {PermissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);}
        if (PermissionsList.size() > 0){
            // The list is copied into an array sized exactly to it, as requestPermissions takes a
            // String array.
            String[] mPermissions = new String[PermissionsList.size()]; mPermissions = PermissionsList.toArray(mPermissions);
            ActivityCompat.requestPermissions(activity, mPermissions,
                    PERMISSION_WRITE_EXTERNAL_STORAGE);
        }
    }
    /**
     * Starts MainService unless its class name already appears among the running services. The
     * instance is used here only for getClass(). The intent is returned in both cases so the
     * caller can later stop or bind the service with the same component.
     */
    public static Intent startMainService(Application app) {
        Context ctx = app.getApplicationContext();
        MainService mMainService = new MainService(ctx);
        Intent mServiceIntent = new Intent(ctx, mMainService.getClass());
        if (!isMyServiceRunning(mMainService.getClass(), ctx)) {
            ctx.startService(mServiceIntent);
        }
        return mServiceIntent;
    }
    /**
     * Same as the Application overload but uses the given context directly, so an Activity context
     * is accepted.
     */
    public static Intent startMainService(Context ctx) {
        MainService mMainService = new MainService(ctx);
        Intent mServiceIntent = new Intent(ctx, mMainService.getClass());

        if (!isMyServiceRunning(mMainService.getClass(), ctx)) {
            ctx.startService(mServiceIntent);
        }
        return mServiceIntent;
    }

    /**
     * Stops LocationService only when it is listed as running; otherwise the call does nothing.
     */
    public static void stopLocationService(Context ctx) {
        LocationService mLocationService = new LocationService(ctx);
        Intent mServiceIntent = new Intent(ctx, mLocationService.getClass());
        if (isMyServiceRunning(mLocationService.getClass(), ctx)) {
            ctx.stopService(mServiceIntent);
        }
    }
    /**
     * Stops and then starts LocationService, so its start path runs from the beginning even when
     * it was already running; startService alone would only deliver a new start command to the
     * existing instance.
     */
    public static void RestartLocationServiceAnyWay(Context ctx) {
        LocationService mLocationService = new LocationService(ctx);
        Intent mServiceIntent = new Intent(ctx, mLocationService.getClass());
        if (isMyServiceRunning(mLocationService.getClass(), ctx)) {
            ctx.stopService(mServiceIntent);
        }
        ctx.startService(mServiceIntent);
    }
    /**
     * Starts LocationService only when it is not already listed as running, so repeated calls do
     * not send duplicate start commands.
     */
    public static void startLocationService(Context ctx) {
        LocationService mLocationService = new LocationService(ctx);
        Intent mServiceIntent = new Intent(ctx, mLocationService.getClass());
        if (!isMyServiceRunning(mLocationService.getClass(), ctx)) {
            ctx.startService(mServiceIntent);
        }
    }
    /**
     * Application overload that routes through the application context.
     */
    public static void startLocationService(Application app) {
        Context ctx = app.getApplicationContext();
        LocationService mLocationService = new LocationService(ctx);
        Intent mServiceIntent = new Intent(ctx, mLocationService.getClass());
        if (!isMyServiceRunning(mLocationService.getClass(), ctx)) {
            ctx.startService(mServiceIntent);
        }
    }

    /**
     * Matches by fully qualified class name against the running-services list. Integer.MAX_VALUE
     * asks for all entries. Since Android 8 the list holds only the caller's own services, which
     * is enough here because only this app's service classes are checked.
     */
    private static boolean isMyServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the running tasks and returns true as soon as a task's top activity, printed as a
     * ComponentInfo string, equals the fixed HomeActivity component case-insensitively; otherwise
     * returns false.
     */
    public static boolean isActivityRunning(Class<?> activityClass, Context ctx) {
        String className="";
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> activitys  = manager.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i<activitys.size();i++ )
        {
            className = activitys.get(i).topActivity.toString();
            if (className.equalsIgnoreCase("ComponentInfo{de.welsaza.mo.pe/de.welsaza.mo.pe.activities.HomeActivity}"))
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Both the GPS and the network provider must be enabled to skip the prompt; if either is off
     * the settings dialog is shown.
     */
    public static void checkGPSAvailable(Activity activity)  {
        LocationManager lm = (LocationManager)activity.getSystemService(Context. LOCATION_SERVICE ) ;
        boolean gps_enabled = lm.isProviderEnabled(LocationManager. GPS_PROVIDER) ;
        boolean network_enabled = lm.isProviderEnabled(LocationManager. NETWORK_PROVIDER) ;
        if( !gps_enabled || !network_enabled )
        { DispalyGPSSettingsDialog(activity);} //open dialog
    }

    /**
     * Builds a dialog that cannot be cancelled with back or an outside tap, so the user must pick
     * a button: Settings opens the system location-source screen, Later only dismisses. Failures
     * such as showing it on an activity that is ending are recorded with code 1921.
     */
    static void DispalyGPSSettingsDialog(final Activity activity) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    activity);
            alertDialog.setTitle(activity.getString(R.string.GPSAlertTitle));
            alertDialog
                    .setMessage(activity.getString(R.string.GPSAlertContent));
            alertDialog.setPositiveButton(activity.getString(R.string.GPSAlertSettings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent( android.provider.Settings. ACTION_LOCATION_SOURCE_SETTINGS );
                            activity.startActivity(intent); }
                    });
            alertDialog.setNegativeButton(activity.getString(R.string.GPSAlertLater), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel(); }
                    });
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
            try{
                DBAdapter mDBAdapter = new DBAdapter(activity); mDBAdapter.open(); mDBAdapter.addError
                        (e.getMessage(), 1921); mDBAdapter.close();
            }catch (Exception x){}
        }
    }
    /**
     * Shows an explicit progress view; a null view or any other failure is ignored, so callers
     * need no checks of their own.
     */
    public static void StartProgressMSG(View progress){
        try{progress.setVisibility(View.VISIBLE);
        } catch (Exception e){}
    }
    /**
     * Hides the view with GONE, so it also gives up its layout space.
     */
    public static void EndProgressMSG(View progress){
        try{progress.setVisibility(View.GONE);
        }catch (Exception e){}
    }

    /**
     * Has an empty body, so Call_SOS and GetUpdatedAlarms show no progress indicator through it.
     */
    public static void StartProgressMSG(Context mContext){}

    public static void EndProgressMSG(){}

    /**
     * Loads the cached PNG first. On a cache miss it downloads the image with Glide from
     * IMAGE_URL_ON_SERVER plus the name, shows it, records the name in the avatar index (possibly
     * purging the cache), and then writes the PNG. If the download fails the callback never runs
     * and the view keeps its current image.
     */
    public static void LoadPhotoToIMGView(final Context mContext, final ImageView IMGView, final String ImgName) {
        Bitmap mAvatar = GetAvatar(ImgName, mContext);
        if (mAvatar != null)IMGView.setImageBitmap(mAvatar);
        else {String UserImgID = StaticFunctions.IMAGE_URL_ON_SERVER + ImgName;
            Glide.with(mContext).load(UserImgID).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    IMGView.setImageBitmap(resource);
                    // The index is trimmed and updated before the file is written, so a purge here
                    // removes only older listed files and never the image being saved.
                    MaintainSavedAvatarsCountLimit(ImgName, mContext);
                    SaveAvatar(ImgName, resource, mContext);}});}}

    /**
     * Same cache-then-download flow as LoadPhotoToIMGView, but the picture becomes the button's
     * background drawable and the button text is cleared, so the image replaces any label.
     */
    public static void LoadPhotoToButton(final Context mContext, final Button btn, final String ImgName) {
        Bitmap mAvatar = GetAvatar(ImgName, mContext);
        if (mAvatar != null) {
            Drawable drawable = new BitmapDrawable(mContext.getResources(), mAvatar);
            // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
            // The text is cleared after either branch of this check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) btn.setBackgroundDrawable(drawable);
            else btn.setBackground(drawable); btn.setText("");}
        else {String UserImgID = StaticFunctions.IMAGE_URL_ON_SERVER + ImgName;
            Glide.with(mContext).load(UserImgID).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Drawable drawable = new BitmapDrawable(mContext.getResources(), resource);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) btn.setBackgroundDrawable(drawable);
                    else btn.setBackground(drawable);
                    btn.setText("");
                    MaintainSavedAvatarsCountLimit(ImgName, mContext);
                    SaveAvatar(ImgName, resource, mContext);}});}}

    /**
     * Drops the name from the MCLAN index first and then deletes its PNG, so the index never lists
     * a file that this call removed.
     */
    public static void DeletePersonalIMG(String mOldIMGID, Context mContext){
        Remove_AvatarName(mOldIMGID,mContext);
        DeleteFile(mOldIMGID,mContext);
    }
    /**
     * Rebuilds the ';'-separated MCLAN index without the given name and overwrites the file.
     * Example: "a;b;c" with "B" becomes "a;c". A missing index reads as "", which splits into one
     * empty entry, produces ";", is trimmed to "", and is written back as an empty file.
     */
    public static boolean Remove_AvatarName(String ImgName, Context mContext) {
        boolean done = false;
        String NewValue = "";
        try {
            String AllNames = Get_AvatarsNames(mContext);
            NewValue = "";
            // equalsIgnoreCase drops every entry matching the name, so duplicates disappear
            // together.
            for (int counter = 0; counter < AllNames.split(";").length; counter++) {if(!AllNames.split(";")[counter].equalsIgnoreCase(ImgName)) NewValue += AllNames.split(";")[counter] + ";";}
            if (NewValue.endsWith(";")) {NewValue = NewValue.substring(0, NewValue.length() - 1);}
            FileOutputStream fOut = mContext.getApplicationContext().openFileOutput("MCLAN", Context.MODE_PRIVATE);
            fOut.write(NewValue.getBytes()); fOut.close(); done = true;
        } catch(Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12429); mDBAdapter.close();}
            catch (Exception x){}}
        return done;
    }
    /**
     * Overwrites the entire MCLAN index; callers pass the full ';'-joined list, not a single name.
     */
    public static boolean Save_AvatarsNames(String Desc, Context mContext) {
        boolean done = false;
        try { FileOutputStream fOut = mContext.getApplicationContext().openFileOutput("MCLAN", Context.MODE_PRIVATE);
            fOut.write(Desc.getBytes()); fOut.close(); done = true;
        } catch(Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12429); mDBAdapter.close();}
            catch (Exception x){}}
        return done;
    }

    /**
     * Reads MCLAN byte by byte, turning each byte into one char, so the content round-trips
     * exactly only for single-byte characters; a missing file yields "".
     */
    public static String Get_AvatarsNames(Context mContext) {
        String content = "";
        try {FileInputStream fin = mContext.openFileInput("MCLAN"); int c; String temp = "";
            while ((c = fin.read()) != -1) {temp = temp + Character.toString((char) c);}
            content = temp;
        } catch (Exception e) {}
        return content;
    }

    /**
     * Once the index lists more than 50 names, every listed PNG is deleted and the index starts
     * over, then the new name is appended. Example: with 51 names all 51 files go and the index
     * becomes just ImgName; with 50 names the new one becomes the 51st. An empty index gets the
     * name alone, with no leading ';'.
     */
    public static void MaintainSavedAvatarsCountLimit(String ImgName, Context mContext){
        String mAvatarsNames = Get_AvatarsNames(mContext); if (mAvatarsNames.split(";").length > 50){
            for (int pointer = 0; pointer < mAvatarsNames.split(";").length; pointer++){
                DeleteFile(mAvatarsNames.split(";")[pointer], mContext);}mAvatarsNames = "";}
        if (mAvatarsNames.trim().equalsIgnoreCase("")) mAvatarsNames = ImgName;
        else mAvatarsNames += ";" + ImgName;
        Save_AvatarsNames(mAvatarsNames, mContext);

    }
    /**
     * Writes the bitmap to filesDir/<imgName>.png, the path GetAvatar reads. PNG is lossless, so
     * the quality value 90 does not change the output.
     */
    public static boolean SaveAvatar(String imgName, Bitmap imgBitmap, Context mContext) {
        boolean done = false;
        try { FileOutputStream fOut = mContext.getApplicationContext().openFileOutput(imgName + ".png", Context.MODE_PRIVATE);
            imgBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut); fOut.close(); done = true;
        } catch(Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 1249); mDBAdapter.close();}
            catch (Exception x){}}
        return done;
    }
    /**
     * Deletes every file in the app's files directory whose name contains ".png": each name has
     * ".png" removed and DeleteFile adds it back. If list() returns null, the exception is
     * recorded with code 12410 and false is returned.
     */
    public static boolean DeletePNGFileContains(String imgName, Context mContext){
        boolean done = false;
        try{
            File dirFiles = mContext.getFilesDir();
            for (String strFile: dirFiles.list()){ if (strFile.contains(".png")){
                String name = strFile.replace(".png","");
                DeleteFile(name, mContext);}}done = true;}
        catch (Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext);mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12410); mDBAdapter.close();
            }catch (Exception x){}
        }
        return done;
    }
    /**
     * Adds ".png" to the name and returns true only when a file existed and was removed; a missing
     * file gives false without recording an error.
     */
    public static boolean DeleteFile(String imgName, Context mContext){
        boolean done = false;
        try{ if (mContext.deleteFile(imgName + ".png"))done = true;
        }catch (Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12410); mDBAdapter.close();
            }catch (Exception x){}
        }
        return done;
    }

    /**
     * decodeFile returns null when the file is missing or cannot be decoded, and callers treat
     * null as a cache miss that triggers a download.
     */
    public static Bitmap GetAvatar(String imgName, Context mContext) {
        Bitmap bitmap = null;
        try {bitmap = BitmapFactory.decodeFile(mContext.getApplicationContext().getFilesDir() + "/" + imgName + ".png");
        } catch (Exception e) {}
        return bitmap;
    }

    /**
     * Reads only the status and stamp-date parts of MCLALARM ("status#stamp#alarms" as written by
     * Save_Alarms) into GlobalSession and leaves the alarm list alone. Returns false only when the
     * status field is not an integer.
     */
    public static boolean Get_NotificationsStampDate(Context mContext) {
        try { String temp = "";
            try {FileInputStream fin = mContext.openFileInput("MCLALARM"); int c;
                while ((c = fin.read()) != -1) {temp = temp + Character.toString((char) c);}
            } catch (Exception e) {}
            String[] mFile;
            // temp still refers to the initial literal only when nothing was read, so this detects
            // a missing or empty file and sets ActiveStatus to 0.
            if (temp == "")GlobalSession.ActiveStatus = 0;
            else { mFile = temp.split("#");
                // Content without '#' leaves both globals unchanged; a non-numeric first field
                // throws, is recorded with code 1244, and makes the method return false.
                if (mFile.length > 1) { GlobalSession.ActiveStatus = Integer.parseInt(mFile[0]);
                    GlobalSession.Alarm_StampDate = mFile[1];}}
            return true;
        } catch (Exception e) {
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 1244); mDBAdapter.close();
            }catch (Exception x){}
            return false;
        }
    }
    /**
     * Overwrites MCBAT with the given text; Get_Battery returns it unchanged, or "" when the file
     * is absent.
     */
    public static boolean Save_Battery(String Desc, Context mContext) {
        boolean done = false;
        try { FileOutputStream fOut = mContext.getApplicationContext().openFileOutput("MCBAT", Context.MODE_PRIVATE);
            fOut.write(Desc.getBytes()); fOut.close(); done = true;
        } catch(Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 1241); mDBAdapter.close();}
            catch (Exception x){}}
        return done;
    }

    public static String Get_Battery(Context mContext) {
            String content = "";
            try {FileInputStream fin = mContext.openFileInput("MCBAT"); int c; String temp = "";
                    while ((c = fin.read()) != -1) {temp = temp + Character.toString((char) c);}
                    content = temp;
            } catch (Exception e) {}
            return content;
    }
    /**
     * Shows a store-update dialog whose Update button opens APP_URL_ON_MARKET. For any isMandatory
     * other than 0 Update is the only button, so the dialog can be left only through it. Failures
     * are recorded with code 12433.
     */
    public static void DispalyUpdateDialog(final Activity activity, int isMandatory) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    activity);
            alertDialog.setTitle(activity.getString(R.string.UpdateVersionAlertTitle));
            alertDialog.setMessage(activity.getString(R.string.UpdateVersionAlertContent));
            alertDialog.setPositiveButton(activity.getString(R.string.UpdateVersionButton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);intent.setData(Uri.parse(APP_URL_ON_MARKET)); activity.startActivity(intent);}});
            // The Later button applies only to optional updates; neither dialog can be dismissed with back.
            if (isMandatory == 0) {
                alertDialog.setNegativeButton(activity.getString(R.string.UpdateVersionLater), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { dialog.cancel();}});
            }
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) { try{
            DBAdapter mDBAdapter = new DBAdapter(activity); mDBAdapter.open(); mDBAdapter.addError(e.getMessage(), 12433); mDBAdapter.close();}catch (Exception x){}
        }
    }
    /**
     * MCVER holds "version;mandatoryFlag". An empty file is seeded with "2.0;0" (the current
     * version, not mandatory), so a first run shows nothing. Content with exactly two fields is
     * parsed, and the dialog appears only when the stored version is greater than
     * CURRENT_APP_VERSION. Example: "2.1;1" shows the update dialog with no Later button.
     */
    public static void CheckNewerVersion(Activity mContext){
        String mVersionDetails = Get_Version(mContext);
        if (mVersionDetails.trim().length() == 0) {Save_Version(CURRENT_APP_VERSION + ";" + 0, mContext);}
        else if (mVersionDetails.split(";").length == 2){
            double newVersion = Double.parseDouble(mVersionDetails.split(";")[0]);
            int isMandatory = Integer.parseInt(mVersionDetails.split(";")[1]);
            if (newVersion > CURRENT_APP_VERSION){
                if (isMandatory == 1) {DispalyUpdateDialog(mContext, isMandatory);}
                else { DispalyUpdateDialog(mContext, isMandatory);}
            }
        }
    }
    /**
     * Both branches store "version;mandatory" over MCVER. Example: ("2.1", "1") writes "2.1;1",
     * which the next CheckNewerVersion turns into a mandatory update prompt.
     */
    public static void NewVersionReleased(Context mContext, String mNewVersion, String mIsMandatory){
        String mVersionDetails = Get_Version(mContext);
        if (mVersionDetails.trim().length() == 0) {Save_Version(mNewVersion + ";" + mIsMandatory, mContext);}
        else{
            Save_Version(mNewVersion + ";" + mIsMandatory, mContext);
        }
    }
    /**
     * Overwrites MCVER; returns false after recording code 12431 if the write fails.
     */
    public static boolean Save_Version(String Desc, Context mContext) {
        boolean done = false;
        try { FileOutputStream fOut = mContext.getApplicationContext().openFileOutput("MCVER", Context.MODE_PRIVATE);
            fOut.write(Desc.getBytes()); fOut.close(); done = true;
        } catch(Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12431); mDBAdapter.close();
            }catch (Exception x){}
        }
        return done;
    }

    /**
     * Returns MCVER's raw text, or "" when the file is missing, which CheckNewerVersion treats as
     * first run.
     */
    public static String Get_Version(Context mContext) {
        String content = "";
        try {FileInputStream fin = mContext.openFileInput("MCVER"); int c; String temp = "";
            while ((c = fin.read()) != -1) {temp += Character.toString((char) c);}
            content = temp;
        } catch (Exception e) {}
        return content;
    }
    /**
     * Overwrites MCLOG. The error path has no inner try, so a failure inside DBAdapter propagates
     * to the caller instead of returning false.
     */
    public static boolean Save_LOG(String Desc, Context mContext) {
        boolean done = false;
        try { FileOutputStream fOut = mContext.getApplicationContext().openFileOutput("MCLOG", Context.MODE_PRIVATE);
            fOut.write(Desc.getBytes());fOut.close(); done = true;
        } catch(Exception e){
            DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1241);mDBAdapter.close();}
        return done;
    }
    /**
     * A missing MCLOG is recorded with code 1242 and "" is returned; a DBAdapter failure on that
     * path propagates to the caller.
     */
    public static String Get_LOG(Context mContext) {
        String content = "";
        try { FileInputStream fin = mContext.openFileInput("MCLOG"); int c; String temp = "";
            while ((c = fin.read()) != -1){temp = temp + Character.toString((char) c);}
            content = temp;
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1242); mDBAdapter.close();
        }
        return content;
    }

    /**
     * Stores the item's string form in MCPAV, or an empty string for null, which makes
     * Get_Purchase_Item_Object return null afterwards.
     */
    public static void Save_Purchase_Action(PurchasedItemClass purchasedItemClass, Context mContext) {
        try{
            if (purchasedItemClass != null)writeToFile("MCPAV", purchasedItemClass.GetInString(), mContext, 12434);
            else writeToFile("MCPAV", "", mContext, 12434);
        } catch(Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12434); mDBAdapter.close();}
            catch (Exception x){}}
    }
    /**
     * readFromFile returns "" for a missing file, so this returns "" rather than null when nothing
     * was saved.
     */
    public static String Get_Purchase_Item_String(Context mContext) {
        String U_P = "";
        try {U_P = readFromFile(mContext, "MCPAV", 12435);
        } catch (Exception e) {DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12435); mDBAdapter.close();
        }
        return U_P;
    }
    /**
     * Builds a PurchasedItemClass only when the trimmed content is longer than five characters;
     * empty or shorter content, or a parse failure (recorded with 12436), yields null.
     */
    public static PurchasedItemClass Get_Purchase_Item_Object(Context mContext) {
        PurchasedItemClass pic =  null;
        try {
            String purshaseItem = readFromFile(mContext, "MCPAV", 12436);
            if (purshaseItem.trim().length() > 5) pic = new PurchasedItemClass(purshaseItem.trim());
        } catch (Exception e) {
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12436); mDBAdapter.close();
            }catch (Exception x){}
        } return pic;
    }


    /**
     * Concatenates lines without separators, so "a\nb" reads back as "ab". ret becomes "" before
     * the file is opened, so a missing file returns "" rather than null.
     */
    private static String readFromFile(Context mContext, String fileName, int errorCode) {
        String ret = null;
        try { ret = ""; InputStream inputStream = mContext.openFileInput(fileName);
            if ( inputStream != null ) { InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = ""; StringBuilder stringBuilder = new StringBuilder();
                while ( (receiveString = bufferedReader.readLine()) != null ) { stringBuilder.append(receiveString);}
                inputStream.close(); ret = stringBuilder.toString();
            }
        } catch(Exception e){
        }  return ret;
    }

    /**
     * Truncates and rewrites the file. On failure it records the caller's error code and returns
     * false instead of throwing.
     */
    private static Boolean writeToFile(String fileName, String data, Context mContext, int errorCode) {
        try{
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }catch (Exception e) {
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), errorCode); mDBAdapter.close();
            }catch (Exception x){ }
            return false;
        }
        return true;
    }

    /**
     * Serializes the group as "id;name;shared;password;admin" with 1/0 flags and appends it after
     * ':' to the trimmed existing list. Example: an empty file becomes ":5;Family;1;0;1"; the
     * empty first segment is skipped later by the readers' length and ';' checks. Names must not
     * contain ';' or ':'.
     */
    public static boolean Add_Group(String GroupID, String GroupName, Boolean IsLocationShared
            , Boolean IsRequirePassword, Boolean IsAdmin, Context mContext) {
        boolean done = false;
        try{
            String temp = readFromFile(mContext, "MCLAGS", 12422);
            String newGroup = GroupID + ";" + GroupName + ";" + (IsLocationShared? 1 : 0) + ";" + (IsRequirePassword? 1 : 0) + ";" + (IsAdmin? 1 : 0);
            done = Save_Groups(temp.trim() + ":" + newGroup, mContext);
        } catch(Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12422); mDBAdapter.close();}
            catch (Exception x){}}
        return done;
    }
    /**
     * Rebuilds MCLAGS, replacing the entry whose id matches case-insensitively and dropping
     * segments of two characters or fewer or without ';'. If the edited group is the active one,
     * MCLAG is rewritten as well. When no valid segment remains, lastIndexOf returns -1, substring
     * throws, and the method returns false after recording 12421.
     */
    public static boolean Edit_Group(String GroupID, String GroupName, Boolean IsLocationShared
            , Boolean IsRequirePassword, Boolean IsAdmin, Context mContext) {
        boolean done = false;
        try{
            String temp = readFromFile(mContext, "MCLAGS", 12421);
            String newGroup = GroupID + ";" + GroupName + ";" + (IsLocationShared? 1 : 0) + ";" + (IsRequirePassword? 1 : 0) + ";" + (IsAdmin? 1 : 0);
            String newGroupsList = "", grpStr;
            for (int loop = 0; loop < temp.split(":").length; loop++) {grpStr = temp.split(":")[loop];
                if ((grpStr.length() > 2) && grpStr.contains(";")) {if (grpStr.split(";")[0].equalsIgnoreCase(GroupID)) newGroupsList += newGroup + ":";
                else newGroupsList += grpStr + ":";}}
            GroupClass mActive = Get_Active_Group(mContext);
            // Keeps the active-group file equal to the edited entry, so screens that read MCLAG
            // show the new name and flags without re-selecting the group.
            if (mActive.getID().equalsIgnoreCase(GroupID))Save_Active_Group(GroupID, GroupName, IsLocationShared, IsRequirePassword, IsAdmin, mContext);
            done = Save_Groups(newGroupsList.substring(0, newGroupsList.lastIndexOf(":")), mContext);
        } catch(Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open(); mDBAdapter.addError(e.getMessage(), 12421); mDBAdapter.close();
            }catch (Exception x){}done = false;}
        return done;
    }
    /**
     * Removes any existing "-1" entries and puts a placeholder group with id -1 at the front of
     * the list. Example: "5;A;1;0;1" becomes "-1;-----------------------;1;0;1;0:5;A;1;0;1". The
     * placeholder has a sixth field that the five-field readers ignore.
     */
    public static boolean Add_Placeholder_Group(Context mContext) {
        boolean done = false;
        try{
            String temp = readFromFile(mContext, "MCLAGS", 12421);
            String newGroup = -1 + ";" + "-----------------------" + ";" + 1 + ";" + 0 + ";" + 1 + ";" + 0;
            String newGroupsList = "", grpStr;
            for (int loop = 0; loop < temp.split(":").length; loop++) {grpStr = temp.split(":")[loop];
                if ((grpStr.length() > 2) && grpStr.contains(";") && !grpStr.split(";")[0].equalsIgnoreCase("-1"))
                    newGroupsList += grpStr + ":";}
            newGroupsList = newGroup + ":" + newGroupsList;
            done = Save_Groups(newGroupsList.substring(0, newGroupsList.lastIndexOf(":")), mContext);
        } catch(Exception e){
            DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open(); mDBAdapter.addError(e.getMessage(), 12421); mDBAdapter.close();
            done = false;}
        return done;
    }


    /**
     * Removes every entry with the given id. If that group was active, the first remaining group
     * becomes active, or MCLAG is cleared when none remain. The trailing ':' is cut only when one
     * exists, so an emptied list is saved as "".
     */
    public static boolean Delete_Group(String GroupID, Context mContext) {
        boolean done = false;
        try {String temp = readFromFile(mContext, "MCLAGS", 12421);
            String newGroupsList = "", grpStr;
            for (int loop = 0; loop < temp.split(":").length; loop++){grpStr = temp.split(":")[loop];
                if ((grpStr.length() > 2) && grpStr.contains(";")) {
                    // The empty statement after this condition skips matching entries; only
                    // non-matching ones are copied.
                    if (grpStr.split(";")[0].equalsIgnoreCase(GroupID));
                    else {newGroupsList += grpStr + ":";}}}
            GroupClass mActive = Get_Active_Group(mContext);
            if (mActive.getID().equalsIgnoreCase(GroupID)) {
                // Promotion requires at least one well-formed entry left; the first entry's five
                // fields are read positionally.
                if ((newGroupsList.length() > 3) && newGroupsList.contains(";")){
                    String grpID = newGroupsList.split(":")[0].split(";")[0],
                            GroupName = newGroupsList.split(":")[0].split(";")[1];
                    Boolean IsLocationShared = newGroupsList.split(":")[0].split(";")[2].equalsIgnoreCase("1"),
                            IsRequirePassword = newGroupsList.split(":")[0].split(";")[3].equalsIgnoreCase("1")
                            , IsAdmin = newGroupsList.split(":")[0].split(";")[4].equalsIgnoreCase("1");
                    Save_Active_Group(grpID, GroupName, IsLocationShared, IsRequirePassword, IsAdmin, mContext);
                }else Clear_Active_Group(mContext);
            }
            if (newGroupsList.contains(":"))done = Save_Groups(newGroupsList.substring(0, newGroupsList.lastIndexOf(":")), mContext);
            else done = Save_Groups(newGroupsList, mContext);
        } catch (Exception e) {
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open(); mDBAdapter.addError(e.getMessage(), 12423); mDBAdapter.close();
            }catch (Exception x){}
            done = false;
        }
        return done;
    }

    /**
     * Replaces the whole groups file; callers pass the full ':'-joined list.
     */
    public static boolean Save_Groups(String Groups, Context mContext) {
        boolean done = false;
        try{ writeToFile("MCLAGS", Groups, mContext, 12417); done = true;
        }catch(Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12417); mDBAdapter.close();}
            catch (Exception x){}}
        return done;
    }


    /**
     * Parses MCLAGS into GroupClass objects. When no valid entry exists it persists a "-1" NoGroup
     * entry, makes it active, and returns a one-item list. Returns null only when parsing throws,
     * for example for a segment like "a;b" that passes the filter but lacks a third field.
     */
    @Nullable
    public static ArrayList<GroupClass> Get_Groups(Context mContext) {
        GroupClass group;
        ArrayList<GroupClass> list = null;
        try { String temp = readFromFile(mContext, "MCLAGS", 12418);
            list = new ArrayList<>();
            for (int loop = 0; loop < temp.split(":").length; loop++) {String grpStr = temp.split(":")[loop];
                if ((grpStr.length() > 2) && grpStr.contains(";")) {
                    group = new GroupClass(grpStr.split(";")[0], grpStr.split(";")[1],
                            grpStr.split(";")[2].equals("1"), grpStr.split(";")[3].equals("1"),
                            grpStr.split(";")[4].equals("1"));list.add(group);
                }}
            if (list.size() <= 0) {
                // With an empty file this writes ":-1;<NoGroup>;1;0;1", so the next call finds a
                // valid entry and does not create it again.
                Add_Group("-1", mContext.getString(R.string.NoGroup), true, false, true, mContext.getApplicationContext());
                Save_Active_Group("-1", mContext.getString(R.string.NoGroup), true, false, true, mContext.getApplicationContext());
                group = new GroupClass("-1", mContext.getString(R.string.NoGroup), true, false, true);
                list.add(group);
            }
        }
        catch (Exception e) {
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open(); mDBAdapter.addError(e.getMessage(), 12418);
                mDBAdapter.close();}
            catch (Exception x){ }
            list = null;
        }
        return list;
    }

    /**
     * MCLAG holds one entry in the same five-field format as MCLAGS, with flags written as 1 or 0.
     */
    public static boolean Save_Active_Group(String GroupID, String GroupName, Boolean IsLocationShared
            , Boolean IsRequirePassword, Boolean IsAdmin, Context mContext) {
            boolean done = false;
        try{ writeToFile("MCLAG", "" + GroupID + ";" + GroupName + ";"
                + (IsLocationShared? 1 : 0) + ";" + (IsRequirePassword? 1 : 0) + ";" + (IsAdmin? 1 : 0), mContext, 12419); done = true;
        }catch(Exception e){
            try{ DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12419); mDBAdapter.close();
            }catch (Exception x){}
            done = false;}
        return done;
    }

    /**
     * After this, Get_Active_Group finds no entry and makes the "-1" NoGroup group active again.
     */
    public static boolean Clear_Active_Group(Context mContext) {
        boolean done = false;
        try{writeToFile("MCLAG", "", mContext, 12425);done = true;
        }catch(Exception e){
            try{ DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12425); mDBAdapter.close();}
            catch (Exception x){}done = false;}
        return done;
    }

    /**
     * Returns the stored active group or, when MCLAG is empty or too short, writes and returns the
     * "-1" NoGroup default. Returns null only on an exception, such as an entry with fewer than
     * five fields.
     */
    @Nullable
    public static GroupClass Get_Active_Group(Context mContext) {
        GroupClass gc = null;
        try {
            String temp = readFromFile(mContext, "MCLAG", 12420);
            if ((temp.length() > 2) && temp.contains(";")) {
                gc = new GroupClass(temp.split(";")[0], temp.split(";")[1],
                        temp.split(";")[2].equals("1"), temp.split(";")[3].equals("1")
                        , temp.split(";")[4].equals("1"));
            }
            else {
                Save_Active_Group("-1", mContext.getString(R.string.NoGroup), true, false, true, mContext.getApplicationContext());
                gc = new GroupClass("-1", mContext.getString(R.string.NoGroup), true, false, true);
            }
        } catch (Exception e) {
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open(); mDBAdapter.addError(e.getMessage(), 12420);
                mDBAdapter.close();}
            catch (Exception x){ }
        }
        return gc;
    }

    /**
     * Returns [localDeviceId, name]. The id comes from MCLID; the name is the second field of the
     * first MCLDVS entry whose first field matches the id case-insensitively, or "" when none
     * matches. Whenever the devices file has content, Reset() is called on the application object
     * before the lookup. Returns null on any exception.
     */
    public static String[] GetLocalDevice_ID_Name(Context mContext) {
        String[] IDName = null;
        try{IDName = new String[2];
            String deviceID = FillDeviceID(mContext); IDName[0] = deviceID; String deviceName = "";
            String temp = readFromFile(mContext, "MCLDVS", 12416);
            if (temp.length() > 1) {((GlobalSession) mContext.getApplicationContext()).Reset();
                for (int pointer = 0; pointer < temp.split(":").length; pointer++) {
                    if (deviceID.trim().equalsIgnoreCase(temp.split(":")[pointer].split(";")[0])) {
                        deviceName = temp.split(":")[pointer].split(";")[1];break;}
                }
            }
            IDName[1] = deviceName;
        }
        catch (Exception e) {
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open(); mDBAdapter.addError(e.getMessage(), 12416);
                mDBAdapter.close();}
            catch (Exception x){ }
            IDName = null;
        }
        return IDName;
    }

    /**
     * Returns MCLID's text before the first ':'. Example: "D123:A1;555" gives "D123". Content
     * without ':' makes substring throw, and "" is returned, as it is for a missing file.
     */
    public static String FillDeviceID(Context mContext) {
        String mDeviceID = "";
        try { FileInputStream fin = mContext.openFileInput("MCLID"); int c; String temp = "";
            while ((c = fin.read()) != -1){temp = temp + Character.toString((char) c);}
            mDeviceID = temp.substring(0, temp.indexOf(":"));
        } catch (Exception e) { }
        return mDeviceID;
    }

    /**
     * Returns MCLUP's raw "user;password" text as written by SaveU_P, or "" when the file is
     * absent.
     */
    public static String GETSavedU_P(Context mContext) {
        String U_P = "";
        try {FileInputStream fin = mContext.openFileInput("MCLUP"); int c; String temp = "";
            while ((c = fin.read()) != -1) {temp = temp + Character.toString((char) c);}
            U_P = temp;
        } catch (Exception e) {}
        return U_P;
    }

    /**
     * Overwrites MCLGPS with the setting text; GETGPSSettings turns it back into
     * GlobalSession.mGPSSetting.
     */
    public static boolean SaveGPSSettings(String Accurate, Context mContext) {
        boolean done = false;
        try { FileOutputStream fOut = mContext.getApplicationContext().openFileOutput("MCLGPS", Context.MODE_PRIVATE);
            fOut.write(Accurate.getBytes()); fOut.close(); done = true;
        } catch(Exception e) { DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12472); mDBAdapter.close();
        }
        return done;
    }

    /**
     * Sets mGPSSetting from the first digit found in the order 1, 0, 2 using contains. Example:
     * "10" gives 1, and "20" gives 0 because "0" is tested before "2". Text with none of these
     * digits, or a missing file, leaves the global unchanged.
     */
    public static String GETGPSSettings(Context mContext) { String GPSSet = "";
        try { FileInputStream fin = mContext.openFileInput("MCLGPS"); int c; String temp = "";
            while ((c = fin.read()) != -1) {temp = temp + Character.toString((char) c);}
            GPSSet = temp.trim();
            if (GPSSet.trim().contains("1")) {GlobalSession.mGPSSetting = 1;}
            else if (GPSSet.trim().contains("0")) {GlobalSession.mGPSSetting = 0;}
            else if (GPSSet.trim().contains("2")) {GlobalSession.mGPSSetting = 2;}
        } catch (Exception e) {}
        return GPSSet;
    }

    /**
     * Overwrites MCLST; GETSettings reads it back into mDisplayLocationAccurate.
     */
    public static boolean SaveSettings(String Accurate, Context mContext) {
        boolean done = false;
        try { FileOutputStream fOut = mContext.getApplicationContext().openFileOutput("MCLST", Context.MODE_PRIVATE);
            fOut.write(Accurate.getBytes()); fOut.close(); done = true;
        } catch(Exception e){ DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1247); mDBAdapter.close();
        }
        return done;
    }
    /**
     * Text containing "1" sets accurate display on; otherwise text containing "0" sets it off;
     * anything else, or a missing file, leaves the flag unchanged.
     */
    public static String GETSettings(Context mContext) { String Accurate = "";
        try { FileInputStream fin = mContext.openFileInput("MCLST"); int c; String temp = "";
            while ((c = fin.read()) != -1) {temp = temp + Character.toString((char) c);}
            Accurate = temp.trim();
            if (Accurate.trim().contains("1")) {
                GlobalSession.mDisplayLocationAccurate = true;
            } else if (Accurate.trim().contains("0")) {GlobalSession.mDisplayLocationAccurate = false;}
        } catch (Exception e) {}
        return Accurate;
    }
    /**
     * Serializes the four parallel GlobalSession lists as "id;name;photo;1|0" entries joined by
     * ':'. Iteration follows mDevicesIDs, so the other lists must be at least as long. Nothing is
     * written when any list is empty, and true is returned unless an exception occurs.
     */
    public static boolean SaveDevices(Context mContext) {
        boolean done = false;
        try{
            if (GlobalSession.mDevicesIDs.size() > 0 && GlobalSession.mDevicesNames.size() > 0
                    && GlobalSession.mDevicesPhotos.size() > 0
                    && GlobalSession.mDevicesIsLocationShared.size() > 0) {
                String mDevicesList = "";
                for (int pointer = 0; pointer < GlobalSession.mDevicesIDs.size(); pointer++) {
                    // ';' and ':' are removed from names so a name cannot split an entry or a
                    // field; ids and photo ids are written unchanged.
                    mDevicesList += GlobalSession.mDevicesIDs.get(pointer) +
                            ";" + GlobalSession.mDevicesNames.get(pointer).replace(";", "").replace(":", "")
                            + ";" + GlobalSession.mDevicesPhotos.get(pointer) + ";" +
                            (GlobalSession.mDevicesIsLocationShared.get(pointer) ? "1" : "0") + ":";
                }
                // Cuts the trailing ':' left by the loop; the file gets at most as many entries as
                // mDevicesIDs holds.
                mDevicesList = mDevicesList.substring(0, mDevicesList.lastIndexOf(":"));
                if (mDevicesList.length() > 2) {
                    writeToFile("MCLDVS", mDevicesList, mContext, 12415);
                }
            }
            done = true;}
        catch (Exception x){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(x.getMessage(), 12415); mDBAdapter.close();}
            catch (Exception e){}
        }
        return done;
    }

    /**
     * Calls Reset() on the application object and refills the four device lists from MCLDVS when
     * the file has more than one character. Each entry needs four fields; a shorter one throws
     * partway through, leaving the lists partly filled, and is recorded with 12416.
     */
    public static void FillDevices(Context mContext) {
        try{ String temp = readFromFile(mContext, "MCLDVS", 12416);
            if (temp.length() > 1) {((GlobalSession) mContext.getApplicationContext()).Reset();
                for (int pointer = 0; pointer < temp.split(":").length; pointer++) {GlobalSession.mDevicesIDs.add(temp.split(":")[pointer].split(";")[0]);
                    GlobalSession.mDevicesNames.add(temp.split(":")[pointer].split(";")[1]);
                    GlobalSession.mDevicesPhotos.add(temp.split(":")[pointer].split(";")[2]);
                    GlobalSession.mDevicesIsLocationShared.add
                            (temp.split(":")[pointer].split(";")[3].equalsIgnoreCase("1"));}
            }
        }
        catch (Exception x){
            try{ DBAdapter mDBAdapter = new DBAdapter(mContext);mDBAdapter.open();
                mDBAdapter.addError(x.getMessage(), 12416); mDBAdapter.close();
            }catch (Exception e){}
        }
    }

    /**
     * Overwrites MCLAC with the account id; errors are recorded with code 1247.
     */
    public static boolean SaveAccount(String AccountID, Context mContext) {
        boolean done = false;
        try { FileOutputStream fOut = mContext.getApplicationContext().openFileOutput("MCLAC", Context.MODE_PRIVATE);
            fOut.write(AccountID.getBytes()); fOut.close(); done = true;
        } catch(Exception e){ try{
            DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1247); mDBAdapter.close();
        }catch (Exception x){} }
        return done;
    }
    /**
     * Also stores the trimmed id in GlobalSession.mAccountID, and stores "" there when the file
     * cannot be read, so the global always matches the returned value.
     */
    public static String GETAccount(Context mContext) { String AccountID = "";
        try { FileInputStream fin = mContext.openFileInput("MCLAC"); int c; String temp = "";
            while ((c = fin.read()) != -1) {temp = temp + Character.toString((char) c);}
            AccountID = temp.trim(); GlobalSession.mAccountID = AccountID;
        } catch (Exception e) { GlobalSession.mAccountID = AccountID;}
        return AccountID;
    }

    /**
     * Fully loads MCLALARM: "status#stamp#alarm*alarm...", each alarm a ';' record of eight
     * required fields plus an optional ninth, AlarmOccured, which defaults to 0. The alarm list is
     * cleared before refilling, and records with fewer than eight fields are skipped. Returns
     * false only when the status field fails to parse.
     */
    public static boolean GET_Alarms(Context mContext) {
        try { String temp = ""; String[] mFile; try {FileInputStream fin = mContext.openFileInput("MCLALARM"); int c;
            while ((c = fin.read()) != -1) {temp = temp + Character.toString((char) c);}
        } catch (Exception e) {}
            if (temp == "") {GlobalSession.ActiveStatus = 0;}
            else{mFile = temp.split("#");
                if (mFile.length > 1) { GlobalSession.ActiveStatus = Integer.parseInt(mFile[0]);
                    GlobalSession.Alarm_StampDate = mFile[1];
                    if (mFile.length > 2) {
                        // split takes a regular expression, so '*' must be escaped to act as a
                        // literal separator.
                        try {String[] mAlarms = mFile[2].split("\\*");
                            GlobalSession.mAlarmsList.clear();
                            for (int x = 0; x < mAlarms.length; x++) {
                                if (mAlarms[x].split(";").length > 7) {AlarmTemplate mTemp = new AlarmTemplate();
                                    mTemp.AlarmID = Integer.parseInt(mAlarms[x].split(";")[0]);
                                    mTemp.AlarmTypeID = Integer.parseInt(mAlarms[x].split(";")[1]);
                                    mTemp.Speed = Float.parseFloat(mAlarms[x].split(";")[2]);
                                    mTemp.StartDate = mAlarms[x].split(";")[3];
                                    mTemp.EndDate = mAlarms[x].split(";")[4];
                                    mTemp.ZoneLat = Float.parseFloat(mAlarms[x].split(";")[5]);
                                    mTemp.ZoneLong = Float.parseFloat(mAlarms[x].split(";")[6]);
                                    mTemp.ZoneRadius = Integer.parseInt(mAlarms[x].split(";")[7]);
                                    try{mTemp.AlarmOccured = Integer.parseInt(mAlarms[x].split(";")[8]);
                                    }catch (Exception e){mTemp.AlarmOccured = 0;}
                                    // Records that mAlarmsList.contains already reports as present
                                    // are not added again, as decided by AlarmTemplate's equality.
                                    if (!GlobalSession.mAlarmsList.contains(mTemp)) GlobalSession.mAlarmsList.add(mTemp);
                                }}}
                        catch (Exception e) {Log.i("Er", e.getMessage());}}}}
            return true;
        } catch (Exception e) {
            try{ DBAdapter mDBAdapter = new DBAdapter(mContext);mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 1244); mDBAdapter.close();
            }catch (Exception x){}
            return false;
        }
    }

    /**
     * The text before the first ';' is a status: "-500" signs out (ActiveStatus 0, need-login set,
     * credentials, active group and groups cleared, session reset), and an integer becomes
     * ActiveStatus. The rest is split on '#' and items from index 1 onward each become a system
     * notification.
     */
    public static void Set_Notifications_Periodically(Context mContext, String NotificationsList) {
        try{String mActive = NotificationsList.split(";")[0];
            // Example: "1;x#Speed@;Too fast" gives status "1" and the remainder "x#Speed@;Too
            // fast"; index 0 ("x") is skipped.
            NotificationsList = NotificationsList.substring(NotificationsList.indexOf(";") + 1);
            if (mActive.equals("-500")){ GlobalSession.ActiveStatus = 0; Save_Alarms(mContext);
                SaveNeedLogin(true, mContext); SaveU_P("", "", mContext);
                Clear_Active_Group(mContext); Save_Groups("", mContext); ((GlobalSession) mContext.getApplicationContext()).Reset();}
            else if(Utilities.isInteger(mActive.trim())){GlobalSession.ActiveStatus = Integer.parseInt(mActive.trim());Save_Alarms(mContext);}
            String mItem, mTitle, mContents;int mCounter = 1;
                while (mCounter < NotificationsList.split("#").length) {mItem =  NotificationsList.split("#")[mCounter].trim();
                    if (mItem.length() > 0){mTitle = ""; mContents = "";
                        // An "@;" item gets its title from the text before it plus the Alarm
                        // string, e.g. "Speed" followed by that string, and "Too fast" as content;
                        // otherwise a plain "title;content" split is used.
                        if (mItem.contains("@;")){mTitle = mItem.split("@;")[0] + mContext.getString(R.string.Alarm);
                            mContents =  mItem.split("@;")[1];}
                        else if (mItem.contains(";")){mTitle = mItem.split(";")[0];mContents =  mItem.split(";")[1];}
                        Intent emptyIntent = new Intent();
                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(R.drawable.ic_icon)
                                .setContentTitle(mTitle).setContentText(mContents).setContentIntent(pendingIntent); String tmpStr =  String.valueOf(new Date().getTime());
                        // The notification id is the last five digits of the current epoch
                        // milliseconds (0 to 99999), so two items posted within the same
                        // millisecond share an id and the later one replaces the earlier.
                        String last5Str = tmpStr.substring(tmpStr.length() - 5);mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(Integer.valueOf(last5Str),mBuilder.build());}
                    mCounter += 1;}
        }catch (Exception e){
            DBAdapter mDBAdapter = new DBAdapter(mContext);mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12427); mDBAdapter.close();
        }
    }
    /**
     * Accepts "-500" (sign out), a bare integer (new ActiveStatus), or '#'-separated update
     * records of ';' fields. Field 7 carries the type-specific payload and field 8 the new stamp
     * date. After all records are handled the alarm state is saved once.
     */
    public static void Set_Alarms(Context mContext, String status){
try{if (status.trim().equals("-500")) {
    GlobalSession.ActiveStatus = 0;
    Save_Alarms(mContext);
    SaveNeedLogin(true, mContext);
    SaveU_P("", "", mContext);
    Clear_Active_Group(mContext);
    Save_Groups("", mContext);
    ((GlobalSession) mContext.getApplicationContext()).Reset();
} else if (Utilities.isInteger(status.trim())) {
    GlobalSession.ActiveStatus = Integer.parseInt(status.trim());
    Save_Alarms(mContext);
} else if (status.contains(";")) {
    String[] AlarmsList = status.split("#");
    for (int x = 0; x < AlarmsList.length; x++) {
        // Every record needs at least ten ';' fields; a shorter one throws, ends processing of the
        // remaining records, and sends control to the outer catch.
        String[] AlarmItems = AlarmsList[x].split(";");
        // AlarmItems[9] holds the update type
        if (AlarmItems[9].trim().equals("1")) {
            // Type 1 adds an alarm. Field 5 is a zone like "(52.5, 13.4)", which becomes ZoneLat
            // 52.5 and ZoneLong 13.4; a zone without a comma gives 0,0. AlarmOccured starts at 0.
            AlarmTemplate mTemp = new AlarmTemplate();
            mTemp.AlarmID = Integer.parseInt(AlarmItems[0].trim());
            mTemp.AlarmTypeID = Integer.parseInt(AlarmItems[1].trim());
            mTemp.Speed = Float.parseFloat(AlarmItems[2].trim());
            mTemp.StartDate = AlarmItems[3].trim();
            mTemp.EndDate = AlarmItems[4].trim();
            if (AlarmItems[5].contains(",")) {
                mTemp.ZoneLat = Float.parseFloat(AlarmItems[5].replace("(", "")
                        .replace(")", "").split(",")[0].trim());
                mTemp.ZoneLong = Float.parseFloat(AlarmItems[5].replace("(", "")
                        .replace(")", "").split(",")[1].trim());
            } else {
                mTemp.ZoneLat = 0;
                mTemp.ZoneLong = 0;
            }
            mTemp.ZoneRadius = Integer.parseInt(AlarmItems[6].trim());
            mTemp.AlarmOccured = 0;
            // The stamp date advances only when the alarm was actually added.
            if (!GlobalSession.mAlarmsList.contains(mTemp)) {
                GlobalSession.mAlarmsList.add(mTemp);
                GlobalSession.Alarm_StampDate = AlarmItems[8].trim();
            }
        } else if (AlarmItems[9].trim().equals("2")) {
            // Type 2 removes every alarm with the record's id; y is stepped back after a removal
            // so the element shifted into that slot is still checked.
            for (int y = 0; y < GlobalSession.mAlarmsList.size(); y++) {
                if (GlobalSession.mAlarmsList.get(y).AlarmID == Integer.parseInt(AlarmItems[0].trim())) {
                    GlobalSession.mAlarmsList.remove(y);
                    y -= 1;
                }
            }
            GlobalSession.Alarm_StampDate = AlarmItems[8].trim();
        } else if (AlarmItems[9].trim().equals("3") || AlarmItems[9].trim().equals("4")) {
        } else if (AlarmItems[9].trim().equals("5")) {
            // The rebuilt main info keeps segment 0 and every later segment except those
            // containing ";" followed by field 7.
            String[] mMain = readMainInfo(mContext).split(":");
            // Segment 0 is the local device part that FillDeviceID reads up to the first ':', so
            // it is always kept. Example: "D1:A1;555:A2;777" with field 7 "777" becomes
            // "D1:A1;555".
            String mDeviceANDAccount = mMain[0];
            for (int y = 1; y < mMain.length; y++) {
                if (!mMain[y].contains(";" + AlarmItems[7])) {
                    mDeviceANDAccount += ":" + mMain[y];
                }
            }
            SaveMainInfo(mDeviceANDAccount, mContext);
            GlobalSession.Alarm_StampDate = AlarmItems[8].trim();
        } else if (AlarmItems[9].trim().equals("6")) {
            // Type 6 swaps a device id. The session lists are loaded from the file first if they
            // were never filled.
            if (GlobalSession.mDevicesIDs == null) FillDevices(mContext.getApplicationContext());
            String mOldDeviceID = "", mNewDeviceID = "";
            if (AlarmItems[7].contains(";")) {
                mOldDeviceID = AlarmItems[7].trim().split(";")[0].trim();
                mNewDeviceID = AlarmItems[7].trim().split(";")[1].trim();
            }
            // Every occurrence of the old id is replaced, and matching ignores case and
            // surrounding spaces.
            for (int mCounter = 0; mCounter < GlobalSession.mDevicesIDs.size(); mCounter++) {
                if (GlobalSession.mDevicesIDs.get(mCounter).trim().equalsIgnoreCase(mOldDeviceID)) {
                    GlobalSession.mDevicesIDs.set(mCounter, mNewDeviceID);
                }
            }
            DBAdapter mDBAdapter = new DBAdapter(mContext);
            // Stored notifications that refer to the old device are moved to the new id before the
            // device list is saved.
            mDBAdapter.open(); mDBAdapter.UpdateNotificationsWithNewLoginDevice(mOldDeviceID.trim(), mNewDeviceID.trim());
            mDBAdapter.close(); SaveDevices(mContext);
            GlobalSession.Alarm_StampDate = AlarmItems[8].trim();
        } else if (AlarmItems[9].trim().equals("7")) {
            // Type 7 payload is "accountId,phone,deviceId,deviceName". Example: "A9,555,D9,Tom"
            // appends ":A9;555" to the main info and adds device D9 named Tom, shared, with photo
            // "-1".
            try {String mNewAccountID = AlarmItems[7].split(",")[0].trim();
                String mNewAccountPhone = AlarmItems[7].split(",")[1].trim(),
                        mNewDeviceName = AlarmItems[7].split(",")[3].trim(), mNewDeviceID = AlarmItems[7].split(",")[2].trim();
                String mAccountItem = readMainInfo(mContext);
                // Requiring ':' before and ';' after the id matches only whole account entries,
                // never the leading device segment, so an already known account adds nothing.
                if (!mAccountItem.contains(":" + mNewAccountID + ";")) {mAccountItem += ":" + mNewAccountID + ";" + mNewAccountPhone;
                    SaveMainInfo(mAccountItem, mContext);
                    if (GlobalSession.mDevicesIDs == null)FillDevices(mContext.getApplicationContext());
                    GlobalSession.mDevicesIDs.add(mNewDeviceID);
                    GlobalSession.mDevicesIsLocationShared.add(true);
                    GlobalSession.mDevicesNames.add(mNewDeviceName);
                    GlobalSession.mDevicesPhotos.add("-1");
                    SaveDevices(mContext);ReloadDevicesOnMapBroadCast(mContext);
                }
                GlobalSession.Alarm_StampDate = AlarmItems[8].trim();
            } catch (Exception e) {
                DBAdapter mDBAdapter = new DBAdapter(mContext);
                mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12412);
                mDBAdapter.close();
            }
        } else if (AlarmItems[9].trim().equals("8")) {
            try {
                // Type 8 uses the same payload as type 7 but removes the account from the main
                // info and the device from the session lists.
                String mNewAccountID = AlarmItems[7].split(",")[0].trim();
                String mNewAccountPhone = AlarmItems[7].split(",")[1].trim();
                String mNewDeviceID = AlarmItems[7].split(",")[2].trim();
                String mNewDeviceName = AlarmItems[7].split(",")[3].trim();
                String[] mMain = readMainInfo(mContext).split(":");
                String mDeviceANDAccount = mMain[0];
                for (int mCounter = 1; mCounter < mMain.length; mCounter++) {
                    if (!mMain[mCounter].trim().split(";")[0].trim().equalsIgnoreCase(mNewAccountID)) {
                        mDeviceANDAccount += ":" + mMain[mCounter];
                    }
                }
                SaveMainInfo(mDeviceANDAccount, mContext);
                if (GlobalSession.mDevicesIDs == null) FillDevices(mContext.getApplicationContext());
                for (int mCounter = 0; mCounter < GlobalSession.mDevicesIDs.size(); mCounter++) {
                    if (GlobalSession.mDevicesIDs.get(mCounter).trim().equalsIgnoreCase(mNewDeviceID)) {
                        // The four lists are removed at the same index so they stay parallel for
                        // SaveDevices.
                        GlobalSession.mDevicesIDs.remove(mCounter);
                        GlobalSession.mDevicesIsLocationShared.remove(mCounter);
                        GlobalSession.mDevicesNames.remove(mCounter);
                        GlobalSession.mDevicesPhotos.remove(mCounter);
                    }
                }
                SaveDevices(mContext);
                GlobalSession.Alarm_StampDate = AlarmItems[8].trim();
                ReloadDevicesOnMapBroadCast(mContext);
            } catch (Exception e) {
                DBAdapter mDBAdapter = new DBAdapter(mContext);
                mDBAdapter.open(); mDBAdapter.addError(e.getMessage(), 12413);
                mDBAdapter.close();
            }
        } else if (AlarmItems[9].trim().equals("9")) {
            // Type 9 payload is "deviceId,name,groupId,groupName,imageId". The device joins the
            // session lists only when the group is the active one, but the joined notification is
            // posted in every case.
            String mDeviceID = AlarmItems[7].split(",")[0].trim();
            String mAccountName = AlarmItems[7].split(",")[1].trim();
            String mGroupID = AlarmItems[7].split(",")[2].trim();
            String mGroupName = AlarmItems[7].split(",")[3].trim();
            String UserImgID = AlarmItems[7].split(",")[4].trim();
            // The stamp date is advanced before the group check, so events about other groups
            // still move it forward.
            GlobalSession.Alarm_StampDate = AlarmItems[8].trim();
            if (Get_Active_Group(mContext).getID().trim().equalsIgnoreCase(mGroupID.trim())) {
                if (GlobalSession.mDevicesIDs == null) FillDevices(mContext);
                GlobalSession.mDevicesIDs.add(mDeviceID);
                GlobalSession.mDevicesIsLocationShared.add(true);
                GlobalSession.mDevicesNames.add(mAccountName);
                GlobalSession.mDevicesPhotos.add(UserImgID);
                SaveDevices(mContext);ReloadDevicesOnMapBroadCast(mContext);
            }
            // The template's (VAR1) and (VAR2) markers are replaced by the account name and the
            // group name.
            popNotification(mContext, "", mContext.getString(R.string.userJoinedGroupContent).
                    replace("(VAR1)", mAccountName).replace("(VAR2)", mGroupName), AlarmItems[8].trim(), mDeviceID, mAccountName);
        } else if (AlarmItems[9].trim().equals("10")){
            // Type 10 means a user left a group. If the leaving device is this device, the group
            // is dropped locally; otherwise the device leaves the session lists and a selection of
            // it falls back to the local device.
            String mDeviceID = AlarmItems[7].split(",")[0].trim();
            String mAccountName = AlarmItems[7].split(",")[1].trim();
            String mGroupID = AlarmItems[7].split(",")[2].trim();
            String mGroupName = AlarmItems[7].split(",")[3].trim();
            GlobalSession.Alarm_StampDate = AlarmItems[8].trim();
            if (Get_Active_Group(mContext).getID().trim().equalsIgnoreCase(mGroupID.trim())) {
                if (GlobalSession.mDevicesIDs == null) FillDevices(mContext);
                // indexOf matches exactly, case and spaces included, unlike the case-insensitive
                // checks around it.
                int index = GlobalSession.mDevicesIDs.indexOf(mDeviceID);
                if (index > -1) {
                    if (GlobalSession.mDevicesIDs.get(index).trim().equalsIgnoreCase
                            (GlobalSession.mLocalDeviceID.trim())) {
                        Clear_Active_Group(mContext);
                        // Clear_Active_Group runs first, so Delete_Group's own Get_Active_Group
                        // call writes the "-1" default as active, and that default remains the
                        // active group afterwards.
                        Delete_Group(mGroupID, mContext);
                    } else {
                        if (GlobalSession.mDevicesIDs.get(index).trim().equalsIgnoreCase
                                (GlobalSession.mSelectedDeviceID.trim())) {
                            GlobalSession.mSelectedDeviceID =
                                    GlobalSession.mLocalDeviceID;
                        }
                        GlobalSession.mDevicesIDs.remove(index);
                        GlobalSession.mDevicesIsLocationShared.remove(index);
                        GlobalSession.mDevicesNames.remove(index);
                        GlobalSession.mDevicesPhotos.remove(index);
                    }
                }
                SaveDevices(mContext);ReloadDevicesOnMapBroadCast(mContext);
            }
            popNotification(mContext, "",
                    mContext.getString(R.string.userLeftGroupContent).replace("(VAR1)", mAccountName)
                            .replace("(VAR2)", mGroupName), AlarmItems[8], mDeviceID, mAccountName);
        } else if (AlarmItems[9].trim().equals("11")){
            // Type 11 means a user was removed from a group. It is handled like type 10 but sends
            // the select-another-group broadcast instead of a plain map reload and uses the
            // removal text.
            String mDeviceID = AlarmItems[7].split(",")[0].trim();
            String mAccountName = AlarmItems[7].split(",")[1].trim();
            String mGroupID = AlarmItems[7].split(",")[2].trim();
            String mGroupName = AlarmItems[7].split(",")[3].trim();
            GlobalSession.Alarm_StampDate = AlarmItems[8].trim();
            if (Get_Active_Group(mContext).getID().trim().equalsIgnoreCase(mGroupID.trim())) {
                if (GlobalSession.mDevicesIDs == null) FillDevices(mContext);
                int index = GlobalSession.mDevicesIDs.indexOf(mDeviceID);
                if (index > -1) {
                    if (GlobalSession.mDevicesIDs.get(index).trim().equalsIgnoreCase
                            (GlobalSession.mLocalDeviceID.trim())) {
                        Clear_Active_Group(mContext);
                        Delete_Group(mGroupID, mContext);
                    } else {
                        if (GlobalSession.mDevicesIDs.get(index).trim().equalsIgnoreCase
                                (GlobalSession.mSelectedDeviceID.trim())) {
                            GlobalSession.mSelectedDeviceID =
                                    GlobalSession.mLocalDeviceID;
                        }
                        GlobalSession.mDevicesIDs.remove(index);
                        GlobalSession.mDevicesIsLocationShared.remove(index);
                        GlobalSession.mDevicesNames.remove(index);
                        GlobalSession.mDevicesPhotos.remove(index);
                    }
                }
                SaveDevices(mContext);SelectAnotherGroupBroadCast(mContext);
            }
            popNotification(mContext, "",
                    mContext.getString(R.string.removedUserfromGroupContent).replace("(VAR1)", mAccountName)
                            .replace("(VAR2)", mGroupName), AlarmItems[8], mDeviceID, mAccountName);
        } else if (AlarmItems[9].trim().equals("12")) {
            // Type 12 hides a device in the active group: its shared flag becomes false, and a
            // selection of it falls back to the local device.
            String mDeviceID = AlarmItems[7].split(",")[0].trim();
            String mAccountName = AlarmItems[7].split(",")[1].trim();
            String mGroupID = AlarmItems[7].split(",")[2].trim();
            String mGroupName = AlarmItems[7].split(",")[3].trim();
            GlobalSession.Alarm_StampDate = AlarmItems[8].trim();
            if (Get_Active_Group(mContext).getID().trim().equalsIgnoreCase(mGroupID.trim())) {
                if (GlobalSession.mDevicesIDs == null) FillDevices(mContext);
                int index = GlobalSession.mDevicesIDs.indexOf(mDeviceID);
                if (index > -1) {
                    if (GlobalSession.mDevicesIDs.get(index).trim().equalsIgnoreCase
                            (GlobalSession.mSelectedDeviceID.trim())) {
                        GlobalSession.mSelectedDeviceID = GlobalSession.mLocalDeviceID;
                    }
                    GlobalSession.mDevicesIsLocationShared.set(index, false);
                }
                SaveDevices(mContext);ReloadDevicesOnMapBroadCast(mContext);
            }
            popNotification(mContext, "", mContext.getString(R.string.UserInvisibleToGroup)
                            .replace("(VAR1)", mAccountName).replace("(VAR2)", mGroupName),
                    AlarmItems[8], mDeviceID, mAccountName);
        } else if (AlarmItems[9].trim().equals("13")){
            // Type 13 marks the device visible again; the current selection is left as it is.
            String mDeviceID = AlarmItems[7].split(",")[0].trim();
            String mAccountName = AlarmItems[7].split(",")[1].trim();
            String mGroupID = AlarmItems[7].split(",")[2].trim();
            String mGroupName = AlarmItems[7].split(",")[3].trim();
            GlobalSession.Alarm_StampDate = AlarmItems[8].trim();
            if (Get_Active_Group(mContext).getID().trim().equalsIgnoreCase(mGroupID.trim())) {
                if (GlobalSession.mDevicesIDs == null) FillDevices(mContext);
                int index = GlobalSession.mDevicesIDs.indexOf(mDeviceID);
                if (index > -1) {GlobalSession.mDevicesIsLocationShared.set(index, true);}
                SaveDevices(mContext);ReloadDevicesOnMapBroadCast(mContext);
            }
            popNotification(mContext, "",
                    mContext.getString(R.string.UservisibleToGroup).replace("(VAR1)", mAccountName)
                            .replace("(VAR2)", mGroupName), AlarmItems[8], mDeviceID, mAccountName);
        } else if (AlarmItems[9].trim().equals("14")){
            // Type 14 payload is "oldImageId,newImageId". The device photo is updated when the old
            // id is found, and the old cached image and its index entry are deleted in every case.
            String mOldIMGID = AlarmItems[7].split(",")[0].trim();
            String mNewIMGID = AlarmItems[7].split(",")[1].trim();
            GlobalSession.Alarm_StampDate = AlarmItems[8].trim();
            if (GlobalSession.mDevicesPhotos == null) FillDevices(mContext);
            int index = GlobalSession.mDevicesPhotos.indexOf(mOldIMGID);
            if (index > -1) {
                GlobalSession.mDevicesPhotos.set(index,mNewIMGID);
                SaveDevices(mContext);}
            DeletePersonalIMG(mOldIMGID, mContext);ReloadDevicesOnMapBroadCast(mContext);
        } else if (AlarmItems[9].trim().equals("15")){
            // Type 15 only stores "version;mandatory" through NewVersionReleased; the prompt
            // appears on the next CheckNewerVersion call.
            String mVersionNo = AlarmItems[7].split(",")[0].trim();
            String mIsMandatory = AlarmItems[7].split(",")[1].trim();
            GlobalSession.Alarm_StampDate = AlarmItems[8].trim();
            NewVersionReleased(mContext, mVersionNo, mIsMandatory);
        } else if (AlarmItems[9].equals("-333")) {
            GlobalSession.mAlarmsList.clear();Save_Alarms(mContext);
        }
    }
    // One save after the loop persists the status, the latest stamp date and the alarm list
    // together.
    Save_Alarms(mContext);
}else if (status.trim().equals("1")) {GlobalSession.ActiveStatus = 1;Save_Alarms(mContext);}
        }catch (Exception e){
            // Any failure is recorded with code 1245 and the in-memory alarm list is emptied,
            // while MCLALARM keeps its last saved content until the next Save_Alarms.
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();mDBAdapter.addError(e.getMessage(), 1245);mDBAdapter.close();
            }catch(Exception x){}GlobalSession.mAlarmsList.clear();
        }

    }
    /**
     * Sends a local broadcast with no extras; receivers registered for
     * GET_FASTEST_LOCATION_BROADCAST_ACTION react to it.
     */
    public static void GetFastestLocationBroadCast(Context mContext){
        Intent localIntent = new Intent(GET_FASTEST_LOCATION_BROADCAST_ACTION); LocalBroadcastManager
                .getInstance(mContext.getApplicationContext()).sendBroadcast(localIntent);
    }
    /**
     * The same reload action is sent by three helpers; receivers tell them apart by the boolean
     * extras "ReceivedAlarm", "GroupID", or the absence of both.
     */
    public static void NewNotificationReloadDevicesOnMapBroadCast(Context mContext) {
        Intent localIntent = new Intent(RELOAD_DEVICES_ON_MAP_BROADCAST_ACTION);
        localIntent.putExtra("ReceivedAlarm", true);
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(localIntent);
    }
    public static void ReloadDevicesOnMapBroadCast(Context mContext) {
        Intent localIntent = new Intent(RELOAD_DEVICES_ON_MAP_BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(localIntent);
    }
    public static void SelectAnotherGroupBroadCast(Context mContext) {
        Intent localIntent = new Intent(RELOAD_DEVICES_ON_MAP_BROADCAST_ACTION);
        localIntent.putExtra("GroupID", true);
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(localIntent);
    }
    /**
     * Receivers read IsConnectedToInternet; true here and false in NotifyALLNoInternet, on the
     * same action.
     */
    public static void NotifyALLInternetBack(Context mContext) {
        Intent localIntent = new Intent(INTENET_STATUS_CHANGED_BROADCAST_ACTION);
        localIntent.putExtra("IsConnectedToInternet", true);
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(localIntent);
    }
    public static void NotifyALLNoInternet(Context mContext) {
        Intent localIntent = new Intent(INTENET_STATUS_CHANGED_BROADCAST_ACTION);
        localIntent.putExtra("IsConnectedToInternet", false);
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(localIntent);
    }

    /**
     * Posts to the UI thread, so it may be called from background work. The dialog is skipped when
     * the activity is finishing, because showing a window on it would fail; OK only dismisses.
     */
    public static void ErrorMessageDialog(final Activity activity) {
        try{
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if(!activity.isFinishing()){
                        new android.support.v7.app.AlertDialog.Builder(activity).setMessage(R.string.ConnectionFailed)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {}
                                }).show();
                    }
                }
            });
        } catch (Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(activity); mDBAdapter.open(); mDBAdapter.addError(e.getMessage(), 12443); mDBAdapter.close();
            }catch (Exception x){}
        }

    }
    /**
     * Ignores blank content. Otherwise it stores a NotificationClass with only time, title,
     * content and the device fields set (the rest ""), updates the four-line window, and refreshes
     * the inbox notification. Example window: [a,b,c,d] plus e becomes [b,c,d,e].
     */
    public static void popNotification(Context mContext, String mTitle,
                                       String mContents, String Time, String AboutDeviceID, String AboutDeviceName){
        try{
            if (mContents.trim().length()!=0){ NotificationClass notification = new NotificationClass();
                notification.AlarmTypeID = ""; notification.StartDate = ""; notification.EndDate = ""; notification.ZoneID = "";
                notification.Variable = ""; notification.AlarmName = ""; notification.AlarmTime = Time; notification.AlarmID = "";
                notification.Notif_Title = mTitle; notification.Notif_Content = mContents;
                notification.AboutDeviceID = AboutDeviceID; notification.AboutDeviceName = AboutDeviceName;
                notification.Latitude = ""; notification.Longitude = ""; notification.OccurredVariable = "";
                notification.DeviceID = ""; notification.PathName = ""; notification.Path = "";
                notification.Radius = ""; notification.Address = "";
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addNotification(notification); mDBAdapter.close();
                if (mNotificationsList.size() < 4){
                    mNotificationsList.add(mContents.trim());
                    mNotificationsCount += 1;
                } else{
                    mNotificationsList.set(0,mNotificationsList.get(1));
                    mNotificationsList.set(1,mNotificationsList.get(2));
                    mNotificationsList.set(2,mNotificationsList.get(3));
                    mNotificationsList.set(3, mContents.trim());
                    mNotificationsCount += 1;
                }
                sendInboxStyleNotification(mContext, mContents);
            }
        }catch(Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12426);mDBAdapter.close();}
            catch (Exception x){}}
    }
    /**
     * Requests updates for the local device, passing the current stamp date, the same value that
     * Set_Alarms advances with each processed record.
     */
    public static void GetUpdatedAlarms(Context mCtx){
        try{
            StartProgressMSG(mCtx);
            AsyncCallTasks mTask = new AsyncCallTasks(null); mTask.SetContext(mCtx);
            mTask.execute(GlobalSession.mLocalDeviceID , GlobalSession.Alarm_StampDate, "GetUpdatedAlarms");
        }catch (Exception e){
            DBAdapter mDBAdapter = new DBAdapter(mCtx);mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12414);mDBAdapter.close();}

    }
    /**
     * Returns false when a foreground-importance process lists this package, and true otherwise.
     */
    public static boolean isBackgroundRunning( Context context ) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        Toast.makeText(context, "foreground", Toast.LENGTH_LONG);
                        return false;}}}
        }
        Toast.makeText(context, "background", Toast.LENGTH_LONG);
        return true;
    }
    /**
     * Writes "status#stamp#" and then each alarm as nine ';' fields ended by '*', then cuts the
     * last character. With alarms this removes the final '*'; with none it removes the trailing
     * '#', e.g. ActiveStatus 1 and stamp "S" give "1#S", which GET_Alarms reads as having no alarm
     * section.
     */
    public static boolean Save_Alarms(Context mContext) {
        boolean done = false;
        try {
            FileOutputStream fOut = mContext.getApplicationContext().openFileOutput("MCLALARM", Context.MODE_PRIVATE);
            String WholeStr = "" + GlobalSession.ActiveStatus + "#" + GlobalSession.Alarm_StampDate + "#";
            for (int x = 0; x < GlobalSession.mAlarmsList.size(); x++) {
                WholeStr += GlobalSession.mAlarmsList.get(x).AlarmID + ";" + GlobalSession.mAlarmsList.get(x).AlarmTypeID +
                                    ";" + GlobalSession.mAlarmsList.get(x).Speed + ";" + GlobalSession.mAlarmsList.get(x).StartDate
                                    + ";" + GlobalSession.mAlarmsList.get(x).EndDate + ";"
                                    + GlobalSession.mAlarmsList.get(x).ZoneLat + ";" + GlobalSession.mAlarmsList.get(x).ZoneLong
                                    + ";" + GlobalSession.mAlarmsList.get(x).ZoneRadius + ";"
                        + GlobalSession.mAlarmsList.get(x).AlarmOccured + "*";
            }
            fOut.write(WholeStr.substring(0, WholeStr.length() - 1).getBytes()); fOut.close(); done = true;
        } catch(Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext);
                mDBAdapter.open(); mDBAdapter.addError(e.getMessage(), 1246);
                mDBAdapter.close();
            }catch (Exception x){}
            done = false;
        }
        return done;
    }
    /**
     * The encoding is inverted relative to the name: "1" means no login is needed and returns
     * false; any other content or a missing file returns true.
     */
    public static Boolean GETNeedLogin(Context mContext) {
        try { FileInputStream fin = mContext.openFileInput("MCLDL"); int c; String temp = "";
            while ((c = fin.read()) != -1) {temp = temp + Character.toString((char) c);}
            if (temp.trim().equalsIgnoreCase("1")) return false;
        } catch (Exception e) {return true;}
        return true;
    }
    /**
     * true is written as "0" and false as "1", matching GETNeedLogin.
     */
    public static boolean SaveNeedLogin(Boolean NeedLogin, Context mContext) {
        boolean done = false;
        try { FileOutputStream fOut = mContext.getApplicationContext().openFileOutput("MCLDL", Context.MODE_PRIVATE);
            fOut.write(NeedLogin ? "0".getBytes() : "1".getBytes()); fOut.close(); done = true;
        } catch(Exception e){ try{
            DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1247); mDBAdapter.close();
        }catch (Exception x){} }
        return done;
    }
    /**
     * Stores "user;password" in MCLUP; the sign-out paths pass two empty strings, leaving ";".
     */
    public static boolean SaveU_P(String UN, String PS, Context mContext) {
        boolean done = false;
        try { FileOutputStream fOut = mContext.getApplicationContext().openFileOutput("MCLUP", Context.MODE_PRIVATE);
            fOut.write((UN + ";" + PS).getBytes());
            fOut.close(); done = true;
        } catch(Exception e){ try{
            DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1247);
            mDBAdapter.close();
        }catch (Exception x){} }
        return done;
    }

    /**
     * Main info has the form "device:acc;phone:acc;phone...". Segments 1 through length-2
     * contribute the text after their first ';', so the last segment is left out. Example:
     * "D:a;111:b;222:c;333" gives ["111","222"]. With no phones the empty string makes substring
     * throw and null is returned.
     */
    public static String[] RetreiveEmergPhones(String mMainVals) {
        String[]  mPhones = null;
        String mAllPhones = "";
        try {
            String[] mMainItems = mMainVals.split(":");int i = 1;
            String mPhoneNo;
            while (i < mMainItems.length - 1) {
                // For a segment without ';', indexOf gives -1 and +1 gives 0, so the whole segment
                // is taken as the phone.
                mPhoneNo = mMainItems[i].substring(mMainItems[i].indexOf(";") + 1);
                if (!mPhoneNo.equals("")) mAllPhones += mPhoneNo + ";";
                i += 1;
            }
            mAllPhones = mAllPhones.substring(0, mAllPhones.length() - 1);
        }catch (Exception e){return mPhones;}
        if (!mAllPhones.equals("")){
        if (!mAllPhones.contains(";")){mPhones = new String[1]; mPhones[0] = mAllPhones;}
        else mPhones = mAllPhones.split(";");}
        return mPhones;
    }

    /**
     * Writes MCLID unless the text is "error:121" in any case, which is what readMainInfo returns
     * when reading fails, so a failed read written back cannot overwrite real data.
     */
    public static boolean SaveMainInfo(String mDevicesANDAccounts, Context mContext) {
        boolean saved = false;
        try{
            if (!mDevicesANDAccounts.equalsIgnoreCase("error:121")){
                FileOutputStream fOut = mContext.getApplicationContext().openFileOutput("MCLID",
                        Context.MODE_PRIVATE); fOut.write(mDevicesANDAccounts.getBytes()); fOut.close(); saved = true; }
        }catch (Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 1248); mDBAdapter.close();
            }catch (Exception x){}
        }
        return saved;
    }
    /**
     * Returns the trimmed MCLID text, or "Error:121" when the file cannot be read; callers that
     * split on ':' then see "Error" as segment 0.
     */
    public static String readMainInfo(Context mContext) {
        String mMainInfo = "Error:121";
        try{FileInputStream fin = mContext.openFileInput("MCLID");int c;String temp = "";
            while ((c = fin.read()) != -1) {temp = temp + Character.toString((char) c);}
            return temp.trim();
        }catch (Exception e){}
        return mMainInfo;
    }

    /**
     * Parses the epoch milliseconds as a long and formats them in UTC with English month and day
     * names. Example: ("0", "yyyy-MM-dd") gives "1970-01-01". A non-numeric input throws
     * NumberFormatException to the caller.
     */
    public static String getDate(String milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(Long.parseLong(milliSeconds));
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(calendar.getTime());
    }
    /**
     * Applies the status (as in Set_Alarms), then parses '#'-separated notification records of 20
     * ';' fields, builds display text per alarm type, stores each record with content in the
     * database, and posts one inbox notification. Returns the newest alarm time (field 6) found,
     * or "".
     */
    public static String processNotifications(Context mContext, String NotificationsList, String mActive){
        try{ if (mActive != null) {
            if (mActive.trim().equals("-500")){
                GlobalSession.ActiveStatus = 0; Save_Alarms(mContext); SaveNeedLogin(true, mContext);
                SaveU_P("", "", mContext); Clear_Active_Group(mContext);
                Save_Groups("", mContext); ((GlobalSession) mContext.getApplicationContext()).Reset();
            }else if(Utilities.isInteger(mActive.trim())){
                GlobalSession.ActiveStatus = Integer.parseInt(mActive.trim());Save_Alarms(mContext);
            }}}catch (Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage() + "-" + mActive, 12430); mDBAdapter.close();
            }catch (Exception x){
                try{
                    DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                    mDBAdapter.addError(x.getMessage(), 12411); mDBAdapter.close();}
                catch (Exception y){}
                // When recording the status error fails as well, the method stops here and returns
                // "" without touching the notifications.
                return "";
            }
        }

        String mNewestDate = "",mTitle , mContent;
        // One object is refilled for each record and inserted into the database after each fill.
        try{NotificationClass notification = new NotificationClass();
            mTitle = ""; mContent = "";
            if (!NotificationsList.trim().equalsIgnoreCase("error occured") && (NotificationsList.trim().length() > 0)){
                try{
                    if (NotificationsList.split("#").length > 0){
                        // The newest time is taken from the last record when its field 6 is longer
                        // than five characters; otherwise the first record's field 6 is tried.
                        if (NotificationsList.split("#")[NotificationsList.split("#").length-1] != null &&
                                NotificationsList.split("#")[NotificationsList.split("#").length-1].contains(";") &&
                        NotificationsList.split("#")[NotificationsList.split("#").length-1].split(";")[6].trim().length() > 5)
                            mNewestDate = NotificationsList.split("#")[NotificationsList.split("#").length-1].split(";")[6];
                        if (mNewestDate.trim().length() == 0 && NotificationsList.split("#")[0].split(";")[6].trim().length() > 5)
                            mNewestDate = NotificationsList.split("#")[0].split(";")[6];
                    }
                }catch (Exception e){
                    DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                    mDBAdapter.addError(e.getMessage()  + "-" + NotificationsList, 12432); mDBAdapter.close();
                }
                    ArrayList<NotificationClass> mNewNotifications = new ArrayList<>();
                    for (int mCounter = 0; mCounter < NotificationsList.split("#").length ; mCounter++){
                        String notifStr = NotificationsList.split("#")[mCounter];
                        mTitle = ""; mContent = "";
                        // Padding each ';' with spaces keeps trailing empty fields, which split
                        // would otherwise drop, so indices 0 to 19 exist even when the last fields
                        // are blank; the trim calls then restore "".
                        try{notifStr = notifStr.replace(";", " ; ");
                            notification.AlarmTypeID = notifStr.split(";")[0].trim();
                            notification.StartDate = notifStr.split(";")[1].trim();
                            notification.EndDate = notifStr.split(";")[2].trim();
                            notification.ZoneID = notifStr.split(";")[3].trim();
                            notification.Variable = notifStr.split(";")[4].trim();
                            notification.AlarmName = notifStr.split(";")[5].trim();
                            notification.AlarmTime = notifStr.split(";")[6].trim();
                            notification.AlarmID = notifStr.split(";")[7].trim();
                            notification.Notif_Title = notifStr.split(";")[8].trim();
                            notification.Notif_Content = notifStr.split(";")[9].trim();
                            notification.AboutDeviceID = notifStr.split(";")[10].trim();
                            notification.AboutDeviceName = notifStr.split(";")[11].trim();
                            notification.Latitude = notifStr.split(";")[12].trim();
                            notification.Longitude = notifStr.split(";")[13].trim();
                            notification.OccurredVariable = notifStr.split(";")[14].trim();
                            notification.DeviceID = notifStr.split(";")[15].trim();
                            notification.PathName = notifStr.split(";")[16].trim();
                            notification.Path = notifStr.split(";")[17].trim();
                            notification.Radius = notifStr.split(";")[18].trim();
                            notification.Address = notifStr.split(";")[19].trim();
                        }catch (Exception e){
                            DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                            mDBAdapter.addError(e.getMessage() + "-" + NotificationsList, 12437);
                            mDBAdapter.close();
                        }
                        try{
                            // Typed alarms are recognised by a type id that is not empty, "null"
                            // or "0"; any other record falls back to the server's own title and
                            // content when the content is non-empty.
                            if ((notification.AlarmTypeID.trim().length() > 0) && !notification.AlarmTypeID.trim().equalsIgnoreCase("null")
                                    && !notification.AlarmTypeID.trim().equalsIgnoreCase("0")) {
                                int alarmType = -1;
                                if (Utilities.isInteger(notification.AlarmTypeID.trim()))
                                    alarmType = Integer.parseInt(notification.AlarmTypeID.trim());
                                String deviceName = notification.AboutDeviceName;
                                // Speed content reads "<device> <SpeedAlarmContent> 80 <km>
                                // <greater> 60 <km>" for OccurredVariable 80 and Variable 60, and
                                // needs both values to be present.
                                if (alarmType == AlarmTypes.Speed.intValue()){
                                    if (notification.OccurredVariable.trim().length() > 0 && notification.Variable.trim().length() > 0){
                                        mTitle = mContext.getString(R.string.SpeedAlarmTitle);
                                        mContent = deviceName + " " + mContext.getString(R.string.SpeedAlarmContent) + " " + notification.OccurredVariable + " "
                                                + mContext.getString(R.string.SpeedAlarmKM) + " " + mContext.getString(R.string.SpeedAlarmGreater) + " " + notification.Variable + " " + mContext.getString(R.string.SpeedAlarmKM);
                                    }}
                                else if (alarmType == AlarmTypes.Leave_Zone.intValue()){
                                    if (notification.PathName.trim().length() > 0){
                                        mTitle = mContext.getString(R.string.LeftZoneAlarmTitle);
                                        mContent = deviceName + " " + mContext.getString(R.string.LeftZoneAlarmContent) + " " + notification.PathName;
                                    }}
                                else if (alarmType ==  AlarmTypes.Enter_Zone.intValue()){
                                    if (notification.PathName.trim().length() > 0){ mTitle = mContext.getString(R.string.EnteredZoneAlarmTitle);
                                        mContent = deviceName + " " + mContext.getString(R.string.EnteredZoneAlarmContent) + " " + notification.PathName;
                                    }}
                                else if (alarmType ==  AlarmTypes.Stopped.intValue()){ mTitle = mContext.getString(R.string.StoppedAlarmTitle);
                                    mContent = deviceName + " " + mContext.getString(R.string.StoppedAlarmContent);
                                } else if (alarmType ==  AlarmTypes.Moved.intValue()){ mTitle = mContext.getString(R.string.MovedAlarmTitle);
                                    mContent = deviceName + " " + mContext.getString(R.string.MovedAlarmContent);}
                            }else if (notification.Notif_Content.trim().length() > 0){mTitle = notification.Notif_Title.trim() ;
                                mContent = notification.Notif_Content.trim();
                            }
                        }catch (Exception e){
                            DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                            mDBAdapter.addError(e.getMessage() + "-" + notifStr, 12438); mDBAdapter.close();
                        }
                        // Only content longer than one character is stored and shown; the database
                        // row id returned by addNotification is copied onto the object.
                        if (mContent.trim().length() > 1){notification.Notif_Content = mContent; notification.Notif_Title = mTitle;
                            DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                            long mNotifID = mDBAdapter.addNotification(notification); mDBAdapter.close();
                            notification.Id = mNotifID + ""; mNewNotifications.add(notification);
                            try{
                                if (mNotificationsList.size() < 4){
                                    mNotificationsList.add(mContent.trim());
                                    mNotificationsCount += 1;
                                } else{
                                    mNotificationsList.set(0,mNotificationsList.get(1));
                                    mNotificationsList.set(1,mNotificationsList.get(2));
                                    mNotificationsList.set(2,mNotificationsList.get(3));
                                    mNotificationsList.set(3, mContent.trim());
                                    mNotificationsCount += 1;
                                }}catch (Exception e){
                                DBAdapter mDBAdapter2 = new DBAdapter(mContext); mDBAdapter2.open();
                                mDBAdapter2.addError(e.getMessage() +
                                        "-" + mNotificationsList.size(), 12439);mDBAdapter2.close();
                                }
                        }
                        }
                        // One inbox update after all records, showing the content of the last record.
                        try{if (mNotificationsCount > 0 && mNotificationsList.size() > 0)
                            sendInboxStyleNotification(mContext, mContent);
                        }catch (Exception e){
                            DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                            mDBAdapter.addError(e.getMessage() + "-" + mContent, 12440); mDBAdapter.close();
                        }
            }
        }catch(Exception e){
            try{
                DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 12411); mDBAdapter.close();}
            catch (Exception x){}
        }
        return mNewestDate;
    }
    /**
     * Runs only while the user is logged in. It broadcasts a map reload marked ReceivedAlarm, then
     * posts an inbox notification under the fixed id 12424, so each call replaces the previous
     * one; a tap opens NotificationsActivity with the "notification" extra.
     */
    public static void sendInboxStyleNotification(Context mContext, String mContent){
        String summary = "";
        try{
            if (!GETNeedLogin(mContext)){
                StaticFunctions.NewNotificationReloadDevicesOnMapBroadCast(mContext);
                Intent notificationIntent = new Intent(mContext, NotificationsActivity.class);
                notificationIntent.putExtra("notification", true);
                // CLEAR_TOP with SINGLE_TOP reuses an existing NotificationsActivity on top of the
                // stack instead of stacking a new copy.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 12424 , notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                summary = mNotificationsCount + " " + mContext.getString(R.string.NewAlarm);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setContentTitle
                        (mContext.getString(R.string.app_name)).setContentText(mContent).setSmallIcon(R.drawable.ic_icon);
                mBuilder.setContentIntent(pendingIntent); NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(mBuilder);
                int mCP = mNotificationsList.size() - 1;
                // Iterating from the last index shows the newest line first.
                while (mCP >= 0){inboxStyle.addLine(mNotificationsList.get(mCP)); mCP = mCP - 1;}
                if (mNotificationsList.size() > 0) inboxStyle.setSummaryText(summary);
                // Default vibration and sound are added to the built notification, and auto-cancel
                // removes it when tapped.
                Notification notification = inboxStyle.build(); notification.defaults |= Notification.DEFAULT_VIBRATE;notification.defaults |= Notification.DEFAULT_SOUND;
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);mBuilder.setSound(alarmSound);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                StaticFunctions.getNotificationManager(mContext).notify(12424, notification);}
        }catch (Exception e){ try{
            DBAdapter mDBAdapter = new DBAdapter(mContext); mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 12441); mDBAdapter.close();
        }catch (Exception x){} }
    }
    /**
     * Instance method, unlike the rest: it builds a PendingIntent for SplashScreenActivity with
     * request code 0 and no flags.
     */
    public PendingIntent getPendingIntent(Context mContext) {
        return PendingIntent.getActivity(mContext, 0, new Intent(mContext, SplashScreenActivity.class), 0);
    }
    /**
     * Shared lookup of the system NotificationManager, used by sendInboxStyleNotification.
     */
    public static NotificationManager getNotificationManager(Context mContext) {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
