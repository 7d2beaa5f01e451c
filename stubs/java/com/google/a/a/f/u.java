// Stand-in for com.google.api.client.util.Preconditions (google-http-client, ProGuard name u): a = checkNotNull, b = checkArgument.
package com.google.a.a.f;

public class u {

    public static <T> T a(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static void b(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
        }
    }
}
