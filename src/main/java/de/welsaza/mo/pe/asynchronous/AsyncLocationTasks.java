/*
 * Uploads up to 200 stored processed locations to the location service in one bulk request, or the
 * single current location when none are stored, then acts on the server's reply. Callers set the
 * context, location, device ID and account ID before running, and work only happens when params[2]
 * is "SendFinalProcessedLocations2", so params needs at least three entries. A reply without
 * "-100" leads to pending alarms being sent as a notification, server alarms being stored and the
 * uploaded rows deleted. A reply with "-100" and "-500" wipes local data and forces a new login.
 * Failures are logged to the database error table, not thrown.
 */
package de.welsaza.mo.pe.asynchronous;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;

import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.services.Invoke_Service_Location;
import de.welsaza.mo.pe.utilities.Utilities;

import java.util.Locale;

public class AsyncLocationTasks extends AsyncTask<String, Void, Void> {
	
	
	private Context mContext;
	private Location mLocation;
	String mDeviceID = "";
	int mWebServiceAction;
	/**
	 * Both the fetch and the later deletes use this count, so the rows removed match the batch
	 * that was read.
	 */
	private int mBulkLocationCount = 200;
	String mResultText;
	String mAccountID = "";
	
	public void SetContext(Context context) {
		mContext = context;
	}
	
	public void SetLocation(Location loc) {
		mLocation = loc;
	}
	
	public void SetDeviceID(String DeviceID) {
		mDeviceID = DeviceID;
	}
	
	public void SetAccountID(String AccountID) {
		// A null account ID keeps the empty default, which skips the notification fetch at the
		// end.
		if(AccountID != null) {
			mAccountID = AccountID;	
		}
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {}
	
	@Override
	protected void onPostExecute(Void result) {}
	
	@Override
	protected void onPreExecute() {
		try {
			Boolean isConnected = Utilities.IsConnectedToInternet(mContext);
  	        // When offline, the progress message is ended and the task cancelled; the connectivity
  	        // flag is saved either way.
  	        if(!isConnected) {
  	           	StaticFunctions.EndProgressMSG();
  	           	this.cancel(true);
  	        }   
  	        Utilities.UpdateConnectedToInternet(mContext, isConnected);   
		} catch(Exception eE) {}
	}
	
	@Override
	protected Void doInBackground(String... params) {

		// The device ID is looked up only when no setter supplied one.
		if("".equals(mDeviceID)) {
			mDeviceID = StaticFunctions.FillDeviceID(mContext);
		}
		
		if(params[2].toString().equals("SendFinalProcessedLocations2")) {
			try {
				boolean mClearProcessedLocationDB = true;
				
				DBAdapter mDBAdapter = new DBAdapter(mContext);
				mDBAdapter.open();
				Cursor cursor = mDBAdapter.fetchTopProcessedLocations(mBulkLocationCount);
				String mBulkLocations = "";
				
				//Build the bulk location string; a new day starts a separate entry marked with "*"
				if(cursor != null){
					String Date;
					boolean mSeparateEntry; 
					String TimePeriod = "";
					cursor.moveToFirst();		
					try{
						while (!cursor.isAfterLast()) {
							// Column 5 is a long timestamp, formatted with the pattern "yyyy-MM-dd
							// hh:mm:ss aa" before it is compared or sent.
							Date = StaticFunctions.getDate(cursor.getLong(5) + "", "yyyy-MM-dd hh:mm:ss aa");
							mSeparateEntry = false;
							if(TimePeriod.equals("")) {
								mSeparateEntry = false;
							} else {
								// Only the day-of-month is compared: the first space-separated
								// token is split on "-" and index 2 taken, so "yyyy-MM-03"
								// followed by "yyyy-MM-04" gives "03" versus "04" and starts a
								// separate entry.
								if(Date.toLowerCase().split(" ")[0].split("-")[2].trim().equals(TimePeriod.toLowerCase().split(" ")[0].split("-")[2].trim())) {
									mSeparateEntry = false;
								} else {	
									mSeparateEntry = true;
								}
							}
							
							if(mSeparateEntry) {
								// Each record is columns 1 to 9 joined by ";" and ended by "#",
								// with the formatted date in place of column 5.
								mBulkLocations = mBulkLocations + "*" + cursor.getString(1) + ";" + cursor.getDouble(2) + ";" + cursor.getDouble(3) + ";" + cursor.getInt(4) + ";" 
									+ Date + ";"
									+ cursor.getDouble(6) + ";" + cursor.getDouble(7) + ";" + cursor.getDouble(8) + ";" + cursor.getInt(9) + "#";
							} else {
								mBulkLocations = mBulkLocations + cursor.getString(1) + ";" + cursor.getDouble(2) + ";" + cursor.getDouble(3) + ";" + cursor.getInt(4) + ";" 
										+ Date + ";"
										+ cursor.getDouble(6) + ";" + cursor.getDouble(7) + ";" + cursor.getDouble(8) + ";" + cursor.getInt(9) + "#";
							}
							// The previous row's date is kept so the next row can be compared with
							// it.
							TimePeriod = Date;
							
							cursor.moveToNext();
						}
					} catch (Exception e) {
						  // Rows built before the failure stay in the string and are still sent.
						  DBAdapter mDBAdapter1 = new DBAdapter(mContext);
						  mDBAdapter1.open();
						  mDBAdapter1.addError(e.getMessage(), 107137);
						  mDBAdapter1.close();
					}
		        }
				
				
				// With nothing stored, the current location is sent with provider "network" and
				// zeroed extra fields; the flag stops the later delete from removing rows that
				// were never sent.
				if(mBulkLocations.trim().length() == 0) {
					mClearProcessedLocationDB = false;
					
					mBulkLocations = "network;" + String.valueOf(mLocation.getLatitude()) + ";" + String.valueOf(mLocation.getLongitude()) + ";" + String.valueOf(mLocation.getAccuracy()) + ";" + 
							StaticFunctions.getDate(mLocation.getTime() + "", "yyyy-MM-dd hh:mm:ss aa") + ";0;0;0;0#";
				}
				
				try {
					cursor.close();
				} catch (Exception eD) {
					
				}
				
				
				if(mBulkLocations != "") {
					
					mResultText = Invoke_Service_Location.SendBulkProcessedLocations_GetAlarmsV2(mDeviceID, mBulkLocations, GlobalSession.Alarm_StampDate);
		        	
					//Retry a limited number of times while the server reports an error
		        	int count = 0;
		        	// Retries while the reply contains "error occured"; count reaches 11 on the
		        	// eleventh retry and breaks, so at most twelve calls are made in all.
		        	while(mResultText.toLowerCase(Locale.US).contains("error occured")) {
		        		mResultText = Invoke_Service_Location.SendBulkProcessedLocations_GetAlarmsV2(mDeviceID, mBulkLocations, GlobalSession.Alarm_StampDate);
		        		count++;
		        		if(count > 10) {
		        			break;
		        		}
		        	}
		        	
		        	// The last send time advances only when the reply has neither "-100" nor
		        	// "error occured".
		        	if(!mResultText.toLowerCase(Locale.US).contains("-100")) {
		        		if(!mResultText.toLowerCase(Locale.US).contains("error occured")) {
		        			//Successful Operation
		        			GlobalSession.LastSendTime = mLocation.getTime();
		        		}
		        	}
	        	
				}
		        	
		        //Triggering the alerts
		        //Checking that no error has happened
	        	if(!mResultText.toLowerCase(Locale.US).contains("-100")) {
	        		
	        		//Sending Notifications
					if(mDBAdapter.GetAlarmsCount() > 0) {
						cursor = mDBAdapter.fetchAllAlarms();
						if(cursor != null){
							try{
								cursor.moveToFirst();
								// Padding lets the trim check below tell whether any alarm text
								// was collected.
								String mAlarms = "    ";
								String IDSQuery = "  ";
								
								while (!cursor.isAfterLast()) {
									mAlarms = mAlarms + cursor.getString(1);
									// Each row adds " (_id = N ) or "; for id 7 the clause becomes
									// "(_id = 7 ) or ", and the trailing " or " is cut below.
									IDSQuery = IDSQuery + " (_id = " + cursor.getString(0) + " ) or ";
									cursor.moveToNext();
								}
								
								String Return = "";
								if(mAlarms.trim().length() > 0) {
									
									String []mLocalDevice_Name_Status = StaticFunctions.GetLocalDevice_ID_Name(mContext);
									
									// Without a local device name and status, the notification is
									// sent with empty strings for both.
									if(mLocalDevice_Name_Status == null) {
										Return = Invoke_Service_Location.SendNotification(mAlarms, "", "");	
									} else {
										Return = Invoke_Service_Location.SendNotification(mAlarms, mLocalDevice_Name_Status[0], mLocalDevice_Name_Status[1]);	
									}
								}
								
								// Alarms are marked only when the notification reply contains
								// "true", so failed sends are retried on a later run.
								if(Return.toLowerCase().contains("true")) {
									
									// Drops the last four characters, " or ", leaving a valid OR
									// chain such as "(_id = 7 )".
									IDSQuery = IDSQuery.substring(0, IDSQuery.length() - 4);
									if(IDSQuery.trim().length() > 3) {
										mDBAdapter.UpdateAlarmsStatus(IDSQuery);
									}
								}

							} catch(Exception eL) {
								DBAdapter mDBAdapter1 = new DBAdapter(mContext);
								mDBAdapter1.open();
								mDBAdapter1.addError(eL.getMessage(), 10782);
								mDBAdapter1.close();
							}
						}
				}        		
	        		
	        		
	        		//Store the alarms returned by the server
	        		try {
	        			// Any exception from storing alarms or deleting rows is ignored, so the
	        			// database is still closed below.
	        			StaticFunctions.Set_Alarms(mContext, mResultText);
	        			
	        			// Deletes the same number of rows that were fetched, and only when they
	        			// were actually sent rather than the fallback location and the server took them.
	        			if(mClearProcessedLocationDB && !mResultText.toLowerCase(Locale.US).contains("error occured")) {
	        				mDBAdapter.clearTopProcessedLocations(mBulkLocationCount);	
	        			}
	        		} catch(Exception eS) {}
	        		
	        					
	        	} else {
	        		
	        		//Server reports deactivation: reset local state and require login
		        	if(mResultText.toLowerCase(Locale.US).contains("-500")) {
		        		
		        		//Alarms
		        		mDBAdapter.clearAlarmsDatabase();
		        		// Deactivation clears alarms, the processed location batch, the saved
		        		// login and groups, then resets the application's global session.
		        		GlobalSession.ActiveStatus = 0;
				        StaticFunctions.Save_Alarms(mContext);
				         
				        //Processed Locations
				        mDBAdapter.clearTopProcessedLocations(mBulkLocationCount);
				        
				        //Saved Login
				        StaticFunctions.SaveNeedLogin(true, mContext);
					    StaticFunctions.SaveU_P("", "", mContext);
					    StaticFunctions.Clear_Active_Group(mContext);
					    
					    //remove saved Groups
					    StaticFunctions.Save_Groups("", mContext);
					    
					    //Reinitialize Global Variables
					    ((GlobalSession) mContext.getApplicationContext()).Reset();
					    
		        	}
		        	
	        	}
	        	
				
				//Close the Database
				mDBAdapter.close();
				
				
				//Getting The Recent Notification from the Web Application
				if(mAccountID.trim().length() > 0) {
					String NotificationsList = Invoke_Service_Location.GetUpdatedNotifications(mAccountID);
					// No active status is available on this path, so null is passed.
					String mActive = null;
					String mRecentNotificationDate = StaticFunctions.processNotifications(mContext, NotificationsList, mActive);
					
					//Update the server with the recent notification received
					if(mRecentNotificationDate.trim().length() > 0) {
						try
						{
							Invoke_Service_Location.UpdateDeliveredNotifications(mAccountID, mRecentNotificationDate.trim());
	
						} catch(Exception ef) {
							DBAdapter mDBAdapter2 = new DBAdapter(mContext);
						    mDBAdapter2.open();
						    mDBAdapter2.addError(ef.getMessage(), 10259);
						    mDBAdapter2.close();
						}
					}
				}
				
        	} catch(Exception eF) {
				 // Any failure in the upload path is logged with its own code in a fresh adapter.
				 DBAdapter mDBAdapter = new DBAdapter(mContext);
				   mDBAdapter.open();
				   mDBAdapter.addError(eF.getMessage(), 107130);
				   mDBAdapter.close();
			}
			
		}
		return null;
	}

}
