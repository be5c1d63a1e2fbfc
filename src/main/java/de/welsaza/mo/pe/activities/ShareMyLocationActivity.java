/*
 * Lets the user start, view and stop a time-limited location share and pass its link to other
 * apps. Each server call goes through RunTask, which allows one AsyncCallTasks run at a time.
 * Every reply returns to done, which either redraws the screen through ShowSharing or shows an
 * error. onCreate first shows the not-sharing state and then asks the server for the current
 * share, so the panels follow the server once it answers. mLink and mUntil, set only by
 * ShowSharing, are what btnShareLink_click sends.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Shares my position through a link for a chosen span (HomeActivity's nav_share_my_position).
 * Replies: Get and Start give "token;until" (until as "yyyy-MM-dd HH:mm:ss" in UTC) while
 * sharing, Get gives "0" when not; Stop gives "true".
 */
public class ShareMyLocationActivity extends AppCompatActivity implements TasksCallback {
    /** Sharing spans in minutes, in the order of R.array.share_span_labels. */
    static final int[] SPANS = {15, 30, 60, 120, 240, 480};

    LinearLayout lnrNoInternet, loading_progress, lnrBlock, lnrStart, lnrSharing;
    BroadcastReceiver mInternetBroadcastReceiver;
    TextView txtSharingStatus, txtSharingLink;
    Spinner drpSpan;
    /**
     * One task is shared by all three actions: while one request runs, a tap on another action
     * does nothing.
     */
    AsyncCallTasks mTask1 = null;
    /**
     * mAccountID is read once in onCreate. mLink and mUntil are empty while not sharing.
     */
    String mAccountID = "", mLink = "", mUntil = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_share_my_location);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
            loading_progress = (LinearLayout) findViewById(R.id.loading_progress);
            lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);
            lnrStart = (LinearLayout) findViewById(R.id.lnrStart);
            lnrSharing = (LinearLayout) findViewById(R.id.lnrSharing);
            txtSharingStatus = (TextView) findViewById(R.id.txtSharingStatus);
            txtSharingLink = (TextView) findViewById(R.id.txtSharingLink);
            drpSpan = (Spinner) findViewById(R.id.drpSpan);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.share_span_labels, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            drpSpan.setAdapter(adapter);

            // The session value wins, and the saved account is read only when it is null or blank.
            mAccountID = GlobalSession.mAccountID;
            if (mAccountID == null || mAccountID.trim().length() == 0)
                mAccountID = StaticFunctions.GETAccount(this);

            SetupInternetChecking();
            if (Utilities.IsConnectedToInternet(this)) {
                lnrBlock.setVisibility(View.GONE);
                lnrNoInternet.setVisibility(View.GONE);
            } else
                lnrNoInternet.setVisibility(View.VISIBLE);

            // The not-sharing panel stays up until the Get reply arrives and ShowSharing is called
            // again.
            ShowSharing(null, null);
            RunTask(mAccountID, "", "GetSharingLocation");
        } catch (Exception ex) {
            logError(ex, 2111);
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

    /** action is one of the AsyncCallTasks action names. */
    void RunTask(String accountID, String span, String action) {
        // A call while the previous task runs is dropped, not queued. For example, tapping Start
        // while the first Get is still running sends nothing.
        if (mTask1 == null || mTask1.getStatus() == AsyncTask.Status.FINISHED) {
            StaticFunctions.StartProgressMSG(loading_progress);
            StaticFunctions.StartProgressMSG(this);
            mTask1 = new AsyncCallTasks(this);
            mTask1.SetContext(getApplicationContext());
            // The three parameters are the account, the span in minutes (empty for Get and Stop)
            // and the action name.
            mTask1.execute(accountID, span, action);
        }
    }

    public void btnStartSharing_click(View v) {
        try {
            int position = drpSpan.getSelectedItemPosition();
            // No selection (-1), or an index past SPANS, falls back to the first span of 15
            // minutes. Position 3 sends "120".
            if (position < 0 || position >= SPANS.length)
                position = 0;
            RunTask(mAccountID, String.valueOf(SPANS[position]), "StartSharingLocation");
        } catch (Exception ex) {
            logError(ex, 2112);
        }
    }

    public void btnStopSharing_click(View v) {
        try {
            RunTask(mAccountID, "", "StopSharingLocation");
        } catch (Exception ex) {
            logError(ex, 2113);
        }
    }

    /** Shares the link as InviteActivity.btn_share_click shares the invitation code. */
    public void btnShareLink_click(View v) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_location_title));
            // This uses mLink and mUntil as ShowSharing last set them; both are empty when no
            // share has been shown yet.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_location_body, mUntil)
                    + System.getProperty("line.separator") + mLink);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_location_menu_title)));
        } catch (Exception ex) {
            logError(ex, 2114);
        }
    }

    /** token null: not sharing. Otherwise shows the link and the end time in the phone's zone. */
    void ShowSharing(String token, String untilUtc) {
        if (token == null) {
            mLink = "";
            mUntil = "";
            txtSharingStatus.setText(R.string.share_location_off);
            lnrSharing.setVisibility(View.GONE);
            lnrStart.setVisibility(View.VISIBLE);
        } else {
            // The link is SHARED_MAP_URL_ON_SERVER with the token appended directly.
            mLink = StaticFunctions.SHARED_MAP_URL_ON_SERVER + token;
            // Converts the UTC end time to the phone's zone in 12-hour form, with AM/PM taken from
            // Locale.ENGLISH. If getDate gives an empty string, the server's text is shown
            // unchanged.
            mUntil = Utilities.getDate(untilUtc, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("UTC"),
                    "yyyy/MM/dd hh:mm a", TimeZone.getDefault(), Locale.ENGLISH);
            if (mUntil.length() == 0)
                mUntil = untilUtc;
            txtSharingStatus.setText(getString(R.string.share_location_until, mUntil));
            txtSharingLink.setText(mLink);
            lnrSharing.setVisibility(View.VISIBLE);
            lnrStart.setVisibility(View.GONE);
        }
    }

    @Override
    public void done(String status, final String Action) {
        try {
            final Activity activity = this;
            // The reply is trimmed once here, so every check and the split below work on the same
            // text.
            final String reply = status.trim();
            if (reply.equalsIgnoreCase("Error Occurred") || reply.equalsIgnoreCase("Error Occured")) {
                StaticFunctions.ErrorMessageDialog(this); // shows ConnectionFailed
            } else if (reply.equalsIgnoreCase("-172.83")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StaticFunctions.DispalyUpdateDialog(activity, 1);
                    }
                });
            } else if ((Action.equals("GetSharingLocation") || Action.equals("StartSharingLocation")) && reply.contains(";")) {
                // The reply is split at the first ';', so "abc;xyz" gives token abc and end time
                // xyz. A Start reply without ';', or a Get reply that is neither this form nor
                // "0", ends in the error dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowSharing(reply.substring(0, reply.indexOf(";")).trim(), reply.substring(reply.indexOf(";") + 1).trim());
                    }
                });
            } else if ((Action.equals("GetSharingLocation") && reply.equals("0"))
                    || (Action.equals("StopSharingLocation") && reply.equalsIgnoreCase("true"))) {
                // Get answering "0" and Stop answering "true" (in any case) both return the screen
                // to the start panel.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowSharing(null, null);
                    }
                });
            } else {
                // Any other reply, including one for an action this screen never sends, shows the
                // error dialog.
                StaticFunctions.ErrorMessageDialog(this);
            }
            // Reached after each branch, so the progress views close whatever the reply was.
            StaticFunctions.EndProgressMSG();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StaticFunctions.EndProgressMSG(loading_progress);
                }
            });
        } catch (Exception ex) {
            logError(ex, 2115);
        }
    }

    /**
     * Each call opens and closes its own DBAdapter. The code number tells the catch sites of this
     * class apart (2111 to 2115).
     */
    void logError(Exception ex, int code) {
        DBAdapter mDBAdapter = new DBAdapter(this);
        mDBAdapter.open();
        mDBAdapter.addError(ex.getMessage(), code);
        mDBAdapter.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish(); // HomeActivity stays below
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // This is null when onCreate failed before SetupInternetChecking ran, and then there is
        // nothing to unregister.
        if (mInternetBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
