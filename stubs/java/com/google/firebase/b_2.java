// Stand-in for FirebaseApp (Firebase, ProGuard name): the default app, created by initializeApp.
package com.google.firebase;

import android.content.Context;

public class b_2 {
    private static b_2 defaultApp;

    /** initializeApp */
    public static synchronized b_2 a(Context context) {
        if (defaultApp == null) {
            defaultApp = new b_2();
        }
        return defaultApp;
    }

    /** getInstance: the default app, or null before initializeApp */
    public static synchronized b_2 a() {
        return defaultApp;
    }
}
