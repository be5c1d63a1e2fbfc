/*
 * Sends the values in params[0] and params[1] with the saved device and account IDs to the web
 * service, then parses the reply into an active status, notifications and optional alarms. Work
 * only happens when params[2] is "UpdateBattery_GetUpdated". The reply is read as
 * "active;notifications*alarms": alarms are stored, notifications are processed with the active
 * status, and the newest delivered notification date is reported back to the location service.
 * Failures are logged to the database error table.
 */
package de.welsaza.mo.pe.asynchronous;

import android.content.Context;
import android.os.AsyncTask;

import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.services.Invoke_Service_Location;
import de.welsaza.mo.pe.services.Invoke_WebService;
import de.welsaza.mo.pe.utilities.TasksCallback;

public class AsyncUpdateBatteryTasks extends AsyncTask<String, Void, Void> {
	private Context mContext;
	String mResultText = "";
	String mDeviceID = "";
	int mWebServiceAction;
	private int mBulkActionCount = 50;
	byte[] mImageByte = null;
	
	private TasksCallback mTasksCallBack;

	public  AsyncUpdateBatteryTasks(TasksCallback mCallBack) {
		mTasksCallBack = mCallBack;
	}
	
	public void setbyteArray(byte[] ImageByte) {
		mImageByte = ImageByte;
	}
	
	public void SetContext(Context context) {
		mContext = context;
	}
	
	public void SetDeviceID(String DeviceID) {
		mDeviceID = DeviceID;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {}
	
	@Override
	protected void onPostExecute(Void result) {}
	
	@Override
	protected void onPreExecute() {}
	
	@Override
	protected Void doInBackground(String... params) {
		if(params[2].toString().equals("UpdateBattery_GetUpdated")) {
			try {	
				
				String myDeviceID = StaticFunctions.FillDeviceID(mContext);
				String mAccountID = StaticFunctions.GETAccount(mContext);
				
				// Empty IDs and the values "0" or "-1" mean no usable device or account, so
				// nothing is sent.
				if (
					myDeviceID.trim().length() > 0 && 
					!myDeviceID.trim().equalsIgnoreCase("0") &&
					!myDeviceID.trim().equalsIgnoreCase("-1") &&
					
					mAccountID.trim().length() > 0 && 
					!mAccountID.trim().equalsIgnoreCase("0") &&
					!mAccountID.trim().equalsIgnoreCase("-1")
					) {
				
					mResultText = Invoke_WebService.UpdateBattery_GetUpdated(myDeviceID, mAccountID, params[0].toString(), params[1].toString());
				
					
					String NotificationsList = mResultText;
					
					//Split Active Status from the List
					String mActive = NotificationsList.split(";")[0];
					// Without a ";" indexOf returns -1, so substring(0) keeps the whole reply as
					// the notification list.
					NotificationsList = NotificationsList.substring(NotificationsList.indexOf(";") + 1);
					
					//Separate Alarms and Notifications
					if(NotificationsList.contains("*")) {
						// The "*" is escaped because split takes a regex; "abc*xyz" gives alarms
						// "xyz" and notifications "abc".
						String AlarmsList = NotificationsList.split("\\*")[1];
						NotificationsList =  NotificationsList.split("\\*")[0];
						StaticFunctions.Set_Alarms(mContext, AlarmsList);
					} 
					String mRecentNotificationDate = StaticFunctions.processNotifications(mContext, NotificationsList, mActive);
					
					//Update the server with the recent notification received
					if(mRecentNotificationDate.trim().length() > 0) {
						try
						{
							Invoke_Service_Location.UpdateDeliveredNotifications(mAccountID, mRecentNotificationDate.trim());

						} catch(Exception ef) {
							DBAdapter mDBAdapter2 = new DBAdapter(mContext);
						    mDBAdapter2.open();
						    mDBAdapter2.addError(ef.getMessage(), 11535);
						    mDBAdapter2.close();
						}
					}
					
				}
				
			} catch(Exception e) {
				DBAdapter mDBAdapter = new DBAdapter(mContext);
				mDBAdapter.open();
				mDBAdapter.addError(e.getMessage(), 11534);
				mDBAdapter.close();
			}
		}
		return null;
	}
}
