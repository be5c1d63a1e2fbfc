/*
 * Starts MainService each time this receiver gets a broadcast, whatever the intent's action, and
 * logs any failure with code 1131 through DBAdapter.
 */
package de.welsaza.mo.pe.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.services.MainService;

public class ServicesRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            //Start Main Service
            Intent mService = new Intent(context, MainService.class);
            // If MainService is already running, startService does not create a second instance;
            // it delivers another start request to the existing one.
            context.startService(mService);

        } catch (Exception ex) {
            //Log
            DBAdapter mDBAdapter = new DBAdapter(context);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1131);
            mDBAdapter.close();
        }
    }
}
