/*
 * Collects a feedback message, a type picked by radio button and a star rating, checks them, and
 * sends them through an AsyncCallTasks job. That job reports back to done() through the
 * TasksCallback interface. onCreate binds the views and registers a local broadcast receiver that
 * shows or hides the offline banners as connectivity changes, and onDestroy unregisters it. A send
 * click checks the type, then the text, and starts a task only when no earlier one is still
 * pending or running. It turns on progress views that done() turns off again. The back key and the
 * toolbar up arrow lead to HomeActivity.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;

public class FeedbackActivity extends AppCompatActivity implements TasksCallback {
    /**
     * lnrBlock and lnrNoInternet are hidden once a connection is reported, while StaticFunctions
     * turns loading_progress on and off around a send.
     */
    LinearLayout lnrNoInternet,lnrBlock,loading_progress;
    BroadcastReceiver mInternetBroadcastReceiver;
    RadioGroup radioType;
    RatingBar ratingBar;
    EditText editTxtFeedback;


    /**
     * The latest send job. It is null until the first valid send and is checked so a click during
     * a pending or running job starts nothing new.
     */
    AsyncCallTasks mTask= null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // Any exception during setup, including a missing view or a null action bar, is caught and
    // logged through DBAdapter under tag 1701 instead of crashing the screen.
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_feedback);
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(false);

      lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
      loading_progress = (LinearLayout) findViewById(R.id.loading_progress);
      lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);
      ratingBar = (RatingBar) findViewById(R.id.ratingBar);
      radioType = (RadioGroup) findViewById(R.id.radioType);
      editTxtFeedback = (EditText) findViewById(R.id.editTxtFeedback);
      // The receiver is registered before the first direct check, so later status broadcasts keep
      // the banners current. When offline only lnrNoInternet is shown; lnrBlock keeps its layout
      // visibility until a connected state is seen.
      SetupInternetChecking();
      if (Utilities.IsConnectedToInternet(this)) {
        lnrBlock.setVisibility(View.GONE);
        lnrNoInternet.setVisibility(View.GONE);
      } else {
        lnrNoInternet.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
      DBAdapter mDBAdapter=new DBAdapter(this);mDBAdapter.open();mDBAdapter.addError(e.getMessage(),1701);mDBAdapter.close();
    }
  }

    /**
     * Listens on the app-local broadcast bus for the INTENET_STATUS_CHANGED action. Intents
     * without the IsConnectedToInternet extra are ignored, and a non-boolean value in that extra
     * reads as offline.
     */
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
        // The receiver is kept in a field so onDestroy can unregister the same instance.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mInternetBroadcastReceiver, new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));
    }

    /**
     * Checks run in a fixed order: a missing type stops first, then empty text. Each failure
     * outlines the field at fault in red and shows a dialog with only an OK button. The type row's
     * red outline is cleared only once a later check is reached.
     */
    public void btnSendFeedback_click(View view)
    {
        try {
            // getCheckedRadioButtonId returns -1 when nothing is selected, so any negative id
            // means no type was chosen.
            if(radioType.getCheckedRadioButtonId()<0)
            {
                findViewById(R.id.lnrRadioReguired).setBackgroundResource(R.drawable.rounded_red_stroke_rectangle);
                new AlertDialog.Builder(FeedbackActivity.this)
                        .setMessage(R.string.mssgTypeRequired)
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }else if(editTxtFeedback.getText().toString().trim().length()==0)
            {
                // The text is trimmed before the length test, so a message of only spaces counts
                // as empty.
                findViewById(R.id.lnrRadioReguired).setBackgroundResource(0);
                editTxtFeedback.setBackgroundResource(R.drawable.rounded_red_stroke_rectangle);
                new AlertDialog.Builder(FeedbackActivity.this)
                        .setMessage(R.string.mssgFeedbackContentRequired)
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }else {
                // Both outlines go back to their normal look before the send.
                findViewById(R.id.lnrRadioReguired).setBackgroundResource(0);
                editTxtFeedback.setBackgroundResource(R.drawable.rounded_gray_stroke_rectangle);
                // A new task is created only when none exists or the previous one is FINISHED.
                // Clicks while one is PENDING or RUNNING do nothing, which prevents duplicate
                // submissions.
                if(mTask==null || mTask.getStatus()== AsyncTask.Status.FINISHED) {
                    // Maps the checked button's visible label to a number by comparing it,
                    // ignoring case, with the localized strings: suggest gives 1, complain 2,
                    // question 3. A label that matches none of them stays 0.
                    int mssgType=0;
                    RadioButton radioButton=(RadioButton)findViewById(radioType.getCheckedRadioButtonId());
                    if(radioButton.getText().toString().equalsIgnoreCase(getString(R.string.rdoSuggest)))
                    {
                        mssgType=1;
                    }else if(radioButton.getText().toString().equalsIgnoreCase(getString(R.string.rdoComplain)))
                    {
                        mssgType=2;
                    }else if(radioButton.getText().toString().equalsIgnoreCase(getString(R.string.rdoQuestion)))
                    {
                        mssgType=3;
                    }
                    // Both progress indicators start here, and done() ends both whichever way the
                    // result goes.
                    StaticFunctions.StartProgressMSG(loading_progress);
                    StaticFunctions.StartProgressMSG(this);
                    mTask = new AsyncCallTasks(this);
                    mTask.SetContext(getApplicationContext());
                    // Parameters in order: the trimmed message, then the type and rating joined by
                    // a semicolon, then the action name that done() matches on. The rating is cast
                    // to int, so type 2 with 3.5 stars sends "2;3".
                    mTask.execute(editTxtFeedback.getText().toString().trim(), mssgType+";"+(int)ratingBar.getRating(), "Insert_Feedback");//AsyncTask
                }
            }
        }catch (Exception e)
        {
            // Failures are logged under tag 1702 and not shown to the user.
            DBAdapter mDBAdapter=new DBAdapter(this);mDBAdapter.open();mDBAdapter.addError(e.getMessage(),1702);mDBAdapter.close();
        }
    }

    /**
     * Both error strings, in either spelling, count as a failed request and lead to the connection
     * dialog. Otherwise the update status is tested before the action. For Insert_Feedback, only
     * "true" (trimmed, any case) counts as success. View changes are wrapped in runOnUiThread.
     */
    @Override
    public void done( String status, String Action) {
        try {
            if(!status.equalsIgnoreCase("Error Occurred") && !status.equalsIgnoreCase("Error Occured")) {
                // Server status that triggers the update dialog
                if(status.equalsIgnoreCase("-172.83"))
                {
                    // Captured so the anonymous Runnable can pass this activity to the dialog
                    // helper.
                    final Activity activity=this;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StaticFunctions.DispalyUpdateDialog(activity,1);
                            }
                    });
                }else if (Action.equals("Insert_Feedback")) {
                    // Trimming lets a reply with surrounding whitespace or a newline still count
                    // as success.
                    if (status.trim().equalsIgnoreCase("true")) {
                        final Activity activity = this;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Skips the dialog when the activity is already finishing, because
                                // a dialog on a finishing window can throw.
                                if (!FeedbackActivity.this.isFinishing()){
                                new android.support.v7.app.AlertDialog.Builder(activity)
                                        .setMessage(R.string.mssgFeedbackSent)
                                        // Specifying a listener allows you to take an action before dismissing the dialog.
                                        // The dialog is automatically dismissed when a dialog button is clicked.
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Closing the confirmation also finishes this
                                                // screen, without starting HomeActivity as the back
                                                // routes do.
                                                finish();
                                            }
                                        }).show();
                                }
                            }
                        });
                    } else {
                        // Any other reply to this action, such as "false", shows the shared error
                        // dialog.
                        StaticFunctions.ErrorMessageDialog(this);
                    }
                }
            }else {
                final Activity activity = this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!FeedbackActivity.this.isFinishing()){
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
            // Runs after every branch, so the progress started in btnSendFeedback_click is cleared
            // after success, failure and the update case alike.
            StaticFunctions.EndProgressMSG();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     StaticFunctions.EndProgressMSG(loading_progress);
                }
            });
        }catch (Exception e)
        {
            // Logged under tag 1703; if the exception comes before this point, the progress
            // indicators are not ended.
            DBAdapter mDBAdapter=new DBAdapter(this);mDBAdapter.open();mDBAdapter.addError(e.getMessage(),1703);mDBAdapter.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            // The toolbar up arrow opens HomeActivity explicitly and finishes this screen rather
            // than relying on parent navigation.
            case android.R.id.home:
                Intent intent = new Intent(FeedbackActivity.this,HomeActivity.class);
                startActivity(intent);
                FeedbackActivity.this.finish();
                return true;


        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Handles only the first back-key event (repeat count 0), so holding the key does not start
     * HomeActivity over and over. Other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
            Intent intent = new Intent(FeedbackActivity.this,HomeActivity.class);
            startActivity(intent);
            FeedbackActivity.this.finish();
            return true;
        }else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed(){
        // Back presses that reach this method take the same HomeActivity route as the key handler.
        Intent intent = new Intent(FeedbackActivity.this,HomeActivity.class);
        startActivity(intent);
        FeedbackActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver from SetupInternetChecking so the bus stops writing to the views of
        // a destroyed activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
