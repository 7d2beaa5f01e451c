// Stand-in for GoogleSignInAccount (Google Sign-In): the signed-in account's id and ID token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    /** getId */
    public final String a;
    /** getIdToken */
    public final String b;

    public GoogleSignInAccount(String id, String idToken) {
        this.a = id;
        this.b = idToken;
    }
}
