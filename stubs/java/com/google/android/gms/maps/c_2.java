// Stand-in for GoogleMap (Google Maps, ProGuard name): keeps the camera target, the my-location flag and the circles drawn.
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    /** The map's delegate */
    public final Delegate a = new Delegate();
    public final List<com.google.android.gms.maps.model.c_2> circles = new ArrayList<>();

    /** getUiSettings */
    public f a() {
        return new f();
    }

    /** addCircle */
    public void a(com.google.android.gms.maps.model.c_2 options) {
        circles.add(options);
    }

    public static class Delegate {
        public boolean myLocationEnabled;
        public LatLng cameraTarget;

        /** setMyLocationEnabled(true) */
        public void a() throws RemoteException {
            myLocationEnabled = true;
        }

        /** moveCamera */
        public void a(LatLng target) throws RemoteException {
            cameraTarget = target;
        }
    }
}
