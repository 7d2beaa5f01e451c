// Stand-in for com.google.api.client.util.Data (google-http-client): nullOf(type), named by the list models only to keep their item type.
package com.google.api.client.util;

public class Data {

    public static <T> T nullOf(Class<T> type) {
        // Always null here; the library returns a per-type null marker that is written as JSON
        // null.
        return null;
    }
}
