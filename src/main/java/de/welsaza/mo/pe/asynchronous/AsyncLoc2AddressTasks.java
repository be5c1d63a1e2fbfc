/*
 * Turns a latitude and longitude into a readable address with the platform Geocoder in the
 * background and reports it to a TasksCallback. The action name at params[2] picks the output.
 * "GetAddress" returns only the address, while "GetLocalDeviceLocationAndAddress" wraps it in an
 * '&'-separated string with blank battery and internet fields. SetContext must be called before
 * execute, because the geocoder, the string resources and the error log all use the context.
 */
package de.welsaza.mo.pe.asynchronous;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;

import java.util.List;
import java.util.Locale;

public class AsyncLoc2AddressTasks extends AsyncTask<String, Void, Void> {

    private Context mContext;
    private TasksCallback mTasksCallBack;
    int mWebServiceAction;
    String mResultText = "";
    String mDeviceID = "";
    private int mBulkActionCount = 50;

    public AsyncLoc2AddressTasks(TasksCallback mCallBack) {

        this.mTasksCallBack = mCallBack;
    }

    public void SetContext(Context context) {
        this.mContext = context;
    }

    @Override
    protected Void doInBackground(String... params) {

        //double param 0, 1 => LAT, LON

        if (params[2].toString().equals("GetAddress")) {

            try {

                // Both values must parse as doubles; a parse failure skips the callback and is
                // only logged.
                String lat = params[0].toString().trim();
                String lon = params[1].toString().trim();

                double dlat = Double.parseDouble(lat);
                double dlon = Double.parseDouble(lon);

                mTasksCallBack.done(getCompleteAddressString(dlat, dlon), "GetAddress");

            }catch(Exception ex){

                DBAdapter mDBAdapter = new DBAdapter(mContext);
                mDBAdapter.open();
                mDBAdapter.addError(ex.getMessage(),1871);
                mDBAdapter.close();
            }

        }else if (params[2].toString().equals("GetLocalDeviceLocationAndAddress")) {

            try {

                String lat = params[0].toString().trim();
                // Only the part of params[1] before the first ';' is parsed, so the longitude may
                // carry more data after it; "13.4;x" parses as 13.4.
                String lon = params[1].toString().trim().split(";")[0];

                double dlat = Double.parseDouble(lat);
                double dlon = Double.parseDouble(lon);

                // For params "52.5" and "13.4;x" this gives " & &<address>&52.5;13.4;x"; unlike
                // AsyncGetDeviceLocationTasks, '&' inside the address is not replaced.
                String res = " & &" + getCompleteAddressString(dlat, dlon) + "&" + params[0].toString().trim() + ";" + params[1].toString().trim();
                mTasksCallBack.done(res, "GetLocalDeviceLocationAndAddress");

            }catch(Exception ex){

                DBAdapter mDBAdapter = new DBAdapter(mContext);
                mDBAdapter.open();
                mDBAdapter.addError(ex.getMessage(),1872);
                mDBAdapter.close();
            }
        }


        return null;
    }

    /**
     * Joins the address lines with " - " in the same way as AsyncGetDeviceLocationTasks. A null or
     * empty result, or a Geocoder failure, gives the Unkown_Address string resource instead of a
     * blank.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {

        String strAdd = "";

        try {

            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
                if (addresses != null) {
                    Address returnedAddress = addresses.get(0);
                    StringBuilder strReturnedAddress = new StringBuilder("");
                    for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                        strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(" - ");
                    }
                    strAdd = strReturnedAddress.toString().substring(0, strReturnedAddress.length() - 3);
                } else {
                    strAdd = mContext.getString(R.string.Unkown_Address);
                }
            } catch (Exception e) {
                e.printStackTrace();
                strAdd = mContext.getString(R.string.Unkown_Address);
            }

        } catch (Exception ex) {

            // Reached only when building the Geocoder fails; the empty string set above is then
            // returned.
            DBAdapter mDBAdapter = new DBAdapter(mContext);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),1872);
            mDBAdapter.close();
        }

        return strAdd;
    }


    @Override
    protected void onPostExecute(Void result) {

    }

    /**
     * Runs on the UI thread. With no connection it ends the progress message and cancels the task,
     * so no address is looked up.
     */
    @Override
    protected void onPreExecute() {
        Boolean isConnected;

        try {
            isConnected = Utilities.IsConnectedToInternet(mContext);
            if (!isConnected) {
                StaticFunctions.EndProgressMSG();
                this.cancel(true);
            }
            Utilities.UpdateConnectedToInternet(mContext, isConnected);

        } catch (Exception e) {

        }

    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

}
