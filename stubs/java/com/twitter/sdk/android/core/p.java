// Stand-in for TwitterAuthConfig (Twitter Kit, ProGuard name): the consumer key and secret.
package com.twitter.sdk.android.core;

public class p {
    final String consumerKey;
    final String consumerSecret;

    public p(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
