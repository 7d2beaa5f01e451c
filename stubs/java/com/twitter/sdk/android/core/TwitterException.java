// Stand-in for TwitterException (Twitter Kit): a failed login.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
