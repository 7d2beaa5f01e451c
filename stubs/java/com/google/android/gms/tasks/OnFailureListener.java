// Stand-in for OnFailureListener (Play services tasks): the ProGuard-named listener under its real method name.
package com.google.android.gms.tasks;

import com.google.android.gms.b.b_2;

public interface OnFailureListener extends b_2 {
    void onFailure(Exception exception);

    @Override
    default void a(Exception exception) {
        onFailure(exception);
    }
}
