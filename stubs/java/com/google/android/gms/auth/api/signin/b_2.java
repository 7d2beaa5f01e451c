// Stand-in for GoogleSignInResult (Google Sign-In, ProGuard name): the status of a sign-in and its account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class b_2 {
    /** getStatus */
    public final Status a;
    /** getSignInAccount */
    public final GoogleSignInAccount b;

    public b_2(Status status, GoogleSignInAccount account) {
        this.a = status;
        this.b = account;
    }
}
