/*
 * Drives the account-deletion screen under Robolectric and checks the outcome of
 * re-authentication. The screen is reached from the settings screen by the same clicks a user
 * makes. A successful re-authentication must remove the account everywhere, and a failed one must
 * remove nothing. Each success test seeds a backend profile, a sign-up achievement and a stored
 * photo, then writes a local session whose provider id decides which sign-in form the screen
 * shows. assertDeleted holds the end state both success paths share: the sign-in screen opens
 * next, a toast shows, the stored token is empty, the photo is gone, the profile lookup fails and
 * no Firebase user remains.
 */
package com.jalveza.datingapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendRule;
import standin.backend.Codes;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Activity_Uninstall, opened from the settings: re-authenticate, then everything of the account goes. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest extends AppTest {

    /** Settings → "delete account", as the user goes there. */
    static Activity_Uninstall openFromSettings() {
        // setup() runs the settings activity through create, start and resume, so its button
        // listeners exist before the click.
        Activity_Configuracion configuracion = Robolectric.buildActivity(Activity_Configuracion.class).setup().get();
        configuracion.findViewById(R.id.Layout_configuracion_AppCompatButton_eliminar_cuenta).performClick();
        // Under Robolectric the click only records the intent; getNextStartedActivity pops that
        // record so it can be checked and then replayed.
        Intent next = shadowOf(configuracion).getNextStartedActivity();
        assertEquals(Activity_Uninstall.class.getName(), next.getComponent().getClassName());
        // Building the uninstall activity from the very intent the settings screen started keeps
        // any extras that screen put on it.
        return Robolectric.buildActivity(Activity_Uninstall.class, next).setup().get();
    }

    /** A registered person with a sign-up log line and a photo, here and in storage. */
    File personWithAPhoto(String token) throws Exception {
        // Seeds the backend profile and a sign-up log entry, then stores one photo under the
        // token's own folder, for example tok-del-email/tok-del-email_0.jpg; the returned File is
        // what assertDeleted expects to have vanished.
        user(token, "Del", 10);
        BackendRule.achievement(token, Codes.MOTIVO_SIGNED_UP, 10);
        return photo(token + "/" + token + "_0.jpg", Color.GREEN);
    }

    static void assertDeleted(Activity_Uninstall uninstall, String token, File photo) {
        assertEquals(Activity_Inicio.class.getName(), nextStarted(uninstall).getComponent().getClassName());
        assertTrue(uninstall.isFinishing());
        assertEquals(string(R.string.ACTIVITY_UNINSTALL_CUENTA_ELIMINADA), ShadowToast.getTextOfLatestToast());
        // The empty default makes a removed key and a cleared token pass alike.
        assertEquals("", prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getString(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""));
        assertFalse(photo.exists());
        // The lookup must throw. If it returns normally, fail raises an AssertionError, which is
        // an Error and not an Exception, so the empty catch below does not swallow it.
        try {
            BackendRule.perfilApi().getProfile(token).execute();
            fail("the profile is still on the server");
        } catch (Exception expected) {
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void emailAccountIsDeletedAfterSigningInAgain() throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The Firebase account is created first so that the screen's re-authentication with the
        // same credentials can succeed.
        auth.createUserWithEmailAndPassword("del@example.com", "secreto1");
        File photo = personWithAPhoto("tok-del-email");
        // Provider id password makes the screen show the email and password form and hide the
        // Google button, as the next two assertions check.
        session("tok-del-email", "Del", 10).putString(string(R.string.PERFIL_USUARIO_PROVIDERID), "password").apply();

        Activity_Uninstall uninstall = openFromSettings();
        assertEquals(View.VISIBLE, uninstall.findViewById(R.id.Layout_uninstall_LinearLayout_email).getVisibility());
        assertEquals(View.GONE, uninstall.findViewById(R.id.Layout_uninstall_google_plus).getVisibility());
        ((EditText) uninstall.findViewById(R.id.Layout_uninstall_EditText_Email)).setText("del@example.com");
        ((EditText) uninstall.findViewById(R.id.Layout_uninstall_EditText_Password)).setText("secreto1");
        uninstall.findViewById(R.id.Layout_uninstall_Button_eliminar).performClick();

        assertDeleted(uninstall, "tok-del-email", photo);
        // The achievement log is removed by its own backend request, so deleting only the profile
        // would not pass this check.
        assertTrue(backend.requested("borrarLogros"));
        // the Firebase account is gone too
        assertFalse(auth.signInWithEmailAndPassword("del@example.com", "secreto1").isSuccessful());
    }

    @Test
    public void googleAccountIsDeletedAfterSigningInAgain() throws Exception {
        // Sets a JVM-wide system property before the screen opens; it is not cleared here, so
        // later tests in the same JVM still see it.
        System.setProperty("signin.google.account", "del-google-1");
        File photo = personWithAPhoto("tok-del-google");
        // Provider id google.com hides the email form, so deletion has to go through the Google
        // button.
        session("tok-del-google", "Del", 10).putString(string(R.string.PERFIL_USUARIO_PROVIDERID), "google.com").apply();

        Activity_Uninstall uninstall = openFromSettings();
        assertEquals(View.GONE, uninstall.findViewById(R.id.Layout_uninstall_LinearLayout_email).getVisibility());
        uninstall.findViewById(R.id.Layout_uninstall_google_plus).performClick();
        // answerGoogleSignIn delivers the sign-in result to the screen, and the deletion follows
        // from that result.
        answerGoogleSignIn(uninstall);

        assertDeleted(uninstall, "tok-del-google", photo);
    }

    @Test
    public void emptyOrWrongSignInDeletesNothing() throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Creates a real Firebase account so that the later failure comes from the wrong password
        // and not from a missing user.
        auth.createUserWithEmailAndPassword("keep@example.com", "secreto2");
        user("tok-del-keep", "Keep", 10);
        session("tok-del-keep", "Keep", 10).putString(string(R.string.PERFIL_USUARIO_PROVIDERID), "password").apply();
        Activity_Uninstall uninstall = openFromSettings();
        EditText email = uninstall.findViewById(R.id.Layout_uninstall_EditText_Email);
        EditText password = uninstall.findViewById(R.id.Layout_uninstall_EditText_Password);

        // The first click is made with both fields empty: each EditText gets the Required. error,
        // and the bad-email toast becomes the first toast shown.
        uninstall.findViewById(R.id.Layout_uninstall_Button_eliminar).performClick();
        assertEquals("Required.", String.valueOf(email.getError()));
        assertEquals("Required.", String.valueOf(password.getError()));
        assertEquals(string(R.string.ACTIVITY_INICIO_BAD_EMAIL), ShadowToast.getTextOfLatestToast());

        email.setText("keep@example.com");
        password.setText("otra");
        uninstall.findViewById(R.id.Layout_uninstall_Button_eliminar).performClick();
        // The wrong-password failure arrives asynchronously, so the test waits for the second
        // toast before reading its text.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Only a fragment of the Firebase error message is matched.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password is invalid"));

        // Nothing started, the screen still open, and the token and backend nick unchanged
        // together show that neither failed attempt deleted anything.
        assertNull(shadowOf(uninstall).getNextStartedActivity());
        assertFalse(uninstall.isFinishing());
        assertEquals("tok-del-keep", prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getString(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""));
        assertEquals("Keep", BackendRule.perfilApi().getProfile("tok-del-keep").execute().nick);
    }
}
