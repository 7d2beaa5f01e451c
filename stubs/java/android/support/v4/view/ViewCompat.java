// Stand-in for android.support.v4.view.ViewCompat (Android support library): redraws a view on the next animation frame.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        // Needs API 16.
        view.postInvalidateOnAnimation();
    }
}
