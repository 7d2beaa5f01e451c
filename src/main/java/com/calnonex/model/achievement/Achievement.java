/*
 * Maps one JSON object to public fields: each @Key names the JSON property, and the four Long
 * fields also carry @JsonString, so a value such as total_estrellas 12 is read and written as the
 * string "12". The a and d overrides pass through the private set, whose cast keeps the
 * Achievement type.
 */
package com.calnonex.model.achievement;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

public final class Achievement extends com.google.a.a.d.b_2 {

    @Key("token_SocialAuth")
    public String tokenSocialAuth;

    @JsonString
    @Key
    public Long motivo;

    @JsonString
    @Key("estrellas_logradas")
    public Long estrellasLogradas;

    @JsonString
    @Key("total_estrellas")
    public Long totalEstrellas;

    @JsonString
    @Key("fecha_logro")
    public Long fechaLogro;

    /**
     * The copy comes from the superclass, so a copy of an Achievement is still an Achievement.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.a();
    }

    private Achievement set(String fieldName, Object value) {
        return (Achievement) super.a(fieldName, value);
    }

    @Override
    public final com.google.a.a.d.b_2 a(String fieldName, Object value) {
        return set(fieldName, value);
    }

    /**
     * Returns the same super.a() result as clone().
     */
    @Override
    public final GenericData b() {
        return super.a();
    }

    @Override
    public final GenericData d(String fieldName, Object value) {
        return set(fieldName, value);
    }

}
