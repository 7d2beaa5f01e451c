// Stand-in for TwitterAuthConfig (Twitter Kit): made from the consumer key and secret, which the stand-in login does not need.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    /**
     * A null key or secret is accepted here; Twitter Kit throws IllegalArgumentException.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
