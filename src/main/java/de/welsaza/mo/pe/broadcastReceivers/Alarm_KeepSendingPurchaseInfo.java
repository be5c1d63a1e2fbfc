/*
 * Repeatedly starts a purchase insert task every 30 seconds until no stored purchase object is
 * found. SetAlarm clears and then registers a repeating wake-up alarm aimed at this receiver. Each
 * firing takes a partial wake lock. onReceive then either runs AsyncPurchaseTasks or, when
 * StaticFunctions returns null, calls CancelAlarm so the alarm stops itself. KEY ties SetAlarm and
 * CancelAlarm to the same PendingIntent. Each catch block logs its message through DBAdapter with
 * its own code.
 */
package de.welsaza.mo.pe.broadcastReceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import de.welsaza.mo.pe.asynchronous.AsyncPurchaseTasks;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;

public class Alarm_KeepSendingPurchaseInfo extends BroadcastReceiver {

	/**
	 * Shared by SetAlarm and CancelAlarm so both build a matching PendingIntent; if they differed,
	 * cancelling would miss the registered alarm.
	 */
	final int KEY = 31548900;

    @Override
    public void onReceive(Context context, Intent intent) {

		try {

			//Acquire the lock
			PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
			mWakeLock.acquire();

			// The inner try logs failures with code 1316 and still lets control reach the wake
			// lock release.
			try{
				//Check if there is a stored purchased item
				if(StaticFunctions.Get_Purchase_Item_Object(context.getApplicationContext()) != null){
					AsyncPurchaseTasks mTask2 = new AsyncPurchaseTasks(null);
					mTask2.SetContext(context.getApplicationContext());
					mTask2.execute("","","Insert_InAPPPurchase");
				} else{
					// Cancelling from inside onReceive stops all later firings, so SetAlarm must
					// be called again before any further attempts happen.
					this.CancelAlarm(context);
				}
			} catch (Exception ex1) {
				//Log
				DBAdapter mDBAdapter = new DBAdapter(context.getApplicationContext());
				mDBAdapter.open();
				mDBAdapter.addError(ex1.getMessage(), 1316);
				mDBAdapter.close();
			}

			//Release the lock
			mWakeLock.release();

		} catch (Exception ex) {
        	//Log error
			DBAdapter mDBAdapter = new DBAdapter(context);
			mDBAdapter.open();
			mDBAdapter.addError(ex.getMessage(), 1311);
			mDBAdapter.close();
       	}
    }

    public void SetAlarm(Context context) {

		try {

	    	//first we cancel running alarm
	    	CancelAlarm(context);
			
	    	//then creating a new one
      		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		Intent i = new Intent(context, Alarm_KeepSendingPurchaseInfo.class);
    		PendingIntent pi = PendingIntent.getBroadcast(context, KEY, i, 0);
    		// 1000 ms times 30 is 30000 ms between firings, with the first one due immediately.
    		int mStartIn = 1000 * 30; //Multiplikation mit 1000 um Intervall in Sekunden umrechnen
    		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), mStartIn, pi);
		
    	} catch (Exception ex) {
     	   //Log error
			DBAdapter mDBAdapter = new DBAdapter(context);
			mDBAdapter.open();
			mDBAdapter.addError(ex.getMessage(), 1312);
			mDBAdapter.close();
		 }
    }

    public void CancelAlarm(Context context) {

		try {

			Intent intent = new Intent(context, Alarm_KeepSendingPurchaseInfo.class);
			PendingIntent sender = PendingIntent.getBroadcast(context, KEY, intent, 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(sender);
			
		} catch (Exception ex) {
			//Log error
			DBAdapter mDBAdapter = new DBAdapter(context);
			mDBAdapter.open();
			mDBAdapter.addError(ex.getMessage(), 1313);
			mDBAdapter.close();
		}
    }
}
