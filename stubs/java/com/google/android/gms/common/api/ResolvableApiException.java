// Stand-in for ResolvableApiException (Play services): the ProGuard-named exception under its real name.
package com.google.android.gms.common.api;

public class ResolvableApiException extends i {

    public ResolvableApiException(Status status) {
        super(status);
    }
}
