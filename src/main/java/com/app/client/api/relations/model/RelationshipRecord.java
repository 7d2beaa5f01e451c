/*
 * Models one relationship record exchanged as JSON, with each field bound to a wire key through
 * @Key; where @Key has no value, the Java field name is the key. The a and d overrides route
 * generic setters to one private typed setter.
 */
package com.app.client.api.relations.model;

import com.google.a.a.d.b_2;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

public final class RelationshipRecord
        extends b_2 {

    @Key("nick_solicitado")
    public String nickSolicitado;

    @Key("nick_solicitante")
    public String nickSolicitante;

    /**
     * These keys use different casing from the nick_ keys, and the parser matches them exactly as
     * written.
     */
    @Key("token_SocialAuth_Solicitante")
    public String tokenSocialAuthSolicitante;

    @Key("token_SocialAuth_Solicitado")
    public String tokenSocialAuthSolicitado;

    @Key
    public String mensaje;

    @JsonString
    @Key
    public Long estado;

    @Key
    private Boolean comprobacion;

    @Key("relacion_terminada_por")
    private String relacionTerminadaPor;

    /**
     * Both the a and d overrides route here and return the object typed as RelationshipRecord.
     */
    private RelationshipRecord setField(String fieldName, Object value) {
        return (RelationshipRecord) super.a(fieldName, value);
    }

    @Override
    public final b_2 a(String fieldName, Object value) {
        return setField(fieldName, value);
    }

    @Override
    public final GenericData b() {
        return super.a();
    }

    @Override
    public final Object clone()
            throws CloneNotSupportedException {
        return super.a();
    }

    @Override
    public final GenericData d(String fieldName, Object value) {
        return setField(fieldName, value);
    }
}
