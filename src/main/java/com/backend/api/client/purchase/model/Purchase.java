package com.backend.api.client.purchase.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * JSON model of a purchase report: the order and purchase token of an in-app purchase, the user's
 * token and the billing response code (0 when the purchase went through).
 */
public final class Purchase extends GenericJson {

  @Key("order_id")
  public String orderId;
  @Key("token_socialauth")
  public String tokenSocialauth;
  @Key("token_compra")
  public String tokenCompra;
  /**
   * Sent as a JSON string, so a successful response code of 0 goes out as "0".
   */
  @JsonString
  @Key("response_code")
  public Long responseCode;

  @Override
  public Purchase set(String key, Object value) {
    return (Purchase) super.set(key, value);
  }

  @Override
  public Purchase clone() {
    // Narrows the clone to Purchase so callers need no cast.
    return (Purchase) super.clone();
  }

}
