package com.jalveza.datingapp.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.dialogs.InfoDialog;
import com.jalveza.datingapp.dialogs.InteractMessagesDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.backend.BackendRule.chatMessage;
import static standin.backend.BackendRule.friendRequest;

/** The messages screen: contacts and conversations, and what the dialog of a contact does. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {

    private static RecyclerView list(Activity_Mensajes activity) {
        return activity.findViewById(R.id.Layout_centro_mensajes_ReciclerView);
    }

    /**
     * Only rows laid out as children are read, so rows scrolled off screen are not listed.
     */
    private static List<String> nicks(RecyclerView list) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(text(list.getChildAt(i), R.id.Mensajes_list_TextView));
        }
        return result;
    }

    /**
     * An absent nick gives index -1, and getChildAt returns null for it.
     */
    private static View row(RecyclerView list, String nick) {
        return list.getChildAt(nicks(list).indexOf(nick));
    }

    /** Taps the contact's row and returns the dialog it opened. */
    private static InteractMessagesDialog openDialog(Activity_Mensajes activity, String nick) {
        tap(list(activity), row(list(activity), nick));
        // The dialog is looked up by its fragment tag "interaccion". It must exist and be showing.
        InteractMessagesDialog dialog = (InteractMessagesDialog) activity.getSupportFragmentManager().findFragmentByTag("interaccion");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    /** Brings the screen back to the front with the dialog's intent, as Android does. */
    private static void reorderToFront(ActivityController<Activity_Mensajes> controller) {
        // The dialog relaunches this same screen, and the flags must be exactly REORDER_TO_FRONT
        // and nothing else.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Activity_Mensajes.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
        // A running screen gets such an intent through onNewIntent between pause and resume. The
        // list reloads on that path.
        controller.pause().newIntent(next).resume();
    }

    /** Taps the dialog's button while earlier tasks still run, closes the dialog, then lets its task run. */
    private static void tapAndCloseBeforeItRuns(Activity_Mensajes activity, String nick, int button) {
        InteractMessagesDialog dialog = openDialog(activity, nick);
        // Blocking the serial executor holds back the task the button queues, so the dialog is
        // gone before that task runs.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            dialog.getView().findViewById(button).performClick();
            dialog.getDialog().dismiss();
            waitFor(() -> !dialog.isAdded());
        } finally {
            // This is released in finally so a failed wait can't leave the shared executor blocked
            // for later tests.
            busy.countDown();
        }
        // Now the held task and anything queued behind it run.
        waitForTasks();
    }

    @Test
    public void contactsShowWithUnreadMarkAndDeletingAConversationRemovesIt() throws Exception {
        user("tok-msg-mia", "Mia", 10);
        user("tok-msg-leo", "Leo", 5);
        user("tok-msg-eva", "Eva", 5);
        friendRequest("tok-msg-eva", "tok-msg-mia", "Hola", true);
        chatMessage("tok-msg-leo", "tok-msg-mia", "¿Hablamos?");
        session("tok-msg-mia", "Mia", 10);

        ActivityController<Activity_Mensajes> controller = Robolectric.buildActivity(Activity_Mensajes.class).setup();
        Activity_Mensajes activity = controller.get();
        RecyclerView list = list(activity);
        // Contacts load asynchronously; two rows mean both have loaded.
        waitFor(() -> list.getChildCount() == 2);
        // Eva's accepted request has no unread mark, while Leo's chat message has one.
        assertEquals(List.of("Eva", "Leo"), nicks(list));
        assertNull(((ImageView) row(list, "Eva").findViewById(R.id.Mensajes_list_ImageView_mensaje_sin_leer)).getDrawable());
        assertNotNull(((ImageView) row(list, "Leo").findViewById(R.id.Mensajes_list_ImageView_mensaje_sin_leer)).getDrawable());

        InteractMessagesDialog dialog = openDialog(activity, "Leo");
        dialog.getView().findViewById(R.id.Dialogo_interactuar_Button_borrar_conversacion).performClick();
        // The dialog closes itself once the delete is sent.
        waitFor(() -> dialog.getDialog() == null);
        assertTrue(backend.lastRequest(), backend.lastRequest().contains("marcarBorrado"));
        // The list shrinks only after the screen is brought back with the dialog's intent.
        reorderToFront(controller);
        waitFor(() -> list(activity).getChildCount() == 1);
        assertEquals(List.of("Eva"), nicks(list(activity)));

        // one tap, one dialog (the list's touch listener is not added again on every resume)
        openDialog(activity, "Eva");
        waitFor(() -> true);
        assertEquals(1, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void aDeleteOrBlockWhoseDialogWasClosedIsStillSentAndOpensNothing() throws Exception {
        user("tok-cls-mia", "Mia", 10);
        user("tok-cls-leo", "Leo", 5);
        user("tok-cls-eva", "Eva", 5);
        chatMessage("tok-cls-leo", "tok-cls-mia", "Hola");
        friendRequest("tok-cls-eva", "tok-cls-mia", "Hola", true);
        session("tok-cls-mia", "Mia", 10);
        Activity_Mensajes activity = Robolectric.buildActivity(Activity_Mensajes.class).setup().get();
        waitFor(() -> list(activity).getChildCount() == 2);

        tapAndCloseBeforeItRuns(activity, "Leo", R.id.Dialogo_interactuar_Button_borrar_conversacion);
        // The request still goes out, and it carries the user's own token.
        assertTrue(backend.requests("marcarBorrado").toString(), backend.requests("marcarBorrado").get(0).contains("tok-cls-mia"));
        // A closed dialog must not relaunch the screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapAndCloseBeforeItRuns(activity, "Eva", R.id.Dialogo_interactuar_Button_bloquear);
        assertTrue(backend.requests("Rechazar_Solicitud").toString(), backend.requests("Rechazar_Solicitud").get(0).contains("tok-cls-mia"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadDoesNotSayThereAreNoMessages() {
        session("tok-msg-off", "Sol", 0);
        System.setProperty("backend.url", "http://127.0.0.1:1"); // nothing listens there
        Activity_Mensajes activity = Robolectric.buildActivity(Activity_Mensajes.class).setup().get();
        // After the failed load the "no messages" text must stay hidden, because a failure is not
        // an empty list.
        waitForTasks();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Layout_centro_mensajes_TextView_ningun_perfil).getVisibility());
    }

    @Test
    public void withoutContactsTheScreenSaysSo() throws Exception {
        user("tok-msg-solo", "Sol", 0);
        session("tok-msg-solo", "Sol", 0);
        Activity_Mensajes activity = Robolectric.buildActivity(Activity_Mensajes.class).setup().get();
        TextView none = activity.findViewById(R.id.Layout_centro_mensajes_TextView_ningun_perfil);
        // The empty text shows only once the load has finished with no contacts.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.ACTIVITY_MENSAJES_NO_HAY_MENSAJES), none.getText().toString());
        assertEquals(0, list(activity).getChildCount());
    }

    @Test
    public void blockingTakesTheContactOffTheList() throws Exception {
        user("tok-blk-mia", "Mia", 10);
        user("tok-blk-eva", "Eva", 5);
        friendRequest("tok-blk-eva", "tok-blk-mia", "Hola", true);
        session("tok-blk-mia", "Mia", 10);
        ActivityController<Activity_Mensajes> controller = Robolectric.buildActivity(Activity_Mensajes.class).setup();
        Activity_Mensajes activity = controller.get();
        waitFor(() -> list(activity).getChildCount() == 1);

        InteractMessagesDialog dialog = openDialog(activity, "Eva");
        dialog.getView().findViewById(R.id.Dialogo_interactuar_Button_bloquear).performClick();
        waitFor(() -> dialog.getDialog() == null);
        assertTrue(backend.lastRequest(), backend.lastRequest().contains("Rechazar_Solicitud"));
        reorderToFront(controller);
        TextView none = activity.findViewById(R.id.Layout_centro_mensajes_TextView_ningun_perfil);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        // With the last contact gone, the list's card is hidden too.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Layout_centro_mensajes_CardView).getVisibility());
    }

    @Test
    public void theDialogShowsPhotosOpensTheChatAndShowsTheOthersInfo() throws Exception {
        user("tok-inf-mia", "Mia", 10);
        user("tok-inf-eva", "Eva", 7);
        friendRequest("tok-inf-eva", "tok-inf-mia", "Hola", true);
        session("tok-inf-mia", "Mia", 10);
        Activity_Mensajes activity = Robolectric.buildActivity(Activity_Mensajes.class).setup().get();
        waitFor(() -> list(activity).getChildCount() == 1);

        InteractMessagesDialog dialog = openDialog(activity, "Eva");
        dialog.getView().findViewById(R.id.Dialogo_interactuar_Button_ver_fotos).performClick();
        // Photos open Activity_Un_Perfil with the other person's token and VENGO_DE_MENSAJES as
        // origin. The 0 is only the default for a missing extra.
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Un_Perfil.class.getName(), photos.getComponent().getClassName());
        assertEquals("tok-inf-eva", photos.getStringExtra(string(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA)));
        assertEquals(integer(R.integer.VENGO_DE_MENSAJES), photos.getIntExtra(string(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), 0));

        // A fresh dialog is opened for the chat button.
        dialog = openDialog(activity, "Eva");
        dialog.getView().findViewById(R.id.Dialogo_interactuar_Button_escribir_mensaje).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("tok-inf-eva", chat.getStringExtra(string(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA)));
        assertEquals("Eva", chat.getStringExtra(string(R.string.NICK_DE_LA_OTRA_PERSONA)));

        dialog.getView().findViewById(R.id.Dialogo_interactuar_Button_info).performClick();
        waitFor(() -> true);
        InfoDialog info = (InfoDialog) activity.getSupportFragmentManager().findFragmentByTag("info");
        TextView nombre = info.getView().findViewById(R.id.Cardview_list_persona_TextView_nombre);
        // The name fills in after a backend fetch for Eva's token.
        waitFor(() -> "Eva".contentEquals(nombre.getText()));
        assertTrue(backend.lastRequest(), backend.lastRequest().contains("tok-inf-eva"));
    }
}
