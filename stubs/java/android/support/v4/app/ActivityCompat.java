// Stand-in for android.support.v4.app.ActivityCompat (Android support library): asks the framework Activity for permissions.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // No pre-API-23 fallback here.
        activity.requestPermissions(permissions, requestCode);
    }
}
