// Stand-in for com.google.api.client.json.JsonString (google-http-client, ProGuard name h): marks an int64 field (Long or List<Long>) that travels as JSON strings.
package com.google.a.a.d;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface h {
}
