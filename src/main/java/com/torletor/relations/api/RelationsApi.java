package com.torletor.relations.api;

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
import com.app.client.api.relations.model.RelationshipRecord;

import java.io.IOException;

/**
 * Client for the relations endpoint. Each public method only builds a request object; nothing is
 * sent until that request is run.
 */
public final class RelationsApi extends AbstractGoogleJsonClient {

    // Check that a compatible version of google-api-client is present.
    static {
        // Runs once on class load. It fails fast unless the client library's major version is 1
        // and its minor version is at least 15.
        Preconditions.checkArgument(
                GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. "
                        + "You need at least version 1.15 of google-api-client to run version "
                        + "1.23.0 of the endpointRelacionesApi library.", GoogleUtils.VERSION);
    }

    /**
     * Constructor.
     *
     * @param builder Builder
     */
    RelationsApi(Builder builder) {
        // Root URL, service path and transport all come from the builder.
        super(builder);
    }

    /**
     * Create a request for the method "Get_Relacion".
     *
     * @param personaSolicitada
     * @param personaSolicitante
     *
     * @return the request
     */
    public final GetRelation getRelation(String personaSolicitada, String personaSolicitante)
            throws IOException {
        return new GetRelation(personaSolicitada, personaSolicitante);
    }

    /**
     * Create a request for the method "Guardar_Solicitud".
     *
     * @param record
     *
     * @return the request
     */
    public final SaveRequest saveRequest(RelationshipRecord record)
            throws IOException {
        return new SaveRequest(record);
    }

    /**
     * Create a request for the method "Eliminar_Amistades".
     *
     * @param personaSolicitada
     *
     * @return the request
     */
    public final DeleteFriendship deleteFriendship(String personaSolicitada) throws IOException {
        return new DeleteFriendship(personaSolicitada);
    }

    /**
     * Create a request for the method "Aceptar_Solicitud".
     *
     * @param personaSolicitada
     * @param personaSolicitante
     *
     * @return the request
     */
    public final AcceptRequest acceptRequest(String personaSolicitada, String personaSolicitante) throws IOException {
        return new AcceptRequest(personaSolicitada, personaSolicitante);
    }

    /**
     * Create a request for the method "Rechazar_Solicitud".
     *
     * @param personaSolicitada
     * @param personaSolicitante
     *
     * @return the request
     */
    public final RejectRequest rejectRequest(String personaSolicitada, String personaSolicitante) throws IOException {
        return new RejectRequest(personaSolicitada, personaSolicitante);
    }

    /**
     * Builder for {@link RelationsApi}.
     */
    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        /**
         * Returns an instance of a new builder.
         *
         * @param transport HTTP transport
         * @param jsonFactory JSON factory
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory) {
            // Defaults the root URL and the service path. Call setRootUrl to point at another
            // host.
            super(transport, jsonFactory, "https://relations-backend.example/_ah/api/", "endpointRelacionesApi/v1/");
            // Runs in the constructor, so every builder starts with the "batch" batch path.
            setBatchPath("batch");
        }

        /**
         * Private; the application name can only be set through the overridden c and f.
         */
        private Builder setApplicationName(String applicationName) {
            return (Builder) super.c(applicationName);
        }

        private Builder setBatchPath(String batchPath) {
            return (Builder) super.d(batchPath);
        }

        public final Builder setRootUrl(String rootUrl) {
            return (Builder) super.b(rootUrl);
        }

        /** Builds a new instance of {@link RelationsApi}. */
        public final RelationsApi build() {
            return new RelationsApi(this);
        }

        /**
         * b and e both set the root URL, and c and f both set the application name. Each pair
         * covers the same setting in two parent types, so a change to one must be made to both.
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
         * d is the batch-path setter that setBatchPath calls on the superclass. It routes back
         * through setBatchPath.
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

    /**
     * Obtener una relación
     *
     */
    public final class GetRelation extends RelationsRequest<RelationshipRecord> {

        /** Value of the "persona_solicitada" key. */
        @Key("persona_solicitada")
        private String personaSolicitada;

        /** Value of the "persona_solicitante" key. */
        @Key("persona_solicitante")
        private String personaSolicitante;

        /**
         * Both tokens are required. A null is rejected with the given message before any request is
         * made.
         */
        protected GetRelation(String personaSolicitada, String personaSolicitante) {
            // Sent as POST with no body; both tokens travel as parameters.
            super(RelationsApi.this, "POST", "Get_Relacion", null, RelationshipRecord.class);
            this.personaSolicitada =
                    Preconditions.checkNotNull(personaSolicitada,
                            "Required parameter personaSolicitada must be specified.");
            this.personaSolicitante =
                    Preconditions.checkNotNull(personaSolicitante,
                            "Required parameter personaSolicitante must be specified.");
        }

        /**
         * Every override below funnels into this method, so parameters set through any parent type
         * reach the same place.
         */
        private GetRelation setParameter(String name, Object value) {
            return (GetRelation) super.set(name, value);
        }

        @Override
        public final RelationsRequest set(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final GenericData d(String name, Object value) {
            return setParameter(name, value);
        }
    }

    /**
     * Guardar Solicitud
     *
     */
    public final class SaveRequest extends RelationsRequest<Void> {

        /**
         * The record is the POST body. The response has no content, hence Void.
         */
        protected SaveRequest(RelationshipRecord record) {
            super(RelationsApi.this, "POST", "Guardar_Solicitud", record, Void.class);
        }

        private SaveRequest setParameter(String name, Object value) {
            return (SaveRequest) super.set(name, value);
        }

        @Override
        public final RelationsRequest set(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final GenericData d(String name, Object value) {
            return setParameter(name, value);
        }
    }

    /**
     * Eliminar amistades
     *
     */
    public final class DeleteFriendship extends RelationsRequest<Void> {

        /** Value of the "persona_solicitada" key. */
        @Key("persona_solicitada")
        private String personaSolicitada;

        /**
         * Only the requested party's token is given. A null is rejected at construction.
         */
        protected DeleteFriendship(String personaSolicitada) {
            super(RelationsApi.this, "POST", "Eliminar_Amistades", null, Void.class);
            this.personaSolicitada =
                    Preconditions.checkNotNull(personaSolicitada,
                            "Required parameter personaSolicitada must be specified.");
        }

        private DeleteFriendship setParameter(String name, Object value) {
            return (DeleteFriendship) super.set(name, value);
        }

        @Override
        public final RelationsRequest set(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final GenericData d(String name, Object value) {
            return setParameter(name, value);
        }
    }

    /**
     * Aceptar una solicitud
     *
     */
    public final class AcceptRequest extends RelationsRequest<Void> {

        /** Value of the "persona_solicitada" key. */
        @Key("persona_solicitada")
        private String personaSolicitada;

        /** Value of the "persona_solicitante" key. */
        @Key("persona_solicitante")
        private String personaSolicitante;

        /**
         * Both tokens are required, and a null for either is rejected here.
         */
        protected AcceptRequest(String personaSolicitada, String personaSolicitante) {
            // Uses the same POST with no body and the same parameter shape as RejectRequest; the
            // two differ only by method name.
            super(RelationsApi.this, "POST", "Aceptar_Solicitud", null, Void.class);
            this.personaSolicitada =
                    Preconditions.checkNotNull(personaSolicitada,
                            "Required parameter personaSolicitada must be specified.");
            this.personaSolicitante =
                    Preconditions.checkNotNull(personaSolicitante,
                            "Required parameter personaSolicitante must be specified.");
        }

        private AcceptRequest setParameter(String name, Object value) {
            return (AcceptRequest) super.set(name, value);
        }

        @Override
        public final RelationsRequest set(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final GenericData d(String name, Object value) {
            return setParameter(name, value);
        }
    }

    /**
     * Rechazar Solicitud
     *
     */
    public final class RejectRequest extends RelationsRequest<Void> {

        /** Value of the "persona_solicitada" key. */
        @Key("persona_solicitada")
        private String personaSolicitada;

        /** Value of the "persona_solicitante" key. */
        @Key("persona_solicitante")
        private String personaSolicitante;

        /**
         * Both tokens are required, and a null for either is rejected here.
         */
        protected RejectRequest(String personaSolicitada, String personaSolicitante) {
            super(RelationsApi.this, "POST", "Rechazar_Solicitud", null, Void.class);
            this.personaSolicitada =
                    Preconditions.checkNotNull(personaSolicitada,
                            "Required parameter personaSolicitada must be specified.");
            this.personaSolicitante =
                    Preconditions.checkNotNull(personaSolicitante,
                            "Required parameter personaSolicitante must be specified.");
        }

        private RejectRequest setParameter(String name, Object value) {
            return (RejectRequest) super.set(name, value);
        }

        @Override
        public final RelationsRequest set(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String name, Object value) {
            return setParameter(name, value);
        }

        @Override
        public final GenericData d(String name, Object value) {
            return setParameter(name, value);
        }
    }
}
