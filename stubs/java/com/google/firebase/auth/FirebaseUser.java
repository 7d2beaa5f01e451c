// Stand-in for FirebaseUser (Firebase Auth): a signed-in user, its uid and its provider entries; reauthenticate and delete.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements UserInfo {
    final String uid;
    final String providerId;
    /** The email of a password account, the token of a social one */
    final String account;

    FirebaseUser(String uid, String providerId, String account) {
        this.uid = uid;
        this.providerId = providerId;
        this.account = account;
    }

    public String getUid() {
        return uid;
    }

    /** The Firebase entry, then the provider's */
    public List<UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(this);
        data.add(new UserInfo() {
            public String getProviderId() {
                return providerId;
            }
        });
        return data;
    }

    public FirebaseApp getApp() {
        return FirebaseAuth.getInstance().app;
    }

    public String getProviderId() {
        return "firebase";
    }

    /** Succeeds when the credential signs in this same user */
    public Task<Void> reauthenticate(AuthCredential credential) {
        try {
            if (!FirebaseAuth.getInstance(getApp()).backend.signIn(credential).uid.equals(uid)) {
                return Task.forException(new Exception("The supplied credentials do not correspond to the previously signed in user."));
            }
            return Task.forResult(null);
        } catch (Exception ex) {
            return Task.forException(ex);
        }
    }

    /** An email account is removed; the user is signed out */
    public Task<Void> delete() {
        FirebaseAuth auth = FirebaseAuth.getInstance(getApp());
        return auth.backend.delete(auth, this);
    }
}
