// Stand-in for android.support.v4.content.res.ResourcesCompat under its ProGuard name (Android support library): drawables from the framework Resources.
package android.support.v4.content.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class b_2 {

    /** getDrawable */
    public static Drawable a(Resources resources, int id, Resources.Theme theme) {
        return resources.getDrawable(id, theme);
    }
}
