package com.jalveza.datingapp.activities;

import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;

/**
 * Drawer row callback: opens the row's screen and, on phones, disables the drawer.
 */
final class RadarDrawerCallback implements IntCallback {
    /**
     * The owning activity; its drawerLayout field is read again on every tap.
     */
    final Activity_Configura_Radar activity;

    RadarDrawerCallback(Activity_Configura_Radar activity) {
        this.activity = activity;
    }

    @Override
    public final void onValue(int position) {
        // Position is a row of R.array.nav_drawer_items, and any unknown position opens nothing.
        AppUtils.navigateToDrawerItem(this.activity, position);
        // The drawer is only disabled here and never enabled again.
        if (!AppUtils.isLargeScreen(this.activity.getApplicationContext())) {
            this.activity.drawerLayout.setEnabled(false);
        }
    }
}
