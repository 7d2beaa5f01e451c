/*
 * Checks that Activity_Configura_Radar writes the chosen search to the search shared preferences
 * and that the radar started from it filters by that search. The signed-in user and the other
 * profiles come from RadarTest's signedIn and person helpers and reach the backend through
 * register. The radar's list is read through RadarTest.radar and names. Each settings() call
 * builds a fresh screen, so reopening reads back what the previous one saved. The last test
 * follows the radius into Activity_Localizacion, whose map draws a circle of the saved radius once
 * the fine location permission is granted.
 */
package com.jalveza.datingapp.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.appyvet.rangebar.RangeBar;
import com.calnonex.api.model.Profile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static com.jalveza.datingapp.activities.RadarTest.names;
import static com.jalveza.datingapp.activities.RadarTest.person;
import static com.jalveza.datingapp.activities.RadarTest.radar;
import static com.jalveza.datingapp.activities.RadarTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.backend.BackendRule.register;
import static standin.backend.Codes.HOMBRE;
import static standin.backend.Codes.MUJER;
import static standin.backend.Codes.PAREJA;

/** The search settings (Activity_Configura_Radar) and the map of the search radius. */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingsTest extends AppTest {

    /**
     * A new screen on each call, with no extras, so anything it shows at start comes from what was
     * saved before.
     */
    private static Activity_Configura_Radar settings() {
        return Robolectric.buildActivity(Activity_Configura_Radar.class).setup().get();
    }

    private static SharedPreferences search() {
        return prefs(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO);
    }

    /**
     * The -1 default tells a missing key apart from a saved 0.
     */
    private static long saved(int key) {
        return search().getLong(string(key), -1);
    }

    /** Unticks the races at the given positions in the races' multi-choice dialog. */
    private static void untickRaces(Activity_Configura_Radar settings, int... races) {
        // Tapping the races spinner opens the multi-choice dialog.
        settings.findViewById(R.id.Layout_configura_radar_de_persona_Spinner_razas).performClick();
        waitFor(() -> true); // the list is laid out with every race ticked
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each click toggles a position, so a position listed twice would be ticked again.
        for (int race : races) {
            shadowOf(dialog.getListView()).performItemClick(race);
        }
        // The positive button applies the ticks to the spinner.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    private static Intent started(android.app.Activity activity, Class<?> screen) {
        // The intent is returned so a caller can build the next screen from it; the assert fails
        // first if the wrong screen was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aPersonSearchIsSavedAndTheRadarShowsIt() throws Exception {
        // signedIn is given true here; the test that passes false shows the limits that apply
        // otherwise.
        signedIn("tok-cr-yo", true);
        Profile ana = person("tok-cr-ana", "Ana", 5);
        Profile bea = person("tok-cr-bea", "Bea", 6);               // no house
        Profile carlos = person("tok-cr-carlos", "Carlos", 7);      // a man
        Profile dora = person("tok-cr-dora", "Dora", 8);            // another race
        Profile eva = person("tok-cr-eva", "Eva", 9);               // 50 years old
        Profile fay = person("tok-cr-fay", "Fay", 30);              // beyond 20 km
        // Every woman gets a house except Bea. Carlos is kept out of this loop so his sex stays as
        // person() set it, and he gets a house below, so only his sex rules him out.
        for (Profile p : Arrays.asList(ana, bea, dora, eva, fay)) {
            p.sexo = MUJER;
            p.tieneCasa = p != bea;
        }
        carlos.tieneCasa = true;
        dora.raza = 1L;
        // 50L makes the product long: 50*366*24*3600*1000 is about 1.58e12, past int range. The
        // 366-day years keep Eva older than 50 whatever the leap days.
        eva.fechaNacimiento = System.currentTimeMillis() - 50L * 366 * 24 * 3600 * 1000;
        for (Profile p : Arrays.asList(ana, bea, carlos, dora, eva, fay)) {
            // All six reach the backend before the settings screen opens.
            register(p);
        }

        Activity_Configura_Radar settings = settings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.Layout_configura_radar_CardView_Busca_Personas).getVisibility());
        ((Spinner) settings.findViewById(R.id.Layout_configura_radar_de_persona_spinner_que_busca)).setSelection(0); // a woman, hetero
        // Positions 1 to races-1 are unticked, leaving only position 0, which the spinner then
        // shows as its label.
        int races = context().getResources().getStringArray(R.array.razas).length;
        int[] others = new int[races - 1];
        for (int i = 1; i < races; i++) {
            others[i - 1] = i;
        }
        untickRaces(settings, others);
        assertEquals("Blanca", text(settings, R.id.Layout_configura_radar_de_persona_Spinner_razas));
        ((RangeBar) settings.findViewById(R.id.Layout_configura_radar_de_persona_RangeBar_edad)).setRangePinsByValue(25, 40);
        ((RangeBar) settings.findViewById(R.id.Layout_configura_radar_de_persona_RangeBar_altura)).setRangePinsByValue(170, 190);
        ((RangeBar) settings.findViewById(R.id.Layout_configura_radar_de_persona_RangeBar_radio)).setSeekPinByValue(20);
        assertEquals("20 km", text(settings, R.id.Layout_configura_radar_de_persona_TextView_radio));
        // Turns the house filter on; the check after reopening shows it was saved as true.
        settings.findViewById(R.id.Layout_configura_radar_de_persona_ImageView_que_tenga_casa).performClick();
        settings.findViewById(R.id.Layout_configura_radar_de_persona_Button_actualizar_configuracion_radar).performClick();

        // The ✓ button returns to Activity_Principal with an intent that the radar is then built
        // from.
        Intent next = started(settings, Activity_Principal.class);
        assertTrue(settings.isFinishing());
        assertEquals(integer(R.integer.PERSONA), search().getInt(string(R.string.BUSQUEDA_TIPO_BUSQUEDA), 0));
        // Races are saved as a string set of positions; only "0" is left.
        assertEquals(new HashSet<>(Collections.singletonList("0")), search().getStringSet(string(R.string.BUSQUEDA_PERSONAS_RAZA), null));
        assertEquals(20, saved(R.string.BUSQUEDA_RADIO));
        assertEquals(170, saved(R.string.BUSQUEDA_PERSONAS_ALTURA_MINIMA));
        assertEquals(40, saved(R.string.BUSQUEDA_EDAD_MAXIMA));
        // Only Ana passes: Bea has no house, Carlos is a man, Dora has race 1, Eva is over the
        // maximum age of 40, and Fay is beyond 20 km.
        assertEquals(Arrays.asList("Ana"), names(radar(next)));

        // reopened, only the saved race is ticked, the house filter is still on and ✓ keeps it
        Activity_Configura_Radar reopened = settings();
        assertEquals("Blanca", text(reopened, R.id.Layout_configura_radar_de_persona_Spinner_razas));
        // Saving again without touching the house toggle keeps it true, so the reopened screen
        // shows it on.
        reopened.findViewById(R.id.Layout_configura_radar_de_persona_Button_actualizar_configuracion_radar).performClick();
        assertTrue(search().getBoolean(string(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_CASA), false));
    }

    @Test
    public void atLeastOneRaceIsNeeded() throws Exception {
        signedIn("tok-cr-razas", true);
        Activity_Configura_Radar settings = settings();
        int races = context().getResources().getStringArray(R.array.razas).length;
        // Every position from 0 to races-1 is unticked, leaving none.
        int[] all = new int[races];
        for (int i = 0; i < races; i++) {
            all[i] = i;
        }
        untickRaces(settings, all);
        settings.findViewById(R.id.Layout_configura_radar_de_persona_Button_actualizar_configuracion_radar).performClick();
        // The screen refuses with a toast and neither starts the radar nor finishes.
        assertEquals(string(R.string.ACTIVITY_CONFIGURA_RADAR_AL_MENOS_1_RAZA), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void withoutPremiumTheRadiusIsHalvedAndPossessionsCannotBeAsked() throws Exception {
        signedIn("tok-cr-gratis", false);
        Activity_Configura_Radar settings = settings();
        RangeBar radius = settings.findViewById(R.id.Layout_configura_radar_de_persona_RangeBar_radio);
        // On this account a request for 100 puts the pin at 50, and 50 is what ✓ saves.
        radius.setSeekPinByValue(100);
        assertEquals("50", radius.getRightPinValue());
        // The possession filters are disabled, so they can't be turned on.
        assertFalse(settings.findViewById(R.id.Layout_configura_radar_de_persona_ImageView_que_tenga_casa).isEnabled());
        assertFalse(settings.findViewById(R.id.Layout_configura_radar_de_pareja_ImageView_que_tenga_moto).isEnabled());
        settings.findViewById(R.id.Layout_configura_radar_de_persona_Button_actualizar_configuracion_radar).performClick();
        assertEquals(50, saved(R.string.BUSQUEDA_RADIO));
        // A default of true in this read proves the key was written as false, not just left
        // absent.
        assertFalse(search().getBoolean(string(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_CASA), true));
    }

    @Test
    public void groupAndCoupleCardsSaveTheirSearch() throws Exception {
        signedIn("tok-cr-grupos", true);
        Activity_Configura_Radar settings = settings();
        ((RadioButton) settings.findViewById(R.id.Layout_configura_radar_RadioButton_un_grupo)).setChecked(true);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.Layout_configura_radar_CardView_Busca_Grupos).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.Layout_configura_radar_CardView_Busca_Personas).getVisibility());
        ((Spinner) settings.findViewById(R.id.Layout_configura_radar_de_grupo_spinner_que_busca)).setSelection(2); // men, gay
        ((RangeBar) settings.findViewById(R.id.Layout_configura_radar_de_grupo_RangeBar_num_personas)).setRangePinsByValue(4, 8);
        // The group card has its own ✓ button.
        settings.findViewById(R.id.Layout_configura_radar_de_grupo_Button_actualizar_configuracion_radar).performClick();
        started(settings, Activity_Principal.class);
        assertEquals(integer(R.integer.GRUPO), search().getInt(string(R.string.BUSQUEDA_TIPO_BUSQUEDA), 0));
        // Spinner position 2 saves HOMBRE as the sex and GAY as the orientation.
        assertEquals(HOMBRE, saved(R.string.BUSQUEDA_SEXO_QUE_BUSCA));
        assertEquals(integer(R.integer.GAY), saved(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA));
        assertEquals(4, saved(R.string.BUSQUEDA_GRUPOS_NUM_MINIMO_PERSONAS));
        assertEquals(8, saved(R.string.BUSQUEDA_GRUPOS_NUM_MAXIMO_PERSONAS));

        // the card shown again next time; Back saves the couple card as its ✓ does
        settings = settings();
        // The search type is saved, so the reopened screen checks the group radio again.
        assertTrue(((RadioButton) settings.findViewById(R.id.Layout_configura_radar_RadioButton_un_grupo)).isChecked());
        ((RadioButton) settings.findViewById(R.id.Layout_configura_radar_RadioButton_una_pareja)).setChecked(true);
        ((Spinner) settings.findViewById(R.id.Layout_configura_radar_de_Pareja_spinner_que_busca)).setSelection(2); // lesbian couples
        settings.findViewById(R.id.Layout_configura_radar_de_pareja_ImageView_que_tenga_coche).performClick();
        // Back saves the couple card as ✓ does, then opens Activity_Principal.
        settings.onBackPressed();
        started(settings, Activity_Principal.class);
        assertEquals(integer(R.integer.PAREJA), search().getInt(string(R.string.BUSQUEDA_TIPO_BUSQUEDA), 0));
        // Couple searches store PAREJA in the sex key.
        assertEquals(PAREJA, saved(R.string.BUSQUEDA_SEXO_QUE_BUSCA));
        assertEquals(integer(R.integer.LESBIANA), saved(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA));
        assertTrue(search().getBoolean(string(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_COCHE), false));
        // Back on a fresh screen saves whatever the screen loaded, so the key would turn false if
        // the car toggle were not restored.
        settings().onBackPressed(); // reopened, the couple card keeps its car filter
        assertTrue(search().getBoolean(string(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_COCHE), false));
    }

    @Test
    public void theMapShowsTheSavedRadiusAroundTheUser() throws Exception {
        signedIn("tok-cr-mapa", true);
        Activity_Configura_Radar settings = settings();
        ((RangeBar) settings.findViewById(R.id.Layout_configura_radar_de_persona_RangeBar_radio)).setSeekPinByValue(30);
        // The radius check saves 30 and opens the map screen.
        settings.findViewById(R.id.Layout_configura_radar_de_persona_ImageView_check_radio).performClick();
        Intent map = started(settings, Activity_Localizacion.class);
        assertEquals(30, saved(R.string.BUSQUEDA_RADIO));

        // without the location permission it is asked for; once granted the circle is drawn
        Activity_Localizacion location = Robolectric.buildActivity(Activity_Localizacion.class, map).setup().get();
        // A one-cell array, because the lambda can only capture effectively final locals but still
        // has to hand the map back.
        GoogleMap[] shown = new GoogleMap[1];
        ((MapFragment) location.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
        // getMapAsync delivers the map later, so the test waits until the callback has run.
        waitFor(() -> shown[0] != null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(location).getLastRequestedPermission().requestedPermissions[0]);
        // No circle is drawn while the permission is missing.
        assertTrue(shown[0].circles.isEmpty());
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission result is delivered by hand with request code 1 and a granted answer.
        location.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> !shown[0].circles.isEmpty());

        com.google.android.gms.maps.model.CircleOptions circle = shown[0].circles.get(0);
        // 30 on the bar becomes 30 × 1000 = 30000, the circle radius in metres.
        assertEquals(30000.0, circle.getRadius(), 0.1);
        assertEquals(context().getColor(R.color.gris_transparente), circle.getFillColor());
        // The circle's center and the camera are both on the user's LAT; the float cast and the
        // 0.0001 tolerance allow for rounding.
        assertEquals((float) LAT, circle.getCenter().latitude, 0.0001);
        assertEquals((float) LAT, shown[0].cameraTarget.latitude, 0.0001);
        assertTrue(shown[0].isMyLocationEnabled());

        // Back from the map returns to the settings screen.
        location.onBackPressed();
        started(location, Activity_Configura_Radar.class);
    }
}
