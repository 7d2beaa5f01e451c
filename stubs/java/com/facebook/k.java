// Stand-in for FacebookException (Facebook SDK, ProGuard name): a failed login.
package com.facebook;

public class k extends RuntimeException {

    public k(String message) {
        super(message);
    }
}
