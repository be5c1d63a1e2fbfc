package de.welsaza.mo.pe.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import de.welsaza.mo.pe.asynchronous.AsyncLocationTasks;
import de.welsaza.mo.pe.customClasses.AlarmTemplate;
import de.welsaza.mo.pe.customClasses.LocationClass;
import de.welsaza.mo.pe.customClasses.LocationTemplate;
import de.welsaza.mo.pe.customEnums.AlarmTypes;
import de.welsaza.mo.pe.customEnums.ConstantsClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;

import java.util.ArrayList;

/**
 * Tracks this device. Every fix of the providers allowed by GlobalSession.mGPSSetting (0 network,
 * 1 GPS, 2 both) is stored; a better fix becomes previousBestLocation and goes to open screens, and
 * one that moved farther than its accuracy from the last processed fix is stored as a processed
 * location and checked against the watched alarms. Every mMapUpdateRate seconds AsyncLocationTasks
 * uploads the processed locations, sends the triggered alarms and fetches the notifications.
 */
public class LocationService extends Service {

	public static boolean IS_RUNNING = false;

	// A fix this much newer than the best one replaces it even when it is less accurate.
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	// Above this many rows a location table is thinned (every second row is deleted).
	private static final int MAX_STORED_LOCATIONS = 1000;
	// AlarmOccured of a zone alarm: 0 not known yet, 1 inside, 2 outside, so only a change
	// triggers. AlarmOccured of a speed alarm is 1 while over the limit, so one alarm per excess.
	private static final int ZONE_INSIDE = 1;
	private static final int ZONE_OUTSIDE = 2;

	private LocationManager mLocationManager;
	private Handler mHandler;

	public LocationService() {
	}

	public LocationService(Context applicationContext) {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IS_RUNNING = true;
		try {
			//Saved GPS setting, and the watched alarms when nothing is loaded (after a reboot or a
			//killed process); the splash screen loads them itself
			StaticFunctions.GETGPSSettings(this);
			if (GlobalSession.ActiveStatus == 0 && GlobalSession.mAlarmsList.isEmpty()) {
				StaticFunctions.GET_Alarms(this);
			}
			SaveBatteryLevel();

			//Location updates
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			for (String mProvider : AllowedProviders()) {
				try {
					mLocationManager.requestLocationUpdates(mProvider, StaticFunctions.GET_LOCATION_RATE, 0, mLocationListener, Looper.getMainLooper());
				} catch (Exception e) {
					// No location permission or no such provider
					DBAdapter mDBAdapter = new DBAdapter(this);
					mDBAdapter.open();
					mDBAdapter.addError(e.getMessage(), 1402);
					mDBAdapter.close();
				}
			}

			//A screen without a fix asks for the fastest one (StaticFunctions.GetFastestLocationBroadCast)
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mFastestLocationReceiver,
					new IntentFilter(StaticFunctions.GET_FASTEST_LOCATION_BROADCAST_ACTION));

			//Upload at the map update rate
			mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(mSendLocations, GetSendRate());
		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(this);
			mDBAdapter.open();
			mDBAdapter.addError(e.getMessage(), 1401);
			mDBAdapter.close();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		IS_RUNNING = false;
		try {
			if (mHandler != null) {
				mHandler.removeCallbacks(mSendLocations);
			}
			if (mLocationManager != null) {
				mLocationManager.removeUpdates(mLocationListener);
			}
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mFastestLocationReceiver);
		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(this);
			mDBAdapter.open();
			mDBAdapter.addError(e.getMessage(), 1403);
			mDBAdapter.close();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			NewLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	};

	private final BroadcastReceiver mFastestLocationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The last known fixes are the fastest; they are shown, not stored.
				for (String mProvider : AllowedProviders()) {
					Location mLast = mLocationManager.getLastKnownLocation(mProvider);
					if (mLast != null && isBetterLocation(mLast, GlobalSession.previousBestLocation)) {
						GlobalSession.previousBestLocation = mLast;
						SendLocationToScreens(mLast);
					}
				}
			} catch (Exception e) {
				DBAdapter mDBAdapter = new DBAdapter(context);
				mDBAdapter.open();
				mDBAdapter.addError(e.getMessage(), 1404);
				mDBAdapter.close();
			}
		}
	};

	private final Runnable mSendLocations = new Runnable() {
		@Override
		public void run() {
			try {
				SaveBatteryLevel();

				// The task needs a fix (it is sent as a "network" record when no processed location
				// is stored) and a device id.
				String mDeviceID = StaticFunctions.FillDeviceID(getApplicationContext());
				if (GlobalSession.previousBestLocation != null && mDeviceID.trim().length() > 0) {
					AsyncLocationTasks mTask = new AsyncLocationTasks();
					mTask.SetContext(getApplicationContext());
					mTask.SetLocation(GlobalSession.previousBestLocation);
					mTask.SetDeviceID(mDeviceID);
					mTask.SetAccountID(StaticFunctions.GETAccount(getApplicationContext()));
					// params[0] and params[1] are not read; params[2] names the action.
					mTask.execute("", "", "SendFinalProcessedLocations2");
				}
			} catch (Exception e) {
				DBAdapter mDBAdapter = new DBAdapter(getApplicationContext());
				mDBAdapter.open();
				mDBAdapter.addError(e.getMessage(), 1405);
				mDBAdapter.close();
			}
			mHandler.postDelayed(this, GetSendRate());
		}
	};

	private void NewLocation(Location location) {
		DBAdapter mDBAdapter = new DBAdapter(this);
		mDBAdapter.open();
		try {
			//Every fix
			mDBAdapter.addLocation(location);
			if (mDBAdapter.GetLocationsCount() > MAX_STORED_LOCATIONS) {
				mDBAdapter.deleteLocationRows();
			}

			if (isBetterLocation(location, GlobalSession.previousBestLocation)) {
				GlobalSession.previousBestLocation = location;
				SendLocationToScreens(location);

				//Processed fix: the first one, then only when it moved farther than its accuracy
				Location mLast = GlobalSession.CompareLocation;
				if (mLast == null || location.distanceTo(mLast) > location.getAccuracy()) {
					LocationTemplate mFix = new LocationTemplate();
					mFix.location = location;
					mFix.Action = GlobalSession.MovingStatus;
					if (mLast != null) {
						// metres and seconds
						mFix.Distance = location.distanceTo(mLast);
						mFix.TimeDiff = Math.max(0, (location.getTime() - mLast.getTime()) / 1000.0);
					}
					// km/h, the unit of the speed alarms
					if (location.hasSpeed()) {
						mFix.Speed = location.getSpeed() * 3.6;
					} else if (mFix.TimeDiff > 0) {
						mFix.Speed = mFix.Distance / mFix.TimeDiff * 3.6;
					}
					mDBAdapter.addProcessedLocation(mFix);
					if (mDBAdapter.GetProcessedLocationsCount() > MAX_STORED_LOCATIONS) {
						mDBAdapter.deleteProcessedLocationRows();
					}
					GlobalSession.CompareLocation = location;

					CheckAlarms(mDBAdapter, mFix);
				}
			}
		} catch (Exception e) {
			mDBAdapter.addError(e.getMessage(), 1406);
		}
		mDBAdapter.close();
	}

	/**
	 * Records each watched alarm that the processed fix triggers. tbl_alarms rows are read back by
	 * AsyncLocationTasks, which sends the "name" of all unsent rows concatenated with no separator,
	 * so every record ends with '#':
	 * "<AlarmID>;<TypeID>;<lat>;<lon>;<occurredValue>;<yyyy-MM-dd HH:mm:ss UTC>#", where
	 * occurredValue is the speed in km/h for a speed alarm and 0 for a zone alarm.
	 */
	private void CheckAlarms(DBAdapter mDBAdapter, LocationTemplate mFix) {
		boolean mChanged = false;
		LocationClass mPoint = new LocationClass();
		mPoint.lat = String.valueOf(mFix.location.getLatitude());
		mPoint.lon = String.valueOf(mFix.location.getLongitude());
		String mTime = StaticFunctions.getDate(mFix.location.getTime() + "", "yyyy-MM-dd HH:mm:ss");

		for (AlarmTemplate mAlarm : new ArrayList<AlarmTemplate>(GlobalSession.mAlarmsList)) {
			String mValue = null;
			if (mAlarm.AlarmTypeID == AlarmTypes.Speed.intValue()) {
				int mOver = (mAlarm.Speed > 0 && mFix.Speed > mAlarm.Speed) ? 1 : 0;
				if (mOver != mAlarm.AlarmOccured) {
					if (mOver == 1) {
						mValue = String.valueOf(Math.round(mFix.Speed));
					}
					mAlarm.AlarmOccured = mOver;
					mChanged = true;
				}
			} else if ((mAlarm.AlarmTypeID == AlarmTypes.Enter_Zone.intValue() || mAlarm.AlarmTypeID == AlarmTypes.Leave_Zone.intValue())
					&& mAlarm.ZoneRadius > 0) {
				float[] mDistance = new float[1];
				Location.distanceBetween(mFix.location.getLatitude(), mFix.location.getLongitude(), mAlarm.ZoneLat, mAlarm.ZoneLong, mDistance);
				int mState = mDistance[0] <= mAlarm.ZoneRadius ? ZONE_INSIDE : ZONE_OUTSIDE;
				if (mState != mAlarm.AlarmOccured) {
					if ((mAlarm.AlarmOccured == ZONE_OUTSIDE && mAlarm.AlarmTypeID == AlarmTypes.Enter_Zone.intValue())
							|| (mAlarm.AlarmOccured == ZONE_INSIDE && mAlarm.AlarmTypeID == AlarmTypes.Leave_Zone.intValue())) {
						mValue = "0";
					}
					mAlarm.AlarmOccured = mState;
					mChanged = true;
				}
			}
			if (mValue != null) {
				mDBAdapter.addAlarm(mAlarm.AlarmID + ";" + mAlarm.AlarmTypeID + ";" + mPoint.lat + ";" + mPoint.lon + ";"
						+ mValue + ";" + mTime + "#", "0");
			}
		}

		//Keep the inside/over states (AlarmOccured) in MCLALARM
		if (mChanged) {
			StaticFunctions.Save_Alarms(this);
		}
	}

	// The extra is "lat;lon", as HomeActivity's location receiver reads it.
	private void SendLocationToScreens(Location location) {
		Intent localIntent = new Intent(ConstantsClass.location_receiver);
		localIntent.putExtra(ConstantsClass.location_message, location.getLatitude() + ";" + location.getLongitude());
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
	}

	// Battery percentage for the keep-connected job (file MCBAT), written when it changes.
	private void SaveBatteryLevel() {
		try {
			Intent mBattery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (mBattery != null) {
				int mLevel = mBattery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int mScale = mBattery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				if (mLevel >= 0 && mScale > 0) {
					int mPercent = mLevel * 100 / mScale;
					if (mPercent != GlobalSession.BatteryLevel && StaticFunctions.Save_Battery(String.valueOf(mPercent), this)) {
						GlobalSession.BatteryLevel = mPercent;
					}
				}
			}
		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(this);
			mDBAdapter.open();
			mDBAdapter.addError(e.getMessage(), 1407);
			mDBAdapter.close();
		}
	}

	private ArrayList<String> AllowedProviders() {
		ArrayList<String> mProviders = new ArrayList<String>();
		if (GlobalSession.mGPSSetting != 1) {
			mProviders.add(LocationManager.NETWORK_PROVIDER);
		}
		if (GlobalSession.mGPSSetting != 0) {
			mProviders.add(LocationManager.GPS_PROVIDER);
		}
		return mProviders;
	}

	private long GetSendRate() {
		return Math.max(GlobalSession.mMapUpdateRate, StaticFunctions.MINIMUM_MAP_UPDATE_RATE) * 1000L;
	}

	/**
	 * A newer fix wins unless it is less accurate, by more than 200 m or from another provider;
	 * a fix two minutes newer always wins and one two minutes older never does.
	 */
	private boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		if (timeDelta > TWO_MINUTES) {
			return true;
		} else if (timeDelta < -TWO_MINUTES) {
			return false;
		}
		float accuracyDelta = location.getAccuracy() - currentBestLocation.getAccuracy();
		boolean isSameProvider = location.getProvider() == null ? currentBestLocation.getProvider() == null
				: location.getProvider().equals(currentBestLocation.getProvider());
		if (accuracyDelta < 0) {
			return true;
		} else if (timeDelta > 0 && accuracyDelta == 0) {
			return true;
		} else if (timeDelta > 0 && accuracyDelta <= 200 && isSameProvider) {
			return true;
		}
		return false;
	}
}
