// Stand-in for TwitterLoginButton (Twitter Kit): when clicked, reports the account that system property signin.twitter.account names, or an error when none is set.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<? extends TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                login();
            }
        });
    }

    public void setCallback(Callback<? extends TwitterSession> callback) {
        this.callback = callback;
    }

    /** The stand-in login needs no activity result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void login() {
        final Callback target = callback;
        if (target == null) {
            return;
        }
        // No Twitter authorization runs here; the account comes from a system property, and the
        // session holds no token or secret.
        final String account = System.getProperty("signin.twitter.account");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (account == null || account.isEmpty()) {
                    target.failure(new TwitterException("No Twitter account (signin.twitter.account is not set)"));
                } else {
                    target.success(new Result<>(new TwitterSession(account)));
                }
            }
        });
    }
}
