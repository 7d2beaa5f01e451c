// Stand-in for Twitter (Twitter Kit): initialize does nothing here; the stand-in login needs no configuration.
package com.twitter.sdk.android.core;

public class Twitter {

    public static void initialize(TwitterConfig config) {
    }
}
