/*
 * Robolectric tests of the sign-in activity, Activity_Inicio, against the backend reached through
 * the backend field and BackendRule and the sign-in service reached through FirebaseAuth. Email
 * tests create an account with emailAccount, fill the form or the sign-up and reset dialogs
 * through the helpers at the end, then check which activity starts next, what lands in the profile
 * preferences and which backend calls were made. Social tests pick the account a provider yields
 * through system properties, and point backend.url at a refusing or absent server to exercise the
 * device check and the unreachable case. A known account goes to Activity_Principal, a new one to
 * Activity_Tipo_Perfil with its token as an extra.
 */
package com.jalveza.datingapp.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.calnonex.api.model.Profile;
import com.google.firebase.auth.FirebaseAuth;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import standin.backend.BackendRule;
import standin.backend.Codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in screen (Activity_Inicio): email sign-in, sign-up, forgotten password and the social buttons. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    @Test
    public void emailSignInOfAKnownAccountOpensTheRadar() throws Exception {
        // The backend token of an email account is "example.com_" followed by the sign-in
        // service's user id; sign-up below checks the same prefix.
        String token = "example.com_" + emailAccount("ana.signin@example.com", "secreto1");
        Profile ana = BackendRule.profile(token, "Ana", Codes.MUJER, Codes.HETERO, "ES", LAT, LON, 12);
        ana.altura = 165L;
        ana.tieneCasa = true;
        // A token from another device, so the assertion on tokenFCM proves sign-in replaced it
        // with this device's token.
        ana.tokenFCM = "fcm-de-otro-movil";
        BackendRule.register(ana);

        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();
        ((EditText) inicio.findViewById(R.id.Layout_inicio_EditText_Email)).setText("ana.signin@example.com");
        ((EditText) inicio.findViewById(R.id.Layout_inicio_EditText_Password)).setText("secreto1");
        inicio.findViewById(R.id.Layout_inicio_Button_signin).performClick();

        Intent next = nextStarted(inicio);
        assertEquals(Activity_Principal.class.getName(), next.getComponent().getClassName());
        assertTrue(inicio.isFinishing());
        // The registered backend profile is copied into the profile preferences: token, nick,
        // stars, height and the house flag must all match.
        assertEquals(token, prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getString(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""));
        assertEquals("Ana", prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getString(string(R.string.PERFIL_USUARIO_NICK), ""));
        assertEquals(12L, prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getLong(string(R.string.PERFIL_USUARIO_ESTRELLAS), 0));
        assertEquals(165L, prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getLong(string(R.string.PERFIL_USUARIO_ALTURA), 0));
        assertTrue(prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getBoolean(string(R.string.PERFIL_USUARIO_TIENE_CASA), false));
        // Email sign-in records the provider as "password"; Facebook and Twitter below record
        // "facebook.com" and "twitter".
        assertEquals("password", prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getString(string(R.string.PERFIL_USUARIO_PROVIDERID), ""));
        // the FCM token of this device reached the profile
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), BackendRule.perfilApi().getProfile(token).execute().tokenFCM);
        // Both the existence check and the profile fetch must have been requested.
        assertTrue(backend.requested("Existe_token_socialauth"));
        assertTrue(backend.requested("Get_Perfil?"));
    }

    @Test
    public void emailSignInRefusesBadInput() throws Exception {
        emailAccount("berta.signin@example.com", "secreto1");
        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();
        EditText email = inicio.findViewById(R.id.Layout_inicio_EditText_Email);
        EditText password = inicio.findViewById(R.id.Layout_inicio_EditText_Password);

        email.setText("berta@");
        password.setText("secreto1");
        inicio.findViewById(R.id.Layout_inicio_Button_signin).performClick();
        // "berta@" is malformed: the email field gets the "Required." error and the bad-email
        // toast shows, while the filled password has no error.
        assertEquals("Required.", String.valueOf(email.getError()));
        assertNull(password.getError());
        assertEquals(string(R.string.ACTIVITY_INICIO_BAD_EMAIL), ShadowToast.getTextOfLatestToast());

        email.setText("berta.signin@example.com");
        password.setText("");
        inicio.findViewById(R.id.Layout_inicio_Button_signin).performClick();
        // A valid email with an empty password flags the password field.
        assertEquals("Required.", String.valueOf(password.getError()));

        // a wrong password: the sign-in service's message
        password.setText("otra");
        inicio.findViewById(R.id.Layout_inicio_Button_signin).performClick();
        // The sign-in service rejects the wrong password and its message reaches the toast;
        // nothing starts and the backend is never asked about a token.
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("password is invalid"));
        assertNull(shadowOf(inicio).getNextStartedActivity());
        assertFalse(backend.requested("Existe_token_socialauth"));
    }

    @Test
    public void emailSignUpOfANewAccountAsksForTheProfileType() throws Exception {
        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();

        // A bad email and then mismatched passwords are rejected with their own toasts; neither
        // starts an activity.
        signUp(inicio, "carla@", "secreto1", "secreto1");
        assertEquals(string(R.string.ACTIVITY_INICIO_BAD_EMAIL), ShadowToast.getTextOfLatestToast());
        signUp(inicio, "carla.signup@example.com", "secreto1", "secreto2");
        assertEquals(string(R.string.ACTIVITY_INICIO_PASSWORDS_DOESNT_MATCH), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inicio).getNextStartedActivity());

        // A valid sign-up opens the profile-type screen with a token carrying the email prefix,
        // after the backend was asked to check the device id.
        signUp(inicio, "carla.signup@example.com", "secreto1", "secreto1");
        Intent next = nextStarted(inicio);
        assertEquals(Activity_Tipo_Perfil.class.getName(), next.getComponent().getClassName());
        String token = next.getStringExtra(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
        assertTrue(token, token.startsWith("example.com_"));
        assertTrue(backend.requested("Comprueba_Device_ID"));
        assertTrue(inicio.isFinishing());
    }

    @Test
    public void aRefusedDeviceShowsItsToastAndCountsDown() throws Exception {
        // a server that knows nobody and refuses every device
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same 200 JSON reply with comprobacion false, so every device check
        // fails.
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"comprobacion\":false}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            System.setProperty("backend.url", "http://127.0.0.1:" + refusing.getAddress().getPort());
            // The Facebook sign-in yields account 1001; against this server the device is refused.
            System.setProperty("signin.facebook.account", "1001");
            Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();
            inicio.findViewById(R.id.Layout_inicio_AppCompatImageView_facebook).performClick();
            // The refusal finishes the screen asynchronously, so the test waits for it.
            waitFor(inicio::isFinishing);
            assertEquals(string(R.string.ACTIVITY_INICIO_ERROR_DEVICE_ID), ShadowToast.getTextOfLatestToast());
            // The read falls back to 5 when the key is absent; 4 shows the one refused attempt
            // took one off.
            assertEquals(4, prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getInt("BLOQUEO_ANTI_DDOS", 5));
            assertNull(shadowOf(inicio).getNextStartedActivity());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server bound.
            refusing.stop(0);
        }
    }

    @Test
    public void aNewAccountOnADeviceThatHasAProfileIsRefused() throws Exception {
        // An existing profile is registered with this device's ANDROID_ID; a different account,
        // 1003, then signs in on the same device.
        Profile ana = BackendRule.profile("facebook_1002", "Ana", Codes.MUJER, Codes.HETERO, "ES", LAT, LON, 12);
        ana.deviceID = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        BackendRule.register(ana);

        System.setProperty("signin.facebook.account", "1003");
        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();
        inicio.findViewById(R.id.Layout_inicio_AppCompatImageView_facebook).performClick();
        waitFor(inicio::isFinishing);
        // The new account gets the same device-id toast a refusing server gives, and nothing
        // starts.
        assertEquals(string(R.string.ACTIVITY_INICIO_ERROR_DEVICE_ID), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inicio).getNextStartedActivity());
    }

    @Test
    public void aSignInThatCannotReachTheBackendSaysSo() throws Exception {
        int port;
        // Try-with-resources frees the port before it is used, so nothing listens there and
        // connections are refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("backend.url", "http://127.0.0.1:" + port);
        System.setProperty("signin.facebook.account", "1004");
        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();
        inicio.findViewById(R.id.Layout_inicio_AppCompatImageView_facebook).performClick();
        // An unreachable backend gives a plain "Error" toast; the screen stays open with the
        // sign-in button enabled for another try.
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(inicio).getNextStartedActivity());
        assertFalse(inicio.isFinishing());
        assertTrue(inicio.findViewById(R.id.Layout_inicio_Button_signin).isEnabled());
    }

    @Test
    public void forgotPasswordSendsTheEmailToAKnownAddress() throws Exception {
        emailAccount("dora.reset@example.com", "secreto1");
        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();

        resetPassword(inicio, "dora");
        assertEquals(string(R.string.ACTIVITY_INICIO_BAD_EMAIL), ShadowToast.getTextOfLatestToast());
        resetPassword(inicio, "dora.reset@example.com");
        assertEquals(string(R.string.ACTIVITY_INICIO_EMAIL_SENT), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookSignInOfANewUserAsksForTheProfileType() {
        // Account 2002 is unknown to the backend, so the token facebook_2002 goes to the
        // profile-type screen.
        System.setProperty("signin.facebook.account", "2002");
        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();
        inicio.findViewById(R.id.Layout_inicio_AppCompatImageView_facebook).performClick();
        assertProfileTypeFor(inicio, "facebook_2002");
        assertEquals("facebook.com", prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getString(string(R.string.PERFIL_USUARIO_PROVIDERID), ""));
    }

    @Test
    public void twitterSignInUsesTheServersKeys() {
        System.setProperty("backend.twitter.key", "clave");
        System.setProperty("backend.twitter.secret", "secreto");
        System.setProperty("signin.twitter.account", "elena_tw");
        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();
        // Waiting for Get_Secrets makes sure the backend's Twitter key and secret were fetched
        // before the button is tapped.
        waitFor(() -> backend.requested("Get_Secrets"));
        inicio.findViewById(R.id.Layout_inicio_AppCompatImageView_twitter).performClick();
        // Twitter tokens use the account name, here twitter_elena_tw.
        assertProfileTypeFor(inicio, "twitter_elena_tw");
        assertEquals("twitter", prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getString(string(R.string.PERFIL_USUARIO_PROVIDERID), ""));
    }

    @Test
    public void googleSignInOfAKnownGroupRestoresItsData() throws Exception {
        Profile grupo = BackendRule.profile("googleplus_3003", "Los de Vallecas", Codes.HOMBRE, Codes.HETERO, "ES", 40.39, -3.66, 10);
        grupo.edadMenor = 25L;
        grupo.edadMayor = 40L;
        grupo.cuantosSon = 7L;
        // The group is inserted through insertGroup, not register; signing in as googleplus_3003
        // must restore the GRUPO type, the ages and the member count.
        BackendRule.perfilApi().insertGroup(grupo).execute();

        System.setProperty("signin.google.account", "3003");
        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();
        chooseGoogleAccount(inicio);
        assertEquals(Activity_Principal.class.getName(), nextStarted(inicio).getComponent().getClassName());
        assertEquals("googleplus_3003", prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getString(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""));
        assertEquals(integer(R.integer.GRUPO), prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getInt(string(R.string.PERFIL_USUARIO_TIPO_PERFIL), 0));
        assertEquals(25L, prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getLong(string(R.string.PERFIL_USUARIO_EDAD_MENOR), 0));
        assertEquals(7L, prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getLong(string(R.string.PERFIL_USUARIO_CUANTOS_SON), 0));
    }

    @Test
    public void aFailedSocialSignInShowsItsToast() {
        // This test sets no sign-in account property, and each provider's failure shows its own
        // toast.
        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();
        inicio.findViewById(R.id.Layout_inicio_AppCompatImageView_facebook).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error  setup_facebook_sign_in"));
        inicio.findViewById(R.id.Layout_inicio_AppCompatImageView_twitter).performClick();
        waitFor(() -> string(R.string.ACTIVITY_INICIO_ERROR_TWITTER).equals(ShadowToast.getTextOfLatestToast()));
        chooseGoogleAccount(inicio);
        assertEquals(string(R.string.ACTIVITY_INICIO_ERROR_LOGGIN), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inicio).getNextStartedActivity());
        // No failed social sign-in reaches the backend's token check.
        assertFalse(backend.requested("Existe_token_socialauth"));
    }

    // ------------------------------------------------------------------

    /** An email account of the sign-in service; gives its user id. */
    private static String emailAccount(String email, String password) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The returned uid is the part of the backend token that follows the "example.com_"
        // prefix.
        return auth.createUserWithEmailAndPassword(email, password).getResult().getUser().getUid();
    }

    private void signUp(Activity_Inicio inicio, String email, String password1, String password2) {
        inicio.findViewById(R.id.Layout_inicio_Button_signup).performClick();
        // The sign-up button opens an AlertDialog; its three fields are filled and its positive
        // button pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.Dialog_signup_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.Dialog_signup_password1)).setText(password1);
        ((EditText) dialog.findViewById(R.id.Dialog_signup_password2)).setText(password2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs posted work, so toasts and started activities are visible to
        // the caller's assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void resetPassword(Activity_Inicio inicio, String email) {
        inicio.findViewById(R.id.Layout_inicio_Button_forgot_password).performClick();
        // The forgot-password dialog is a MaterialDialog whose custom view is the email field.
        com.afollestad.materialdialogs.MaterialDialog dialog = (com.afollestad.materialdialogs.MaterialDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.getCustomView()).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the Google button and answers the account chooser it opens, as the host would. */
    private void chooseGoogleAccount(Activity_Inicio inicio) {
        inicio.findViewById(R.id.Layout_inicio_AppCompatImageView_google_plus).performClick();
        // The chooser's answer goes back to the screen through answerGoogleSignIn; the tests that
        // expect success set signin.google.account first.
        answerGoogleSignIn(inicio);
    }

    private void assertProfileTypeFor(Activity_Inicio inicio, String token) {
        // The next activity must be the profile-type screen with the token as its extra, and the
        // backend must have been asked whether that exact token exists.
        Intent next = nextStarted(inicio);
        assertEquals(Activity_Tipo_Perfil.class.getName(), next.getComponent().getClassName());
        assertEquals(token, next.getStringExtra(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH)));
        assertTrue(backend.requested("Existe_token_socialauth?token=" + token));
    }

}
