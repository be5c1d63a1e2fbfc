// Stand-in for the Google Play billing service that answers UNPAID (no purchase ever succeeds); only tests may subclass it to answer paid.
package de.welsaza.mo.pe.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase record, read from the store's JSON. The stand-in never creates one; tests may. */
public class Purchase {
    protected final String mItemType, mOriginalJson, mSignature, mOrderId, mSku, mToken;
    protected final long mPurchaseTime;
    protected final int mPurchaseState;

    /** jsonPurchaseInfo: {"orderId", "productId", "purchaseTime", "purchaseState", "purchaseToken"}; missing keys read as ""/0. */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) {
        JSONObject o;
        try { o = new JSONObject(jsonPurchaseInfo); } catch (JSONException e) { throw new IllegalArgumentException(e); }
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public long getPurchaseTime() { return mPurchaseTime; }
    public int getPurchaseState() { return mPurchaseState; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
