/*
 * Converts a tapped row position into an index in the full profiles list, currentPage *
 * PERFILES_POR_PAGINA + position, and passes that profile's nick and aceptaPeticiones to
 * showProfileOptions. With a page size of 10, page 2 and row 3 give index 23. An index out of
 * range is caught and logged.
 */
package com.jalveza.datingapp.activities;

import android.support.v4.util.Pair;

import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;

@SuppressWarnings("JavaDoc")

final class ProfileClickCallback implements IntCallback {
	final Activity_Principal activity;

	ProfileClickCallback(Activity_Principal activityPrincipal) {
		activity = activityPrincipal;
	}

	@Override
	public final void onValue(final int position) {
		try {
			activity.showProfileOptions(position, activity.profiles.get((activity.currentPage * Activity_Principal.PERFILES_POR_PAGINA) + position).nick, activity.profiles.get((activity.currentPage * Activity_Principal.PERFILES_POR_PAGINA) + position).aceptaPeticiones);
		} catch (Exception e) {
			new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en addOnItemTouchListener de Activity_Principal: " + e));
		}
	}
}
