// Stand-in for the Google Play billing service that answers UNPAID (no purchase ever succeeds); only tests may subclass it to answer paid.
package de.welsaza.mo.pe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Billing client stand-in. Setup succeeds, the inventory lists the asked SKUs with an unknown price ("?")
 * and no purchase, every purchase flow fails (BILLING_UNAVAILABLE, null Purchase). As with Play billing (service
 * connection, result handler), setup and inventory listeners run on the main thread, even when asked from a worker
 * thread; the purchase listener runs at once. Nothing here switches to paid; a test subclass can override the methods.
 */
public class IabHelper {
    /** Price text of every product: the store cannot be asked, so the price is unknown. */
    protected static final String UNKNOWN_PRICE = "?";

    public IabHelper(Context ctx, String base64PublicKey) {}

    public void startSetup(OnIabSetupFinishedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        if (querySkuDetails) {
            if (moreItemSkus != null) for (String s : moreItemSkus) inv.addSkuDetails(s, new SkuDetails(UNKNOWN_PRICE));
            if (moreSubsSkus != null) for (String s : moreSubsSkus) inv.addSkuDetails(s, new SkuDetails(UNKNOWN_PRICE));
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv));
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        listener.onIabPurchaseFinished(new IabResult(3, "Billing service unavailable (stand-in answers unpaid)."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    public void disposeWhenFinished() { }

    public static class IabAsyncInProgressException extends Exception {}

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }

    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }

    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
}
