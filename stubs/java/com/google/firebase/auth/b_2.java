// Stand-in for AuthCredential (Firebase Auth, ProGuard name): a provider with an email and password, or with a token.
package com.google.firebase.auth;

public class b_2 {
    final String provider;
    /** The email, or the token */
    final String id;
    /** The password */
    final String secret;

    b_2(String provider, String id, String secret) {
        this.provider = provider;
        this.id = id;
        this.secret = secret;
    }
}
