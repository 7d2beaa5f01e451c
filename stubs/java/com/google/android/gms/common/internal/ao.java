// Stand-in for Preconditions (Play services, ProGuard name): checkNotNull.
package com.google.android.gms.common.internal;

public final class ao {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
