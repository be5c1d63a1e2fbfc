package de.welsaza.mo.pe.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;

/**
 * Started by ServicesRestarterBroadcastReceiver (boot). Like the splash screen, it starts
 * LocationService when it is not running and re-arms the service reloader and keep-connected
 * alarms. It stays sticky: StaticFunctions.startMainService starts it only when it is not running.
 */
public class MainService extends Service {

	public MainService() {
	}

	public MainService(Context applicationContext) {
		super();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		try {
			//Start the Location Service if not running
			if (!LocationService.IS_RUNNING) {
				StaticFunctions.startLocationService(getApplicationContext());
			}

			//Re-arm the alarms (the reloader is armed only while LocationService is not running yet)
			StaticFunctions.ServiceReloaderAlarm(getApplicationContext());
			StaticFunctions.ServiceKeepConnectedAlarm(getApplicationContext());
		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(this);
			mDBAdapter.open();
			mDBAdapter.addError(e.getMessage(), 1501);
			mDBAdapter.close();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
