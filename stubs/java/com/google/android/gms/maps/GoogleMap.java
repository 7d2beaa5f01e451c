// Stand-in for GoogleMap (Google Maps): keeps the camera target, the my-location flag and the circles drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<CircleOptions> circles = new ArrayList<>();
    public LatLng cameraTarget;
    private boolean myLocationEnabled;

    public UiSettings getUiSettings() {
        return new UiSettings();
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    /**
     * Only records the flag here; the real GoogleMap throws SecurityException when location
     * permission has not been granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }
}
