// Stand-in for TwitterException (Twitter Kit): the ProGuard-named exception under its real name.
package com.twitter.sdk.android.core;

public class TwitterException extends v {

    public TwitterException(String message) {
        super(message);
    }
}
