// Stand-in for LocationSettingsRequest (Play services location, ProGuard name): the request of a settings check.
package com.google.android.gms.location;

public class k {

    /** LocationSettingsRequest.Builder */
    public static class a_2 {
        /** setAlwaysShow */
        public boolean a;

        /** addLocationRequest */
        public a_2 a(LocationRequest request) {
            return this;
        }

        /** build */
        public k a() {
            return new k();
        }
    }
}
