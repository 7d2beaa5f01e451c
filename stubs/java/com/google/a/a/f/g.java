// Stand-in for com.google.api.client.util.Data (google-http-client, ProGuard name g): a(type) = nullOf, named by the list models only to keep their item type.
package com.google.a.a.f;

public class g {

    public static <T> T a(Class<T> type) {
        return null;
    }
}
