// Stand-in for LocationServices (Play services location): the ProGuard-named entry point under its real method name.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices extends j {

    public static SettingsClient getSettingsClient(Context context) {
        return a(context);
    }
}
