// Stand-in for TwitterSession (Twitter Kit): the ProGuard-named session under its real name.
package com.twitter.sdk.android.core;

public class TwitterSession extends x {

    public TwitterSession(String userName) {
        super(userName);
    }
}
