// Stand-in for android.support.v4.view.ViewCompat under its ProGuard name (Android support library): redraws a view on the next animation frame.
package android.support.v4.view;

import android.view.View;

public class q {

    /** postInvalidateOnAnimation */
    public static void c(View view) {
        view.postInvalidateOnAnimation();
    }
}
