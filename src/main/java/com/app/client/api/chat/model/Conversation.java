/*
 * Models the parsed list of ChatMessage items in one conversation, read from the JSON key "items".
 * The a and d overrides both pass through setField, which casts the inherited result back to
 * Conversation. The b and clone overrides both return the inherited no-argument a().
 */
package com.app.client.api.chat.model;

import com.google.a.a.d.b_2;
import com.google.api.client.util.Data;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * The messages of one conversation between two users, under the "items" key.
 */
public final class Conversation
        extends b_2 {

  /**
   * Null when the response carries no items. LoadConversationTask in Activity_Chat turns a null
   * conversation or null items into an empty list, so the screen is still cleared.
   */
  @Key
  public List<ChatMessage> items;

  static {
    // Static reference to the item type
    Data.nullOf(ChatMessage.class);
  }

  private Conversation setField(String fieldName, Object value) {
    return (Conversation) super.a(fieldName, value);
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
