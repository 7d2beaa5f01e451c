// Stand-in for AdRequest (Google Mobile Ads): the ProGuard-named request and builder under their real names.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest extends c_2 {

    public static class Builder extends c_2.a_2 {

        @Override
        public Builder a(Location location) {
            return this;
        }

        @Override
        public Builder a(int gender) {
            return this;
        }

        @Override
        public Builder a(boolean childDirected) {
            return this;
        }

        @Override
        public AdRequest a() {
            return new AdRequest();
        }

        public Builder setLocation(Location location) {
            return a(location);
        }

        public Builder setGender(int gender) {
            return a(gender);
        }

        public AdRequest build() {
            return a();
        }
    }
}
