// Stand-in for MobileAds (Google Mobile Ads): the ProGuard-named class under its real method name.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds extends h {

    public static void initialize(Context context, String applicationCode) {
        a(context, applicationCode);
    }
}
