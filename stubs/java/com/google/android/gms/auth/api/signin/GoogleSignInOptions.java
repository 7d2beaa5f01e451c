// Stand-in for GoogleSignInOptions (Google Sign-In): the options a sign-in is built with; the stand-in's sign-in always gives id and ID token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions f = new GoogleSignInOptions();

    /** GoogleSignInOptions.Builder */
    public static class a_2 {

        public a_2(GoogleSignInOptions options) {
        }

        /** requestIdToken */
        public a_2 a(String serverClientId) {
            return this;
        }

        /** requestEmail */
        public a_2 b() {
            return this;
        }

        /** build */
        public GoogleSignInOptions c() {
            return new GoogleSignInOptions();
        }
    }
}
