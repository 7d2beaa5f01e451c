// Stand-in for com.google.api.client.util.Preconditions (google-http-client): checkNotNull under its real name, b inherited.
package com.google.api.client.util;

public final class Preconditions extends com.google.a.a.f.u {

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        return a(reference, errorMessage);
    }
}
