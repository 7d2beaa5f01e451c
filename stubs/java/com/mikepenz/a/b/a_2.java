// Stand-in for com.mikepenz.iconics.utils.Utils (Iconics, ProGuard name com.mikepenz.a.b.a_2): a(context, dp) converts dp to pixels.
package com.mikepenz.a.b;

import android.content.Context;

public class a_2 {
    public static int a(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
