// Stand-in for AuthResult (Firebase Auth): the user a sign-in or sign-up gave.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
