// Stand-in for FirebaseUser (Firebase Auth): a signed-in user, its uid and its provider entries; reauthenticate.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements z {
    final String uid;
    final String providerId;
    /** The email of a password account, the token of a social one */
    final String account;

    FirebaseUser(String uid, String providerId, String account) {
        this.uid = uid;
        this.providerId = providerId;
        this.account = account;
    }

    /** getUid */
    public String a() {
        return uid;
    }

    /** getProviderData: the Firebase entry, then the provider's */
    public List<z> d() {
        List<z> data = new ArrayList<>();
        data.add(this);
        data.add(new z() {
            public String j() {
                return providerId;
            }
        });
        return data;
    }

    /** getApp */
    public com.google.firebase.b_2 e() {
        return FirebaseAuth.getInstance().a;
    }

    /** getProviderId */
    public String j() {
        return "firebase";
    }

    /** Succeeds when the credential signs in this same user */
    public Task<Void> reauthenticate(b_2 credential) {
        try {
            if (!FirebaseAuth.getInstance(e()).b.signIn(credential).uid.equals(uid)) {
                return Task.forException(new Exception("The supplied credentials do not correspond to the previously signed in user."));
            }
            return Task.forResult(null);
        } catch (Exception ex) {
            return Task.forException(ex);
        }
    }
}
