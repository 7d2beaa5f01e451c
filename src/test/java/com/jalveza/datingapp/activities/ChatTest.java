/*
 * Opens the one-to-one chat with the same extras the messages dialog passes and checks it against
 * the backend's relation and conversation state. Each test seeds users, a relation through
 * friendRequest or rejectRequest, and sometimes messages, then sets the viewer's session and
 * builds Activity_Chat from chatIntent. Results are read in two places: shown lists what the
 * screen's message column displays, while chatApi, relationsApi and the count of
 * insertarConversacion2 requests tell what reached the backend. dialogTitled finds dialogs by
 * title and clickButton answers them, which drives the no-friends, send-request, accept and
 * no-stars flows.
 */
package com.jalveza.datingapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.client.api.chat.model.ChatMessage;
import com.app.client.api.relations.model.RelationshipRecord;
import com.calnonex.api.model.RelationRequest;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendRule;
import standin.backend.Codes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.backend.BackendRule.chatApi;
import static standin.backend.BackendRule.chatMessage;
import static standin.backend.BackendRule.friendRequest;
import static standin.backend.BackendRule.relationsApi;

/** The one-to-one chat, opened as the messages dialog opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {

    /**
     * Both storage permissions are granted through grant and passed in this order to
     * onRequestPermissionsResult, with a granted result for each.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The chat with another user, with the extras InteractMessagesDialog gives it. */
    public static Intent chatIntent(String otherToken, String otherNick) {
        // PERFIL_USUARIO_DE_DONDE_VENGO is set to VENGO_DE_MENSAJES, the source value for a chat
        // opened from the messages list.
        Intent intent = new Intent(context(), Activity_Chat.class);
        intent.putExtra(string(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), otherToken);
        intent.putExtra(string(R.string.NICK_DE_LA_OTRA_PERSONA), otherNick);
        intent.putExtra(string(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), integer(R.integer.VENGO_DE_MENSAJES));
        return intent;
    }

    /** The text of each message shown, or "photo" for a thumbnail. */
    public static List<String> shown(Activity activity) {
        LinearLayout list = activity.findViewById(R.id.Layout_chat_LinearLayout_mensajes);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A message row whose first child is a TextView is read as text. Anything else at that
            // position counts as a photo, so the check does not depend on the image view's type.
            View first = ((LinearLayout) list.getChildAt(i)).getChildAt(0);
            result.add(first instanceof TextView ? ((TextView) first).getText().toString() : "photo");
        }
        return result;
    }

    private int inserts() {
        // Counts every insertarConversacion2 request the backend saw, including those made while
        // seeding with chatMessage, as the first test's count of 1 shows.
        return backend.requests("insertarConversacion2").size();
    }

    private Activity_Chat open(String otherToken, String otherNick) {
        return Robolectric.buildActivity(Activity_Chat.class, chatIntent(otherToken, otherNick)).setup().get();
    }

    /**
     * Waits until the chat's tasks ran (relation, then conversation and its read mark, in this
     * order on AsyncTask's serial executor) and their results reached the screen.
     */
    private void loaded() {
        waitForTasks();
    }

    private static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        waitFor(() -> true);
    }

    /** The latest dialog, once it shows the given title. */
    private static AlertDialog dialogTitled(int title) {
        // The title must match as well, since an earlier dialog may still be the latest one when
        // the wait begins.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && string(title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theConversationLoadsIsMarkedReadAndATypedMessageIsSent() throws Exception {
        user("tok-chat-mia", "Mia", 10);
        user("tok-chat-leo", "Leo", 5);
        friendRequest("tok-chat-leo", "tok-chat-mia", "Hola", true);
        chatMessage("tok-chat-leo", "tok-chat-mia", "¿Cenamos?");
        session("tok-chat-mia", "Mia", 10);

        Activity_Chat chat = open("tok-chat-leo", "Leo");
        waitFor(() -> shown(chat).equals(List.of("¿Cenamos?")));
        // Opening the conversation clears the unread flag on the backend, which hasUnread reads
        // from Mia's message relations.
        waitFor(() -> !hasUnread("tok-chat-mia"));

        EditText box = chat.findViewById(R.id.Layout_chat_EditText_texto_a_enviar);
        chat.findViewById(R.id.Layout_chat_Button_enviar).performClick();
        waitFor(() -> true);
        assertEquals(1, inserts()); // Leo's message only: the empty box sent nothing

        box.setText("Sí, a las nueve");
        chat.findViewById(R.id.Layout_chat_Button_enviar).performClick();
        assertEquals("", box.getText().toString());
        waitFor(() -> shown(chat).size() == 2);
        assertEquals(List.of("¿Cenamos?", "Sí, a las nueve"), shown(chat));
        // Index 1 is the message just sent, after Leo's seeded one at index 0.
        List<ChatMessage> stored = chatApi().loadConversation("tok-chat-leo", "tok-chat-mia").execute().items;
        assertEquals("Sí, a las nueve", stored.get(1).queDijo);
        assertEquals("tok-chat-mia", stored.get(1).tokenSocialauthRemitente);
        // With an accepted friend relation, no request or no-stars dialog was shown at any point.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Whether the user has an unread conversation, as the messages screen learns it. */
    private static boolean hasUnread(String token) {
        // Any exception of the call becomes an AssertionError, so the method can be used inside a
        // waitFor lambda. A null comprobacion counts as read, because only Boolean.TRUE matches.
        try {
            for (RelationRequest r : BackendRule.perfilApi().getMessageRelations(token).execute().items) {
                if (Boolean.TRUE.equals(r.comprobacion)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPhotoFromGalleryOrCameraIsUploadedSentAndOpensFull() throws Exception {
        storage();
        // With a count of 2 passed to user and session, the photo buttons go straight on to
        // permissions and pickers. The next test's count of 1 brings up the no-stars dialog
        // instead.
        user("tok-foto-mia", "Mia", 2);
        user("tok-foto-leo", "Leo", 5);
        friendRequest("tok-foto-leo", "tok-foto-mia", "Hola", true);
        session("tok-foto-mia", "Mia", 2);
        Activity_Chat chat = open("tok-foto-leo", "Leo");
        loaded();

        // gallery: the storage permissions are asked first, then the picker opens
        chat.findViewById(R.id.Layout_chat_Button_galeria).performClick();
        assertEquals(Activity_Chat.GALERIA, shadowOf(chat).getLastRequestedPermission().requestCode);
        grant(STORAGE);
        // The permission result is delivered by hand with the GALERIA code the click requested,
        // and only then does the picker intent appear.
        chat.onRequestPermissionsResult(Activity_Chat.GALERIA, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = picture(files.newFile("beach.png"), Color.YELLOW);
        // The picker answers with a file URI to a yellow PNG. The first photo row appears once
        // that image has been sent.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> shown(chat).equals(List.of("photo")));

        // camera, with the permissions already granted
        chat.findViewById(R.id.Layout_chat_Button_camara).performClick();
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera answer carries a 120 by 160 bitmap in the "data" extra, the thumbnail form of
        // an ACTION_IMAGE_CAPTURE result.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888)));
        waitFor(() -> shown(chat).equals(List.of("photo", "photo")));

        List<ChatMessage> stored = chatApi().loadConversation("tok-foto-leo", "tok-foto-mia").execute().items;
        assertEquals(2, stored.size());
        String path = stored.get(1).queDijo;
        assertTrue(stored.get(1).esFoto);
        // The camera photo is stored under the sender's token with a chat_ prefix and a .jpg
        // suffix, as a file under the storage.dir folder.
        assertTrue(path, path.startsWith("tok-foto-mia/chat_") && path.endsWith(".jpg"));
        assertTrue(new File(System.getProperty("storage.dir"), path).isFile());
        // The thumbnail sits beside the photo with _thumb before the extension; for example
        // tok-foto-mia/chat_1.jpg becomes tok-foto-mia/chat_1_thumb.jpg.
        String thumb = path.replace(".jpg", "_thumb.jpg");
        assertTrue(new File(System.getProperty("storage.dir"), thumb).isFile());

        LinearLayout list = chat.findViewById(R.id.Layout_chat_LinearLayout_mensajes);
        ((LinearLayout) list.getChildAt(1)).getChildAt(0).performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(Activity_una_foto.class.getName(), full.getComponent().getClassName());
        // Tapping the photo opens the full view with the thumbnail's path as NOMBRE_FOTO, not the
        // full image's.
        assertEquals(thumb, full.getStringExtra(string(R.string.NOMBRE_FOTO)));
    }

    @Test
    public void withFewerThanTwoStarsAPhotoLeadsToFreeStarsOrPurchases() throws Exception {
        user("tok-pobre-mia", "Mia", 1);
        user("tok-pobre-leo", "Leo", 5);
        friendRequest("tok-pobre-leo", "tok-pobre-mia", "Hola", true);
        session("tok-pobre-mia", "Mia", 1);
        grant(STORAGE);

        Activity_Chat chat = open("tok-pobre-leo", "Leo");
        chat.findViewById(R.id.Layout_chat_Button_camara).performClick();
        // Positive on the no-stars dialog leads to Activity_estrellas_gratis and closes the chat.
        clickButton(dialogTitled(R.string.ACTIVITY_CHAT_SIN_ESTRELLAS_TITULO), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity_estrellas_gratis.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());

        // A second chat is built because the first one finished. Here the negative button leads to
        // Activity_Compras, and the chat starts nothing else.
        Activity_Chat again = open("tok-pobre-leo", "Leo");
        again.findViewById(R.id.Layout_chat_Button_galeria).performClick();
        clickButton(dialogTitled(R.string.ACTIVITY_CHAT_SIN_ESTRELLAS_TITULO), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Activity_Compras.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void anEndedFriendshipBlocksSending() throws Exception {
        user("tok-fin-mia", "Mia", 10);
        user("tok-fin-leo", "Leo", 5);
        friendRequest("tok-fin-leo", "tok-fin-mia", "Hola", true);
        // Rejecting after the accepted request leaves an ended friendship, which the chat reports
        // for each of the three send buttons.
        relationsApi().rejectRequest("tok-fin-leo", "tok-fin-mia").execute();
        session("tok-fin-mia", "Mia", 10);
        grant(STORAGE);

        Activity_Chat chat = open("tok-fin-leo", "Leo");
        loaded();
        ((EditText) chat.findViewById(R.id.Layout_chat_EditText_texto_a_enviar)).setText("¿Por qué?");
        for (int button : new int[]{R.id.Layout_chat_Button_enviar, R.id.Layout_chat_Button_galeria, R.id.Layout_chat_Button_camara}) {
            // Resetting the toasts before each click makes the latest toast belong to that button
            // alone.
            ShadowToast.reset();
            chat.findViewById(button).performClick();
            waitFor(() -> true);
            assertEquals(string(R.string.ACTIVITY_CHAT_AMISTAD_TERMINADA), ShadowToast.getTextOfLatestToast());
        }
        // No message insert reached the backend and no picker or camera was launched for any of
        // the three buttons.
        assertEquals(0, inserts());
        assertNull(shadowOf(chat).getNextStartedActivityForResult());
    }

    @Test
    public void aFriendRequestIsSentAndTheOtherAcceptsIt() throws Exception {
        user("tok-sol-mia", "Mia", 10);
        user("tok-sol-leo", "Leo", 5);
        session("tok-sol-mia", "Mia", 10);

        Activity_Chat chat = open("tok-sol-leo", "Leo");
        // Without any relation, the chat first asks whether to send a request. The positive answer
        // opens a dialog whose view is the EditText for the request message.
        clickButton(dialogTitled(R.string.ACTIVITY_CHAT_NO_SOIS_AMIGOS), AlertDialog.BUTTON_POSITIVE);
        AlertDialog write = dialogTitled(R.string.ACTIVITY_CHAT_ESCRIBE_ALGO);
        ((EditText) shadowOf(write).getView()).setText("Me gusta tu foto");
        clickButton(write, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> string(R.string.ACTIVITY_CHAT_SOLICITUD_ENVIADA).equals(ShadowToast.getTextOfLatestToast()));
        // The relation is looked up as Leo then Mia, while its requester field holds Mia, the
        // sender.
        RelationshipRecord sent = relationsApi().getRelation("tok-sol-leo", "tok-sol-mia").execute();
        assertEquals("tok-sol-mia", sent.tokenSocialAuthSolicitante);
        assertEquals("Me gusta tu foto", sent.mensaje);
        assertEquals(Codes.ESTADO_PENDIENTE, (long) sent.estado);
        assertFalse(chat.isFinishing());

        // Leo opens the chat with Mia and accepts
        session("tok-sol-leo", "Leo", 5);
        // With the session switched to Leo, the same process plays the receiver, who is offered
        // the pending request on opening the chat with Mia.
        Activity_Chat leo = open("tok-sol-mia", "Mia");
        clickButton(dialogTitled(R.string.ACTIVITY_CHAT_SOLICITUD_RECIBIDA), AlertDialog.BUTTON_POSITIVE);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting asks again, with a confirmation whose message names the requester, Mia.
        assertEquals(String.format(string(R.string.ACTIVITY_CHAT_ACEPTAR_SOLICITUD), "Mia"), shadowOf(confirm).getMessage().toString());
        clickButton(confirm, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> String.format(string(R.string.ACTIVITY_CHAT_SOLICITUD_ACEPTADA), "Mia").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Codes.ESTADO_ACEPTADA, (long) relationsApi().getRelation("tok-sol-leo", "tok-sol-mia").execute().estado);
    }
}
