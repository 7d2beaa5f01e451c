/*
 * Holds the "items" list of RelationRequest entries for JSON reading and writing. Both a and d
 * route through the private set, and b and clone both return the inherited no-argument a.
 */
package com.calnonex.api.model;

import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

import java.util.List;

public final class RelationRequestList extends com.google.a.a.d.b_2 {

    /** Value of the "items" key. */
    @Key
    public List<RelationRequest> items;

    /**
     * Casting fails if the inherited a returns another type.
     */
    private RelationRequestList set(String fieldName, Object value) {
        return (RelationRequestList) super.a(fieldName, value);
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
    public final Object clone() throws CloneNotSupportedException {
        return super.a();
    }

    @Override
    public final GenericData d(String fieldName, Object value) {
        return set(fieldName, value);
    }

}
