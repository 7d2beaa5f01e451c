/*
 * Holds an abuse report as a JSON object that pairs the reporting and reported user tokens with
 * numeric codes; set and clone return this type so calls chain without casts.
 */
package com.app.backend.endpoints.report.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * JSON model of an abuse report: who reports whom, the reason and the resulting penalty.
 */
public final class ReportAbuse extends GenericJson {

  @Key("token_socialauth_denunciado")
  public String tokenSocialauthDenunciado;
  /**
   * Private, so only the parser or name-based get and set reach it.
   */
  @JsonString
  @Key
  private Long penalizacion;
  @JsonString
  @Key
  public Long motivo;
  @JsonString
  @Key("causa_denuncia")
  public Long causaDenuncia;
  @Key("token_socialauth_denunciante")
  public String tokenSocialauthDenunciante;

  @Override
  public ReportAbuse set(String key, Object value) {
    return (ReportAbuse) super.set(key, value);
  }

  @Override
  public ReportAbuse clone() {
    return (ReportAbuse) super.clone();
  }

}
