/*
 * Drives the general chat room screen. Messages saved on the device through
 * AppUtils.saveChatMessage show when it opens, messages broadcast to the open screen are appended,
 * and a typed post reaches the backend's general chat list. The second test taps a row to open the
 * per-message dialog and follows each of its buttons: seeing photos, writing to the sender, the
 * info dialog and reporting. rows and row read rows back as formatted strings, so the expected
 * lists compare against exactly what each row's TextView shows.
 */
package com.jalveza.datingapp.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnonex.api.model.Profile;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.dialogs.InfoDialog;
import com.jalveza.datingapp.dialogs.InteractChatDialog;
import com.jalveza.datingapp.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendRule;
import standin.backend.Codes;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The general chat room. */
@RunWith(RobolectricTestRunner.class)
public class ChatGeneralTest extends AppTest {

    /**
     * Reads the Chat_List_TextView of each child the RecyclerView currently holds, in child order,
     * so a message is seen only once its row has been added.
     */
    public static List<String> rows(Activity_Chat_General room) {
        RecyclerView list = room.findViewById(R.id.Layout_chat_general_RecyclerView);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(text(list.getChildAt(i), R.id.Chat_List_TextView));
        }
        return result;
    }

    /**
     * Builds the line a row should show by filling the room's message pattern with the nick first
     * and the text second.
     */
    private static String row(String nick, String text) {
        return String.format(string(R.string.ACTIVITY_CHAT_GENERAL_MENSAJE), nick, text);
    }

    /** A message of the room as the push service hands it to the open screen. */
    private static void incoming(String token, String nick, String text) {
        // The action is the GOT_MESSAGE_CHAT_GENERAL string, and the package is set so the
        // broadcast stays within this app. The three extras carry the text, the sender's token and
        // the sender's nick under the keys the open screen picks up.
        Intent intent = new Intent(string(R.string.GOT_MESSAGE_CHAT_GENERAL)).setPackage(context().getPackageName());
        intent.putExtra("que_dijo", text);
        intent.putExtra("quien_lo_dijo", token);
        intent.putExtra("nick_de_quien_lo_dijo", nick);
        context().sendOrderedBroadcast(intent, null);
        waitFor(() -> true);
    }

    @Test
    public void storedAndIncomingMessagesShowAndAPostGoesToEverybody() throws Exception {
        user("tok-gen-mia", "Mia", 10);
        session("tok-gen-mia", "Mia", 10);
        AppUtils.saveChatMessage(context(), "tok-gen-leo", "Buenos días", 1000L, "Leo");

        Activity_Chat_General room = Robolectric.buildActivity(Activity_Chat_General.class).setup().get();
        assertEquals(List.of(row("Leo", "Buenos días")), rows(room));
        incoming("tok-gen-eva", "Eva", "¿Alguien de Madrid?");
        assertEquals(List.of(row("Leo", "Buenos días"), row("Eva", "¿Alguien de Madrid?")), rows(room));

        EditText box = room.findViewById(R.id.Layout_chat_general_EditText_texto_a_enviar);
        // The first click happens while the box is still empty. The single entry asserted in the
        // backend's general chat below shows that this click posted nothing.
        room.findViewById(R.id.Layout_chat_general_Button_enviar).performClick();
        box.setText("Yo");
        room.findViewById(R.id.Layout_chat_general_Button_enviar).performClick();
        assertEquals("", box.getText().toString());
        // The own post shows as the third row, under Mia's nick from the session, after Leo's
        // stored message and Eva's broadcast one.
        waitFor(() -> rows(room).size() == 3);
        assertEquals(row("Mia", "Yo"), rows(room).get(2));
        assertEquals(1, backend.server().generalChat().size());
        assertEquals("Yo", backend.server().generalChat().get(0).queDijo);
        assertEquals("tok-gen-mia", backend.server().generalChat().get(0).tokenSocialauthRemitente);
    }

    /** Taps the row of a message and waits for the dialog about its sender. */
    private static InteractChatDialog openDialog(Activity_Chat_General room, int position) {
        RecyclerView list = room.findViewById(R.id.Layout_chat_general_RecyclerView);
        tap(list, list.getChildAt(position));
        // The dialog is a fragment added under the tag "interaccion", so the test waits for it to
        // appear before using its view.
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("interaccion") != null);
        InteractChatDialog dialog = (InteractChatDialog) room.getSupportFragmentManager().findFragmentByTag("interaccion");
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void aTapOnAUserOpensTheDialogToSeeWriteInformAndReport() throws Exception {
        user("tok-gdl-mia", "Mia", 10);
        user("tok-gdl-eva", "Eva", 7);
        Profile noRequests = BackendRule.profile("tok-gdl-ana", "Ana", Codes.MUJER, Codes.HETERO, "ES", LAT, LON, 7);
        noRequests.aceptaPeticiones = false;
        BackendRule.register(noRequests);
        session("tok-gdl-mia", "Mia", 10);
        AppUtils.saveChatMessage(context(), "tok-gdl-eva", "Hola", 1000L, "Eva");
        // Eva's message is saved with the earlier time (1000 against 2000), and the taps below use
        // row 0 for Eva and row 1 for Ana.
        AppUtils.saveChatMessage(context(), "tok-gdl-ana", "Hey", 2000L, "Ana");
        Activity_Chat_General room = Robolectric.buildActivity(Activity_Chat_General.class).setup().get();

        // photos
        InteractChatDialog dialog = openDialog(room, 0);
        dialog.getView().findViewById(R.id.Dialogo_interactuar_Button_Ver_fotos).performClick();
        Intent photos = shadowOf(room).getNextStartedActivity();
        assertEquals(Activity_Un_Perfil.class.getName(), photos.getComponent().getClassName());
        // The profile screen gets the sender's token and VENGO_DE_CHAT_GENERAL as its source, both
        // read back from the started intent.
        assertEquals("tok-gdl-eva", photos.getStringExtra(string(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA)));
        assertEquals(integer(R.integer.VENGO_DE_CHAT_GENERAL), photos.getIntExtra(string(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), 0));
        // After the photos button the interaction dialog is gone, so a new one is opened for the
        // next button.
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("interaccion") == null);

        // write: Eva accepts requests, Ana does not
        dialog = openDialog(room, 0);
        dialog.getView().findViewById(R.id.Dialogo_interactuar_Button_escribir_mensaje).performClick();
        Intent chat = shadowOf(room).getNextStartedActivity();
        assertEquals(Activity_Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("Eva", chat.getStringExtra(string(R.string.NICK_DE_LA_OTRA_PERSONA)));

        // info
        dialog.getView().findViewById(R.id.Dialogo_interactuar_Button_info).performClick();
        // The info button opens a second fragment tagged "info". Its name field is filled later,
        // hence the wait on its text.
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("info") != null);
        TextView nombre = ((InfoDialog) room.getSupportFragmentManager().findFragmentByTag("info")).getView().findViewById(R.id.Cardview_list_persona_TextView_nombre);
        waitFor(() -> "Eva".contentEquals(nombre.getText()));
        ((InfoDialog) room.getSupportFragmentManager().findFragmentByTag("info")).dismiss();
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("interaccion") == null);

        // Ana's profile was registered with aceptaPeticiones false, so writing to her starts no
        // chat and only shows a toast.
        InteractChatDialog ana = openDialog(room, 1);
        ana.getView().findViewById(R.id.Dialogo_interactuar_Button_escribir_mensaje).performClick();
        assertNull(shadowOf(room).getNextStartedActivity());
        assertEquals(string(R.string.ACTIVITY_PRINCIPAL_USUARIO_NO_ACEPTA_PETICIONES), ShadowToast.getTextOfLatestToast());

        // report, for the second reason
        ana.getView().findViewById(R.id.Dialogo_interactuar_Button_denunciar).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(reason);
        ListView reasons = (ListView) shadowOf(reason).getView();
        // Item 1 is the second reason in the list. The request checked below carries it as
        // causa_denuncia "1", along with the reported user's token.
        reasons.performItemClick(null, 1, 1);
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(string(R.string.DIALOGO_DENUNCIAR_DENUNCIADO), ShadowToast.getTextOfLatestToast());
        waitFor(() -> backend.requests("Denunciar_usuario").stream()
                .anyMatch(r -> r.contains("\"token_socialauth_denunciado\":\"tok-gdl-ana\"") && r.contains("\"causa_denuncia\":\"1\"")));
    }
}
