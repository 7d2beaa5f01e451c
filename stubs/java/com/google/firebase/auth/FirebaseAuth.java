// Stand-in for FirebaseAuth (Firebase Auth): email accounts kept in memory (sign-up adds, sign-in checks the password); a credential sign-in gives a user whose uid derives from the account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** The app */
    public com.google.firebase.b_2 a;
    /** The calls that reach the accounts */
    public final Backend b = new Backend();
    /** The signed-in user */
    public FirebaseUser c;
    /** Language code of the emails sent */
    public String d;

    public static FirebaseAuth getInstance() {
        return getInstance(com.google.firebase.b_2.a());
    }

    public static FirebaseAuth getInstance(com.google.firebase.b_2 app) {
        if (app != null) {
            INSTANCE.a = app;
        }
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return c;
    }

    /** signInWithEmailAndPassword */
    public Task<AuthResult> a(String email, String password) {
        return a(e.a(email, password));
    }

    /** signInWithCredential */
    public Task<AuthResult> a(b_2 credential) {
        try {
            FirebaseUser user = b.signIn(credential);
            new a_2().a(user);
            return Task.forResult(Backend.result(user));
        } catch (Exception ex) {
            return Task.forException(ex);
        }
    }

    /** Told the user that a sign-up or sign-in gave: that user is now signed in */
    public class a_2 {
        public void a(FirebaseUser user) {
            c = user;
        }
    }

    public static final class Backend {
        private static final Map<String, String> passwords = new HashMap<>();

        /** sendPasswordResetEmail: succeeds for a known address */
        public Task<Void> zza(com.google.firebase.b_2 app, String email, com.google.firebase.auth.a_2 settings) {
            synchronized (passwords) {
                if (!passwords.containsKey(key(email))) {
                    return Task.forException(noUser());
                }
            }
            return Task.forResult(null);
        }

        /** createUserWithEmailAndPassword */
        public Task<AuthResult> zza(com.google.firebase.b_2 app, String email, String password, a_2 callback) {
            synchronized (passwords) {
                if (passwords.containsKey(key(email))) {
                    return Task.forException(new Exception("The email address is already in use by another account."));
                }
                passwords.put(key(email), password);
            }
            FirebaseUser user = new FirebaseUser(uid(e.PROVIDER, key(email)), e.PROVIDER, key(email));
            callback.a(user);
            return Task.forResult(result(user));
        }

        /** delete: an email account is removed; the user is signed out */
        public Task<Void> zza(FirebaseUser user, ak callback) {
            if (e.PROVIDER.equals(user.providerId)) {
                synchronized (passwords) {
                    passwords.remove(user.account);
                }
            }
            callback.a();
            return Task.forResult(null);
        }

        FirebaseUser signIn(b_2 credential) throws Exception {
            if (e.PROVIDER.equals(credential.provider)) {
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
                return new FirebaseUser(uid(e.PROVIDER, key(credential.id)), e.PROVIDER, key(credential.id));
            }
            if (credential.id == null || credential.id.isEmpty()) {
                throw new Exception("The supplied auth credential is malformed or has expired.");
            }
            return new FirebaseUser(uid(credential.provider, credential.id), credential.provider, credential.id);
        }

        static AuthResult result(final FirebaseUser user) {
            return new AuthResult() {
                public FirebaseUser a() {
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
