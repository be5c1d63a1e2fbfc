// Stand-in for the Google Play billing service that answers UNPAID (no purchase ever succeeds); only tests may subclass it to answer paid.
package de.welsaza.mo.pe.util;

/** Store details of one product; only the price text is kept. */
public class SkuDetails {
    protected final String mPrice;

    public SkuDetails(String price) { mPrice = price; }

    public String getPrice() { return mPrice; }
}
