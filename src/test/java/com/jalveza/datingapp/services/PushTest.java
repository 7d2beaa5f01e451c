/*
 * Feeds MyFirebaseMessagingService with data pushes whose tipo is "0" to "4" and checks what the
 * app does with each one. The tests expect tipo 0 to announce an accepted request, 1 a new
 * request, 2 a chat message, 3 a general-chat message and 4 a report. While a screen is visible,
 * pushes show toasts and start sounds; with AppState.isActivityVisible false, they post
 * notifications whose tapped intent opens a given screen. Users, requests and messages are put on
 * the backend before each push so the service finds data behind it. A listener records every sound
 * player created, and played() counts the ones that were started.
 */
package com.jalveza.datingapp.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.activities.Activity_Chat;
import com.jalveza.datingapp.activities.Activity_Chat_General;
import com.jalveza.datingapp.activities.Activity_Compras;
import com.jalveza.datingapp.activities.Activity_Configura_Radar;
import com.jalveza.datingapp.activities.Activity_Configuracion;
import com.jalveza.datingapp.activities.Activity_Contest;
import com.jalveza.datingapp.activities.Activity_Mensajes;
import com.jalveza.datingapp.activities.Activity_Mi_Perfil;
import com.jalveza.datingapp.activities.Activity_Principal;
import com.jalveza.datingapp.activities.Activity_Un_Perfil;
import com.jalveza.datingapp.activities.Activity_estrellas_gratis;
import com.jalveza.datingapp.activities.Activity_una_foto;
import com.jalveza.datingapp.activities.ChatGeneralTest;
import com.jalveza.datingapp.activities.ChatTest;
import com.jalveza.datingapp.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.backend.BackendRule.chatMessage;
import static standin.backend.BackendRule.friendRequest;

/** Pushes as the host delivers them to MyFirebaseMessagingService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /** Sound players the receivers created. */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    /**
     * Runs before each test, so every player the code under test creates is seen and can be
     * started. JUnit makes a new test object for each test, so sounds starts empty each time,
     * while the static listener is set again.
     */
    @Before
    public void soundsPlay() {
        // every sound the app plays is there and lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    /**
     * Counts only players in the STARTED state when it is called. In the first test it reads 1
     * after the request push and 3 after the chat push, so pushes 1, 0 and 2 each left one started
     * player.
     */
    private int played() {
        return (int) sounds.stream().filter(s -> s.getState() == ShadowMediaPlayer.State.STARTED).count();
    }

    /** A data push of the given type from Leo, handed to the service as the host does. */
    static void push(String tipo, String... more) {
        // Every push carries tipo and the nick Leo. The remaining arguments are key/value pairs
        // taken in turn, so an odd count throws ArrayIndexOutOfBoundsException at the last key. A
        // pair with key nick overwrites Leo, as push("0", "nick", "Eva") does.
        Map<String, String> data = new HashMap<>();
        data.put("tipo", tipo);
        data.put("nick", "Leo");
        for (int i = 0; i < more.length; i += 2) {
            data.put(more[i], more[i + 1]);
        }
        // A new service is set up for every push, so nothing kept on a service instance carries
        // over to the next push. onMessageReceived is then called directly with a RemoteMessage
        // built from the map.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        waitFor(() -> true);
    }

    /**
     * Looked up on each call, so it reflects every notification posted so far.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * A notification without EXTRA_TEXT would make this throw NullPointerException at toString.
     */
    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The screen a notification opens when tapped. */
    private static Intent target(Notification n) {
        // Robolectric keeps the Intent the PendingIntent was made from, so its component names the
        // activity a tap would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * The expected text is built the same way the app's resources would give it, with the nick
     * first and the integer resource LOGRO_PETICION_ACEPTADA second.
     */
    private static String accepted(String nick) {
        return String.format(string(R.string.SOLICITUD_ACEPTADA), nick, integer(R.integer.LOGRO_PETICION_ACEPTADA));
    }

    private static String wantsToMeet(String nick) {
        return String.format(string(R.string.TE_QUIERE_CONOCER), nick, integer(R.integer.LOGRO_PETICION_RECIBIDA));
    }

    @Test
    public void withAScreenOpenEachPushReachesIt() throws Exception {
        // Mia is the session user with 10 stars, and Activity_Mensajes is in front, so pushes here
        // should give toasts and sounds, not notifications.
        user("tok-push-mia", "Mia", 10);
        user("tok-push-leo", "Leo", 5);
        session("tok-push-mia", "Mia", 10);
        Activity_Mensajes screen = Robolectric.buildActivity(Activity_Mensajes.class).setup().get();
        TextView drawerStars = screen.findViewById(R.id.Drawer_TextView_Num_Estrellas);

        // Leo asks to meet Mia: the server pays her a star
        friendRequest("tok-push-leo", "tok-push-mia", "Hola", false);
        push("1");
        assertEquals(wantsToMeet("Leo"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, played());
        // 10 plus the one star is 11. The value must show both in savedStars() and as the drawer
        // text formatted by R.string.numero.
        waitFor(() -> savedStars() == 11 && drawerStars.getText().toString().equals(String.format(string(R.string.numero), 11)));

        // Mia asked Eva, who accepts: two stars more
        user("tok-push-eva", "Eva", 5);
        friendRequest("tok-push-mia", "tok-push-eva", "Hola", true);
        // Eva replaces Leo as the nick. Mia's stars go from 11 to 13.
        push("0", "nick", "Eva");
        assertEquals(accepted("Eva"), ShadowToast.getTextOfLatestToast());
        waitFor(() -> savedStars() == 13);

        // Cleared so the null check below sees only what the chat push does. A chat message raises
        // played() to 3 but shows no toast.
        ShadowToast.reset();
        push("2", "token_socialauth_remitente", "tok-push-leo", "que_dijo", "Hola", "cuando_lo_dijo", "1000");
        assertEquals(3, played());
        assertNull(ShadowToast.getTextOfLatestToast());

        push("4");
        assertEquals(string(R.string.DENUNCIADO), ShadowToast.getTextOfLatestToast());
        // The report push starts a fourth player. None of the four pushes posted a notification
        // while the screen was visible.
        assertEquals(4, played());
        assertEquals(0, notifications().size());

        // a general-chat message is kept for the general chat
        push("3", "token_socialauth_remitente", "tok-push-leo", "que_dijo", "Buenas");
        // Read back from local storage through AppUtils.loadChatMessages.
        assertEquals("Buenas", AppUtils.loadChatMessages(context()).get(0).text);
    }

    @Test
    public void theOpenChatAndTheOpenRoomShowWhatArrives() throws Exception {
        user("tok-live-mia", "Mia", 10);
        user("tok-live-leo", "Leo", 5);
        friendRequest("tok-live-leo", "tok-live-mia", "Hola", true);
        session("tok-live-mia", "Mia", 10);
        ActivityController<Activity_Chat> chat = Robolectric.buildActivity(Activity_Chat.class, ChatTest.chatIntent("tok-live-leo", "Leo")).setup();
        // Lets the chat's startup work finish before the backend gets the message and the push
        // arrives.
        waitForTasks();
        chatMessage("tok-live-leo", "tok-live-mia", "¿Estás?");
        push("2", "token_socialauth_remitente", "tok-live-leo", "que_dijo", "¿Estás?", "cuando_lo_dijo", "1000");
        // The open chat with Leo lists the pushed text as soon as push returns.
        assertEquals(List.of("¿Estás?"), ChatTest.shown(chat.get()));
        // Counts every mark-as-read request the backend has received so far in this test.
        waitFor(() -> backend.requests("marcar_mensaje_como_leido").size() == 2);
        chat.pause().stop();

        Activity_Chat_General room = Robolectric.buildActivity(Activity_Chat_General.class).setup().get();
        push("3", "token_socialauth_remitente", "tok-live-leo", "que_dijo", "Buenas");
        // Each row is ACTIVITY_CHAT_GENERAL_MENSAJE formatted with nick then text, here Leo and
        // Buenas.
        assertEquals(List.of(String.format(string(R.string.ACTIVITY_CHAT_GENERAL_MENSAJE), "Leo", "Buenas")), ChatGeneralTest.rows(room));
        assertEquals(0, notifications().size());
    }

    @Test
    public void inTheBackgroundEachPushPostsItsNotificationThatOpensItsScreen() throws Exception {
        user("tok-bg-mia", "Mia", 10);
        user("tok-bg-leo", "Leo", 5);
        session("tok-bg-mia", "Mia", 10);
        // A static flag, so the test sets it itself. With it false, the service should post
        // notifications instead of toasts.
        AppState.isActivityVisible = false;

        push("0");
        // Notification 0 is read after each push and is expected to hold the latest one. It opens
        // Activity_Mensajes for tipos 0 and 1, and Activity_Mi_Perfil for 4.
        assertEquals(accepted("Leo"), text(notifications().getNotification(0)));
        assertEquals(Activity_Mensajes.class.getName(), target(notifications().getNotification(0)).getComponent().getClassName());

        push("1");
        assertEquals(wantsToMeet("Leo"), text(notifications().getNotification(0)));
        assertEquals(Activity_Mensajes.class.getName(), target(notifications().getNotification(0)).getComponent().getClassName());

        push("4");
        assertEquals(string(R.string.DENUNCIADO), text(notifications().getNotification(0)));
        assertEquals(Activity_Mi_Perfil.class.getName(), target(notifications().getNotification(0)).getComponent().getClassName());

        chatMessage("tok-bg-leo", "tok-bg-mia", "¿Cenamos?");
        push("2", "token_socialauth_remitente", "tok-bg-leo", "que_dijo", "¿Cenamos?", "cuando_lo_dijo", "1000");
        assertEquals(String.format(string(R.string.MENSAJE_DE), "Leo"), text(notifications().getNotification(0)));
        Intent chat = target(notifications().getNotification(0));
        assertEquals(Activity_Chat.class.getName(), chat.getComponent().getClassName());
        // Builds the chat from the notification's own intent, as a tap would, and waits until it
        // shows the message put on the backend.
        Activity_Chat opened = Robolectric.buildActivity(Activity_Chat.class, chat).setup().get();
        waitFor(() -> ChatTest.shown(opened).equals(List.of("¿Cenamos?")));
        opened.finish();
        // Set back to false after the chat so that the general-chat push takes the background path
        // again.
        AppState.isActivityVisible = false;

        push("3", "token_socialauth_remitente", "tok-bg-leo", "que_dijo", "Buenas");
        assertEquals(String.format(string(R.string.NUEVO_MENSAJE), "Leo"), text(notifications().getNotification(0)));
        Intent room = target(notifications().getNotification(0));
        assertEquals(Activity_Chat_General.class.getName(), room.getComponent().getClassName());
        Activity_Chat_General general = Robolectric.buildActivity(Activity_Chat_General.class, room).setup().get();
        assertEquals(List.of(String.format(string(R.string.ACTIVITY_CHAT_GENERAL_MENSAJE), "Leo", "Buenas")), ChatGeneralTest.rows(general));
        // No player is in the started state: the background pushes notified without sound.
        assertEquals(0, played());
    }

    @Test
    public void aMessageNotificationOpensTheChatOfTheLastSender() throws Exception {
        session("tok-two-mia", "Mia", 10);
        AppState.isActivityVisible = false;
        // Neither sender is registered with user(). The second push, from Eva, decides the extras
        // of notification 0, so a tap opens the chat with the last sender.
        push("2", "token_socialauth_remitente", "tok-two-leo", "que_dijo", "Hola", "cuando_lo_dijo", "1000");
        push("2", "nick", "Eva", "token_socialauth_remitente", "tok-two-eva", "que_dijo", "Hola", "cuando_lo_dijo", "2000");
        Intent chat = target(notifications().getNotification(0));
        assertEquals("tok-two-eva", chat.getStringExtra(string(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA)));
        assertEquals("Eva", chat.getStringExtra(string(R.string.NICK_DE_LA_OTRA_PERSONA)));
    }

    @Test
    public void withChatNotificationsOffAGeneralChatMessageIsOnlyStored() throws Exception {
        session("tok-off-mia", "Mia", 10);
        // Turning PREFERENCIAS_SONIDO_CHAT off in the user preferences stops the general-chat
        // notification, yet the message is still stored.
        prefs(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO).edit().putBoolean(string(R.string.PREFERENCIAS_SONIDO_CHAT), false).apply();
        AppState.isActivityVisible = false;
        push("3", "token_socialauth_remitente", "tok-off-leo", "que_dijo", "Buenas");
        assertEquals(0, notifications().size());
        assertEquals("Buenas", AppUtils.loadChatMessages(context()).get(0).text);
    }

    @Test
    public void withoutASessionNothingHappens() {
        AppState.isActivityVisible = false;
        // No session() was called. All five tipos get the same extras, and none leaves a
        // notification, a stored message or a toast.
        for (String tipo : new String[]{"0", "1", "2", "3", "4"}) {
            push(tipo, "token_socialauth_remitente", "tok-none-leo", "que_dijo", "Hola", "cuando_lo_dijo", "1000");
        }
        assertEquals(0, notifications().size());
        assertTrue(AppUtils.loadChatMessages(context()).isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestPushesNameTheirEventOnEveryScreen() throws Exception {
        user("tok-all-mia", "Mia", 10);
        user("tok-all-leo", "Leo", 5);
        session("tok-all-mia", "Mia", 10);
        // Every screen gets a copy of this intent, with the chat extras and a NOMBRE_FOTO, so
        // screens that read those extras have them. setClass points each copy at the screen being
        // tested.
        Intent withOther = ChatTest.chatIntent("tok-all-leo", "Leo").putExtra(string(R.string.NOMBRE_FOTO), "tok-all-leo/chat_1.jpg");
        List<Class<? extends Activity>> screens = List.of(Activity_Principal.class, Activity_Configura_Radar.class,
                Activity_Configuracion.class, Activity_Mensajes.class, Activity_Mi_Perfil.class, Activity_Contest.class,
                Activity_Compras.class, Activity_estrellas_gratis.class, Activity_Chat_General.class, Activity_Chat.class,
                Activity_Un_Perfil.class, Activity_una_foto.class);
        for (Class<? extends Activity> screen : screens) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, new Intent(withOther).setClass(context(), screen)).setup();
            waitForTasks();
            push("0");
            // The screen name is the assertion message, so a failure names the screen it happened
            // on.
            assertEquals(screen.getSimpleName(), accepted("Leo"), ShadowToast.getTextOfLatestToast());
            push("1");
            assertEquals(screen.getSimpleName(), wantsToMeet("Leo"), ShadowToast.getTextOfLatestToast());
            // Each screen is destroyed before the next one is built, so only one screen is live at
            // a time.
            controller.pause().stop().destroy();
        }
        // Twelve screens with two pushes each, and not one notification.
        assertEquals(0, notifications().size());
    }
}
