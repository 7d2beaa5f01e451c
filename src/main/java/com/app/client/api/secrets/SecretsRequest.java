package com.app.client.api.secrets;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base request of the endpointSecretsApi service. Its requests carry no body.
 */
public abstract class SecretsRequest<T>
        extends AbstractGoogleJsonClientRequest<T> {

  public SecretsRequest(SecretsApi client, String method, String uriTemplate, Class<T> responseClass) {
    // The body is always null here. Any input must go in the URI template or as parameters set on
    // the request.
    super(client, method, uriTemplate, null, responseClass);
  }

  public SecretsRequest<T> set(String fieldName, Object value) {
    // The cast keeps the SecretsRequest<T> type for chained set calls.
    return (SecretsRequest<T>) super.b(fieldName, value);
  }
}
