package com.jalveza.datingapp.activities;

import android.view.View;

final class Activity_Uninstall$5 implements View.OnClickListener {
    final Activity_Uninstall activity;

    Activity_Uninstall$5(Activity_Uninstall activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String email = activity.emailInput.getText().toString();
        String password = activity.passwordInput.getText().toString();
        if (activity.validateForm(email, password)) {
            Activity_Uninstall.signInWithEmail(activity, email, password);
        }
    }
}
