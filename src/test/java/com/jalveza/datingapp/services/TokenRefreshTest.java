/*
 * Checks that the FCM token reaches the backend through Actualizar_perfil once at a Twitter
 * sign-in, and once more when MyFirebaseInstanceIdService is started with the token-refresh
 * action. System properties give the sign-in keys and account, and the matching user is put on the
 * backend before Activity_Inicio starts. After each step the test counts the Actualizar_perfil
 * requests. It then checks the stored tokenFCM and the body of the second request.
 */
package com.jalveza.datingapp.services;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.activities.Activity_Inicio;
import com.jalveza.datingapp.activities.Activity_Principal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The FCM token goes to the backend with the session token. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest extends AppTest {

    @Test
    public void afterLoginEachTokenRefreshSendsTheTokenOnce() throws Exception {
        System.setProperty("backend.twitter.key", "key");
        System.setProperty("backend.twitter.secret", "secret");
        System.setProperty("signin.twitter.account", "mia_fcm");
        user("twitter_mia_fcm", "Mia", 10);
        String fcm = FirebaseInstanceId.getInstance().getToken();

        // login: the server did not know this device's token yet, so it gets it
        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();
        // The Twitter button is clicked only once it is enabled.
        waitFor(() -> inicio.findViewById(R.id.Layout_inicio_AppCompatImageView_twitter).isEnabled());
        inicio.findViewById(R.id.Layout_inicio_AppCompatImageView_twitter).performClick();
        waitFor(() -> inicio.isFinishing());
        assertEquals(Activity_Principal.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
        // Exactly one profile update follows the login.
        assertEquals(1, backend.requests("Actualizar_perfil").size());
        assertEquals(fcm, BackendRule.perfilApi().getMainProfile("twitter_mia_fcm").execute().tokenFCM);

        // the host tells the service the token was refreshed
        Robolectric.buildService(MyFirebaseInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // Starting the service with the INSTANCE_ID_EVENT action adds one more update, making two.
        assertEquals(2, backend.requests("Actualizar_perfil").size());
        String sent = backend.requests("Actualizar_perfil").get(1);
        // The second request must name the session token twitter_mia_fcm and contain the FCM
        // token. sent is passed as the failure message, so a failing run prints the whole request.
        assertTrue(sent, sent.contains("\"token_socialauth\":\"twitter_mia_fcm\"") && sent.contains(fcm));
    }
}
