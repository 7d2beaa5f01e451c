/*
 * Opens the free-stars screen from the drawer for a user seeded with a given star count, and
 * checks both rewarded-video outcomes. A watched video must add its reward to the backend balance,
 * log an achievement, and update the saved count, the drawer and the toast. A video that fails to
 * load must show an error toast and leave the balance as it was.
 */
package com.jalveza.datingapp.activities;

import com.calnonex.model.achievement.Achievement;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static standin.backend.BackendRule.achievements;
import static standin.backend.BackendRule.stars;

/** Free stars: a watched rewarded video pays its stars. */
@RunWith(RobolectricTestRunner.class)
public class FreeStarsTest extends AppTest {

    /**
     * The same star count is seeded in the backend and in the session, so every later check
     * compares against one starting value.
     */
    private Activity_estrellas_gratis open(String token, long stars) throws Exception {
        user(token, "Eva", stars);
        session(token, "Eva", stars);
        return fromDrawer(Activity_estrellas_gratis.class);
    }

    @Test
    public void aWatchedVideoPaysItsStars() throws Exception {
        Activity_estrellas_gratis screen = open("tok-free-1", 4);
        screen.findViewById(R.id.Layout_estrellas_gratis_boton).performClick();
        // Polls until the backend balance goes from 4 to 5 and an achievement exists; an exception
        // from either call counts as not yet.
        waitFor(() -> {
            try {
                return stars("tok-free-1") == 5 && !achievements("tok-free-1").isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        Achievement logged = achievements("tok-free-1").get(0);
        // The first logged achievement must carry the rewarded-ad reason and the reward's star
        // count.
        assertEquals(integer(R.integer.MOTIVO_AD_REWARDED), (long) logged.motivo);
        assertEquals(integer(R.integer.LOGRO_ANUNCIO_BONIFICADO), (long) logged.estrellasLogradas);
        assertEquals(5L, savedStars());
        assertEquals("5", text(screen, R.id.Drawer_TextView_Num_Estrellas));
        assertEquals(String.format(string(R.string.estrellas), integer(R.integer.LOGRO_ANUNCIO_BONIFICADO)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoThatFailsToLoadSaysSoAndPaysNothing() throws Exception {
        Activity_estrellas_gratis screen = open("tok-free-2", 4);
        // Calls the ad listener callback directly with an error code, without any ad being loaded.
        screen.onRewardedVideoAdFailedToLoad(3);
        assertEquals(string(R.string.ACTIVITY_MEJORAR_ERROR_DEMASIADOS_ANUNCIOS), ShadowToast.getTextOfLatestToast());
        // The backend balance stays at the starting 4.
        assertEquals(4L, stars("tok-free-2"));
    }
}
