// Stand-in for RewardItem (Google Mobile Ads): the reward a watched video gives.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
