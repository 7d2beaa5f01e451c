// Stand-in for GoogleAuthProvider (Firebase Auth, ProGuard name): a credential from a Google ID token.
package com.google.firebase.auth;

public class u {

    /** getCredential */
    public static b_2 a(String idToken) {
        return new b_2("google.com", idToken, null);
    }
}
