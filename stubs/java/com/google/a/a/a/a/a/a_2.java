// Stand-in for com.google.api.client.extensions.android.http.AndroidHttp (google-http-client-android, ProGuard name a): a() = newCompatibleTransport().
package com.google.a.a.a.a.a;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;

public class a_2 extends AndroidHttp {

    public static HttpTransport a() {
        return newCompatibleTransport();
    }
}
