/*
 * Exercises the my-profile screen's three tabs: photos, personal data and the star log. The data
 * tab shows one of three forms, person, group or couple, chosen by the session's profile type.
 * Each data test seeds a backend profile of that kind, writes a session, edits the form and saves.
 * Saving must write local preferences, send an Actualizar_perfil request that changes the backend
 * profile, and return to the radar. An orientation that contradicts the sex is refused, with
 * nothing saved or sent. The photo test goes through the change-photo dialog for privacy and a
 * gallery pick, and the star-log test checks the date format per country.
 */
package com.jalveza.datingapp.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.calnonex.api.model.Profile;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendRule;
import standin.backend.Codes;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activity_Mi_Perfil: my photos, my data (person, group, couple) and my stars. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest extends AppTest {

    /** Opens my profile and taps the tab at the given position. */
    static Activity_Mi_Perfil openTab(int tab) {
        // setup() runs create through resume, so the tab layout exists before a tab is clicked.
        Activity_Mi_Perfil perfil = Robolectric.buildActivity(Activity_Mi_Perfil.class).setup().get();
        ((ViewGroup) perfil.findViewById(R.id.Layout_mi_perfil_TabLayout)).getChildAt(tab).performClick();
        // Idling runs the tab switch, so the chosen tab's fragment views can be found afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        return perfil;
    }

    static Profile backendProfile(String token) throws Exception {
        return BackendRule.perfilApi().getProfile(token).execute();
    }

    @Test
    public void personChangesHerDataAndSavesIt() throws Exception {
        BackendRule.person("tok-mp-ana", "Ana", Codes.MUJER, Codes.HETERO, "ES", LAT, LON, 10);
        // The backend profile and the session agree on the sex. Weight 60 and height 165 are
        // starting values, changed to 62 and 170 below.
        session("tok-mp-ana", "Ana", 10).putLong(string(R.string.PERFIL_USUARIO_SEXO), Codes.MUJER)
                .putLong(string(R.string.PERFIL_USUARIO_PESO), 60).putLong(string(R.string.PERFIL_USUARIO_ALTURA), 165).apply();
        Activity_Mi_Perfil perfil = openTab(1);

        // three tabs, the drawer icon on a phone
        ViewGroup tabs = perfil.findViewById(R.id.Layout_mi_perfil_TabLayout);
        // Exactly three tabs; tab 1 is the data tab.
        assertEquals(3, tabs.getChildCount());
        assertEquals(string(R.string.ACTIVITY_MI_PERFIL_TAB_TUS_DATOS), ((TextView) tabs.getChildAt(1)).getText().toString());
        // Checks the home-as-up bit in the action bar's display options.
        assertTrue((perfil.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        assertEquals("Ana", text(perfil, R.id.Fragment_datos_personales_EditText_nick));
        ((EditText) perfil.findViewById(R.id.Fragment_datos_personales_EditText_nick)).setText("Anita");
        ((Spinner) perfil.findViewById(R.id.Fragment_datos_personales_Spinner_cambiar_mi_orientacion)).setSelection(1);
        ((RangeBar) perfil.findViewById(R.id.Fragment_datos_personales_RangeBar_mi_Peso)).setSeekPinByValue(62);
        ((RangeBar) perfil.findViewById(R.id.Fragment_datos_personales_RangeBar_mi_Altura)).setSeekPinByValue(170);
        // Each tap toggles one flag, so house and motorbike go on while the car flag stays off.
        perfil.findViewById(R.id.Fragment_datos_personales_LinearLayout_que_tenga_casa).performClick();
        perfil.findViewById(R.id.Fragment_datos_personales_LinearLayout_que_tenga_moto).performClick();
        ((EditText) perfil.findViewById(R.id.Fragment_datos_personales_Edittext_quiero_dejar_claro)).setText("Solo amistad");
        // Preferences are read right after the click, while the backend is polled for the request
        // below.
        perfil.findViewById(R.id.Fragment_datos_personales_Button_actualizar_datos_personales).performClick();

        SharedPreferences saved = prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO);
        assertEquals("Anita", saved.getString(string(R.string.PERFIL_USUARIO_NICK), ""));
        // Spinner position 1 is stored as the LESBIANA code for this woman.
        assertEquals(integer(R.integer.LESBIANA), saved.getLong(string(R.string.PERFIL_USUARIO_ORIENTACION), 0));
        assertEquals(62, saved.getLong(string(R.string.PERFIL_USUARIO_PESO), 0));
        assertEquals(170, saved.getLong(string(R.string.PERFIL_USUARIO_ALTURA), 0));
        assertTrue(saved.getBoolean(string(R.string.PERFIL_USUARIO_TIENE_CASA), false));
        assertTrue(saved.getBoolean(string(R.string.PERFIL_USUARIO_TIENE_MOTO), false));
        // The default of true makes this pass only if false was actually stored.
        assertFalse(saved.getBoolean(string(R.string.PERFIL_USUARIO_TIENE_COCHE), true));
        assertEquals(Activity_Principal.class.getName(), shadowOf(perfil).getNextStartedActivity().getComponent().getClassName());
        assertTrue(perfil.isFinishing());

        // The backend update is asynchronous, so the request is awaited before the profile is read
        // back.
        waitFor(() -> backend.requested("Actualizar_perfil"));
        Profile p = backendProfile("tok-mp-ana");
        assertEquals("Anita", p.nick);
        assertEquals(Long.valueOf(integer(R.integer.LESBIANA)), p.orientacion);
        assertEquals(Long.valueOf(62), p.peso);
        assertEquals(Long.valueOf(170), p.altura);
        assertTrue(p.tieneCasa && p.tieneMoto && !p.tieneCoche);
        assertEquals("Solo amistad", p.quieroDejarClaroQue);
    }

    @Test
    public void orientationThatContradictsSexIsRefused() {
        // Only a session is written; no backend profile is created for this user.
        session("tok-mp-eva", "Eva", 10).putLong(string(R.string.PERFIL_USUARIO_SEXO), Codes.MUJER).apply();
        Activity_Mi_Perfil perfil = openTab(1);
        // a woman picks "Gay" (code 5, position 4)
        ((Spinner) perfil.findViewById(R.id.Fragment_datos_personales_Spinner_cambiar_mi_orientacion)).setSelection(4);
        perfil.findViewById(R.id.Fragment_datos_personales_Button_actualizar_datos_personales).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(string(R.string.ACTIVITY_REGISTRO_ERROR_INCONGRUENCIA_SEXUAL), ShadowToast.getTextOfLatestToast());
        // The stored orientation still reads HETERO, so the refused choice was not written.
        assertEquals(Codes.HETERO, prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getLong(string(R.string.PERFIL_USUARIO_ORIENTACION), 0));
        assertNull(shadowOf(perfil).getNextStartedActivity());
        assertFalse(perfil.isFinishing());
        // Every recorded request is scanned, because none may have been sent.
        assertTrue(backend.server().requests().stream().noneMatch(r -> r.contains("Actualizar_perfil")));
    }

    @Test
    public void groupChangesItsDataAndSavesIt() throws Exception {
        // The group profile is created through insertGroup, and profile type GRUPO in the session
        // selects the group form, which starts with five members.
        BackendRule.perfilApi().insertGroup(BackendRule.profile("tok-mp-grupo", "Los cinco", Codes.HOMBRE, Codes.HETERO, "ES", LAT, LON, 10)).execute();
        session("tok-mp-grupo", "Los cinco", 10).putInt(string(R.string.PERFIL_USUARIO_TIPO_PERFIL), integer(R.integer.GRUPO))
                .putLong(string(R.string.PERFIL_USUARIO_CUANTOS_SON), 5).apply();
        Activity_Mi_Perfil perfil = openTab(1);
        assertEquals("Los cinco", text(perfil, R.id.Fragment_datos_grupales_EditText_nombre_grupo));

        ((EditText) perfil.findViewById(R.id.Fragment_datos_grupales_EditText_nombre_grupo)).setText("Los siete");
        ((RangeBar) perfil.findViewById(R.id.Fragment_datos_grupales_RangeBar_cuantos_sois)).setSeekPinByValue(7);
        ((RangeBar) perfil.findViewById(R.id.Fragment_datos_grupales_RangeBar_edad)).setRangePinsByValue(25, 40);
        // The labels follow the range bars at once, before anything is saved.
        assertEquals("7", text(perfil, R.id.Fragment_datos_grupales_TextView_registro_num_cuantos_sois));
        assertEquals("25", text(perfil, R.id.Fragment_datos_grupales_TextView_min_edad));
        perfil.findViewById(R.id.Fragment_datos_grupales_Button_actualizar_datos_grupales).performClick();

        SharedPreferences saved = prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO);
        assertEquals("Los siete", saved.getString(string(R.string.PERFIL_USUARIO_NICK), ""));
        assertEquals(7, saved.getLong(string(R.string.PERFIL_USUARIO_CUANTOS_SON), 0));
        // Only the upper age is checked in preferences here; the lower age of 25 is checked on the
        // backend.
        assertEquals(40, saved.getLong(string(R.string.PERFIL_USUARIO_EDAD_MAYOR), 0));
        assertEquals(Activity_Principal.class.getName(), shadowOf(perfil).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> backend.requested("Actualizar_perfil"));
        Profile p = backendProfile("tok-mp-grupo");
        assertEquals("Los siete", p.nick);
        assertEquals(Long.valueOf(7), p.cuantosSon);
        assertEquals(Long.valueOf(25), p.edadMenor);
        assertEquals(Long.valueOf(40), p.edadMayor);
    }

    @Test
    public void coupleChangesItsDataAndSavesIt() throws Exception {
        // insertPair creates the couple profile, and profile type PAREJA in the session selects
        // the couple form.
        BackendRule.perfilApi().insertPair(BackendRule.profile("tok-mp-pareja", "Luz y Sol", Codes.PAREJA, Codes.HETERO, "ES", LAT, LON, 10)).execute();
        session("tok-mp-pareja", "Luz y Sol", 10).putInt(string(R.string.PERFIL_USUARIO_TIPO_PERFIL), integer(R.integer.PAREJA)).apply();
        Activity_Mi_Perfil perfil = openTab(1);
        assertEquals("Luz y Sol", text(perfil, R.id.Fragment_datos_parejiles_EditText_nombre_pareja));

        ((EditText) perfil.findViewById(R.id.Fragment_datos_parejiles_EditText_nombre_pareja)).setText("Sol y Luz");
        ((RangeBar) perfil.findViewById(R.id.Fragment_datos_parejiles_RangeBar_edad)).setRangePinsByValue(30, 45);
        // One tap switches the car flag on, while house and motorbike stay off.
        perfil.findViewById(R.id.Fragment_datos_parejiles_LinearLayout_que_tenga_coche).performClick();
        ((EditText) perfil.findViewById(R.id.Fragment_datos_parejiles_EditText_quiero_dejar_claro)).setText("Viajamos");
        perfil.findViewById(R.id.Fragment_datos_parejiles_Button_actualizar_datos_parejiles).performClick();

        SharedPreferences saved = prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO);
        assertEquals("Sol y Luz", saved.getString(string(R.string.PERFIL_USUARIO_NICK), ""));
        assertEquals(30, saved.getLong(string(R.string.PERFIL_USUARIO_EDAD_MENOR), 0));
        assertTrue(saved.getBoolean(string(R.string.PERFIL_USUARIO_TIENE_COCHE), false));
        assertEquals(Activity_Principal.class.getName(), shadowOf(perfil).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> backend.requested("Actualizar_perfil"));
        Profile p = backendProfile("tok-mp-pareja");
        assertEquals("Sol y Luz", p.nick);
        assertEquals(Long.valueOf(30), p.edadMenor);
        assertEquals(Long.valueOf(45), p.edadMayor);
        assertTrue(p.tieneCoche && !p.tieneCasa && !p.tieneMoto);
        assertEquals("Viajamos", p.quieroDejarClaroQue);
    }

    @Test
    public void premiumUserChangesAPhotoAndMakesItPrivate() throws Exception {
        File storage = storage();
        user("tok-mp-foto", "Foto", 10);
        session("tok-mp-foto", "Foto", 10).putBoolean(string(R.string.PERFIL_USUARIO_ES_PREMIUM), true).apply();
        // The controller is kept so the activity can be paused and resumed after the gallery pick.
        ActivityController<Activity_Mi_Perfil> controller = Robolectric.buildActivity(Activity_Mi_Perfil.class).setup();
        Activity_Mi_Perfil perfil = controller.get();
        ViewGroup grid = perfil.findViewById(R.id.Fragment_fotos_RecyclerView);
        // A premium user's grid shows NUM_MAX_FOTOS_PREMIUM slots.
        assertEquals(perfil.getResources().getInteger(R.integer.NUM_MAX_FOTOS_PREMIUM), grid.getChildCount());

        // Tapping slot 2 opens the change-photo dialog fragment, which is then found by its tag.
        tap(grid, grid.getChildAt(2));
        Fragment dialog = perfil.getFragmentManager().findFragmentByTag("cambiar_foto");
        assertNotNull(dialog);

        // private: saved, sent, and the key shows on that photo only
        dialog.getView().findViewById(R.id.Dialogo_cambiar_foto_Switch_privada).performClick();
        // The privacy flag is stored per slot, here under the key for photo 2.
        assertTrue(prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getBoolean(string(R.string.PERFIL_USUARIO_FOTO_PRIVADA_2), false));
        // The grid is looked up again after the change before the key icons are read.
        grid = perfil.findViewById(R.id.Fragment_fotos_RecyclerView);
        assertNotNull(((ImageView) grid.getChildAt(2).findViewById(R.id.ImageView_llavecita)).getDrawable());
        assertNull(((ImageView) grid.getChildAt(1).findViewById(R.id.ImageView_llavecita)).getDrawable());
        waitFor(() -> backend.requested("Actualizar_perfil"));
        // The backend keeps one privacy flag per photo index: index 2 is now true and index 0
        // stays false.
        List<Boolean> privadas = BackendRule.perfilApi().getPrivatePhotos("tok-mp-foto").execute().fotosPrivadas;
        assertEquals(Boolean.TRUE, privadas.get(2));
        assertEquals(Boolean.FALSE, privadas.get(0));

        // a picture from the gallery becomes photo 2, here and in storage with its thumbnail
        File picked = picture(files.newFile("picked.jpg"), Color.YELLOW);
        dialog.getView().findViewById(R.id.Dialogo_cambiar_foto_Button_galeria).performClick();
        Intent pick = shadowOf(perfil).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(perfil).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        // The pick is saved locally as token_2.jpg and uploaded with a _thumb copy into the
        // token's storage folder.
        assertTrue(new File(perfil.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "tok-mp-foto_2.jpg").isFile());
        assertTrue(new File(storage, "tok-mp-foto/tok-mp-foto_2.jpg").isFile());
        assertTrue(new File(storage, "tok-mp-foto/tok-mp-foto_2_thumb.jpg").isFile());
        // back from the gallery the dialog closes and the grid shows the new photo
        controller.pause().resume();
        // After the resume the dialog fragment is gone.
        assertNull(perfil.getFragmentManager().findFragmentByTag("cambiar_foto"));
        grid = perfil.findViewById(R.id.Fragment_fotos_RecyclerView);
        assertTrue(((ImageView) grid.getChildAt(2).findViewById(R.id.ImageView_mi_foto)).getDrawable() instanceof BitmapDrawable);
        // Slot 1 was never given a photo, so it shows no bitmap.
        assertFalse(((ImageView) grid.getChildAt(1).findViewById(R.id.ImageView_mi_foto)).getDrawable() instanceof BitmapDrawable);
    }

    /** The rows the table shows below its header, as text per column. */
    static List<List<String>> rows(Activity activity) {
        TableLayout table = activity.findViewById(R.id.Fragment_logros_TableLayout_logros);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Children that are not TableRows are skipped.
            if (table.getChildAt(i) instanceof TableRow) {
                TableRow row = (TableRow) table.getChildAt(i);
                List<String> cells = new ArrayList<>();
                for (int c = 0; c < row.getChildCount(); c++) {
                    // Each cell is cast to TextView, so any other kind of view in a row would
                    // throw ClassCastException.
                    cells.add(((TextView) row.getChildAt(c)).getText().toString());
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    @Test
    public void starsTabShowsTheAchievementLogInTheCountrysDateOrder() throws Exception {
        user("tok-mp-logros", "Leo", 10);
        // The log gets a sign-up entry of 10 stars, then a -3 entry after the balance is lowered
        // by 3, so the running totals read 10 and then 7.
        BackendRule.achievement("tok-mp-logros", Codes.MOTIVO_SIGNED_UP, 10);
        BackendRule.perfilApi().updateStars("tok-mp-logros", -3).execute();
        BackendRule.achievement("tok-mp-logros", Codes.MOTIVO_DENUNCIA, -3);

        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. Both entries were logged today, so today's
        // date is the one expected.
        int d = today.get(Calendar.DAY_OF_MONTH), m = today.get(Calendar.MONTH) + 1, y = today.get(Calendar.YEAR);
        // Numbers are unpadded: day 5 of month 3 gives 5/3/y for ES, 3/5/y for US, and y年/3月/5日
        // for JP.
        String[][] orders = {{"ES", d + "/" + m + "/" + y}, {"US", m + "/" + d + "/" + y}, {"JP", y + "年/" + m + "月/" + d + "日"}};
        for (String[] order : orders) {
            // Each pass rewrites the country in the session and opens a fresh activity, so the
            // table is built for that country.
            session("tok-mp-logros", "Leo", 10).putString(string(R.string.PERFIL_USUARIO_PAIS), order[0]).apply();
            Activity_Mi_Perfil perfil = openTab(2);
            // The table fills asynchronously, and waiting for two rows covers both entries.
            waitFor(() -> rows(perfil).size() >= 2);
            List<List<String>> rows = rows(perfil);
            // The last two rows are compared so that any rows above them do not matter. The
            // columns are date, reason text, stars won and running total.
            assertEquals(order[0], List.of(order[1], string(R.string.MOTIVO_SIGNED_UP), "10", "10"), rows.get(rows.size() - 2));
            assertEquals(order[0], List.of(order[1], string(R.string.MOTIVO_DENUNCIA), "-3", "7"), rows.get(rows.size() - 1));
        }
    }
}
