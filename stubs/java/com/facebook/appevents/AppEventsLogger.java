// Stand-in for AppEventsLogger (Facebook SDK): activateApp does nothing here.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
