// Stand-in for the Google Play billing service that answers UNPAID (no purchase ever succeeds); only tests may subclass it to answer paid.
package de.welsaza.mo.pe.util;

import java.util.HashMap;
import java.util.Map;

/** What the store knows: product details by SKU. It holds no purchases. */
public class Inventory {
    protected final Map<String, SkuDetails> mSkuMap = new HashMap<>();

    public void addSkuDetails(String sku, SkuDetails details) { mSkuMap.put(sku, details); }

    public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }
    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
}
