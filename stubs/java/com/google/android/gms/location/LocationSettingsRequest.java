// Stand-in for LocationSettingsRequest (Play services location): the ProGuard-named request and builder under their real names.
package com.google.android.gms.location;

public class LocationSettingsRequest extends k {

    public static class Builder extends k.a_2 {

        public Builder addLocationRequest(LocationRequest request) {
            a(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
