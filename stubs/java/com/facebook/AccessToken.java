// Stand-in for AccessToken (Facebook SDK): the token string and the Facebook user id of a login.
package com.facebook;

public class AccessToken {
    /** getToken */
    public final String d;
    /** getUserId */
    public final String h;

    public AccessToken(String token, String userId) {
        this.d = token;
        this.h = userId;
    }
}
