package com.jalveza.datingapp.activities;

import android.support.v4.h.j;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalveza.datingapp.util.AppUtils;

/**
 * Dialog button that opens the message dialog; any failure is logged and nothing else happens.
 */
final class Activity_Chat$4 implements MaterialDialog.SingleButtonCallback {
    final Activity_Chat activity;

    Activity_Chat$4(Activity_Chat activity_Chat) {
        this.activity = activity_Chat;
    }

    @Override
    public final void onClick(MaterialDialog dialog) {
        try {
            this.activity.showMessageDialog();
        } catch (Exception e) {
            // The log entry has an empty user token.
            new AppUtils.ErrorLogTask().execute(new j[]{new j("", "Exception en lanza_dialogo_mensaje_escribir_algo (onClick) de Activity_Principal " + e.toString())});
        }
    }
}
