// Stand-in for GoogleApiClient (Play services, ProGuard name): a client that counts as connected from build until disconnect.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

public class f {
    /** The context the client was built with (the sign-in screen is started from it). */
    public final Context context;
    private boolean connected = true;

    f(Context context) {
        this.context = context;
    }

    /** isConnected */
    public boolean j() {
        return connected;
    }

    /** disconnect */
    public void g() {
        connected = false;
    }

    /** GoogleApiClient.Builder */
    public static class a_2 {
        private final Context context;

        public a_2(Context context) {
            this.context = context;
        }

        /** enableAutoManage: Google services are always there, so the listener is never told of a failure */
        public a_2 a(Activity activity, c_2 listener) {
            return this;
        }

        /** addApi */
        public <O> a_2 a(Api<O> api, O options) {
            return this;
        }

        /** build */
        public f b() {
            return new f(context);
        }
    }

    /** GoogleApiClient.OnConnectionFailedListener */
    public interface c_2 {
        void a(com.google.android.gms.common.a_2 connectionResult);
    }
}
