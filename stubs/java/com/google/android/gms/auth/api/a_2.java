// Stand-in for Auth (Google Sign-In, ProGuard name): the sign-in API and its entry point.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public class a_2 {
    /** GOOGLE_SIGN_IN_API */
    public static final Api<GoogleSignInOptions> e_3 = new Api<>();
    /** GoogleSignInApi */
    public static final GoogleSignInApi h = new GoogleSignInApi();
}
