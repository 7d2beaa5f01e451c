package com.backend.api.client.purchase;

import com.backend.api.client.purchase.model.Purchase;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Client for the endpointPurchaseApi service, which records the app's in-app purchases and failed
 * purchase attempts.
 */
public final class PurchaseApi extends AbstractGoogleJsonClient {

    // Fails early when the bundled google-api-client is older than 1.15.
    static {
        // checkArgument throws IllegalArgumentException while the class initializes. The major
        // version must be exactly 1, so a 2.x client is rejected as well as a 1.14 one.
        Preconditions.checkArgument(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. " +
                "You need at least version 1.15 of google-api-client to run version " +
                "1.23.0 of the endpointPurchaseApi library.", GoogleUtils.VERSION);
    }

    /** Root URL of the service. */
    public static final String DEFAULT_ROOT_URL = "https://api-backend.example/_ah/api/";

    /** Service path of the service. */
    public static final String DEFAULT_SERVICE_PATH = "endpointPurchaseApi/v1/";

    /**
     * @param builder builder
     */
    PurchaseApi(PurchaseApiBuilder builder) {
        // Package-private, so instances come only from PurchaseApiBuilder.build().
        super(builder);
    }

    /**
     * Creates a request that posts the given purchase.
     *
     * @param content the {@link Purchase}
     * @return the request
     */
    public final PurchaseInsert insertPurchase(Purchase content) throws IOException {
        // Only builds the request. Nothing is sent until the caller calls execute() on it.
        return new PurchaseInsert(content);
    }

    /**
     * Builder for {@link PurchaseApi}.
     */
    public static final class PurchaseApiBuilder extends AbstractGoogleJsonClient.Builder {

        /**
         * @param transport HTTP transport
         * @param jsonFactory JSON factory
         */
        public PurchaseApiBuilder(HttpTransport transport, JsonFactory jsonFactory) {
            // Starts from the default root URL and service path. setRootUrl can replace the root
            // before build().
            super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH);
        }

        public final PurchaseApiBuilder setRootUrl(String rootUrl) {
            // The cast keeps the builder type so setRootUrl can be chained into build().
            return (PurchaseApiBuilder) super.b(rootUrl);
        }

        /** Builds a new instance of {@link PurchaseApi}. */
        public final PurchaseApi build() {
            return new PurchaseApi(this);
        }
    }

    /**
     * Request that posts a {@link Purchase} to "bean_purchase".
     */
    public final class PurchaseInsert extends AbstractGoogleJsonClientRequest<Void> {

        /**
         * @param content the {@link Purchase}
         */
        protected PurchaseInsert(Purchase content) {
            // Posts to "bean_purchase" and expects no response body.
            super(PurchaseApi.this, "POST", "bean_purchase", content, Void.class);
        }

        @Override
        public PurchaseInsert set(String key, Object value) {
            // The cast keeps the PurchaseInsert type for chained calls before execute().
            return (PurchaseInsert) super.set(key, value);
        }

    }

}
