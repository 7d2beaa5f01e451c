// Stand-in for com.google.api.client.util.GenericData (google-http-client): base of models and requests; d sets the field with a wire name, b copies.
package com.google.api.client.util;

import com.google.api.client.json.JsonFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class GenericData implements Cloneable {

    /** set(name, value): sets the field whose wire name is name. */
    public GenericData d(String name, Object value) {
        for (Class<?> c = getClass(); c != GenericData.class; c = c.getSuperclass()) {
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
        // The library keeps an unknown name as an extra key; this stub throws.
        throw new IllegalArgumentException("No field " + name + " in " + getClass().getName());
    }

    /** clone(): a shallow copy. */
    public GenericData b() {
        try {
            return (GenericData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
