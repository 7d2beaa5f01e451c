/*
 * Wraps a JSON object whose "items" key holds a list of Profile entries, and loads the Profile
 * null placeholder when the class loads. The a and d setters route through one private set, while
 * b and clone both return the inherited no-argument a.
 */
package com.calnonex.api.model;

import com.google.api.client.util.Data;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

import java.util.List;

public final class ProfileList extends com.google.a.a.d.b_2 {

    /** Value of the "items" key. */
    @Key
    public List<Profile> items;

    static {
        // Static reference to the item type
        Data.nullOf(Profile.class);
    }

    /**
     * The cast requires the inherited a to return a ProfileList.
     */
    private ProfileList set(String fieldName, Object value) {
        return (ProfileList) super.a(fieldName, value);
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
