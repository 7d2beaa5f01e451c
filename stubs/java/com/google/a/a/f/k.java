// Stand-in for com.google.api.client.util.GenericData (google-http-client, ProGuard name k): base of models and requests; d sets the field with a wire name, b copies.
package com.google.a.a.f;

import com.google.api.client.json.JsonFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class k implements Cloneable {

    /** set(name, value): sets the field whose wire name is name. */
    public k d(String name, Object value) {
        for (Class<?> c = getClass(); c != k.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && name.equals(JsonFactory.wireName(f))) {
                    try {
                        f.setAccessible(true);
                        f.set(this, value);
                        return this;
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + getClass().getName());
    }

    /** clone(): a shallow copy. */
    public k b() {
        try {
            return (k) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
