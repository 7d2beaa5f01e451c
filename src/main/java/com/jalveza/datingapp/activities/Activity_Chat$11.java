package com.jalveza.datingapp.activities;

import com.google.android.gms.ads.AdListener;

/**
 * Ad listener whose load and failure callbacks do nothing.
 */
final class Activity_Chat$11 extends AdListener {
    final Activity_Chat activity;

    Activity_Chat$11(Activity_Chat activity_Chat) {
        this.activity = activity_Chat;
    }

    @Override
    public final void onAdLoaded() {
    }

    @Override
    public final void onAdFailedToLoad(int i) {
    }
}
