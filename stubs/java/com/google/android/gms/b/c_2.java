// Stand-in for OnSuccessListener (Play services tasks, ProGuard name): told the result of a successful task.
package com.google.android.gms.b;

public interface c_2<T> {
    void a(T result);
}
