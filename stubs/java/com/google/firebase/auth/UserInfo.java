// Stand-in for UserInfo (Firebase Auth): a provider entry of a user.
package com.google.firebase.auth;

public interface UserInfo {
    /**
     * Only the provider id is declared here; Firebase's UserInfo also gives uid, email, name and
     * more.
     */
    String getProviderId();
}
