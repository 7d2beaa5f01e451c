package com.jalveza.datingapp.activities;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.client.api.chat.ChatApi;
import com.app.client.api.chat.model.ChatMessage;
import com.app.client.api.relations.model.RelationshipRecord;
import com.calnonex.api.model.Profile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.dialogs.InfoDialog;
import com.jalveza.datingapp.dialogs.InteractMessagesDialog;
import com.torletor.relations.api.RelationsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.BackendRule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages screen: contacts and conversations, and what the dialog of a contact does. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {

    // ----- shared by the chat tests: users, a session, messages and friendships on the backend stand-in -----

    public static ChatApi chatApi() {
        return new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).build();
    }

    public static RelationsApi relationsApi() {
        return new RelationsApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).build();
    }

    /** Registers a woman of 30 in Madrid with the given stars, as registration fills her profile. */
    public static void user(String token, String nick, long estrellas) throws Exception {
        Profile p = new Profile();
        p.tokenSocialauth = token;
        p.nick = nick;
        p.sexo = 2L;
        p.orientacion = 1L;
        p.pais = "ES";
        p.latitud = 40.41;
        p.longitud = -3.70;
        p.estrellas = estrellas;
        p.fechaNacimiento = System.currentTimeMillis() - 30L * 366 * 24 * 3600 * 1000;
        p.raza = 0L;
        p.peso = 60L;
        p.altura = 165L;
        p.tieneCasa = false;
        p.tieneCoche = false;
        p.tieneMoto = false;
        p.aceptaPeticiones = true;
        BackendRule.perfilApi().insertPerson(p).c();
    }

    /** The saved session of a logged-in user, as LoginTask leaves it. */
    public static void session(String token, String nick, long estrellas) {
        prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).edit()
                .putString(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), token)
                .putString(string(R.string.PERFIL_USUARIO_NICK), nick)
                .putLong(string(R.string.PERFIL_USUARIO_ESTRELLAS), estrellas).apply();
    }

    public static void message(String from, String to, String text) throws Exception {
        ChatMessage m = new ChatMessage();
        m.tokenSocialauthRemitente = from;
        m.tokenSocialauthDestinatario = to;
        m.queDijo = text;
        m.esFoto = false;
        chatApi().insertConversation(m).c();
    }

    /** A request from one user to another; accepted when asked. */
    public static void request(String from, String to, String text, boolean accepted) throws Exception {
        RelationshipRecord r = new RelationshipRecord();
        r.tokenSocialAuthSolicitante = from;
        r.tokenSocialAuthSolicitado = to;
        r.mensaje = text;
        relationsApi().saveRequest(r).c();
        if (accepted) {
            relationsApi().acceptRequest(to, from).c();
        }
    }

    /** A finger's tap on a view inside a RecyclerView, a while after the last one, as the touch reaches the list. */
    public static void tap(RecyclerView list, View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofSeconds(1));
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        main.idleFor(Duration.ofMillis(50));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        main.idle();
    }

    // ----- this screen -----

    private static RecyclerView list(Activity_Mensajes activity) {
        return activity.findViewById(R.id.Layout_centro_mensajes_ReciclerView);
    }

    private static List<String> nicks(RecyclerView list) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(((TextView) list.getChildAt(i).findViewById(R.id.Mensajes_list_TextView)).getText().toString());
        }
        return result;
    }

    private static View row(RecyclerView list, String nick) {
        return list.getChildAt(nicks(list).indexOf(nick));
    }

    /** Taps the contact's row and returns the dialog it opened. */
    private static InteractMessagesDialog openDialog(Activity_Mensajes activity, String nick) {
        tap(list(activity), row(list(activity), nick));
        InteractMessagesDialog dialog = (InteractMessagesDialog) activity.d().findFragmentByTag("interaccion");
        assertNotNull(dialog);
        assertTrue(dialog.b().isShowing());
        return dialog;
    }

    /** Brings the screen back to the front with the dialog's intent, as Android does. */
    private static void reorderToFront(ActivityController<Activity_Mensajes> controller) {
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Activity_Mensajes.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
        controller.pause().newIntent(next).resume();
    }

    @Test
    public void contactsShowWithUnreadMarkAndDeletingAConversationRemovesIt() throws Exception {
        user("tok-msg-mia", "Mia", 10);
        user("tok-msg-leo", "Leo", 5);
        user("tok-msg-eva", "Eva", 5);
        request("tok-msg-eva", "tok-msg-mia", "Hola", true);
        message("tok-msg-leo", "tok-msg-mia", "¿Hablamos?");
        session("tok-msg-mia", "Mia", 10);

        ActivityController<Activity_Mensajes> controller = Robolectric.buildActivity(Activity_Mensajes.class).setup();
        Activity_Mensajes activity = controller.get();
        RecyclerView list = list(activity);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("Eva", "Leo"), nicks(list));
        assertNull(((ImageView) row(list, "Eva").findViewById(R.id.Mensajes_list_ImageView_mensaje_sin_leer)).getDrawable());
        assertNotNull(((ImageView) row(list, "Leo").findViewById(R.id.Mensajes_list_ImageView_mensaje_sin_leer)).getDrawable());

        InteractMessagesDialog dialog = openDialog(activity, "Leo");
        dialog.getView().findViewById(R.id.Dialogo_interactuar_Button_borrar_conversacion).performClick();
        waitFor(() -> dialog.b() == null);
        assertTrue(backend.lastRequest(), backend.lastRequest().contains("marcarBorrado"));
        reorderToFront(controller);
        waitFor(() -> list(activity).getChildCount() == 1);
        assertEquals(List.of("Eva"), nicks(list(activity)));

        // one tap, one dialog (the list's touch listener is not added again on every resume)
        openDialog(activity, "Eva");
        waitFor(() -> true);
        assertEquals(1, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void withoutContactsTheScreenSaysSo() throws Exception {
        user("tok-msg-solo", "Sol", 0);
        session("tok-msg-solo", "Sol", 0);
        Activity_Mensajes activity = Robolectric.buildActivity(Activity_Mensajes.class).setup().get();
        TextView none = activity.findViewById(R.id.Layout_centro_mensajes_TextView_ningun_perfil);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.ACTIVITY_MENSAJES_NO_HAY_MENSAJES), none.getText().toString());
        assertEquals(0, list(activity).getChildCount());
    }

    @Test
    public void blockingTakesTheContactOffTheList() throws Exception {
        user("tok-blk-mia", "Mia", 10);
        user("tok-blk-eva", "Eva", 5);
        request("tok-blk-eva", "tok-blk-mia", "Hola", true);
        session("tok-blk-mia", "Mia", 10);
        ActivityController<Activity_Mensajes> controller = Robolectric.buildActivity(Activity_Mensajes.class).setup();
        Activity_Mensajes activity = controller.get();
        waitFor(() -> list(activity).getChildCount() == 1);

        InteractMessagesDialog dialog = openDialog(activity, "Eva");
        dialog.getView().findViewById(R.id.Dialogo_interactuar_Button_bloquear).performClick();
        waitFor(() -> dialog.b() == null);
        assertTrue(backend.lastRequest(), backend.lastRequest().contains("Rechazar_Solicitud"));
        reorderToFront(controller);
        TextView none = activity.findViewById(R.id.Layout_centro_mensajes_TextView_ningun_perfil);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Layout_centro_mensajes_CardView).getVisibility());
    }

    @Test
    public void theDialogShowsPhotosOpensTheChatAndShowsTheOthersInfo() throws Exception {
        user("tok-inf-mia", "Mia", 10);
        user("tok-inf-eva", "Eva", 7);
        request("tok-inf-eva", "tok-inf-mia", "Hola", true);
        session("tok-inf-mia", "Mia", 10);
        Activity_Mensajes activity = Robolectric.buildActivity(Activity_Mensajes.class).setup().get();
        waitFor(() -> list(activity).getChildCount() == 1);

        InteractMessagesDialog dialog = openDialog(activity, "Eva");
        dialog.getView().findViewById(R.id.Dialogo_interactuar_Button_ver_fotos).performClick();
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Un_Perfil.class.getName(), photos.getComponent().getClassName());
        assertEquals("tok-inf-eva", photos.getStringExtra(string(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA)));
        assertEquals(7, photos.getIntExtra(string(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), 0));

        dialog = openDialog(activity, "Eva");
        dialog.getView().findViewById(R.id.Dialogo_interactuar_Button_escribir_mensaje).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("tok-inf-eva", chat.getStringExtra(string(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA)));
        assertEquals("Eva", chat.getStringExtra(string(R.string.NICK_DE_LA_OTRA_PERSONA)));

        dialog.getView().findViewById(R.id.Dialogo_interactuar_Button_info).performClick();
        waitFor(() -> true);
        InfoDialog info = (InfoDialog) activity.d().findFragmentByTag("info");
        TextView nombre = info.getView().findViewById(R.id.Cardview_list_persona_TextView_nombre);
        waitFor(() -> "Eva".contentEquals(nombre.getText()));
        assertTrue(backend.lastRequest(), backend.lastRequest().contains("tok-inf-eva"));
    }
}
