/*
 * Robolectric tests of two photo screens: Activity_Un_Perfil, which shows another user's large
 * photo above a row of thumbnails, and Activity_una_foto, which shows a chat photo in full. Each
 * test signs a user in through RadarTest.signedIn and writes coloured images at the storage paths
 * AppUtils derives from a token. It then starts the screen with an intent and compares the colours
 * shown. photosOf builds the same intent the card or chat options send, so the screen reads the
 * private flags from its extras, while large and thumbnail look up the views the assertions check.
 */
package com.jalveza.datingapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnonex.api.model.Profile;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendRule;
import standin.backend.Codes;

import java.util.ArrayList;
import java.util.Collections;

import static com.jalveza.datingapp.activities.RadarTest.person;
import static com.jalveza.datingapp.activities.RadarTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Someone's photos (Activity_Un_Perfil) and a photo from the chat (Activity_una_foto). */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotosTest extends AppTest {

    /** The intent with which the options of a card or a chat row open someone's photos. */
    private static Intent photosOf(String token, int origin, int... privatePhotos) {
        Intent intent = new Intent(context(), Activity_Un_Perfil.class)
                .putExtra(string(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), token)
                .putExtra(string(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), origin)
                .putExtra(string(R.string.PAGINA), 0);
        // Each index n in privatePhotos picks one of three extra keys, so only 0, 1 and 2 are
        // valid. Each listed index is sent as true and the others are left out; for example
        // privatePhotos {1} sets only FOTO_PRIVADA_1. PAGINA is always 0 here.
        int[] keys = {R.string.PERFIL_USUARIO_FOTO_PRIVADA_0, R.string.PERFIL_USUARIO_FOTO_PRIVADA_1, R.string.PERFIL_USUARIO_FOTO_PRIVADA_2};
        for (int n : privatePhotos) {
            intent.putExtra(string(keys[n]), true);
        }
        return intent;
    }

    private static ImageView large(Activity_Un_Perfil perfil) {
        return perfil.findViewById(R.id.Layout_un_perfil_ImageView_expanded_image);
    }

    private static ImageView thumbnail(Activity_Un_Perfil perfil, int n) {
        // Thumbnails are the children of the miniaturas LinearLayout in order, so n is the photo
        // index; getChildAt returns null past the last child.
        return (ImageView) ((LinearLayout) perfil.findViewById(R.id.Layout_un_perfil_LinearLayout_miniaturas)).getChildAt(n);
    }

    @Test
    public void theLargePhotoAndThumbnailsShowAndPrivateOnesOnlyTheirKey() throws Exception {
        // Photos 0 and 2 exist in full size and photo 1 does not, while all three have green
        // thumbnails; photo 1 is also flagged private in the intent below.
        signedIn("tok-up-yo", false);
        photo(AppUtils.getPhotoStoragePath("tok-up-otra", 0), Color.RED);
        photo(AppUtils.getPhotoStoragePath("tok-up-otra", 2), Color.BLUE);
        for (int n = 0; n < 3; n++) {
            photo(AppUtils.getThumbnailPath("tok-up-otra", n), Color.GREEN);
        }

        Activity_Un_Perfil perfil = Robolectric.buildActivity(Activity_Un_Perfil.class, photosOf("tok-up-otra", integer(R.integer.VENGO_DE_PRINCIPAL), 1)).setup().get();
        waitFor(() -> true);
        assertEquals(Color.RED, photoColour(large(perfil)));
        // The row is expected to hold NUM_MAX_FOTOS_PREMIUM thumbnails, which must be at least
        // four for thumbnail 3 to exist, and a slot with no stored photo gets no click listener.
        assertEquals(integer(R.integer.NUM_MAX_FOTOS_PREMIUM), ((LinearLayout) perfil.findViewById(R.id.Layout_un_perfil_LinearLayout_miniaturas)).getChildCount());
        assertEquals(Color.GREEN, photoColour(thumbnail(perfil, 0)));
        assertEquals(Color.GREEN, photoColour(thumbnail(perfil, 2)));
        assertFalse(thumbnail(perfil, 3).hasOnClickListeners()); // no such photo

        // the private photo shows the key, and a tap on it only says so
        assertTrue(photoColour(thumbnail(perfil, 1)) != Color.GREEN);
        thumbnail(perfil, 1).performClick();
        assertEquals(string(R.string.ACTIVITY_UN_PERFIL_FOTO_PRIVADA), ShadowToast.getTextOfLatestToast());
        // The large view still shows photo 0 in red, because the private tap loaded nothing.
        assertEquals(Color.RED, photoColour(large(perfil)));

        // A tap on a public thumbnail loads that slot's full photo, so blue photo 2 replaces red
        // photo 0.
        thumbnail(perfil, 2).performClick();
        waitFor(() -> true);
        assertEquals(Color.BLUE, photoColour(large(perfil)));
    }

    @Test
    public void fromTheGeneralChatThePrivatePhotosComeFromTheBackend() throws Exception {
        signedIn("tok-up-chat", false);
        Profile otra = person("tok-up-chat-otra", "Otra", 1);
        // The intent from the general chat carries no private flag, so photo 0's privacy can only
        // come from the profile registered in the backend: Codes.FOTOS flags, with only the first
        // set to true.
        otra.fotosPrivadas = new ArrayList<>(Collections.nCopies(Codes.FOTOS, false));
        otra.fotosPrivadas.set(0, true);
        BackendRule.register(otra);
        photo(AppUtils.getThumbnailPath("tok-up-chat-otra", 0), Color.GREEN);
        photo(AppUtils.getThumbnailPath("tok-up-chat-otra", 1), Color.GREEN);

        Activity_Un_Perfil perfil = Robolectric.buildActivity(Activity_Un_Perfil.class, photosOf("tok-up-chat-otra", integer(R.integer.VENGO_DE_CHAT_GENERAL))).setup().get();
        // The thumbnails are checked only once the row holds all NUM_MAX_FOTOS_PREMIUM children.
        waitFor(() -> ((LinearLayout) perfil.findViewById(R.id.Layout_un_perfil_LinearLayout_miniaturas)).getChildCount() == integer(R.integer.NUM_MAX_FOTOS_PREMIUM));
        assertTrue(photoColour(thumbnail(perfil, 0)) != Color.GREEN);
        assertEquals(Color.GREEN, photoColour(thumbnail(perfil, 1)));
    }

    @Test
    public void backReturnsToWhereThePhotosWereOpened() throws Exception {
        signedIn("tok-up-back", false);
        // Each row pairs an origin value with the activity that back should start: the general
        // chat, the messages screen, and Activity_Principal for the value 5.
        Object[][] origins = {{integer(R.integer.VENGO_DE_CHAT_GENERAL), Activity_Chat_General.class}, {integer(R.integer.VENGO_DE_MENSAJES), Activity_Mensajes.class},
                {5, Activity_Principal.class}};
        for (Object[] origin : origins) {
            Activity_Un_Perfil perfil = Robolectric.buildActivity(Activity_Un_Perfil.class, photosOf("tok-up-x", (Integer) origin[0])).setup().get();
            perfil.onBackPressed();
            assertEquals(((Class<?>) origin[1]).getName(), shadowOf(perfil).getNextStartedActivity().getComponent().getClassName());
            // Back both starts the origin screen and finishes this one, so the photos screen does
            // not stay beneath it.
            assertTrue(perfil.isFinishing());
        }
    }

    @Test
    public void aChatPhotoShowsInFull() throws Exception {
        signedIn("tok-uf-yo", false);
        // The intent names the thumbnail, yet the full image is expected, so the screen must reach
        // chat_1.jpg from chat_1_thumb.jpg. Magenta rather than green shows that the full file was
        // loaded.
        photo("tok-uf-otra/chat_1.jpg", Color.MAGENTA);
        photo("tok-uf-otra/chat_1_thumb.jpg", Color.GREEN);
        Intent intent = new Intent(context(), Activity_una_foto.class)
                .putExtra(string(R.string.NOMBRE_FOTO), "tok-uf-otra/chat_1_thumb.jpg")
                .putExtra(string(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), "tok-uf-otra");
        Activity_una_foto foto = Robolectric.buildActivity(Activity_una_foto.class, intent).setup().get();
        waitFor(() -> true);
        assertEquals(Color.MAGENTA, photoColour(foto.findViewById(R.id.Layout_una_foto_ImageView_expanded_image)));
    }
}
