package com.calnonex.api.model;

import com.google.a.a.d.h;
import com.google.a.a.f.k;
import com.google.a.a.f.m;

import java.util.List;

/**
 * One profile as sent by the server. Most fields are boxed and nullable, so absent keys stay null.
 */
public final class Profile extends com.google.a.a.d.b_2 {

    /** Value of the "acepta_peticiones" key. */
    @m(a = "acepta_peticiones")
    public Boolean aceptaPeticiones;

    /** Value of the "altura" key. */
    @h
    @m
    public Long altura;

    /** Value of the "app" key. */
    @h
    @m
    public Long app;

    /** Value of the "comprobacion" key. */
    @m
    public Boolean comprobacion;

    /** Value of the "cuantos_son" key. */
    @h
    @m(a = "cuantos_son")
    public Long cuantosSon;

    /** Value of the "device_ID" key. */
    @m(a = "device_ID")
    public String deviceID;

    /** Value of the "distancia" key. */
    @m
    public Double distancia;

    /** Value of the "edad_mayor" key. */
    @h
    @m(a = "edad_mayor")
    public Long edadMayor;

    /** Value of the "edad_menor" key. */
    @h
    @m(a = "edad_menor")
    public Long edadMenor;

    /** Value of the "esPremium" key. */
    @m
    public Boolean esPremium;

    /** Value of the "esta_online" key. */
    @m(a = "esta_online")
    private Boolean estaOnline;

    /**
     * Value of the "estado" key.
     * 
     * The value may be {@code null}.
     */

    @h
    @m
    private Long estado;

    /** Value of the "estrellas" key. */
    @h
    @m
    public Long estrellas;

    /** Value of the "fecha_cobro_estrellas" key. */
    @h
    @m(a = "fecha_cobro_estrellas")
    private Long fechaCobroEstrellas;

    /** Value of the "fecha_nacimiento" key. */
    @h
    @m(a = "fecha_nacimiento")
    public Long fechaNacimiento;

    /**
     * A Long alongside the other fecha_ keys. It holds a numeric timestamp, not a formatted date.
     */
    @h
    @m(a = "fecha_ultimo_acceso")
    public Long fechaUltimoAcceso;

    /**
     * The value may be {@code null}.
     */
    @m(a = "fotos_privadas")
    public List<Boolean> fotosPrivadas;

    /**
     * Nullable Double; a missing coordinate stays null rather than becoming 0.0.
     */
    @m
    public Double latitud;

    @m
    public Double longitud;

    /** Value of the "mensaje" key. */
    @m
    private String mensaje;

    @m
    public String nick;

    /** Value of the "nick_solicitado" key. */
    @m(a = "nick_solicitado")
    private String nickSolicitado;

    /** Value of the "nick_solicitante" key. */
    @m(a = "nick_solicitante")
    private String nickSolicitante;

    /**
     * Carries no key, so the JSON name is "orientacion".
     */
    @h
    @m
    public Long orientacion;

    @m
    public String pais;

    @h
    @m
    public Long peso;

    /**
     * The key's mixed case must match the server exactly; the field name differs from it.
     */
    @m(a = "quiero_Dejar_claro_que")
    public String quieroDejarClaroQue;

    /**
     * A single value here, while SearchFilter.raza is a list.
     */
    @h
    @m
    public Long raza;

    @h
    @m
    public Long sexo;

    @m(a = "tiene_casa")
    public Boolean tieneCasa;

    @m(a = "tiene_coche")
    public Boolean tieneCoche;

    /** Value of the "tiene_mensajes_sin_leer" key. */
    @m(a = "tiene_mensajes_sin_leer")
    private Boolean tieneMensajesSinLeer;

    @m(a = "tiene_moto")
    public Boolean tieneMoto;

    /** Value of the "tipo_perfil" key. */
    @h
    @m(a = "tipo_perfil")
    public Long tipoPerfil;

    /** Value of the "token_FCM" key. */
    @m(a = "token_FCM")
    public String tokenFCM;

    /** Value of the "token_SocialAuth_Solicitado" key. */
    @m(a = "token_SocialAuth_Solicitado")
    private String tokenSocialAuthSolicitado;

    /** Value of the "token_SocialAuth_Solicitante" key. */
    @m(a = "token_SocialAuth_Solicitante")
    private String tokenSocialAuthSolicitante;

    /**
     * The key is all lower case, unlike token_SocialAuth in SearchFilter and RelationRequest. Both
     * spellings must stay as they are.
     */
    @m(a = "token_socialauth")
    public String tokenSocialauth;

    @m(a = "token_Suscripcion_1_anyo_premium")
    public String tokenSuscripcion1AnyoPremium;

    @m(a = "token_Suscripcion_medio_anyo_premium")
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
     * Returns a copy through the inherited a(), typed as this class.
     */
    @Override
    public final k b() {
        return (Profile) super.a();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (Profile) super.a();
    }

    @Override
    public final k d(String fieldName, Object value) {
        return set(fieldName, value);
    }

}
