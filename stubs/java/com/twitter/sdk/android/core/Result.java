// Stand-in for Result (Twitter Kit): the ProGuard-named result under its real name.
package com.twitter.sdk.android.core;

public class Result<T> extends j<T> {

    public Result(T data) {
        super(data);
    }
}
