// Stand-in for com.google.api.client.googleapis.services.AbstractGoogleClient (google-api-client, ProGuard name a): a client keeps the transport and root URL + service path from its builder.
package com.google.a.a.b.c;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

public abstract class a_2 {

    final HttpTransport transport;
    /** Root URL + service path; the clients give both ending in "/". */
    final String baseUrl;

    protected a_2(a_3 builder) {
        this.transport = builder.transport;
        this.baseUrl = builder.rootUrl + builder.servicePath;
    }

    /** Builder; d = setBatchPath and f = setApplicationName (neither used by a request here), e = setRootUrl. */
    public abstract static class a_3 {

        final HttpTransport transport;
        String rootUrl;
        final String servicePath;

        protected a_3(HttpTransport transport, JsonFactory jsonFactory, String rootUrl, String servicePath) {
            this.transport = transport;
            this.rootUrl = rootUrl;
            this.servicePath = servicePath;
        }

        public a_3 d(String batchPath) {
            return this;
        }

        public a_3 e(String rootUrl) {
            this.rootUrl = rootUrl;
            return this;
        }

        public a_3 f(String applicationName) {
            return this;
        }
    }
}
