// Stand-in for com.google.api.client.googleapis.services.AbstractGoogleClient (google-api-client): the real-named client whose Builder (d, e, f) the generated builders override.
package com.google.api.client.googleapis.services;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

public abstract class AbstractGoogleClient extends com.google.a.a.b.c.a_2 {

    protected AbstractGoogleClient(Builder builder) {
        super(builder);
    }

    /** d = setBatchPath, e = setRootUrl, f = setApplicationName. */
    public abstract static class Builder extends com.google.a.a.b.c.a_2.a_3 {

        protected Builder(HttpTransport transport, JsonFactory jsonFactory, String rootUrl, String servicePath) {
            super(transport, jsonFactory, rootUrl, servicePath);
        }

        @Override
        public Builder d(String batchPath) {
            return (Builder) super.d(batchPath);
        }

        @Override
        public Builder e(String rootUrl) {
            return (Builder) super.e(rootUrl);
        }

        @Override
        public Builder f(String applicationName) {
            return (Builder) super.f(applicationName);
        }
    }
}
