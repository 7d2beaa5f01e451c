// Stand-in for OnSuccessListener (Play services tasks): the ProGuard-named listener under its real method name.
package com.google.android.gms.tasks;

import com.google.android.gms.b.c_2;

public interface OnSuccessListener<T> extends c_2<T> {
    void onSuccess(T result);

    @Override
    default void a(T result) {
        onSuccess(result);
    }
}
