// Stand-in for FacebookAuthProvider (Firebase Auth, ProGuard name): a credential from a Facebook access token.
package com.google.firebase.auth;

public class g {

    /** getCredential */
    public static b_2 a(String accessToken) {
        return new b_2("facebook.com", accessToken, null);
    }
}
