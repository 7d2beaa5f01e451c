// Stand-in for zzly (Google Mobile Ads internal): hands out the rewarded video ad.
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class zzly {
    private static final zzly INSTANCE = new zzly();

    public static zzly zziq() {
        return INSTANCE;
    }

    public RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
