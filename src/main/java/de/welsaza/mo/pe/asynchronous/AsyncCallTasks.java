/*
 * Runs one network action per execution on a worker thread, chosen by the third string argument,
 * and hands each server reply to a TasksCallback as the text plus the action's name. Before any
 * action runs, the task checks connectivity and cancels itself when offline. In the background it
 * first fills in the device ID if needed, then uploads any errors queued in the local database.
 * After that it runs the one matching branch, which is an SOS or location SMS, an alarm or
 * notification sync, or one of many account, group, zone and device requests. Most failures are
 * written back to that same local error table under a numeric code.
 */
package de.welsaza.mo.pe.asynchronous;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.telephony.SmsManager;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.services.Invoke_Service_Location;
import de.welsaza.mo.pe.services.Invoke_WebService;
import de.welsaza.mo.pe.services.LocationService;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Callers construct it with a callback, call SetContext, and may call SetDeviceID or setbyteArray,
 * all before execute. execute takes at least three strings: params[0] and params[1] carry the
 * action's data, often as ';'-separated fields, and params[2] names the action. onPostExecute does
 * nothing, so results reach the caller only through mTasksCallBack.done, which is invoked from
 * doInBackground and therefore runs on the worker thread, not the UI thread.
 */
public class AsyncCallTasks extends AsyncTask<String, Void, Void> {
	/**
	 * mResultText holds the most recent server reply and is shared by the error upload at the
	 * start of doInBackground and by the chosen branch. A branch that skips its request can
	 * therefore still see the error-upload reply or the initial "". An empty mDeviceID makes
	 * doInBackground look the ID up first.
	 */
	String mResultText = "", mDeviceID = "";

	/**
	 * Needed by onPreExecute, doInBackground and the geocoder, so SetContext must come before
	 * execute.
	 */
	private Context mContext;

	/**
	 * Each branch of doInBackground sets this to a fixed number for its action. Some actions share
	 * a number.
	 */
	int mWebServiceAction;

	private TasksCallback mTasksCallBack;

	/**
	 * The SendLocationSMS branch trims the local action queue once it holds more than this many
	 * rows. The two SOS branches use a literal 100 instead.
	 */
	private int mBulkActionCount = 50;

	/**
	 * Photo bytes sent with CreateNewAccount and EditAccount. They stay null unless setbyteArray
	 * is called before execute.
	 */
	byte[] mImageByte = null;

	public AsyncCallTasks(TasksCallback mCallBack) {
		mTasksCallBack = mCallBack;
	}

	public void setbyteArray(byte[] ImageByte) {
		mImageByte = ImageByte;
	}

	public void SetContext(Context context) {
		mContext = context;
	}

	/**
	 * A non-empty ID given here skips the FillDeviceID lookup at the start of doInBackground.
	 */
	public void SetDeviceID(String DeviceID) {
		mDeviceID = DeviceID;
	}

	@Override
	protected void onPreExecute() {
		try {
			Boolean isConnected;
			// Runs on the calling thread before any background work, so mContext must already be
			// set.
			isConnected = Utilities.IsConnectedToInternet(mContext);
			if (!isConnected) {
				StaticFunctions.EndProgressMSG();
				// This runs before execute hands the task to its executor, so the task is marked
				// cancelled before doInBackground would start. The progress message is closed
				// first so the UI is not left waiting.
				cancel(true);
			}
			// The connectivity flag is stored whether the result is online or offline, so other
			// code reading it sees the latest state.
			Utilities.UpdateConnectedToInternet(mContext, isConnected);
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns null in every case. All output goes through mTasksCallBack.done or into local
	 * storage, and params[2] picks exactly one branch of the if-else chain. An unknown action name
	 * runs only the shared device ID and error upload steps.
	 */
	@Override
	protected Void doInBackground(String... params) {

		DBAdapter mDBAdapter;

		try {
			// The ID found here is also copied into the application session, so later branches
			// that read mSession.mLocalDeviceID see the same value.
			if ("".equals(mDeviceID)) {
				mDeviceID = StaticFunctions.FillDeviceID(mContext);
				GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
				mSession.mLocalDeviceID = mDeviceID;
			}

		} catch (Exception ex) {
			// This is the logging pattern used throughout: open a DBAdapter, add the exception
			// message with a numeric code, then close it. The codes only tell the log sites apart.
			mDBAdapter = new DBAdapter(mContext);
			mDBAdapter.open();
			mDBAdapter.addError(ex.getMessage(), 10294);
			mDBAdapter.close();
		}

		try {

			// Flushes the local error table before any action runs. The flush happens on every
			// execution, even for actions unrelated to errors.
			mDBAdapter = new DBAdapter(mContext);
			mDBAdapter.open();
			Cursor mCursor = mDBAdapter.fetchAllErrors();
			String mErrorsList = "";
			if (mCursor != null) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					try {
						// Column 2 is the code and column 1 the message. A row with code 1021 and
						// message "timeout" adds "1021$*timeout$#". A row that fails to read is
						// skipped and does not stop the loop.
						mErrorsList += String.valueOf(mCursor.getInt(2)) + "$*" + mCursor.getString(1) + "$#";
					} catch (Exception ex) {
					}
					mCursor.moveToNext();
				}

				int AID = 0;
				int DID = 0;

				// A device ID that is not numeric, or is zero or negative, leaves DID at 0. For
				// example, "abc" throws inside the parse and is ignored.
				try {
					if (Integer.parseInt(mDeviceID) > 0)
						DID = Integer.parseInt(mDeviceID);
				} catch (Exception ex) {
				}

				try {
					GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
					if (Integer.parseInt(mSession.mAccountID) > 0)
						AID = Integer.parseInt(mSession.mAccountID);
				} catch (Exception ex) {
				}

				// The upload needs at least one positive ID. With IDs available but no errors
				// queued, the table is simply cleared. With neither ID, nothing is sent and
				// nothing is cleared.
				if (AID > 0 || DID > 0) {
					if (mErrorsList.trim().length() > 0)
						mResultText = Invoke_WebService.SendErrorsList(String.valueOf(DID), mErrorsList, String.valueOf(AID));
					else
						mDBAdapter.clearErrorsDatabase();
				}

				// Errors are removed only after a reply containing "true". mResultText starts as
				// "", so this check cannot pass unless SendErrorsList ran in this execution.
				if (mResultText.contains("true")) {
					mDBAdapter.clearErrorsDatabase();
				}
			}

			// A throw earlier in this block skips this close and lands in the empty catch below.
			mDBAdapter.close();

		} catch (Exception ex) {
		}

		// SOSSubmit texts a help message with the current position to the stored emergency
		// contacts. It then reports an "SOS_Requested" action to the server, or queues it locally
		// if the report fails.
		if (params[2].toString().equals("SOSSubmit")) {
			mWebServiceAction = 1;
			String mStatus = "0";
			double mLat = 0, mLon = 0;
			long mTimeStamp = 0;
			try {
				// If no best location has been recorded yet, the call throws and the catch sets
				// mLat to 0. That value triggers the database fallback below.
				mLat = GlobalSession.previousBestLocation.getLatitude();
				mLon = GlobalSession.previousBestLocation.getLongitude();

			} catch (Exception ex) {
				mLat = 0;
			}
			try {
				// Either coordinate being exactly 0 counts as "no fix". In that case the last
				// location saved in the database is parsed from its two string fields.
				if (mLat == 0 || mLon == 0) {
					DBAdapter mDBAdapter2 = new DBAdapter(mContext);
					mDBAdapter2.open();
					String[] mLatLon = mDBAdapter2.returnLastLocation();
					mLat = Double.parseDouble(mLatLon[0]);
					mLon = Double.parseDouble(mLatLon[1]);

					mDBAdapter2.close();

				}

				// The link carries the latitude, longitude and device ID as query parameters. A
				// double prints in Java's default form, for example 52.52.
				String mMessageTextContent = "HELP!!!! I am in Location at http://www.location-viewer.example/Loc.html?lat=" + mLat + "&lon="
						+ mLon + "&i=" + mDeviceID;
				SmsManager smgr = SmsManager.getDefault();
				String[] mPhones = StaticFunctions.RetreiveEmergPhones(StaticFunctions.readMainInfo(mContext));
				// Reads exactly three entries from the emergency phone list and skips empty ones.
				// Fewer than three entries make index access throw into the catch below, so the
				// status stays "0".
				for (int i = 0; i < 3; i++) {
					if (!mPhones[i].equals(""))
						smgr.sendTextMessage(mPhones[i], null, mMessageTextContent, null, null);
				}
				// Status "1" and a real timestamp are set only after every SMS was handed to
				// SmsManager. Any earlier throw leaves status "0" and timestamp 0 for the report
				// below.
				mStatus = "1";
				Calendar cal = Calendar.getInstance();
				// Adds the zone and daylight-saving offsets to the UTC millis, giving local
				// wall-clock time as millis. In UTC+1 with DST in effect, 3,600,000 plus 3,600,000
				// ms are added.
				int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
				mTimeStamp = cal.getTimeInMillis() + offset;
			} catch (Exception ex) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(ex.getMessage(), 1021);
				mDBAdapter2.close();
			}
			try {
				// Reported whatever the SMS outcome was, so the server also learns of failed
				// attempts through status "0".
				mResultText = Invoke_WebService.InsertAction(mDeviceID, "SOS_Requested", String.valueOf(mTimeStamp), mStatus, "");
			} catch (Exception ex) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(ex.getMessage(), 1022);
				mDBAdapter2.close();
			}
			try {
				// A reply containing "true", compared case-insensitively, means the server is
				// reachable. Actions queued during earlier failures are then resent, using columns
				// 1 to 4 as name, timestamp, status and extra text.
				if (mResultText.toLowerCase(Locale.US).contains("true")) {
					DBAdapter mdb = new DBAdapter(mContext);
					mdb.open();
					Cursor mCursor = mdb.fetchAllActions();
					if (mCursor != null) {
						mCursor.moveToFirst();
						while (!mCursor.isAfterLast()) {
							try {
								mResultText = Invoke_WebService.InsertAction(mDeviceID, mCursor.getString(1),
										String.valueOf(mCursor.getInt(2)), String.valueOf(mCursor.getInt(3)), mCursor.getString(4));
							} catch (Exception ex) {

							}
							mCursor.moveToNext();
						}
					}
					// The queue is cleared after the loop even if individual resends threw,
					// because each resend's exception is swallowed inside the loop.
					mdb.clearActionsDatabase();
					mdb.close();
				} else {
					DBAdapter mdb = new DBAdapter(mContext);
					mdb.open();
					// When more than 100 actions are queued, deleteActionRows runs before the new
					// row is added. This keeps the queue from growing without limit while offline.
					if (mdb.GetActionsCount() > 100) {
						mdb.deleteActionRows();
					}
					mdb.addAction("SOS_Requested", String.valueOf(mTimeStamp), mStatus, "");
					mdb.close();
				}

			} catch (Exception ex2) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(ex2.getMessage(), 1023);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("SubmitSOSSMS")) {
			// SubmitSOSSMS repeats the SOSSubmit steps, with three differences. It sends one SMS
			// to the trimmed number in params[0]. Its text starts with a localized resource
			// string. Its link has no device ID.
			mWebServiceAction = 46;
			String mStatus = "0";
			double mLat = 0, mLon = 0;
			long mTimeStamp = 0;
			try {
				mLat = GlobalSession.previousBestLocation.getLatitude();
				mLon = GlobalSession.previousBestLocation.getLongitude();

			} catch (Exception ex) {
				mLat = 0;
			}
			try {
				if (mLat == 0 || mLon == 0) {
					DBAdapter mDBAdapter2 = new DBAdapter(mContext);
					mDBAdapter2.open();
					String[] mLatLon = mDBAdapter2.returnLastLocation();
					mLat = Double.parseDouble(mLatLon[0]);
					mLon = Double.parseDouble(mLatLon[1]);

					mDBAdapter2.close();

				}

				String mMessageTextContent = mContext.getString(R.string.SOSSMSContent) + "http://www.location-viewer.example/Loc.html?lat="
						+ mLat + "&lon=" + mLon;
				SmsManager smgr = SmsManager.getDefault();
				// Only this one recipient is used. The stored emergency contacts are not read in
				// this branch.
				String PhoneNo = params[0].toString().trim();

				smgr.sendTextMessage(PhoneNo, null, mMessageTextContent, null, null);
				mStatus = "1";
				Calendar cal = Calendar.getInstance();
				int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
				mTimeStamp = cal.getTimeInMillis() + offset;
			} catch (Exception ex) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(ex.getMessage(), 10255);
				mDBAdapter2.close();
			}
			try {
				mResultText = Invoke_WebService.InsertAction(mDeviceID, "SOS_Requested", String.valueOf(mTimeStamp), mStatus, "");
			} catch (Exception ex) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(ex.getMessage(), 10256);
				mDBAdapter2.close();
			}
			try {
				if (mResultText.toLowerCase(Locale.US).contains("true")) {
					DBAdapter mdb = new DBAdapter(mContext);
					mdb.open();
					Cursor mCursor = mdb.fetchAllActions();
					if (mCursor != null) {
						mCursor.moveToFirst();
						while (!mCursor.isAfterLast()) {
							try {
								mResultText = Invoke_WebService.InsertAction(mDeviceID, mCursor.getString(1),
										String.valueOf(mCursor.getInt(2)), String.valueOf(mCursor.getInt(3)), mCursor.getString(4));
							} catch (Exception ex) {

							}
							mCursor.moveToNext();
						}
					}
					mdb.clearActionsDatabase();
					mdb.close();
				} else {
					DBAdapter mdb = new DBAdapter(mContext);
					mdb.open();
					if (mdb.GetActionsCount() > 100) {
						mdb.deleteActionRows();
					}
					mdb.addAction("SOS_Requested", String.valueOf(mTimeStamp), mStatus, "");
					mdb.close();
				}

			} catch (Exception ex2) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(ex2.getMessage(), 10257);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("GetUpdatedAlarms")) {
			try {
				// Skips the request when params[0] is blank or "-1". params[0] and params[1] are
				// passed straight to GetUpdatedAlarms.
				if (!params[0].toString().trim().equalsIgnoreCase("-1") && params[0].toString().trim().length() > 0) {
					mResultText = Invoke_WebService.GetUpdatedAlarms(params[0].toString(), params[1].toString());
					try {
						StaticFunctions.Set_Alarms(mContext, mResultText);
					} catch (Exception ex) {
						// If applying the alarms fails, mResultText is reset to "". No error is
						// logged for that case.
						mResultText = "";
					}

				}
			} catch (Exception ex) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(ex.getMessage(), 1027);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("UpdateBattery_GetUpdated")) {
			try {
				GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
				// These locals hide the field mDeviceID. This branch uses the session's IDs, not
				// the one resolved at the start of doInBackground.
				String mDeviceID = mSession.mLocalDeviceID;
				String mAccountID = mSession.mAccountID;
				// Both IDs must be non-blank and must not be "0" or "-1" after trimming. Otherwise
				// no request is made and nothing is logged.
				if (mDeviceID.trim().length() > 0 && !mDeviceID.trim().equalsIgnoreCase("0") && !mDeviceID.trim().equalsIgnoreCase("-1")
						&& mAccountID.trim().length() > 0 && !mAccountID.trim().equalsIgnoreCase("0")
						&& !mAccountID.trim().equalsIgnoreCase("-1")) {
					mResultText = Invoke_WebService.UpdateBattery_GetUpdated(mDeviceID, mAccountID, params[0].toString(),
							params[1].toString());
					String NotificationsList = mResultText;
					// The reply has the form "active;notifications" with an optional "*alarms"
					// suffix. For "1;N1*A1", mActive is "1", the alarms "A1" go to Set_Alarms, and
					// "N1" goes to processNotifications. If there is no ';', indexOf returns -1,
					// so the whole reply is kept as the notification list.
					String mActive = NotificationsList.split(";")[0];
					NotificationsList = NotificationsList.substring(NotificationsList.indexOf(";") + 1);
					if (NotificationsList.contains("*")) {
						String AlarmsList = (NotificationsList.split("\\*")[1]);
						NotificationsList = (NotificationsList.split("\\*")[0]);
						StaticFunctions.Set_Alarms(mContext, AlarmsList);
					}
					// processNotifications returns the newest notification date it handled. When
					// that date is non-blank it is sent back to the server as the delivered
					// marker.
					String mRecentNotificationDate = StaticFunctions.processNotifications(mContext, NotificationsList, mActive);
					if (mRecentNotificationDate.trim().length() > 0) {
						try {
							Invoke_Service_Location.UpdateDeliveredNotifications(mAccountID, mRecentNotificationDate.trim());
						} catch (Exception exy) {
							DBAdapter mDBAdapter2 = new DBAdapter(mContext);
							mDBAdapter2.open();
							mDBAdapter2.addError(exy.getMessage(), 10235);
							mDBAdapter2.close();
						}
					}

				}
			} catch (Exception ex) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(ex.getMessage(), 10234);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("SendLocationSMS")) {
			try {
				// SendLocationSMS texts a location link to params[0] and reports a
				// "Current_Location_Requested" action that carries the recipient number as its
				// extra text. Unlike the SOS branches, failures in the send and in the report are
				// swallowed without logging.
				mWebServiceAction = 2;
				String mStatus = "0";
				double mLat = 0, mLon = 0;
				long mTimeStamp = 0;
				try {
					mLat = GlobalSession.previousBestLocation.getLatitude();
					mLon = GlobalSession.previousBestLocation.getLongitude();

				} catch (Exception ex) {
					mLat = 0;
				}
				try {
					if (mLat == 0 || mLon == 0) {
						DBAdapter mDBAdapter2 = new DBAdapter(mContext);
						mDBAdapter2.open();
						String[] mLatLon = mDBAdapter2.returnLastLocation();
						mLat = Double.parseDouble(mLatLon[0]);
						mLon = Double.parseDouble(mLatLon[1]);

						mDBAdapter2.close();

					}

					String mMessageTextContent = "Check Location at http://www.location-viewer.example/Loc.html?lat=" + mLat + "&lon=" + mLon
							+ "&i=" + mDeviceID;
					SmsManager smgr = SmsManager.getDefault();

					smgr.sendTextMessage(params[0].toString(), null, mMessageTextContent, null, null);
					mStatus = "1";
					Calendar cal = Calendar.getInstance();
					int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
					mTimeStamp = cal.getTimeInMillis() + offset;
				} catch (Exception ex) {

				}
				try {

					// If this call throws, mResultText keeps whatever it held before, such as the
					// error-upload reply. That value then decides between the replay path and the
					// queue path below.
					mResultText = Invoke_WebService.InsertAction(mDeviceID, "Current_Location_Requested", String.valueOf(mTimeStamp),
							mStatus, params[0].toString());
				} catch (Exception ex) {

				}
				if (mResultText.toLowerCase(Locale.US).contains("true")) {
					DBAdapter mdb = new DBAdapter(mContext);
					mdb.open();
					Cursor mCursor = mdb.fetchAllActions();
					if (mCursor != null) {
						mCursor.moveToFirst();
						while (!mCursor.isAfterLast()) {
							try {
								mResultText = Invoke_WebService.InsertAction(mDeviceID, mCursor.getString(1),
										String.valueOf(mCursor.getInt(2)), String.valueOf(mCursor.getInt(3)), mCursor.getString(4));
							} catch (Exception ex) {

							}
							mCursor.moveToNext();
						}
					}
					mdb.clearActionsDatabase();
					mdb.close();
				} else {
					DBAdapter mdb = new DBAdapter(mContext);
					mdb.open();

					// This branch trims at mBulkActionCount, which is 50, rather than 100.
					if (mdb.GetActionsCount() > mBulkActionCount) {
						mdb.deleteActionRows();
					}
					mdb.addAction("Current_Location_Requested", String.valueOf(mTimeStamp), mStatus, params[0].toString());
					mdb.close();
				}
			} catch (Exception ex) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(ex.getMessage(), 1024);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("RegisterDevice")) {
			try {
				mWebServiceAction = 3;
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 1025);
				mDBAdapter2.close();
				return null;
			}
			try {
				// params[0] is "deviceId;deviceName;accountId" and params[1] is
				// "phone1;phone2;phone3". For "12;Tablet;34", DeviceID is "12", DeviceName is
				// "Tablet" and mAccountID is "34". A missing ';' makes substring throw, and that
				// exception is silently swallowed below.
				String mParams = params[0].toString();
				String DeviceID = mParams.substring(0, mParams.indexOf(";"));
				mParams = mParams.substring(mParams.indexOf(";") + 1);
				String DeviceName = mParams.substring(0, mParams.indexOf(";"));
				mParams = mParams.substring(mParams.indexOf(";") + 1);
				String mAccountID = mParams;
				mParams = params[1].toString();
				String EmergPhone1 = mParams.substring(0, mParams.indexOf(";"));
				mParams = mParams.substring(mParams.indexOf(";") + 1);
				String EmergPhone2 = mParams.substring(0, mParams.indexOf(";"));
				mParams = mParams.substring(mParams.indexOf(";") + 1);
				String EmergPhone3 = mParams;
				String DevicePhoneNumber = "";

				// The device phone number is always sent as "". The parsed DeviceID is not sent.
				mResultText = Invoke_WebService.RegisterDevice(DeviceName, DevicePhoneNumber, EmergPhone1, EmergPhone2, EmergPhone3,
						mAccountID);

				StaticFunctions.SaveMainInfo(mResultText, mContext);
				// The saved reply is read back to get the device ID. The location service starts
				// only when an ID was found.
				DeviceID = StaticFunctions.FillDeviceID(mContext);
				if (!DeviceID.equals("")) {
					mContext.startService(new Intent(mContext, LocationService.class));
				}
				// Reports "true" whether or not a device ID was found. If any earlier step throws,
				// no callback is made.
				mTasksCallBack.done("true", "RegisterDevice");
			} catch (Exception e) {

			}
		}

		else if (params[2].toString().equals("GenerateNewInvitationCode")) {
			mWebServiceAction = 31;
			try {
				mResultText = Invoke_WebService.GenerateNewInvitationCode(params[0].toString(), params[1].toString());
				// Like the other plain request branches, this passes the raw server reply with the
				// action name. On failure it only logs, so the caller gets no callback.
				mTasksCallBack.done(mResultText, "GenerateNewInvitationCode");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10240);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("GetGroupUsers")) {
			mWebServiceAction = 32;
			try {
				mResultText = Invoke_WebService.GetGroupUsers(params[0].toString());
				mTasksCallBack.done(mResultText, "GetGroupUsers");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10241);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("LeaveGroup")) {
			mWebServiceAction = 33;
			try {
				mResultText = Invoke_WebService.LeaveGroup(params[0].toString(), params[1].toString().split(";")[0],
						params[1].toString().split(";")[1]);
				// params[1] is "a;b" and both parts are sent. The second part is appended to the
				// reply so the callback can tell which entry was affected.
				mTasksCallBack.done(mResultText + ";" + params[1].toString().split(";")[1], "LeaveGroup");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10242);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("ConfirmedToJoinGrp")) {
			mWebServiceAction = 33;
			try {
				mResultText = Invoke_WebService.ConfirmedToJoinGrp(params[0].toString(), params[1].toString());
				mTasksCallBack.done(mResultText, "ConfirmedToJoinGrp");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10242);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("ChangeGroupName")) {
			mWebServiceAction = 34;
			try {
				mResultText = Invoke_WebService.ChangeGroupName(params[0].toString(), params[1].toString());
				mTasksCallBack.done(mResultText, "ChangeGroupName");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10243);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("SetLocationSharedWzGroup")) {
			mWebServiceAction = 35;
			try {
				// params[1] must have at least two ';'-separated fields. With fewer, index 1
				// throws and the exception is logged under this branch's code.
				mResultText = Invoke_WebService.SetLocationSharedWzGroup(params[0].toString(), params[1].toString().split(";")[0],
						params[1].toString().split(";")[1]);
				mTasksCallBack.done(mResultText, "SetLocationSharedWzGroup");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10244);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("SetGroupLocked4User")) {
			mWebServiceAction = 36;
			try {
				mResultText = Invoke_WebService.SetGroupLocked4User(params[0].toString(), params[1].toString().split(";")[0],
						params[1].toString().split(";")[1]);
				mTasksCallBack.done(mResultText, "SetGroupLocked4User");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10245);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("SetGroupAdmin")) {
			mWebServiceAction = 37;
			try {
				mResultText = Invoke_WebService.SetGroupAdmin(params[0].toString(), params[1].toString().split(";")[0],
						params[1].toString().split(";")[1]);
				mTasksCallBack.done(mResultText, "SetGroupAdmin");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10246);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("GetGroupInvitationCode")) {
			mWebServiceAction = 18;
			try {
				mResultText = Invoke_WebService.GetGroupInvitationCode(params[0].toString(), params[1].toString());
				mTasksCallBack.done(mResultText, "GetGroupInvitationCode");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10238);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("JoinGroupWithCode")) {
			mWebServiceAction = 30;
			try {
				mResultText = Invoke_WebService.JoinGroupWithCode(params[0].toString(), params[1].toString());
				mTasksCallBack.done(mResultText, "JoinGroupWithCode");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10239);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("GenerateNewGroupInvitationCode")) {
			mWebServiceAction = 30;
			try {
				mResultText = Invoke_WebService.GenerateNewGroupInvitationCode(params[0].toString(), params[1].toString());
				mTasksCallBack.done(mResultText, "GenerateNewGroupInvitationCode");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10239);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("GenerateInvitationCode")) {
			mWebServiceAction = 18;
			try {
				mResultText = Invoke_WebService.GenerateInvitationCode(params[0].toString(), params[1].toString());
				mTasksCallBack.done(mResultText, "GenerateInvitationCode");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10229);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("GetZonesByAccountID")) {
			mWebServiceAction = 21;
			try {
				GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
				String mAccountID = mSession.mAccountID;
				if (mAccountID.trim().length() > 0) {
					mResultText = Invoke_WebService.GetZonesByAccountID(mAccountID);
				}
				// If the session account ID is blank, no request is made, but the callback still
				// fires with the current mResultText. That may be "" or the error-upload reply.
				mTasksCallBack.done(mResultText, "GetZonesByAccountID");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10226);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("ConnectBothMobiles")) {
			mWebServiceAction = 20;
			try {
				GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
				String mAccountID = mSession.mAccountID;
				String mDeviceID = mSession.mLocalDeviceID;
				String mInvitationAccountID = params[0].toString();
				String mInvitationDeviceID = params[1].toString();
				if (mAccountID.trim().length() > 0 && mDeviceID.trim().length() > 0) {
					mResultText = Invoke_WebService.ConnectBothMobiles(mAccountID, mDeviceID, mInvitationAccountID, mInvitationDeviceID);
				}
				// Same rule as the zones branch. When either session ID is blank, the callback
				// gets the unchanged mResultText.
				mTasksCallBack.done(mResultText, "ConnectBothMobiles");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10224);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("ConnectWithInvitationCode")) {
			mWebServiceAction = 19;
			try {
				mResultText = Invoke_WebService.ConnectWithInvitationCode(params[0].toString());
				mTasksCallBack.done(mResultText, "ConnectWithInvitationCode");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10222);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("LoginWithThisNewDevice")) {
			mWebServiceAction = 17;
			try {
				String mEmail = params[0].toString();
				String mPass = params[1].toString();
				mResultText = Invoke_WebService.LoginWithThisNewDevice(mEmail, mPass);
				String mDevice = "", AccountID = "", AccountAPhone = "", PhoneID = "", UserName = "", Groups = "";
				// A reply can carry a group list before '*'. For "g*rest", Groups becomes "g" and
				// only "rest" is checked below.
				if (mResultText.contains("*")) {
					Groups = mResultText.split("\\*")[0];
					mResultText = mResultText.split("\\*")[1];
				}
				// "falsea" in any case is mapped to "Error:1". A reply that is neither "falsea"
				// nor contains ';' produces no callback at all.
				if (mResultText.toLowerCase(Locale.US).toString().equals("falsea")) {
					mTasksCallBack.done("Error:1", "LoginWithThisNewDevice");
				} else if (mResultText.contains(";")) {
					// Stored groups are wiped and replaced by a "-1" placeholder group, which is
					// also made active. The server's groups are then added after it.
					StaticFunctions.Save_Groups("", mContext);
					StaticFunctions.Add_Group("-1", mContext.getString(R.string.NoGroup), true, false, true,
							mContext.getApplicationContext());
					StaticFunctions.Save_Active_Group("-1", mContext.getString(R.string.NoGroup), true, false, true,
							mContext.getApplicationContext());
					// Groups are separated by ':' and each group is "id;name;flag;flag;flag". Each
					// flag is true only for the text "True" in any case. For example,
					// "7;Home;True;False;True:9;Work;False;False;False" adds two groups.
					if (Groups.contains(";")) {
						String[] groupsList = Groups.split(":");
						for (int pointer = 0; pointer < groupsList.length; pointer++) {
							String[] groupList = groupsList[pointer].split(";");
							StaticFunctions.Add_Group(groupList[0], groupList[1],
									groupList[2].equalsIgnoreCase("True") ? true : false, (groupList[3]
											.equalsIgnoreCase("True") ? true : false), (groupList[4]
											.equalsIgnoreCase("True") ? true : false), mContext);
						}
					}
					GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
					mSession.ResetALL();
					// The fields are account, device, phone and user name, in that order. For
					// "100;200;555;User1", main info is saved as "200:100;555", and 200 and User1
					// are added to the session device lists.
					String[] arr = mResultText.split(";");
					mDevice = arr[1].trim();
					AccountID = arr[0].trim();
					PhoneID = arr[2].trim();
					UserName = arr[3].trim();
					AccountAPhone = AccountID + ";" + PhoneID;
					StaticFunctions.SaveMainInfo(mDevice + ":" + AccountAPhone, mContext);
					// ResetALL may leave the device lists null. They are refilled before the add
					// calls below, which would otherwise throw.
					if (mSession.mDevicesIDs == null)
						StaticFunctions.FillDevices(mContext.getApplicationContext());
					mSession.mLocalDeviceID = mDevice;
					mSession.mAccountID = arr[0].trim();
					mSession.mDevicesIDs.add(mDevice);
					mSession.mDevicesNames.add(UserName);
					StaticFunctions.SaveDevices(mContext);
					StaticFunctions.SaveU_P(mEmail, mPass, mContext);
					StaticFunctions.SaveNeedLogin(false, mContext);
					StaticFunctions.SaveAccount(mSession.mAccountID, mContext);
					// These steps run in order: mark the session active, seed the alarms, then
					// start the location service and its two repeating alarms. The callback comes
					// last, after all state is saved.
					mSession.ActiveStatus = 1;
					StaticFunctions.Set_Alarms(mContext, "1");
					StaticFunctions.startLocationService(mContext);
					StaticFunctions.ServiceReloaderAlarm(mContext);
					StaticFunctions.ServiceKeepConnectedAlarm(mContext);
					mTasksCallBack.done(mResultText, "LoginWithThisNewDevice");

				}
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10221);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("LoginWithGroupANDGetGroups")) {
			mWebServiceAction = 47;
			try {
				GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
				// This writes the field mDeviceID. An empty session ID is sent as "0".
				mDeviceID = mSession.mLocalDeviceID;
				if ("".equals(mDeviceID))
					mDeviceID = "0";

				// params[0] is "x;y", and y is passed as the last argument. params[1] is split so
				// that its last character is sent separately. For example, "secret1" becomes
				// "secret" and "1".
				mResultText = Invoke_WebService.LoginWithGroupANDGetGroups(params[0].toString().split(";")[0],
						params[1].toString().substring(0, params[1].toString().length() - 1),
						params[1].toString().substring(params[1].toString().length() - 1), mDeviceID, params[0].toString().split(";")[1]);
				// The two known failure replies are turned into readable error strings. Any other
				// reply is passed through unchanged.
				if (mResultText.toLowerCase(Locale.US).toString().equals("falsea")) {
					mTasksCallBack.done("Error:1: Wrong Credentials", "LoginWithGroupANDGetGroups");
				} else if (mResultText.toLowerCase(Locale.US).toString().equals("falsek")) {
					mTasksCallBack.done("Error:2: Version Problem", "LoginWithGroupANDGetGroups");
				} else {

					mTasksCallBack.done(mResultText, "LoginWithGroupANDGetGroups");

				}
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10258);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("GetInAPPProducts")) {
			mWebServiceAction = 48;
			try {

				mResultText = Invoke_WebService.GetInAPPProducts(params[0].toString());
				mTasksCallBack.done(mResultText, "GetInAPPProducts");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10259);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("Insert_Feedback")) {
			mWebServiceAction = 49;
			try {
				String Message = params[0].toString();
				// The account ID comes from stored data, not from params. params[1] is
				// "type;rate".
				String AccountID = StaticFunctions.GETAccount(mContext);
				String MessageType = params[1].toString().split(";")[0];
				String Rate = params[1].toString().split(";")[1];
				mResultText = Invoke_WebService.Insert_Feedback(AccountID, MessageType, Message, Rate);
				mTasksCallBack.done(mResultText, "Insert_Feedback");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10260);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("LoginWithGroup")) {
			mWebServiceAction = 5;
			try {
				GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
				// Same ID handling and reply mapping as LoginWithGroupANDGetGroups, but with a
				// different service call.
				mDeviceID = mSession.mLocalDeviceID;
				if ("".equals(mDeviceID))
					mDeviceID = "0";

				mResultText = Invoke_WebService.LoginWithGroup(params[0].toString().split(";")[0],
						params[1].toString().substring(0, params[1].toString().length() - 1),
						params[1].toString().substring(params[1].toString().length() - 1), mDeviceID, params[0].toString().split(";")[1]);
				if (mResultText.toLowerCase(Locale.US).toString().equals("falsea")) {
					mTasksCallBack.done("Error:1: Wrong Credentials", "LoginWithGroup");
				} else if (mResultText.toLowerCase(Locale.US).toString().equals("falsek")) {
					mTasksCallBack.done("Error:2: Version Problem", "LoginWithGroup");
				} else {

					mTasksCallBack.done(mResultText, "LoginWithGroup");

				}
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10210);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("CreateNewAccount")) {
			mWebServiceAction = 6;
			try {
				String Email = "", Pass = "", Name = "", Phone = "", mMainInfo = "";
				// params[0] is "email;password", and the password is everything after the first
				// ';'. params[1] is "phone;name". The device ID is always sent as "0".
				Email = params[0].toString().substring(0, params[0].toString().indexOf(";"));
				Pass = params[0].toString().substring(params[0].toString().indexOf(";") + 1);
				Phone = params[1].toString().substring(0, params[1].toString().indexOf(";"));
				Name = params[1].toString().substring(params[1].toString().indexOf(";") + 1);
				String mDeviceID = "0";

				mResultText = Invoke_WebService.CreateNewAccountLangImg(Name, Email, Pass, Phone, mDeviceID,
						mContext.getString(R.string.app_resource_language), Locale.getDefault().getDisplayLanguage(), mImageByte,
						mContext.getString(R.string.defaultGroupName));
				if (mResultText.equalsIgnoreCase("Error occured")) {
					// Retries while the reply is "Error occured" in any case, up to four more
					// times, so there are at most five calls. Any other reply ends the retries at
					// once.
					for (int x = 0; mResultText.equalsIgnoreCase("Error occured") && x < 4; x++) {
						mResultText = Invoke_WebService.CreateNewAccountLangImg(Name, Email, Pass, Phone, mDeviceID,
								mContext.getString(R.string.app_resource_language), Locale.getDefault().getDisplayLanguage(), mImageByte,
								mContext.getString(R.string.defaultGroupName));
					}

				}
				if (mResultText.contains(";")) {
					// The group ID after the last ';' is split off first and re-appended at the
					// end. For the reply "100;200;5", the saved main info is "200:100;" plus
					// Phone, and the callback gets "100;200;5". The reply "100;5" leaves "100"
					// with no ';', so nothing is saved.
					String groupID = mResultText.substring(mResultText.lastIndexOf(";") + 1);
					mResultText = mResultText.substring(0, mResultText.lastIndexOf(";"));
					// mMainInfo is never filled in this branch, so the else-if path does the
					// saving.
					if (!mMainInfo.equals("") && !mMainInfo.contains("Error:121"))
						StaticFunctions.SaveMainInfo(mMainInfo.trim() + mResultText.substring(0, mResultText.indexOf(";") + 1) + Phone,
								mContext);
					else if (mResultText.contains(";")) {
						String mDevice = mResultText.substring(mResultText.indexOf(";") + 1);
						String AccountAPhone = mResultText.substring(0, mResultText.indexOf(";") + 1) + Phone;
						StaticFunctions.SaveMainInfo(mDevice + ":" + AccountAPhone, mContext);
					}
					mResultText = mResultText + ";" + groupID;
				}
				mTasksCallBack.done(mResultText, "CreateNewAccount");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10211);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("EditAccount")) {
			mWebServiceAction = 40;
			try {
				String Email = "", CurrentPass = "", NewPass = "", Name = "", Phone = "";
				Email = params[0].toString().substring(0, params[0].toString().indexOf(";"));
				// String.split drops trailing empty fields. An input such as "mail;;" yields one
				// element, so index 1 throws and the exception is logged with no callback. Blank
				// passwords therefore have to be sent as spaces, which the trim check below treats
				// as empty.
				CurrentPass = params[0].toString().split(";")[1];
				NewPass = params[0].toString().split(";")[2];
				Phone = params[1].toString().split(";")[0].trim();
				Name = params[1].toString().split(";")[1].trim();
				String Default = params[1].toString().split(";")[2].trim();
				String MemberPhotoID = "-1";
				GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
				if (mSession.mDevicesIDs == null)
					StaticFunctions.FillDevices(mContext.getApplicationContext());
				// A Default of "0" keeps the member's current photo ID. It is looked up at the
				// local device's position, because the device ID and photo lists are parallel by
				// index.
				if (Default.equalsIgnoreCase("0")) {
					ArrayList<String> mDevicesIDs = mSession.mDevicesIDs;
					int Index = mDevicesIDs.indexOf(mSession.mLocalDeviceID);
					MemberPhotoID = mSession.mDevicesPhotos.get(Index);
				}
				mResultText = Invoke_WebService.EditAccount(Name, Email, CurrentPass, NewPass, Phone,
						StaticFunctions.GETAccount(mContext), mImageByte, MemberPhotoID);
				if (mResultText.equalsIgnoreCase("Error occured")) {
					for (int x = 0; mResultText.equalsIgnoreCase("Error occured") && x < 4; x++) {
						mResultText = Invoke_WebService.EditAccount(Name, Email, CurrentPass, NewPass, Phone,
								StaticFunctions.GETAccount(mContext), mImageByte, MemberPhotoID);
					}

				}
				String mAction = "EditAccount";
				// A non-blank current password makes the callback report "EditAccountPassword"
				// instead of "EditAccount". The caller can use this to tell password changes
				// apart.
				if (CurrentPass.trim().length() > 0)
					mAction = "EditAccountPassword";

				mTasksCallBack.done(mResultText, mAction);
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10249);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("GetSharingLocation")) {
			mWebServiceAction = 41;
			try {
				mResultText = Invoke_WebService.GetSharingLocation(params[0].toString().trim());
				mTasksCallBack.done(mResultText, "GetSharingLocation");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10250);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("StartSharingLocation")) {
			mWebServiceAction = 42;
			try {
				String AccountID = params[0].toString().trim();
				String SharingSpan = params[1].toString().trim();
				mResultText = Invoke_WebService.StartSharingLocation(AccountID, SharingSpan);
				mTasksCallBack.done(mResultText, "StartSharingLocation");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10251);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("StopSharingLocation")) {
			mWebServiceAction = 43;
			try {
				mResultText = Invoke_WebService.StopSharingLocation(params[0].toString().trim());
				mTasksCallBack.done(mResultText, "StopSharingLocation");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10252);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("GetDeviceAddressForSOS")) {
			mWebServiceAction = 44;
			try {
				// If no best location has been recorded, this throws and the exception is logged,
				// so no callback is made.
				double mLat = GlobalSession.previousBestLocation.getLatitude();
				double mLong = GlobalSession.previousBestLocation.getLongitude();
				String GroupID = params[0].trim();
				String address = " ";

				try {
					address = getCompleteAddressString(mLat, mLong);
				} catch (Exception ef) {
				}

				// Any ';' in the address becomes ',', so the result splits into exactly four
				// fields: group, latitude, longitude, address. This is the layout the
				// SendSOSRequest branch reads from its params[0].
				mTasksCallBack.done(GroupID + ";" + mLat + ";" + mLong + ";" + address.replace(";", ","), "GetDeviceAddressForSOS");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10253);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("SendSOSRequest")) {
			mWebServiceAction = 45;
			try {
				String GroupID = params[0].trim().split(";")[0];
				String Lat = params[0].trim().split(";")[1];
				String Lon = params[0].trim().split(";")[2];
				String Address = " ";
				try {
					// The address field is optional. When it is missing, the index throws and
					// Address stays " ".
					Address = params[0].trim().split(";")[3];
				} catch (Exception ef) {

				}
				String AccountID = params[1].trim();
				mResultText = Invoke_WebService.SendSOSRequest(AccountID, Address, Lat, Lon, GroupID);
				mTasksCallBack.done(mResultText, "SendSOSRequest");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10254);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("ForgotPass")) {
			mWebServiceAction = 7;
			try {
				mResultText = Invoke_WebService.ForgotPass(params[0].toString());
				mTasksCallBack.done(mResultText, "ForgotPass");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10212);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("GetAccountByID")) {
			mWebServiceAction = 8;
			try {
				mResultText = Invoke_WebService.GetAccountByID(params[0].toString());
				mTasksCallBack.done(mResultText, "GetAccountByID");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10213);
				mDBAdapter2.close();
				// Unlike most branches, a failure still calls back with "", so the caller always
				// gets an answer.
				mTasksCallBack.done("", "GetAccountByID");
			}
		}

		else if (params[2].toString().equals("GetDeviceByID")) {
			mWebServiceAction = 9;
			try {
				mResultText = Invoke_WebService.GetDeviceByID(params[0].toString(), params[1].toString());
				mTasksCallBack.done(mResultText, "GetDeviceByID");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10214);
				mDBAdapter2.close();
				mTasksCallBack.done("", "GetDeviceByID");
			}
		}

		else if (params[2].toString().equals("UpdateAccount")) {
			mWebServiceAction = 10;
			try {
				// params[0] is "email;password;accountId", and the account ID is everything after
				// the second ';'. params[1] is "phone;name".
				String Full = params[0].toString();
				String Email = Full.substring(0, Full.indexOf(";"));
				Full = Full.substring(Full.indexOf(";") + 1);
				String Pass = Full.substring(0, Full.indexOf(";"));
				Full = Full.substring(Full.indexOf(";") + 1);
				String AccountID = Full;
				String Phone = params[1].toString().substring(0, params[1].toString().indexOf(";"));
				String Name = params[1].toString().substring(params[1].toString().indexOf(";") + 1);

				mResultText = Invoke_WebService.UpdateAccount(Name, Email, Pass, Phone, AccountID);
				mTasksCallBack.done(mResultText, "UpdateAccount");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10215);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("UpdateDevice")) {
			mWebServiceAction = 11;
			try {
				String mNameText = "", AccountID = "";
				// params[0] is "name;accountId" and params[1] is the device ID on its own.
				mNameText = params[0].toString().substring(0, params[0].toString().indexOf(";"));
				AccountID = params[0].toString().substring(params[0].toString().indexOf(";") + 1);
				String mDeviceID = params[1].toString();

				mResultText = Invoke_WebService.UpdateDevice(mNameText, mDeviceID, AccountID);
				mTasksCallBack.done(mResultText, "UpdateDevice");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10216);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("GetSpeedAlarmValue")) {
			mWebServiceAction = 28;
			try {
				String AccountID = params[0].toString().trim();
				String DeviceID = params[1].toString().trim();
				// params arrive as account then device, but the service takes device first.
				mResultText = Invoke_WebService.GetSpeedAlarmValue(DeviceID, AccountID);
				mTasksCallBack.done(mResultText, "GetSpeedAlarmValue");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10233);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("InsertNewGroup")) {
			mWebServiceAction = 29;
			try {
				GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
				String AccountID = mSession.mAccountID;
				String GroupName = params[0].toString().trim();
				// params[1] is "locked;shared". The account ID comes from the session.
				String IsLockedByPassword = params[1].toString().trim().split(";")[0];
				String IsLocationShared = params[1].toString().trim().split(";")[1];
				mResultText = Invoke_WebService.InsertNewGroup(GroupName, AccountID, IsLockedByPassword, IsLocationShared);
				mTasksCallBack.done(mResultText, "InsertNewGroup");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10237);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("UpdateDeviceAndSpeedAlarm")) {
			mWebServiceAction = 27;
			try {
				String mNameText = "", AccountID = "";
				mNameText = params[0].toString().substring(0, params[0].toString().indexOf(";"));
				AccountID = params[0].toString().substring(params[0].toString().indexOf(";") + 1);
				// params[1] is "deviceId;speed", and the speed is everything after the first ';'.
				String mDeviceID = params[1].toString().substring(0, params[1].toString().indexOf(";"));
				String Speed = params[1].toString().substring(params[1].toString().indexOf(";") + 1);

				mResultText = Invoke_WebService.UpdateDeviceAndSpeedAlarm(mNameText, mDeviceID, AccountID, Speed);
				mTasksCallBack.done(mResultText, "UpdateDeviceAndSpeedAlarm");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10232);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("DeleteDevice")) {
			mWebServiceAction = 12;
			try {
				mResultText = Invoke_WebService.DeleteDevice(params[0].toString(), params[1].toString());
				mTasksCallBack.done(mResultText, "DeleteDevice");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10217);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("DeleteZone")) {
			mWebServiceAction = 22;
			try {
				mResultText = Invoke_WebService.DeleteZone(params[0].toString(), params[1].toString());
				// The deleted zone's ID is appended so the callback can remove that entry.
				mTasksCallBack.done(mResultText + ";" + params[0].toString(), "DeleteZone");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10227);
				mDBAdapter2.close();
			}
		}

		// SaveZone
		else if (params[2].toString().equals("SaveZone")) {
			mWebServiceAction = 23;

			try {
				// params[0] is "id;name;address;radius" and params[1] is
				// "lat;lon#addEntered#removeEntered#addLeft#removeLeft". Because split drops
				// trailing empty fields, the last alarm field must be non-empty. Otherwise arr[4]
				// throws.
				String[] arr = params[0].split(";");
				String id = arr[0].trim();
				String name = arr[1].trim();
				String address = arr[2].trim();
				String radius = arr[3].trim();
				arr = params[1].split("#");
				// Converts "52.5;13.4" into "(52.5,13.4)" for the center argument.
				String center = "(" + arr[0].replace(";", ",") + ")";
				String mAddEnteredAlarms = arr[1].trim(), mRemoveEnteredAlarms = arr[2].trim();
				String mAddLeftAlarms = arr[3].trim(), mRemoveLeftAlarms = arr[4].trim();
				GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
				String mAccountID = mSession.mAccountID;
				mResultText = Invoke_WebService.SaveZone(id, name, address, radius, center, mAccountID, mAddEnteredAlarms,
						mRemoveEnteredAlarms, mAddLeftAlarms, mRemoveLeftAlarms);
				mTasksCallBack.done(mResultText, "SaveZone");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10227);
				mDBAdapter2.close();
			}
		}

		// GetAlarmsByAccountID
		else if (params[2].toString().equals("GetAlarmsByAccountID")) {
			mWebServiceAction = 24;
			try {

				GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
				String mAccountID = mSession.mAccountID;
				// Same rule as GetZonesByAccountID. A blank account skips the request but still
				// calls back with the unchanged mResultText.
				if (mAccountID.trim().length() > 0) {
					mResultText = Invoke_WebService.GetAlarmsByAccountID(mAccountID);
				}
				mTasksCallBack.done(mResultText, "GetAlarmsByAccountID");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10228);
				mDBAdapter2.close();
			}
		}

		// DeleteAlarm
		else if (params[2].toString().equals("DeleteAlarm")) {
			mWebServiceAction = 25;
			try {
				mResultText = Invoke_WebService.DeleteAlarm(params[0].toString(), params[1].toString());
				// The alarm ID is appended in the same way as for DeleteZone.
				mTasksCallBack.done(mResultText + ";" + params[0].toString(), "DeleteAlarm");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10230);
				mDBAdapter2.close();
			}
		}

		// GetZoneAlarms
		else if (params[2].toString().equals("GetZoneAlarms")) {
			mWebServiceAction = 26;
			try {

				GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
				String mAccountID = mSession.mAccountID;
				if (mAccountID.trim().length() > 0) {
					// Needs a non-blank session account, and params[0] is passed as the second
					// argument.
					mResultText = Invoke_WebService.GetZoneAlarms(mAccountID, params[0].toString());
				}
				mTasksCallBack.done(mResultText, "GetZoneAlarms");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10231);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("DeleteDeviceConnection")) {
			mWebServiceAction = 12;
			try {
				mResultText = Invoke_WebService.DeleteDeviceConnection(params[0].toString(), params[1].toString());
				// The first parameter is appended in the same way as for DeleteZone.
				mTasksCallBack.done(mResultText + ";" + params[0].toString(), "DeleteDeviceConnection");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10225);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("RegisterDeviceToAccount")) {
			mWebServiceAction = 13;
			try {
				String AccountEmail = "", DeviceName = "", DevicePhoneNumber = "", mMainInfo = "";
				AccountEmail = params[0].toString();
				// params[0] is the account e-mail and params[1] is "name;phone".
				DeviceName = params[1].toString().substring(0, params[1].toString().indexOf(";"));
				DevicePhoneNumber = params[1].toString().substring(params[1].toString().indexOf(";") + 1);

				try {
					mMainInfo = StaticFunctions.readMainInfo(mContext);
				} catch (Exception ex) {

				}
				String mDeviceID;
				// Stored main info starts with the device ID before ':'. The device ID is sent as
				// "0" when nothing is stored or the stored text contains "Error:121".
				if (mMainInfo.equals("") || mMainInfo.contains("Error:121"))
					mDeviceID = "0";
				else
					mDeviceID = mMainInfo.substring(0, mMainInfo.indexOf(":"));

				mResultText = Invoke_WebService.RegisterDeviceToAccount(DeviceName, DevicePhoneNumber, AccountEmail, mDeviceID);
				// A reply containing ':' is treated as new main info. It is saved and then
				// reported to the caller as just "true". Other replies are passed through
				// unchanged.
				if (mResultText.contains(":")) {
					StaticFunctions.SaveMainInfo(mResultText, mContext);
					mResultText = "true";

				}

				String DeviceID = StaticFunctions.FillDeviceID(mContext);
				if (!DeviceID.equals("")) {
					GlobalSession mSession = (GlobalSession) mContext.getApplicationContext();
					mSession.mLocalDeviceID = StaticFunctions.FillDeviceID(mContext);

					try {
						// Once a device ID exists, alarms changed since the session's stamp date
						// are fetched and applied before the location service starts. A failure in
						// applying them is ignored.
						String mResultedStatus = Invoke_WebService.GetUpdatedAlarms(mSession.mLocalDeviceID, mSession.Alarm_StampDate);
						try {
							StaticFunctions.Set_Alarms(mContext, mResultedStatus);
						} catch (Exception ex) {

						}
					} catch (Exception ex) {
						DBAdapter mDBAdapter2 = new DBAdapter(mContext);
						mDBAdapter2.open();
						mDBAdapter2.addError(ex.getMessage(), 10268);
						mDBAdapter2.close();
					}

					mContext.startService(new Intent(mContext, LocationService.class));
				}
				// Reached after a normal run whether or not a device ID was found. Any exception
				// above is swallowed, and then no callback is made.
				mTasksCallBack.done(mResultText, "RegisterDeviceToAccount");

			} catch (Exception e) {

			}
		}

		else if (params[2].toString().equals("GetDeviceLocation")) {
			mWebServiceAction = 14;
			try {
				// Sends "1" when the session asks for accurate locations and "0" otherwise.
				String Accurate = "0";
				if (GlobalSession.mDisplayLocationAccurate)
					Accurate = "1";
				mResultText = Invoke_WebService.GetDeviceLocation(params[0].toString(), Accurate);
				mTasksCallBack.done(mResultText, "GetDeviceLocation");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10219);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("GetDeviceLocationAndAddress")) {
			mWebServiceAction = 15;
			try {
				String Accurate = "0";
				if (GlobalSession.mDisplayLocationAccurate)
					Accurate = "1";
				String ActiveGroupID = StaticFunctions.Get_Active_Group(mContext).getID();

				mResultText = Invoke_WebService.GetDeviceLocationAndBattery(params[0].toString(), Accurate, ActiveGroupID);
				// The reply "-999" is passed through untouched, skipping the parsing and the
				// address lookup.
				if (mResultText.trim().equalsIgnoreCase("-999"))
					mTasksCallBack.done(mResultText, "GetDeviceLocationAndAddress");
				else {
					String Battery = " ", Internet = " ";
					String address = " ";
					double mLat, mLong;
					try {
						// Expects "battery;internet;lat;lon;...". For "80;1;52.5;13.4;x", Battery
						// is "80" and Internet is "1". The remainder "52.5;13.4;x" gives latitude
						// 52.5 and longitude 13.4. The longitude must be followed by another ';'
						// to parse.
						if (mResultText.contains(";")) {
							Battery = mResultText.split(";")[0];
							Internet = mResultText.split(";")[1];
							mResultText = mResultText.substring(mResultText.indexOf(";") + 1);
							mResultText = mResultText.substring(mResultText.indexOf(";") + 1);
							mLat = Double.parseDouble(mResultText.substring(0, mResultText.indexOf(";")));
							String mRet = mResultText.substring(mResultText.indexOf(";") + 1);
							mLong = Double.parseDouble(mRet.substring(0, mRet.indexOf(";")));
							address = getCompleteAddressString(mLat, mLong);
						}
					} catch (Exception ef) {
						// Only Battery and Internet are reset. mResultText may already have lost
						// its first two fields before the failing step.
						Battery = " ";
						Internet = " ";
					}
					// Parts are joined with '&', and any '&' inside the address becomes a space so
					// the four parts stay separable. The example above gives
					// "80&1&<address>&52.5;13.4;x".
					mResultText = Battery + "&" + Internet + "&" + address.replace("&", " ") + "&" + mResultText;
					mTasksCallBack.done(mResultText, "GetDeviceLocationAndAddress");
				}

			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10236);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("GetDeviceAddress")) {
			mWebServiceAction = 38;
			String address = " ";
			try {

				try {

					// A '.' in params[0] marks explicit coordinates in params[0] and params[1].
					// For example, "52.5" and "13.4" are used directly, while "52" falls through
					// to the last known best location. Any failure leaves the address as " ".
					if (params[0].contains(".")) {
						double mLat = Double.parseDouble(params[0].trim());
						double mLong = Double.parseDouble(params[1].trim());
						address = getCompleteAddressString(mLat, mLong);
					} else {
						double mLat = GlobalSession.previousBestLocation.getLatitude();
						double mLong = GlobalSession.previousBestLocation.getLongitude();

						address = getCompleteAddressString(mLat, mLong);
					}
				} catch (Exception ef) {

				}
				mTasksCallBack.done(address, "GetDeviceAddress");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10247);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("CheckIn")) {
			mWebServiceAction = 39;
			try {
				// params[0] needs six fields: "group;user;aboutDeviceId;aboutDeviceName;lat;lon".
				// params[1] is the message text.
				String GroupID = params[0].toString().split(";")[0];
				String UserID = params[0].toString().split(";")[1];
				String AboutDeviceID = params[0].toString().split(";")[2];
				String AboutDeviceName = params[0].toString().split(";")[3];
				String Latitude = params[0].toString().split(";")[4];
				String Longitude = params[0].toString().split(";")[5];
				String MSGContent = params[1].toString();
				mResultText = Invoke_WebService.CheckIn(GroupID, UserID, MSGContent, AboutDeviceID, AboutDeviceName, Latitude, Longitude);
				mTasksCallBack.done(mResultText, "CheckIn");
			} catch (Exception e) {
				DBAdapter mDBAdapter2 = new DBAdapter(mContext);
				mDBAdapter2.open();
				mDBAdapter2.addError(e.getMessage(), 10248);
				mDBAdapter2.close();
			}
		}

		else if (params[2].toString().equals("SaveMapUpdateRate")) {
			mWebServiceAction = 16;
			try {
				String UpdateRate = params[0].toString();
				String AccountID = params[1].toString();
				// params[0] is the rate and params[1] the account ID. Failures here are neither
				// logged nor reported.
				mResultText = Invoke_WebService.SaveMapUpdateRate(UpdateRate, AccountID);
				mTasksCallBack.done(mResultText, "SaveMapUpdateRate");
			} catch (Exception e) {
			}
		}

		// The Void result carries nothing, because every outcome has already gone through the
		// callback or into storage.
		return null;

	}

	/**
	 * Returns the first geocoder match as its address lines joined by " - ". It returns " " when
	 * nothing was found or the lookup threw. It returns "" only if creating the Geocoder fails.
	 */
	private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
		String strAdd = "";
		try {
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			try {
				List<Address> addresses;
				// Asks for at most one result. An empty list makes get(0) throw, which the inner
				// catch turns into " ".
				addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);

				if (addresses != null) {
					Address returnedAddress = addresses.get(0);
					StringBuilder strReturnedAddress = new StringBuilder("");

					// address line indexes run from 0 to getMaxAddressLineIndex() inclusive
					for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
						strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(" - ");
					}
					strAdd = strReturnedAddress.toString();
					// Removes the trailing " - ". For the lines "Main St 1" and "Town", the built
					// text "Main St 1 - Town - " becomes "Main St 1 - Town". With no address lines
					// the text is empty, substring throws, and the result is " ".
					strAdd = strAdd.substring(0, strAdd.length() - 3);

				} else {
					strAdd = " ";
				}
			} catch (Exception ex) {
				// Inner failures, such as no network geocoder or an empty result, are printed
				// rather than logged to the database.
				ex.printStackTrace();
				strAdd = " ";
			}
		} catch (Exception ex1) {
			DBAdapter mDBAdapter2 = new DBAdapter(mContext);
			mDBAdapter2.open();
			mDBAdapter2.addError(ex1.getMessage(), 1872);
			mDBAdapter2.close();
		}
		return strAdd;
	}

	/**
	 * Left empty because the branches already delivered their results through mTasksCallBack.done.
	 */
	@Override
	protected void onPostExecute(final Void finalResult) {
	}

	@Override
	protected void onProgressUpdate(final Void... values) {
	}
}
