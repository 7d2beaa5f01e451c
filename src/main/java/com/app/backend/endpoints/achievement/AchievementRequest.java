package com.app.backend.endpoints.achievement;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.util.Key;

/**
 * Base request of the endpointLogrosApi service; carries the common query parameters.
 */
public abstract class AchievementRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * Each Key field becomes a query parameter; null fields are left out of the URL.
     */
    @Key
    private String alt;

    /**
     * Sent under the wire name "oauth_token", not the Java field name.
     */
    @Key("oauth_token")
    private String oauthToken;

    @Key
    private String fields;

    @Key
    private String key;

    @Key
    private Boolean prettyPrint;

    @Key
    private String quotaUser;

    @Key
    private String userIp;

    /**
     * @param client the client that sends the request
     * @param method HTTP method
     * @param uriTemplate URI template relative to the service path
     * @param content request body or {@code null} for none
     * @param responseClass class of the parsed response
     */
    public AchievementRequest(AchievementApi client, String method, String uriTemplate, Object content, Class<T> responseClass) {
        // Only an AchievementApi can be passed in, which is why getAbstractGoogleClient can cast
        // back safely.
        super(client, method, uriTemplate, content, responseClass);
    }

    @Override
    public AchievementRequest<T> set(String name, Object value) {
        // Narrows the return type so chained set calls keep the request type.
        return (AchievementRequest<T>) super.set(name, value);
    }

    @Override
    public final AchievementApi getAbstractGoogleClient() {
        // The cast always holds because the constructor accepts only an AchievementApi.
        return (AchievementApi) super.getAbstractGoogleClient();
    }

}
