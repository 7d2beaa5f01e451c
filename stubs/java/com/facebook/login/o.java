// Stand-in for LoginResult (Facebook SDK, ProGuard name): the access token of a login.
package com.facebook.login;

import com.facebook.AccessToken;

public class o {
    /** getAccessToken */
    public final AccessToken a;

    public o(AccessToken accessToken) {
        this.a = accessToken;
    }
}
