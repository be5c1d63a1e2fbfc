/*
 * Turns a received broadcast into an in-app local broadcast. onReceive checks
 * Utilities.IsConnectedToInternet and sends the result under its own action, so components of this
 * app can register with LocalBroadcastManager to get it.
 */
package de.welsaza.mo.pe.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.utilities.Utilities;

public class InternetListener extends BroadcastReceiver {

    private String mDeviceID;
    public Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            Boolean IsConnected = Utilities.IsConnectedToInternet(context);
            // Listeners must register for this exact action string and read the Boolean extra
            // named IsConnectedToInternet.
            Intent localIntent = new Intent("de.welsaza.mo.pe.INTENET_STATUS_CHANGED");
            localIntent.putExtra("IsConnectedToInternet", IsConnected);
            // LocalBroadcastManager delivers only to receivers registered with it inside this
            // app's process, never to other apps.
            LocalBroadcastManager
                    .getInstance(context.getApplicationContext())
                    .sendBroadcast(localIntent);
        } catch (Exception ex) {
            //Log
            DBAdapter mDBAdapter = new DBAdapter(context);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1221);
            mDBAdapter.close();
        }
    }
}
