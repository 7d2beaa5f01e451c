/*
 * Builds the launcher activity under Robolectric in three starting states and checks where it
 * goes. With no saved session it stays put and shows an enabled sign-in button. With a saved
 * session it starts Activity_Principal and finishes. With no active network it starts
 * Activity_Sin_Conexion and finishes. Where it hands on, the test also builds the next screen from
 * the very intent it received, so that screen's setup runs with the extras the launcher passed.
 */
package com.jalveza.datingapp.activities;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the launcher as Android would. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    @Test
    public void withoutSessionTheSignInFormShows() {
        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();
        View signIn = inicio.findViewById(R.id.Layout_inicio_Button_signin);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertTrue(signIn.isEnabled());
        // A null next intent shows the launcher started nothing, so without a session the user is
        // kept on this screen.
        assertNull(shadowOf(inicio).getNextStartedActivity());
    }

    @Test
    public void withSavedSessionTheRadarOpens() throws Exception {
        user("tok-ana", "Ana", 10);
        session("tok-ana", "Ana", 10);
        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();
        Intent next = shadowOf(inicio).getNextStartedActivity();
        assertEquals(Activity_Principal.class.getName(), next.getComponent().getClassName());
        assertTrue(inicio.isFinishing());
        Robolectric.buildActivity(Activity_Principal.class, next).setup();
    }

    @Test
    public void withoutConnectionTheNoConnectionScreenShows() {
        // With the active network info set to null the launcher treats the device as offline, and
        // the assertions below rely on that.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity_Inicio inicio = Robolectric.buildActivity(Activity_Inicio.class).setup().get();
        Intent next = shadowOf(inicio).getNextStartedActivity();
        assertEquals(Activity_Sin_Conexion.class.getName(), next.getComponent().getClassName());
        assertTrue(inicio.isFinishing());
        Activity_Sin_Conexion sinConexion = Robolectric.buildActivity(Activity_Sin_Conexion.class, next).setup().get();
        assertEquals(string(R.string.ACTIVITY_SIN_CONEXION_NO_HAY_CONEXION), text(sinConexion, R.id.Layout_sin_conexion_TextView_NO_HAY_CONEXION));
        sinConexion.onBackPressed();
        assertTrue(sinConexion.isFinishing());
    }
}
