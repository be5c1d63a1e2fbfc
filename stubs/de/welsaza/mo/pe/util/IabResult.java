// Stand-in for the Google Play billing service that answers UNPAID (no purchase ever succeeds); only tests may subclass it to answer paid.
package de.welsaza.mo.pe.util;

/** Outcome of a billing step: response 0 is success, anything else failure. */
public class IabResult {
    protected final int mResponse;

    public IabResult(int response, String message) { mResponse = response; }

    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
}
