// Stand-in for android.support.v4.content.res.ResourcesCompat (Android support library): drawables from the framework Resources.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesCompat {

    public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) {
        // Needs API 21 here.
        return resources.getDrawable(id, theme);
    }
}
