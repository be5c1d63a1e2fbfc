/*
 * Binds a list of alarm records to RecyclerView rows, one row per AlarmClass entry, showing name,
 * type, zone, device, an optional speed and an optional date interval. The host fills the adapter
 * with setAlarms, and the RecyclerView then calls onCreateViewHolder and onBindViewHolder for each
 * visible row. Each bound row gets two button listeners. Modify opens the zone screen and closes
 * the host activity. Delete asks for confirmation and then starts an asynchronous DeleteAlarm
 * call, handing the host activity to the task as its TasksCallback. Exceptions in binding and in
 * the click handlers are written to the local error store through DBAdapter, with a fixed code per
 * site, instead of being rethrown.
 */
package de.welsaza.mo.pe.adapters.AlarmsList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.activities.ZoneActivity;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.customClasses.AlarmClass;
import de.welsaza.mo.pe.customEnums.AlarmTypes;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;

import java.util.ArrayList;

public class AlarmsListAdapter extends RecyclerView.Adapter<AlarmsListAdapter.ViewHolder> {
    int mViewtype;
    int mListType = 1;
    /**
     * Backing list owned by the adapter; setAlarms copies entries into it, so later changes to the
     * caller's list do not change the rows.
     */
    ArrayList<AlarmClass> mAlarmsList = new ArrayList<>();
    Context mContext;
    /**
     * Used for strings, dialogs and starting activities, and cast to TasksCallback for deletes, so
     * it must be the hosting activity and must implement TasksCallback before a delete is
     * confirmed.
     */
    Activity mActivity;

    public AlarmsListAdapter(Context Context, Activity activity) {
        super();

        mContext = Context;
        mActivity = activity;
    }

    /**
     * Clears and refills the same list instance rather than replacing it; it does not notify the
     * RecyclerView itself, so the caller has to trigger a refresh after calling it.
     */
    public void setAlarms(ArrayList AlarmsList) {
        mAlarmsList.clear();
        mAlarmsList.addAll(AlarmsList);
    }

    /**
     * Returns the AlarmID of the last entry; on an empty list get(-1) throws
     * IndexOutOfBoundsException, so callers need at least one alarm loaded.
     */
    public int lastItemIDInList() {
        return mAlarmsList.get(mAlarmsList.size() - 1).AlarmID;
    }

    public void setType(int Type) {
        this.mViewtype = Type;
    }

    public void setListType(int listType) {
        mListType = listType;
    }

    /**
     * Row count follows the backing list directly, so it changes as soon as setAlarms runs.
     */
    public int getItemCount() {
        return mAlarmsList.size();
    }

    /**
     * Caches the child views of one inflated row_in_alarms row, so binding does not repeat
     * findViewById lookups each time the row is reused.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView AlarmNameTxt, Speed, AlarmTypeID, StartDate, EndDate;
        public TextView AlarmTypeTxt, idValue, AlarmZoneTxt, DeviceNameTxt;
        public LinearLayout AdContent, lnrZone, lnrSpeed, lnrInterval;
        public Button buttonModify, buttonDelete;

        public ViewHolder(View v) {
            super(v);
            AlarmNameTxt = v.findViewById(R.id.AlarmNameTxt);
            AlarmTypeTxt = v.findViewById(R.id.AlarmTypeTxt);
            idValue = v.findViewById(R.id.idValue);
            AlarmZoneTxt = v.findViewById(R.id.AlarmZoneTxt);
            Speed = v.findViewById(R.id.Speed);
            StartDate = v.findViewById(R.id.StartDate);
            EndDate = v.findViewById(R.id.EndDate);
            AlarmTypeID = v.findViewById(R.id.AlarmTypeID);
            DeviceNameTxt = v.findViewById(R.id.DeviceNameTxt);
            buttonModify = v.findViewById(R.id.buttonModify);
            buttonDelete = v.findViewById(R.id.buttonDelete);
            AdContent = v.findViewById(R.id.AdContent);
            lnrZone = v.findViewById(R.id.lnrZone);
            lnrSpeed = v.findViewById(R.id.lnrSpeed);
            lnrInterval = v.findViewById(R.id.lnrInterval);
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout params from the XML apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_in_alarms, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The size check guards the get below; with an empty list nothing is bound.
        int size = mAlarmsList.size();
        try {
            if (size > 0) {
                final AlarmClass alarm = mAlarmsList.get(position);

                // Rows are recycled, so the speed line is hidden first and shown again only for
                // speed alarms; otherwise a reused row would keep a previous alarm's speed.
                holder.lnrSpeed.setVisibility(View.GONE);
                // An AlarmTypeID matching none of the five AlarmTypes values leaves the type label
                // empty.
                String AlarmTypeName = "";
                if (alarm.AlarmTypeID == AlarmTypes.Speed.intValue()) {
                    AlarmTypeName = mActivity.getString(R.string.alarm_type_1);
                    holder.lnrSpeed.setVisibility(View.VISIBLE);
                    holder.Speed.setText("" + alarm.Speed);
                } else if (alarm.AlarmTypeID == AlarmTypes.Stopped.intValue()) {
                    AlarmTypeName = mActivity.getString(R.string.alarm_type_2);
                } else if (alarm.AlarmTypeID == AlarmTypes.Moved.intValue()) {
                    AlarmTypeName = mActivity.getString(R.string.alarm_type_3);
                } else if (alarm.AlarmTypeID == AlarmTypes.Leave_Zone.intValue()) {
                    AlarmTypeName = mActivity.getString(R.string.alarm_type_4);
                } else if (alarm.AlarmTypeID == AlarmTypes.Enter_Zone.intValue()) {
                    AlarmTypeName = mActivity.getString(R.string.alarm_type_5);
                }

                holder.AlarmNameTxt.setText(alarm.AlarmName);
                holder.AlarmTypeTxt.setText("" + AlarmTypeName);
                holder.idValue.setText("" + alarm.AlarmID);
                holder.AlarmZoneTxt.setText("" + alarm.ZoneName);
                holder.AlarmTypeID.setText("" + alarm.AlarmTypeID);

                // A date is written only when its trimmed length is above 1. A shorter value
                // leaves the field empty.
                if (alarm.StartDate.trim().length() > 1) {
                    holder.StartDate.setText("" + alarm.StartDate);
                } else {
                    holder.StartDate.setText("");
                }

                if (alarm.EndDate.trim().length() > 1) {
                    holder.EndDate.setText("" + alarm.EndDate);
                } else {
                    holder.EndDate.setText("");
                }

                // Hide the interval row when the alarm has no dates
                if (alarm.StartDate.trim().length() == 0 && alarm.EndDate.trim().length() == 0) {
                    // The two tests differ: a date trimmed to one character is kept out of its
                    // field above but still counts here, so StartDate "x" with an empty EndDate
                    // gives a visible interval row with both fields blank.
                    holder.lnrInterval.setVisibility(View.GONE);
                } else {
                    holder.lnrInterval.setVisibility(View.VISIBLE);
                }

                holder.DeviceNameTxt.setText(alarm.DeviceName);

                // The Intent carries no extras, so ZoneActivity does not receive this alarm; the
                // host is finished after the start, so going back does not return to this list.
                holder.buttonModify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Activity.runOnUiThread runs the Runnable at once when called on the
                            // UI thread, which click callbacks are, so the screen change happens
                            // before onClick returns.
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent goto_ZoneAlertActivity = new Intent(mContext, ZoneActivity.class);
                                    mActivity.startActivity(goto_ZoneAlertActivity);
                                    mActivity.finish();
                                }
                            });

                        } catch (Exception ex) {
                            // The connection is opened just for this one error entry and closed
                            // right after it.
                            DBAdapter db = new DBAdapter(mContext);
                            db.open();
                            db.addError(ex.getMessage(), 1031);
                            db.close();
                        }
                    }
                });

                //buttonDelete
                holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The isFinishing check keeps the dialog from being attached
                                    // to an activity whose window is being torn down.
                                    if (!mActivity.isFinishing()) {
                                        new AlertDialog.Builder(mActivity)
                                                .setMessage(R.string.Alarm_Delete_Confirmation)
                                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                    // Cancel only dismisses the dialog; nothing is sent.
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                })
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // A progress message is started before the task
                                                        // runs. The task gets three arguments: the alarm id
                                                        // as a string, the session account id and the
                                                        // operation name "DeleteAlarm". The TasksCallback
                                                        // cast happens at confirmation time, so the host
                                                        // must implement that interface.
                                                        StaticFunctions.StartProgressMSG(mActivity);
                                                        AsyncCallTasks mTask2 = new AsyncCallTasks((TasksCallback) mActivity);
                                                        mTask2.SetContext(mActivity);
                                                        mTask2.execute("" + alarm.AlarmID, GlobalSession.mAccountID, "DeleteAlarm");
                                                    }
                                                }).show();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            DBAdapter db = new DBAdapter(mContext);
                            db.open();
                            db.addError(ex.getMessage(), 1032);
                            db.close();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Any exception while binding is logged with its own code, and the row may be left
            // partly bound.
            DBAdapter db = new DBAdapter(mContext);
            db.open();
            db.addError(ex.getMessage(), 1033);
            db.close();
        }
    }
}
