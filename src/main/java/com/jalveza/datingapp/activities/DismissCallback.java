/*
 * Dialog button callback whose only action is to dismiss the dialog that was clicked.
 */
package com.jalveza.datingapp.activities;

import com.afollestad.materialdialogs.MaterialDialog;

@SuppressWarnings("JavaDoc")

final class DismissCallback implements MaterialDialog.SingleButtonCallback {
	final Activity_Principal activity;

	DismissCallback(final Activity_Principal principal) {
		activity = principal;
	}

	@Override
	public final void onClick(final MaterialDialog dialog) {
		dialog.dismiss();
	}
}
