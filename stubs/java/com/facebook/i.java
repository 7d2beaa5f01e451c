// Stand-in for FacebookCallback (Facebook SDK, ProGuard name): told the login result or its error.
package com.facebook;

public interface i {
    /** onSuccess, with a com.facebook.login.o */
    void a(Object result);

    /** onError */
    void a(k error);
}
