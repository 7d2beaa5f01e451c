package com.jalveza.datingapp.services;

import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * This class is called by Firebase every time that there is a new Token
 */
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    /**
     * Stores the auth token and sends the tokens to the server when the FCM token changed
     *
     * @param authToken     the social auth token of the logged user
     * @param knownFcmToken the FCM token already known by the caller
     */
    public static void setSocialAuthToken(String authToken, String knownFcmToken) {
        // The auth token is stored even when no FCM token exists yet, so a later token refresh can
        // still send both.
        socialAuthToken = authToken;
        // The FCM token is read twice; a null on the first read skips the update and leaves the
        // stored FCM token untouched.
        if (FirebaseInstanceId.getInstance().getToken() != null) {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            // The server is only updated when the current FCM token differs from the one the
            // caller passed in, so a repeated login with the same token sends nothing.
            if (!fcmToken.equals(knownFcmToken)) sendTokenToServer();
        }
    }

    /**
     * Sends both tokens to the server once both are known; errors are ignored
     */
    private static void sendTokenToServer() {
        try {
            // Both tokens must be known; whichever of the two callers runs first returns here, and
            // the other one performs the send.
            if (socialAuthToken == null || fcmToken == null) return;
            // A new API client is built on every call, and the request runs on the calling thread.
            PerfilApi api = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl("https://backend.example/_ah/api/").build();
            Profile profile = new Profile();
            profile.tokenSocialauth = socialAuthToken;
            profile.tokenFCM = fcmToken;
            // Any failure, network errors included, is swallowed, so a lost update is not retried
            // until the next token change or login.
            api.updateProfile(profile).execute();
        } catch (Exception ignored) {
        }
    }

    // tokens guardados para enviarlos al servidor
    static volatile String fcmToken;
    /**
     * These static fields are shared by every caller in the process and hold nothing after the
     * process restarts. They are volatile, so a login and a token refresh on different threads
     * see each other's token.
     */
    static volatile String socialAuthToken;

    /**
     * This is the function that is automatically called once that there is a new Token
     */
    @Override
    public final void onTokenRefresh() {
        // Get updated InstanceID token.
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        // The refreshed FCM token replaces the stored one even when it is null; sendTokenToServer
        // then returns without sending.
        sendTokenToServer();
    }
}
