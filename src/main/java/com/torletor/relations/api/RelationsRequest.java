package com.torletor.relations.api;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base request of the endpointRelacionesApi service.
 */
public abstract class RelationsRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * @param client the client that sends the request
     * @param method HTTP method
     * @param uriTemplate URI template relative to the service path
     * @param content the {@link com.app.client.api.relations.model.RelationshipRecord} body or
     *                {@code null} for none
     * @param responseClass class of the parsed response
     */
    public RelationsRequest(RelationsApi client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }

    /**
     * Narrows the return to RelationsRequest<T> so chained calls keep this type; the cast is
     * unchecked.
     */
    public RelationsRequest<T> set(String name, Object value) {
        return (RelationsRequest<T>) super.b(name, value);
    }
}
