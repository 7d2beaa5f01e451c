package com.jalveza.datingapp.activities;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog button that only closes its dialog.
 */
final class Activity_Chat$2 implements MaterialDialog.SingleButtonCallback {
    final Activity_Chat activity;

    Activity_Chat$2(Activity_Chat activity_Chat) {
        this.activity = activity_Chat;
    }

    @Override
    public final void onClick(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
