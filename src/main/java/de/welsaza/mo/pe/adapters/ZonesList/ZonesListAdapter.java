/*
 * Shows a list of zones in a RecyclerView, one row per ZoneClass with its name and address. The
 * hosting screen fills the list through setZones and may hand over a loading-progress view.
 * onBindViewHolder then wires each row: a tap on the row opens ZoneActivity with the zone's fields
 * as extras and finishes the current activity. The delete button asks for confirmation and then
 * starts an AsyncCallTasks call with the action "DeleteZone", whose result goes back to the
 * hosting activity. All rows share one task reference, so a new delete starts only when no earlier
 * one is still pending or running.
 */
package de.welsaza.mo.pe.adapters.ZonesList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.activities.ZoneActivity;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.customClasses.ZoneClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;

import java.util.ArrayList;

public class ZonesListAdapter extends RecyclerView.Adapter<ZonesListAdapter.ViewHolder> {

    /**
     * Stored by setType; onCreateViewHolder inflates the same row layout whatever this holds.
     */
    int mViewtype;
    /**
     * Last delete task started from any row; a confirmed delete is ignored until this task reaches
     * FINISHED.
     */
    AsyncCallTasks mTask2 = null;
    int mListType = 1;
    Context mContext;
    /**
     * Owned by the adapter; setZones copies elements into it, so later changes to the caller's
     * list do not show here until setZones runs again.
     */
    ArrayList<ZoneClass> mZonesList = new ArrayList<ZoneClass>();
    LinearLayout loading_progress = null;
    Activity mActivity;

    public ZonesListAdapter(Context Context, Activity Activity) {
        mContext = Context;
        mActivity = Activity;
    }

    /**
     * Replaces the contents with the given list's elements. It does not notify the adapter, so the
     * caller must call a notify method for the RecyclerView to redraw.
     */
    public void setZones(ArrayList ZonesList){

        mZonesList.clear();
        mZonesList.addAll(ZonesList);

    }

    /**
     * Optional extra progress view shown when a delete starts; while it is null only the
     * activity-level progress message is shown.
     */
    public void setLoadingProgressObject(LinearLayout Loading_progress){
        loading_progress = Loading_progress;
    }

    /**
     * The list must not be empty: with size 0 this calls get(-1), which throws
     * IndexOutOfBoundsException.
     */
    public int lastItemIDInList(){
        return mZonesList.get(mZonesList.size() - 1).Id;
    }

    public void setType(int type) {
        mViewtype = type;
    }

    public void setListType(int type) {
        mListType = type;
    }

    @Override
    public int getItemCount() {
        return mZonesList.size();
    }


    @Override
    public ZonesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_in_zones, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }



    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Skips binding while the list is empty; the try below also catches a position outside the
        // list.
        if(mZonesList.size()>0){

            try{

                // Final so the click listeners can capture this row's zone and position. Listeners
                // are set again on every bind, so a recycled holder acts on the zone it currently
                // shows.
                final ZoneClass zone = mZonesList.get(position);

                holder.ZoneNameTxt.setText(zone.Name);
                holder.ZoneAddressTxt.setText(zone.Address);

                holder.AdContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try{
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Id and radius are turned into strings by concatenation (Id 7
                                    // becomes "7"), while position is passed as an int.
                                    Intent i = new Intent (mContext, ZoneActivity.class);
                                    i.putExtra("id",""+zone.Id);
                                    i.putExtra("name",zone.Name);
                                    i.putExtra("address",zone.Address);
                                    i.putExtra("center",zone.Center);
                                    i.putExtra("radius",""+zone.Radius);
                                    i.putExtra("position",position);
                                    mActivity.startActivity(i);
                                    // The list activity finishes after starting ZoneActivity, so
                                    // going back does not return to this instance.
                                    mActivity.finish();
                                }
                            });
                        }catch(Exception ex){
                            // Failures are written to the local error table through DBAdapter;
                            // AsyncGetDeviceLocationTasks later sends that table to the server.
                            DBAdapter mDBAdapter = new DBAdapter(mContext);
                            mDBAdapter.open();
                            mDBAdapter.addError(ex.getMessage(),1855);
                            mDBAdapter.close();
                        }

                    }
                });

                holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try{

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // No dialog is shown while the activity is finishing.
                                    if (!mActivity.isFinishing()) {
                                        new AlertDialog.Builder(mActivity)
                                                .setMessage(R.string.Zone_Delete_Confirmation)
                                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Starts a delete only when no task exists yet or
                                                // the last one has FINISHED; otherwise pressing OK
                                                // does nothing.
                                                if (mTask2 == null || mTask2.getStatus() == AsyncTask.Status.FINISHED) {
                                                    StaticFunctions.StartProgressMSG(mActivity);
                                                    // Errors from the optional progress view are ignored
                                                    // so that the delete still starts.
                                                    try {
                                                        if (loading_progress != null) {
                                                            StaticFunctions.StartProgressMSG(loading_progress);
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                    // The hosting activity must implement TasksCallback,
                                                    // or this cast throws ClassCastException.
                                                    mTask2 = new AsyncCallTasks((TasksCallback) mActivity);
                                                    mTask2.SetContext(mActivity);
                                                    // Parameters are the zone id as a string, the
                                                    // account id read from the GlobalSession application
                                                    // object, and the action name.
                                                    mTask2.execute("" + zone.Id, ((GlobalSession) mContext.getApplicationContext()).mAccountID, "DeleteZone");
                                                }
                                            }
                                        }).show();

                                    }


                                }
                            });

                        }catch(Exception ex){

                            DBAdapter mDBAdapter = new DBAdapter(mContext);
                            mDBAdapter.open();
                            mDBAdapter.addError(ex.getMessage(),1856);
                            mDBAdapter.close();

                        }

                    }
                });


            }catch(Exception ex){

                DBAdapter mDBAdapter = new DBAdapter(mContext);
                mDBAdapter.open();
                mDBAdapter.addError(ex.getMessage(),1854);
                mDBAdapter.close();
            }

        }


    }

    /**
     * Looks up the row's child views once per inflated row, so each bind only sets text and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView ZoneNameTxt;
        public TextView ZoneAddressTxt;
        public ImageButton buttonDelete;
        public LinearLayout AdContent;

        public ViewHolder(View itemView) {
            super(itemView);

            ZoneNameTxt = (TextView) itemView.findViewById(R.id.ZoneNameTxt);
            ZoneAddressTxt = (TextView) itemView.findViewById(R.id.ZoneAddressTxt);
            buttonDelete = (ImageButton) itemView.findViewById(R.id.buttonDelete);
            AdContent = (LinearLayout) itemView.findViewById(R.id.AdContent);
        }
    }



}
