// Stand-in for android.support.v4.app.ActivityCompat (Android support library): the permission request under its real name.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.a.a_2;

public class ActivityCompat extends a_2 {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        a(activity, permissions, requestCode);
    }
}
