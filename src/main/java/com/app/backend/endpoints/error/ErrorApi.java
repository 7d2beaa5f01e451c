package com.app.backend.endpoints.error;

import com.app.backend.endpoints.error.model.ErrorRecord;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Client for the endpointErrorApi service, which receives error reports from the app.
 */
public final class ErrorApi extends AbstractGoogleJsonClient {

    // Fails early when the bundled google-api-client is older than 1.15.
    static {
        // Runs once at class load; an older or 2.x client library fails here, before any request
        // is built.
        Preconditions.checkArgument(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. " +
                "You need at least version 1.15 of google-api-client to run version " +
                "1.23.0 of the endpointErrorApi library.", GoogleUtils.VERSION);
    }

    /** Root URL of the service. */
    public static final String DEFAULT_ROOT_URL = "https://api-backend.example/_ah/api/";

    /** Service path of the service. */
    public static final String DEFAULT_SERVICE_PATH = "endpointErrorApi/v1/";

    /**
     * @param builder builder
     */
    public ErrorApi(ErrorApiBuilder builder) {
        super(builder);
    }

    /**
     * Creates a request that posts the given error record.
     *
     * @param content the {@link ErrorRecord}
     * @return the request
     */
    public final BeanErrorInsert insertError(ErrorRecord content) throws IOException {
        return new BeanErrorInsert(content);
    }

    /**
     * Builder for {@link ErrorApi}.
     */
    public static final class ErrorApiBuilder extends AbstractGoogleJsonClient.Builder {

        /**
         * @param transport HTTP transport
         * @param jsonFactory JSON factory
         */
        public ErrorApiBuilder(HttpTransport transport, JsonFactory jsonFactory) {
            super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH);
            // The batch path is set in the constructor, so each builder starts from the same batch
            // endpoint unless it is changed later.
            setBatchPath("batch");
        }

        private ErrorApiBuilder setRootUrl(String rootUrl) {
            return (ErrorApiBuilder) super.b(rootUrl);
        }

        private ErrorApiBuilder setBatchPath(String batchPath) {
            return (ErrorApiBuilder) super.d(batchPath);
        }

        public final ErrorApiBuilder setApplicationName(String applicationName) {
            return (ErrorApiBuilder) super.c(applicationName);
        }

        /**
         * These overrides route the single-letter builder setters through the typed ones, so every
         * path returns this ErrorApiBuilder.
         */
        @Override
        public final AbstractGoogleJsonClient.Builder b(String value) {
            return setRootUrl(value);
        }

        @Override
        public final AbstractGoogleJsonClient.Builder c(String value) {
            return setApplicationName(value);
        }

        @Override
        public final AbstractGoogleClient.Builder d(String value) {
            return setBatchPath(value);
        }

        /**
         * Both e and b end in setRootUrl, so either one replaces DEFAULT_ROOT_URL.
         */
        @Override
        public final AbstractGoogleClient.Builder e(String value) {
            return setRootUrl(value);
        }

        @Override
        public final AbstractGoogleClient.Builder f(String value) {
            return setApplicationName(value);
        }
    }

    /**
     * Request that posts an {@link ErrorRecord} to "bean_error".
     */
    public final class BeanErrorInsert extends ErrorRequest<Void> {

        /**
         * @param content the {@link ErrorRecord}
         */
        protected BeanErrorInsert(ErrorRecord content) {
            // Posts to "bean_error" and expects no response body, so the parsed result is always
            // Void.
            super(ErrorApi.this, "POST", "bean_error", content, Void.class);
        }

        /**
         * Narrows the return type so chained set calls keep the BeanErrorInsert type.
         */
        @Override
        public BeanErrorInsert set(String key, Object
                                                value) {
            return (BeanErrorInsert) super.set(key, value);
        }

    }

}
