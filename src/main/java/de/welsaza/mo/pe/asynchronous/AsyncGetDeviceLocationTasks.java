/*
 * Runs in the background to upload locally stored error records and, for the action
 * "GetDeviceLocationAndAddress", to fetch a device's battery, internet state and position from the
 * web service and turn that position into a street address. Before execute the caller must call
 * SetContext, and may call SetDeviceID. The params carry the device id at index 0 and the action
 * name at index 2. onPreExecute cancels the task when there is no connection. Results reach the
 * TasksCallback from doInBackground, so on the background thread; onPostExecute does nothing.
 */
package de.welsaza.mo.pe.asynchronous;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.services.Invoke_WebService;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;

import java.util.List;
import java.util.Locale;

public class AsyncGetDeviceLocationTasks extends AsyncTask<String, Void, Void> {

    private Context mContext;
    private TasksCallback mTasksCallBack;
    int mWebServiceAction;
    /**
     * Starts empty, so the "true" check after the upload fails when nothing was sent.
     */
    String mResultText = "";
    /**
     * Empty means not known yet; doInBackground then fills it from StaticFunctions.FillDeviceID
     * and also stores it in GlobalSession.
     */
    String mDeviceID = "";
    private int mBulkActionCount = 50;
    byte[] mImageByte = null;

    public AsyncGetDeviceLocationTasks(TasksCallback mCallBack) {

        this.mTasksCallBack = mCallBack;
    }

    public void setbyteArray(byte[] ImageByte) {
        this.mImageByte = ImageByte;
    }

    public void SetContext(Context context) {
        this.mContext = context;
    }

    public void SetDeviceID(String DeviceID) {
        this.mDeviceID = DeviceID;
    }

    @Override
    protected Void doInBackground(String... params) {

        DBAdapter mDBAdapter;


        try {
            if ("".equals(mDeviceID)) {
                mDeviceID = StaticFunctions.FillDeviceID(mContext);
                GlobalSession appState = ((GlobalSession) mContext.getApplicationContext());
                appState.mLocalDeviceID = mDeviceID;
            }
        } catch (Exception ex) {
            mDBAdapter = new DBAdapter(mContext);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),11494);
            mDBAdapter.close();
        }

        // Error upload: all rows of the local error table are joined into one string and sent. The
        // table is cleared only when the server reply contains "true", or right away when no row
        // produced an entry.
        try{

            //Send Errors to server
            mDBAdapter = new DBAdapter(mContext);
            mDBAdapter.open();
            Cursor mCursorErrors;
            String mErrorsList = "";
            mCursorErrors =mDBAdapter.fetchAllErrors();
            if(mCursorErrors != null){

                mCursorErrors.moveToFirst();
                while (mCursorErrors.isAfterLast() == false) {

                    try{
                        // Column 2 holds the number and column 1 the message; number 12 with
                        // message "x" adds "12$*x$#". A row that fails to read is skipped.
                        int errorID = mCursorErrors.getInt(2);
                        String errorMessage = mCursorErrors.getString(1);
                        mErrorsList = mErrorsList + String.valueOf(errorID) + "$*" + errorMessage +"$#";
                    }catch(Exception exx){
                    }
                    mCursorErrors.moveToNext();
                }
                mCursorErrors.close();

                // Each id stays 0 unless it parses to a positive int, so a non-numeric id counts
                // as 0.
                int DID = 0, AID = 0;

                try{
                    if(Integer.parseInt(mDeviceID) > 0){
                        DID = Integer.parseInt(mDeviceID);
                    }
                }catch(Exception exx){
                }
                try{
                    if(Integer.parseInt(GlobalSession.mAccountID ) > 0){
                        AID = Integer.parseInt(GlobalSession.mAccountID);
                    }
                }catch(Exception exx){
                }

                // With both ids 0, nothing is sent and the table is left as is.
                if( AID>0 || DID >0 ){

                    if (mErrorsList.trim().length() > 0) {

                        mResultText = Invoke_WebService.SendErrorsList(String.valueOf(DID), mErrorsList, String.valueOf(AID));
                    }else{
                        mDBAdapter.clearErrorsDatabase();
                    }


                }

                if(mResultText.contains("true")){
                    mDBAdapter.clearErrorsDatabase();
                }

            }
            mDBAdapter.close();

        }catch(Exception ex){

        }


        // params must hold at least three entries; this check sits outside any try.
        if (params[2].toString().equals("GetDeviceLocationAndAddress")) {

            mWebServiceAction = 15;

            try {

                String Accurate = "0";
                if(GlobalSession.mDisplayLocationAccurate){Accurate = "1";}

                String ActiveGroupID = StaticFunctions.Get_Active_Group(mContext).getID();

                mResultText = Invoke_WebService.GetDeviceLocationAndBattery(params[0].toString(), Accurate ,ActiveGroupID);

                // A reply of "-999" goes to the callback unchanged, without parsing.
                if (mResultText.trim().equalsIgnoreCase("-999")) {
                    mTasksCallBack.done(mResultText, "GetDeviceLocationAndAddress");

                } else {

                    String Battery= " ", Internet= " ",address= " ";

					try{
						// Trace: a reply "80;1;52.5;13.4;r" gives Battery "80" and Internet "1".
						// The next two cuts leave "52.5;13.4;r", so the latitude is 52.5 and mRet
						// is "13.4;r", giving a longitude of 13.4. The longitude needs a ';' after
						// it, or substring throws. The catch then blanks Battery and Internet, but
						// mResultText keeps whatever was already cut off.
						if (mResultText.contains(";")) {
                            Battery = mResultText.split(";")[0];
                            Internet = mResultText.split(";")[1];
                            mResultText = mResultText.substring(mResultText.indexOf(";")+1);
                            mResultText = mResultText.substring(mResultText.indexOf(";")+1);
                            double mLat= 0, mLong =0;
                            mLat = Double.parseDouble(mResultText.substring(0, mResultText.indexOf(";")));
                            String mRet = mResultText.substring(mResultText.indexOf(";")+1);
                            mLong= Double.parseDouble(mRet.substring(0, mRet.indexOf(";")));
                            address = getCompleteAddressString(mLat ,mLong);
                        }
                    }catch (Exception ex){
                        Battery= " ";
                        Internet= " ";
                    }


                    // Builds battery&internet&address&deviceId&rest, with '&' in the address
                    // turned into spaces so the fields still split cleanly; the trace above gives
                    // "80&1&<address>&<id>&52.5;13.4;r".
                    mResultText = Battery + "&" + Internet + "&" + address.replace("&"," ") + "&" +params[0].toString() + "&" + mResultText ;
                    mTasksCallBack.done(mResultText, "GetDeviceLocationAndAddress");
                }

            }catch(Exception ex){

                DBAdapter mDBAdapter1 = new DBAdapter(mContext);
                mDBAdapter1.open();
                mDBAdapter1.addError(ex.getMessage(),11736);
                mDBAdapter1.close();
            }


        }

        return null;
    }

    /**
     * Asks the platform Geocoder for one address and joins all of its lines with " - ", cutting
     * the last 3 characters to drop the trailing separator. For example, lines "Main St 1" and
     * "Berlin" give "Main St 1 - Berlin". A null or empty result, or any Geocoder failure, ends in
     * the inner catch or else branch and returns a single space.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {

        String strAdd = "";

        try{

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
                    strAdd = " ";
                }
            } catch (Exception e) {
                e.printStackTrace();
                strAdd = " ";
            }

        }catch(Exception ex){

            DBAdapter mDBAdapter = new DBAdapter(mContext);
            mDBAdapter.open();
            mDBAdapter.addError(ex.getMessage(),1172);
            mDBAdapter.close();
        }

        return strAdd;
    }


    @Override
    protected void onPostExecute(Void result) {

    }

    /**
     * Runs on the UI thread before doInBackground. Without a connection it ends the shared
     * progress message and cancels the task. In both cases it records the connection state through
     * Utilities.UpdateConnectedToInternet.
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
