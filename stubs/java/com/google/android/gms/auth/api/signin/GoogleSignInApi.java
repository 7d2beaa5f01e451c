// Stand-in for GoogleSignInApi (Google Sign-In): the sign-in screen's intent, and the account read back from its result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    static final String EXTRA_ID = "googleSignInAccountId";
    static final String EXTRA_ID_TOKEN = "googleSignInIdToken";

    /** Starts GoogleSignInActivity */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.context, GoogleSignInActivity.class);
    }

    /** 12501 (cancelled) when the screen chose no account */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(new Status(12501), null);
        }
        return new GoogleSignInResult(new Status(0), new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}
