// Stand-in for Result (Twitter Kit, ProGuard name): the data a successful call gave.
package com.twitter.sdk.android.core;

public class j<T> {
    /** data */
    public final T a;

    public j(T data) {
        this.a = data;
    }
}
