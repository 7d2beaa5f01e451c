package com.app.backend.endpoints.feedback;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base request of the endpointFeedbackApi service.
 */
public abstract class FeedbackRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * @param client the client that sends the request
     * @param method HTTP method
     * @param uriTemplate URI template relative to the service path
     * @param content request body or {@code null} for none
     * @param responseClass class of the parsed response
     */
    public FeedbackRequest(FeedbackApi client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        // Arguments go to AbstractGoogleJsonClientRequest unchanged. The FeedbackApi parameter
        // type keeps every request of this hierarchy bound to the feedback client.
        super(client, method, uriTemplate, content, responseClass);
    }
}
