// Stand-in for ConnectionResult (Play services): the error code of a failed connection to Google services.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
