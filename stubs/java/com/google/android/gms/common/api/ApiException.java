// Stand-in for ApiException (Play services): the ProGuard-named exception under its real method name.
package com.google.android.gms.common.api;

public class ApiException extends b_2 {

    public ApiException(Status status) {
        super(status);
    }

    public int getStatusCode() {
        return a();
    }
}
