// Stand-in for FirebaseAuth (Firebase Auth): email accounts kept in memory (sign-up adds, sign-in checks the password); a credential sign-in gives a user whose uid derives from the account.
package com.google.firebase.auth;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    FirebaseApp app;
    /** The calls that reach the accounts */
    final Backend backend = new Backend();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    /**
     * Every app shares the one instance here, whereas Firebase keeps a separate instance per app.
     */
    public static FirebaseAuth getInstance(FirebaseApp app) {
        if (app != null) {
            INSTANCE.app = app;
        }
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    /**
     * The task is already complete on return here; Firebase completes it asynchronously.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            FirebaseUser user = backend.signIn(credential);
            currentUser = user;
            return Task.forResult(Backend.result(user));
        } catch (Exception ex) {
            return Task.forException(ex);
        }
    }

    /** The new user is signed in */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Any password is accepted here; Firebase rejects passwords shorter than six characters.
        Preconditions.checkNotNull(email);
        Preconditions.checkNotNull(password);
        Task<AuthResult> task = backend.createUser(email, password);
        if (task.isSuccessful()) {
            currentUser = task.getResult().getUser();
        }
        return task;
    }

    /** Succeeds for a known address */
    public Task<Void> sendPasswordResetEmail(String email) {
        Preconditions.checkNotNull(email);
        // No email is sent here; only the address is checked.
        return backend.sendPasswordResetEmail(email);
    }

    static final class Backend {
        private static final Map<String, String> passwords = new HashMap<>();

        Task<Void> sendPasswordResetEmail(String email) {
            synchronized (passwords) {
                if (!passwords.containsKey(key(email))) {
                    return Task.forException(noUser());
                }
            }
            return Task.forResult(null);
        }

        Task<AuthResult> createUser(String email, String password) {
            synchronized (passwords) {
                if (passwords.containsKey(key(email))) {
                    return Task.forException(new Exception("The email address is already in use by another account."));
                }
                passwords.put(key(email), password);
            }
            FirebaseUser user = new FirebaseUser(uid(EmailAuthProvider.PROVIDER, key(email)), EmailAuthProvider.PROVIDER, key(email));
            return Task.forResult(result(user));
        }

        /** An email account is removed; the user is signed out */
        Task<Void> delete(FirebaseAuth auth, FirebaseUser user) {
            if (EmailAuthProvider.PROVIDER.equals(user.providerId)) {
                synchronized (passwords) {
                    passwords.remove(user.account);
                }
            }
            if (auth.currentUser != null && auth.currentUser.uid.equals(user.uid)) {
                auth.currentUser = null;
            }
            return Task.forResult(null);
        }

        FirebaseUser signIn(AuthCredential credential) throws Exception {
            if (EmailAuthProvider.PROVIDER.equals(credential.provider)) {
                String stored;
                synchronized (passwords) {
                    stored = passwords.get(key(credential.id));
                }
                if (stored == null) {
                    throw noUser();
                }
                if (!stored.equals(credential.secret)) {
                    throw new Exception("The password is invalid or the user does not have a password.");
                }
                return new FirebaseUser(uid(EmailAuthProvider.PROVIDER, key(credential.id)), EmailAuthProvider.PROVIDER, key(credential.id));
            }
            if (credential.id == null || credential.id.isEmpty()) {
                throw new Exception("The supplied auth credential is malformed or has expired.");
            }
            // Here the uid comes from the token text itself, so a new token gives a new user;
            // Firebase maps it to the provider account.
            return new FirebaseUser(uid(credential.provider, credential.id), credential.provider, credential.id);
        }

        static AuthResult result(final FirebaseUser user) {
            return new AuthResult() {
                public FirebaseUser getUser() {
                    return user;
                }
            };
        }

        private static Exception noUser() {
            return new Exception("There is no user record corresponding to this identifier. The user may have been deleted.");
        }

        private static String key(String email) {
            return email.toLowerCase(Locale.ROOT);
        }

        private static String uid(String provider, String account) {
            return UUID.nameUUIDFromBytes((provider + ":" + account).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
        }
    }
}
