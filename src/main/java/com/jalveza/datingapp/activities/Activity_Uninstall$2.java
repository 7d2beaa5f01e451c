package com.jalveza.datingapp.activities;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.Auth;

final class Activity_Uninstall$2 implements View.OnClickListener {
    final Activity_Uninstall activity;

    Activity_Uninstall$2(Activity_Uninstall activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(activity.googleApiClient);
        activity.startActivityForResult(intent, 3);
    }
}
