// Stand-in for com.google.api.client.googleapis.services.AbstractGoogleClient (google-api-client): a client keeps the transport and root URL + service path from its builder.
package com.google.api.client.googleapis.services;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

public abstract class AbstractGoogleClient {

    final HttpTransport transport;
    /** Root URL + service path; the clients give both ending in "/". */
    final String baseUrl;

    protected AbstractGoogleClient(Builder builder) {
        this.transport = builder.transport;
        // The library appends a missing trailing slash to each; this stub joins them unchanged.
        this.baseUrl = builder.rootUrl + builder.servicePath;
    }

    /**
     * Builder; d = setBatchPath and f = setApplicationName (neither used by a request here), e = setRootUrl.
     * The clients' builders override these three and keep private setters of their own under the real names.
     */
    public abstract static class Builder {

        final HttpTransport transport;
        String rootUrl;
        final String servicePath;

        protected Builder(HttpTransport transport, JsonFactory jsonFactory, String rootUrl, String servicePath) {
            this.transport = transport;
            this.rootUrl = rootUrl;
            this.servicePath = servicePath;
        }

        public Builder d(String batchPath) {
            return this;
        }

        public Builder e(String rootUrl) {
            this.rootUrl = rootUrl;
            return this;
        }

        public Builder f(String applicationName) {
            return this;
        }
    }
}
