// Stand-in for LatLng (Google Maps): a point of the map; only its latitude is read.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;

    public LatLng(double latitude, double longitude) {
        // Latitude is kept unclamped here; Google Maps clamps it to -90..90.
        this.latitude = latitude;
    }
}
