// Stand-in for AdRequest (Google Mobile Ads, ProGuard name): an ad request; the stand-in's ads need none of its targeting.
package com.google.android.gms.ads;

import android.location.Location;

public class c_2 {
    public static final int GENDER_UNKNOWN = 0;

    /** AdRequest.Builder */
    public static class a_2 {

        /** setLocation */
        public a_2 a(Location location) {
            return this;
        }

        /** setGender */
        public a_2 a(int gender) {
            return this;
        }

        /** tagForChildDirectedTreatment */
        public a_2 a(boolean childDirected) {
            return this;
        }

        /** build */
        public c_2 a() {
            return new c_2();
        }
    }
}
