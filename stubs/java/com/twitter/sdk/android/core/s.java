// Stand-in for TwitterConfig (Twitter Kit, ProGuard name): what Twitter is initialized with; the stand-in login reads none of it.
package com.twitter.sdk.android.core;

import android.content.Context;

public class s {

    /** TwitterConfig.Builder */
    public static class a_2 {
        /** twitterAuthConfig */
        public p a;

        public a_2(Context context) {
        }

        /** build */
        public s a() {
            return new s();
        }
    }
}
