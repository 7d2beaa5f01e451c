package com.b.a.a.contest.model;

import com.google.api.client.json.JsonString;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

/**
 * Model definition for VoteInfo.
 *
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into
 * the JSON that is transmitted over HTTP when working with the ContestApi.
 * </p>
 */
public final class VoteInfo extends com.google.a.a.d.b_2 {

	/**
	 * The value may be {@code null}.
	 */
	@Key("nick_del_votado")
	public String nickDelVotado;

	/**
	 * The value may be {@code null}.
	 */
	@JsonString
	@Key
	public Long orientacion;

	/**
	 * The value may be {@code null}.
	 */
	@Key
	public String pais;

	/**
	 * The value may be {@code null}.
	 */
	@JsonString
	@Key
	public Long puntuacion;

	/**
	 * The value may be {@code null}.
	 */
	@JsonString
	@Key
	public Long sexo;

	/**
	 * The value may be {@code null}.
	 */
	@JsonString
	@Key("tipo_de_perfil")
	private Long tipoDePerfil;

	/**
	 * The value may be {@code null}.
	 */
	@Key("tokenSocialuth_del_votado")
	public String tokenSocialuthDelVotado;

	/**
	 * The cast holds because the base setter returns this object; it keeps fluent calls typed as
	 * VoteInfo.
	 */
	private VoteInfo set(String fieldName, Object value) {
		return (VoteInfo) super.a(fieldName, value);
	}

	@Override
	public final com.google.a.a.d.b_2 a(String fieldName, Object value) {
		return set(fieldName, value);
	}

	@Override
	public final GenericData b() {
		// The copy comes from the base class and keeps the runtime type VoteInfo.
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
