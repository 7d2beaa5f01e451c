package com.calnonex.api;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base request of the endpointPerfilApi service.
 */
public abstract class PerfilApiRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * @param client the client that sends the request
     * @param method HTTP method
     * @param uriTemplate URI template relative to the service path
     * @param content request body or {@code null} for none
     * @param responseClass class of the parsed response
     */
    public PerfilApiRequest(PerfilApi client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        // Arguments go through unchanged. The PerfilApi parameter type ties every request of this
        // hierarchy to that client.
        super(client, method, uriTemplate, content, responseClass);
    }

    /**
     * Narrows the return type so chained set calls keep the request type.
     */
    public PerfilApiRequest<T> set(String parameterName, Object value) {
        return (PerfilApiRequest<T>) super.b(parameterName, value);
    }
}
