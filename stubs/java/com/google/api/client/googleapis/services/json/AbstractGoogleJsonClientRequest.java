// Stand-in for com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest (google-api-client): a request of a JSON client; set, and b(name, value) = set for the overrides of the clients.
package com.google.api.client.googleapis.services.json;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;

public abstract class AbstractGoogleJsonClientRequest<T> extends AbstractGoogleClientRequest<T> {

    protected AbstractGoogleJsonClientRequest(AbstractGoogleJsonClient client, String requestMethod, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, requestMethod, uriTemplate, content, responseClass);
    }

    public AbstractGoogleJsonClientRequest<T> b(String name, Object value) {
        super.c(name, value);
        return this;
    }

    public AbstractGoogleJsonClientRequest<T> set(String name, Object value) {
        super.c(name, value);
        return this;
    }
}
