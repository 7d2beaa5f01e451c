// Stand-in for OnFailureListener (Play services tasks, ProGuard name): told the exception of a failed task.
package com.google.android.gms.b;

public interface b_2 {
    void a(Exception exception);
}
