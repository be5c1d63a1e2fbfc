/*
 * Shows one row per device for a zone, each with two switches that mark whether an alarm should
 * fire when the device enters or leaves the zone. Switch clicks do not call a server. They record
 * pending changes in four comma-terminated id strings, an add and a remove string for each of
 * entered and left, which the host reads through the getters and clears with ResetAlarms. Before a
 * change is recorded, a click is checked against a limit that applies when the zone index is 2 or
 * more and the session's ActiveStatus is not 3. It is also checked against the session's
 * location-sharing flag for the device, and failing either check shows a dialog and unchecks the
 * switch. Each row also loads an avatar bitmap keyed by account and device id, and bind errors are
 * logged through DBAdapter.
 */
package de.welsaza.mo.pe.adapters.DevicesZoneAlarmsList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.activities.PurchaseActivity;
import de.welsaza.mo.pe.customClasses.DeviceZoneAlarm;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;

import java.util.ArrayList;

public class DevicesZoneAlarmsListAdapter extends RecyclerView.Adapter<DevicesZoneAlarmsListAdapter.ViewHolder> {

    int mViewtype;
    /**
     * Pending change lists, each a run of device ids each followed by a comma, e.g. "12,7,".
     * Starting from empty, an id sits in at most one of the add and remove strings for a switch
     * kind, because adding it to one strips it from the other.
     */
    String AddEnteredAlarms = "", AddLeftAlarms = "", RemoveEnteredAlarms = "", RemoveLeftAlarms = "";
    int mListType = 1;
    Context mContext;
    Activity mActivity;
    ArrayList<DeviceZoneAlarm> mDevicesZoneAlarm = new ArrayList<DeviceZoneAlarm>();
    /**
     * Set by the host through setZoneIndex4LicenseChecking; a value of 2 or more sends every
     * switch click through the ActiveStatus check.
     */
    int mZoneIndex = 0;

    public DevicesZoneAlarmsListAdapter(Context Context, Activity activity) {
        super();

        mContext = Context;
        mActivity = activity;
    }

    public void setZoneIndex4LicenseChecking(int ZoneIndex) {
        mZoneIndex = ZoneIndex;
    }

    /**
     * Call after the pending changes have been read; otherwise the next round of clicks is
     * appended to the old lists.
     */
    public void ResetAlarms() {
        AddEnteredAlarms = "";
        AddLeftAlarms = "";
        RemoveEnteredAlarms = "";
        RemoveLeftAlarms = "";
    }

    /**
     * Strips the trailing comma, so "12,7," becomes "12,7". An empty or blank string is returned
     * as is, so the result is "" when nothing is pending.
     */
    public String getAddEnteredAlarms() {
        return AddEnteredAlarms.trim().length() == 0 ? AddEnteredAlarms : AddEnteredAlarms.substring(0, AddEnteredAlarms.length() - 1);
    }

    /**
     * Same trailing-comma trimming as getAddEnteredAlarms, for the left-zone additions.
     */
    public String getAddLeftAlarms() {
        return AddLeftAlarms.trim().length() == 0 ? AddLeftAlarms : AddLeftAlarms.substring(0, AddLeftAlarms.length() - 1);
    }

    /**
     * Same trimming, for entered-zone removals.
     */
    public String getRemoveEnteredAlarms() {
        return RemoveEnteredAlarms.trim().length() == 0 ? RemoveEnteredAlarms : RemoveEnteredAlarms.substring(0, RemoveEnteredAlarms.length() - 1);
    }

    /**
     * Same trimming, for left-zone removals.
     */
    public String getRemoveLeftAlarms() {
        return RemoveLeftAlarms.trim().length() == 0 ? RemoveLeftAlarms : RemoveLeftAlarms.substring(0, RemoveLeftAlarms.length() - 1);
    }

    /**
     * Appends without clearing and without notifying the RecyclerView, so repeated calls add rows
     * after the existing ones.
     */
    public void setDevicesAlarm(ArrayList DevicesList) {
        mDevicesZoneAlarm.addAll(DevicesList);
    }

    /**
     * Returns the Id of the last entry; the list must be non-empty or get(-1) throws
     * IndexOutOfBoundsException.
     */
    public int lastItemIDInList() {
        return mDevicesZoneAlarm.get(mDevicesZoneAlarm.size() - 1).Id;
    }

    public void setType(int Type) {
        this.mViewtype = Type;
    }

    public void setListType(int listType) {
        mListType = listType;
    }

    public int getItemCount() {
        return mDevicesZoneAlarm.size();
    }

    /**
     * Caches the child views of one inflated row_in_devices_zone_alarm row for reuse across binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView DeviceNameTxt, idValue;
        public Switch swtchEntered, swtchLeaved;
        public ImageView imgView;
        public LinearLayout AdContent;

        public ViewHolder(View v) {
            super(v);
            DeviceNameTxt = v.findViewById(R.id.DeviceNameTxt);
            idValue = v.findViewById(R.id.idValue);
            swtchEntered = v.findViewById(R.id.swtchEntered);
            swtchLeaved = v.findViewById(R.id.swtchLeaved);
            imgView = v.findViewById(R.id.imgView);
            AdContent = v.findViewById(R.id.AdContent);
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_in_devices_zone_alarm, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Size guard before the get; errors in the binding below are caught and logged.
        if (mDevicesZoneAlarm.size() > 0) {
            try {
                final DeviceZoneAlarm device = mDevicesZoneAlarm.get(position);

                holder.DeviceNameTxt.setText(device.Name);
                holder.idValue.setText("" + device.Id);
                // Each bind resets the switches from the device's EnteredZone and LeavedZone
                // flags, not from the pending strings.
                holder.swtchEntered.setChecked(device.EnteredZone);
                holder.swtchLeaved.setChecked(device.LeavedZone);

                // A Switch toggles itself before its click listener runs, so isChecked below
                // already reports the new state.
                holder.swtchEntered.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalSession appSession = (GlobalSession) mActivity.getApplicationContext();
                        // FillDevices is called to load the session device lists when they are
                        // missing; the indexOf below then relies on mDevicesIDs being filled.
                        if (appSession.mDevicesIDs == null) {
                            StaticFunctions.FillDevices(mActivity);
                        }
                        appSession = (GlobalSession) mActivity.getApplicationContext();
                        boolean DeviceLocationState = true;
                        // mDevicesIDs holds ids as strings, and mDevicesIsLocationShared is read
                        // at the same index, so the two lists are parallel. A device that is not
                        // found keeps the default true and is allowed.
                        int deviceIndex = appSession.mDevicesIDs.indexOf("" + device.Id);
                        if (deviceIndex > -1) { //Search for user
                            appSession = (GlobalSession) mActivity.getApplicationContext();
                            DeviceLocationState = appSession.mDevicesIsLocationShared.get(deviceIndex).booleanValue();
                        }

                        // With a zone index of 2 or more and ActiveStatus other than 3, the change
                        // is blocked. A dialog offers PurchaseActivity, the switch is unchecked,
                        // and the method returns before any pending string is touched.
                        if (mZoneIndex >= 2) {
                            appSession = (GlobalSession) mActivity.getApplicationContext();
                            if (appSession.ActiveStatus != 3) {
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!mActivity.isFinishing()) {
                                            new AlertDialog.Builder(mActivity)
                                                    .setTitle(R.string.p_Title)
                                                    .setMessage(R.string.two_places_only)
                                                    .setPositiveButton(R.string.go_premium, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            Intent goto_PayPalRegistrationActivity = new Intent(mActivity, PurchaseActivity.class);
                                                            mActivity.startActivity(goto_PayPalRegistrationActivity);
                                                        }
                                                    })
                                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                        }
                                                    }).show();
                                        }
                                        // Unchecking runs even when the activity is finishing, so
                                        // the switch does not stay on for a change that was not
                                        // recorded.
                                        holder.swtchEntered.setChecked(false);
                                    }
                                });
                                return;
                            }
                        }

                        if (DeviceLocationState) {
                            if (holder.swtchEntered.isChecked()) { //check if has to be added
                                // The id is matched as a whole item: startsWith covers the first
                                // entry and ",id," covers the rest. So id 2 is not found in "12,",
                                // and the string stays free of duplicates.
                                if (!AddEnteredAlarms.startsWith(device.Id + ",") && !AddEnteredAlarms.contains("," + device.Id + ",")) {
                                    AddEnteredAlarms += device.Id + ",";

                                    // Removes the id from the opposite list. A leading comma is
                                    // added so the first entry can match too, then dropped again.
                                    // With id 2 and "5,2,9," the steps give ",5,2,9,", then
                                    // ",5,9,", then "5,9,"; an empty string stays empty.
                                    RemoveEnteredAlarms = ("," + RemoveEnteredAlarms).replace("," + device.Id + ",", ",").substring(1);
                                }
                            } else {
                                // Unchecking records the id for removal even if it was never
                                // pending for addition, so an alarm already stored for the device
                                // also ends up in the remove list.
                                if (!RemoveEnteredAlarms.startsWith(device.Id + ",") && !RemoveEnteredAlarms.contains("," + device.Id + ",")) {
                                    RemoveEnteredAlarms += device.Id + ",";
                                    AddEnteredAlarms = ("," + AddEnteredAlarms).replace("," + device.Id + ",", ",").substring(1);
                                }
                            }
                        } else {
                            // A device whose location is not shared gets no recorded change. A
                            // dialog is shown, the strings stay as they were, and the switch is
                            // unchecked only when OK is pressed.
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!mActivity.isFinishing()) {
                                        new AlertDialog.Builder(mActivity)
                                                .setMessage(R.string.UserIsInvisibleToGroup)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        holder.swtchEntered.setChecked(false);
                                                    }
                                                }).show();
                                    }
                                }
                            });
                        }
                    }
                });

                // Mirrors the entered switch, using swtchLeaved and the two left-zone strings.
                holder.swtchLeaved.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalSession appSession = (GlobalSession) mActivity.getApplicationContext();
                        if (appSession.mDevicesIDs == null) {
                            StaticFunctions.FillDevices(mActivity);
                        }
                        appSession = (GlobalSession) mActivity.getApplicationContext();
                        boolean DeviceLocationState = true;
                        int deviceIndex = appSession.mDevicesIDs.indexOf("" + device.Id);
                        if (deviceIndex > -1) { //Search for user
                            appSession = (GlobalSession) mContext.getApplicationContext();
                            DeviceLocationState = appSession.mDevicesIsLocationShared.get(deviceIndex).booleanValue();
                        }

                        if (mZoneIndex >= 2) {
                            appSession = (GlobalSession) mActivity.getApplicationContext();
                            if (appSession.ActiveStatus != 3) {
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!mActivity.isFinishing()) {
                                            new AlertDialog.Builder(mActivity)
                                                    .setTitle(R.string.p_Title)
                                                    .setMessage(R.string.two_places_only)
                                                    .setPositiveButton(R.string.go_premium, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            Intent goto_PayPalRegistrationActivity = new Intent(mActivity, PurchaseActivity.class);
                                                            mActivity.startActivity(goto_PayPalRegistrationActivity);
                                                        }
                                                    })
                                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                        }
                                                    }).show();
                                        }
                                        holder.swtchLeaved.setChecked(false);
                                    }
                                });
                                return;
                            }
                        }

                        if (DeviceLocationState) {
                            if (holder.swtchLeaved.isChecked()) { //check if has to be added
                                // Same whole-item match and opposite-list removal as for entered
                                // alarms, applied to AddLeftAlarms and RemoveLeftAlarms.
                                if (!AddLeftAlarms.startsWith(device.Id + ",") && !AddLeftAlarms.contains("," + device.Id + ",")) {
                                    AddLeftAlarms += device.Id + ",";
                                    RemoveLeftAlarms = ("," + RemoveLeftAlarms).replace("," + device.Id + ",", ",").substring(1);
                                }
                            } else {
                                if (!RemoveLeftAlarms.startsWith(device.Id + ",") && !RemoveLeftAlarms.contains("," + device.Id + ",")) {
                                    RemoveLeftAlarms += device.Id + ",";
                                    AddLeftAlarms = ("," + AddLeftAlarms).replace("," + device.Id + ",", ",").substring(1);
                                }
                            }
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!mActivity.isFinishing()) {
                                        new AlertDialog.Builder(mActivity)
                                                .setMessage(R.string.UserIsInvisibleToGroup)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        holder.swtchLeaved.setChecked(false);
                                                    }
                                                }).show();
                                    }
                                }
                            });
                        }
                    }
                });

                // The avatar key is the account id, an underscore and the device id, e.g. account
                // 42 and device 7 give "42_7".
                GlobalSession appSession = (GlobalSession) mContext.getApplicationContext();
                String AccountID = appSession.mAccountID;
                Bitmap bitmap = StaticFunctions.GetAvatar(AccountID + "_" + device.Id, mContext);
                // When no avatar is found the image view shows the default device image.
                if (bitmap != null) {
                        holder.imgView.setImageBitmap(bitmap);
                } else {
                        holder.imgView.setImageResource(R.drawable.ic_device);
                }
            } catch (Exception ex) {
                // Logged with its own code; a failure here can leave the row partly bound, for
                // example without listeners or avatar.
                DBAdapter db = new DBAdapter(mContext);
                db.open();
                db.addError(ex.getMessage(), 1904);
                db.close();
            }
        }
    }
}
