// Stand-in for FusedLocationProviderClient (Play services location): the ProGuard-named client under its real name.
package com.google.android.gms.location;

import android.content.Context;

public class FusedLocationProviderClient extends d_2 {

    FusedLocationProviderClient(Context context) {
        super(context);
    }
}
