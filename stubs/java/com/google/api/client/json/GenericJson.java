// Stand-in for com.google.api.client.json.GenericJson (google-http-client): the real-named model base, set and clone over the ProGuard-named one.
package com.google.api.client.json;

public class GenericJson extends com.google.a.a.d.b_2 {

    public GenericJson set(String name, Object value) {
        return (GenericJson) super.a(name, value);
    }

    @Override
    public GenericJson clone() {
        return (GenericJson) super.a();
    }
}
