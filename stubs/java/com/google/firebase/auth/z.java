// Stand-in for UserInfo (Firebase Auth, ProGuard name): a provider entry of a user.
package com.google.firebase.auth;

public interface z {
    /** getProviderId */
    String j();
}
