package com.app.backend.endpoints.error.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model of an error report: the error text plus the app name, app version and SDK level.
 */
public final class ErrorRecord extends GenericJson {

  /**
   * Each field is serialized under its Java name unless Key gives another JSON name.
   */
  @Key
  public String error;
  @Key
  public Integer sdk;
  @Key
  public String version;
  @Key("token_socialauth")
  public String tokenSocialauth;
  /**
   * The JSON name "app_Name" is mixed case, and the server must match it exactly.
   */
  @Key("app_Name")
  public String appName;

  @Override
  public ErrorRecord set(String key, Object value) {
    return (ErrorRecord) super.set(key, value);
  }

  @Override
  public ErrorRecord clone() {
    return (ErrorRecord) super.clone();
  }

}
