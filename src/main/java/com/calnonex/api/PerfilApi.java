/*
 * Builds typed POST requests for a remote JSON endpoint service on top of the Google API client
 * library. Each public factory on PerfilApi returns a new inner request object bound to
 * PerfilApi.this, and that object fixes the REST path and the model the reply is parsed into. The
 * network call happens only when the caller executes that object. Token and coordinate endpoints
 * carry their arguments as @Key fields with a null body, while search, insert and profile-update
 * endpoints send a SearchFilter or Profile as the JSON body. ApiBuilder configures the root URL,
 * application name and batch path, and it must be set up before build() creates the client.
 */
package com.calnonex.api;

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
import com.calnonex.api.model.Profile;
import com.calnonex.api.model.ProfileList;
import com.calnonex.api.model.RelationRequestList;
import com.calnonex.api.model.SearchFilter;

import java.io.IOException;

/**
 * Client for the endpointPerfilApi service.
 */
public final class PerfilApi extends AbstractGoogleJsonClient {

    static {
        // Check for correct version of Google API Client Library.
        Preconditions.checkArgument(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15, "You are currently running with version %s of google-api-client. " + "You need at least version 1.15 of google-api-client to run version " + "1.23.0 of the endpointPerfilApi library.", GoogleUtils.VERSION);
    }

    /**
     * Root for every call: a request's URL is this root, then DEFAULT_SERVICE_PATH, then that
     * request's REST_PATH, e.g. .../_ah/api/endpointPerfilApi/v1/Get_Perfil for GetProfileRequest.
     */
    private static final String DEFAULT_ROOT_URL = "https://backend.example/_ah/api/";

    /**
     * Versioned segment between the root URL and each REST_PATH; the builder's constructor passes
     * it and this class offers no setter for it, so all nineteen request classes of one client
     * share it.
     */
    private static final String DEFAULT_SERVICE_PATH = "endpointPerfilApi/v1/";

    /**
     * Package-private, so code outside com.calnonex.api obtains a client only through
     * ApiBuilder.build(); the builder's settings are handed to the library superclass here.
     */
    PerfilApi(ApiBuilder builder) {
        super(builder);
    }

    /**
     * Only constructs the request: nothing goes over the network until execute() is run on the
     * result, and a null token or estrellas throws NullPointerException here instead.
     */
    public final UpdateStarsRequest updateStars(String token, Integer estrellas) throws IOException {
        return new UpdateStarsRequest(token, estrellas);
    }

    /**
     * The Profile is passed through as the request body without any check in this method, and the
     * request carries no query fields of its own.
     */
    public final UpdateProfileRequest updateProfile(Profile content) throws IOException {
        return new UpdateProfileRequest(content);
    }

    /**
     * Builds a POST to Borrar_cuenta keyed only by token; the call is made only once the returned
     * request is executed.
     */
    public final DeleteAccountRequest deleteAccount(String token) throws IOException {
        return new DeleteAccountRequest(token);
    }

    /**
     * The SearchFilter becomes the JSON body and the reply is parsed as a ProfileList;
     * searchPairs, searchPersons and searchPersonsContest have the same shape with different
     * paths.
     */
    public final SearchGroupsRequest searchGroups(SearchFilter content) throws IOException {
        return new SearchGroupsRequest(content);
    }

    /**
     * Argument order here is (latitud, token, longitud), while getSafeProfile takes (token,
     * longitud, latitud); both coordinates are Double, so swapping them compiles without complaint
     * and sends the values under the wrong keys.
     */
    public final GetProfileInfoRequest getProfileInfo(Double latitud, String token, Double longitud) throws IOException {
        return new GetProfileInfoRequest(latitud, token, longitud);
    }

    /**
     * All three arguments are required; with token and longitudUsuario both null, the
     * NullPointerException names token, because the checks run token, then longitud, then latitud.
     */
    public final GetSafeProfileRequest getSafeProfile(String token, Double longitudUsuario, Double latitudUsuario) throws IOException {
        return new GetSafeProfileRequest(token, longitudUsuario, latitudUsuario);
    }

    public final SearchPairsRequest searchPairs(SearchFilter content) throws IOException {
        return new SearchPairsRequest(content);
    }

    public final CheckDeviceIdRequest checkDeviceId(String deviceId) throws IOException {
        return new CheckDeviceIdRequest(deviceId);
    }

    /**
     * Same argument order as getProfileInfo, but the coordinates go out under the capitalised keys
     * Latitud and Longitud, and the reply is Void rather than a Profile.
     */
    public final SaveLocationRequest saveLocation(Double latitud, String token, Double longitud) throws IOException {
        return new SaveLocationRequest(latitud, token, longitud);
    }

    /**
     * Shares the Profile body and Void reply with insertPair and insertPerson; only the REST path
     * differs.
     */
    public final InsertGroupRequest insertGroup(Profile content) throws IOException {
        return new InsertGroupRequest(content);
    }

    public final SearchPersonsRequest searchPersons(SearchFilter content) throws IOException {
        return new SearchPersonsRequest(content);
    }

    public final CheckSocialAuthTokenRequest checkSocialAuthToken(String token) throws IOException {
        return new CheckSocialAuthTokenRequest(token);
    }

    public final InsertPairRequest insertPair(Profile content) throws IOException {
        return new InsertPairRequest(content);
    }

    public final SearchPersonsContestRequest searchPersonsContest(SearchFilter content) throws IOException {
        return new SearchPersonsContestRequest(content);
    }

    /**
     * The only factory whose reply is parsed as a RelationRequestList.
     */
    public final GetMessageRelationsRequest getMessageRelations(String tokenSocialAuth) throws IOException {
        return new GetMessageRelationsRequest(tokenSocialAuth);
    }

    public final InsertPersonRequest insertPerson(Profile content) throws IOException {
        return new InsertPersonRequest(content);
    }

    /**
     * The reply is parsed into a Profile, the same model used by getProfile and getMainProfile.
     */
    public final GetPrivatePhotosRequest getPrivatePhotos(String token) throws IOException {
        return new GetPrivatePhotosRequest(token);
    }

    /**
     * getProfile, getMainProfile, getPrivatePhotos and checkSocialAuthToken each take a single
     * token and return a Profile, differing only in REST path.
     */
    public final GetProfileRequest getProfile(String token) throws IOException {
        return new GetProfileRequest(token);
    }

    public final GetMainProfileRequest getMainProfile(String token) throws IOException {
        return new GetMainProfileRequest(token);
    }


    /**
     * Obtiene las relaciones para mensajes a partir del token de socialauth.
     */
    public final class GetMessageRelationsRequest extends PerfilApiRequest<RelationRequestList> {

        /**
         * This request uses POST with a null body, so the value travels as the
         * "Token_SocialAuth" query parameter, not as JSON content.
         */
        private static final String REST_PATH = "GetRelaciones_para_mensajes2";

        /**
         * Protected on a final class, so it acts as package access; outside com.calnonex.api,
         * requests come from the factory methods.
         */
        protected GetMessageRelationsRequest(String tokenSocialAuth) {
            // super receives the enclosing client, POST, the relative path, a null body and
            // RelationRequestList.class, which sets the type execute() returns.
            super(PerfilApi.this, "POST", REST_PATH, null, RelationRequestList.class);
            // checkNotNull rejects null right away with the given message, so a missing token fails at
            // construction time instead of at the server.
            this.tokenSocialAuth = Preconditions.checkNotNull(tokenSocialAuth, "Required parameter tokenSocialAuth must be specified.");
        }

        /**
         * Set by the constructor, but set("Token_SocialAuth", v) can overwrite it later, because
         * GenericData matches fields by the key string, not the Java name.
         */
        @Key("Token_SocialAuth")
        private String tokenSocialAuth;

        /**
         * Narrows the inherited return type with a cast, so chained set calls keep
         * GetMessageRelationsRequest.
         */
        @Override
        public GetMessageRelationsRequest set(String parameterName, Object value) {
            return (GetMessageRelationsRequest) super.set(parameterName, value);
        }

        /**
         * b, c and d are parent-typed entry points; each forwards to set above, so whichever
         * supertype a caller holds, the value lands in the same place.
         */
        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Checks if the socialauth token exists.
     */
    public final class CheckSocialAuthTokenRequest extends PerfilApiRequest<Profile> {

        /**
         * Relative path resolved against the client's base URL; the reply body is parsed into
         * Profile.
         */
        private static final String REST_PATH = "Existe_token_socialauth";

        protected CheckSocialAuthTokenRequest(String token) {
            super(PerfilApi.this, "POST", REST_PATH, null, Profile.class);
            this.token = Preconditions.checkNotNull(token, "Required parameter token must be specified.");
        }

        @Key
        private String token;

        @Override
        public CheckSocialAuthTokenRequest set(String parameterName, Object value) {
            return (CheckSocialAuthTokenRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Comprueba el device_id.
     */
    public final class CheckDeviceIdRequest extends PerfilApiRequest<Profile> {

        private static final String REST_PATH = "Comprueba_Device_ID";

        protected CheckDeviceIdRequest(String deviceId) {
            super(PerfilApi.this, "POST", REST_PATH, null, Profile.class);
            this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
        }

        @Key("device_id")
        private String deviceId;

        @Override
        public CheckDeviceIdRequest set(String parameterName, Object value) {
            return (CheckDeviceIdRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Recupera el perfil principal a partir del token de socialauth.
     */
    public final class GetMainProfileRequest extends PerfilApiRequest<Profile> {

        private static final String REST_PATH = "Get_Perfil_Principal";

        protected GetMainProfileRequest(String token) {
            super(PerfilApi.this, "POST", REST_PATH, null, Profile.class);
            // A null token fails here with NullPointerException; an empty string passes the check
            // unchanged.
            this.token = Preconditions.checkNotNull(token, "Required parameter token must be specified.");
        }

        @Key
        private String token;

        @Override
        public GetMainProfileRequest set(String parameterName, Object value) {
            return (GetMainProfileRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Busca los datos del perfil a partir del token, con la latitud y la longitud.
     */
    public final class GetProfileInfoRequest extends PerfilApiRequest<Profile> {

        private static final String REST_PATH = "Get_Perfil_Info";

        /**
         * Checks run latitud, token, longitud; with latitud and longitud both null the message
         * names latitud, and no field is assigned after a failing check.
         */
        protected GetProfileInfoRequest(Double latitud, String token, Double longitud) {
            super(PerfilApi.this, "POST", REST_PATH, null, Profile.class);
            this.latitud = Preconditions.checkNotNull(latitud, "Required parameter latitud must be specified.");
            this.token = Preconditions.checkNotNull(token, "Required parameter token must be specified.");
            this.longitud = Preconditions.checkNotNull(longitud, "Required parameter longitud must be specified.");
        }

        @Key
        private Double latitud;

        @Key
        private String token;

        @Key
        private Double longitud;

        @Override
        public GetProfileInfoRequest set(String parameterName, Object value) {
            return (GetProfileInfoRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Devuelve el perfil del usuario a partir de su social auth token.
     */
    public final class GetProfileRequest extends PerfilApiRequest<Profile> {

        private static final String REST_PATH = "Get_Perfil";

        protected GetProfileRequest(String token) {
            super(PerfilApi.this, "POST", REST_PATH, null, Profile.class);
            this.token = Preconditions.checkNotNull(token, "Required parameter token must be specified.");
        }

        @Key
        private String token;

        @Override
        public GetProfileRequest set(String parameterName, Object value) {
            return (GetProfileRequest) super.set(parameterName, value);
        }

        /**
         * As in the other requests, b, c and d all end in set, so the runtime object returned is
         * this GetProfileRequest itself.
         */
        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Get private photos of a user
     */
    public final class GetPrivatePhotosRequest extends PerfilApiRequest<Profile> {

        private static final String REST_PATH = "Get_Fotos_Privadas";

        protected GetPrivatePhotosRequest(String token) {
            super(PerfilApi.this, "POST", REST_PATH, null, Profile.class);
            this.token = Preconditions.checkNotNull(token, "Required parameter token must be specified.");
        }

        @Key
        private String token;

        @Override
        public GetPrivatePhotosRequest set(String parameterName, Object value) {
            return (GetPrivatePhotosRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Obtiene los datos del perfil seguro
     */
    public final class GetSafeProfileRequest extends PerfilApiRequest<Profile> {

        private static final String REST_PATH = "Get_Perfil_Seguro";

        /**
         * Check order follows the parameters: token, then longitudUsuario, then latitudUsuario.
         */
        protected GetSafeProfileRequest(String token, Double longitudUsuario, Double latitudUsuario) {
            super(PerfilApi.this, "POST", REST_PATH, null, Profile.class);
            this.token = Preconditions.checkNotNull(token, "Required parameter token must be specified.");
            this.longitudUsuario = Preconditions.checkNotNull(longitudUsuario, "Required parameter longitudUsuario must be specified.");
            this.latitudUsuario = Preconditions.checkNotNull(latitudUsuario, "Required parameter latitudUsuario must be specified.");
        }

        @Key
        private String token;

        /**
         * The explicit key longitud_usuario differs from the camel-case Java name, so set must be
         * given the key string, e.g. set("latitud_usuario", 40.4), to reach these fields.
         */
        @Key("longitud_usuario")
        private Double longitudUsuario;

        @Key("latitud_usuario")
        private Double latitudUsuario;

        @Override
        public GetSafeProfileRequest set(String parameterName, Object value) {
            return (GetSafeProfileRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Guarda las coordenadas donde estamos conectados
     */
    public final class SaveLocationRequest extends PerfilApiRequest<Void> {

        private static final String REST_PATH = "Guarda_location";

        protected SaveLocationRequest(Double latitud, String token, Double longitud) {
            // Response type Void means execute() can only hand back null, so the caller learns
            // only whether the call returned or threw.
            super(PerfilApi.this, "POST", REST_PATH, null, Void.class);
            this.latitud = Preconditions.checkNotNull(latitud, "Required parameter latitud must be specified.");
            this.token = Preconditions.checkNotNull(token, "Required parameter token must be specified.");
            this.longitud = Preconditions.checkNotNull(longitud, "Required parameter longitud must be specified.");
        }

        /**
         * Capitalised keys Latitud and Longitud, unlike the lowercase latitud and longitud of
         * GetProfileInfoRequest; copying fields between the two classes must keep each class's own
         * key.
         */
        @Key("Latitud")
        private Double latitud;

        @Key
        private String token;

        @Key("Longitud")
        private Double longitud;

        @Override
        public SaveLocationRequest set(String parameterName, Object value) {
            return (SaveLocationRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Actualiza las estrellas del usuario
     */
    public final class UpdateStarsRequest extends PerfilApiRequest<Void> {

        private static final String REST_PATH = "Actualizar_estrellas";

        protected UpdateStarsRequest(String token, Integer estrellas) {
            super(PerfilApi.this, "POST", REST_PATH, null, Void.class);
            this.token = Preconditions.checkNotNull(token, "Required parameter token must be specified.");
            // estrellas is an Integer, so an int argument is auto-boxed; null can only come from a
            // boxed value and is rejected here.
            this.estrellas = Preconditions.checkNotNull(estrellas, "Required parameter estrellas must be specified.");
        }

        @Key
        private String token;

        /**
         * Sent under the key estrellas; no range check happens on the client, so 0 or a negative
         * count is sent unchanged.
         */
        @Key
        private Integer estrellas;

        @Override
        public UpdateStarsRequest set(String parameterName, Object value) {
            return (UpdateStarsRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Actualiza los elementos del perfil
     */
    public final class UpdateProfileRequest extends PerfilApiRequest<Void> {

        private static final String REST_PATH = "Actualizar_perfil";

        protected UpdateProfileRequest(Profile content) {
            // The Profile is the JSON body, and with no @Key fields declared in this class there
            // are no built-in query parameters.
            super(PerfilApi.this, "POST", REST_PATH, content, Void.class);
        }

        @Override
        public UpdateProfileRequest set(String parameterName, Object value) {
            return (UpdateProfileRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Borra la cuenta del usuario
     */
    public final class DeleteAccountRequest extends PerfilApiRequest<Void> {

        private static final String REST_PATH = "Borrar_cuenta";

        protected DeleteAccountRequest(String token) {
            // Void reply with a single token query field; beyond the call completing, nothing
            // comes back to confirm the deletion.
            super(PerfilApi.this, "POST", REST_PATH, null, Void.class);
            this.token = Preconditions.checkNotNull(token, "Required parameter token must be specified.");
        }

        @Key
        private String token;

        @Override
        public DeleteAccountRequest set(String parameterName, Object value) {
            return (DeleteAccountRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Busca grupos acordes al filtro
     */
    public final class SearchGroupsRequest extends PerfilApiRequest<ProfileList> {

        /**
         * Every search class posts a SearchFilter body and parses a ProfileList; only this path
         * string distinguishes it from SearchPairs, SearchPersons and SearchPersonsContest.
         */
        private static final String REST_PATH = "Buscar_Grupos_mejorado";

        protected SearchGroupsRequest(SearchFilter content) {
            super(PerfilApi.this, "POST", REST_PATH, content, ProfileList.class);
        }

        @Override
        public SearchGroupsRequest set(String parameterName, Object value) {
            return (SearchGroupsRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Busca parejas acordes al filtro
     */
    public final class SearchPairsRequest extends PerfilApiRequest<ProfileList> {

        private static final String REST_PATH = "Buscar_Parejas_mejorado";

        protected SearchPairsRequest(SearchFilter content) {
            super(PerfilApi.this, "POST", REST_PATH, content, ProfileList.class);
        }

        @Override
        public SearchPairsRequest set(String parameterName, Object value) {
            return (SearchPairsRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Busca personas acordes al filtro
     */
    public final class SearchPersonsRequest extends PerfilApiRequest<ProfileList> {

        private static final String REST_PATH = "Buscar_Personas_mejorado";

        protected SearchPersonsRequest(SearchFilter content) {
            super(PerfilApi.this, "POST", REST_PATH, content, ProfileList.class);
        }

        @Override
        public SearchPersonsRequest set(String parameterName, Object value) {
            return (SearchPersonsRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Busca personas acordes al filtro para el contest
     */
    public final class SearchPersonsContestRequest extends PerfilApiRequest<ProfileList> {

        /**
         * Same SearchFilter body and ProfileList reply as SearchPersonsRequest; the two differ
         * only in REST path.
         */
        private static final String REST_PATH = "Buscar_Personas_para_contest";

        protected SearchPersonsContestRequest(SearchFilter content) {
            super(PerfilApi.this, "POST", REST_PATH, content, ProfileList.class);
        }

        @Override
        public SearchPersonsContestRequest set(String parameterName, Object value) {
            return (SearchPersonsContestRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Inserta una pareja
     */
    public final class InsertPairRequest extends PerfilApiRequest<Void> {

        private static final String REST_PATH = "Insertar_Pareja";

        protected InsertPairRequest(Profile content) {
            // Body is a Profile and the reply Void; InsertGroupRequest and InsertPersonRequest use
            // the same Profile type, so the endpoint path alone selects the kind of record.
            super(PerfilApi.this, "POST", REST_PATH, content, Void.class);
        }

        @Override
        public InsertPairRequest set(String parameterName, Object value) {
            return (InsertPairRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Inserta un grupo
     */
    public final class InsertGroupRequest extends PerfilApiRequest<Void> {

        private static final String REST_PATH = "Insertar_Grupo";

        protected InsertGroupRequest(Profile content) {
            super(PerfilApi.this, "POST", REST_PATH, content, Void.class);
        }

        @Override
        public InsertGroupRequest set(String parameterName, Object value) {
            return (InsertGroupRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Inserta una persona
     */
    public final class InsertPersonRequest extends PerfilApiRequest<Void> {

        /**
         * This path is all lowercase, unlike Insertar_Pareja and Insertar_Grupo; the string is
         * used exactly as written when the URL is resolved.
         */
        private static final String REST_PATH = "insertar_persona";

        protected InsertPersonRequest(Profile content) {
            super(PerfilApi.this, "POST", REST_PATH, content, Void.class);
        }

        @Override
        public InsertPersonRequest set(String parameterName, Object value) {
            return (InsertPersonRequest) super.set(parameterName, value);
        }

        @Override
        public final AbstractGoogleJsonClientRequest b(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final AbstractGoogleClientRequest c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public final GenericData d(String parameterName, Object value) {
            return set(parameterName, value);
        }
    }

    /**
     * Builder for {@link PerfilApi}.
     */
    public static final class ApiBuilder extends AbstractGoogleJsonClient.Builder {

        /**
         * The root URL and service path are given at construction; setRootUrl replaces the root
         * URL afterwards.
         */
        public ApiBuilder(HttpTransport transport, JsonFactory jsonFactory) {
            super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH);
            // The constructor applies the batch path through the private setter, so every builder
            // starts with batch already set; a later d(...) call can replace it.
            setBatchPath("batch");
        }

        /**
         * Builds a new instance of {@link PerfilApi}.
         */
        public final PerfilApi build() {
            // The client is constructed from this builder at this point, so the root URL and
            // application name should be set first; each call yields a new PerfilApi.
            return new PerfilApi(this);
        }

        /**
         * Calls super.b, not b: this class overrides b to call setRootUrl, so without the super
         * prefix the call would recurse until StackOverflowError.
         */
        public ApiBuilder setRootUrl(String rootUrl) {
            return (ApiBuilder) super.b(rootUrl);
        }

        /**
         * super.d likewise keeps the call out of the d override below; the cast throws
         * ClassCastException if the parent returns anything other than an ApiBuilder.
         */
        private ApiBuilder setBatchPath(String batchPath) {
            return (ApiBuilder) super.d(batchPath);
        }

        /**
         * Public like setRootUrl; the batch path stays internal to the builder.
         */
        public final ApiBuilder setApplicationName(String applicationName) {
            // super.c keeps the call out of the c and f overrides, which both call back into this
            // method.
            return (ApiBuilder) super.c(applicationName);
        }

        /**
         * b and e map to setRootUrl, c and f map to setApplicationName, and d maps to
         * setBatchPath, so library code using the parent names reaches the same three setters.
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
         * The public route to the otherwise private setBatchPath.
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
}
