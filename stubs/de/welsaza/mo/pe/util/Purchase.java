// Stand-in for the Google Play billing service that answers UNPAID (no purchase ever succeeds); only tests may subclass it to answer paid.
package de.welsaza.mo.pe.util;

/** A purchase record. The stand-in never creates one. */
public class Purchase {
    protected String mOriginalJson, mSignature, mOrderId, mSku, mToken;
    protected long mPurchaseTime;
    protected int mPurchaseState;

    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public long getPurchaseTime() { return mPurchaseTime; }
    public int getPurchaseState() { return mPurchaseState; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
