package com.app.client.api.chat.model;

import com.google.a.a.d.b_2;
import com.google.a.a.d.h;
import com.google.a.a.f.k;
import com.google.a.a.f.m;

/**
 * One chat message: who sends it to whom, the sender's nick, the text (or the photo reference when
 * es_foto is true), when it was said in epoch milliseconds and whether it has been read.
 */
public final class ChatMessage
        extends b_2 {

  @m(a = "token_socialauth_remitente")
  public String tokenSocialauthRemitente;

  @m(a = "token_socialauth_destinatario")
  public String tokenSocialauthDestinatario;

  @m
  public String nick;

  @m(a = "que_dijo")
  public String queDijo;

  @h
  @m(a = "cuando_lo_dijo")
  public Long cuandoLoDijo;

  @m(a = "es_foto")
  public Boolean esFoto;

  @m
  public Boolean leido;

  private ChatMessage setField(String fieldName, Object value) {
    return (ChatMessage) super.a(fieldName, value);
  }

  @Override
  public final b_2 a(String fieldName, Object value) {
    return setField(fieldName, value);
  }

  @Override
  public final k b() {
    return (ChatMessage) super.a();
  }

  @Override
  public final Object clone()
          throws CloneNotSupportedException {
    return (ChatMessage) super.a();
  }

  @Override
  public final k d(String fieldName, Object value) {
    return setField(fieldName, value);
  }
}
