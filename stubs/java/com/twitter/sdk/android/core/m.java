// Stand-in for Twitter (Twitter Kit, ProGuard name): initialize keeps the configuration.
package com.twitter.sdk.android.core;

public class m {
    static s config;

    /** initialize */
    public static void a(s config) {
        m.config = config;
    }
}
