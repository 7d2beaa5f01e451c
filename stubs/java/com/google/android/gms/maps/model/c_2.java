// Stand-in for CircleOptions (Google Maps, ProGuard name): centre, radius in metres, stroke width and fill colour of a circle.
package com.google.android.gms.maps.model;

public class c_2 {
    public LatLng a;
    public double b;
    public float c;
    public int d;
}
