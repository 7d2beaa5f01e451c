package com.jalveza.datingapp.activities;

import android.support.v4.util.Pair;

import com.calnonex.api.model.Profile;
import com.jalveza.datingapp.callbacks.IntHandler;
import com.jalveza.datingapp.util.AppUtils;

@SuppressWarnings("JavaDoc")

final class ProfileClickCallback implements IntHandler {
	final Activity_Principal activity;

	ProfileClickCallback(Activity_Principal activityPrincipal) {
		activity = activityPrincipal;
	}

	@Override
	public final void onValue(final int position) {
		try {
			// An index past the end of profiles throws, and the exception is only logged.
			activity.showProfileOptions(position, ((Profile) activity.profiles.get((activity.currentPage * 12) + position)).nick, ((Profile) activity.profiles.get((activity.currentPage * 12) + position)).aceptaPeticiones);
		} catch (Exception e1) {
			new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en addOnItemTouchListener de Activity_Principal: " + e1));
		}
	}
}
