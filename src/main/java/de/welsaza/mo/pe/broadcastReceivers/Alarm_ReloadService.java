/*
 * Keeps LocationService running by firing a wake-up alarm every 1000 ms and starting the service
 * whenever its static IS_RUNNING flag reads false. SetAlarm cancels any existing alarm and
 * registers the repeating alarm again. CancelAlarm removes it. Both use request code 0, so their
 * PendingIntents match. Each firing holds a partial wake lock around the check.
 */
package de.welsaza.mo.pe.broadcastReceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.services.LocationService;

public class Alarm_ReloadService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

		try {

			//Acquire the lock
			PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
			mWakeLock.acquire();

			// Failures while starting the service are swallowed by the inner catch without
			// logging, so the wake lock is still released.
			try {
				//Start the Location Service if not running
				if(!LocationService.IS_RUNNING) {
					Intent mService = new Intent(context, LocationService.class);
					context.startService(mService);
				}
			} catch (Exception ex1) {
				//Ignored
			}


			//Release the lock
			mWakeLock.release();

		} catch (Exception ex) {
        	//Log error
			DBAdapter mDBAdapter = new DBAdapter(context);
			mDBAdapter.open();
			mDBAdapter.addError(ex.getMessage(), 1001);
			mDBAdapter.close();
       	}
    }

    public void SetAlarm(Context context) {

		try {

	    	//first we cancel running alarm
	    	CancelAlarm(context);
			
	    	//then creating a new one
      		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		Intent i = new Intent(context, Alarm_ReloadService.class);
    		// Request code 0 must match the code used in CancelAlarm, or the cancel would not find
    		// this alarm.
    		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
    		// 1000 ms times 1 gives a one-second repeat period.
    		int mStartIn = 1000 * 1;
    		//Multiplikation mit 1000 und 1 um Intervall in Sekunden umrechnen 
    		
    		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), mStartIn, pi);
		
    	} catch (Exception ex) {
     	   //Log error
			DBAdapter mDBAdapter = new DBAdapter(context);
			mDBAdapter.open();
			mDBAdapter.addError(ex.getMessage(), 1002);
			mDBAdapter.close();
		 }
    }

    public void CancelAlarm(Context context) {

		try {

			Intent intent = new Intent(context, Alarm_ReloadService.class);
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(sender);
			
		} catch (Exception ex) {
			//Log error
			DBAdapter mDBAdapter = new DBAdapter(context);
			mDBAdapter.open();
			mDBAdapter.addError(ex.getMessage(), 1003);
			mDBAdapter.close();
		}
    }
}
