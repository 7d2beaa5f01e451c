// Stand-in for OnMapReadyCallback (Google Maps, ProGuard name): told when the map can be used.
package com.google.android.gms.maps;

public interface e {
    void a(c_2 map);
}
