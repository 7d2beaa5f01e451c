// Stand-in for Task (Play services tasks): the ProGuard-named task under its real member names.
package com.google.android.gms.tasks;

import android.app.Activity;

import com.google.android.gms.b.e;

public class Task<T> extends e<T> {

    private Task(T result, Exception exception) {
        super(result, exception);
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return b();
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        return a(type);
    }

    public Exception getException() {
        return d();
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<? super T> listener) {
        a(listener);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        a(listener);
        return this;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        a(activity, listener);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        a(listener);
        return this;
    }
}
