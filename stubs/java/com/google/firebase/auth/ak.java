// Stand-in for the delete callback (Firebase Auth, ProGuard name): once the user is deleted, signs that user out.
package com.google.firebase.auth;

public class ak {
    private final FirebaseAuth auth;
    private final FirebaseUser user;

    public ak(FirebaseAuth auth, FirebaseUser user) {
        this.auth = auth;
        this.user = user;
    }

    void a() {
        if (auth.c != null && auth.c.uid.equals(user.uid)) {
            auth.c = null;
        }
    }
}
