// Stand-in for OnCompleteListener (Play services tasks, ProGuard name): told when a task has finished.
package com.google.android.gms.b;

public interface a_2<T> {
    void a(e<T> task);
}
