/*
 * Shows the account's devices in a RecyclerView, one row_in_devices row per DeviceClass with name,
 * id, avatar and two buttons. setDevices appends to the internal list, which onBindViewHolder
 * reads by position. Modify opens EditDeviceActivity for that device. Delete asks for confirmation
 * first, then runs an AsyncCallTasks request whose result is delivered to mContext as a
 * TasksCallback. Exceptions during binding or in the click handlers are recorded through DBAdapter
 * and not rethrown.
 */
package de.welsaza.mo.pe.adapters.EditDevicesList;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.activities.EditDeviceActivity;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.customClasses.DeviceClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;

import java.util.ArrayList;

public class EditDevicesListAdapter extends RecyclerView.Adapter<EditDevicesListAdapter.ViewHolder> {
    int mListType = 1;
    int mViewtype;
    ArrayList<DeviceClass> mDevicesList = new ArrayList<>();
    Context mContext;
    Activity mActivity;


    public EditDevicesListAdapter(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    /**
     * Appends without clearing, so passing the same devices twice lists each of them twice. No
     * notify call is made here, so the caller must notify the RecyclerView after it changes the
     * data.
     */
    public void setDevices(ArrayList DevicesList) {
        mDevicesList.addAll(DevicesList);
    }

    /**
     * Returns the Id of the last appended device. On an empty list, get(-1) throws
     * IndexOutOfBoundsException.
     */
    public int lastItemIDInList() {
        return mDevicesList.get(mDevicesList.size() - 1).Id;
    }

    public void setType(int type) {
        mViewtype = type;
    }

    public void setListType(int type) {
        mListType = type;
    }

    @Override
    public int getItemCount() {
        return mDevicesList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets the parent's layout
        // params while RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_in_devices, parent, false);
        ViewHolder lVH = new ViewHolder(view);
        return lVH;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Size and position are read at bind time; the click handlers below use the device
        // captured here, not a later lookup by position.
        final int ListSize = mDevicesList.size();
        try {
            if (ListSize > 0) {
                final DeviceClass device = mDevicesList.get(position);

                holder.DeviceNameTxt.setText(device.Name);
                // Concatenating with "" turns the int id into text, e.g. 7 becomes "7".
                holder.idValue.setText("" + device.Id);

                // The application object must be a GlobalSession, or the cast throws and the catch
                // at the end records it with code 1834.
                final GlobalSession applicationContext = (GlobalSession) (mContext.getApplicationContext());
                String mAccountID = applicationContext.mAccountID;

                Bitmap mAvatar = null;
                // The avatar key is the account id, an underscore and the device id, e.g. account
                // "42" and device 7 give "42_7". When nothing is found, the ImageView shows the
                // default device image.
                mAvatar = StaticFunctions.GetAvatar(mAccountID + "_" + device.Id, mContext);
                if (mAvatar != null) {
                    holder.imgView.setImageBitmap(mAvatar);
                } else {
                    holder.imgView.setImageResource(R.drawable.ic_device);
                }

                // The listeners are replaced on every bind, so a recycled holder's buttons act
                // only on the device currently bound.
                holder.buttonModify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(mContext, EditDeviceActivity.class);
                            // EditDeviceActivity receives the id as a String extra "DeviceID" and
                            // the name as "DeviceName".
                            intent.putExtra("DeviceID", "" + device.Id);
                            intent.putExtra("DeviceName", device.Name);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            DBAdapter mDBAdapter = new DBAdapter(mContext);
                            mDBAdapter.open();
                            mDBAdapter.addError(e.getMessage(), 1835);
                            mDBAdapter.close();
                        }
                    }
                });

                holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The dialog is built on the UI thread and only while the activity is
                            // not finishing, so it is not shown over a window that is closing.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mActivity.isFinishing()) {
                                        new AlertDialog.Builder(mContext)
                                                .setMessage(R.string.Device_Delete_Confirmation)
                                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // do nothing
                                                    }
                                                })
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The progress message starts before the request is
                                                        // sent; only the OK button leads here, and Cancel
                                                        // changes nothing.
                                                        StaticFunctions.StartProgressMSG(mContext);
                                                        AsyncCallTasks mTask2;
                                                        final GlobalSession applicationContext = (GlobalSession) (mContext.getApplicationContext());
                                                        // If the session has no account id, GETAccount is
                                                        // called first, and the request below then reads
                                                        // mAccountID from the session again.
                                                        if (applicationContext.mAccountID == null) {
                                                            StaticFunctions.GETAccount(mContext);
                                                        }
                                                        // mContext must implement TasksCallback, which
                                                        // receives the outcome of the delete request.
                                                        mTask2 = new AsyncCallTasks((TasksCallback) mContext);
                                                        mTask2.SetContext(mContext);
                                                        // The arguments are positional: device id as text,
                                                        // account id, then the operation name
                                                        // "DeleteDeviceConnection".
                                                        mTask2.execute(new String[]{device.Id + ""
                                                                , applicationContext.mAccountID, "DeleteDeviceConnection"});
                                                    }
                                                }).show();
                                    }
                                }

                            });
                        } catch (Exception e) {
                            DBAdapter mDBAdapter = new DBAdapter(mContext);
                            mDBAdapter.open();
                            mDBAdapter.addError(e.getMessage(), 1836);
                            mDBAdapter.close();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failure while binding leaves the holder with whatever values were set before the
            // exception.
            DBAdapter mDBAdapter = new DBAdapter(mContext);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1834);
            mDBAdapter.close();
        }

    }

    /**
     * Looks up a row's views once when it is inflated, so each bind can fill them without calling
     * findViewById again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView DeviceNameTxt;
        public TextView idValue;
        public Button buttonModify;
        public Button buttonDelete;
        public ImageView imgView;
        public LinearLayout AdContent;

        public ViewHolder(View itemView) {
            super(itemView);
            DeviceNameTxt = (TextView) itemView.findViewById(R.id.DeviceNameTxt);
            idValue = (TextView) itemView.findViewById(R.id.idValue);
            buttonModify = (Button) itemView.findViewById(R.id.buttonModify);
            buttonDelete = (Button) itemView.findViewById(R.id.buttonDelete);
            imgView = (ImageView) itemView.findViewById(R.id.imgView);
            AdContent = (LinearLayout) itemView.findViewById(R.id.AdContent);
        }
    }
}
