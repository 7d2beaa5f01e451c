// Stand-in for LocationServices (Play services location, ProGuard name): hands out the settings and location clients.
package com.google.android.gms.location;

import android.content.Context;

public class j {

    /** getSettingsClient */
    public static SettingsClient a(Context context) {
        return new SettingsClient(context);
    }

    /** getFusedLocationProviderClient */
    public static FusedLocationProviderClient b(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
