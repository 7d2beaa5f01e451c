// Stand-in for Auth (Google Sign-In): the ProGuard-named entry point under its real field name.
package com.google.android.gms.auth.api;

public class Auth extends a_2 {
    public static final com.google.android.gms.auth.api.signin.GoogleSignInApi GoogleSignInApi = h;
}
