package com.calnonex.api.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

/**
 * A relation request between two nicks. The requester and requested party are told apart by the
 * solicitante and solicitado suffixes on each key.
 */
public final class RelationRequest extends com.google.a.a.d.b_2 {

    /** Value of the "comprobacion" key. */
    @Key
    public Boolean comprobacion;

    /**
     * Value of the "estado" key.
     * 
     * The value may be {@code null}.
     */
    @JsonString
    @Key
    private Long estado;

    /** Value of the "mensaje" key. */
    @Key
    private String mensaje;

    /** Value of the "nick_solicitado" key. */
    @Key("nick_solicitado")
    public String nickSolicitado;

    /** Value of the "nick_solicitante" key. */
    @Key("nick_solicitante")
    public String nickSolicitante;

    /** Value of the "relacion_terminada_por" key. */
    @Key("relacion_terminada_por")
    private String relacionTerminadaPor;

    /** Value of the "token_SocialAuth_Solicitado" key. */
    @Key("token_SocialAuth_Solicitado")
    public String tokenSocialAuthSolicitado;

    /** Value of the "token_SocialAuth_Solicitante" key. */
    @Key("token_SocialAuth_Solicitante")
    public String tokenSocialAuthSolicitante;

    /**
     * Narrows the inherited setter so that chained calls stay typed as RelationRequest.
     */
    private RelationRequest set(String fieldName, Object value) {
        return (RelationRequest) super.a(fieldName, value);
    }

    @Override
    public final com.google.a.a.d.b_2 a(String fieldName, Object value) {
        return set(fieldName, value);
    }

    @Override
    public final GenericData b() {
        return super.a();
    }

    /**
     * Copies through the inherited a() instead of Object.clone, so the declared exception is never
     * thrown here.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.a();
    }

    @Override
    public final GenericData d(String fieldName, Object value) {
        return set(fieldName, value);
    }

}
