/*
 * Shows one photo enlarged. The full-size image is located in Firebase Storage from the thumbnail
 * name in the launching intent, and its download URL is resolved. Picasso then loads it into the
 * image view through a Target, with a primary-colored placeholder on failure. Profiles that are
 * not premium also get a banner ad. While the screen is in front, five ordered-broadcast receivers
 * registered in onResume and removed in onPause play a sound, show toasts, save general-chat
 * messages or start a background refresh of the stored star count. They abort the broadcasts they
 * handle, and AppState.isActivityVisible follows the same foreground window.
 */
package com.jalveza.datingapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.widget.Toast;

import com.calnonex.api.PerfilApi;
import com.squareup.picasso.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.concurrent.RejectedExecutionException;

public class Activity_una_foto extends AppCompatActivity {

    /**
     * Profile preferences read for the premium flag, stored sex, social-auth token and star count.
     * They are assigned in onCreate, so the receivers and StarsUpdateTask rely on onCreate having
     * run first.
     */
    private SharedPreferences preferences;
    AppCompatImageView expandedImage;

    /**
     * Each receiver is created once per activity. That way the instance registered in onResume is
     * the same one passed to unregisterReceiver in onPause, which only matches the registered
     * instance.
     */
    private final BroadcastReceiver messageReceiver = new MessageReceiver();
    private final BroadcastReceiver requestReceiver = new FriendRequestReceiver();
    private final BroadcastReceiver friendReceiver = new FriendAcceptedReceiver();
    private final BroadcastReceiver chatReceiver = new ChatMessageReceiver();
    private final BroadcastReceiver denunciaReceiver = new DenunciaReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_una_foto);
        this.preferences = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);
        this.expandedImage = (AppCompatImageView) findViewById(R.id.Layout_una_foto_ImageView_expanded_image);
        Bundle extras = getIntent().getExtras();
        // A missing name falls back to an empty string, but the extras bundle itself must exist
        // because it is dereferenced outside any try.
        String photoName = extras.getString(getResources().getString(R.string.NOMBRE_FOTO), "");
        extras.getString(getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), "");
        try {
            AdView adView = (AdView) findViewById(R.id.Layout_un_perfil_adView);
            // Ads are set up only when the premium flag is false, which is also the default when
            // it is unset, and the layout has the ad view. Any exception here is logged and the
            // photo download below still runs.
            if (!this.preferences.getBoolean(getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false) && adView != null) {
                MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(this, getResources().getString(R.string.admob_id_aplicacion)));
                // A stored sex of 3 is sent to the ad request as unknown
                int gender = Long.valueOf(this.preferences.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue() == 3 ? AdRequest.GENDER_UNKNOWN : Long.valueOf(this.preferences.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue();
                // Stored values other than 3 pass through unchanged, so 1 and 2 reach AdRequest as
                // its male and female codes. With nothing stored, the default 1 is sent.
                adView.loadAd(new AdRequest.Builder().setGender(gender).tagForChildDirectedTreatment(false).build());
                // Both callbacks are empty, so ad load results are neither retried nor logged.
                adView.setAdListener(new AdListener() {

                    @Override
                    public final void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public final void onAdLoaded() {
                    }
                });
            }
        } catch (Exception e) {

            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_admob en Activity_Mensajes " + e));
        }
        try {

            // The full-size photo is stored under the thumbnail name without the "_thumb" suffix
            StorageReference reference = FirebaseStorage.getInstance().getReference(photoName.replace("_thumb.jpg", ".jpg"));
            // The Target receives the bitmap Picasso decodes and swaps it into the view, or shows
            // the primary-colored placeholder when decoding fails.
            Target target = new Target() {
                @Override
                public final void onPrepareLoad() {
                }

                @Override
                public final void onBitmapLoaded(Bitmap bitmap) {
                    expandedImage.setImageBitmap(bitmap);
                    // Opacity is set to full and the view invalidated so it redraws with the new
                    // bitmap.
                    expandedImage.setAlpha(1.0f);
                    expandedImage.invalidate();
                }

                @Override
                public final void onBitmapFailed() {
                    expandedImage.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), ContextCompat.getColor(getApplicationContext(), R.color.primary)));
                }
            };
            // Picasso holds a Target only weakly, so storing it in the view's tag keeps it
            // reachable until the asynchronous load finishes. Without this it could be garbage
            // collected and no callback would fire.
            expandedImage.setTag(target);
            // URL resolution is asynchronous, so these listeners run after onCreate has already
            // returned.
            reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener() {
                @Override
                public final void onSuccess(Object result) {
                    Uri uri = (Uri) result;
                    try {
                        if (getApplicationContext() != null) {
                            // The image is resized to a square whose sides both use the grid photo
                            // dimension, then center-cropped, so a non-square photo loses its
                            // edges. An exception while building the request is swallowed and
                            // leaves the view as it was.
                            Picasso.with(Activity_una_foto.this.getApplicationContext()).load(uri).placeholder(AppUtils.createPlaceholderDrawable(Activity_una_foto.this.getApplicationContext(), ContextCompat.getColor(Activity_una_foto.this.getApplicationContext(), R.color.primary))).error(AppUtils.createPlaceholderDrawable(Activity_una_foto.this.getApplicationContext(), ContextCompat.getColor(Activity_una_foto.this.getApplicationContext(), R.color.primary))).resize(Activity_una_foto.this.getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles), Activity_una_foto.this.getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles)).centerCrop().into(target);
                        }
                    } catch (Exception e) {
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public final void onFailure(Exception exception) {
                    // If the URL cannot be resolved, for instance when no object exists at the
                    // derived path, the placeholder is shown instead.
                    expandedImage.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), ContextCompat.getColor(getApplicationContext(), R.color.primary)));
                }
            });
            return;
        } catch (RejectedExecutionException e) {
            // When an executor rejects the work, this thread pauses for 500 ms and onCreate
            // returns without any image request. This runs on the main thread.
            try {
                Thread.sleep(500);
                return;
            } catch (Exception ignored) {
                return;
            }
        } catch (Exception e) {

            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en descarga_foto_grande de Activity_Un_Perfil: " + e));
            return;
        }
    }

    /**
     * Handles a report broadcast by playing the notification sound, showing the reported toast,
     * starting a star refresh and consuming the broadcast.
     */
    private final class DenunciaReceiver extends BroadcastReceiver {
        private DenunciaReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {

                MediaPlayer sound = MediaPlayer.create(getApplication(), R.raw.notification);
                // create returns null when the sound cannot be prepared; then only playback is
                // skipped. Otherwise the player releases itself when playback completes.
                if (sound != null) {
                    sound.setOnCompletionListener(MediaPlayer::release);
                    sound.start();
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.DENUNCIADO), Toast.LENGTH_LONG).show();
                new StarsUpdateTask().execute();
                // abortBroadcast stops delivery of this ordered broadcast to lower-priority
                // receivers, so other handlers do not also react while this screen is in front.
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en MyReceiver_new_message_chat_general de Activity_Principal: " + e));
            }
        }
    }

    /**
     * Saves an incoming general-chat message with no sound or toast. The extras keys here are
     * literal strings rather than resource values.
     */
    private final class ChatMessageReceiver extends BroadcastReceiver {
        private ChatMessageReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();
                String from = extras.getString("quien_lo_dijo");
                // The stored timestamp is the local receive time, not a time carried in the
                // intent.
                Long timeInMillis = Calendar.getInstance().getTimeInMillis();
                AppUtils.saveChatMessage(getApplicationContext(), from, extras.getString("que_dijo"), timeInMillis, extras.getString("nick_de_quien_lo_dijo"));
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en MyReceiver_new_message_chat_general de Activity_Un_Perfil: " + e));
            }
        }
    }

    /**
     * Handles an accepted friend request with a sound, a toast and a star refresh.
     */
    private final class FriendAcceptedReceiver extends BroadcastReceiver {
        private FriendAcceptedReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {

                MediaPlayer sound = MediaPlayer.create(getApplication(), R.raw.notification);
                if (sound != null) {
                    sound.setOnCompletionListener(MediaPlayer::release);
                    sound.start();
                }
                String nick = intent.getExtras().getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                // The extra under the social-auth key is shown as the nick, together with the
                // achievement integer from resources, in the accepted-request toast.
                Toast.makeText(getApplication(), String.format(getResources().getString(R.string.SOLICITUD_ACEPTADA), nick, getResources().getInteger(R.integer.LOGRO_PETICION_ACEPTADA)), Toast.LENGTH_LONG).show();
                new StarsUpdateTask().execute();
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en MyReceiver en Activity_Un_Perfil: " + e));
            }
        }
    }

    /**
     * Handles an incoming friend request the same way as an acceptance, using the request message
     * and the received-request achievement value.
     */
    private final class FriendRequestReceiver extends BroadcastReceiver {
        private FriendRequestReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {

                MediaPlayer sound = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (sound != null) {
                    sound.setOnCompletionListener(MediaPlayer::release);
                    sound.start();
                }
                String nick = intent.getExtras().getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                Toast.makeText(getApplication(), String.format(getResources().getString(R.string.TE_QUIERE_CONOCER), nick, getResources().getInteger(R.integer.LOGRO_PETICION_RECIBIDA)), Toast.LENGTH_LONG).show();
                new StarsUpdateTask().execute();
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onReceive de MyReceiver: " + e));
            }
        }
    }

    /**
     * A private message only plays the sound and consumes the broadcast; nothing is stored or
     * displayed here.
     */
    private final class MessageReceiver extends BroadcastReceiver {
        private MessageReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {

                MediaPlayer sound = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (sound != null) {
                    sound.setOnCompletionListener(MediaPlayer::release);
                    sound.start();
                }
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onReceive de MyReceiver: " + e));
            }
        }
    }

    /**
     * Raw AsyncTask whose background step refreshes the cached star count. onPostExecute does
     * nothing, so no view is updated directly and readers of the preference see the new value
     * later.
     */
    private final class StarsUpdateTask extends AsyncTask {
        private PerfilApi api;

        private StarsUpdateTask() {
        }

        // Stores the profile's current star count when it differs from the saved one
        private Void updateStars() {
            // A new API client is built on every run, using an Android-compatible HTTP transport,
            // a JSON factory and a fixed root URL.
            this.api = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl("https://api-server.example/_ah/api/").build();
            try {
                // The profile is fetched with the stored social-auth token, or an empty string
                // when none is stored. Network errors, and a null star value unboxed below, end in
                // the catch and leave the preference untouched.
                Long estrellas = this.api.getMainProfile(Activity_una_foto.this.preferences.getString(Activity_una_foto.this.getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")).execute().estrellas;
                // Only a changed value is written. For example, stored 4 and server 5 writes 5,
                // while stored 5 and server 5 writes nothing; apply saves without blocking.
                if (estrellas.longValue() != preferences.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), estrellas.longValue());
                    editor.apply();
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return updateStars();
        }

        @Override
        protected final void onPostExecute(Object result) {
        }
    }


    /**
     * The five receivers are unregistered and the visibility flag is cleared. An exception at any
     * step skips the rest, including the flag reset, and is ignored; unregistering a receiver that
     * was not registered, as after a partial onResume, throws.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(this.messageReceiver);
            unregisterReceiver(this.requestReceiver);
            unregisterReceiver(this.friendReceiver);
            unregisterReceiver(this.denunciaReceiver);
            unregisterReceiver(this.chatReceiver);
            AppState.isActivityVisible = false;
        } catch (Exception e) {
        }
    }


    /**
     * Every filter uses priority 2, so these receivers run before lower-priority receivers of the
     * same ordered broadcast and can abort it. Registration goes through
     * AppUtils.registerAppReceiver. The visibility flag is set only after all five registrations
     * succeed, and a failure is logged with the stored token.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            IntentFilter friendFilter = new IntentFilter(getResources().getString(R.string.GOT_FRIEND));
            friendFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, this.friendReceiver, friendFilter);
            IntentFilter messageFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE));
            messageFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, this.messageReceiver, messageFilter);
            IntentFilter requestFilter = new IntentFilter(getResources().getString(R.string.GOT_REQUEST));
            requestFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, this.requestReceiver, requestFilter);
            IntentFilter chatFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE_CHAT_GENERAL));
            chatFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, this.chatReceiver, chatFilter);
            IntentFilter denunciaFilter = new IntentFilter(getResources().getString(R.string.GOT_DENUNCIA));
            denunciaFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, this.denunciaReceiver, denunciaFilter);
            AppState.isActivityVisible = true;
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onResume en Activity_Un_perfil " + e));
        }
    }
}
