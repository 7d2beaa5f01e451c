package com.jalveza.datingapp.activities;

import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;

/**
 * Drawer row callback: opens the row's screen and, on phones, disables the drawer.
 */
final class Activity_Configura_Radar$1 implements IntCallback {
    final Activity_Configura_Radar activity;

    Activity_Configura_Radar$1(Activity_Configura_Radar activity_Configura_Radar) {
        this.activity = activity_Configura_Radar;
    }

    @Override
    public final void onValue(int i) {
        AppUtils.navigateToDrawerItem(this.activity, i);
        // The drawer is only disabled here and never enabled again.
        if (!AppUtils.isLargeScreen(this.activity.getApplicationContext())) {
            this.activity.drawerLayout.setEnabled(false);
        }
    }
}
