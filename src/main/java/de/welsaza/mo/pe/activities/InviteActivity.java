/*
 * Shows the invitation code of the active group, lets the user request a fresh code, and shares
 * the code through the system share sheet. onCreate looks up the active group and, when a
 * non-blank account string is stored, starts a GetGroupInvitationCode task. The button starts a
 * GenerateNewGroupInvitationCode task. Both report to done(), which fills in the code and its
 * validity or swaps the content for the not-admin panel. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, keeps the offline banners current. Back and up both lead to
 * HomeActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.customClasses.GroupClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;

public class InviteActivity extends AppCompatActivity implements TasksCallback {
    TextView mInvitationcodeTXT,txtInvitationGroupName,txt_invitationcodeValid;
    /**
     * sclContonts holds the normal content; done() hides it and shows lnrNotAdmin in its place on
     * the -100 reply.
     */
    LinearLayout lnrNoInternet,lnrBlock,loading_progress,lnrNotAdmin,sclContonts;
    BroadcastReceiver mInternetBroadcastReceiver;
    /**
     * The active group is read once in onCreate; when it is null, neither code request is ever
     * sent.
     */
    GroupClass group;
    /**
     * Separate task slots for the first fetch and for regeneration, so a running fetch does not
     * block a regenerate click.
     */
    AsyncCallTasks mTask1 = null;
    AsyncCallTasks mTask2= null;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_invite);
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(false);

      lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
      loading_progress = (LinearLayout) findViewById(R.id.loading_progress);
      lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);
      lnrNotAdmin = (LinearLayout) findViewById(R.id.lnrNotAdmin);
      sclContonts = (LinearLayout) findViewById(R.id.sclContonts);

      mInvitationcodeTXT = (TextView) findViewById(R.id.txt_invitationcode);
      txtInvitationGroupName = (TextView) findViewById(R.id.txtInvitationGroupName);
      txt_invitationcodeValid = (TextView) findViewById(R.id.txt_invitationcodeValid);

      // With no active group nothing is requested, and the name and code views keep their layout
      // text.
      group=StaticFunctions.Get_Active_Group(this);

      if(group!=null)
      {
          txtInvitationGroupName.setText(group.getName());
          String s=StaticFunctions.GETAccount(InviteActivity.this);
          // A blank or whitespace-only account string skips the fetch, leaving the code view
          // unfilled.
          if (s.trim().length() > 0) {
              if (mTask1 == null || mTask1.getStatus() == AsyncTask.Status.FINISHED) {
                  StaticFunctions.StartProgressMSG(loading_progress);
                  StaticFunctions.StartProgressMSG(this);
                  mTask1 = new AsyncCallTasks(this);
                  mTask1.SetContext(getApplicationContext());
                  // Parameters: the stored account string, the group id, then the action name that
                  // done() matches.
                  mTask1.execute(StaticFunctions.GETAccount(InviteActivity.this),group.getID(), "GetGroupInvitationCode");//AsyncTask
              }
          }

      }



          // The receiver is registered after the fetch has started; status broadcasts sent before
          // this point are not seen.
          SetupInternetChecking();
      if (Utilities.IsConnectedToInternet(this)) {
        lnrBlock.setVisibility(View.GONE);
        lnrNoInternet.setVisibility(View.GONE);
      } else {
        lnrNoInternet.setVisibility(View.VISIBLE);
      }

      // FillAd runs last, so an exception in any earlier step also skips it.
      StaticFunctions.FillAd(this);
    } catch (Exception e) {
      // Setup failures are logged under tag 1801 instead of crashing the screen.
      DBAdapter mDBAdapter=new DBAdapter(this);mDBAdapter.open();mDBAdapter.addError(e.getMessage(),1801);mDBAdapter.close();
    }
  }

    public void SetupInternetChecking() {
        mInternetBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.hasExtra("IsConnectedToInternet"))
                {
                    if(intent.getBooleanExtra("IsConnectedToInternet",false))
                    {
                        lnrBlock.setVisibility(View.GONE);
                        lnrNoInternet.setVisibility(View.GONE);
                    }else {
                        lnrNoInternet.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mInternetBroadcastReceiver, new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));
    }

    /**
     * Regeneration sends the account id held in GlobalSession, while onCreate reads the stored
     * account through StaticFunctions.GETAccount.
     */
    public void btnGenerateNewCode_click(View view)
    {

        try {
            if (group!=null) {
                // Ignores clicks while an earlier regeneration is pending or running.
                if (mTask2 == null || mTask2.getStatus() == AsyncTask.Status.FINISHED) {
                    StaticFunctions.StartProgressMSG(loading_progress);
                    StaticFunctions.StartProgressMSG(this);
                    mTask2 = new AsyncCallTasks(this);
                    mTask2.SetContext(getApplicationContext());
                    mTask2.execute(((GlobalSession) getApplication()).mAccountID, group.getID(), "GenerateNewGroupInvitationCode");//AsyncTask
                }
            }
        }catch (Exception e)
        {
            DBAdapter mDBAdapter=new DBAdapter(this);mDBAdapter.open();mDBAdapter.addError(e.getMessage(),1803);mDBAdapter.close();
        }
    }

    public void btn_share_click(View view)
    {

        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            // Builds the message: shareBody with its _URL_ placeholder replaced by a line break
            // plus the store link, then shareBody2 on a new line, then the current code in quotes.
            // If no code has arrived yet, the quotes hold whatever the code view shows.
            String shareBody = getString(R.string.shareBody).replace("_URL_",System.getProperty("line.separator")+"https://play.google.com/store/apps/details?id=de.welsaza.mo.pe&hl=en") +
                    System.getProperty("line.separator")+getString(R.string.shareBody2) +
                    System.getProperty("line.separator")+" \"" +mInvitationcodeTXT.getText()+"\" ";
            String shareTitle=getString(R.string.shareTitle);
            String shareMenuTitle=getString(R.string.shareMenuTitle);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,shareTitle);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // createChooser always shows the system picker, titled with shareMenuTitle, instead of
            // opening a default app directly.
            startActivity(Intent.createChooser(sharingIntent, shareMenuTitle));
        }catch (Exception e)
        {
            DBAdapter mDBAdapter=new DBAdapter(this);mDBAdapter.open();mDBAdapter.addError(e.getMessage(),1804);mDBAdapter.close();
        }
    }

    @Override
    public void done(String status, String Action) {
        try {
            // Either spelling of the error string means the request failed, and a connection
            // dialog is shown instead.
            if(!status.equalsIgnoreCase("Error Occurred") && !status.equalsIgnoreCase("Error Occured")) {
                // The first fetch and the regeneration reply in the same format, so one handler
                // serves both.
                if (Action.equals("GetGroupInvitationCode") || Action.equals("GenerateNewGroupInvitationCode")) {
                    // Response format: "<code>;<validity>"
                    if (status.contains(";")) {
                        // Copied to a final local so the Runnable can read it.
                        final String code=status;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!InviteActivity.this.isFinishing()){
                                // A reply of "AB12;7" shows AB12 as the code and turns " x " in
                                // the validity template into " 7 ". Anything after a second
                                // semicolon is ignored.
                                mInvitationcodeTXT.setText(code.split(";")[0]);
                                txt_invitationcodeValid.setText(getString(R.string.txt_invitationcodeValidation).replace(" x "," "+code.split(";")[1]+" "));
                            }}
                        });
                    } else {
                        // User is not an admin of the group
                        if(status.equalsIgnoreCase("-100"))
                        {
                            // Swaps the panels on the UI thread unless the activity is already
                            // finishing.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!InviteActivity.this.isFinishing()){
                                    lnrNotAdmin.setVisibility(View.VISIBLE);
                                    sclContonts.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }else
                            StaticFunctions.ErrorMessageDialog(this);
                    }
                }
            }else {
               // Captured so the dialog builder inside the Runnable gets this activity.
               final Activity activity=this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!InviteActivity.this.isFinishing()){
                        new AlertDialog.Builder(activity)
                                .setMessage(R.string.ConnectionFailed)
                                // Specifying a listener allows you to take an action before dismissing the dialog.
                                // The dialog is automatically dismissed when a dialog button is clicked.
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                        }
                    }
                });
            }
            // Runs after every branch, so progress started by either request is cleared whatever
            // the reply.
            StaticFunctions.EndProgressMSG();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StaticFunctions.EndProgressMSG(loading_progress);
                }
            });
        }catch (Exception e)
        {
            // Logged under tag 1802, using the application context.
            DBAdapter mDBAdapter=new DBAdapter(getApplicationContext());
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1802);
            mDBAdapter.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            // The up arrow opens HomeActivity explicitly and finishes this screen.
            case android.R.id.home:
                Intent intent = new Intent(InviteActivity.this,HomeActivity.class);
                startActivity(intent);
                InviteActivity.this.finish();
                return true;


        }
        return super.onOptionsItemSelected(item);
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handles only the first back-key event, so holding the key does not start HomeActivity
        // repeatedly.
        if(keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
            Intent intent = new Intent(InviteActivity.this,HomeActivity.class);
            startActivity(intent);
            InviteActivity.this.finish();
            return true;
        }else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed(){
        // Back presses that reach this method take the same HomeActivity route.
        Intent intent = new Intent(InviteActivity.this,HomeActivity.class);
        startActivity(intent);
        InviteActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver so broadcasts no longer reach views of a destroyed activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
