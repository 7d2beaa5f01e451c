// Stand-in for com.google.api.client.json.GenericJson (google-http-client, ProGuard name b): base of the JSON models; a(name, value) sets, a() copies.
package com.google.a.a.d;

import com.google.api.client.util.GenericData;

public class b_2 extends GenericData {

    /** set(name, value). */
    public b_2 a(String name, Object value) {
        super.d(name, value);
        return this;
    }

    /** clone(). */
    public b_2 a() {
        return (b_2) super.b();
    }
}
