package com.jalveza.datingapp.activities;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog button that opens the purchases screen and finishes the chat.
 */
final class Activity_Chat$14 implements MaterialDialog.SingleButtonCallback {
    final Activity_Chat activity;

    Activity_Chat$14(Activity_Chat activity_Chat) {
        this.activity = activity_Chat;
    }

    @Override
    public final void onClick(MaterialDialog dialog) {
        Intent intent = new Intent(this.activity.getApplicationContext(), Activity_Compras.class);
        // 67108864 is FLAG_ACTIVITY_CLEAR_TOP.
        intent.setFlags(67108864);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
