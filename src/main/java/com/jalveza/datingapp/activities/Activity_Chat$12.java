package com.jalveza.datingapp.activities;

import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;

/**
 * Drawer row callback: opens the row's screen and, on phones, disables the drawer.
 */
final class Activity_Chat$12 implements IntCallback {
    final Activity_Chat activity;

    Activity_Chat$12(Activity_Chat activity_Chat) {
        this.activity = activity_Chat;
    }

    @Override
    public final void onValue(int i) {
        AppUtils.navigateToDrawerItem(this.activity, i);
        // The drawer is only disabled here and never enabled again, even after returning to this
        // screen.
        if (!AppUtils.isLargeScreen(this.activity.getApplicationContext())) {
            this.activity.drawerLayout.setEnabled(false);
        }
    }
}
