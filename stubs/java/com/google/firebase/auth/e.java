// Stand-in for EmailAuthProvider (Firebase Auth, ProGuard name): an email and password credential.
package com.google.firebase.auth;

public class e {
    static final String PROVIDER = "password";

    /** getCredential */
    public static b_2 a(String email, String password) {
        return new b_2(PROVIDER, email, password);
    }
}
