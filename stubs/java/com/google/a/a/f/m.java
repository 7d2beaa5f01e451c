// Stand-in for com.google.api.client.util.Key (google-http-client, ProGuard name m): marks a field that travels on the wire, under a() or else its Java name.
package com.google.a.a.f;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface m {
    String a() default "";
}
