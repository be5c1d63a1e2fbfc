// Stand-in for the Google Mobile Ads library: loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty view. loadAd never loads anything, so the listener is never called by this class. */
public class AdView extends FrameLayout {
    private AdListener adListener;
    private AdRequest lastRequest;

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public AdView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void loadAd(AdRequest request) { lastRequest = request; }

    public void setAdListener(AdListener listener) { adListener = listener; }

    // Test accessors: a test may call getAdListener().onAdLoaded() to act as a loaded ad.
    public AdListener getAdListener() { return adListener; }
    public AdRequest getLastAdRequest() { return lastRequest; }
}
