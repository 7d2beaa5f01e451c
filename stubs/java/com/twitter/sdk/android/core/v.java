// Stand-in for TwitterException (Twitter Kit, ProGuard name): a failed login.
package com.twitter.sdk.android.core;

public class v extends RuntimeException {

    public v(String message) {
        super(message);
    }
}
