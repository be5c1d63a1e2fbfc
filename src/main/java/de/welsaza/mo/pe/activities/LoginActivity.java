/*
 * Runs the login screen. It checks the typed email and password and starts background
 * AsyncCallTasks calls for login, login on a new device, forgotten password and alarm updates. The
 * activity passes itself as the TasksCallback, and done(status, Action) branches on the action
 * name the call was started with. On a successful login, done parses the server's status string
 * into GlobalSession device lists and groups, saves devices, credentials and account, and opens
 * HomeActivity. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * shows or hides the no-internet banner.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;
import de.welsaza.mo.pe.utilities.WidgetValidation;

public class LoginActivity extends Activity implements TasksCallback {
	private EditText mEmailText, mPassText;
	private Button mCreateAccountBtn;
	LinearLayout lnrNoInternet, loading_progress, lnrBlock;

	BroadcastReceiver mInternetBroadcastReceiver;
	/**
	 * Each task field guards one kind of call. A new call starts only when its field is null or
	 * its task has FINISHED, so repeated taps do not run the same request twice.
	 */
	AsyncCallTasks mTask1 = null, mTask2 = null, mTask3 = null,
			mTask4 = null, mTask5 = null;

	/**
	 * Failures anywhere in setup are caught and written to the DBAdapter error store with code
	 * 1121, so the screen still opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_login);
			StaticFunctions.checkRunTimePermission(this);

			lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
			loading_progress = (LinearLayout) findViewById(R.id.loading_progress);
			lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);

			mEmailText = (EditText) findViewById(R.id.EditTextDeviceEmail);
			mPassText = (EditText) findViewById(R.id.EditTextPass);
			mCreateAccountBtn = (Button) findViewById(R.id.buttonNewAccount);

			// Saved credentials are one "email;password" string. When it is non-empty, the
			// create-account button is hidden.
			String U_P = StaticFunctions.GETSavedU_P(LoginActivity.this);
			if (!U_P.equals("")) {
				mCreateAccountBtn.setVisibility(View.GONE);
			} else {
				mCreateAccountBtn.setVisibility(View.VISIBLE);
			}

			if (!StaticFunctions.GETNeedLogin(LoginActivity.this)) {
				mEmailText.setText(U_P.split(";")[0]);
				mPassText.setText(U_P.split(";")[1]);
			}

			// The receiver is registered before the first connectivity check. When connected, both
			// the blocking layout and the banner are hidden. When disconnected, only the banner is
			// shown and lnrBlock keeps its layout visibility.
			SetupInternetChecking();
			if (Utilities.IsConnectedToInternet(LoginActivity.this)) {
				lnrBlock.setVisibility(View.GONE);
				lnrNoInternet.setVisibility(View.GONE);
			} else {
				lnrNoInternet.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(LoginActivity.this);
			mDBAdapter.open();
			mDBAdapter.addError(e.getMessage(), 1121);
			mDBAdapter.close();
		}
	}

	public void SetupInternetChecking() {
		// Intents without the IsConnectedToInternet extra are ignored. A true value hides both
		// layouts and a false value shows the banner, the same as the check in onCreate.
		mInternetBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra("IsConnectedToInternet")) {
					if (intent.getBooleanExtra("IsConnectedToInternet", false)) {
						lnrBlock.setVisibility(View.GONE);
						lnrNoInternet.setVisibility(View.GONE);
					} else {
						lnrNoInternet.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		// The receiver is registered on the application context's LocalBroadcastManager, so only
		// in-process broadcasts with this exact action string reach it. onDestroy must unregister
		// it from the same instance.
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(
						mInternetBroadcastReceiver,
						new IntentFilter(
								"de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Builds and starts the LoginWithGroupANDGetGroups call. The outcome is handled later in done
	 * under that action name.
	 */
	private void DoLogin(final String Email, final String Pass) {
		try {
			
			
			String U_P = StaticFunctions.GETSavedU_P(LoginActivity.this);
			int mUP_Saved=0;
			// The flag is 1 only when saved credentials exist and both the email and the password
			// equal the saved pair, split at the first ';'. The flag is sent as a digit appended
			// to the password. For example, password "abc" that matches the saved one is sent as
			// "abc1".
			if(!U_P.equals("") && Email.equals(U_P.substring(0, U_P.indexOf(";"))) && Pass.equals(U_P.substring( U_P.indexOf(";")+1)))
				mUP_Saved=1;
				
				// If a login task is still running, no new call is made, although Login has
				// already shown the progress indicators.
				if (mTask1 == null
						|| mTask1.getStatus() == AsyncTask.Status.FINISHED) {
					StaticFunctions.StartProgressMSG(loading_progress);
					StaticFunctions.StartProgressMSG(LoginActivity.this);

					mTask1 = new AsyncCallTasks(LoginActivity.this);
					mTask1.SetContext(getApplicationContext());
					mTask1.execute(Email + ";"
							+ StaticFunctions.Get_Active_Group(LoginActivity.this).getID(), Pass+""+mUP_Saved,
							"LoginWithGroupANDGetGroups");
				}

		
		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(LoginActivity.this);
			mDBAdapter.open();
			mDBAdapter.addError(e.getMessage(), 1122);
			mDBAdapter.close();
		}
	}

	/**
	 * Handler for the login button. It resets the session and validates both fields before calling
	 * DoLogin. If validation fails, both fields get the same invalid-credentials error.
	 */
	public void Login(View view) {
		try {
			((GlobalSession) this.getApplication()).Reset();

			if (WidgetValidation.isEmailAddress(LoginActivity.this, mEmailText,
					true)
					&& WidgetValidation.isPassword(LoginActivity.this,
							mPassText, true)) {
				StaticFunctions.StartProgressMSG(loading_progress);
				StaticFunctions.StartProgressMSG(this);

				DoLogin(mEmailText.getText().toString(), mPassText.getText()
						.toString());
			} else {
				mEmailText.setError(getString(R.string.Invalid_UserName_Pass));
				mPassText.setError(getString(R.string.Invalid_UserName_Pass));
			}
		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(LoginActivity.this);
			mDBAdapter.open();
			mDBAdapter.addError(e.getMessage(), 1123);
			mDBAdapter.close();
		}
	}

	public void SetGPSSetting(View view) {
	}

	public void AddThisDevice(View view) {
	}

	/**
	 * Opens account creation on top of this screen. This activity is not finished.
	 */
	public void CreateAccount(View view) {
		try {
			Intent intent = new Intent(getBaseContext(),
					CreateAccountActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(LoginActivity.this);
			mDBAdapter.open();
			mDBAdapter.addError(e.getMessage(), 1125);
			mDBAdapter.close();
		}
	}

	/**
	 * Asks for confirmation before requesting a password reset. Only the positive button starts
	 * the ForgotPass call, guarded by mTask2, with an empty second argument. The result is shown
	 * by done.
	 */
	public void ForgetPass(final String Email) {
		try {
			final Activity activity = this;
			new AlertDialog.Builder(LoginActivity.this)
					.setMessage(R.string.SendPass2UrEmail)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										if (mTask2 == null
												|| mTask2.getStatus() == AsyncTask.Status.FINISHED) {
											StaticFunctions
													.StartProgressMSG(loading_progress);
											StaticFunctions
													.StartProgressMSG(activity);

											mTask2 = new AsyncCallTasks(
													(TasksCallback) activity);
											mTask2.SetContext(activity);
											mTask2.execute(Email, "",
													"ForgotPass");
										}
									} catch (Exception e) {
										DBAdapter mDBAdapter = new DBAdapter(
												activity);
										mDBAdapter.open();
										mDBAdapter.addError(e.getMessage(),
												11210);
										mDBAdapter.close();
									}
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(LoginActivity.this);
			mDBAdapter.open();
			mDBAdapter.addError(e.getMessage(), 1129);
			mDBAdapter.close();
		}
	}

	/**
	 * Handler for the forgot-password button. It only proceeds when the email field validates, and
	 * it passes the trimmed address.
	 */
	public void ForgotPass(View view) {
		try {
			if (WidgetValidation.isEmailAddress(LoginActivity.this, mEmailText,
					true))
				ForgetPass(mEmailText.getText().toString().trim());
		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(LoginActivity.this);
			mDBAdapter.open();
			mDBAdapter.addError(e.getMessage(), 1126);
			mDBAdapter.close();
		}
	}

	/**
	 * Sends the device ID and the session's Alarm_StampDate. done takes no action for this result
	 * beyond ending the progress indicators.
	 */
	public void GetUpdatedAlarms(String mDeviceID) {
		try {
			if (mTask3 == null
					|| mTask3.getStatus() == AsyncTask.Status.FINISHED) {
				StaticFunctions.StartProgressMSG(loading_progress);
				StaticFunctions.StartProgressMSG(this);

				mTask3 = new AsyncCallTasks(this);
				mTask3.SetContext(getApplicationContext());
				mTask3.execute(mDeviceID,
						((GlobalSession) getApplicationContext()).Alarm_StampDate,
						"GetUpdatedAlarms");
			}
		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(LoginActivity.this);
			mDBAdapter.open();
			mDBAdapter.addError(e.getMessage(), 1127);
			mDBAdapter.close();
		}

	}

	/**
	 * Callback for every started call. status is the server reply and Action is the name passed as
	 * the third execute argument. UI changes are posted with runOnUiThread, and most dialogs check
	 * isFinishing before showing.
	 */
	public void done(String status, final String Action) {
		try {
			// Both spellings of the error text mean the call itself failed. They skip all action
			// handling and show the ConnectionFailed dialog from the final else.
			if (!(status.equalsIgnoreCase("Error Occurred") || status
					.equalsIgnoreCase("Error Occured"))) {
				// This exact status is checked before any action name, so it overrides every
				// action and only shows DispalyUpdateDialog with 1.
				if (status.equalsIgnoreCase("-172.83")) {
					final Activity activity = this;
					runOnUiThread(new Runnable() {
						public void run() {
							StaticFunctions
									.DispalyUpdateDialog(activity,1);
						}
					});
				} else if (Action.equals("LoginWithThisNewDevice")) {
					// A ';' anywhere in the reply counts as success. The follow-up LoginWithGroup
					// call sends the email with group "-1" and the password with flag "0", the
					// same pieces DoLogin builds.
					if (status.contains(";")) {// IS LOGIN SUCCESSED
						if (mTask4 == null
								|| mTask4.getStatus() == AsyncTask.Status.FINISHED) {
							StaticFunctions.StartProgressMSG(loading_progress);
							StaticFunctions.StartProgressMSG(this);

							mTask4 = new AsyncCallTasks(this);
							mTask4.SetContext(getApplicationContext());
							mTask4.execute(mEmailText.getText().toString()
									+ ";-1", mPassText.getText().toString()
									+ "0", "LoginWithGroup");
						}
					} else {
						// Any reply without ';' shows the generic login-failed dialog.
						final Activity activity = this;
						runOnUiThread(new Runnable() {
							public void run() {
								if (!LoginActivity.this.isFinishing()) {
									new android.support.v7.app.AlertDialog.Builder(activity)
											.setTitle(R.string.Login_Title)
											.setMessage(R.string.Login_Failed)
											.setPositiveButton(
													android.R.string.ok,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).show();
								}
							}
						});

					}
				} else if (Action.equals("LoginWithGroupANDGetGroups")) {
					((GlobalSession) this.getApplication()).Reset();
					// Checked with startsWith, so any reply beginning "Error:1" (for example
					// "Error:12") marks both fields as wrong credentials.
					if (status.startsWith("Error:1", 0)) {
						try {
							runOnUiThread(new Runnable() {
								public void run() {
									if (!LoginActivity.this.isFinishing()) {
										mEmailText
												.setError(getString(R.string.Invalid_UserName_Pass));
										mPassText
												.setError(getString(R.string.Invalid_UserName_Pass));
									}
								}
							});
						} catch (Exception e) {
						}
					} else if (status.startsWith("Error:2", 0)) {
						// Replies beginning "Error:2" mark both fields with the invalid-keys
						// message instead.
						runOnUiThread(new Runnable() {
							public void run() {
								if (!LoginActivity.this.isFinishing()) {
									mEmailText
											.setError(getString(R.string.Invalid_Keys));
									mPassText
											.setError(getString(R.string.Invalid_Keys));
								}
							}
						});
					} else if (status.startsWith("Error:-555", 0)) {// USED BY
															// OTHER DEVICE
						final Activity activity = this;
						// The dialog offers to log in on this device. Only OK starts the
						// LoginWithThisNewDevice call, with trimmed email and password, and done
						// handles its reply in the first branch.
						runOnUiThread(new Runnable() {
							public void run() {
								if (!LoginActivity.this.isFinishing()) {
									new android.support.v7.app.AlertDialog.Builder(activity)
											.setTitle(R.string.Login_Title)
											.setMessage(
													R.string.Login_Used_By_Other_Device)
											.setNegativeButton(
													android.R.string.cancel,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													})
											.setPositiveButton(
													android.R.string.ok,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															try {
																if (mTask5 == null
																		|| mTask5
																				.getStatus() == AsyncTask.Status.FINISHED) {
																	StaticFunctions
																			.StartProgressMSG(loading_progress);
																	StaticFunctions
																			.StartProgressMSG(activity);

																	mTask5 = new AsyncCallTasks(
																			(TasksCallback) activity);
																	mTask5.SetContext(getApplicationContext());
																	mTask5.execute(
																			mEmailText
																					.getText()
																					.toString()
																					.trim(),
																			mPassText
																					.getText()
																					.toString()
																					.trim(),
																			"LoginWithThisNewDevice");
																}
															} catch (Exception e) {
																DBAdapter mDBAdapter = new DBAdapter(
																		activity);
																mDBAdapter
																		.open();
																mDBAdapter
																		.addError(
																				e.getMessage(),
																				11219);
																mDBAdapter
																		.close();
															}
														}
													}).show();
								}
							}
						});
					} else if (status.contains(";") && status.contains(":")) {
						// A success reply has the form "rate*id;name;shared[;photo]:...:account",
						// optionally followed by "&" and a groups list. Both ';' and ':' must be
						// present to reach this branch.
						GlobalSession mGlobalSession = ((GlobalSession) this
								.getApplicationContext());
						// FillDevices runs only when mDevicesIDs is null, before the loop below
						// appends to it.
						if (mGlobalSession.mDevicesIDs == null)
							StaticFunctions
									.FillDevices(getApplicationContext());
						String Groups = "";

						// Text after the first '&' is the groups list and text before it is kept
						// as the device status. For example,
						// "30*7;Car;true:ACC&1;G;True;False;True" yields groups
						// "1;G;True;False;True" and status "30*7;Car;true:ACC".
						if (status.contains("&")) {
							if (status.split("&").length > 1
									&& status.split("&")[1] != null)
								Groups = status.split("&")[1].trim();
							status = status.split("&")[0];

							// The stored groups are replaced only when the groups text has a ';'.
							// The no-group entry "-1" is added and made active first, then each
							// received group is added.
							if (Groups.contains(";")) {
								StaticFunctions.Save_Groups("", this);
								StaticFunctions.Add_Group("-1",
										getString(R.string.NoGroup), true,
										false, true,
										getApplicationContext());
								StaticFunctions.Save_Active_Group("-1",
										getString(R.string.NoGroup), true,
										false, true,
										getApplicationContext());

								// Groups are separated by ':' and fields by ';'. Each group needs
								// at least five fields, and the last three count as true only when
								// they equal "True", ignoring case.
								String[] groupsList = Groups.split(":");
								for (int pointer = 0; pointer < groupsList.length; pointer++) {
									String[] groupList = groupsList[pointer]
											.split(";");
									StaticFunctions
											.Add_Group(groupList[0],
													groupList[1],
													(groupList[2]
															.equalsIgnoreCase("True") ? true
															: false),
													(groupList[3]
															.equalsIgnoreCase("True") ? true
															: false),
													(groupList[4]
															.equalsIgnoreCase("True") ? true
															: false),
															LoginActivity.this);
								}
							}
						}

						((GlobalSession) this.getApplication()).mMapUpdateRate = Integer
								.parseInt(status.substring(0, status
										.indexOf("*")));
						// The map update rate is the integer before the first '*'. Then every
						// occurrence of "rate*" is removed, turning "30*7;Car;true:ACC" into
						// "7;Car;true:ACC". A reply without '*' makes substring throw, and the
						// outer catch logs it with 1128.
						status = status.replace(
								((GlobalSession) this.getApplication()).mMapUpdateRate
										+ "*", "");
						String Status = status;
						if (Status.contains(":")) {

							String deviceEntry;
							// Each ':' ends one device entry, and the text after the last ':'
							// stays in Status as the account. The loop also stops if ':' is the
							// first character. Entries without ';' are skipped.
							while ((Status.indexOf(":") > 0)) {
								deviceEntry = Status.substring(0,
										Status.indexOf(":"));
								Status = Status.substring(Status.indexOf(":") + 1);
								if (deviceEntry.contains(";")) {
									GlobalSession mGlobalSession2 = ((GlobalSession) this
											.getApplicationContext());

									mGlobalSession2.mDevicesIDs
											.add(deviceEntry.split(";")[0]);
									mGlobalSession2.mDevicesNames
											.add(deviceEntry.split(";")[1]);
									mGlobalSession2.mDevicesIsLocationShared
											.add(Boolean
													.parseBoolean(deviceEntry
															.split(";")[2]));
									// The photo field is optional. Entries with only three fields
									// get "-1", so the four session lists stay the same length.
									// For "7;Car;true" the lists get "7", "Car", false-or-true and
									// "-1".
									if (deviceEntry.split(";").length > 3)
										mGlobalSession2.mDevicesPhotos
												.add(deviceEntry.split(";")[3]);
									else
										mGlobalSession2.mDevicesPhotos
												.add("-1");
								}
							}
						}

				
						// Devices, credentials and the account are saved before HomeActivity
						// starts. Setting need-login to false makes onCreate pre-fill the fields
						// next time.
						StaticFunctions.SaveDevices(this);
						StaticFunctions.SaveU_P(mEmailText.getText().toString(),
								mPassText.getText().toString(), this);
						StaticFunctions.SaveNeedLogin(false, this);
						StaticFunctions.SaveAccount(Status, LoginActivity.this);
						mGlobalSession.mAccountID=Status;
						
						// Opens the home screen and finishes this one. The return skips the
						// progress-ending steps at the end of done.
						Intent intent = new Intent(getBaseContext(),
								HomeActivity.class);
						startActivity(intent);
						finish();
						return;

					} else if (status.indexOf("*") == 0) {
						// Not Allowed Device
						try {
							// A reply starting with '*' carries an integer after it. Only a value
							// above zero shows the device-unavailable dialog. For example, "*3"
							// shows it and "*0" does nothing. A non-numeric rest throws and is
							// swallowed.
							final int mime = Integer.parseInt(status
									.substring(1));
							if (mime > 0) {
								final Activity activity2 = this;
								runOnUiThread(new Runnable() {
									public void run() {
										if (!LoginActivity.this.isFinishing()) {
											new android.support.v7.app.AlertDialog.Builder(activity2)
													.setTitle(
															R.string.Device_Error_Unavailable_Title)
													.setMessage(
															R.string.Device_Error_Unavailable_Message)
													.setPositiveButton(
															android.R.string.ok,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															}).show();
										}
									}
								});
							}
						} catch (Exception e) {
						}
					} else if (status.contains("***")) {
						// Not Valid
						try {
							// Reached only when the reply contains "***" and did not match the
							// earlier branches. If the mLocalDeviceID condition holds, the rate
							// before the first '*' is parsed, and the remaining text becomes
							// mAccountID without saving credentials or devices. Otherwise a
							// license dialog is shown.
							if (((GlobalSession) this.getApplicationContext()).mLocalDeviceID != "") {
								String Status = "";
								if (status.indexOf("*") > 0) {
									((GlobalSession) this.getApplication()).mMapUpdateRate = Integer
											.parseInt(status.substring(0, status
													.indexOf("*")));
									Status = status
											.replace(
													((GlobalSession) this
															.getApplication()).mMapUpdateRate
															+ "*", "");
								} else
									Status = status.replace("*", "");

								// Save values
								((GlobalSession) this.getApplication()).mAccountID = Status;
								
								Intent intent = new Intent(getBaseContext(),
										HomeActivity.class);
								startActivity(intent);
								finish();
								
								return;
							}
							final Activity activity2 = this;
							runOnUiThread(new Runnable() {
								public void run() {
									if (!LoginActivity.this.isFinishing()) {
										new android.support.v7.app.AlertDialog.Builder(activity2)
												.setTitle(R.string.Login_Title)
												.setMessage(
														R.string.Buy_License)
												.setPositiveButton(
														android.R.string.ok,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														}).show();
									}
								}
							});
						} catch (Exception e) {
						}
					} else {
						// Any other reply shows the generic login-failed dialog.
						try {
							final Activity activity2 = this;
							runOnUiThread(new Runnable() {
								public void run() {
									if (!LoginActivity.this.isFinishing()) {
										new android.support.v7.app.AlertDialog.Builder(activity2)
												.setTitle(R.string.Login_Title)
												.setMessage(
														R.string.Login_Failed)
												.setPositiveButton(
														android.R.string.ok,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														}).show();
									}
								}
							});
						} catch (Exception e) {
						}
					}
				} else if (Action.equals("LoginWithGroup")) {

					((GlobalSession) this.getApplication()).Reset();
					// Same error handling as LoginWithGroupANDGetGroups, for the call started
					// after a new-device login.
					if (status.startsWith("Error:1", 0)) {
						try {
							runOnUiThread(new Runnable() {
								public void run() {
									if (!LoginActivity.this.isFinishing()) {
										mEmailText
												.setError(getString(R.string.Invalid_UserName_Pass));
										mPassText
												.setError(getString(R.string.Invalid_UserName_Pass));
									}
								}
							});
						} catch (Exception e) {
						}
					} else if (status.startsWith("Error:2", 0)) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (!LoginActivity.this.isFinishing()) {
									mEmailText
											.setError(getString(R.string.Invalid_Keys));
									mPassText
											.setError(getString(R.string.Invalid_Keys));
								}
							}
						});
					} else if (status.startsWith("Error:-555", 0)) {// USED BY
															// OTHER DEVICE
						final Activity activity = this;
						// Here OK reuses mTask2, the field ForgetPass also guards, and starts the
						// new-device login without the FINISHED check used elsewhere.
						runOnUiThread(new Runnable() {
							public void run() {
								if (!LoginActivity.this.isFinishing()) {
									new android.support.v7.app.AlertDialog.Builder(activity)
											.setTitle(R.string.Login_Title)
											.setMessage(
													R.string.Login_Used_By_Other_Device)
											.setNegativeButton(
													android.R.string.cancel,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													})
											.setPositiveButton(
													android.R.string.ok,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															try {
																StaticFunctions
																		.StartProgressMSG(loading_progress);
																StaticFunctions
																		.StartProgressMSG(activity);

																mTask2 = new AsyncCallTasks(
																		(TasksCallback) activity);
																mTask2.SetContext(getApplicationContext());
																mTask2.execute(
																		mEmailText
																				.getText()
																				.toString()
																				.trim(),
																		mPassText
																				.getText()
																				.toString()
																				.trim(),
																		"LoginWithThisNewDevice");

															} catch (Exception e) {
																DBAdapter mDBAdapter = new DBAdapter(
																		activity);
																mDBAdapter
																		.open();
																mDBAdapter
																		.addError(
																				e.getMessage(),
																				11219);
																mDBAdapter
																		.close();
															}
														}
													}).show();
								}
							}
						});
					} else if (status.contains(";") && status.contains(":")) {
						// This action's reply carries no groups. The no-group entry "-1" is
						// created and activated only when no active group exists yet.
						if (StaticFunctions.Get_Active_Group(getApplicationContext()) == null) {
							StaticFunctions.Add_Group("-1",
									getString(R.string.NoGroup), true, false,
									true, getApplicationContext());
							StaticFunctions.Save_Active_Group("-1",
									getString(R.string.NoGroup), true, false,
									true, getApplicationContext());
						}
						((GlobalSession) this.getApplication()).mMapUpdateRate = Integer
								.parseInt(status.substring(0, status
										.indexOf("*")));
						// The rate prefix is parsed and removed exactly as in the group-fetching
						// branch. For example, "15*9;Van;false;v.png:ACC" leaves
						// "9;Van;false;v.png:ACC".
						status = status.replace(
								((GlobalSession) this.getApplication()).mMapUpdateRate
										+ "*", "");
						String Status = status;
						if (Status.contains(":")) {
							GlobalSession mGlobalSession = ((GlobalSession) this
									.getApplicationContext());
							// Unlike the other success branch, FillDevices is reached only when
							// the status still contains ':'.
							if (mGlobalSession.mDevicesIDs == null) {
								StaticFunctions
										.FillDevices(getApplicationContext());

							}
							String deviceEntry;
							// Same entry loop as above. "9;Van;false;v.png" adds "9", "Van", false
							// and "v.png", and "ACC" remains as the account.
							while ((Status.indexOf(":") > 0)) {
								deviceEntry = Status.substring(0,
										Status.indexOf(":"));
								Status = Status.substring(Status.indexOf(":") + 1);
								if (deviceEntry.contains(";")) {
									GlobalSession mGlobalSession2 = ((GlobalSession) this
											.getApplicationContext());

									mGlobalSession2.mDevicesIDs
											.add(deviceEntry.split(";")[0]);
									mGlobalSession2.mDevicesNames
											.add(deviceEntry.split(";")[1]);
									mGlobalSession2.mDevicesIsLocationShared
											.add(Boolean
													.parseBoolean(deviceEntry
															.split(";")[2]));
									if (deviceEntry.split(";").length > 3)
										mGlobalSession2.mDevicesPhotos
												.add(deviceEntry.split(";")[3]);
									else
										mGlobalSession2.mDevicesPhotos
												.add("-1");
								}
							}
						}

						// Persists devices, credentials, the need-login flag and the account, then
						// opens HomeActivity and returns, in the same order as the other success
						// branch.
						StaticFunctions.SaveDevices(this);
						StaticFunctions.SaveU_P(mEmailText.getText().toString(),
								mPassText.getText().toString(), this);
						StaticFunctions.SaveNeedLogin(false, this);
						StaticFunctions.SaveAccount(Status,
								LoginActivity.this);
						((GlobalSession) this.getApplication()).mAccountID = Status;
						Intent intent = new Intent(getBaseContext(),
								HomeActivity.class);
						startActivity(intent);
						finish();
						return;

					} else if (status.indexOf("*") == 0) {
						// Not Allowed Device
						try {
							// Same '*'-prefixed device-unavailable handling as the other login
							// action.
							final int mime = Integer.parseInt(status
									.substring(1));
							if (mime > 0) {
								final Activity activity2 = this;
								runOnUiThread(new Runnable() {
									public void run() {
										if (!LoginActivity.this.isFinishing()) {
											new android.support.v7.app.AlertDialog.Builder(activity2)
													.setTitle(
															R.string.Device_Error_Unavailable_Title)
													.setMessage(
															R.string.Device_Error_Unavailable_Message)
													.setPositiveButton(
															android.R.string.ok,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															}).show();
										}
									}
								});
							}
						} catch (Exception e) {
						}
					} else if (status.contains("***")) {
						// Not Valid
						try {
							// Same "***" handling as the other login action. The account is set in
							// the session only, and HomeActivity is opened.
							if (((GlobalSession) this.getApplicationContext()).mLocalDeviceID != "") {
								String Status = "";
								if (status.indexOf("*") > 0) {
									((GlobalSession) this.getApplication()).mMapUpdateRate = Integer
											.parseInt(status.substring(0, status
													.indexOf("*")));
									Status = status
											.replace(
													((GlobalSession) this
															.getApplication()).mMapUpdateRate
															+ "*", "");
								} else
									Status = status.replace("*", "");

								// Save values
								((GlobalSession) this.getApplication()).mAccountID = Status;
								Intent intent = new Intent(getBaseContext(),
										HomeActivity.class);
								startActivity(intent);
								finish();
								
								return;
							}
							// Shown when the mLocalDeviceID condition above does not hold.
							final Activity activity2 = this;
							runOnUiThread(new Runnable() {
								public void run() {
									if (!LoginActivity.this.isFinishing()) {
										new android.support.v7.app.AlertDialog.Builder(activity2)
												.setTitle(R.string.Login_Title)
												.setMessage(
														R.string.Buy_License)
												.setPositiveButton(
														android.R.string.ok,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														}).show();
									}
								}
							});
						} catch (Exception e) {
						}
					} else {
						// Unmatched LoginWithGroup replies show the generic login-failed dialog.
						try {
							final Activity activity2 = this;
							runOnUiThread(new Runnable() {
								public void run() {
									if (!LoginActivity.this.isFinishing()) {
										new android.support.v7.app.AlertDialog.Builder(activity2)
												.setTitle(R.string.Login_Title)
												.setMessage(
														R.string.Login_Failed)
												.setPositiveButton(
														android.R.string.ok,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														}).show();
									}
								}
							});
						} catch (Exception e) {
						}
					}
				} else if (Action.equals("GetUpdatedAlarms")) {
					// nothing to do for alarm updates here
				} else if (Action.equals("ForgotPass")) {
					// Only the exact reply "true" counts as a sent reset. Any other reply shows
					// the failure message.
					if (status.equals("true")) {
						try {
							final Activity activity = this;
							runOnUiThread(new Runnable() {
								public void run() {
									if (!LoginActivity.this.isFinishing()) {
										new android.support.v7.app.AlertDialog.Builder(activity)
												.setTitle(
														R.string.Forget_Pass_Title)
												.setMessage(
														R.string.Forget_Pass_Success)
												.setPositiveButton(
														android.R.string.ok,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														}).show();
									}
								}
							});
						} catch (Exception e) {
						}
					} else {
						try {
							final Activity activity = this;
							runOnUiThread(new Runnable() {
								public void run() {
									if (!LoginActivity.this.isFinishing()) {
										new android.support.v7.app.AlertDialog.Builder(activity)
												.setTitle(
														R.string.Forget_Pass_Title)
												.setMessage(
														R.string.Forget_Pass_Failed)
												.setPositiveButton(
														android.R.string.ok,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}
														}).show();
									}
								}
							});
						} catch (Exception e) {
						}
					}
				}
			} else {
				// Shown for both connection-error spellings, whatever the action was.
				final Activity activity = this;
				runOnUiThread(new Runnable() {
					public void run() {
						if (!LoginActivity.this.isFinishing()) {
							new AlertDialog.Builder(activity)
									.setMessage(R.string.ConnectionFailed)
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						}
					}
				});
			}
			// Ends both progress indicators for every path that did not return early. The
			// layout-based one is posted to the UI thread.
			StaticFunctions.EndProgressMSG();
			runOnUiThread(new Runnable() {
				public void run() {
					StaticFunctions.EndProgressMSG(loading_progress);
				}
			});

		} catch (Exception e) {
			DBAdapter mDBAdapter = new DBAdapter(LoginActivity.this);
			mDBAdapter.open();
			mDBAdapter.addError(e.getMessage(), 1128);
			mDBAdapter.close();
		}
	}
}
