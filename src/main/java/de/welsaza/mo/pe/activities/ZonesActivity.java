/*
 * Shows the account's zones as a one-column list and handles the replies for loading and deleting
 * them. onCreate builds the views, starts an AsyncCallTasks request with this activity as its
 * callback, and registers a local broadcast receiver that toggles the offline banners. done
 * receives each reply as a status string plus the action name, parses it into ZoneClass objects
 * kept in mZonesLst, and refreshes the adapter and the empty-state text on the UI thread. Adding a
 * zone, pressing up or pressing back each start a new activity and finish this one. Caught
 * exceptions are written to the local database through DBAdapter with a numeric code per method.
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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.adapters.ZonesList.ZonesListAdapter;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.customClasses.ZoneClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;

import java.util.ArrayList;

/**
 * Implements TasksCallback so AsyncCallTasks can hand its results to done.
 */
public class ZonesActivity extends AppCompatActivity implements TasksCallback
{
    /**
     * Created and registered in SetupInternetChecking and unregistered in onDestroy, so both calls
     * act on the same instance.
     */
    BroadcastReceiver mInternetBroadcastReceiver;
    /**
     * Offline overlays: lnrNoInternet is shown when there is no connection, and lnrBlock is only
     * ever hidden in this class, never shown again.
     */
    LinearLayout lnrBlock, lnrNoInternet;
    LinearLayout loading_progress;

    /**
     * The running request; onCreate starts a new one only when none exists or the last one has
     * finished.
     */
    AsyncCallTasks mTask2 = null;

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private ZonesListAdapter mAdapter;

    String mAccountID = "";
    /**
     * The list the adapter is given; done refills it on a load reply and removes entries on a
     * delete reply, so the shown rows follow this list.
     */
    ArrayList<ZoneClass> mZonesLst = new ArrayList<ZoneClass>();

    GlobalSession Session;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_zones);

            lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);

            loading_progress = (LinearLayout) findViewById(R.id.loading_progress);
            lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);

            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            // Captured so the anonymous listener can start and finish this activity rather than
            // the listener object.
            final ZonesActivity activity1 = this;
            fab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Opens the single-zone screen and finishes this list, so returning shows a
                    // freshly created list that reloads its zones.
                    Intent intent = new Intent(getApplicationContext(), ZoneActivity.class);
                    activity1.startActivity(intent);
                    activity1.finish();
                }
            });

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Up arrow enabled without the home icon; the up press is handled in
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);

            mRecyclerView = (RecyclerView) findViewById(R.id.list);

            // Row content does not change the RecyclerView's own size, which lets it skip relayout
            // of the whole view on item changes.
            mRecyclerView.setHasFixedSize(true);

            mStaggeredLayoutManager =
                    new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

            mRecyclerView.setLayoutManager(mStaggeredLayoutManager);

            mStaggeredLayoutManager.setSpanCount(1);

            // A fresh activity always has mTask2 null here, so the load starts on every creation.
            if (mTask2 == null || mTask2.getStatus() == AsyncTask.Status.FINISHED)
            {
                // Shows both the inline progress layout and the activity-level progress message;
                // done ends both once any reply arrives.
                StaticFunctions.StartProgressMSG(loading_progress);
                StaticFunctions.StartProgressMSG(ZonesActivity.this);

                mTask2 = new AsyncCallTasks(this);
                mTask2.SetContext(getApplicationContext());
                // The third argument is the same string done compares against Action to pick the
                // zone-list parsing branch.
                mTask2.execute("", "", "GetZonesByAccountID");
            }

            // Registered before the connection check so changes arriving after it still update the
            // banners.
            SetupInternetChecking();
            if (!Utilities.IsConnectedToInternet(ZonesActivity.this))
            {
                lnrNoInternet.setVisibility(View.VISIBLE);
            }
            else
            {
                lnrBlock.setVisibility(View.GONE);
                lnrNoInternet.setVisibility(View.GONE);
            }

            StaticFunctions.FillAd(ZonesActivity.this);
        }
        catch (Exception e)
        {
            // Any failure while building the screen is recorded with code 1841 instead of
            // crashing; the screen may then be partly set up.
            final DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(),1841);
            mDBAdapter.close();
        }
    }

    /**
     * Listens for local broadcasts carrying an IsConnectedToInternet extra; a true value hides
     * both banners and false shows the no-internet one.
     */
    public void SetupInternetChecking()
    {
        mInternetBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Broadcasts without the extra are ignored, so the banners keep their last state.
                if (intent.hasExtra("IsConnectedToInternet"))
                {
                    if (intent.getBooleanExtra("IsConnectedToInternet",false))
                    {
                        lnrBlock.setVisibility(View.GONE);
                        lnrNoInternet.setVisibility(View.GONE);
                    }
                    else
                    {
                        lnrNoInternet.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mInternetBroadcastReceiver, new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));
    }

    /**
     * Same effect as the floating button, for a view that names this method as its click handler;
     * failures are logged with code 1843.
     */
    public void btnAdd_click(View view)
    {
        try
        {
            Intent intent = new Intent(getApplicationContext(), ZoneActivity.class);
            startActivity(intent);
            finish();
        }
        catch (Exception e)
        {
            final DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(),1843);
            mDBAdapter.close();
        }
    }

    /**
     * Handles every reply from AsyncCallTasks. The status string carries either an error text, a
     * literal that triggers the update dialog, or the data for the given Action; UI work is posted
     * with runOnUiThread because the caller's thread is not fixed here.
     */
    @Override
    public void done(String status, String Action)
    {
        try
        {
            // Final copy so the posted runnables can read the status.
            final String Status = status;

            // Both spellings are accepted and matched case-insensitively; either shows a
            // connection-failed dialog and skips parsing.
            if (status.equalsIgnoreCase("Error Occurred") || status.equalsIgnoreCase("Error Occured"))
            {
                final ZonesActivity activity1 = this;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!isFinishing())
                        {
                            new AlertDialog.Builder(activity1).setMessage(R.string.ConnectionFailed)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }
            else if (status.equalsIgnoreCase("-172.83"))
            {
                final ZonesActivity activity1 = this;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // This exact status, checked before the action, shows the update dialog
                        // with mode 1 instead of handling any action.
                        StaticFunctions.DispalyUpdateDialog(activity1, 1);
                    }
                });
            }
            else if (Action.equals("GetZonesByAccountID"))
            {
                final ZonesActivity activity1 = this;

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A reply without any semicolon is treated as no zones and shows the
                        // empty-state text.
                        if (Status.contains(";"))
                        {
                            if (mZonesLst.size() > 0)
                                mZonesLst.clear();
                            // Records are colon-separated and fields semicolon-separated in the
                            // order id;center;name;radius;address. For example
                            // "5;c1;Home;200;A1:6;c2;Work;150;A2" yields two zones, ids 5 and 6
                            // with radii 200 and 150.
                            String[] Zones = Status.split(":");

                            for (int x = 0; x < Zones.length; x++)
                            {
                                // A record with fewer than five fields or a non-numeric id or
                                // radius throws here; if done runs off the UI thread this happens
                                // later inside the runnable, outside done's try block.
                                String[] arr = Zones[x].split(";");

                                ZoneClass zone = new ZoneClass();
                                zone.Address = arr[4].trim();
                                zone.Id = Integer.parseInt(arr[0].trim());
                                zone.Radius = Integer.parseInt(arr[3].trim());
                                zone.Center = arr[1].trim();
                                zone.Name = arr[2].trim();

                                mZonesLst.add(zone);
                            }

                            if (mZonesLst.size() > 0)
                            {
                                // The adapter is created once and reused on later replies.
                                if (mAdapter == null)
                                    mAdapter = new ZonesListAdapter(getApplicationContext(), activity1);

                                if (mZonesLst.size() > 0)
                                    mAdapter.setZones(mZonesLst);

                                // Passes the progress layout to the adapter, which may show it for
                                // its own actions.
                                mAdapter.setLoadingProgressObject(loading_progress);

                                mRecyclerView.setAdapter(mAdapter);

                                ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.GONE);
                            }
                            else
                            {
                                // Hides the list and shows the empty-state text when no zone was
                                // parsed.
                                mRecyclerView.setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            mRecyclerView.setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            else if (Action.equals("DeleteZone"))
            {
                final ZonesActivity activity1 = this;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Delete replies have the form success;zoneId, e.g. "true;6" removes zone
                        // 6 from the list.
                        String mZoneID = Status.split(";")[1].trim();

                        // Only the exact text "true" counts as success; anything else shows the
                        // delete-failed dialog and leaves the list unchanged.
                        if (Status.split(";")[0].trim().equals("true"))
                        {
                            // Ids are compared as strings, so the zone id from the reply must
                            // match the decimal form of ZoneClass.Id.
                            for (int x = 0; x < mZonesLst.size(); x++)
                            {
                                if (mZoneID.trim().equals("" + mZonesLst.get(x).Id))
                                    mZonesLst.remove(x);
                            }

                            if (mZonesLst.size() > 0)
                            {
                                if (mAdapter == null)
                                    mAdapter = new ZonesListAdapter(getApplicationContext(), activity1);
                                // Failures while refreshing the adapter are swallowed, so the
                                // success dialog below is still shown.
                                try
                                {
                                    if (mZonesLst.size() > 0)
                                    {
                                        mAdapter.setZones(mZonesLst);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                                catch (Exception es)
                                {
                                }

                                ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.GONE);
                            }
                            else
                            {
                                mRecyclerView.setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.ZeroResultsText)).setVisibility(View.VISIBLE);
                            }

                            // The dialog is guarded by isFinishing so it is not attached to an
                            // activity that is closing.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (!isFinishing())
                                    {
                                        new AlertDialog.Builder(activity1).setMessage(R.string.Zone_Deleted_Success)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            });
                        }
                        else
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (!isFinishing())
                                    {
                                        new AlertDialog.Builder(activity1).setMessage(R.string.Zone_Delete_Failed)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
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

            // Runs for every status, including errors and the update case, so progress indicators
            // always end after a reply; posted UI work may still run afterwards.
            StaticFunctions.EndProgressMSG();
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    StaticFunctions.EndProgressMSG(loading_progress);
                }
            });
        }
        catch (Exception e)
        {
            // Failures in the reply handling itself are logged with code 1842.
            final DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(),1842);
            mDBAdapter.close();
        }
    }

    /**
     * Up navigation explicitly opens HomeActivity and finishes this one instead of relying on the
     * parent declared elsewhere.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                Intent intent = new Intent(ZonesActivity.this, HomeActivity.class);

                startActivity(intent);

                finish();

                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back key event is handled, so a held key does not start HomeActivity
        // repeatedly; consuming it here means onBackPressed is normally not reached through this
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
        {
            Intent intent = new Intent(ZonesActivity.this, HomeActivity.class);

            startActivity(intent);

            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same home navigation for back presses that arrive without passing through onKeyDown.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(ZonesActivity.this, HomeActivity.class);

        startActivity(intent);

        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in SetupInternetChecking so it no longer updates
        // views of a destroyed activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
