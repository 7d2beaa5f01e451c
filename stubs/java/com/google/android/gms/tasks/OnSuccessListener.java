// Stand-in for OnSuccessListener (Play services tasks): told the result of a successful task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
