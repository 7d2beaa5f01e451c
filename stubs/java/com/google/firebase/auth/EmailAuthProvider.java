// Stand-in for EmailAuthProvider (Firebase Auth): an email and password credential.
package com.google.firebase.auth;

public class EmailAuthProvider {
    static final String PROVIDER = "password";

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(PROVIDER, email, password);
    }
}
