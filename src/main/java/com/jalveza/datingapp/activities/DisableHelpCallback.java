/*
 * Dialog button callback that closes the dialog and stores false under the
 * AYUDA_ACTIVITY_PRINCIPAL key in the activity's generalPrefs.
 */
package com.jalveza.datingapp.activities;

import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalveza.datingapp.R;

@SuppressWarnings("JavaDoc")

final class DisableHelpCallback implements MaterialDialog.SingleButtonCallback {
	final Activity_Principal activity;

	DisableHelpCallback(Activity_Principal activityPrincipal) {
		activity = activityPrincipal;
	}

	@Override
	public final void onClick(MaterialDialog dialog) {
		dialog.dismiss();
		final SharedPreferences.Editor editor = activity.generalPrefs.edit();
		editor.putBoolean(activity.getResources().getString(R.string.AYUDA_ACTIVITY_PRINCIPAL), false);
		// apply writes the change asynchronously, so the new value is visible in memory at once
		// while the disk write happens later.
		editor.apply();
	}
}
