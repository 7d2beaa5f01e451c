// Stand-in for LoginManager (Facebook SDK, ProGuard name): the stand-in login keeps no session, so logging out has nothing to clear.
package com.facebook.login;

public class m {
    private static final m INSTANCE = new m();

    /** getInstance */
    public static m a() {
        return INSTANCE;
    }

    /** logOut */
    public static void b() {
    }
}
