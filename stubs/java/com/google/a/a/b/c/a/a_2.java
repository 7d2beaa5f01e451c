// Stand-in for com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient (google-api-client, ProGuard name a): the JSON client and its builder (b = setRootUrl, c = setApplicationName).
package com.google.a.a.b.c.a;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

public abstract class a_2 extends com.google.a.a.b.c.a_2 {

    protected a_2(com.google.a.a.b.c.a_2.a_3 builder) {
        super(builder);
    }

    public abstract static class a_3 extends com.google.a.a.b.c.a_2.a_3 {

        protected a_3(HttpTransport transport, JsonFactory jsonFactory, String rootUrl, String servicePath) {
            super(transport, jsonFactory, rootUrl, servicePath);
        }

        public a_3 b(String rootUrl) {
            super.e(rootUrl);
            return this;
        }

        public a_3 c(String applicationName) {
            super.f(applicationName);
            return this;
        }
    }
}
