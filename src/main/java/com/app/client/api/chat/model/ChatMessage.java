package com.app.client.api.chat.model;

import com.google.a.a.d.b_2;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

/**
 * One chat message: who sends it to whom, the sender's nick, the text (or the photo reference when
 * es_foto is true), when it was said in epoch milliseconds and whether it has been read.
 */
public final class ChatMessage
        extends b_2 {

  @Key("token_socialauth_remitente")
  public String tokenSocialauthRemitente;

  @Key("token_socialauth_destinatario")
  public String tokenSocialauthDestinatario;

  @Key
  public String nick;

  @Key("que_dijo")
  public String queDijo;

  @JsonString
  @Key("cuando_lo_dijo")
  public Long cuandoLoDijo;

  /**
   * Boxed, so it is null when the field is absent. Readers test it with Boolean.TRUE.equals, so
   * null counts as text.
   */
  @Key("es_foto")
  public Boolean esFoto;

  @Key
  public Boolean leido;

  private ChatMessage setField(String fieldName, Object value) {
    return (ChatMessage) super.a(fieldName, value);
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
