// Stand-in for TwitterSession (Twitter Kit, ProGuard name): the signed-in user name.
package com.twitter.sdk.android.core;

public class x {
    /** getUserName */
    public final String b;

    public x(String userName) {
        this.b = userName;
    }
}
