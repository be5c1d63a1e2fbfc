/*
 * Runs a repeating wake-up alarm that starts a battery update task each time it fires, but only
 * while the session's ActiveStatus is nonzero. SetAlarm clears any existing alarm and registers a
 * new one. CancelAlarm removes it. onReceive does the work under a partial wake lock each time the
 * alarm fires. Both SetAlarm and CancelAlarm build their PendingIntent from this class and KEY,
 * which is how the two calls refer to the same alarm. Each catch block writes the exception
 * message to the DBAdapter error log with its own code.
 */
package de.welsaza.mo.pe.broadcastReceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import de.welsaza.mo.pe.asynchronous.AsyncUpdateBatteryTasks;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;

public class Alarm_KeepConnectedService extends BroadcastReceiver {

	/**
	 * Request code used by both getBroadcast calls; changing it in only one method would leave
	 * CancelAlarm unable to match the alarm that SetAlarm registered.
	 */
	final int KEY = 21548900;

    @Override
    public void onReceive(Context context, Intent intent) {

		try {

			//Acquire the lock
			PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen may stay off, until it is
			// released at the end of onReceive.
			PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
			mWakeLock.acquire();

			// The inner try means a failure in the update work is logged with code 1216 and
			// control still reaches the wake lock release.
			try {
				StaticFunctions.Get_NotificationsStampDate(context);
				// The cast requires the application object to be a GlobalSession; any other type
				// throws here, and the inner catch logs it.
				GlobalSession mGlobalSession = (GlobalSession) context.getApplicationContext();
				// At zero the alarm still fires and takes the wake lock, but no task is started.
				if (mGlobalSession.ActiveStatus != 0) {
					AsyncUpdateBatteryTasks mTask2 = new AsyncUpdateBatteryTasks(null);
					mTask2.SetContext(context.getApplicationContext());
					// Passes the current battery value, the static GlobalSession.Alarm_StampDate
					// and the operation name as the task's three arguments.
					mTask2.execute(StaticFunctions.Get_Battery(context.getApplicationContext()),
							GlobalSession.Alarm_StampDate, "UpdateBattery_GetUpdated");
				}
			} catch (Exception ex1) {
				//Log
				DBAdapter mDBAdapter = new DBAdapter(context.getApplicationContext());
				mDBAdapter.open();
				mDBAdapter.addError(ex1.getMessage(), 1216);
				mDBAdapter.close();
			}

			//Release the lock
			mWakeLock.release();
        
		} catch (Exception ex) {
        	//Log error
			DBAdapter mDBAdapter = new DBAdapter(context);
			mDBAdapter.open();
			mDBAdapter.addError(ex.getMessage(), 1211);
			mDBAdapter.close();
       	}
    }

    public void SetAlarm(Context context) {

		try {

	    	//first we cancel running alarm
	    	CancelAlarm(context);
			
	    	//then creating a new one
      		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		Intent i = new Intent(context, Alarm_KeepConnectedService.class);
    		PendingIntent pi = PendingIntent.getBroadcast(context, KEY, i, 0);
    		// 1000 ms times 60 times 5 is 300000 ms, a five-minute repeat period.
    		int mStartIn = 1000 * 60 * 5; //Multiplikation mit 1000 und 60 um Intervall in Minuten umrechnen 
    		// With RTC_WAKEUP and the current time as the trigger, the first broadcast is due at
    		// once and each firing can wake the device.
    		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), mStartIn, pi);
		
    	} catch (Exception ex) {
     	   //Log error
			DBAdapter mDBAdapter = new DBAdapter(context);
			mDBAdapter.open();
			mDBAdapter.addError(ex.getMessage(), 1212);
			mDBAdapter.close();
		 }
    }

    public void CancelAlarm(Context context) {

		try {

			Intent intent = new Intent(context, Alarm_KeepConnectedService.class);
			PendingIntent sender = PendingIntent.getBroadcast(context, KEY, intent, 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(sender);
			
		} catch (Exception ex) {
			//Log error
			DBAdapter mDBAdapter = new DBAdapter(context);
			mDBAdapter.open();
			mDBAdapter.addError(ex.getMessage(), 1213);
			mDBAdapter.close();
		}
    }
}
