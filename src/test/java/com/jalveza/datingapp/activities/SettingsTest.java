/*
 * Robolectric tests of the settings activity, Activity_Configuracion, each seeding session and
 * preference data through AppTest helpers before building the activity. The units test loops over
 * the three spinner positions, checks the stored choice, then reads the converted labels on the
 * personal-data screen and on the search settings screen. The requests tests flip the
 * accept-requests switch and check its label, the profile preferences and the profile the backend
 * holds, once with a reachable backend and once with a port nothing listens on. The sound test
 * delivers the same chat push through the messaging service with the switch off and then on,
 * counting posted notifications.
 */
package com.jalveza.datingapp.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.Spinner;

import com.appyvet.rangebar.RangeBar;
import com.google.firebase.messaging.RemoteMessage;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.backend.BackendRule;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import static com.jalveza.datingapp.activities.MyProfileTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activity_Configuracion: units, accepting requests, chat sound. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    @Test
    public void chosenUnitsShowOnMyDataAndTheSearchAsMetricBritishOrAmerican() {
        // Uma's profile holds 70 kg and 180 cm, and the search prefs below hold 70 to 80 kg, 170
        // to 180 cm and a 40 km radius, so every expected label is one of five values.
        session("tok-cf-units", "Uma", 10).putLong(string(R.string.PERFIL_USUARIO_PESO), 70)
                .putLong(string(R.string.PERFIL_USUARIO_ALTURA), 180).apply();
        prefs(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO).edit().putInt(string(R.string.BUSQUEDA_TIPO_BUSQUEDA), integer(R.integer.PERSONA))
                .putLong(string(R.string.BUSQUEDA_PERSONAS_PESO_MINIMO), 70).putLong(string(R.string.BUSQUEDA_PERSONAS_PESO_MAXIMO), 80)
                .putLong(string(R.string.BUSQUEDA_PERSONAS_ALTURA_MINIMA), 170).putLong(string(R.string.BUSQUEDA_PERSONAS_ALTURA_MAXIMA), 180)
                .putLong(string(R.string.BUSQUEDA_RADIO), 40).apply();
        // per units: 70 kg, 180 cm, 80 kg, 170 cm and 40 km
        List<List<String>> expected = List.of(
                List.of("70 kg", "1.80 m", "80 kg", "1.70 m", "40 km"),
                List.of("11 st 0.3 lb", "5' 11\"", "12 st 8.4 lb", "5' 7\"", "24.9 mi"),
                List.of("154 lb", "5' 11\"", "176 lb", "5' 7\"", "24.9 mi"));
        // Position 0 is metric, 1 British and 2 American, matching the rows of expected. Worked:
        // 70 kg is 154.3 lb, shown as 154 lb or as 11 st 0.3 lb; 80 kg is 176.4 lb, or 12 st 8.4
        // lb; 180 cm is 70.9 in, rounded to 5' 11"; 170 cm is 66.9 in, or 5' 7"; 40 km is 24.85
        // mi, shown as 24.9 mi.
        for (int units = 0; units < 3; units++) {
            Activity_Configuracion configuracion = Robolectric.buildActivity(Activity_Configuracion.class).setup().get();
            ((Spinner) configuracion.findViewById(R.id.Layout_configuracion_Spinner_unidades)).setSelection(units);
            // Idling the main looper runs the spinner's posted selection callback, so the choice
            // is stored before it is read back.
            shadowOf(Looper.getMainLooper()).idle();
            // The choice is stored as a long equal to the spinner position; the -1 fallback
            // matches no position, so a missing write fails.
            assertEquals(units, prefs(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO).getLong(string(R.string.PREFERENCIAS_UNIDADES), -1));
            List<String> labels = expected.get(units);

            // my data: the stored values, then the pins moved
            Activity_Mi_Perfil perfil = openTab(1);
            // The stored 70 kg and 180 cm must already appear in the chosen units before any pin
            // moves.
            assertEquals(labels.get(0), text(perfil, R.id.Fragment_datos_personales_TextView_mi_Peso));
            assertEquals(labels.get(1), text(perfil, R.id.Fragment_datos_personales_TextView_mi_Altura));
            ((RangeBar) perfil.findViewById(R.id.Fragment_datos_personales_RangeBar_mi_Peso)).setSeekPinByValue(80);
            ((RangeBar) perfil.findViewById(R.id.Fragment_datos_personales_RangeBar_mi_Altura)).setSeekPinByValue(170);
            // Moving the pins to 80 and 170 must relabel through the same conversion, giving the
            // third and fourth labels.
            assertEquals(labels.get(2), text(perfil, R.id.Fragment_datos_personales_TextView_mi_Peso));
            assertEquals(labels.get(3), text(perfil, R.id.Fragment_datos_personales_TextView_mi_Altura));

            // the search settings: weight, height and radius ranges
            Activity_Configura_Radar radar = Robolectric.buildActivity(Activity_Configura_Radar.class).setup().get();
            // The search ranges reuse the same five values: minimum weight 70 and maximum height
            // 180 share labels with the stored profile, maximum weight 80 and minimum height 170
            // with the moved pins.
            assertEquals(labels.get(0), text(radar, R.id.Layout_configura_radar_de_persona_TextView_min_peso));
            assertEquals(labels.get(2), text(radar, R.id.Layout_configura_radar_de_persona_TextView_max_peso));
            assertEquals(labels.get(3), text(radar, R.id.Layout_configura_radar_de_persona_TextView_min_altura));
            assertEquals(labels.get(1), text(radar, R.id.Layout_configura_radar_de_persona_TextView_max_altura));
            assertEquals(labels.get(4), text(radar, R.id.Layout_configura_radar_de_persona_TextView_radio));
        }
    }

    @Test
    public void notAcceptingRequestsIsSavedWhereItIsReadAndSent() throws Exception {
        user("tok-cf-peticiones", "Pia", 10);
        // registration leaves ACEPTA_PETICIONES = true in the profile prefs
        session("tok-cf-peticiones", "Pia", 10).putBoolean(string(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES), true).apply();
        Activity_Configuracion configuracion = Robolectric.buildActivity(Activity_Configuracion.class).setup().get();
        SwitchCompat aceptar = configuracion.findViewById(R.id.Layout_configuracion_Switch_modo_invisible);
        // On opening, the switch mirrors the true stored in the profile prefs.
        assertTrue(aceptar.isChecked());

        aceptar.performClick();
        assertEquals(string(R.string.ACTIVITY_CONFIGURACION_MODO_INVISIBLE_off), text(configuracion, R.id.Layout_configuracion_TextView_modo_invisible));
        // The fallback is true, so this passes only if false was actually written.
        assertFalse(prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getBoolean(string(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES), true));
        // The profile update reaches the backend asynchronously; wait for the Actualizar_perfil
        // request before reading the server's copy.
        waitFor(() -> backend.requested("Actualizar_perfil"));
        assertFalse(BackendRule.perfilApi().getProfile("tok-cf-peticiones").execute().aceptaPeticiones);

        // A newly built screen must read the saved false back into the switch.
        Activity_Configuracion again = Robolectric.buildActivity(Activity_Configuracion.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.Layout_configuracion_Switch_modo_invisible)).isChecked());
    }

    @Test
    public void aRequestsChangeTheServerDidNotTakeGoesBack() throws Exception {
        user("tok-cf-sinred", "Sara", 10);
        session("tok-cf-sinred", "Sara", 10).putBoolean(string(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES), true).apply();
        Activity_Configuracion configuracion = Robolectric.buildActivity(Activity_Configuracion.class).setup().get();
        waitForTasks();
        SwitchCompat aceptar = configuracion.findViewById(R.id.Layout_configuracion_Switch_modo_invisible);
        // Binding port 0 picks a free port; closing it at once leaves a port that refuses
        // connections, so the update sent by the click fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort()); // no server there

        aceptar.performClick();
        waitForTasks();
        // After the failed update, the switch, its label and the stored preference are all back at
        // true.
        assertTrue(aceptar.isChecked());
        assertEquals(string(R.string.ACTIVITY_CONFIGURACION_MODO_INVISIBLE_on), text(configuracion, R.id.Layout_configuracion_TextView_modo_invisible));
        // The fallback is false here, so only a stored true passes.
        assertTrue(prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getBoolean(string(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES), false));
        // The real backend URL is restored so the server's copy can be read; it still holds true.
        System.setProperty("backend.url", backend.server().url());
        assertTrue(BackendRule.perfilApi().getProfile("tok-cf-sinred").execute().aceptaPeticiones);
    }

    @Test
    public void chatSoundOffSilencesTheGeneralChatNotification() {
        session("tok-cf-sonido", "Sol", 10);
        ActivityController<Activity_Configuracion> controller = Robolectric.buildActivity(Activity_Configuracion.class).setup();
        SwitchCompat sonido = controller.get().findViewById(R.id.Layout_configuracion_Switch_desactivar_sonido_chat);
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> push = Map.of("tipo", "3", "nick", "Bea", "token_socialauth_remitente", "tok-cf-bea", "que_dijo", "hola");

        sonido.performClick();
        assertEquals(string(R.string.ACTIVITY_CONFIGURACION_SONIDO_CHAT_DESACTIVADO), text(controller.get(), R.id.Layout_configuracion_TextView_desactivar_sonido_chat));
        controller.pause();
        service.onMessageReceived(new RemoteMessage(push));
        // With the sound off, the push posts no notification.
        assertEquals(0, shadowOf(notifications).size());

        controller.resume();
        sonido.performClick();
        assertEquals(string(R.string.ACTIVITY_CONFIGURACION_SONIDO_CHAT_ACTIVADO), text(controller.get(), R.id.Layout_configuracion_TextView_desactivar_sonido_chat));
        controller.pause();
        service.onMessageReceived(new RemoteMessage(push));
        // The count is cumulative, so 1 after the second delivery means the push with sound on
        // posted exactly one and the first posted none.
        assertEquals(1, shadowOf(notifications).size());
    }
}
