// Stand-in for Callback (Twitter Kit): the ProGuard-named callback under its real method names.
package com.twitter.sdk.android.core;

public abstract class Callback<T> extends c_2<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);

    @Override
    public void a(j<T> result) {
        success((Result<T>) result);
    }

    @Override
    public void a(v exception) {
        failure((TwitterException) exception);
    }
}
