// Stand-in for com.mikepenz.iconics.utils.Utils (Iconics): convertDpToPx converts dp to pixels.
package com.mikepenz.iconics.utils;

import android.content.Context;

public class Utils {
    public static int convertDpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
