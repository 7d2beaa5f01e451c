// Stand-in for FirebaseApp (Firebase): the default app, created by initializeApp.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }

    /** The default app, or null before initializeApp */
    public static synchronized FirebaseApp getInstance() {
        // Firebase throws IllegalStateException here before initialization; this stub returns
        // null.
        return defaultApp;
    }
}
