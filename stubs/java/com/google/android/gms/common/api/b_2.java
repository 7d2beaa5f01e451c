// Stand-in for ApiException (Play services, ProGuard name): a failed call with its status code.
package com.google.android.gms.common.api;

public class b_2 extends Exception {
    final Status status;

    public b_2(Status status) {
        super(status.code + ": ");
        this.status = status;
    }

    /** getStatusCode */
    public int a() {
        return status.code;
    }
}
