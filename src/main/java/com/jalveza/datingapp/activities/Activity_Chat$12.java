package com.jalveza.datingapp.activities;

import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;

/**
 * Receives an int result and disables the drawer when there is no connection.
 */
final class Activity_Chat$12 implements IntCallback {
    final Activity_Chat activity;

    Activity_Chat$12(Activity_Chat activity_Chat) {
        this.activity = activity_Chat;
    }

    @Override
    public final void onValue(int i) {
        AppUtils.processIntResult(this.activity, i);
        // The drawer is only disabled here and never enabled again, even after the connection
        // returns.
        if (!AppUtils.hasConnection(this.activity.getApplicationContext())) {
            this.activity.drawerLayout.setEnabled(false);
        }
    }
}
