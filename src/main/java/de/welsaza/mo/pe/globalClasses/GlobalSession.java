/*
 * Keeps the app's session state in static fields on the Application subclass, so every component
 * in the process reads and writes the same values. These include the account and device IDs,
 * parallel lists describing the linked devices, the last known locations, GPS and send flags, and
 * the purchase status. Reset refills the identity fields and gives fresh device lists. ResetALL
 * returns every listed field to its starting value and empties all database tables. Failures in
 * either method are written to the database error log with a numeric code.
 */
package de.welsaza.mo.pe.globalClasses;

import android.app.Application;
import android.location.Location;

import de.welsaza.mo.pe.customClasses.AlarmTemplate;
import de.welsaza.mo.pe.customClasses.LocationTemplate;
import de.welsaza.mo.pe.db.DBAdapter;

import java.util.ArrayList;

public class GlobalSession extends Application
{
	public final int MaxNotificationsNoToKeepInDB = 300;
    public static String mAccountID;
	public static String mSelectedDeviceID;
	public static String mLocalDeviceID = "";
	public static int mMapUpdateRate = 300;
	public static ArrayList<String> mDevicesNames;
	/**
	 * This list and the names, photos and location-shared lists are reset together, so code that
	 * reads them by a shared index expects them to line up.
	 */
	public static ArrayList<String> mDevicesIDs;
	public static ArrayList<String> mDevicesPhotos;
	public static ArrayList<Boolean> mDevicesIsLocationShared;
	public static boolean isInternetConnected = true;
	public static Location previousBestLocation = null;
    public static Location previousBestLocation2 = null;
	public static Location CompareLocation;
	public static boolean mDisplayLocationAccurate = false;
	public static int mGPSSetting = 2;
	public static boolean SentStoppedStatus = false;
	public static Location previousNetworkLocation = null;
    public static Location previousNetworkLocation2 = null;
	public static boolean GPSProviderStatus = false;
	public static boolean GPSfrmStatus = false;
	public static long LastSendTime = 0;
	public static String Alarm_StampDate = "2010-06-06 12:00";
    /**
     * Read by the purchase fragments: 2 marks the no-ads purchase as active and 3 the premium one;
     * both resets set it to 0.
     */
    public static int ActiveStatus = 0;
    public static int BatteryLevel = -1;
    public static ArrayList<AlarmTemplate> mAlarmsList = new ArrayList<AlarmTemplate>();
    public static ArrayList<LocationTemplate> mMaintainGPSStatusList = new ArrayList<LocationTemplate>();
    public static int MovingStatus = 0;
    public static int ActionEndPointer = -1;


	
	/**
	 * Replaces the four device lists with new empty ones rather than clearing them, so any caller
	 * still holding an old list keeps its old contents. It then loads the local device ID and the
	 * account ID.
	 */
	public void Reset()
	{
		mSelectedDeviceID = "";
        mAccountID = "";
        mDevicesIDs = new ArrayList<String>();
        mDevicesNames = new ArrayList<String>();
        mDevicesPhotos = new ArrayList<String>();
        mDevicesIsLocationShared = new ArrayList<Boolean>();
        mMapUpdateRate = StaticFunctions.MINIMUM_MAP_UPDATE_RATE;

        // Each lookup has its own try block, so a failing device-ID lookup still lets the account
        // lookup run.
        try
        {
            mLocalDeviceID = StaticFunctions.FillDeviceID(this.getApplicationContext());
        }
        catch (Exception ex)
        {
            // The error is logged under code 11599, and mLocalDeviceID keeps whatever value it had
            // before.
            DBAdapter db = new DBAdapter(this);
            db.open();
            db.addError(ex.getMessage(), 11599);
            db.close();
        }
        try
        {
            // mAccountID was already set to "" above, so it stays empty if this lookup throws.
            mAccountID = StaticFunctions.GETAccount(this.getApplicationContext());
        }
        catch (Exception ex)
        {
            DBAdapter db = new DBAdapter(this);
            db.open();
            db.addError(ex.getMessage(), 1151);
            db.close();
        }
	}
	
	
	/**
	 * Resets the session to its starting state and wipes the database. Fields are reset in order
	 * inside a single try block, so an exception stops every later step, including the table wipe.
	 * Only the 1153 error entry is written in that case.
	 */
	public void ResetALL()
	{
	    try
	    {
            // Existing lists are cleared in place, so other code holding these references sees
            // them empty; a new list is made only when the field is null.
            if (mDevicesNames != null)
                mDevicesNames.clear();
            else
                mDevicesNames = new ArrayList<String>();

            if (mDevicesIDs != null)

                mDevicesIDs.clear();
            else
                mDevicesIDs = new ArrayList<String>();


            if (mDevicesPhotos != null)
                mDevicesPhotos.clear();
            else
                mDevicesPhotos = new ArrayList<String>();

            if (mDevicesIsLocationShared != null)
                mDevicesIsLocationShared.clear();
            else
                mDevicesIsLocationShared = new ArrayList<Boolean>();

            if (mAlarmsList != null)
                mAlarmsList.clear();
            else
                mAlarmsList = new ArrayList<AlarmTemplate>();

            if (mMaintainGPSStatusList != null)
                mMaintainGPSStatusList.clear();
            else
                mMaintainGPSStatusList = new ArrayList<LocationTemplate>();

            // These values match the field initializers, except mMapUpdateRate, which is set to
            // the StaticFunctions minimum rather than its initial literal; isInternetConnected is
            // left unchanged.
            mAccountID = "";
            mMapUpdateRate = StaticFunctions.MINIMUM_MAP_UPDATE_RATE;
            GPSfrmStatus = false;
            mSelectedDeviceID = "";
            mLocalDeviceID = "";
            previousBestLocation = null;
            previousBestLocation2 = null;
            CompareLocation = null;
            mDisplayLocationAccurate = false;
            mGPSSetting = 2;
            SentStoppedStatus = false;
            previousNetworkLocation = null;
            previousNetworkLocation2 = null;
            GPSProviderStatus = false;
            LastSendTime = 0;
            Alarm_StampDate = "2010-06-06 12:00";
            ActiveStatus = 0;
            BatteryLevel = -1;
            MovingStatus = 0;
            ActionEndPointer = -1;

            // The tables are cleared only after all in-memory fields have been reset.
            DBAdapter db = new DBAdapter(this);
            db.open();
            db.clearAllTables();
            db.close();
        }
        catch(Exception ex)
        {
            // A new adapter is opened here because the one made in the try block is out of scope.
            DBAdapter db = new DBAdapter(this);
            db.open();
            db.addError(ex.getMessage() , 1153);
            db.close();
        }
	}
	
	
}
