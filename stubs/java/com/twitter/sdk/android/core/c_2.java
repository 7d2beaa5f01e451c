// Stand-in for Callback (Twitter Kit, ProGuard name): told the result of a login or its failure.
package com.twitter.sdk.android.core;

public abstract class c_2<T> {
    /** success */
    public abstract void a(j<T> result);

    /** failure */
    public abstract void a(v exception);
}
