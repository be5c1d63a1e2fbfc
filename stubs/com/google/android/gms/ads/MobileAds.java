// Stand-in for the Google Mobile Ads library: loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, String applicationCode) {}
}
