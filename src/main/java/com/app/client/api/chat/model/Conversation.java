package com.app.client.api.chat.model;

import com.google.a.a.d.b_2;
import com.google.a.a.f.g;
import com.google.a.a.f.k;
import com.google.a.a.f.m;

import java.util.List;

/**
 * The messages of one conversation between two users, under the "items" key.
 */
public final class Conversation
        extends b_2 {

  @m
  public List<ChatMessage> items;

  static {
    // Static reference to the item type
    g.a(ChatMessage.class);
  }

  private Conversation setField(String fieldName, Object value) {
    return (Conversation) super.a(fieldName, value);
  }

  @Override
  public final b_2 a(String fieldName, Object value) {
    return setField(fieldName, value);
  }

  @Override
  public final k b() {
    return (Conversation) super.a();
  }

  @Override
  public final Object clone()
          throws CloneNotSupportedException {
    return (Conversation) super.a();
  }

  @Override
  public final k d(String fieldName, Object value) {
    return setField(fieldName, value);
  }
}
