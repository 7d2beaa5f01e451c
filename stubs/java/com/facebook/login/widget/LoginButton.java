// Stand-in for LoginButton (Facebook SDK): when clicked, reports the account that system property signin.facebook.account names, or an error when none is set.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private FacebookCallback callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                login();
            }
        });
    }

    /**
     * Ignored here; the Facebook SDK requests these permissions at login.
     */
    public void setReadPermissions(String... permissions) {
    }

    /**
     * The manager goes unused here; the Facebook SDK routes the login result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        this.callback = callback;
    }

    private void login() {
        final FacebookCallback target = callback;
        if (target == null) {
            return;
        }
        final String account = System.getProperty("signin.facebook.account");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (account == null || account.isEmpty()) {
                    target.onError(new FacebookException("No Facebook account (signin.facebook.account is not set)"));
                } else {
                    target.onSuccess(new LoginResult(new AccessToken("facebook-token-" + account, account)));
                }
            }
        });
    }
}
