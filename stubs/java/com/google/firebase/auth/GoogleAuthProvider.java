// Stand-in for GoogleAuthProvider (Firebase Auth): a credential from a Google ID token.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // The access token is dropped here; Firebase keeps it in the credential.
        return new AuthCredential("google.com", idToken, null);
    }
}
