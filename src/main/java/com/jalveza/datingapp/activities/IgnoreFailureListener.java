/*
 * Play services failure listener with an empty body: a failed task is swallowed, and nothing is
 * logged or shown.
 */
package com.jalveza.datingapp.activities;

import com.google.android.gms.tasks.OnFailureListener;

@SuppressWarnings("JavaDoc")

final class IgnoreFailureListener implements OnFailureListener {
	final Activity_Principal activity;

	IgnoreFailureListener(Activity_Principal activityPrincipal) {
		activity = activityPrincipal;
	}
	@Override
	public final void onFailure(final Exception e) {
	}
}
