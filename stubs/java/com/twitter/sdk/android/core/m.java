// Stand-in for Twitter (Twitter Kit, ProGuard name): initialize does nothing here; the stand-in login needs no configuration.
package com.twitter.sdk.android.core;

public class m {

    /** initialize */
    public static void a(s config) {
    }
}
