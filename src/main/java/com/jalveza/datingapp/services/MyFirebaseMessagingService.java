/*
 * Handles each incoming Cloud Messaging push for a logged-in user by reading its "tipo" field and
 * running one of five branches: accepted request ("0"), received request ("1"), private message
 * ("2"), general chat message ("3") and report ("4"). Branches 0, 1, 2 and 4 first send the data
 * to in-app listeners as an ordered broadcast limited to this package. When
 * AppState.isActivityVisible is false, they then build a notification that opens the matching
 * screen when tapped. Branch 3 sends the broadcast only while the app is visible; otherwise it
 * saves the message through AppUtils and then notifies. Any exception ends handling quietly, so a
 * bad payload is dropped.
 */
package com.jalveza.datingapp.services;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.util.AppUtils;
import com.jalveza.datingapp.activities.Activity_Chat;
import com.jalveza.datingapp.activities.Activity_Chat_General;
import com.jalveza.datingapp.activities.Activity_Inicio;
import com.jalveza.datingapp.activities.Activity_Mensajes;
import com.jalveza.datingapp.activities.Activity_Mi_Perfil;

import java.util.Calendar;
import java.util.Map;

/**
 * This class is called by Firebase every time that there is a push notification
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /** Called when message is received.
     * @param remoteMessage Object representing the message received from Cloud Messaging.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // The outer try catches any runtime failure in any branch, such as a missing resource or a
        // malformed number, and ignores it, so the exception never leaves onMessageReceived and
        // the push is simply lost.
        try{
            // if the token is empty then the user is not logged
            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
            // The social auth token saved in the profile preferences marks the user as logged in;
            // the default "" makes a missing entry count as logged out.
            String token = preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
            // Returning here, before the data map is read, means a logged-out device ignores every
            // push type: no broadcast, no saved message and no notification.
            if (token.isEmpty())return;

            // mapa de datos del mensaje
            Map<String, String> data = remoteMessage.getData();
            // Either field may be absent. A missing nick reaches String.format as null and prints
            // as the text "null". A missing or unknown tipo matches none of the equals checks
            // below, so nothing happens.
            String nick = data.get("nick");
            String tipo = data.get("tipo");

            // SOLICITUD ACEPTADA
            // la api mando un push con la noticia de que se acepto una solicitud
            if ("0".equals(tipo)){
                // The broadcast has its own try, so a failed send still lets the notification
                // below be built and shown.
                try{ // para avisarle al que estaba esperando
                    // The action comes from a string resource, so this service and the listening
                    // activity share one value. The friend's nick is put under the key named by
                    // the token resource.
                    Intent intent = new Intent(getResources().getString(R.string.GOT_FRIEND));
                    // setPackage limits delivery to receivers inside this app, so no other app can
                    // register for this action and receive the nick.
                    intent.setPackage(getPackageName());
                    intent.putExtra(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), nick);
                    // In an ordered broadcast, listeners run one at a time by priority and any of
                    // them may abort it. NoOpReceiver is the final result receiver and runs last
                    // either way; RESULT_OK is the starting result code.
                    sendOrderedBroadcast(intent, null, new NoOpReceiver(), null, Activity.RESULT_OK, null, null);
                }catch (Exception e){
                }

                // mostro la notificacion si no esta en pantalla
                if (!AppState.isActivityVisible) {
                    // The tap target depends on the stored token: an empty token sends the tap to
                    // Activity_Inicio, any other value to Activity_Mensajes.
                    Intent intent;
                    if (preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")!=null && preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()){
                        intent = new Intent(this, Activity_Inicio.class);
                    }else{
                        intent = new Intent(this, Activity_Mensajes.class);
                    }
                    // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task,
                    // the activities above it are closed, so it comes back to the top instead of
                    // being stacked again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 0 and FLAG_ONE_SHOT are shared by every branch, so a pending
                    // intent still waiting for the same target is reused, and it can only be
                    // fired once.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                    // The launcher icon is decoded again for each notification and used as the
                    // large icon. decodeResource returns null when it cannot decode, which leaves
                    // the notification without a large icon.
                    Bitmap bitmap = BitmapFactory.decodeResource(getApplication().getResources(), R.mipmap.ic_launcher);
                    // This default ringtone URI is set first, but a later setSound with the
                    // android.resource URI replaces it, because the builder keeps only the last
                    // sound given.
                    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder mBuilder;
                    // Both sides of this check differ only in mCategory, which is set on
                    // Lollipop and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        // The second argument is the notification channel id. On Android 8.0 and
                        // above, the channel's own settings, not the sound set on this builder,
                        // decide how the notification alerts.
                        mBuilder = new NotificationCompat.Builder(this, "Solicitud_aceptada");
                        mBuilder.mLargeIcon = bitmap;
                        mBuilder = mBuilder.setSmallIcon(R.drawable.thumb_up);
                        // mColor is the notification's accent color. It is read through
                        // ContextCompat so the primary color resource also resolves on older
                        // versions.
                        mBuilder.mColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);
                        // mShowWhen shows the timestamp; the builder's time defaults to the moment
                        // it was constructed.
                        mBuilder.mShowWhen = true;
                        // SOLICITUD_ACEPTADA is a format string: its first two specifiers receive
                        // the nick and then the integer resource LOGRO_PETICION_ACEPTADA, in that
                        // order.
                        mBuilder = mBuilder.setContentTitle("Dating App")
                                .setContentText(String.format(getApplication().getResources().getString(R.string.SOLICITUD_ACEPTADA), nick, getResources().getInteger(R.integer.LOGRO_PETICION_ACEPTADA)));
                        mBuilder.mCategory = "social";
                        // Every notification built here cancels itself when tapped.
                        mBuilder.setAutoCancel(true);
                        mBuilder = mBuilder.setSound(sound);
                        // The pending intent is assigned directly to mContentIntent, so tapping
                        // the notification opens the screen chosen above.
                        mBuilder.mContentIntent = pendingIntent;
                        mBuilder = mBuilder.setSound(Uri.parse("android.resource://com.jalveza.datingapp/2131623937"));
                        // The NEW_REQUEST group key is shared with branch 1 and with the general
                        // chat branch, so those notifications group together.
                        mBuilder.mGroupKey = "NEW_REQUEST";
                    }else{
                        // The channel id passed here is ignored by Android versions before 8.0.
                        mBuilder = new NotificationCompat.Builder(this, "Solicitud_aceptada");
                        mBuilder.mLargeIcon = bitmap;
                        mBuilder = mBuilder.setSmallIcon(R.drawable.thumb_up);
                        mBuilder.mColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);
                        mBuilder.mShowWhen = true;
                        mBuilder = mBuilder.setContentTitle("Dating App")
                                .setContentText(String.format(getApplication().getResources().getString(R.string.SOLICITUD_ACEPTADA), nick, getResources().getInteger(R.integer.LOGRO_PETICION_ACEPTADA)));
                        mBuilder.setAutoCancel(true);
                        mBuilder = mBuilder.setSound(sound);
                        mBuilder.mContentIntent = pendingIntent;
                        mBuilder = mBuilder.setSound(Uri.parse("android.resource://com.jalveza.datingapp/2131623937"));
                        // After this block the notification is posted with id 0. Every branch uses
                        // that same id, so each new notification replaces the last one this
                        // service showed, even one of another type.
                        mBuilder.mGroupKey = "NEW_REQUEST";
                    }

                    ((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE)).notify(0, mBuilder.build());
                }
            }else

            // SOLICITUD RECIBIDA
            if ("1".equals(tipo)){
                // A listener registered for GOT_REQUEST receives the requester's nick, again under
                // the token resource key, in the same way as the accepted-request branch.
                try{
                    // si un activity esta escuchando este broadcast lo mando directo alli.
                    Intent intent = new Intent(getResources().getString(R.string.GOT_REQUEST));
                    // setPackage again keeps the requester's nick inside this app.
                    intent.setPackage(getPackageName());
                    intent.putExtra(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), nick);
                    sendOrderedBroadcast(intent, null, new NoOpReceiver(), null, Activity.RESULT_OK, null, null);
                }catch (Exception e){
                }

                // mostro la notificacion si no esta en pantalla
                if (!AppState.isActivityVisible) {
                    Intent intent;
                    if (preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")!=null && preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()){
                        intent = new Intent(this, Activity_Inicio.class);
                    }else{
                        intent = new Intent(this, Activity_Mensajes.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                    Bitmap bitmap = BitmapFactory.decodeResource(getApplication().getResources(), R.mipmap.ic_launcher);
                    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder mBuilder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        // Only the channel id, the heart small icon and the TE_QUIERE_CONOCER text
                        // with LOGRO_PETICION_RECIBIDA set a received request apart from an
                        // accepted one. The sound resource and the group key are the same.
                        mBuilder = new NotificationCompat.Builder(this, "Solicitud_recibida");
                        mBuilder.mLargeIcon = bitmap;
                        mBuilder = mBuilder.setSmallIcon(R.drawable.corazon);
                        mBuilder.mColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);
                        mBuilder.mShowWhen = true;
                        mBuilder = mBuilder.setContentTitle("Dating App").setSound(sound)
                                .setContentText(String.format(getResources().getString(R.string.TE_QUIERE_CONOCER), nick, getResources().getInteger(R.integer.LOGRO_PETICION_RECIBIDA)));
                        mBuilder.mCategory = "social";
                        mBuilder.setAutoCancel(true);
                        mBuilder.mContentIntent = pendingIntent;
                        mBuilder = mBuilder.setSound(Uri.parse("android.resource://com.jalveza.datingapp/2131623937"));
                        mBuilder.mGroupKey = "NEW_REQUEST";
                    }else{
                        mBuilder = new NotificationCompat.Builder(this, "Solicitud_recibida");
                        mBuilder.mLargeIcon = bitmap;
                        mBuilder = mBuilder.setSmallIcon(R.drawable.corazon);
                        mBuilder.mColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);
                        mBuilder.mShowWhen = true;
                        mBuilder = mBuilder.setContentTitle("Dating App").setSound(sound)
                                .setContentText(String.format(getResources().getString(R.string.TE_QUIERE_CONOCER), nick, getResources().getInteger(R.integer.LOGRO_PETICION_RECIBIDA)));
                        mBuilder.setAutoCancel(true);
                        mBuilder.mContentIntent = pendingIntent;
                        mBuilder = mBuilder.setSound(Uri.parse("android.resource://com.jalveza.datingapp/2131623937"));
                        mBuilder.mGroupKey = "NEW_REQUEST";
                    }

                    ((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE)).notify(0, mBuilder.build());
                }
            }else

            // MENSAJE RECIBIDO
            if ("2".equals(tipo)){
                // The sender's token identifies the conversation. It goes into the broadcast and
                // also into the notification's extras, so the chat screen can open on that person.
                String tokenRetrieved = data.get("token_socialauth_remitente");
                String queDijo = data.get("que_dijo");
                // Long.valueOf throws NumberFormatException if cuando_lo_dijo is missing or not
                // numeric. This happens outside the inner try, so the outer catch drops the whole
                // message: no broadcast and no notification. The time is the one the sender put in
                // the payload.
                Long cuandoLoDijo = Long.valueOf(data.get("cuando_lo_dijo"));
                try{
                    Intent intent = new Intent(getResources().getString(R.string.GOT_MESSAGE));
                    intent.setPackage(getPackageName());
                    intent.putExtra("que_dijo", queDijo);
                    intent.putExtra("cuando_lo_dijo", cuandoLoDijo);
                    intent.putExtra("quien_lo_dijo", tokenRetrieved);
                    intent.putExtra("nick_de_quien_lo_dijo", nick);
                    // The broadcast carries the text, the time, the sender's token and the nick as
                    // separate extras, so a chat screen that is listening can add the message
                    // without fetching it.
                    sendOrderedBroadcast(intent, null, new NoOpReceiver(), null, Activity.RESULT_OK, null, null);
                }catch (Exception e){
                }

                // mostro la notificacion si no esta en pantalla
                if (!AppState.isActivityVisible) {
                    Intent intent;
                    if (preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")!=null && preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()){
                        intent = new Intent(this, Activity_Inicio.class);
                    }else{
                        // Unlike branches 0 and 1, a private message opens Activity_Chat. The
                        // bundle below is attached to whichever screen was chosen.
                        intent = new Intent(this, Activity_Chat.class);
                    }
                    // envio al chat si es posible
                    Bundle bundle = new Bundle();
                    // The keys come from string resources, so Activity_Chat can read the same
                    // names. A null token or nick is stored as null.
                    bundle.putString(getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), tokenRetrieved);
                    bundle.putString(getResources().getString(R.string.NICK_DE_LA_OTRA_PERSONA), nick);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // FLAG_UPDATE_CURRENT puts this sender's extras into a pending intent still
                    // waiting from an earlier message.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    // From here the notification is built as in branch 0. The differences are the
                    // channel, the message icon, the MENSAJE_DE text with only the nick as
                    // argument, and the NEW_MESSAGE group key.
                    Bitmap bitmap = BitmapFactory.decodeResource(getApplication().getResources(), R.mipmap.ic_launcher);
                    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder mBuilder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        mBuilder = new NotificationCompat.Builder(this, "Nuevo_mensaje");
                        mBuilder.mLargeIcon = bitmap;
                        mBuilder = mBuilder.setSmallIcon(R.drawable.mensaje);
                        mBuilder.mColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);
                        mBuilder.mShowWhen = true;
                        mBuilder = mBuilder.setContentTitle("Dating App")
                                .setContentText(String.format(getApplication().getResources().getString(R.string.MENSAJE_DE), nick));
                        mBuilder.mCategory = "social";
                        mBuilder.setAutoCancel(true);
                        // Message notifications also alert only once, which the other types leave
                        // unset.
                        mBuilder.setOnlyAlertOnce(true);
                        mBuilder = mBuilder.setSound(sound);
                        mBuilder.mContentIntent = pendingIntent;
                        mBuilder = mBuilder.setSound(Uri.parse("android.resource://com.jalveza.datingapp/2131623937"));
                        // NEW_MESSAGE keeps private-message notifications in a group separate from
                        // requests, reports and general chat.
                        mBuilder.mGroupKey = "NEW_MESSAGE";
                    }else{
                        mBuilder = new NotificationCompat.Builder(this, "Nuevo_mensaje");
                        mBuilder.mLargeIcon = bitmap;
                        mBuilder = mBuilder.setSmallIcon(R.drawable.mensaje);
                        mBuilder.mColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);
                        mBuilder.mShowWhen = true;
                        mBuilder = mBuilder.setContentTitle("Dating App")
                                .setContentText(String.format(getApplication().getResources().getString(R.string.MENSAJE_DE), nick));
                        mBuilder.setAutoCancel(true);
                        mBuilder.setOnlyAlertOnce(true);
                        mBuilder = mBuilder.setSound(sound);
                        mBuilder.mContentIntent = pendingIntent;
                        mBuilder = mBuilder.setSound(Uri.parse("android.resource://com.jalveza.datingapp/2131623937"));
                        mBuilder.mGroupKey = "NEW_MESSAGE";
                    }

                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(0, mBuilder.build());
                }
            }else

            // MENSAJE CHAT GENERAL
            if ("3".equals(tipo)){
                // This branch reads no cuando_lo_dijo, so a missing time field cannot make it fail
                // the way it can in branch 2.
                String tokenRetrieved = data.get("token_socialauth_remitente");
                String queDijo = data.get("que_dijo");
                // Here the visibility flag chooses between broadcasting and storing. A visible app
                // gets only the broadcast: nothing is saved and no notification appears. A hidden
                // app gets no broadcast.
                if(AppState.isActivityVisible){
                    // si esta activo avisare de que se recibio un mensaje
                    try{
                        // GOT_MESSAGE_CHAT_GENERAL carries the text, the sender's token and the
                        // nick, but no time.
                        Intent intent = new Intent(getResources().getString(R.string.GOT_MESSAGE_CHAT_GENERAL));
                        intent.setPackage(getPackageName());
                        intent.putExtra("que_dijo", queDijo);
                        intent.putExtra("quien_lo_dijo", tokenRetrieved);
                        intent.putExtra("nick_de_quien_lo_dijo", nick);
                        sendOrderedBroadcast(intent, null, new NoOpReceiver(), null, Activity.RESULT_OK, null, null);
                    }catch (Exception e){
                    }
                }else{
                    // guardo el mensaje localmente
                    Long cuandoLoDijo = Calendar.getInstance().getTimeInMillis();
                    // The message is saved with the receiving device's current time from Calendar,
                    // not a sender time. Saving comes before the preference check, so the message
                    // is kept even when chat notifications are off.
                    AppUtils.saveMessage(getApplicationContext(), tokenRetrieved, queDijo, cuandoLoDijo, nick);

                    // si esta desactivado no habra notificacion
                    if (!getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO), MODE_PRIVATE).getBoolean(getString(R.string.PREFERENCIAS_SONIDO_CHAT), true))return;

                    // The return just above reads PREFERENCIAS_SONIDO_CHAT from the
                    // user-preferences file with default true, so only an explicit false skips the
                    // notification.
                    Intent intent;
                    if (preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")!=null && preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()){
                        intent = new Intent(this, Activity_Inicio.class);
                    }else{
                        // envio al chat si es posible
                        intent = new Intent(this, Activity_Chat_General.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // This call has no FLAG_UPDATE_CURRENT and the intent has no extras, so a
                    // pending intent still waiting for the same screen is reused as it is.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    Bitmap bitmap = BitmapFactory.decodeResource(getApplication().getResources(), R.mipmap.ic_launcher);
                    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder mBuilder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        // This reads the same key, but from the profile preferences file, again
                        // with default true. The two branches differ only in whether the default
                        // ringtone is chained before the resource sound replaces it.
                        if (preferences.getBoolean(getString(R.string.PREFERENCIAS_SONIDO_CHAT), true)){
                            mBuilder = new NotificationCompat.Builder(this, "Chat_general");
                            mBuilder.mLargeIcon = bitmap;
                            mBuilder = mBuilder.setSmallIcon(R.drawable.chat_general);
                            mBuilder.mColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);
                            mBuilder.mShowWhen = true;
                            mBuilder = mBuilder.setContentTitle(getString(R.string.app_name)).setSound(sound)
                                    .setContentText(String.format(getApplication().getResources().getString(R.string.NUEVO_MENSAJE), nick));
                            mBuilder.setAutoCancel(true);
                            mBuilder.mCategory = "social";
                            mBuilder.mContentIntent = pendingIntent;
                            // General chat notifications reuse the "NEW_REQUEST" group key.
                            mBuilder.mGroupKey = "NEW_REQUEST";
                            // General chat notifications use a different android.resource sound
                            // from the request and private-message branches.
                            mBuilder = mBuilder.setSound(Uri.parse("android.resource://com.jalveza.datingapp/2131623936"));
                        }else{
                            mBuilder = new NotificationCompat.Builder(this, "Chat_general");
                            mBuilder.mLargeIcon = bitmap;
                            mBuilder = mBuilder.setSmallIcon(R.drawable.chat_general);
                            mBuilder.mColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);
                            mBuilder.mShowWhen = true;
                            mBuilder = mBuilder.setContentTitle(getString(R.string.app_name))
                                    .setContentText(String.format(getApplication().getResources().getString(R.string.NUEVO_MENSAJE), nick));
                            mBuilder.setAutoCancel(true);
                            mBuilder.mCategory = "social";
                            mBuilder.mContentIntent = pendingIntent;
                            mBuilder.mGroupKey = "NEW_REQUEST";
                            mBuilder = mBuilder.setSound(Uri.parse("android.resource://com.jalveza.datingapp/2131623936"));
                        }
                    }else{
                        // Below Lollipop, the same pair of branches is built without mCategory.
                        if (preferences.getBoolean(getString(R.string.PREFERENCIAS_SONIDO_CHAT), true)){
                            mBuilder = new NotificationCompat.Builder(this, "Chat_general");
                            mBuilder.mLargeIcon = bitmap;
                            mBuilder = mBuilder.setSmallIcon(R.drawable.chat_general);
                            mBuilder.mColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);
                            mBuilder.mShowWhen = true;
                            mBuilder = mBuilder.setContentTitle(getString(R.string.app_name))
                                    .setContentText(String.format(getApplication().getResources().getString(R.string.NUEVO_MENSAJE), nick));
                            mBuilder.setAutoCancel(true);
                            mBuilder.mContentIntent = pendingIntent;
                            mBuilder.mGroupKey = "NEW_REQUEST";
                            mBuilder = mBuilder.setSound(Uri.parse("android.resource://com.jalveza.datingapp/2131623936"));
                        }else{
                            mBuilder = new NotificationCompat.Builder(this, "Chat_general");
                            mBuilder.mLargeIcon = bitmap;
                            mBuilder = mBuilder.setSmallIcon(R.drawable.chat_general);
                            mBuilder.mColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);
                            mBuilder.mShowWhen = true;
                            mBuilder = mBuilder.setContentTitle(getString(R.string.app_name))
                                    .setContentText(String.format(getApplication().getResources().getString(R.string.NUEVO_MENSAJE), nick));
                            mBuilder.setAutoCancel(true);
                            mBuilder.mContentIntent = pendingIntent;
                            mBuilder.mGroupKey = "NEW_REQUEST";
                            mBuilder = mBuilder.setSound(Uri.parse("android.resource://com.jalveza.datingapp/2131623936"));
                        }
                    }

                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(0, mBuilder.build());
                }
            }else

            // HAY UNA DENUNCIA
            if ("4".equals(tipo)){
                // The report broadcast carries no extras, so listeners learn only that a
                // GOT_DENUNCIA event arrived.
                try{
                    // si un activity esta escuchando este broadcast lo mando directo alli.
                    Intent intent = new Intent(getResources().getString(R.string.GOT_DENUNCIA));
                    intent.setPackage(getPackageName());
                    sendOrderedBroadcast(intent, null, new NoOpReceiver(), null, Activity.RESULT_OK, null, null);
                }catch (Exception e){
                }

                // mostro la notificacion si no esta en pantalla
                if (!AppState.isActivityVisible) {
                    Intent intent;
                    if (preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")!=null && preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()){
                        intent = new Intent(this, Activity_Inicio.class);
                    }else{
                        // Tapping a report notification opens Activity_Mi_Perfil.
                        intent = new Intent(this, Activity_Mi_Perfil.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                    Bitmap bitmap = BitmapFactory.decodeResource(getApplication().getResources(), R.mipmap.ic_launcher);
                    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder mBuilder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        mBuilder = new NotificationCompat.Builder(this, "Denuncia");
                        mBuilder.mLargeIcon = bitmap;
                        mBuilder = mBuilder.setSmallIcon(R.drawable.denunciar);
                        mBuilder.mColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);
                        mBuilder.mShowWhen = true;
                        // DENUNCIADO is shown as it is, with no format arguments; this branch does
                        // not use the nick.
                        mBuilder = mBuilder.setContentTitle("Dating App")
                                .setContentText(getApplication().getResources().getString(R.string.DENUNCIADO));
                        mBuilder.mCategory = "social";
                        mBuilder.setAutoCancel(true);
                        mBuilder = mBuilder.setSound(sound);
                        // DENUNCIA is a group key of its own. The sound is then replaced by the
                        // same resource URI that the general chat branch uses.
                        mBuilder.mGroupKey = "DENUNCIA";
                        mBuilder.mContentIntent = pendingIntent;
                        mBuilder = mBuilder.setSound(Uri.parse("android.resource://com.jalveza.datingapp/2131623936"));
                    }else{
                        mBuilder = new NotificationCompat.Builder(this, "Denuncia");
                        mBuilder.mLargeIcon = bitmap;
                        mBuilder = mBuilder.setSmallIcon(R.drawable.denunciar);
                        mBuilder.mColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);
                        mBuilder.mShowWhen = true;
                        mBuilder = mBuilder.setContentTitle("Dating App")
                                .setContentText(getApplication().getResources().getString(R.string.DENUNCIADO));
                        mBuilder.setAutoCancel(true);
                        mBuilder = mBuilder.setSound(sound);
                        mBuilder.mGroupKey = "DENUNCIA";
                        mBuilder.mContentIntent = pendingIntent;
                        mBuilder = mBuilder.setSound(Uri.parse("android.resource://com.jalveza.datingapp/2131623936"));
                    }

                    ((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE)).notify(0, mBuilder.build());
                }
            }


        }catch (Exception ignored){
        }
    }

    // Receptor de resultado vacio para los broadcasts ordenados
    private static final class NoOpReceiver extends BroadcastReceiver {
        /**
         * onReceive does nothing. The receiver only serves as the final result receiver of the
         * sendOrderedBroadcast calls above, so any result code or data the listeners set is
         * discarded.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
        }
    }
}
