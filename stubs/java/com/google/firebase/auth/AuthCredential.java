// Stand-in for AuthCredential (Firebase Auth): a provider with an email and password, or with a token.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    /** The email, or the token */
    final String id;
    /** The password */
    final String secret;

    AuthCredential(String provider, String id, String secret) {
        this.provider = provider;
        this.id = id;
        this.secret = secret;
    }
}
