// Stand-in for com.google.api.client.googleapis.services.AbstractGoogleClient (google-api-client, ProGuard name a): a client keeps transport, root URL and service path from its builder.
package com.google.a.a.b.c;

public abstract class a_2 {

    final com.google.a.a.c.u transport;
    final String rootUrl;
    final String servicePath;

    protected a_2(a_3 builder) {
        this.transport = builder.transport;
        this.rootUrl = builder.rootUrl.endsWith("/") ? builder.rootUrl : builder.rootUrl + "/";
        String path = builder.servicePath.startsWith("/") ? builder.servicePath.substring(1) : builder.servicePath;
        this.servicePath = path.isEmpty() || path.endsWith("/") ? path : path + "/";
    }

    /** Builder; d = setBatchPath, e = setRootUrl, f = setApplicationName. */
    public abstract static class a_3 {

        final com.google.a.a.c.u transport;
        String rootUrl;
        final String servicePath;
        String batchPath;
        String applicationName;

        protected a_3(com.google.a.a.c.u transport, com.google.a.a.d.c_2 jsonFactory, String rootUrl, String servicePath) {
            this.transport = transport;
            this.rootUrl = rootUrl;
            this.servicePath = servicePath;
        }

        public a_3 d(String batchPath) {
            this.batchPath = batchPath;
            return this;
        }

        public a_3 e(String rootUrl) {
            this.rootUrl = rootUrl;
            return this;
        }

        public a_3 f(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }
    }
}
