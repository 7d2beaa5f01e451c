// Stand-in for CameraUpdate (Google Maps, ProGuard name): where to move the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class a_2 {
    public final LatLng a;

    a_2(LatLng target) {
        this.a = target;
    }
}
