/*
 * Checks the navigation drawer that the app's screens share. Each row must start its screen, the
 * rate row must send feedback text, and the log-out row must clear the session. The header must
 * show the signed-in user's name, stars, and premium and vehicle flags. Both tests sign in a
 * premium user with a car through premiumWithACar, which registers a backend profile and writes
 * matching session preferences. They then tap rows through row, which opens the drawer with the
 * toolbar's navicon whenever it is closed and hands back the intent that the tap started.
 */
package com.jalveza.datingapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.EditText;

import com.calnonex.api.model.Profile;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.jalveza.datingapp.activities.ChatTest.chatIntent;
import static com.jalveza.datingapp.activities.RadarTest.person;
import static com.jalveza.datingapp.activities.RadarTest.radar;
import static standin.backend.BackendRule.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The navigation drawer: its rows open their screens and its header shows the user. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTest {

    /** A premium man with a car and 42 stars, signed in. */
    private static void premiumWithACar(String token) throws Exception {
        // The stars and the car flag are set on the Profile before register, and the session below
        // carries the same 42 stars plus the premium and car flags, so the backend and the local
        // values agree.
        Profile me = person(token, "Yo", 0);
        me.estrellas = 42L;
        me.tieneCoche = true;
        register(me);
        session(token, "Yo", 42).putBoolean(string(R.string.PERFIL_USUARIO_ES_PREMIUM), true)
                .putBoolean(string(R.string.PERFIL_USUARIO_TIENE_COCHE), true).apply();
    }

    /** Taps the drawer's row, as a finger does, and returns the screen it started (null if none). */
    private static Intent row(Activity screen, int row) {
        DrawerLayout drawer = screen.findViewById(R.id.mDrawerLayout);
        // Opening only when the drawer is closed keeps the navicon from toggling an open drawer
        // shut.
        if (!drawer.isDrawerOpen(Gravity.START)) {
            find(screen.findViewById(R.id.mToolbar), ImageButton.class).performClick(); // the navicon
            // The condition is true at once, so the call matters only for the waiting it does,
            // which lets the opened drawer settle before its rows are read.
            waitFor(() -> true);
        }
        RecyclerView rows = screen.findViewById(R.id.recyclerViewDrawer);
        // The drawer must hold exactly twelve rows, which the tests index from 0 to 11.
        assertEquals(12, rows.getChildCount());
        tap(rows, rows.getChildAt(row));
        // Returns null when the tapped row starts no activity, as the rate row does.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String opened(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void everyRowOfTheRadarsDrawerOpensItsScreen() throws Exception {
        premiumWithACar("tok-dr-yo");
        // These are the expected screens for rows 0 to 9 in order. Rows 0 and 8 both lead to
        // Activity_Principal, row 8 being help, and rows 10 and 11 are checked separately below.
        Class<?>[] screens = {Activity_Principal.class, Activity_Configura_Radar.class, Activity_Mensajes.class, Activity_Mi_Perfil.class,
                Activity_estrellas_gratis.class, Activity_Compras.class, Activity_Chat_General.class, Activity_Contest.class,
                Activity_Principal.class, Activity_Configuracion.class};
        Activity_Principal radar = radar(new Intent());
        // Every row is tapped on the same radar instance; row reopens the drawer each time if the
        // previous tap left it closed.
        for (int n = 0; n < screens.length; n++) {
            assertEquals("row " + n, screens[n].getName(), opened(row(radar, n)));
        }
        // help: the radar shows its help again
        assertTrue(prefs(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO).getBoolean(string(R.string.AYUDA_ACTIVITY_PRINCIPAL), false));

        // rate: a text sent as feedback
        assertNull(row(radar, 10));
        // Row 10 starts nothing but shows a dialog. Its EditText text is sent by the positive
        // button, and the backend is polled until a request containing that text arrives.
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        find(feedback.getWindow().getDecorView(), EditText.class).setText("Me gusta");
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> backend.requested("Me gusta"));

        // log out: the session is gone and the sign-in screen opens
        assertEquals(Activity_Inicio.class.getName(), opened(row(radar, 11)));
        // Log out leaves an empty stored token and finishes the radar as the sign-in screen opens.
        assertEquals("", prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getString(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""));
        assertTrue(radar.isFinishing());
    }

    @Test
    public void everyScreenWithTheDrawerShowsTheUserAndRoutesItsRowsOnceAfterAResume() throws Exception {
        premiumWithACar("tok-dr-todas");
        // The chat screen needs an intent naming another registered user, so that user is
        // registered before the list is built.
        register(person("tok-dr-otra", "Otra", 1));
        Object[][] screens = {{Activity_Principal.class, new Intent()}, {Activity_Configura_Radar.class, new Intent()},
                {Activity_Configuracion.class, new Intent()}, {Activity_Mensajes.class, new Intent()}, {Activity_Mi_Perfil.class, new Intent()},
                {Activity_Contest.class, new Intent()}, {Activity_Compras.class, new Intent()}, {Activity_estrellas_gratis.class, new Intent()},
                {Activity_Chat.class, chatIntent("tok-dr-otra", "Otra")}, {Activity_Chat_General.class, new Intent()}};
        // Each entry pairs one of the ten screens that carry the drawer with its start intent.
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) s[0], (Intent) s[1]).setup().pause().resume().get(); // the user comes back: onResume again
            waitFor(() -> true);
            String name = ((Class<?>) s[0]).getSimpleName();
            // Intents started during setup are dropped, so the only started activity counted below
            // is the one from the row.
            shadowOf(screen).clearNextStartedActivities();
            View header = screen.getWindow().getDecorView();
            assertEquals(name, "Yo", text(header, R.id.Drawer_TextView_Name));
            assertEquals(name, "42", text(header, R.id.Drawer_TextView_Num_Estrellas));
            // The premium and car icons are tinted accent and the motorbike icon translucent
            // white, matching the session flags written by premiumWithACar.
            assertEquals(name, context().getColor(R.color.accent), iconColour(header, R.id.Drawer_ImageView_Premium));
            assertEquals(name, context().getColor(R.color.accent), iconColour(header, R.id.Drawer_ImageView_Tienes_Coche));
            assertEquals(name, context().getColor(R.color.white_transparente), iconColour(header, R.id.Drawer_ImageView_Tienes_Moto));
            assertEquals(name, Activity_Mensajes.class.getName(), opened(row(screen, 2)));
            // A second pending intent would mean one tap reached two listeners.
            assertNull(name + ": one tap opens one screen", shadowOf(screen).getNextStartedActivity());
        }
    }
}
