// Stand-in for com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest (google-api-client): the real-named request; set, execute() = c().
package com.google.api.client.googleapis.services.json;

import java.io.IOException;

public abstract class AbstractGoogleJsonClientRequest<T> extends com.google.a.a.b.c.a.b_2<T> {

    protected AbstractGoogleJsonClientRequest(AbstractGoogleJsonClient client, String requestMethod, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, requestMethod, uriTemplate, content, responseClass);
    }

    public AbstractGoogleJsonClientRequest<T> set(String name, Object value) {
        return (AbstractGoogleJsonClientRequest<T>) super.b(name, value);
    }

    public T execute() throws IOException {
        return c();
    }
}
