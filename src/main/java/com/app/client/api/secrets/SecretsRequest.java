package com.app.client.api.secrets;

/**
 * Base request of the endpointSecretsApi service. Its requests carry no body.
 */
public abstract class SecretsRequest<T>
        extends com.google.a.a.b.c.a.b_2<T> {

  public SecretsRequest(SecretsApi client, String method, String uriTemplate, Class<T> responseClass) {
    super(client, method, uriTemplate, null, responseClass);
  }

  public SecretsRequest<T> a(String fieldName, Object value) {
    return (SecretsRequest<T>) super.b(fieldName, value);
  }
}
