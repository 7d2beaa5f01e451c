/*
 * Bundles the five broadcast receivers a screen listens to while it is in front, plus the shared
 * reactions to them. register attaches all five, each with a priority-2 filter for its action
 * string, and unregister detaches the same five, so the two calls must come in pairs. Each
 * receiver plays the notification sound where it applies, shows a Toast or delegates to a hook a
 * subclass may override, and then aborts the broadcast. Friend-accepted, request and report events
 * also start StarsSyncTask, which fetches the profile, stores any new star count in the shared
 * profile preferences and then calls the abstract redrawDrawer.
 */
package com.jalveza.datingapp.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.widget.Toast;

import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

import java.util.Calendar;

/**
 * Los receptores de los avisos push (GOT_FRIEND, GOT_MESSAGE, GOT_REQUEST, GOT_MESSAGE_CHAT_GENERAL y GOT_DENUNCIA)
 * de Activity_Principal, Activity_Chat_General y Activity_Chat: la pantalla los registra con prioridad 2 en onResume
 * (register), sólo para los avisos de esta aplicación, y los quita en onPause (unregister); cada uno corta el aviso
 * con abortBroadcast. Suenan, avisan con un Toast y, si el aviso cambia las estrellas, las releen del servidor
 * (StarsSyncTask) y la pantalla redibuja su drawer.
 * Lo que cada pantalla hace a su manera lo dice su subclase.
 */
abstract class PushReceivers {

    /**
     * Screen the receivers are registered on, and the source of resources, preferences and the
     * application context used for sounds and toasts.
     */
    private final Activity activity;
    private final String pantalla;

    /**
     * Held as fields so unregister removes the very same instances that register attached; a fresh
     * instance would not be registered.
     */
    private final BroadcastReceiver messageReceiver = new MessageReceiver();
    private final BroadcastReceiver requestReceiver = new RequestReceiver();
    private final BroadcastReceiver acceptedReceiver = new AcceptedReceiver();
    private final BroadcastReceiver chatMessageReceiver = new ChatMessageReceiver();
    private final BroadcastReceiver denunciaReceiver = new DenunciaReceiver();

    PushReceivers(Activity activity) {
        this.activity = activity;
        this.pantalla = activity.getClass().getSimpleName();
    }

    /**
     * Redibuja el drawer de la pantalla con las estrellas releídas
     */
    abstract void redrawDrawer();

    /**
     * Mensaje privado (GOT_MESSAGE), tras el sonido: aquí nada más
     */
    void onMessage(Bundle extras) {
    }

    /**
     * Mensaje del chat general (GOT_MESSAGE_CHAT_GENERAL): se guarda para cuando se abra el chat general
     */
    void onChatGeneralMessage(Bundle extras) {
        // Reads the extras under quien_lo_dijo, que_dijo and nick_de_quien_lo_dijo. The timestamp
        // is this device's clock at receipt, not a time carried by the message.
        String from = extras.getString("quien_lo_dijo");
        Long fecha_ahora = Calendar.getInstance().getTimeInMillis();
        AppUtils.saveChatMessage(activity.getApplicationContext(), from, extras.getString("que_dijo"), fecha_ahora, extras.getString("nick_de_quien_lo_dijo"));
    }

    /**
     * Meant for onResume, paired with unregister in onPause; each call registers all five
     * receivers through AppUtils.registerAppReceiver.
     */
    void register() {
        AppUtils.registerAppReceiver(activity, acceptedReceiver, filtro(R.string.GOT_FRIEND));
        AppUtils.registerAppReceiver(activity, messageReceiver, filtro(R.string.GOT_MESSAGE));
        AppUtils.registerAppReceiver(activity, requestReceiver, filtro(R.string.GOT_REQUEST));
        AppUtils.registerAppReceiver(activity, chatMessageReceiver, filtro(R.string.GOT_MESSAGE_CHAT_GENERAL));
        AppUtils.registerAppReceiver(activity, denunciaReceiver, filtro(R.string.GOT_DENUNCIA));
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this must only follow register; the removal order does not matter.
     */
    void unregister() {
        activity.unregisterReceiver(messageReceiver);
        activity.unregisterReceiver(requestReceiver);
        activity.unregisterReceiver(acceptedReceiver);
        activity.unregisterReceiver(denunciaReceiver);
        activity.unregisterReceiver(chatMessageReceiver);
    }

    private IntentFilter filtro(int accion) {
        IntentFilter intentFilter = new IntentFilter(activity.getResources().getString(accion));
        // Priority 2 puts these receivers ahead of lower-priority receivers of the same ordered
        // broadcast, which is what lets abortBroadcast keep it from them.
        intentFilter.setPriority(2);
        return intentFilter;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(activity.getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
    }

    private String token() {
        // Empty string when no token is stored; used only as the first element of some error log
        // pairs.
        return prefs().getString(activity.getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
    }

    private void suena(Context context) {
        // MediaPlayer.create returns null when the sound cannot be prepared, and in that case
        // nothing plays.
        MediaPlayer sonido = MediaPlayer.create(context, R.raw.notification);
        if (sonido != null) {
            // Each sound gets its own player, which is released as soon as playback completes.
            sonido.setOnCompletionListener(MediaPlayer::release);
            sonido.start();
        }
    }

    /**
     * Relee mis estrellas del servidor y redibuja el drawer
     */
    private final class StarsSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SharedPreferences prefs = prefs();
                // A new client is built on every run, pointing at the backend's API root.
                PerfilApi service = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/").build();
                // Runs on the background thread, so the blocking execute call does not hold up the
                // screen.
                Profile p = service.getMainProfile(prefs.getString(activity.getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")).execute();
                Long stars = p.estrellas;
                // stars is unboxed for the comparison with the stored long. With 7 from the server
                // and 5 stored, 7 is written; equal values skip the write; a null estrellas
                // throws, is swallowed and leaves the stored count unchanged.
                if (stars != prefs.getLong(activity.getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(activity.getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), stars);
                    // apply updates the in-memory preferences at once, so redrawDrawer on the main
                    // thread already reads the new count even if the disk write is still pending.
                    editor.apply();
                }
            } catch (Exception ignored) {
            }
            // Every failure is swallowed above, so onPostExecute always runs and the drawer is
            // redrawn even when nothing changed.
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            redrawDrawer();
        }
    }

    private final class AcceptedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Sound comes first, so it plays even when the extras below are missing. An
                // exception after it skips abortBroadcast, and the broadcast goes on to other
                // receivers.
                suena(activity.getApplication());
                // The toast shows the extras value stored under the token preference key as its
                // first format argument, with the LOGRO_PETICION_ACEPTADA integer as the second.
                String nick = intent.getExtras().getString(activity.getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                Toast.makeText(activity.getApplication(), String.format(activity.getResources().getString(R.string.SOLICITUD_ACEPTADA), nick, activity.getResources().getInteger(R.integer.LOGRO_PETICION_ACEPTADA)), Toast.LENGTH_LONG).show();
                new StarsSyncTask().execute();
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en PushReceivers.AcceptedReceiver de " + pantalla + ": " + e));
            }
        }
    }

    private final class RequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                suena(activity.getApplicationContext());
                // Same extras key and argument order as AcceptedReceiver, with
                // LOGRO_PETICION_RECIBIDA as the second argument.
                String nick = intent.getExtras().getString(activity.getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                Toast.makeText(activity.getApplication(), String.format(activity.getResources().getString(R.string.TE_QUIERE_CONOCER), nick, activity.getResources().getInteger(R.integer.LOGRO_PETICION_RECIBIDA)), Toast.LENGTH_LONG).show();
                new StarsSyncTask().execute();
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(token(), "Exception en PushReceivers.RequestReceiver de " + pantalla + ": " + e));
            }
        }
    }

    private final class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                suena(activity.getApplicationContext());
                // The hook does nothing in this class; a subclass override decides what a private
                // message does to the screen.
                onMessage(intent.getExtras());
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(token(), "Exception en PushReceivers.MessageReceiver de " + pantalla + ": " + e));
            }
        }
    }

    private final class DenunciaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                suena(activity.getApplication());
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.DENUNCIADO), Toast.LENGTH_LONG).show();
                // A report also changes the star count, so the stars are reread and the drawer
                // redrawn.
                new StarsSyncTask().execute();
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en PushReceivers.DenunciaReceiver de " + pantalla + ": " + e));
            }
        }
    }

    private final class ChatMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Chat-general messages play no sound. The message is stored before the broadcast
                // is aborted, so a failed store lets the broadcast pass on.
                onChatGeneralMessage(intent.getExtras());
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(token(), "Exception en PushReceivers.ChatMessageReceiver de " + pantalla + ": " + e));
            }
        }
    }
}
