/*
 * Builds a single-call JSON client that fetches a ConsumerSecrets object from the backend. A
 * caller constructs SecretsApiBuilder with a transport and JSON factory, may change the root URL
 * or application name, and calls build. It then calls getSecrets with an app number and runs the
 * returned request. The builder and the request follow one pattern: superclass-named overrides
 * funnel into typed setters that cast back to the subclass type.
 */
package com.app.client.api.secrets;

import com.app.client.api.secrets.model.ConsumerSecrets;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

public final class SecretsApi
        extends AbstractGoogleJsonClient {

  // Fails unless the bundled google-api-client is a 1.x release of at least 1.15.
  static {
    Preconditions.checkArgument(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
            "You are currently running with version %s of google-api-client. You need at least version 1.15 of google-api-client to run version 1.23.0 of the endpointSecretsApi library.",
            GoogleUtils.VERSION);
  }

  SecretsApi(SecretsApi.SecretsApiBuilder builder) {
    super(builder);
  }

  /**
   * A null app throws NullPointerException from the request constructor; zero or negative values
   * pass unchecked.
   */
  public final GetSecretsRequest getSecrets(Integer app)
          throws IOException {
    return new GetSecretsRequest(app);
  }


  public static final class SecretsApiBuilder
          extends AbstractGoogleJsonClient.Builder {

    /**
     * Passes the default root and service paths to the superclass, then sets the batch path; the
     * private setter stays reachable through the public d override.
     */
    public SecretsApiBuilder(HttpTransport transport, JsonFactory jsonFactory) {
      super(transport, jsonFactory, "https://endpoints-backend.example/_ah/api/", "endpointSecretsApi/v1/");
      setBatchPath("batch");
    }

    /**
     * Public, and also reached through the b and e overrides. Both names route here so either
     * entry point keeps the builder's own type.
     */
    public final SecretsApiBuilder setRootUrl(String rootUrl) {
      return (SecretsApiBuilder) super.b(rootUrl);
    }

    private SecretsApiBuilder setBatchPath(String batchPath) {
      return (SecretsApiBuilder) super.d(batchPath);
    }

    public final SecretsApiBuilder setApplicationName(String applicationName) {
      return (SecretsApiBuilder) super.c(applicationName);
    }

    public final SecretsApi build() {
      return new SecretsApi(this);
    }

    /**
     * setRootUrl must call super.b, not b, or this override and it would call each other without
     * end.
     */
    @Override
    public final AbstractGoogleJsonClient.Builder b(String rootUrl) {
      return setRootUrl(rootUrl);
    }

    @Override
    public final AbstractGoogleJsonClient.Builder c(String applicationName) {
      return setApplicationName(applicationName);
    }

    /**
     * The only public route to the private setBatchPath.
     */
    @Override
    public final AbstractGoogleClient.Builder d(String batchPath) {
      return setBatchPath(batchPath);
    }

    @Override
    public final AbstractGoogleClient.Builder e(String rootUrl) {
      return setRootUrl(rootUrl);
    }

    @Override
    public final AbstractGoogleClient.Builder f(String applicationName) {
      return setApplicationName(applicationName);
    }
  }

  public final class GetSecretsRequest
          extends SecretsRequest<ConsumerSecrets> {

    @Key
    private Integer app;

    protected GetSecretsRequest(Integer app) {
      // This superclass takes no body argument, so the app field is the whole payload, and the
      // reply is read into ConsumerSecrets.
      super(SecretsApi.this, "POST", "Get_Secrets", ConsumerSecrets.class);
      this.app = Preconditions.checkNotNull(app, "Required parameter app must be specified.");
    }

    /**
     * Each set-style override routes here, and it must call super.set rather than set to avoid
     * looping back.
     */
    private GetSecretsRequest setField(String fieldName, Object value) {
      return (GetSecretsRequest) super.set(fieldName, value);
    }

    @Override
    public final SecretsRequest set(String fieldName, Object value) {
      return setField(fieldName, value);
    }

    @Override
    public final AbstractGoogleJsonClientRequest b(String fieldName, Object value) {
      return setField(fieldName, value);
    }

    @Override
    public final AbstractGoogleClientRequest c(String fieldName, Object value) {
      return setField(fieldName, value);
    }

    @Override
    public final GenericData d(String fieldName, Object value) {
      return setField(fieldName, value);
    }
  }
}
