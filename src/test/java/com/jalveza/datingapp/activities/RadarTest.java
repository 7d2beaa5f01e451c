/*
 * Robolectric tests of the radar, Activity_Principal, which lists the profiles the backend finds
 * around the user for the saved search, twelve cards to a page, with an options dialog per card.
 * The static helpers are shared with other test classes. person places a profile a given distance
 * north of the fixed user position, and signedIn creates and signs in the user. radar starts the
 * screen and waits for its search, while names and options read the shown cards and open a card's
 * dialog. Each test registers people and sets preferences before starting the radar, so the search
 * sees them.
 */
package com.jalveza.datingapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnonex.api.model.Profile;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.dialogs.InteractDialog;
import com.jalveza.datingapp.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendRule;
import standin.backend.Codes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.backend.BackendRule.register;

/** The radar: the profiles found with the saved search, their cards, pages and options. */
@RunWith(RobolectricTestRunner.class)
public class RadarTest extends AppTest {

    // ----- shared with SearchSettingsTest, ProfilePhotosTest and DrawerTest: the profiles around, the screen -----

    /** A man of 30 (BackendRule.profile) `km` km north of the user, with 7 stars; registered with register(). */
    static Profile person(String token, String nick, double km) {
        // Dividing by 111.195, the kilometres in one degree of latitude on a spherical Earth,
        // turns km into a latitude offset with the longitude unchanged; for example, 3 km adds
        // about 0.027 degrees. The final 7 is the star count the card shows.
        return BackendRule.profile(token, nick, Codes.HOMBRE, Codes.HETERO, "ES", LAT + km / 111.195, LON, 7);
    }

    /** The user "Yo", a man here with 7 stars, registered and signed in. */
    static void signedIn(String token, boolean premium) throws Exception {
        // The user is created in the backend and in the local session with the same nick and 7
        // stars; premium is written only to the session.
        user(token, "Yo", 7);
        session(token, "Yo", 7).putBoolean(string(R.string.PERFIL_USUARIO_ES_PREMIUM), premium).apply();
    }

    static RecyclerView cards(Activity_Principal radar) {
        return radar.findViewById(R.id.Layout_principal_RecyclerView);
    }

    /** Starts the radar as the app does and waits for its search to be shown. */
    static Activity_Principal radar(Intent intent) {
        Activity_Principal radar = Robolectric.buildActivity(Activity_Principal.class, intent).setup().get();
        // The progress bar leaving VISIBLE marks the end of the search.
        waitFor(() -> radar.findViewById(R.id.mProgressBar).getVisibility() != View.VISIBLE);
        shadowOf(radar).clearNextStartedActivities(); // the location permission request
        return radar;
    }

    static List<String> names(Activity_Principal radar) {
        List<String> names = new ArrayList<>();
        // Only the card views currently laid out are read, so this returns the nicks of the shown
        // page, in order.
        for (int i = 0; i < cards(radar).getChildCount(); i++) {
            names.add(text(cards(radar).getChildAt(i), R.id.Cardview_list_persona_TextView_nombre));
        }
        return names;
    }

    /** Taps the card of the given nick and returns the options dialog it opened. */
    static InteractDialog options(Activity_Principal radar, String nick) {
        // indexOf finds the card by nick on the current page, so that person must be on the page
        // shown. The dialog is then found by its fragment tag, interaccion.
        tap(cards(radar), cards(radar).getChildAt(names(radar).indexOf(nick)));
        InteractDialog dialog = (InteractDialog) radar.getSupportFragmentManager().findFragmentByTag("interaccion");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    // ----- the radar -----

    @Test
    public void peopleAroundShowNearestFirstTwelveCardsAPage() throws Exception {
        signedIn("tok-rd-yo", false);
        // Fourteen people at 1 to 14 km are registered out of order, so the ordering checked below
        // must come from distance and not from insertion.
        List<Integer> kms = Arrays.asList(9, 3, 14, 1, 12, 5, 7, 2, 10, 13, 4, 6, 11, 8);
        for (int km : kms) {
            Profile p = person("tok-rd-" + km, String.format("P%02d", km), km);
            // Only the nearest person, at 1 km, gets a house and a message, so the first card
            // shows both.
            if (km == 1) {
                p.tieneCasa = true;
                p.quieroDejarClaroQue = "Busco amistad";
            }
            register(p);
        }
        register(person("tok-rd-lejos", "Lejos", 60)); // beyond the radius of a non-premium user (half of 100 km)

        Activity_Principal radar = radar(new Intent());
        // Sorted nearest first and cut at twelve, the first page holds P01 to P12, and Lejos is
        // absent.
        assertEquals(Arrays.asList("P01", "P02", "P03", "P04", "P05", "P06", "P07", "P08", "P09", "P10", "P11", "P12"), names(radar));
        View first = cards(radar).getChildAt(0);
        // Age, height, weight and race are the defaults of BackendRule.profile; height goes
        // through the app's m format string with 1.80.
        assertEquals("30 años", text(first, R.id.Cardview_list_persona_TextView_edad));
        assertEquals(String.format(string(R.string.m), 1.80f), text(first, R.id.Cardview_list_persona_TextView_altura));
        assertEquals("80 kg", text(first, R.id.Cardview_list_persona_TextView_peso));
        assertEquals("Blanca", text(first, R.id.Cardview_list_persona_TextView_raza));
        assertEquals("1 km", text(first, R.id.Cardview_list_persona_TextView_distancia));
        assertEquals("7", text(first, R.id.Cardview_list_persona_TextView_estrellas));
        assertEquals("Busco amistad", text(first, R.id.Cardview_list_persona_TextView_quiero_dejar_claro));
        assertTrue(text(first, R.id.Cardview_list_persona_Last_seen).startsWith("Último acceso: "));
        // Icons are tinted accent when the feature holds and gris otherwise: P01 has a house but
        // neither a car nor premium.
        assertEquals(context().getColor(R.color.accent), iconColour(first, R.id.Cardview_list_persona_ImageView_casa));
        assertEquals(context().getColor(R.color.gris), iconColour(first, R.id.Cardview_list_persona_ImageView_coche));
        assertEquals(context().getColor(R.color.gris), iconColour(first, R.id.Cardview_list_persona_ImageView_premium));

        View previous = radar.findViewById(R.id.Layout_principal_ImageView_anterior);
        View next = radar.findViewById(R.id.Layout_principal_ImageView_siguiente);
        // Previous is hidden on the first page and next on the last, here page two with the
        // remaining P13 and P14.
        assertEquals(View.INVISIBLE, previous.getVisibility());
        next.performClick();
        assertEquals(Arrays.asList("P13", "P14"), names(radar));
        assertEquals(View.INVISIBLE, next.getVisibility());
        // Going back to page one shows all twelve again, starting at P01.
        previous.performClick();
        assertEquals("P01", names(radar).get(0));
        assertEquals(12, names(radar).size());
    }

    @Test
    public void aCardShowsTheMainPhotoFromStorage() throws Exception {
        signedIn("tok-rd-foto", false);
        register(person("tok-rd-foto-1", "ConFoto", 1));
        register(person("tok-rd-foto-2", "SinFoto", 2));
        // Only ConFoto has a main photo, slot 0, in storage.
        photo(AppUtils.getPhotoStoragePath("tok-rd-foto-1", 0), Color.RED);

        Activity_Principal radar = radar(new Intent());
        waitFor(() -> true);
        assertEquals(Color.RED, photoColour(cards(radar).getChildAt(0).findViewById(R.id.Cardview_list_persona_ImageView_usuario)));
        // The card whose profile has no stored photo reads as colour 0.
        assertEquals(0, photoColour(cards(radar).getChildAt(1).findViewById(R.id.Cardview_list_persona_ImageView_usuario)));
    }

    @Test
    public void cardsFollowTheUnitSetting() throws Exception {
        signedIn("tok-rd-uk", false);
        register(person("tok-rd-uk-1", "Uno", 10));
        // Units are set to BRITANICO before the radar starts, and the cards must follow that
        // setting.
        prefs(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO).edit()
                .putLong(string(R.string.PREFERENCIAS_UNIDADES), integer(R.integer.BRITANICO)).apply();

        View card = cards(radar(new Intent())).getChildAt(0);
        // 1.80 m is about 70.9 inches, shown as 5 feet 11. 80 kg is about 176.37 lb, which is 12
        // stone (168 lb) plus 8.4 lb. 10 km is 6.2 miles.
        assertEquals("5' 11\"", text(card, R.id.Cardview_list_persona_TextView_altura));
        assertEquals(String.format("12 st %.1f lb", 80 * 2.20462 - 12 * 14), text(card, R.id.Cardview_list_persona_TextView_peso));
        assertEquals(String.format("%.1f mi", 10 * 0.621371), text(card, R.id.Cardview_list_persona_TextView_distancia));
    }

    @Test
    public void anEmptyResultSaysSo() throws Exception {
        signedIn("tok-rd-solo", false);
        // No one is registered near this user, so the search comes back empty.
        Activity_Principal radar = radar(new Intent());
        TextView none = radar.findViewById(R.id.Layout_principal_TextView_ningun_perfil);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(string(R.string.ACTIVITY_PRINCIPAL_NO_HAY_PERFILES), none.getText().toString());
        assertEquals(0, cards(radar).getChildCount());
    }

    @Test
    public void groupsAndCouplesAreSearchedWithTheirOwnCards() throws Exception {
        signedIn("tok-rd-gp", false);
        register(person("tok-rd-gp-persona", "Persona", 2));
        // The group and the couple are inserted through their own API calls and carry an age range
        // instead of a birth date.
        Profile group = person("tok-rd-gp-grupo", "Grupo", 3);
        group.cuantosSon = 5L;
        group.edadMenor = 25L;
        group.edadMayor = 35L;
        group.fechaNacimiento = null;
        BackendRule.perfilApi().insertGroup(group).execute();
        Profile couple = person("tok-rd-gp-pareja", "Pareja", 4);
        couple.sexo = Codes.PAREJA;
        couple.edadMenor = 30L;
        couple.edadMayor = 32L;
        couple.fechaNacimiento = null;
        BackendRule.perfilApi().insertPair(couple).execute();

        // The search type is read from preferences when the radar starts, so this test changes it
        // and then starts a new radar.
        prefs(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO).edit()
                .putInt(string(R.string.BUSQUEDA_TIPO_BUSQUEDA), integer(R.integer.GRUPO)).apply();
        Activity_Principal radar = radar(new Intent());
        // Only the group is found: the person at 2 km and the couple at 4 km are excluded by type.
        assertEquals(Arrays.asList("Grupo"), names(radar));
        View card = cards(radar).getChildAt(0);
        assertEquals("25 - 35", text(card, R.id.Cardview_list_grupo_TextView_rango_edades));
        assertEquals("5", text(card, R.id.Cardview_list_grupo_TextView_num_personas));
        assertEquals("3 km", text(card, R.id.Cardview_list_grupo_TextView_distancia));
        assertEquals(View.VISIBLE, card.findViewById(R.id.Cardview_list_grupo_TextView_distancia).getVisibility());
        // The person age field also exists in the group card's view but must stay invisible, while
        // the group distance shows.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.Cardview_list_persona_TextView_edad).getVisibility());

        prefs(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO).edit()
                .putInt(string(R.string.BUSQUEDA_TIPO_BUSQUEDA), integer(R.integer.PAREJA)).apply();
        // A second radar, now searching couples, finds only Pareja.
        radar = radar(new Intent());
        assertEquals(Arrays.asList("Pareja"), names(radar));
        card = cards(radar).getChildAt(0);
        assertEquals("30 - 32", text(card, R.id.Cardview_list_pareja_TextView_rango_edades));
        assertEquals("4 km", text(card, R.id.Cardview_list_pareja_TextView_distancia));
    }

    @Test
    public void theCurrentLocationIsSavedAndSearchedFrom() throws Exception {
        signedIn("tok-rd-bcn", false);
        // Barcelonesa is placed at 41.40, 2.17, about 1.1 km (0.01 degrees of latitude) north of
        // the location the device will report.
        Profile near = person("tok-rd-bcn-1", "Barcelonesa", 0);
        near.latitud = 41.40;
        near.longitud = 2.17;
        register(near);
        // Madrileño is 1 km from the default user position and is expected to drop out once the
        // search runs from the device location.
        register(person("tok-rd-bcn-2", "Madrileño", 1));

        // Both location permissions are granted so the radar can read the device location set
        // next.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        location(41.39, 2.17);

        Activity_Principal radar = radar(new Intent());
        assertEquals(Arrays.asList("Barcelonesa"), names(radar));
        // The new latitude is saved locally as a float, hence the 0.001 tolerance, and is then
        // sent to the backend in a Guarda_location request.
        assertEquals(41.39f, prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getFloat(string(R.string.PERFIL_USUARIO_LATITUD), 0), 0.001f);
        waitFor(() -> backend.requested("Guarda_location"));
        assertEquals(41.39, BackendRule.perfilApi().getMainProfile("tok-rd-bcn").execute().latitud, 0.001);
    }

    @Test
    public void theHelpShowsUntilDontShowAgain() throws Exception {
        signedIn("tok-rd-ayuda", false);
        prefs(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO).edit().clear().apply(); // first run

        radar(new Intent());
        // The help is the latest dialog shown once the radar starts.
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // ok: only this time
        waitFor(() -> true);
        assertFalse(help.isShowing());
        // A new radar shows the help again, because OK only closed it.
        radar(new Intent());
        help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // don't show again
        waitFor(() -> true);

        // Clearing the recorded dialogs means a null latest dialog proves the third radar showed
        // none.
        ShadowDialog.reset();
        radar(new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ----- a card's options -----

    @Test
    public void viewPhotosOpensTheProfileWithItsPrivateFlagsAndBackReturnsToThePage() throws Exception {
        signedIn("tok-rd-fotos", false);
        // Thirteen people make two pages, so F13 is alone on page two and the return must restore
        // that page; only F13's photo 1 is private.
        for (int km = 1; km <= 13; km++) {
            Profile p = person("tok-rd-fotos-" + km, String.format("F%02d", km), km);
            if (km == 13) {
                p.fotosPrivadas = new ArrayList<>(java.util.Collections.nCopies(Codes.FOTOS, false));
                p.fotosPrivadas.set(1, true);
            }
            register(p);
        }
        Activity_Principal radar = radar(new Intent());
        radar.findViewById(R.id.Layout_principal_ImageView_siguiente).performClick();
        InteractDialog dialog = options(radar, "F13");
        // Ver fotos is expected to start Activity_Un_Perfil with the token, the radar as origin,
        // and the private flags as extras.
        dialog.getDialog().findViewById(R.id.Dialogo_interactuar_Button_Ver_fotos).performClick();

        Intent photos = shadowOf(radar).getNextStartedActivity();
        assertEquals(Activity_Un_Perfil.class.getName(), photos.getComponent().getClassName());
        assertEquals("tok-rd-fotos-13", photos.getStringExtra(string(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA)));
        assertEquals(integer(R.integer.VENGO_DE_PRINCIPAL), photos.getIntExtra(string(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), 0));
        assertTrue(photos.getBooleanExtra(string(R.string.PERFIL_USUARIO_FOTO_PRIVADA_1), false));
        // Read with a default of true, a false result shows that the flag for photo 0 is sent
        // explicitly as false.
        assertFalse(photos.getBooleanExtra(string(R.string.PERFIL_USUARIO_FOTO_PRIVADA_0), true));

        Activity_Un_Perfil perfil = Robolectric.buildActivity(Activity_Un_Perfil.class, photos).setup().get();
        perfil.onBackPressed();
        // Back from the photos starts the radar with an intent that restores page two, where F13
        // is the only card.
        Intent back = shadowOf(perfil).getNextStartedActivity();
        assertEquals(Activity_Principal.class.getName(), back.getComponent().getClassName());
        assertEquals(Arrays.asList("F13"), names(radar(back)));
    }

    @Test
    public void writeOpensTheChatOnlyWhenTheUserAcceptsRequests() throws Exception {
        signedIn("tok-rd-escribe", false);
        register(person("tok-rd-escribe-si", "Acepta", 1));
        Profile no = person("tok-rd-escribe-no", "NoAcepta", 2);
        // With aceptaPeticiones false, the write option must refuse with a toast and start
        // nothing.
        no.aceptaPeticiones = false;
        register(no);
        Activity_Principal radar = radar(new Intent());

        options(radar, "NoAcepta").getDialog().findViewById(R.id.Dialogo_interactuar_Button_escribir_mensaje).performClick();
        assertEquals(string(R.string.ACTIVITY_PRINCIPAL_USUARIO_NO_ACEPTA_PETICIONES), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(radar).getNextStartedActivity());

        options(radar, "Acepta").getDialog().findViewById(R.id.Dialogo_interactuar_Button_escribir_mensaje).performClick();
        // For someone who accepts requests, the chat receives the token, the nick and the radar as
        // origin.
        Intent chat = shadowOf(radar).getNextStartedActivity();
        assertEquals(Activity_Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("tok-rd-escribe-si", chat.getStringExtra(string(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA)));
        assertEquals("Acepta", chat.getStringExtra(string(R.string.NICK_DE_LA_OTRA_PERSONA)));
        assertEquals(integer(R.integer.VENGO_DE_PRINCIPAL), chat.getIntExtra(string(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), 0));
    }

    @Test
    public void reportSendsTheChosenReason() throws Exception {
        signedIn("tok-rd-denuncia", false);
        register(person("tok-rd-denunciado", "Malo", 1));
        Activity_Principal radar = radar(new Intent());

        options(radar, "Malo").getDialog().findViewById(R.id.Dialogo_interactuar_Button_denunciar).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        ListView list = find(reasons.getWindow().getDecorView(), ListView.class);
        // The reasons list holds every entry of motivos_denuncia; the item at position 2 is picked
        // before confirming.
        assertEquals(context().getResources().getStringArray(R.array.motivos_denuncia).length, list.getCount());
        shadowOf(list).performItemClick(2);
        ((AlertDialog) reasons).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(string(R.string.DIALOGO_DENUNCIAR_DENUNCIADO), ShadowToast.getTextOfLatestToast());

        waitFor(() -> backend.requested("Denunciar_usuario"));
        String report = backend.requests("Denunciar_usuario").get(0);
        // The report must carry the reason as its list position, the string 2, plus the tokens of
        // the reported user and the reporter.
        assertTrue(report, report.contains("\"causa_denuncia\":\"2\""));
        assertTrue(report, report.contains("\"token_socialauth_denunciado\":\"tok-rd-denunciado\""));
        assertTrue(report, report.contains("\"token_socialauth_denunciante\":\"tok-rd-denuncia\""));
    }
}
