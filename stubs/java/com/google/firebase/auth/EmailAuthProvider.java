// Stand-in for EmailAuthProvider (Firebase Auth): the ProGuard-named provider under its real method name.
package com.google.firebase.auth;

public class EmailAuthProvider extends e {

    public static b_2 getCredential(String email, String password) {
        return a(email, password);
    }
}
