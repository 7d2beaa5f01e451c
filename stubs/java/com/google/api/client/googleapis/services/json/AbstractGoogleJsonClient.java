// Stand-in for com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient (google-api-client): the JSON client and its Builder (b = setRootUrl, c = setApplicationName).
package com.google.api.client.googleapis.services.json;

import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

public abstract class AbstractGoogleJsonClient extends AbstractGoogleClient {

    protected AbstractGoogleJsonClient(Builder builder) {
        super(builder);
    }

    public abstract static class Builder extends AbstractGoogleClient.Builder {

        protected Builder(HttpTransport transport, JsonFactory jsonFactory, String rootUrl, String servicePath) {
            super(transport, jsonFactory, rootUrl, servicePath);
        }

        public Builder b(String rootUrl) {
            super.e(rootUrl);
            return this;
        }

        /**
         * The name is dropped here; the real builder keeps it for the User-Agent header.
         */
        public Builder c(String applicationName) {
            super.f(applicationName);
            return this;
        }
    }
}
