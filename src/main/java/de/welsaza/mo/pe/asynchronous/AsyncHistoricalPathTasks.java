/*
 * Fetches a device's historical path in the background for the action "GetHistoricalPath" and
 * passes the service reply to a TasksCallback. Before execute the caller sets the context and the
 * sought device id. It also passes two values at params 0 and 1, trimmed before use, and the
 * action name at index 2. The reply is delivered from doInBackground on the background thread.
 * Without a connection, onPreExecute ends the progress message and cancels the task.
 */
package de.welsaza.mo.pe.asynchronous;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import de.welsaza.mo.pe.customClasses.GroupClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.services.Invoke_Service_Historical_Path;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;

public class AsyncHistoricalPathTasks extends AsyncTask<String, Void, Void> {

    private Context mContext;
    private TasksCallback mTasksCallBack;
    int mWebServiceAction;
    String mResultText;
    String mSeekedDeviceID;
    String mAccountID = "";
    private int mBulkLocationCount = 200;
    private Location mLocation;


    /**
     * Leaves the callback null, so this form must not be used for a run that reaches the done
     * call.
     */
    public AsyncHistoricalPathTasks() {

    }

    public AsyncHistoricalPathTasks(TasksCallback mCallBack) {

        this.mTasksCallBack = mCallBack;
    }

    public void SetContext(Context context) {
        this.mContext = context;
    }

    public void SetSeekedDeviceID(String DeviceID) {
        this.mSeekedDeviceID = DeviceID;
    }

    /**
     * A null id keeps the previous value, which is "" by default.
     */
    public void SetAccountID(String AccountID) {
        if (AccountID != null) {
            this.mAccountID = AccountID;
        }
    }

    @Override
    protected Void doInBackground(String... params) {

        if (params[2].toString().equals("GetHistoricalPath")) {

            try{
									
					String ActiveGroupID = "-1";
					
					String localDeviceID = GlobalSession.mLocalDeviceID;
					// The active group is sent only when the sought device is another member's (the
					// server answers "-999" if it is hidden there); for this device, or with no
					// active group, "-1" is sent. The == test also covers both ids being null.
					if(!(mSeekedDeviceID == localDeviceID || (mSeekedDeviceID != null && mSeekedDeviceID.equals(localDeviceID)))){
						GroupClass grp = StaticFunctions.Get_Active_Group(mContext);
						if(grp != null){
							ActiveGroupID = grp.getID();
						}
					}
					// The reply is handed to the callback unchanged; the result of the service
					// call is not checked here.
					mResultText = Invoke_Service_Historical_Path.GetHistoricalPath(mContext, mSeekedDeviceID, params[0].toString().trim(), params[1].toString().trim(),ActiveGroupID);
					mTasksCallBack.done(mResultText, "GetHistoricalPath");
					
            }catch(Exception ex){

                // Any failure, including one from the callback itself, is only recorded in the
                // local error table; the callback is not told.
                DBAdapter mDBAdapter = new DBAdapter(mContext);
                mDBAdapter.open();
                mDBAdapter.addError(ex.getMessage(),1931);
                mDBAdapter.close();
            }


        }


        return null;
    }


    @Override
    protected void onPostExecute(Void result) {

    }

    /**
     * Same connection check as the other tasks in this package: with no connection, the progress
     * message ends and the task is cancelled before doInBackground.
     */
    @Override
    protected void onPreExecute() {
        Boolean isConnected;

        try {
            isConnected = Utilities.IsConnectedToInternet(mContext);
            if (!isConnected) {
                StaticFunctions.EndProgressMSG();
                this.cancel(true);
            }
            Utilities.UpdateConnectedToInternet(mContext, isConnected);

        } catch (Exception e) {

        }

    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

}
