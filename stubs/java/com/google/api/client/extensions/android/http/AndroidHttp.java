// Stand-in for com.google.api.client.extensions.android.http.AndroidHttp (google-http-client-android): hands out the HttpURLConnection transport.
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

public class AndroidHttp {

    public static HttpTransport newCompatibleTransport() {
        return new HttpTransport();
    }
}
