// Stand-in for FacebookCallback (Facebook SDK): told the login result or its error.
package com.facebook;

public interface FacebookCallback {
    /** with a com.facebook.login.LoginResult */
    void onSuccess(Object result);

    void onError(FacebookException error);
}
