package com.app.backend.endpoints.achievement;

import com.calnonex.model.achievement.Achievement;
import com.calnonex.model.achievement.AchievementList;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Client for the endpointLogrosApi service, which stores and returns a user's achievements.
 */
public final class AchievementApi extends AbstractGoogleJsonClient {

    // Fails early when the bundled google-api-client is older than 1.15.
    static {
        // Runs once at class load; an older or 2.x client library fails here, before any request
        // is built.
        Preconditions.checkArgument(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. " +
                "You need at least version 1.15 of google-api-client to run version " +
                "1.23.0 of the endpointLogrosApi library.", GoogleUtils.VERSION);
    }

    /** Root URL of the service. */
    public static final String DEFAULT_ROOT_URL = "https://api-backend.example/_ah/api/" ;

    /** Service path of the service. */
    public static final String DEFAULT_SERVICE_PATH = "endpointLogrosApi/v1/";

    /**
     * @param builder builder
     */
    AchievementApi(AchievementApiBuilder builder) {
        // The constructor is package-private, so outside code gets instances only through
        // AchievementApiBuilder.build.
        super(builder);
    }

    /**
     * Builds the request without sending it; the caller still has to execute the returned object.
     */
    public final AchievementDeleteAll deleteAchievements(String tokenSocialAuth) throws IOException {
        return new AchievementDeleteAll(tokenSocialAuth);
    }

    public final AchievementInsert insertAchievement(Achievement content) throws IOException {
        return new AchievementInsert(content);
    }

    public final AchievementByToken getAchievement(String tokenSocialAuth) throws IOException {
        return new AchievementByToken(tokenSocialAuth);
    }

    /**
     * Builder for {@link AchievementApi}.
     */
    public static final class AchievementApiBuilder extends AbstractGoogleJsonClient.Builder {

        /**
         * @param transport HTTP transport
         * @param jsonFactory JSON factory
         */
        public AchievementApiBuilder(HttpTransport transport, JsonFactory jsonFactory) {
            // Every request URL is root URL plus service path plus the request's own path, for
            // example ".../endpointLogrosApi/v1/bean_logro".
            super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH);
            setBatchPath("batch");
        }

        public AchievementApiBuilder setRootUrl(String rootUrl) {
            return (AchievementApiBuilder) super.b(rootUrl);
        }

        private AchievementApiBuilder setBatchPath(String batchPath) {
            return (AchievementApiBuilder) super.d(batchPath);
        }

        public final AchievementApiBuilder setApplicationName(String applicationName) {
            return (AchievementApiBuilder) super.c(applicationName);
        }

        /** Builds a new instance of {@link AchievementApi}. */
        public final AchievementApi build() {
            // The builder passes itself, so every setting made before build is fixed into the
            // client.
            return new AchievementApi(this);
        }

        /**
         * These overrides route the single-letter builder setters through the typed ones, so every
         * path returns this AchievementApiBuilder.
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
     * Request that posts an {@link Achievement} to "bean_logro".
     */
    public final class AchievementInsert extends AchievementRequest<Void> {

        /**
         * @param content the {@link Achievement}
         */
        protected AchievementInsert(Achievement content ) {
            // Posts to "bean_logro" and expects no response body.
            super(AchievementApi.this, "POST", "bean_logro", content, Void.class);
        }

        @Override
        public AchievementInsert set (String name, Object
                                                value) {
            return (AchievementInsert) super.set (name, value);
        }

    }
    /**
     * Request that gets all achievements for the given token.
     */
    public final class AchievementByToken extends AchievementRequest<AchievementList> {

        /**
         * The Key name must match the "{Token_SocialAuth}" template variable exactly, or the path
         * gets an empty segment and the token goes as a query parameter.
         */
        @Key("Token_SocialAuth")
        private String tokenSocialAuth;

        /**
         * @param tokenSocialAuth token of the user whose achievements are requested
         */
        protected AchievementByToken(String tokenSocialAuth   ) {
            // GET has no body, so content is null and the token reaches the server only through
            // the path.
            super(AchievementApi.this, "GET", "bean_logro/{Token_SocialAuth}", null, AchievementList.class);
            // A null token fails here at construction, before any request can be sent.
            this.tokenSocialAuth = Preconditions.checkNotNull(tokenSocialAuth, "Required parameter tokenSocialAuth must be specified.");
        }

        @Override
        public AchievementByToken set (String name, Object
                                                value) {
            return (AchievementByToken) super.set (name, value);
        }

    }
    /**
     * Request that deletes all achievements for the given token.
     */
    public final class AchievementDeleteAll extends AchievementRequest<Void> {

        /**
         * No "{Token_SocialAuth}" appears in the "borrarLogros" template, so this key is sent as a
         * query parameter.
         */
        @Key("Token_SocialAuth")
        private String tokenSocialAuth;
        /**
         * @param tokenSocialAuth token of the user whose achievements are deleted
         */
        protected AchievementDeleteAll(String tokenSocialAuth   ) {
            // The delete is sent as a POST with no body, so the token is the only input.
            super(AchievementApi.this, "POST", "borrarLogros", null, Void.class);
            // A null token fails here at construction, before any request can be sent.
            this.tokenSocialAuth = Preconditions.checkNotNull(tokenSocialAuth, "Required parameter tokenSocialAuth must be specified.");
        }

        @Override
        public AchievementDeleteAll set (String name, Object
                                                value) {
            return (AchievementDeleteAll) super.set (name, value);
        }

    }
}
