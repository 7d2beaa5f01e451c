package com.b.a.a.report;

import com.app.backend.endpoints.report.model.ReportAbuse;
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

/**
 * Service definition for ReportApi (v1).
 */
public final class ReportApi extends AbstractGoogleJsonClient {

    // Checks the google-api-client version when the class is loaded.
    static {
        // The minor-version test applies only when the major version is 1, so any other major
        // version fails at class load with this message.
        Preconditions.checkArgument(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. "
                        + "You need at least version 1.15 of google-api-client to run version "
                        + "1.23.0 of the endpointDenunciaApi library.", GoogleUtils.VERSION);
    }

    /**
     * The default encoded root URL of the service.
     */
    public static final String DEFAULT_ROOT_URL = "https://api-host.example/_ah/api/";

    /**
     * The default encoded service path of the service.
     */
    public static final String DEFAULT_SERVICE_PATH = "endpointDenunciaApi/v1/";

    /**
     * @param builder builder
     */
    ReportApi(Builder builder) {
        // All transport, URL and parser settings come from the builder when this object is
        // created.
        super(builder);
    }

    /**
     * Creates a request for the Borrar_denuncia method.
     *
     * @param token the token, must not be {@code null}
     * @return the request
     */
    public final DeleteReport deleteReport(String
                                                       token) throws IOException {
        // A null token throws right away from the request constructor, before any request object
        // is returned.
        return new DeleteReport(token);
    }

    /**
     * Request for the Borrar_denuncia method.
     */
    public final class DeleteReport extends ReportRequest<Void> {

        /**
         * Create a request for the method "Borrar_denuncia".
         *
         * @param token the
         *              {@link String}
         */
        protected DeleteReport(
                String
                        token) {
            // This POST carries no body; the token travels only as the annotated request parameter
            // below.
            super(ReportApi.this, "POST", "Borrar_denuncia", null, Void.class);
            // The required-value check throws on null with this message; an empty string passes
            // the check.
            this.token = Preconditions.checkNotNull(
                    token, "Required parameter token must be specified.");
        }

        /**
         * The annotation makes the field a request parameter, so its name is what the server sees
         * and must not change.
         */
        @Key
        private String
                token;

        // Sets a parameter and keeps this request's type; the overrides below delegate here.
        private DeleteReport setParameter(
                String
                        parameterName, Object value) {
            // The base setter returns this same request object, so the cast keeps the concrete
            // type for chained calls.
            return (DeleteReport) super.set(
                    parameterName, value);
        }

        /**
         * Every inherited setter form routes through the one private setter, so parameter handling
         * stays in one place.
         */
        @Override
        public final ReportRequest set(
                String
                        parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(
                String
                        parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(
                String
                        parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public final GenericData d(
                String
                        parameterName, Object value) {
            return setParameter(parameterName, value);
        }
    }

    /**
     * Creates a request for the Denunciar_usuario method.
     *
     * @param content the {@link ReportAbuse}
     * @return the request
     */
    public final ReportUser reportUser(ReportAbuse
                                         content) throws IOException {
        return new ReportUser(content);
    }

    /**
     * Request for the Denunciar_usuario method.
     */
    public final class ReportUser extends ReportRequest<Void> {

        /**
         * Create a request for the method "Denunciar_usuario".
         *
         * @param content the {@link ReportAbuse}
         */
        protected ReportUser(
                ReportAbuse
                        content) {
            // Unlike the delete call, the report is sent as the request body, and no field here is
            // checked for null.
            super(ReportApi.this, "POST", "Denunciar_usuario", content, Void.class);
        }

        // Sets a parameter and keeps this request's type; the overrides below delegate here.
        private ReportUser setParameter(
                String
                        parameterName, Object value) {
            return (ReportUser) super.set(
                    parameterName, value);
        }

        @Override
        public final ReportRequest set(
                String
                        parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(
                String
                        parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(
                String
                        parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public final GenericData d(
                String
                        parameterName, Object value) {
            return setParameter(parameterName, value);
        }
    }

    /**
     * Builder for {@link ReportApi}.
     */
    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        /**
         * Returns an instance of a new builder.
         *
         * @param transport   HTTP transport
         * @param jsonFactory JSON factory
         */
        public Builder(HttpTransport transport,
                       JsonFactory jsonFactory) {
            super(
                    transport,
                    jsonFactory,
                    DEFAULT_ROOT_URL,
                    DEFAULT_SERVICE_PATH);
            // The batch path is set after the base constructor so it replaces whatever default the
            // base builder holds.
            setBatchPath("batch");
        }

        public final Builder setRootUrl(String
                                          value) {
            return (Builder) super.b(
                    value);
        }

        private Builder setBatchPath(String
                                            batchPath) {
            return (Builder) super.d(
                    batchPath);
        }

        /**
         * Public like setRootUrl; the batch-path setter is reached only through the inherited
         * methods below.
         */
        public final Builder setApplicationName(String
                                                value) {
            return (Builder) super.c(
                    value);
        }

        /**
         * Builds a new instance of {@link ReportApi}.
         */
        public final ReportApi build() {
            // Later changes to the builder do not reach an already built ReportApi.
            return new ReportApi(this);
        }

        // The overrides below delegate to the typed setters above.
        @Override
        public final AbstractGoogleJsonClient.Builder b(String
                                                          value) {
            return setRootUrl(value);
        }

        @Override
        public final AbstractGoogleJsonClient.Builder c(String
                                                          value) {
            return setApplicationName(value);
        }

        @Override
        public final AbstractGoogleClient.Builder d(String
                                                        value) {
            return setBatchPath(value);
        }

        @Override
        public final AbstractGoogleClient.Builder e(String
                                                        value) {
            // Both root-URL forms end in setRootUrl, so they behave the same.
            return setRootUrl(value);
        }

        @Override
        public final AbstractGoogleClient.Builder f(String
                                                        value) {
            return setApplicationName(value);
        }
    }
}
