/*
 * Wraps a JSON list of Achievement objects under the key items, which comes from the field name
 * because its @Key has no value. The clone, a, b and d overrides mirror Achievement: a and d pass
 * through the cast in set, while clone and b both return super.a().
 */
package com.calnonex.model.achievement;

import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

import java.util.List;

public final class AchievementList extends com.google.a.a.d.b_2 {

    @Key
    public List<Achievement> items;

    /**
     * Copying goes through the superclass and keeps this type, the same as in Achievement.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.a();
    }

    private AchievementList set(String fieldName, Object value) {
        return (AchievementList) super.a(fieldName, value);
    }

    @Override
    public final com.google.a.a.d.b_2 a(String fieldName, Object value) {
        return set(fieldName, value);
    }

    @Override
    public final GenericData b() {
        return super.a();
    }

    @Override
    public final GenericData d(String fieldName, Object value) {
        return set(fieldName, value);
    }

}
