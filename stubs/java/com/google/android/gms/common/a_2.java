// Stand-in for ConnectionResult (Play services, ProGuard name): the error code of a failed connection to Google services.
package com.google.android.gms.common;

public class a_2 {
    /** errorCode */
    public int b;
}
