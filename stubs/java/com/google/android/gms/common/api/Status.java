// Stand-in for Status (Play services): a status code, 0 meaning success.
package com.google.android.gms.common.api;

public class Status {
    final int code;

    public Status(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return code <= 0;
    }
}
