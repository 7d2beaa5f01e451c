// Stand-in for android.support.v4.content.ContextCompat under its ProGuard name (Android support library): colour and permission look-ups on the framework Context.
package android.support.v4.content;

import android.content.Context;

public class b_2 {

    /** getColor */
    public static int c(Context context, int id) {
        return context.getColor(id);
    }

    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
