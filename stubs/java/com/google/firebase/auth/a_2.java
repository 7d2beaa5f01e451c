// Stand-in for ActionCodeSettings (Firebase Auth, ProGuard name): language code and request type of an account email.
package com.google.firebase.auth;

public class a_2 {
    /** Language code */
    public String a;
    /** Request type */
    public int b;

    public a_2(a_3 builder, byte unused) {
    }

    /** newBuilder */
    public static a_3 a() {
        return new a_3();
    }

    /** ActionCodeSettings.Builder */
    public static class a_3 {
    }
}
