// Stand-in for OnCompleteListener (Play services tasks): the ProGuard-named listener under its real method name.
package com.google.android.gms.tasks;

import com.google.android.gms.b.a_2;
import com.google.android.gms.b.e;

public interface OnCompleteListener<T> extends a_2<T> {
    void onComplete(Task<T> task);

    @Override
    default void a(e<T> task) {
        onComplete((Task<T>) task);
    }
}
