// Stand-in for android.support.v4.content.ContextCompat (Android support library): the same helpers under their real names.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat extends b_2 {

    public static int getColor(Context context, int id) {
        return c(context, id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return a(context, permission);
    }
}
