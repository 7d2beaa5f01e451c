// Stand-in for AuthResult (Firebase Auth, ProGuard name): the user a sign-in or sign-up gave.
package com.google.firebase.auth;

public interface c_2 {
    /** getUser */
    FirebaseUser a();
}
