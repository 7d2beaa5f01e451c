// Stand-in for android.support.v4.app.ActivityCompat under its ProGuard name (Android support library): asks the framework Activity for permissions.
package android.support.v4.a;

import android.app.Activity;

public class a_2 {

    /** requestPermissions */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
