package com.calnonex.api.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Request body for a profile search. Paired _min and _max keys bound a range, and every field is a
 * boxed type, so a field left null is absent rather than zero.
 */
public final class SearchFilter extends com.google.a.a.d.b_2 {

    /** Value of the "altura_max" key. */
    @JsonString
    @Key("altura_max")
    public Long alturaMax;

    /** Value of the "altura_min" key. */
    @JsonString
    @Key("altura_min")
    public Long alturaMin;

    /** Value of the "edad_max" key. */
    @JsonString
    @Key("edad_max")
    public Long edadMax;

    /** Value of the "edad_min" key. */
    @JsonString
    @Key("edad_min")
    public Long edadMin;

    /** Value of the "mi_latitud" key. */
    @Key("mi_latitud")
    public Double miLatitud;

    /**
     * Value of the "mi_longitud" key.
     *
     * The value may be {@code null}.
     */

    @Key("mi_longitud")
    public Double miLongitud;

    /**
     * Value of the "mi_orientacion" key.
     * 
     * The value may be {@code null}.
     */

    @JsonString
    @Key("mi_orientacion")
    public Long miOrientacion;

    /**
     * Value of the "mi_sexo" key.
     * 
     * The value may be {@code null}.
     */

    @JsonString
    @Key("mi_sexo")
    public Long miSexo;

    /**
     * Value of the "num_max_personas" key.
     * 
     * The value may be {@code null}.
     */

    @JsonString
    @Key("num_max_personas")
    public Long numMaxPersonas;

    /**
     * Value of the "num_min_personas" key.
     * 
     * The value may be {@code null}.
     */
    @JsonString
    @Key("num_min_personas")
    public Long numMinPersonas;

    /**
     * Value of the "orientacion_buscada" key.
     * 
     * The value may be {@code null}.
     */
    @JsonString
    @Key("orientacion_buscada")
    public Long orientacionBuscada;

    /**
     * No key is given in the annotation, so the JSON key is the field name itself.
     */
    @Key
    public String pais;

    @JsonString
    @Key("peso_max")
    public Long pesoMax;

    @JsonString
    @Key("peso_min")
    public Long pesoMin;

    @Key("que_este_online")
    public Boolean queEsteOnline;

    /**
     * The key keeps a capital P, so it differs from the field name only in case. Renaming the key
     * would stop this field from being bound.
     */
    @Key("que_sea_Profesional")
    public Boolean queSeaProfesional;

    @Key("que_tenga_casa")
    public Boolean queTengaCasa;

    @Key("que_tenga_coche")
    public Boolean queTengaCoche;

    @Key("que_tenga_moto")
    public Boolean queTengaMoto;

    /**
     * The search radius; its unit is not fixed anywhere in this class.
     */
    @JsonString
    @Key
    public Long radio;

    /**
     * A list, not a single value as in Profile, so a search may accept several values at once.
     */
    @JsonString
    @Key
    public List<Long> raza;

    @JsonString
    @Key("sexo_buscado")
    public Long sexoBuscado;

    @Key("token_SocialAuth")
    public String tokenSocialAuth;

    /**
     * Narrows the inherited setter's return type so that the overrides below keep returning this
     * class.
     */
    private SearchFilter set(String fieldName, Object value) {
        return (SearchFilter) super.a(fieldName, value);
    }

    @Override
    public final com.google.a.a.d.b_2 a(String fieldName, Object value) {
        return set(fieldName, value);
    }

    /**
     * The copy is made by the inherited a() and has this class.
     */
    @Override
    public final GenericData b() {
        return super.a();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.a();
    }

    @Override
    public final GenericData d(String fieldName, Object value) {
        return set(fieldName, value);
    }

}
