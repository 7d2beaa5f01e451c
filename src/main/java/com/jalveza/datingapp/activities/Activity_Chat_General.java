/*
 * Shows the general chat room as a list built in onCreate from messages saved while the screen was
 * closed, then grows it as push messages arrive through the Receivers subclass and as the user's
 * own broadcasts succeed. Every path that adds a row goes through anade_mensaje, which keeps the
 * adapter's chats list, remitentes and nicks aligned by index and then fetches the sender's photo
 * URL asynchronously. A tap on a row finds the sender through that same index, asks the backend in
 * AcceptsRequestsTask whether the sender accepts requests, and only then opens InteractChatDialog.
 * Push receivers are registered in onResume and unregistered in onPause, alongside the
 * AppState.isActivityVisible flag.
 */
package com.jalveza.datingapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.client.api.chat.ChatApi;
import com.app.client.api.chat.model.ChatMessage;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.firebase.storage.FirebaseStorage;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.Classes.ProfileItem;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.adapters.ChatAdapter;
import com.jalveza.datingapp.dialogs.InteractChatDialog;
import com.jalveza.datingapp.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The general chat room: the messages stored while the room was closed (AppUtils.saveChatMessage)
 * and the ones that arrive while it is open (GOT_MESSAGE_CHAT_GENERAL), one row per message with the
 * sender's photo. Posting broadcasts to everybody; a tap on a message opens InteractChatDialog for
 * its sender.
 */
public class Activity_Chat_General extends AppCompatActivity {

    /**
     * Profile preferences holding the user's token, nick, location, gender and premium flag;
     * assigned in onCreate only when the network is available, and also read from the background
     * tasks.
     */
    SharedPreferences prefs;
    /**
     * Registered in onResume and unregistered in onPause; between those calls it forwards drawer
     * refreshes and general chat messages to this screen.
     */
    private final PushReceivers pushReceivers = new Receivers();
    /**
     * Built with this activity at field initialisation, but only wired to the toolbar by setup in
     * onCreate.
     */
    private final NavigationDrawer drawer = new NavigationDrawer(this);
    private FirebaseStorage storage;
    private RecyclerView recyclerViewChat;
    private EditText textoAEnviar;
    DrawerLayout drawerLayout;
    ChatAdapter adapter;
    /**
     * Token y nick de quien dijo cada mensaje de la lista, en el mismo orden que adapter.chats.
     */
    final List<String> remitentes = new ArrayList<>();
    /**
     * No entries are ever removed from these lists, so an index taken from a tapped row stays
     * valid for as long as the screen lives.
     */
    final List<String> nicks = new ArrayList<>();


    @Override
    public void onBackPressed() {

        // Back returns to Activity_Principal with CLEAR_TOP and finishes this screen, instead of
        // popping the normal back stack.
        Intent setIntent = new Intent(this, Activity_Principal.class);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(setIntent);
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the drawer can resynchronise its toggle with the new configuration.
        drawer.onConfigurationChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The custom transition is requested before super.onCreate and only on Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }

        super.onCreate(savedInstanceState);

        try {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            // The whole chat setup depends on connectivity; without it the user is redirected to
            // Activity_Sin_Conexion.
            if (AppUtils.isNetworkAvailable(cm)) {

                prefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);
                // Without a stored social-auth token the screen finishes without inflating a
                // layout, because that token is the sender identity for broadcasts and is used to
                // ignore taps on the user's own messages.
                if (prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()) {
                    finish();
                } else {

                    setContentView(R.layout.layout_chat_general);

                    // Must be assigned before stored messages are replayed, because anade_mensaje
                    // resolves each sender's photo through it.
                    storage = FirebaseStorage.getInstance();

                    Toolbar toolbar = (Toolbar) findViewById(R.id.mToolbar);
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                    getSupportActionBar().setDisplayHomeAsUpEnabled(!AppUtils.isLargeScreen(this));
                    // drawerLayout receives setup's return value; the callback only reads it
                    // later, when an item is picked, so it is set by then. Drawers are closed
                    // after navigation only on screens that are not large.
                    drawerLayout = drawer.setup(toolbar, value -> {
                        AppUtils.navigateToDrawerItem(this, value);
                        if (!AppUtils.isLargeScreen(getApplicationContext())) {
                            drawerLayout.closeDrawers();
                        }
                    });

                    //Lista de mensajes: primero los guardados mientras el chat estaba cerrado
                    recyclerViewChat = (RecyclerView) findViewById(R.id.Layout_chat_general_RecyclerView);
                    adapter = new ChatAdapter(this);
                    recyclerViewChat.setLayoutManager(new LinearLayoutManager(this));
                    recyclerViewChat.setAdapter(adapter);
                    // Stored messages are replayed through anade_mensaje so they get the same
                    // index alignment and photo lookup as live ones.
                    for (AppUtils.StoredChatMessage mensaje : AppUtils.loadChatMessages(getApplicationContext())) {
                        anade_mensaje(mensaje.senderToken, mensaje.nick, mensaje.text);
                    }
                    // The row listener passes the tapped adapter position, which doubles as the
                    // index into remitentes and nicks; any failure while opening the dialog is
                    // logged rather than thrown.
                    recyclerViewChat.addOnItemTouchListener(new RowTapListener(this, recyclerViewChat, value -> {
                        try {
                            lanza_dialogo(value);
                        } catch (Exception e) {
                            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en addOnItemTouchListener de Activity_Chat_General: " + e));
                        }
                    }));

                    //Escribir y enviar
                    textoAEnviar = (EditText) findViewById(R.id.Layout_chat_general_EditText_texto_a_enviar);
                    textoAEnviar.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
                    AppCompatImageView enviar = (AppCompatImageView) findViewById(R.id.Layout_chat_general_Button_enviar);
                    enviar.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_message).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));
                    enviar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Input is trimmed, so whitespace-only text is not sent. The field is
                            // cleared as soon as the task starts, before the result is known, so
                            // on failure only the error toast remains.
                            String texto = textoAEnviar.getText().toString().trim();
                            if (!texto.isEmpty()) {
                                new BroadcastMessageTask().execute(texto);
                                textoAEnviar.setText("");
                            }
                        }
                    });

                    //PRIMERO cargamos la publicidad
                    try {

                        AdView adView = (AdView) findViewById(R.id.Layout_chat_general_AdView);

                        // The premium flag defaults to false, so users without it get ads; premium
                        // users have the ad view hidden.
                        if (!prefs.getBoolean(getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                            if (adView != null) {

                                MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(this, getResources().getString(R.string.admob_id_aplicacion)));
                                // The stored gender defaults to 1. A stored 3 maps to
                                // AdRequest.GENDER_UNKNOWN and any other value is passed through
                                // as is, so 2 gives 2 and an unset value gives 1.
                                int genero = (Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue() == 3) ? AdRequest.GENDER_UNKNOWN : Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue();
                                AdRequest adRequest = new AdRequest.Builder().setGender(genero).tagForChildDirectedTreatment(false).build();
                                adView.loadAd(adRequest);
                            }
                        } else {
                            adView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Ad problems are logged here and do not abort the rest of onCreate.
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_admob en Activity_Chat_General " + e));
                    }

                }
            } else {
                Intent setIntent = new Intent(this, Activity_Sin_Conexion.class);
                setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(setIntent);
                finish();
            }
        } catch (NullPointerException e) {
            // Setup failures are logged together with the user's token instead of crashing the
            // activity.
            new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "NullPointerException en onCreate en Activity_Chat_General " + e));
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onCreate en Activity_Chat_General " + e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_options, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Every item is handed to the shared handler and reported as consumed by returning true.
        AppUtils.handleOptionsItem(id, this);

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        pushReceivers.unregister();

        // Cleared here and set again in onResume, so the flag is true only while this screen is in
        // the foreground.
        AppState.isActivityVisible = false;

    }


    @Override
    protected void onResume() {
        super.onResume();

        // The drawer header is rebuilt on every resume, picking up any change made while the
        // screen was away.
        drawer.setupHeader();

        pushReceivers.register();


        AppState.isActivityVisible = true;

    }

    /**
     * Añade un mensaje al final de la lista y pide la URL de la foto de quien lo dijo.
     */
    private void anade_mensaje(String token, String nick, String texto) {
        try {
            final ProfileItem item = new ProfileItem();
            // The row text is the resource template filled with the nick and then the text.
            item.name = String.format(getResources().getString(R.string.ACTIVITY_CHAT_GENERAL_MENSAJE), nick, texto);

            // The index is read before anything is added, so it is the new row's index in all
            // three lists; with three rows already shown, position is 3, and token, nick and item
            // all land at index 3.
            final int position = adapter.chats.size();
            remitentes.add(token);
            nicks.add(nick);
            adapter.chats.add(item);
            adapter.notifyItemInserted(position);

            // Resolves the download URL of the sender's photo 0 in Firebase Storage; the row is
            // shown first and updated when the URL arrives.
            storage.getReferenceFromUrl(getResources().getString(R.string.my_bucket)).child(AppUtils.getPhotoStoragePath(token, 0)).getDownloadUrl()
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            try {
                                // The callback may fire after the activity closes or after the
                                // list changes, so it checks that the activity is alive and the
                                // index is still in range before setting the URL on the same item
                                // object and refreshing that single row.
                                if (!isFinishing() && !isDestroyed() && adapter != null && position < adapter.getItemCount()) {
                                    item.photoUrl = uri.toString();
                                    adapter.chats.set(position, item);
                                    adapter.notifyItemChanged(position);
                                }
                            } catch (Exception e) {
                                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en descarga_URL (onSuccess) en Activity_Chat_General " + e));
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });

            recyclerViewChat.invalidate();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en anade_mensaje de Activity_Chat_General: " + e));
        }
    }

    /**
     * Un toque en un mensaje de otro: mira si acepta peticiones y abre InteractChatDialog.
     */
    private void lanza_dialogo(int position) {
        // Positions outside the sender list, such as a tap that is not on a row, are ignored.
        if (position < 0 || position >= remitentes.size()) {
            return;
        }
        String token = remitentes.get(position);
        // Rows with no sender token, or sent by the current user, open no dialog.
        if (token == null || token.equals(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""))) {
            return;
        }
        // The dialog waits for the network answer about whether the other person accepts requests.
        new AcceptsRequestsTask(token, nicks.get(position)).execute();
    }

    private void muestra_dialogo(String token, String nick, boolean aceptaPeticiones) {
        try {
            InteractChatDialog dialog = new InteractChatDialog();

            Bundle bundle = new Bundle();
            bundle.putString(getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), token);
            bundle.putString(getResources().getString(R.string.NICK_DE_LA_OTRA_PERSONA), nick);
            // Tells the dialog it was opened from the general chat, starting at page 0, with the
            // accepts-requests answer just fetched.
            bundle.putInt(getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), getResources().getInteger(R.integer.VENGO_DE_CHAT_GENERAL));
            bundle.putInt(getResources().getString(R.string.PAGINA), 0);
            bundle.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES), aceptaPeticiones);
            dialog.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Added through a fragment transaction under the tag "interaccion", then committed.
            transaction.add(dialog, "interaccion");
            transaction.commit();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en lanza_dialogo de Activity_Chat_General: " + e));
        }
    }

    /**
     * Difunde un mensaje a todos los del chat general y, si ha salido, lo añade a la lista.
     */
    private final class BroadcastMessageTask extends AsyncTask<String, Void, ChatMessage> {

        private ChatApi service;

        @Override
        protected ChatMessage doInBackground(String... params) {
            try {
                // A new API client is built on every execution.
                service = new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/").build();

                ChatMessage mensaje = new ChatMessage();
                // Sender token and nick come from preferences and the timestamp is the current
                // time in milliseconds; text-only messages set esFoto to false.
                mensaje.tokenSocialauthRemitente = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                mensaje.nick = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), "");
                mensaje.queDijo = params[0];
                mensaje.cuandoLoDijo = Calendar.getInstance().getTimeInMillis();
                mensaje.esFoto = false;

                // A blocking call on the background thread. Any exception, here or while building
                // the message, makes the task return null, which onPostExecute treats as a failed
                // send.
                service.broadcastMessage(mensaje).execute();
                return mensaje;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ChatMessage mensaje) {
            // Nothing is touched once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            if (mensaje != null) {
                // On success the user's own message is added from the object that was sent, so the
                // row shows exactly what was posted.
                anade_mensaje(mensaje.tokenSocialauthRemitente, mensaje.nick, mensaje.queDijo);
            } else {
                // A failed send only shows a long toast; the text was already cleared from the
                // field.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_CHAT_GENERAL_ERROR_ENVIAR), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Pregunta al servidor si el otro acepta peticiones y abre el diálogo con la respuesta.
     */
    private final class AcceptsRequestsTask extends AsyncTask<Void, Void, Boolean> {

        private final String token;
        private final String nick;
        private PerfilApi service;

        private AcceptsRequestsTask(String token, String nick) {
            this.token = token;
            this.nick = nick;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                service = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/").build();
                // Passes the other person's token plus the user's own stored longitude then
                // latitude, both floats defaulting to 0 and widened to double.
                Profile perfil = service.getSafeProfile(token,
                        (double) prefs.getFloat(getResources().getString(R.string.PERFIL_USUARIO_LONGITUD), 0),
                        (double) prefs.getFloat(getResources().getString(R.string.PERFIL_USUARIO_LATITUD), 0)).execute();
                // A null flag counts as false, and any failure also returns false, so the dialog
                // still opens, just with requests marked as not accepted.
                return Boolean.TRUE.equals(perfil.aceptaPeticiones);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aceptaPeticiones) {
            // The dialog is only opened while the activity is not finishing.
            if (!isFinishing()) {
                muestra_dialogo(token, nick, aceptaPeticiones);
            }
        }
    }

    /**
     * Los avisos push con la pantalla delante (PushReceivers): tras releer las estrellas se redibuja el drawer, y un
     * mensaje del chat general se añade a la lista
     */
    private final class Receivers extends PushReceivers {
        Receivers() {
            super(Activity_Chat_General.this);
        }

        @Override
        void redrawDrawer() {
            // Rebuilds the header so refreshed values appear immediately.
            drawer.setupHeader();
        }

        @Override
        void onChatGeneralMessage(Bundle extras) {
            // The three extras are read by key; a missing sender key gives a null token, so that
            // row still appears but lanza_dialogo ignores taps on it.
            anade_mensaje(extras.getString("quien_lo_dijo"), extras.getString("nick_de_quien_lo_dijo"), extras.getString("que_dijo"));
        }
    }

}
