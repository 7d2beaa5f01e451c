// Stand-in for Task (Play services tasks, ProGuard name): a finished result or failure; its listeners run on the main looper.
package com.google.android.gms.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class e<T> {
    private final T result;
    private final Exception exception;

    protected e(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** isSuccessful */
    public boolean b() {
        return exception == null;
    }

    /** getResult */
    public T c() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /** getResult(Class): a failure of that type is thrown as it is */
    public <X extends Throwable> T a(Class<X> type) throws X {
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        return c();
    }

    /** getException */
    public Exception d() {
        return exception;
    }

    /** addOnCompleteListener */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public e<T> a(final a_2<? super T> listener) {
        post(new Runnable() {
            public void run() {
                ((a_2) listener).a(e.this);
            }
        });
        return this;
    }

    public e<T> a(Activity activity, a_2<? super T> listener) {
        return a(listener);
    }

    /** addOnSuccessListener */
    public e<T> a(final c_2<? super T> listener) {
        if (b()) {
            post(new Runnable() {
                public void run() {
                    listener.a(result);
                }
            });
        }
        return this;
    }

    public e<T> a(Activity activity, c_2<? super T> listener) {
        return a(listener);
    }

    /** addOnFailureListener */
    public e<T> a(final b_2 listener) {
        if (!b()) {
            post(new Runnable() {
                public void run() {
                    listener.a(exception);
                }
            });
        }
        return this;
    }

    public e<T> a(Activity activity, b_2 listener) {
        return a(listener);
    }

    private static void post(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }
}
