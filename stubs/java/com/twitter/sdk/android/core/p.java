// Stand-in for TwitterAuthConfig (Twitter Kit, ProGuard name): made from the consumer key and secret, which the stand-in login does not need.
package com.twitter.sdk.android.core;

public class p {

    public p(String consumerKey, String consumerSecret) {
    }
}
