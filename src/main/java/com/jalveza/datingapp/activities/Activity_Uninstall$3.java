package com.jalveza.datingapp.activities;

import android.support.v4.util.Pair;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

final class Activity_Uninstall$3 implements FacebookCallback {
    final Activity_Uninstall activity;

    Activity_Uninstall$3(Activity_Uninstall activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(FacebookException error) {
        Toast.makeText(activity, "Error  setup_facebook_sign_in" + error, 1).show();
    }

    @Override
    public final void onSuccess(Object result) {
        LoginResult loginResult = (LoginResult) result;
        try {
            activity.credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
            LoginManager.getInstance().logOut();
            activity.handleFacebookCredential();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(activity.sharedPreferences.getString(activity.getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en setup_google_sign_in en Activity_Uninstall " + e));
        }
    }
}
