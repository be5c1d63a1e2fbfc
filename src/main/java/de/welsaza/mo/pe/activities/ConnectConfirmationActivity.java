/*
 * Shows the group and device found for an invitation code and lets the user confirm joining.
 * onCreate splits the GroupDetails extra sent by ConnectActivity into fields, fills the two text
 * views and starts image downloads for ids other than "-1". btnConfirm_click sends GroupID and the
 * account with the action "ConfirmedToJoinGrp" to AsyncCallTasks. On a positive integer reply,
 * done() stores the group locally, marks it active and broadcasts the change before closing.
 * GroupID and GroupName, set in onCreate, are shared by both later steps, and as on the entry
 * screen a local receiver toggles the offline panels and back navigation goes to HomeActivity.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.asynchronous.DownloadImageTask;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;

public class ConnectConfirmationActivity extends AppCompatActivity implements TasksCallback{
    String mMobileNo, mUserID;
    String mDeviceID, mDeviceName;
    /**
     * These are filled from the GroupDetails extra. GroupImgID and UserImgID are replaced by full
     * image URLs when they are not "-1" and do not already contain the image host.
     */
    String GroupID, GroupName , GroupImgID, DeviceName, UserImgID;
    LinearLayout lnrNoInternet, loading_progress, lnrBlock;
    BroadcastReceiver mInternetBroadcastReceiver;
    /**
     * Applies the same single-request guard as the entry screen: a new confirmation is sent only
     * when no task exists or the last one has FINISHED.
     */
    AsyncCallTasks mTask = null;
    ImageView imgGroup, imgUser;
    TextView txtGroup, txtUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_connect_confirmation);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            // no Internet Connection Control
            lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
            loading_progress = (LinearLayout) findViewById(R.id.loading_progress);
            lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);

            imgGroup = (ImageView) findViewById(R.id.imgGroup);
            imgUser = (ImageView) findViewById(R.id.imgUser);
            txtGroup = (TextView) findViewById(R.id.txtGroup);
            txtUser = (TextView) findViewById(R.id.txtUser);

            // Details come as "GroupID;GroupName;GroupImgID;DeviceName;UserImgID"
            String GroupDetails = getIntent().getStringExtra("GroupDetails");
            // A missing extra, or one without ';', shows the generic error dialog and leaves the
            // parsed fields unset.
            if (GroupDetails != null) {
                if (GroupDetails.contains(";")) {
                    // The last field is split with limit -1, which keeps it even when empty. For
                    // example, "7;A;-1;Dev;" gives an empty UserImgID.
                    GroupID = GroupDetails.trim().split(";")[0];
                    // Indexes 0 to 3 use the default split, which drops trailing empty strings. A
                    // string with fewer than five fields, such as "7;A;-1;Dev", throws at index 4
                    // and is logged with code 1821.
                    GroupName = GroupDetails.trim().split(";")[1];
                    GroupImgID = GroupDetails.trim().split(";")[2];
                    DeviceName = GroupDetails.trim().split(";")[3];
                    UserImgID = GroupDetails.trim().split(";", -1)[4];
                } else {
                    StaticFunctions.ErrorMessageDialog(this);
                }
            } else {
                StaticFunctions.ErrorMessageDialog(this);
            }

            // An id of "-1" starts no download, and the image view keeps its layout default.
            if(GroupImgID.equalsIgnoreCase("-1"))
            {

            }
            else {
                // A bare id is turned into an image.ashx URL on the host named by the pe.server
                // system property, or on the built-in default host. For example, id 42 becomes
                // that host followed by /image.ashx?id=42. A value that already contains the image
                // host is used as it is.
                if(!GroupImgID.contains("imagehost.example"))
                {
                    GroupImgID = System.getProperty("pe.server", "http://www.imagehost.example") + "/image.ashx?id=" + GroupImgID;
                }
                // DownloadImageTask loads the URL into imgGroup in the background; the user image
                // below follows the same rules.
                new DownloadImageTask(imgGroup, this).execute(GroupImgID);
            }

            if(UserImgID.equalsIgnoreCase("-1"))
            {

            }
            else {
                if(!UserImgID.contains("imagehost.example"))
                {
                    UserImgID = System.getProperty("pe.server", "http://www.imagehost.example") + "/image.ashx?id=" + UserImgID;
                }
                new DownloadImageTask(imgUser, this).execute(UserImgID);
            }

            txtGroup.setText(GroupName);
            txtUser.setText(DeviceName);

            // Setup the Internet Broadcast Receiver
            SetupInternetChecking();

            // The current state is read once because the receiver only sees later status changes.
            if (Utilities.IsConnectedToInternet(this)) {
                lnrBlock.setVisibility(View.GONE);
                lnrNoInternet.setVisibility(View.GONE);
            } else {
                lnrNoInternet.setVisibility(View.VISIBLE);
            }

            StaticFunctions.FillAd(this);
        } catch (Exception ex) {
            // Setup failures are logged with code 1821 instead of crashing the screen.
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1821);
            mDBAdapter.close();
        }
    }

    public void SetupInternetChecking() {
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
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mInternetBroadcastReceiver,
                new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));
    }

    /**
     * Requires a non-blank account from GETAccount and a non-blank GroupID from the parsed extra.
     * Otherwise the generic error dialog is shown and nothing is sent.
     */
    public void btnConfirm_click(View v)
    {
        try{

            String AccountID = StaticFunctions.GETAccount(this);
            if(AccountID != null && GroupID != null && AccountID.trim().length() > 0 && GroupID.trim().length() > 0){
                if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // Display Loading
                    StaticFunctions.StartProgressMSG(loading_progress);
                    StaticFunctions.StartProgressMSG(this);

                    // Call Web Service to confirm joining the group
                    mTask = new AsyncCallTasks(this);
                    // The order is group id, account, action name, whereas the entry screen sends
                    // the code first.
                    String barray[] = new String[] {GroupID,AccountID,"ConfirmedToJoinGrp"};
                    // This task receives the activity itself as context, where ConnectActivity
                    // passes the application context.
                    mTask.SetContext(this);
                    mTask.execute(barray);
                }
            }
            else
            {
                StaticFunctions.ErrorMessageDialog(this);
            }
        }catch (Exception ex) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1823);
            mDBAdapter.close();
        }
    }
    /**
     * Handles the confirmation reply. The error, update and unknown-reply paths fall through to
     * end the in-layout progress, while a numeric reply closes the screen at once and returns
     * early.
     */
    @Override
    public void done(final String result, String Action) {
        try{
            // Either error spelling shows ConnectionFailed, unless the activity is already
            // finishing.
            if (result.equalsIgnoreCase("Error Occurred") || result.equalsIgnoreCase("Error Occured")) {
                final Activity activity = this;
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(activity)
                                            .setMessage(R.string.ConnectionFailed)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .show();
                                }
                            }
                        }
                );
            } else if (result.equalsIgnoreCase("-172.83")) {
                final Activity activity = this;
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // This reply opens DispalyUpdateDialog with argument 1 instead of
                                // handling the action.
                                StaticFunctions.DispalyUpdateDialog(activity, 1);
                            }
                        }
                );
            } else {
                if (Action.equals("ConfirmedToJoinGrp")) {
                    // Utilities.isInteger gates the parse, so a non-numeric reply goes to the
                    // error dialog instead of throwing. For example, "5" joins the group, while
                    // "0" or "-3" only closes the screen.
                    if (Utilities.isInteger(result.trim())) {
                        // Check if group joined or not
                        if (Integer.parseInt(result.trim()) > 0) {
                            // Add group to database and make it selected
                            StaticFunctions.Add_Group(GroupID, GroupName, true, false, false, getApplicationContext());
                            StaticFunctions.Save_Active_Group(GroupID, GroupName, true, false, false, getApplicationContext());
                            // The change is broadcast only after the group has been both added and
                            // saved as active.
                            StaticFunctions.SelectAnotherGroupBroadCast(getApplicationContext());
                            // finish() returns to whatever lies below in the back stack, because
                            // ConnectActivity finished itself when it opened this screen.
                            finish();
                            return;
                        } else {
                            // Group not joined
                            finish();
                            return;
                        }
                    } else {
                        // Unknown response
                        StaticFunctions.ErrorMessageDialog(this);
                    }
                }
            }

            // Reached by the error, update and unknown-reply paths, and by any other Action value;
            // it ends the in-layout progress on the UI thread.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            StaticFunctions.EndProgressMSG(loading_progress);
                        }
                    }
            );
        }catch (Exception ex) {
            // Failures while handling the reply are logged with code 1822.
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1822);
            mDBAdapter.close();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem itemSelected) {
        // Up navigation goes to HomeActivity and finishes this screen, the same as the back key.
        switch(itemSelected.getItemId())
        {
            case android.R.id.home:
                Intent i = new Intent(this, HomeActivity.class);
                startActivity(i);
                finish();
                return true;

            default:
                return(super.onOptionsItemSelected(itemSelected));
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )  {
        // Only the first back key-down is handled, so a repeating key does not open HomeActivity
        // several times.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ) {
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);
            finish();
            return true;
        } else{
            return super.onKeyDown( keyCode, event );
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in SetupInternetChecking, so the receiver no longer touches
        // this activity's views after it is destroyed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
