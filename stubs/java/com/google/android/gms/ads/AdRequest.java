// Stand-in for AdRequest (Google Mobile Ads): an ad request; the stand-in's ads need none of its targeting.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
    public static final int GENDER_UNKNOWN = 0;

    public static class Builder {

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
