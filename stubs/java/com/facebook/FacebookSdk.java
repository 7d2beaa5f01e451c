// Stand-in for FacebookSdk (Facebook SDK): initialization does nothing here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
