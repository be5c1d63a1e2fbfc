/*
 * Lists the account's devices from the GlobalSession lists in a single-column RecyclerView, or
 * shows a zero-results text when there are none. The list adapter gets this activity as its
 * TasksCallback. done() handles the "DeleteDeviceConnection" reply by removing the device from the
 * session and storage and then returning to HomeActivity. The session's ID, name, photo and
 * location-shared lists are indexed in parallel, and this class relies on that alignment both when
 * building the list and when removing a device.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.adapters.EditDevicesList.EditDevicesListAdapter;
import de.welsaza.mo.pe.customClasses.DeviceClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;

import java.util.ArrayList;

public class EditDevicesActivity extends AppCompatActivity implements TasksCallback {

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private EditDevicesListAdapter mAdapter;
    String mAccountID = "";
    String mDeviceID = "";
    ArrayList<String> mDevicesNames = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    /**
     * Holds the application object. Its device lists are read in onCreate, while done() reaches
     * the same data through static GlobalSession fields.
     */
    GlobalSession Session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_edit_devices_alerts);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

            Session = ((GlobalSession) getApplication());
            mAccountID = Session.mAccountID;
            // A shallow copy of the session names, so later changes to the session list do not
            // change this local list; here only its size is used.
            mDevicesNames = (ArrayList<String>) Session.mDevicesNames.clone();


            ArrayList<DeviceClass> mDevices = new ArrayList<>();
            // Builds each DeviceClass from the same index in the ID and name lists. IDs must be
            // numeric text, because a value that fails to parse throws and is logged with code
            // 1111.
            for (int x = 0; x < mDevicesNames.size(); x++){
                DeviceClass device = new DeviceClass();
                device.Id = Integer.parseInt(Session.mDevicesIDs.get(x));
                device.Name = Session.mDevicesNames.get(x);
                mDevices.add(device);
            }
            mRecyclerView = (RecyclerView) findViewById(R.id.list);
            mRecyclerView.setHasFixedSize(true);
            // One span in the vertical direction makes the staggered grid act as a plain vertical
            // list.
            mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
            mStaggeredLayoutManager.setSpanCount(1);

            if (mDevices.size() > 0){
                if (mAdapter == null)
                    mAdapter = new EditDevicesListAdapter(this, this);
                if (mDevices.size() > 0) {
                    mAdapter.setDevices(mDevices);
                }
                mRecyclerView.setAdapter(mAdapter);
                findViewById(R.id.ZeroResultsText).setVisibility(View.GONE);
            }else{
                // With no devices, the list is hidden and the zero-results text is shown instead.
                mRecyclerView.setVisibility(View.GONE);
                findViewById(R.id.ZeroResultsText).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1111);
            mDBAdapter.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Goes up to the declared parent activity; errors fall back to the default
                    // handling after being logged with code 1113.
                    NavUtils.navigateUpFromSameTask(this);
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1113);
            mDBAdapter.close();
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void done(String status, String Action) {
            try {
                if(Action.equals("DeleteDeviceConnection"))
                {
                    // The reply has the form "<flag>;<deviceID>". For example, "true;42" means
                    // device 42 was removed on the server. The ID is read before the flag is
                    // checked, so it is also set on failure.
                    mDeviceID = status.split(";")[1].trim();
                    if (status.split(";")[0].trim().equals("true")) {

                        // Deletes the device's avatar stored under the "<accountID>_<deviceID>"
                        // key.
                        StaticFunctions.DeleteFile(mAccountID + "_" + mDeviceID, EditDevicesActivity.this);
                        // Clears the selected device when it was the one deleted, so no screen
                        // keeps pointing at a removed ID.
                        if(GlobalSession.mSelectedDeviceID.equals(mDeviceID))
                            GlobalSession.mSelectedDeviceID = "";

                        // Looks up one index in the ID list and removes that position from all
                        // four lists, which keeps them aligned.
                        int mIndex = GlobalSession.mDevicesIDs.indexOf(mDeviceID);
                        GlobalSession.mDevicesNames.remove(mIndex);
                        GlobalSession.mDevicesIDs.remove(mIndex);
                        GlobalSession.mDevicesPhotos.remove(mIndex);
                        GlobalSession.mDevicesIsLocationShared.remove(mIndex);

                        // Persists the shortened session lists after all four removals.
                        StaticFunctions.SaveDevices(EditDevicesActivity.this);
                        final Activity activity = this;
                        EditDevicesActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(activity)
                                        .setTitle(R.string.Device_Update_Title)
                                        .setMessage(R.string.Device_Deleted_Success)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Pressing OK goes to HomeActivity and finishes this
                                                // screen, so the list showing the deleted device is
                                                // not left on the back stack.
                                                Intent myIntent = new Intent(activity, HomeActivity.class);
                                                EditDevicesActivity.this.startActivity(myIntent);

                                                EditDevicesActivity.this.finish();
                                            }
                                        })
                                        .show();
                            }
                        });

                    } else {
                        final Activity activity = this;
                        EditDevicesActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(activity)
                                        .setTitle(R.string.Device_Update_Title)
                                        .setMessage(R.string.Device_Update_Failed)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // do nothing, just close the dialog
                                            }
                                        })
                                        .show();
                            }
                        });

                    }
                }

                // Closes the progress message after the delete reply has been handled, whether it
                // succeeded or failed.
                StaticFunctions.EndProgressMSG();
            } catch (Exception e) {
                DBAdapter mDBAdapter = new DBAdapter(this);
                mDBAdapter.open();
                mDBAdapter.addError(e.getMessage(), 1117);
                // A failure here is only logged with code 1117; this catch block does not close
                // the progress message.
                mDBAdapter.close();
            }
    }

}
