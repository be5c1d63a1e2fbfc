/*
 * Lets the user join an existing group by entering an invitation code, or switch to creating a new
 * group. btnConnect_click sends the code, the account from StaticFunctions.GETAccount and the
 * action name "JoinGroupWithCode" to AsyncCallTasks, which reports back through done(result,
 * Action) from TasksCallback. A reply containing ';' is passed unchanged to
 * ConnectConfirmationActivity as the GroupDetails extra. Other replies end the progress display
 * and show a dialog. A local broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, toggles the offline panels while the screen is open, and the up, back-key and
 * onBackPressed routes all lead to HomeActivity.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;
import de.welsaza.mo.pe.utilities.WidgetValidation;

public class ConnectActivity extends AppCompatActivity implements TasksCallback {
    /**
     * lnrNoInternet is the offline notice. lnrBlock is only ever hidden by this class, once a
     * connection is seen. loading_progress holds the in-layout progress indicator.
     */
    LinearLayout lnrNoInternet, loading_progress, lnrBlock;
    BroadcastReceiver mInternetBroadcastReceiver;
    EditText mInvitationCodeTxt;
    /**
     * Holds the running join request. A new one is started only when this is null or FINISHED, so
     * taps made while a request is pending are ignored.
     */
    AsyncCallTasks mTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is caught and stored through DBAdapter.addError with the code
        // 1811 instead of crashing the screen. The other handlers in this class do the same with
        // their own codes.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_connect);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            // Initialize Controls
            mInvitationCodeTxt = (EditText) findViewById(R.id.EditTextInvitationCode);

            // no Internet Connection Control
            lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
            loading_progress = (LinearLayout) findViewById(R.id.loading_progress);
            lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);

            // Setup the Internet Broadcast Receiver
            SetupInternetChecking();

            // The current state is checked once here because the receiver only reacts to later
            // status broadcasts. When offline, lnrBlock keeps whatever visibility the layout gives
            // it.
            if (Utilities.IsConnectedToInternet(this)) {
                lnrBlock.setVisibility(View.GONE);
                lnrNoInternet.setVisibility(View.GONE);
            } else {
                lnrNoInternet.setVisibility(View.VISIBLE);
            }

            StaticFunctions.FillAd(this);
        } catch (Exception ex) {
            // The adapter is opened, written and closed for each error, so no database handle
            // outlives the catch block.
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1811);
            mDBAdapter.close();
        }
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app through the same manager
     * reach the receiver. The action string must match the one the sender uses exactly.
     */
    public void SetupInternetChecking() {
        mInternetBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without the IsConnectedToInternet extra are ignored and the panels keep
                // their state. With the extra, true hides both panels and false only shows the
                // offline notice.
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
     * Replaces this screen with AddGroupActivity. Calling finish() removes it from the back stack,
     * so leaving group creation does not return here.
     */
    public void btnCreateNewGroup_click(View v) {
        try {
            Intent i = new Intent(getBaseContext(), AddGroupActivity.class);
            startActivity(i);
            finish();
        } catch (Exception ex) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1814);
            mDBAdapter.close();
        }
    }

    public void btnConnect_click(View v) {
        try {
            // WidgetValidation.hasText decides whether the code field counts as filled; when it
            // does not, nothing is sent and no progress is shown.
            if (WidgetValidation.hasText(this, mInvitationCodeTxt)) {
                if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // Display Loading
                    StaticFunctions.StartProgressMSG(loading_progress);
                    // Both the in-layout panel and the activity-level progress are started here.
                    // done() ends both on its error, update and failure branches.
                    StaticFunctions.StartProgressMSG(this);

                    // Call Web Service to join the group with the invitation code
                    mTask = new AsyncCallTasks(this);
                    // The argument order is code, account, action name, and the code is sent
                    // untrimmed. For example, a typed code "AB12" sends {"AB12", account,
                    // "JoinGroupWithCode"}.
                    String barray[] = new String[]{mInvitationCodeTxt.getText().toString(), StaticFunctions.GETAccount(this), "JoinGroupWithCode"};
                    // The task receives the application context rather than this activity.
                    mTask.SetContext(getApplicationContext());
                    mTask.execute(barray);
                }
            }
        } catch (Exception ex) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1812);
            mDBAdapter.close();
        }
    }

    /**
     * Called with the server reply and the action name that was requested. UI work is posted
     * through runOnUiThread, so the dialogs and panel changes run on the UI thread whichever
     * thread calls this.
     */
    @Override
    public void done(final String result, String Action) {
        try {
            // Either spelling of the error text counts as a failed connection and is handled in
            // the final else branch.
            if (!result.equalsIgnoreCase("Error Occurred") && !result.equalsIgnoreCase("Error Occured")) {
                // This exact reply, for any action, ends progress and opens
                // StaticFunctions.DispalyUpdateDialog with argument 1 instead of handling the
                // join.
                if (result.equalsIgnoreCase("-172.83")) {
                    final Activity activity = this;
                    StaticFunctions.EndProgressMSG();
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    StaticFunctions.EndProgressMSG(loading_progress);
                                    StaticFunctions.DispalyUpdateDialog(activity, 1);
                                }
                            }
                    );
                } else {

                    if (Action.equals("JoinGroupWithCode")) {

                        // A reply with at least one ';' is taken as the group details and passed
                        // on untrimmed; ConnectConfirmationActivity splits it. For example,
                        // "7;Team;-1;Phone;-1" opens the confirmation screen and closes this one.
                        if (result.trim().contains(";")) {
                            Intent i = new Intent(getApplicationContext(), ConnectConfirmationActivity.class);
                            i.putExtra("GroupDetails", result);
                            startActivity(i);
                            finish();
                        } else {
                            // A reply of -250 shows the AlreadyConnected message and -100 shows
                            // InvitationCodeFailed. Each dialog is skipped if the activity is
                            // already finishing, so no dialog is attached to a closing window.
                            if (result.trim().equals("-250")) {
                                final Activity activity = this;
                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isFinishing()) {
                                                    new AlertDialog.Builder(activity)
                                                            .setMessage(R.string.AlreadyConnected)
                                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                }
                                                            })
                                                            .show();
                                                }
                                            }
                                        }
                                );
                            } else if (result.trim().equals("-100")) {
                                final Activity activity = this;
                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isFinishing()) {
                                                    new AlertDialog.Builder(activity)
                                                            .setMessage(R.string.InvitationCodeFailed)
                                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                }
                                                            })
                                                            .show();
                                                }
                                            }
                                        }
                                );
                            } else {
                                // Any other non-error reply without ';' falls back to the generic
                                // error dialog.
                                StaticFunctions.ErrorMessageDialog(this);
                            }

                            // Progress is ended after whichever of the three dialogs above was
                            // chosen.
                            StaticFunctions.EndProgressMSG();
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            StaticFunctions.EndProgressMSG(loading_progress);
                                        }
                                    }
                            );
                        }
                    }
                }
            } else {
                final Activity activity = this;
                StaticFunctions.EndProgressMSG();
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                StaticFunctions.EndProgressMSG(loading_progress);
                                if (!isFinishing()) {
                                    // This branch builds the framework AlertDialog, while the
                                    // branches above use the support-library one.
                                    new android.app.AlertDialog.Builder(activity)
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
            }
        } catch (Exception ex) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1813);
            mDBAdapter.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemSelected) {
        // Up navigation starts HomeActivity and finishes this screen instead of returning to the
        // previous activity.
        switch (itemSelected.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent(this, HomeActivity.class);
                startActivity(i);
                finish();
                return true;

            default:
                return (super.onOptionsItemSelected(itemSelected));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down is handled, so a held key that repeats does not start
        // HomeActivity several times. Other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same target as the key handler, for back presses that arrive through
        // onBackPressed.
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in SetupInternetChecking, so the receiver stops updating the
        // views of this activity once it is destroyed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
