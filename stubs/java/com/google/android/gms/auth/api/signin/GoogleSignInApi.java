// Stand-in for GoogleSignInApi (Google Sign-In): the sign-in screen's intent, and the account read back from its result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;

public class GoogleSignInApi {
    static final String EXTRA_ID = "googleSignInAccountId";
    static final String EXTRA_ID_TOKEN = "googleSignInIdToken";

    /** getSignInIntent: starts GoogleSignInActivity */
    public Intent a(f client) {
        return new Intent(client.context, GoogleSignInActivity.class);
    }

    public Intent getSignInIntent(f client) {
        return a(client);
    }

    /** getSignInResultFromIntent: 12501 (cancelled) when the screen chose no account */
    public b_2 a(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new b_2(new Status(12501), null);
        }
        return new b_2(new Status(0), new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}
