// Stand-in for the Google Mobile Ads library: loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty view. loadAd never loads anything, so the listener is never called. */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void loadAd(AdRequest request) {}

    public void setAdListener(AdListener listener) {}
}
