/*
 * Holds the consumer key and secret read from the Get_Secrets reply, matched by the exact keys
 * consumer_Key and consumer_Secret.
 */
package com.app.client.api.secrets.model;

import com.google.a.a.d.b_2;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

public final class ConsumerSecrets
        extends b_2 {

  @Key("consumer_Key")
  public String consumerKey;

  @Key("consumer_Secret")
  public String consumerSecret;

  /**
   * The a and d overrides both route here and return the object typed as ConsumerSecrets.
   */
  private ConsumerSecrets setField(String fieldName, Object value) {
    return (ConsumerSecrets) super.a(fieldName, value);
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
