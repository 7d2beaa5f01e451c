package com.jalveza.datingapp.activities;

import com.afollestad.materialdialogs.f;

/**
 * Dialog button that only closes its dialog.
 */
final class Activity_Chat$5 implements f.i {
    final Activity_Chat activity;

    Activity_Chat$5(Activity_Chat activity_Chat) {
        this.activity = activity_Chat;
    }

    @Override
    public final void a(f fVar) {
        fVar.dismiss();
    }
}
