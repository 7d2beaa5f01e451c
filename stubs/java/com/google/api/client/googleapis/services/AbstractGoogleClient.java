// Stand-in for com.google.api.client.googleapis.services.AbstractGoogleClient (google-api-client): the real-named client whose Builder the generated builders extend (d, e, f inherited).
package com.google.api.client.googleapis.services;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

public abstract class AbstractGoogleClient extends com.google.a.a.b.c.a_2 {

    protected AbstractGoogleClient(Builder builder) {
        super(builder);
    }

    public abstract static class Builder extends com.google.a.a.b.c.a_2.a_3 {

        protected Builder(HttpTransport transport, JsonFactory jsonFactory, String rootUrl, String servicePath) {
            super(transport, jsonFactory, rootUrl, servicePath);
        }
    }
}
