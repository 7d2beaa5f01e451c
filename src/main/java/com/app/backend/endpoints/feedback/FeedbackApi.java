package com.app.backend.endpoints.feedback;

import com.app.backend.endpoints.feedback.model.FeedbackRecord;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Client for the endpointFeedbackApi service, which receives user feedback.
 */
public final class FeedbackApi extends AbstractGoogleJsonClient {

    // Fails early when the bundled google-api-client is older than 1.15.
    static {
        // Runs once at class load; an older or 2.x client library fails here, before any request
        // is built.
        Preconditions.checkArgument(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. " +
                "You need at least version 1.15 of google-api-client to run version " +
                "1.23.0 of the endpointFeedbackApi library.", GoogleUtils.VERSION);
    }

    /** Root URL of the service. */
    public static final String DEFAULT_ROOT_URL = "https://api-backend.example/_ah/api/";

    /** Service path of the service. */
    public static final String DEFAULT_SERVICE_PATH = "endpointFeedbackApi/v1/";

    /**
     * @param builder builder
     */
    public FeedbackApi(FeedbackApiBuilder builder) {
        super(builder);
    }

    /**
     * Creates a request that posts the given feedback record.
     *
     * @param content the {@link FeedbackRecord}
     * @return the request
     */
    public final FeedbackInsert insertFeedback(FeedbackRecord content) throws IOException {
        return new FeedbackInsert(content);
    }

    /**
     * Builder for {@link FeedbackApi}.
     */
    public static final class FeedbackApiBuilder extends AbstractGoogleJsonClient.Builder {

        /**
         * @param transport HTTP transport
         * @param jsonFactory JSON factory
         */
        public FeedbackApiBuilder(HttpTransport transport, JsonFactory jsonFactory) {
            super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH);
            // The batch path is set in the constructor, so each builder starts from the same batch
            // endpoint unless it is changed later.
            setBatchPath("batch");
        }

        private FeedbackApiBuilder setRootUrl(String rootUrl) {
            return (FeedbackApiBuilder) super.b(rootUrl);
        }

        private FeedbackApiBuilder setBatchPath(String batchPath) {
            return (FeedbackApiBuilder) super.d(batchPath);
        }

        public final FeedbackApiBuilder setApplicationName(String applicationName) {
            return (FeedbackApiBuilder) super.c(applicationName);
        }

        /**
         * These overrides route the single-letter builder setters through the typed ones, so every
         * path returns this FeedbackApiBuilder.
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
     * Request that posts a {@link FeedbackRecord} to "bean_feedback".
     */
    public final class FeedbackInsert extends FeedbackRequest<Void> {

        /**
         * @param content the {@link FeedbackRecord}
         */
        protected FeedbackInsert(FeedbackRecord content) {
            // Posts to "bean_feedback" and expects no response body, so the parsed result is
            // always Void.
            super(FeedbackApi.this, "POST", "bean_feedback", content, Void.class);
        }

        @Override
        public FeedbackInsert set(String key, Object
                                                value) {
            return (FeedbackInsert) super.set(key, value);
        }

    }

}
