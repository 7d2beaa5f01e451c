package com.jalveza.datingapp.activities;

import android.support.v4.util.Pair;
import android.widget.Toast;

import com.facebook.i;
import com.facebook.k;
import com.facebook.login.m;
import com.facebook.login.o;
import com.google.firebase.auth.FacebookAuthProvider;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

final class Activity_Uninstall$3 implements i {
    final Activity_Uninstall activity;

    Activity_Uninstall$3(Activity_Uninstall activity) {
        this.activity = activity;
    }

    @Override
    public final void a(k error) {
        Toast.makeText(activity, "Error  setup_facebook_sign_in" + error, 1).show();
    }

    @Override
    public final void a(Object result) {
        o loginResult = (o) result;
        try {
            activity.credential = FacebookAuthProvider.getCredential(loginResult.a.d);
            m.a();
            m.b();
            activity.handleFacebookCredential();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(activity.sharedPreferences.getString(activity.getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en setup_google_sign_in en Activity_Uninstall " + e));
        }
    }
}
