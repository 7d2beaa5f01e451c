// Stand-in for AdListener (Google Mobile Ads, ProGuard name): told when a banner has loaded or failed.
package com.google.android.gms.ads;

public abstract class a_2 {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
