// Stand-in for TwitterConfig (Twitter Kit, ProGuard name): the auth configuration Twitter is initialized with.
package com.twitter.sdk.android.core;

import android.content.Context;

public class s {
    final p authConfig;

    s(p authConfig) {
        this.authConfig = authConfig;
    }

    /** TwitterConfig.Builder */
    public static class a_2 {
        /** twitterAuthConfig */
        public p a;

        public a_2(Context context) {
        }

        /** build */
        public s a() {
            return new s(a);
        }
    }
}
