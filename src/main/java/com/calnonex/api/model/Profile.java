package com.calnonex.api.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * One profile as sent by the server. Most fields are boxed and nullable, so absent keys stay null.
 */
public final class Profile extends com.google.a.a.d.b_2 {

    /** Value of the "acepta_peticiones" key. */
    @Key("acepta_peticiones")
    public Boolean aceptaPeticiones;

    /** Value of the "altura" key. */
    @JsonString
    @Key
    public Long altura;

    /** Value of the "app" key. */
    @JsonString
    @Key
    public Long app;

    /** Value of the "comprobacion" key. */
    @Key
    public Boolean comprobacion;

    /** Value of the "cuantos_son" key. */
    @JsonString
    @Key("cuantos_son")
    public Long cuantosSon;

    /** Value of the "device_ID" key. */
    @Key("device_ID")
    public String deviceID;

    /** Value of the "distancia" key. */
    @Key
    public Double distancia;

    /** Value of the "edad_mayor" key. */
    @JsonString
    @Key("edad_mayor")
    public Long edadMayor;

    /** Value of the "edad_menor" key. */
    @JsonString
    @Key("edad_menor")
    public Long edadMenor;

    /** Value of the "esPremium" key. */
    @Key
    public Boolean esPremium;

    /** Value of the "esta_online" key. */
    @Key("esta_online")
    private Boolean estaOnline;

    /**
     * Value of the "estado" key.
     * 
     * The value may be {@code null}.
     */

    @JsonString
    @Key
    private Long estado;

    /** Value of the "estrellas" key. */
    @JsonString
    @Key
    public Long estrellas;

    /** Value of the "fecha_cobro_estrellas" key. */
    @JsonString
    @Key("fecha_cobro_estrellas")
    private Long fechaCobroEstrellas;

    /** Value of the "fecha_nacimiento" key. */
    @JsonString
    @Key("fecha_nacimiento")
    public Long fechaNacimiento;

    /**
     * A Long alongside the other fecha_ keys. It holds a numeric timestamp, not a formatted date.
     */
    @JsonString
    @Key("fecha_ultimo_acceso")
    public Long fechaUltimoAcceso;

    /**
     * The value may be {@code null}.
     */
    @Key("fotos_privadas")
    public List<Boolean> fotosPrivadas;

    /**
     * Nullable Double; a missing coordinate stays null rather than becoming 0.0.
     */
    @Key
    public Double latitud;

    @Key
    public Double longitud;

    /** Value of the "mensaje" key. */
    @Key
    private String mensaje;

    @Key
    public String nick;

    /** Value of the "nick_solicitado" key. */
    @Key("nick_solicitado")
    private String nickSolicitado;

    /** Value of the "nick_solicitante" key. */
    @Key("nick_solicitante")
    private String nickSolicitante;

    /**
     * The key gives no name, so the JSON name is "orientacion".
     */
    @JsonString
    @Key
    public Long orientacion;

    @Key
    public String pais;

    @JsonString
    @Key
    public Long peso;

    /**
     * The key's mixed case must match the server exactly; the field name differs from it.
     */
    @Key("quiero_Dejar_claro_que")
    public String quieroDejarClaroQue;

    /**
     * A single value here, while SearchFilter.raza is a list.
     */
    @JsonString
    @Key
    public Long raza;

    @JsonString
    @Key
    public Long sexo;

    @Key("tiene_casa")
    public Boolean tieneCasa;

    @Key("tiene_coche")
    public Boolean tieneCoche;

    /** Value of the "tiene_mensajes_sin_leer" key. */
    @Key("tiene_mensajes_sin_leer")
    private Boolean tieneMensajesSinLeer;

    @Key("tiene_moto")
    public Boolean tieneMoto;

    /** Value of the "tipo_perfil" key. */
    @JsonString
    @Key("tipo_perfil")
    public Long tipoPerfil;

    /** Value of the "token_FCM" key. */
    @Key("token_FCM")
    public String tokenFCM;

    /** Value of the "token_SocialAuth_Solicitado" key. */
    @Key("token_SocialAuth_Solicitado")
    private String tokenSocialAuthSolicitado;

    /** Value of the "token_SocialAuth_Solicitante" key. */
    @Key("token_SocialAuth_Solicitante")
    private String tokenSocialAuthSolicitante;

    /**
     * The key is all lower case, unlike token_SocialAuth in SearchFilter and RelationRequest. Both
     * spellings must stay as they are.
     */
    @Key("token_socialauth")
    public String tokenSocialauth;

    @Key("token_Suscripcion_1_anyo_premium")
    public String tokenSuscripcion1AnyoPremium;

    @Key("token_Suscripcion_medio_anyo_premium")
    public String tokenSuscripcionMedioAnyoPremium;

    /**
     * Returns Profile, so the chained setter overrides below share one cast.
     */
    private Profile set(String fieldName, Object value) {
        return (Profile) super.a(fieldName, value);
    }

    @Override
    public final com.google.a.a.d.b_2 a(String fieldName, Object value) {
        return set(fieldName, value);
    }

    /**
     * Returns a copy of this class through the inherited a().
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
