/*
 * Shows the account's alarms in a one-column RecyclerView. onCreate starts an AsyncCallTasks
 * request "GetAlarmsByAccountID". done() parses the reply into AlarmClass objects and binds them
 * through AlarmsListAdapter, or shows a zero-results text. done() also handles a "DeleteAlarm"
 * reply by removing the matching alarm from the shared mAlarmsLst, refreshing the adapter and
 * showing a success or failure dialog. The floating button opens AlarmActivity, and every back
 * path returns to HomeActivity.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.adapters.AlarmsList.AlarmsListAdapter;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.customClasses.AlarmClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;

import java.util.ArrayList;

public class AlarmsActivity extends AppCompatActivity implements TasksCallback{
    /**
     * Holds the background request; a new fetch is started only while this is null or FINISHED.
     */
    AsyncCallTasks mTask= null;
    String mAccountID="";
    /**
     * Rebuilt from each list reply and pruned on a successful delete; the same list is passed to
     * the adapter through setAlarms.
     */
    ArrayList<AlarmClass> mAlarmsLst = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private AlarmsListAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_alarms);
            final Activity activity = this;
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), AlarmActivity.class);
                    activity.startActivity(intent);
                }
            });

            mRecyclerView = (RecyclerView) findViewById(R.id.list);
            mRecyclerView.setHasFixedSize(true);
            // A staggered grid with one vertical span lays items out as a plain vertical list.
            mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
            mStaggeredLayoutManager.setSpanCount(1);

            // On a new instance mTask is still null, so the fetch always starts here. The progress
            // message is ended in done.
            if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
                StaticFunctions.StartProgressMSG(AlarmsActivity.this);
                mTask = new AsyncCallTasks(this);
                mTask.SetContext(getApplicationContext());
                // This action needs no arguments, so the first two slots are empty; the action
                // name comes back as done's Action.
                mTask.execute(new String[]{"", "", "GetAlarmsByAccountID"});
            }
        }catch(Exception ex){
            DBAdapter mDBAdapter = new DBAdapter(AlarmsActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(), 1891);
            mDBAdapter.close();
        }
    }
    @Override
    public void done(String status, String Action) {
            try {
                if (Action.equals("GetAlarmsByAccountID")) {
                    final Activity activity = this;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The reply holds records separated by ':' with fields separated by
                            // ';' in the order DeviceName, AlarmName, Speed, StartDate, EndDate,
                            // ZoneName, AlarmTypeID, AlarmID. A reply without any ';' counts as no
                            // alarms.
                            if (status.contains(";")) {
                                // Clears the old entries so a repeated reply does not add
                                // duplicates.
                                if (mAlarmsLst.size() > 0) {
                                    mAlarmsLst.clear();
                                }
                                String[] Alarms=status.split(":");
                                for(int x=0;x<Alarms.length;x++){
                                    String[] arr=Alarms[x].split(";");
                                    AlarmClass alarm=new AlarmClass();
                                    alarm.DeviceName=arr[0].trim();
                                    alarm.AlarmName=arr[1].trim();
                                    // A speed that does not parse is skipped, leaving the field's
                                    // default value; the other fields are assigned directly.
                                    try{alarm.Speed=Float.parseFloat(arr[2].trim());}catch (Exception ex){}
                                    alarm.StartDate=arr[3].trim();
                                    alarm.EndDate=arr[4].trim();
                                    alarm.ZoneName=arr[5].trim();
                                    alarm.AlarmTypeID=Integer.parseInt(arr[6].trim());
                                    alarm.AlarmID=Integer.parseInt(arr[7].trim());

                                    mAlarmsLst.add(alarm);
                                }

                                if (mAlarmsLst.size() > 0) {

                                    // The adapter is created once and reused by later replies and
                                    // by the delete branch.
                                    if (mAdapter == null) {
                                            mAdapter = new AlarmsListAdapter(getApplicationContext(), activity);
                                    }

                                    if (mAlarmsLst.size() > 0) {
                                            mAdapter.setAlarms(mAlarmsLst);
                                    }

                                    // Setting the adapter each time binds the list just parsed.
                                    mRecyclerView.setAdapter(mAdapter);
                                    findViewById(R.id.ZeroResultsText).setVisibility(View.GONE);
                                } else {
                                    // No records were parsed, so the empty-state text replaces the
                                    // list.
                                    mRecyclerView.setVisibility(View.GONE);
                                    findViewById(R.id.ZeroResultsText).setVisibility(View.VISIBLE);
                                }
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                findViewById(R.id.ZeroResultsText).setVisibility(View.VISIBLE);

                            }
                        }
                    });

                
                }
                else if (Action.equals("DeleteAlarm")) {
                    final Activity activity = this;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A delete reply has the form "result;alarmID". For example, "true;12"
                            // removes the alarm whose AlarmID is 12.
                            String mAlarmID=status.split(";")[1].trim();

                        if(status.split(";")[0].trim().equals("true")) {
                            for(int x=0;x<mAlarmsLst.size();x++){
                                // The AlarmID is compared as text with the ID from the reply.
                                if(mAlarmID.trim().equals(""+mAlarmsLst.get(x).AlarmID)){
                                    mAlarmsLst.remove(x);
                                }
                            }


                            if (mAlarmsLst.size() > 0) {
                                if (mAdapter == null) {
                                    mAdapter = new AlarmsListAdapter(getApplicationContext(), activity);
                                }

                                try{
                                    if (mAlarmsLst.size() > 0) {
                                        mAdapter.setAlarms(mAlarmsLst);
                                        // The adapter already has the list, so it is told to
                                        // redraw after the removal.
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }catch(Exception ex){
                                    ex.getMessage();
                                }
                                findViewById(R.id.ZeroResultsText).setVisibility(View.GONE);
                            } else {
                                // When the last alarm has been removed, the list is hidden and the
                                // empty-state text is shown.
                                mRecyclerView.setVisibility(View.GONE);
                                findViewById(R.id.ZeroResultsText).setVisibility(View.VISIBLE);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!AlarmsActivity.this.isFinishing()) {
                                        // No dialog is shown on an activity that is already
                                        // finishing.
                                        new AlertDialog.Builder(activity)
                                                .setMessage(R.string.Alarm_Deleted_Success)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                                    }
                                }
                            });
                        }else{
                            // Any first field other than "true" counts as a failed delete; the
                            // list stays as it was.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!AlarmsActivity.this.isFinishing()) {
                                        new AlertDialog.Builder(activity)
                                                .setMessage(R.string.Alarm_Delete_Failed)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            });
                        }


                        }
                    });
                }

                // Ends the progress message started in onCreate. It runs after either action is
                // dispatched, even though the list work itself runs later on the UI thread.
                StaticFunctions.EndProgressMSG();
            } catch (Exception ex) {
                // Failures are logged under code 1892; the onCreate handler uses 1891.
                DBAdapter mDBAdapter = new DBAdapter(AlarmsActivity.this);
                mDBAdapter.open();
                mDBAdapter.addError(ex.getMessage(), 1892);
                mDBAdapter.close();
            }
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up navigation starts HomeActivity explicitly and closes this screen.
                Intent intent=new Intent(AlarmsActivity.this,HomeActivity.class);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event navigates; repeats from a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent=new Intent(AlarmsActivity.this,HomeActivity.class);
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
        Intent intent=new Intent(AlarmsActivity.this,HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
