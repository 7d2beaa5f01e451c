/*
 * Holds a feedback message as a JSON object; the parser fills and writes the keyed public fields,
 * and set and clone return this type so calls chain without casts.
 */
package com.app.backend.endpoints.feedback.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * JSON model of a feedback message sent by a user.
 */
public final class FeedbackRecord extends GenericJson {

  @Key
  public String feedback;
  @Key
  public String motivo;
  /**
   * Fecha is sent as a JSON string rather than a number.
   */
  @JsonString
  @Key
  public Long fecha;
  @Key
  public String email;
  @Key
  public String app;
  @Key
  public String version;

  @Override
  public FeedbackRecord set(String key, Object value) {
    return (FeedbackRecord) super.set(key, value);
  }

    @Key("token_socialauth")
    public String tokenSocialauth;
  @Override
  public FeedbackRecord clone() {
    return (FeedbackRecord) super.clone();
  }

}
