// Stand-in for MobileAds (Google Mobile Ads, ProGuard name): initialize does nothing here.
package com.google.android.gms.ads;

import android.content.Context;

public class h {

    /** initialize */
    public static void a(Context context, String applicationCode) {
    }
}
