/*
 * Drives the registration screens end to end under Robolectric: the profile-type chooser, then the
 * person, group and couple forms. start() opens each one with a sign-in token in its extras, as
 * the previous screen would pass it. Tests fill forms through the type, select and checkbox
 * helpers and tap the register button. They then check either the refusal toast via register() or,
 * through assertFirstPhotoNext(), that Activity_Primeras_fotos comes next. Successful
 * registrations are read back from the backend by token and compared with the saved shared
 * preferences. Location permissions are granted before a screen starts, because a screen started
 * without them asks for them first.
 */
package com.jalveza.datingapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.calnonex.api.model.Profile;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendRule;
import standin.backend.Codes;

import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile type chosen after the first sign-in, and the registration of a person, a group or a couple. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTest {

    /**
     * Permission names handed to grant(); when they are missing, the type chooser asks for both
     * under request code 2.
     */
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION, FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test
    public void eachProfileTypeOpensItsRegistrationWithTheToken() {
        grant(COARSE, FINE);
        // radios and screens are parallel arrays: the radio at index n must lead to the screen at
        // the same index, so their orders must match.
        int[] radios = {R.id.Layout_tipo_perfil_RadioButton_una_persona, R.id.Layout_tipo_perfil_RadioButton_un_grupo, R.id.Layout_tipo_perfil_RadioButton_una_pareja};
        Class<?>[] screens = {Activity_Registro_Persona.class, Activity_Registro_Grupo.class, Activity_Registro_Pareja.class};
        for (int n = 0; n < radios.length; n++) {
            // A fresh chooser each iteration, with a token ending in n, so a stale extra from an
            // earlier pass would fail the token check below.
            Activity_Tipo_Perfil tipo = start(Activity_Tipo_Perfil.class, "facebook_40" + n);
            // nothing chosen: nothing happens
            tipo.findViewById(R.id.Layout_tipo_perfil_Button_elegir_persona_o_grupo).performClick();
            // getNextStartedActivity removes the intent it returns, so a null here also means no
            // stray intent is left to confuse the check after the radio is ticked.
            assertNull(shadowOf(tipo).getNextStartedActivity());
            ((RadioButton) tipo.findViewById(radios[n])).setChecked(true);
            tipo.findViewById(R.id.Layout_tipo_perfil_Button_elegir_persona_o_grupo).performClick();
            Intent next = shadowOf(tipo).getNextStartedActivity();
            assertEquals(screens[n].getName(), next.getComponent().getClassName());
            // The token must be forwarded under the same string-resource key that start() used to
            // pass it in.
            assertEquals("facebook_40" + n, next.getStringExtra(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH)));
            // The chooser finishes on hand-over instead of staying on the back stack under the new
            // form.
            assertTrue(tipo.isFinishing());
        }
    }

    @Test
    public void deniedLocationGoesBackToSignIn() {
        // No grant() call here, so the screen requests both location permissions itself as it
        // starts.
        Activity_Tipo_Perfil tipo = start(Activity_Tipo_Perfil.class, "facebook_410");
        ShadowActivity.PermissionsRequest request = shadowOf(tipo).getLastRequestedPermission();
        // 2 is the code the chooser requested with; the result below must carry the same code to
        // be handled.
        assertEquals(2, request.requestCode);
        // Both permissions are denied, in the order they were requested.
        tipo.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(Activity_Inicio.class.getName(), shadowOf(tipo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tipo.isFinishing());
    }

    @Test
    public void personFormRefusesEachMissingOrWrongField() {
        grant(COARSE, FINE);
        // The form validates in a fixed order and reports only the first failing field, so each
        // step below fixes one field and expects the next error: nick, age, sexuality, consistency
        // of sex and orientation, then terms.
        Activity_Registro_Persona persona = start(Activity_Registro_Persona.class, "tok-persona-mal");
        register(persona, R.id.Layout_registro_personas_Button_registrarse, string(R.string.ACTIVITY_REGISTRO_ERROR_FALTA_NICK));
        type(persona, R.id.Layout_registro_personas_EditText_nick, "Pepe");
        // 31 December eighteen years ago: not yet 18
        select(persona, R.id.Layout_registro_personas_Spinner_mi_año_nacimiento, 0);
        // Spinner positions are zero-based: month 11 is December and day 30 is the 31st.
        select(persona, R.id.Layout_registro_personas_Spinner_mi_mes_nacimiento, 11);
        select(persona, R.id.Layout_registro_personas_Spinner_mi_dia_nacimiento, 30);
        // The underage text holds a %d that the screen fills with the minimum age; the expected
        // text is built by putting 18 in its place the same way.
        register(persona, R.id.Layout_registro_personas_Button_registrarse, string(R.string.ACTIVITY_REGISTRO_ERROR_UNDERAGE).replace("%d", "18"));
        // Position 10 is an earlier year, old enough to pass, so the next check reached is the
        // missing sexuality.
        select(persona, R.id.Layout_registro_personas_Spinner_mi_año_nacimiento, 10);
        register(persona, R.id.Layout_registro_personas_Button_registrarse, string(R.string.ACTIVITY_REGISTRO_ERROR_FALTA_SEXUALIDAD));
        // Sex and orientation are now both set, but to pairs the form judges inconsistent: sex 1
        // with orientation 2 here, and sex 2 with orientation 5 below.
        select(persona, R.id.Layout_registro_personas_Spinner_mi_sexo, 1);
        select(persona, R.id.Layout_registro_personas_Spinner_mi_orientacion, 2);
        register(persona, R.id.Layout_registro_personas_Button_registrarse, string(R.string.ACTIVITY_REGISTRO_ERROR_INCONGRUENCIA_SEXUAL));
        select(persona, R.id.Layout_registro_personas_Spinner_mi_sexo, 2);
        select(persona, R.id.Layout_registro_personas_Spinner_mi_orientacion, 5);
        register(persona, R.id.Layout_registro_personas_Button_registrarse, string(R.string.ACTIVITY_REGISTRO_ERROR_INCONGRUENCIA_SEXUAL));
        // Orientation 1 with sex 2 is accepted, leaving only the unticked terms box.
        select(persona, R.id.Layout_registro_personas_Spinner_mi_orientacion, 1);
        register(persona, R.id.Layout_registro_personas_Button_registrarse, string(R.string.ACTIVITY_REGISTRO_ERROR_TERMS));
        // After refusals alone the button stays enabled; a valid tap disables it, as the next test
        // checks.
        assertTrue(persona.findViewById(R.id.Layout_registro_personas_Button_registrarse).isEnabled());
        assertNull(shadowOf(persona).getNextStartedActivity());
        // No refusal reached the backend: the insertar_persona request was never made.
        assertFalse(backend.requested("insertar_persona"));
    }

    @Test
    public void aPersonIsRegisteredAndGoesToTheFirstPhoto() throws Exception {
        grant(COARSE, FINE);
        // The device location is set before the screen starts, so the stored latitude below can be
        // checked against it.
        location(40.42, -3.70);
        Activity_Registro_Persona persona = start(Activity_Registro_Persona.class, "facebook_500");
        fillPerson(persona);
        // One tap turns the house option on; the stored tieneCasa being true shows it starts off.
        persona.findViewById(R.id.Fragment_datos_personales_LinearLayout_que_tenga_casa).performClick();
        persona.findViewById(R.id.Layout_registro_personas_Button_registrarse).performClick();
        // A valid tap disables the button, unlike the refusals in
        // personFormRefusesEachMissingOrWrongField.
        assertFalse(persona.findViewById(R.id.Layout_registro_personas_Button_registrarse).isEnabled());
        assertFirstPhotoNext(persona);

        // The profile is read back from the backend with the same token the screen was started
        // with.
        Profile stored = BackendRule.perfilApi().getProfile("facebook_500").execute();
        assertEquals("Pepe", stored.nick);
        assertEquals(Codes.PERSONA, (long) stored.tipoPerfil);
        // 10 stars, 160 and 70 are what the form sends when those controls are left untouched; 160
        // and 70 match the default labels in heightAndWeightLabelsFollowTheUnitSetting.
        assertEquals(10L, (long) stored.estrellas);
        assertEquals(160L, (long) stored.altura);
        assertEquals(70L, (long) stored.peso);
        // Latitude is a double, compared within 1e-6 of what location() set.
        assertEquals(40.42, stored.latitud, 1e-6);
        assertTrue(stored.tieneCasa);
        // the device's own id, which the sign-in's device check looks for
        assertEquals(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID), stored.deviceID);
        // A successful registration also sends the bean_logro request.
        assertTrue(backend.requested("bean_logro"));
        // The session prefs keep the token as a string, the type as an int and the stars as a
        // long; SharedPreferences throws ClassCastException when read with the wrong getter, so
        // these getters must match how the screen writes them.
        assertEquals("facebook_500", prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getString(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""));
        assertEquals(integer(R.integer.PERSONA), prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getInt(string(R.string.PERFIL_USUARIO_TIPO_PERFIL), 0));
        assertEquals(10L, prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getLong(string(R.string.PERFIL_USUARIO_ESTRELLAS), 0));
        // a straight man looks for straight women
        assertEquals(Codes.MUJER, prefs(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO).getLong(string(R.string.BUSQUEDA_SEXO_QUE_BUSCA), 0));
    }

    @Test
    public void heightAndWeightLabelsFollowTheUnitSetting() {
        grant(COARSE, FINE);
        // One row per unit setting 0, 1 and 2, with the height and weight labels before and after
        // moving the bars to 180 and 80. Worked: 160 cm is 62.99 in, shown as 5' 3"; 70 kg is
        // 154.32 lb, so 11 st 0.3 lb or 154 lb; 180 cm is 70.87 in, rounded to 5' 11"; 80 kg is
        // 176.37 lb, so 12 st 8.4 lb or 176 lb.
        String[][] expected = {{"160 cm", "70 kg", "180 cm", "80 kg"}, {"5' 3\"", "11 st 0.3 lb", "5' 11\"", "12 st 8.4 lb"}, {"5' 3\"", "154 lb", "5' 11\"", "176 lb"}};
        for (int unidades = 0; unidades < expected.length; unidades++) {
            // The unit setting is stored as a long and committed synchronously before the screen
            // starts, because the labels already show it right after start.
            prefs(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO).edit().putLong(string(R.string.PREFERENCIAS_UNIDADES), unidades).commit();
            Activity_Registro_Persona persona = start(Activity_Registro_Persona.class, "tok-unidades");
            TextView altura = persona.findViewById(R.id.Layout_registro_personas_TextView_mi_Altura_registro);
            TextView peso = persona.findViewById(R.id.Layout_registro_personas_TextView_mi_Peso_registro);
            assertEquals(expected[unidades][0], altura.getText().toString());
            assertEquals(expected[unidades][1], peso.getText().toString());
            ((RangeBar) persona.findViewById(R.id.Layout_registro_personas_RangeBar_mi_altura)).setSeekPinByValue(180);
            ((RangeBar) persona.findViewById(R.id.Layout_registro_personas_RangeBar_mi_peso)).setSeekPinByValue(80);
            // The labels follow the bars as they move, not only when the screen opens.
            assertEquals(expected[unidades][2], altura.getText().toString());
            assertEquals(expected[unidades][3], peso.getText().toString());
        }
    }

    @Test
    public void theApproximateLocationAloneIsStored() throws Exception {
        // the user allows only the approximate location
        grant(COARSE);
        // 41.39 must still reach both profiles with only the coarse permission granted.
        location(41.39, 2.17);
        Activity_Registro_Persona persona = start(Activity_Registro_Persona.class, "facebook_510");
        fillPerson(persona);
        persona.findViewById(R.id.Layout_registro_personas_Button_registrarse).performClick();
        assertFirstPhotoNext(persona);
        assertEquals(41.39, BackendRule.perfilApi().getProfile("facebook_510").execute().latitud, 1e-6);

        // The group form runs under the same coarse-only grant, so both profile kinds are shown
        // storing a location from it.
        Activity_Registro_Grupo grupo = start(Activity_Registro_Grupo.class, "facebook_511");
        fillGroup(grupo);
        grupo.findViewById(R.id.Layout_registro_grupo_Button_registrarse).performClick();
        assertFirstPhotoNext(grupo);
        assertEquals(41.39, BackendRule.perfilApi().getProfile("facebook_511").execute().latitud, 1e-6);
    }

    @Test
    public void aRegistrationTheServerDidNotTakeStaysOnTheForm() throws Exception {
        grant(COARSE, FINE);
        Activity_Registro_Persona persona = start(Activity_Registro_Persona.class, "facebook_520");
        fillPerson(persona);
        Activity_Registro_Grupo grupo = start(Activity_Registro_Grupo.class, "facebook_521");
        fillGroup(grupo);
        Activity_Registro_Pareja pareja = start(Activity_Registro_Pareja.class, "facebook_522");
        // The couple form has no fill helper, so its three fields are filled inline: name,
        // orientation position 1 and the terms box.
        type(pareja, R.id.Layout_registro_pareja_EditText_nombre_pareja, "Ana y Luis");
        select(pareja, R.id.Layout_registro_pareja_Spinner_orientacion, 1);
        ((CheckBox) pareja.findViewById(R.id.Layout_registro_pareja_CheckBox_I_Agree)).setChecked(true);
        // Each row holds the screen, its register button id and its token; because the rows are
        // Object[], the loop casts each cell.
        Object[][] forms = {{persona, R.id.Layout_registro_personas_Button_registrarse, "facebook_520"}, {grupo, R.id.Layout_registro_grupo_Button_registrarse, "facebook_521"},
                {pareja, R.id.Layout_registro_pareja_Button_registrarse, "facebook_522"}};
        for (Object[] form : forms) {
            Activity screen = (Activity) form[0];
            View button = screen.findViewById((Integer) form[1]);
            // the server can't be reached
            try (ServerSocket closed = new ServerSocket(0)) {
                // The backend URL comes from this system property, so only this attempt goes to
                // the dead port.
                System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort());
            }
            button.performClick();
            // Waits for the failing background request to finish, so its error toast exists before
            // it is checked.
            waitForTasks();
            // The real URL is restored before any assertion can throw, so the retry and any later
            // test reach the running backend.
            System.setProperty("backend.url", backend.server().url());
            assertEquals(string(R.string.ACTIVITY_REGISTRO_ERROR), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertFalse(screen.isFinishing());
            // no session is kept for a profile the server does not have
            assertEquals("", prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getString(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""));
            // a second try goes through
            assertTrue(button.isEnabled());
            // The retry reuses the filled form as it stands; nothing is entered again.
            button.performClick();
            assertFirstPhotoNext(screen);
            // The stored profile's tokenSocialauth equals the token the screen was started with,
            // which confirms the retry registered the right profile.
            assertEquals(form[2], BackendRule.perfilApi().getProfile((String) form[2]).execute().tokenSocialauth);
        }
    }

    @Test
    public void withoutConnectionEachScreenClosesForTheNoConnectionScreen() {
        grant(COARSE, FINE);
        // With no active network info, every screen started in this test sees no connection.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : List.of(Activity_Tipo_Perfil.class, Activity_Registro_Persona.class, Activity_Registro_Grupo.class, Activity_Registro_Pareja.class)) {
            Activity opened = start(screen, "facebook_530");
            assertEquals(Activity_Sin_Conexion.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
            // The screen's simple name is the failure message, so it shows which of the four did
            // not finish.
            assertTrue(screen.getSimpleName(), opened.isFinishing());
        }
    }

    @Test
    public void aGroupIsRegisteredOnceItsFormIsRight() throws Exception {
        grant(COARSE, FINE);
        // Same kind of validation chain as the person form, in the order name, sexuality,
        // consistency of sex and orientation, then terms.
        Activity_Registro_Grupo grupo = start(Activity_Registro_Grupo.class, "twitter_grupo");
        register(grupo, R.id.Layout_registro_grupo_Button_registrarse, string(R.string.ACTIVITY_REGISTRO_GRUPO_ERROR_FALTA_NOMBRE_DEL_GRUPO));
        type(grupo, R.id.Layout_registro_grupo_EditText_nombre_grupo, "Los de Vallecas");
        register(grupo, R.id.Layout_registro_grupo_Button_registrarse, string(R.string.ACTIVITY_REGISTRO_GRUPO_ERROR_FALTA_SEXUALIDAD_DEL_GRUPO));
        select(grupo, R.id.Layout_registro_grupo_Spinner_sexo_del_grupo, 2);
        // Sex position 2 with orientation 3 is refused as inconsistent; switching the sex to 1
        // below clears that error.
        select(grupo, R.id.Layout_registro_grupo_Spinner_orientacion_del_grupo, 3);
        register(grupo, R.id.Layout_registro_grupo_Button_registrarse, string(R.string.ACTIVITY_REGISTRO_GRUPO_ERROR_INCONGRUENCIA_SEXUAL_DEL_GRUPO));
        select(grupo, R.id.Layout_registro_grupo_Spinner_sexo_del_grupo, 1);
        register(grupo, R.id.Layout_registro_grupo_Button_registrarse, string(R.string.ACTIVITY_REGISTRO_ERROR_TERMS));
        // The group insert request, spelled Insertar_Grupo, was never sent while the form was
        // refused.
        assertFalse(backend.requested("Insertar_Grupo"));

        ((CheckBox) grupo.findViewById(R.id.Layout_registro_grupo_CheckBox_I_Agree)).setChecked(true);
        grupo.findViewById(R.id.Layout_registro_grupo_Button_registrarse).performClick();
        assertFirstPhotoNext(grupo);
        Profile stored = BackendRule.perfilApi().getProfile("twitter_grupo").execute();
        assertEquals(Codes.GRUPO, (long) stored.tipoPerfil);
        assertEquals("Los de Vallecas", stored.nick);
        // "Gays" of the group list is stored as GAY
        assertEquals(integer(R.integer.GAY), (long) stored.orientacion);
        // 5 and the default age bounds are what the group form sends when its count and age
        // controls are left untouched.
        assertEquals(5L, (long) stored.cuantosSon);
        assertEquals(integer(R.integer.DEFAULT_EDAD_MINIMA), (long) stored.edadMenor);
        assertEquals(integer(R.integer.DEFAULT_EDAD_MAXIMA), (long) stored.edadMayor);
        assertEquals(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID), stored.deviceID);
        assertTrue(backend.requested("bean_logro"));
        assertEquals(integer(R.integer.GRUPO), prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getInt(string(R.string.PERFIL_USUARIO_TIPO_PERFIL), 0));
        // Registration also writes the search prefs; after a group registers, this key holds the
        // long 4.
        assertEquals(4L, prefs(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO).getLong(string(R.string.BUSQUEDA_PERSONAS_QUE_BUSCA), 0));
    }

    @Test
    public void aCoupleIsRegisteredOnceItsFormIsRight() throws Exception {
        grant(COARSE, FINE);
        Activity_Registro_Pareja pareja = start(Activity_Registro_Pareja.class, "googleplus_pareja");
        register(pareja, R.id.Layout_registro_pareja_Button_registrarse, string(R.string.ACTIVITY_REGISTRO_PAREJA_ERROR_FALTA_NOMBRE_DE_LA_PAREJA));
        type(pareja, R.id.Layout_registro_pareja_EditText_nombre_pareja, "Ana y Luis");
        register(pareja, R.id.Layout_registro_pareja_Button_registrarse, string(R.string.ACTIVITY_REGISTRO_PAREJA_ERROR_FALTA_ORIENTACION));
        // Orientation position 1 is stored as Codes.HETERO below.
        select(pareja, R.id.Layout_registro_pareja_Spinner_orientacion, 1);
        register(pareja, R.id.Layout_registro_pareja_Button_registrarse, string(R.string.ACTIVITY_REGISTRO_ERROR_TERMS));
        // The couple insert request was never sent while the form was refused.
        assertFalse(backend.requested("Insertar_Pareja"));

        ((CheckBox) pareja.findViewById(R.id.Layout_registro_pareja_CheckBox_I_Agree)).setChecked(true);
        pareja.findViewById(R.id.Layout_registro_pareja_Button_registrarse).performClick();
        assertFirstPhotoNext(pareja);
        Profile stored = BackendRule.perfilApi().getProfile("googleplus_pareja").execute();
        assertEquals(Codes.PAREJA, (long) stored.tipoPerfil);
        assertEquals("Ana y Luis", stored.nick);
        assertEquals(Codes.HETERO, (long) stored.orientacion);
        assertEquals(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID), stored.deviceID);
        assertTrue(backend.requested("bean_logro"));
        assertEquals(integer(R.integer.PAREJA), prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getInt(string(R.string.PERFIL_USUARIO_TIPO_PERFIL), 0));
    }

    @Test
    public void termsAndPrivacyOpenFromTheFormAndTheMenuAndGoBackToTheRadar() {
        grant(COARSE, FINE);
        Activity_Registro_Persona persona = start(Activity_Registro_Persona.class, "tok-condiciones");
        // Tapping the terms text opens Activity_Condiciones_Uso; the recorded intent is then used
        // to build that screen for real.
        persona.findViewById(R.id.Layout_registro_personas_TextView_Terms).performClick();
        Intent terms = shadowOf(persona).getNextStartedActivity();
        assertEquals(Activity_Condiciones_Uso.class.getName(), terms.getComponent().getClassName());
        Activity_Condiciones_Uso condiciones = Robolectric.buildActivity(Activity_Condiciones_Uso.class, terms).setup().get();

        // The terms screen's menu leads to the privacy policy, and the privacy screen's menu leads
        // back to terms.
        shadowOf(condiciones).clickMenuItem(R.id.menu_politica_privacidad);
        Intent privacy = shadowOf(condiciones).getNextStartedActivity();
        assertEquals(Activity_Politica_Privacidad.class.getName(), privacy.getComponent().getClassName());
        Activity_Politica_Privacidad politica = Robolectric.buildActivity(Activity_Politica_Privacidad.class, privacy).setup().get();
        shadowOf(politica).clickMenuItem(R.id.menu_condiciones_uso);
        assertEquals(Activity_Condiciones_Uso.class.getName(), shadowOf(politica).getNextStartedActivity().getComponent().getClassName());

        // Back on either legal screen opens Activity_Principal and closes the screen, whether it
        // was reached from the form or from the menu.
        for (Activity screen : new Activity[]{politica, condiciones}) {
            screen.onBackPressed();
            assertEquals(Activity_Principal.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }

    // ------------------------------------------------------------------

    /** Starts a screen as the previous one does: with the new user's token in the extras. */
    static <T extends Activity> T start(Class<T> screen, String token) {
        // The token goes under the same resource-string key that the screens read and pass on.
        Intent intent = new Intent(context(), screen).putExtra(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), token);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Work the screen posts to the main thread while starting must finish before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Fills a person form that passes every check: a nick, an old-enough year, sex 1 with
     * orientation 1, and the terms ticked. The house option and the bars stay at their defaults.
     */
    private static void fillPerson(Activity_Registro_Persona persona) {
        type(persona, R.id.Layout_registro_personas_EditText_nick, "Pepe");
        select(persona, R.id.Layout_registro_personas_Spinner_mi_año_nacimiento, 10);
        select(persona, R.id.Layout_registro_personas_Spinner_mi_sexo, 1);
        select(persona, R.id.Layout_registro_personas_Spinner_mi_orientacion, 1);
        ((CheckBox) persona.findViewById(R.id.Layout_registro_personas_CheckBox_I_Agree)).setChecked(true);
    }

    /**
     * Fills a group form that passes every check: a name, sex 2 with orientation 1, and the terms
     * ticked.
     */
    private static void fillGroup(Activity_Registro_Grupo grupo) {
        type(grupo, R.id.Layout_registro_grupo_EditText_nombre_grupo, "Las de Gracia");
        select(grupo, R.id.Layout_registro_grupo_Spinner_sexo_del_grupo, 2);
        select(grupo, R.id.Layout_registro_grupo_Spinner_orientacion_del_grupo, 1);
        ((CheckBox) grupo.findViewById(R.id.Layout_registro_grupo_CheckBox_I_Agree)).setChecked(true);
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
    }

    /** Taps the form's button; the form refuses with the given toast. */
    private static void register(Activity form, int button, String toast) {
        // Only the toast text is checked; callers assert separately that nothing was started or
        // sent.
        form.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void assertFirstPhotoNext(Activity form) {
        // Both the next screen and the finishing flag are checked, so a form that opened the photo
        // screen but stayed open fails.
        assertEquals(Activity_Primeras_fotos.class.getName(), nextStarted(form).getComponent().getClassName());
        assertTrue(form.isFinishing());
    }
}
