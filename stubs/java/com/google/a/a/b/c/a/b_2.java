// Stand-in for com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest (google-api-client, ProGuard name b): a request of a JSON client; b(name, value) = set.
package com.google.a.a.b.c.a;

public abstract class b_2<T> extends com.google.a.a.b.c.b_2<T> {

    protected b_2(a_2 client, String requestMethod, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, requestMethod, uriTemplate, content, responseClass);
    }

    public b_2<T> b(String name, Object value) {
        super.c(name, value);
        return this;
    }
}
