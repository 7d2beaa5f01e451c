// Stand-in for ApiException (Play services): a failed call with its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    final Status status;

    public ApiException(Status status) {
        super(status.code + ": ");
        this.status = status;
    }

    public int getStatusCode() {
        return status.code;
    }
}
