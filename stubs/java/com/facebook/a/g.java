// Stand-in for AppEventsLogger (Facebook SDK, ProGuard name): activateApp does nothing here.
package com.facebook.a;

import android.app.Application;

public class g {

    /** activateApp */
    public static void a(Application application) {
    }
}
