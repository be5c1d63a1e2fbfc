/*
 * Sends the purchase record stored by StaticFunctions to the web service in the background,
 * together with the saved account ID. Work depends on params[2], so params needs at least three
 * entries. Once the server accepts the record, the stored purchase action is saved as null.
 * Failures are logged to the database error table.
 */
package de.welsaza.mo.pe.asynchronous;

import android.content.Context;
import android.os.AsyncTask;

import de.welsaza.mo.pe.customClasses.PurchasedItemClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.services.Invoke_WebService;
import de.welsaza.mo.pe.utilities.TasksCallback;

public class AsyncPurchaseTasks extends AsyncTask<String, Void, Void> {
	private Context mContext;
	String mResultText = "";
	
	private TasksCallback mTasksCallBack;

	public  AsyncPurchaseTasks(TasksCallback mCallBack) {
		mTasksCallBack = mCallBack;
	}
	
	String mOrderId = "";
	String mOriginalJson = "";
	int mPurchaseState;
	String mPurchaseTime = "";
	String mSignature = "";
	String mSKU = "";
	String mToken = "";
	int mLicenseType;
	
	
	public void SetContext(Context context) {
		mContext = context;
	}
	
	public void SetOrderId(String OrderId) {
		mOrderId = OrderId;
	}
	
	public void SetOriginalJson(String OriginalJson) {
		mOriginalJson = OriginalJson;
	}
	
	public void SetPurchaseState(int PurchaseState) {
		mPurchaseState = PurchaseState;
	}
	
	public void SetLicenseType(int LicenseType) {
		mLicenseType = LicenseType;
	}
	
	public void SetPurchaseTime(String PurchaseTime) {
		mPurchaseTime = PurchaseTime;
	}
	
	public void SetSignature(String Signature) {
		mSignature = Signature;
	}
	
	public void SetSKU(String SKU) {
		mSKU = SKU;
	}
	
	public void SetToken(String Token) {
		mToken = Token;
	}
	
	
	
	@Override
	protected void onProgressUpdate(Void... values) {}
	
	@Override
	protected void onPostExecute(Void result) {}
	
	@Override
	protected void onPreExecute() {}
	
	@Override
	protected Void doInBackground(String... params) {
		if(params[2].toString() == "Insert_InAPPPurchase") {
			try {	
				
				String mAccountID = StaticFunctions.GETAccount(mContext);
				
				PurchasedItemClass purchasedItemClass = StaticFunctions.Get_Purchase_Item_Object(mContext);
				
				// With no stored purchase, nothing is sent and the saved state is left as it is.
				if(purchasedItemClass != null) {
					mResultText = Invoke_WebService.Insert_InAPPPurchase(mAccountID, 
							purchasedItemClass.OrderId, 
							purchasedItemClass.OriginalJson, 
							purchasedItemClass.PurchaseState, 
							purchasedItemClass.PurchaseTime, 
							purchasedItemClass.Signature,
							purchasedItemClass.SKU, 
							purchasedItemClass.Token, 
							purchasedItemClass.LicenseType);
				
					// Only a trimmed reply of "1", compared case-insensitively, counts as
					// accepted.
					if(mResultText.trim().equalsIgnoreCase("1")) {
						StaticFunctions.Save_Purchase_Action(null, mContext);
					}
				}
				
			} catch(Exception e) {
				// Errors are logged with a numeric code instead of being passed to the caller.
				DBAdapter mDBAdapter = new DBAdapter(mContext);
				mDBAdapter.open();
				mDBAdapter.addError(e.getMessage(), 1291);
				mDBAdapter.close();
			}
		}
		
		return null;
	}
}
