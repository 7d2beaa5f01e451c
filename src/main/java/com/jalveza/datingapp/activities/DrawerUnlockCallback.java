/*
 * Receives a drawer position and navigates there with AppUtils.navigateToDrawerItem. It then
 * closes the drawers, except on screens AppUtils.isLargeScreen reports as large, where they are
 * left untouched.
 */
package com.jalveza.datingapp.activities;

import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;

@SuppressWarnings("JavaDoc")

final class DrawerUnlockCallback implements IntCallback {
	final Activity_Principal activity;

	DrawerUnlockCallback(Activity_Principal activityPrincipal) {
		activity = activityPrincipal;
	}

	@Override
	public final void onValue(final int location) {
		AppUtils.navigateToDrawerItem(activity, location);
		if (!AppUtils.isLargeScreen(activity.getApplicationContext())) {
			activity.drawerLayout.closeDrawers();
		}
	}
}
