// Stand-in for FacebookAuthProvider (Firebase Auth): the ProGuard-named provider under its real method name.
package com.google.firebase.auth;

public class FacebookAuthProvider extends g {

    public static b_2 getCredential(String accessToken) {
        return a(accessToken);
    }
}
