/*
 * Screen for creating a group: the user types a name or picks one from a hint list, sets the lock
 * and stop-location-sharing boxes, and btnSave_click sends these to an AsyncCallTasks job with the
 * action "InsertNewGroup". The task reports back through done(status, Action). That method shows a
 * connection-failure dialog, an update dialog, or an error dialog. Otherwise it stores the new
 * group locally as the active group, broadcasts the change and offers to invite members now or
 * later. A local broadcast receiver, registered in onCreate and unregistered in onDestroy, toggles
 * a no-internet banner. Back, hardware back and the toolbar's up button all open HomeActivity and
 * finish this screen.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;
import de.welsaza.mo.pe.utilities.WidgetValidation;

public class AddGroupActivity extends AppCompatActivity implements TasksCallback {
    /**
     * Holds the insert request in progress; btnSave_click starts a new one only while this is null
     * or FINISHED, so repeated taps during a request send nothing extra.
     */
    AsyncCallTasks mTask= null;
    CheckBox chkLockGrp;
    CheckBox chkStpLocationShare;
    EditText txtGroupName;
    LinearLayout loading_progress;
    LinearLayout lnrNoInternet;
    LinearLayout lnrBlock;
    /**
     * Created in SetupInternetChecking and unregistered in onDestroy with the same instance.
     */
    BroadcastReceiver mInternetBroadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_group);

            Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            lnrNoInternet=(LinearLayout)findViewById(R.id.lnrNoInternet);
            loading_progress=(LinearLayout)findViewById(R.id.loading_progress);
            lnrBlock=(LinearLayout)findViewById(R.id.lnrBlock);

            txtGroupName=(EditText)findViewById(R.id.txtGroupName);
            chkLockGrp=(CheckBox)findViewById(R.id.chkLockGrp);
            chkStpLocationShare=(CheckBox)findViewById(R.id.chkStpLocationShare);

            // The receiver is registered before the direct check below, so connectivity changes
            // from this point on update the banner.
            SetupInternetChecking();
            // Sets the starting banner state from a direct check; later changes arrive through the
            // broadcast. lnrBlock is only ever hidden in this class, so once a connection is seen
            // it stays hidden.
            if (Utilities.IsConnectedToInternet(AddGroupActivity.this)) {
                lnrBlock.setVisibility(View.GONE);
                lnrNoInternet.setVisibility(View.GONE);
            } else {
                lnrNoInternet.setVisibility(View.VISIBLE);
            }

            StaticFunctions.FillAd(AddGroupActivity.this);
        }catch (Exception ex){
            // Failures are not rethrown but written to the local error table with a code that
            // identifies the handler: 1962 for onCreate, 1963 hints, 1964 save, 1961 done.
            DBAdapter mDBAdapter = new DBAdapter(AddGroupActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1962);
            mDBAdapter.close();
        }
    }


    public void SetupInternetChecking()
    {
        mInternetBroadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without the extra are ignored. A false value shows the banner but leaves
                // lnrBlock as it is.
                if (intent.hasExtra("IsConnectedToInternet")) {
                        if(intent.getBooleanExtra("IsConnectedToInternet",false)){
                            lnrBlock.setVisibility(View.GONE);
                            lnrNoInternet.setVisibility(View.GONE);
                        }else{
                            lnrNoInternet.setVisibility(View.VISIBLE);
                        }
                }
            }
        };

        // Uses in-process local broadcasts, so only senders in the same app that use exactly this
        // action string reach the receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mInternetBroadcastReceiver,new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));
    }

    /**
     * Shows the eight hint strings as a pick list; choosing one replaces whatever is in the name
     * field.
     */
    public void btnHint_click(View currentView)
    {
        try{
            final String[] items = new String[]{
                    getString(R.string.group_name_hint1),
                    getString(R.string.group_name_hint2),
                    getString(R.string.group_name_hint3),
                    getString(R.string.group_name_hint4),
                    getString(R.string.group_name_hint5),
                    getString(R.string.group_name_hint6),
                    getString(R.string.group_name_hint7),
                    getString(R.string.group_name_hint8)};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.group_name_dialog_hint);
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index of the tapped row in items, the same array passed to
                    // setItems.
                    String strName = items[which];
                    txtGroupName.setText(strName);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }catch(Exception ex){
            DBAdapter mDBAdapter = new DBAdapter(AddGroupActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1963);
            mDBAdapter.close();
        }
    }

    public void btnSave_click(View currentView)
    {
        try{
            // A name equal to the CreateGroup or JoinGroup string, ignoring case and surrounding
            // spaces, is marked invalid and no request is sent.
            if ((txtGroupName.getText().toString().trim().equalsIgnoreCase(getString(R.string.CreateGroup)))||((txtGroupName.getText().toString().trim().equalsIgnoreCase(getString(R.string.JoinGroup))))) {
                txtGroupName.setError(getString(R.string.invalid));
            }else{

                // Clears any earlier error before WidgetValidation runs; the validator gets the
                // field itself and decides whether to proceed.
                txtGroupName.setError(null);
                if(WidgetValidation.isDeviceName(AddGroupActivity.this, txtGroupName, true)) {
                    if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
                        StaticFunctions.StartProgressMSG(loading_progress);
                        StaticFunctions.StartProgressMSG(AddGroupActivity.this);
                        mTask = new AsyncCallTasks(this);
                        mTask.SetContext(getApplicationContext());
                        // The parameters are [0] the trimmed name, [1] "lock;share" with share the
                        // inverse of the stop-sharing box, and [2] the action name, which comes
                        // back as done's Action. For example, lock checked and stop-sharing
                        // unchecked gives "true;true".
                        mTask.execute(new String[]{txtGroupName.getText().toString().trim(), "" + chkLockGrp.isChecked() + ";" + !chkStpLocationShare.isChecked(), "InsertNewGroup"});
                    }

                }
            }
        }catch(Exception ex){
            DBAdapter mDBAdapter = new DBAdapter(AddGroupActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1964);
            mDBAdapter.close();
        }
    }

    @Override
    public void done(String status, String Action) {
        try{
        // Both spellings of the error text are accepted.
        if(status.equalsIgnoreCase("Error Occurred")||status.equalsIgnoreCase("Error Occured")){
            final Activity activity=this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!AddGroupActivity.this.isFinishing()) {
                        new android.app.AlertDialog.Builder(activity)
                                .setMessage(R.string.ConnectionFailed)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                }
            });

        }else {
            // This exact status shows the update dialog instead of being parsed as a result.
            if(status.equalsIgnoreCase("-172.83")){
                final Activity activity=this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StaticFunctions.DispalyUpdateDialog(activity, 1);
                    }
                });

            }else
            {
                if (Action.equals("InsertNewGroup")) {
                    // exec stays -1 when status has no ';' or its first part is not an integer,
                    // and that value triggers the error dialog below.
                    int exec = -1;
                    String id = "";
                    // A success reply has the form "id;n". For example, "57;3" gives id "57" and
                    // exec 57.
                    if (status.contains(";")) {
                        id = status.split(";")[0];

                        if (Utilities.isInteger(status.split(";")[1])) {
                            Integer.parseInt(status.split(";")[1]);
                        }
                    }

                    if (Utilities.isInteger(id)) {
                        exec = Integer.parseInt(id);

                        if (exec > -1) {
                            // Saves the group and makes it the active one. It uses the same name,
                            // share and lock values that were sent, so the local copy matches the
                            // request.
                            StaticFunctions.Add_Group(id, txtGroupName.getText().toString().trim(), !chkStpLocationShare.isChecked(), chkLockGrp.isChecked(), true, getApplicationContext());
                            StaticFunctions.Save_Active_Group(id, txtGroupName.getText().toString().trim(), !chkStpLocationShare.isChecked(), chkLockGrp.isChecked(), true, getApplicationContext());
                            // Tells other screens that the selected group has changed.
                            StaticFunctions.SelectAnotherGroupBroadCast(AddGroupActivity.this);
                            final Activity activity = this;
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  // Skips the dialog if the activity is already
                                                  // finishing, because a dialog cannot be attached to
                                                  // a closing window.
                                                  if (!AddGroupActivity.this.isFinishing()) {
                                                      new AlertDialog.Builder(activity)
                                                              .setTitle(R.string.AddGroupSucceededTitle)
                                                              .setMessage(R.string.AddGroupSucceeded)
                                                              .setPositiveButton(R.string.AddGroupInviteLater, new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which) {
                                                                      AddGroupActivity.this.finish();
                                                                  }
                                                              })
                                                              .setNegativeButton(R.string.AddGroupInviteNow, new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which) {
                                                                      Intent intent = new Intent(getBaseContext(), InviteActivity.class);
                                                                      AddGroupActivity.this.startActivity(intent);
                                                                      AddGroupActivity.this.finish();
                                                                  }
                                                              })
                                                              .show();
                                                  }
                                              }
                        });


                        }
                    }

                    if (exec == -1) {
                        StaticFunctions.ErrorMessageDialog(AddGroupActivity.this);
                    }

                }
            }

        }
            // Ends both progress indicators started in btnSave_click, whichever branch ran above.
            // The view-based one is hidden on the UI thread.
            StaticFunctions.EndProgressMSG();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StaticFunctions.EndProgressMSG(loading_progress);
                }
            });
        }catch (Exception ex){
            DBAdapter mDBAdapter = new DBAdapter(AddGroupActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1961);
            mDBAdapter.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up navigation starts HomeActivity explicitly instead of relying on a parent
                // activity.
                Intent intent=new Intent(AddGroupActivity.this,HomeActivity.class);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so a held key's repeats fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent=new Intent(AddGroupActivity.this,HomeActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        // so if the key code was not the Back button or it was a long-press,
        // pass the event to the next course of action
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back leads to HomeActivity, the same as the up button and the back key.
        Intent intent=new Intent(AddGroupActivity.this,HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in SetupInternetChecking so the broadcast manager
        // keeps no reference to this destroyed activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
