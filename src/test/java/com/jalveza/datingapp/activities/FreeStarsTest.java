package com.jalveza.datingapp.activities;

import android.content.Intent;
import android.widget.TextView;

import com.app.backend.endpoints.achievement.AchievementApi;
import com.calnonex.model.achievement.Achievement;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.backend.BackendRule;

import static org.junit.Assert.assertEquals;

/** Free stars: a watched rewarded video pays its stars. */
@RunWith(RobolectricTestRunner.class)
public class FreeStarsTest extends AppTest {

    private Activity_estrellas_gratis open(String token, long stars) throws Exception {
        BackendRule.person(token, "Eva", 2, 1, "ES", 40.41, -3.70, stars);
        prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).edit()
                .putString(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), token)
                .putLong(string(R.string.PERFIL_USUARIO_ESTRELLAS), stars).apply();
        Intent intent = new Intent(context(), Activity_estrellas_gratis.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(Activity_estrellas_gratis.class, intent).setup().get();
    }

    static long serverStars(String token) throws Exception {
        return BackendRule.perfilApi().getMainProfile(token).c().estrellas;
    }

    static List<Achievement> achievements(String token) throws Exception {
        return new AchievementApi.AchievementApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                .build().getAchievement(token).c().items;
    }

    @Test
    public void aWatchedVideoPaysItsStars() throws Exception {
        Activity_estrellas_gratis screen = open("tok-free-1", 4);
        screen.findViewById(R.id.Layout_estrellas_gratis_boton).performClick();
        waitFor(() -> {
            try {
                return serverStars("tok-free-1") == 5 && !achievements("tok-free-1").isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        Achievement logged = achievements("tok-free-1").get(0);
        assertEquals(15L, (long) logged.motivo);
        assertEquals(1L, (long) logged.estrellasLogradas);
        assertEquals(5L, prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getLong(string(R.string.PERFIL_USUARIO_ESTRELLAS), 0));
        assertEquals("5", ((TextView) screen.findViewById(R.id.Drawer_TextView_Num_Estrellas)).getText().toString());
        assertEquals(String.format(string(R.string.estrellas), 1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoThatFailsToLoadSaysSoAndPaysNothing() throws Exception {
        Activity_estrellas_gratis screen = open("tok-free-2", 4);
        screen.onRewardedVideoAdFailedToLoad(3);
        assertEquals(string(R.string.ACTIVITY_MEJORAR_ERROR_DEMASIADOS_ANUNCIOS), ShadowToast.getTextOfLatestToast());
        assertEquals(4L, serverStars("tok-free-2"));
    }
}
