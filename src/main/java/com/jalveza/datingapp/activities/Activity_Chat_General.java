package com.jalveza.datingapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.client.api.chat.ChatApi;
import com.app.client.api.chat.model.ChatMessage;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.android.gms.ads.AdListener;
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
import com.jalveza.datingapp.Classes.DrawerItem;
import com.jalveza.datingapp.Classes.ProfileItem;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.adapters.ChatAdapter;
import com.jalveza.datingapp.adapters.DrawerAdapter;
import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.callbacks.IntHandler;
import com.jalveza.datingapp.dialogs.InteractChatDialog;
import com.jalveza.datingapp.util.AppUtils;

import java.io.File;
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

    SharedPreferences prefs;
    private final PushReceivers pushReceivers = new Receivers();
    private FirebaseStorage storage;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private ImageView profilePicture;
    private RecyclerView drawerRecycler;
    private RecyclerView recyclerViewChat;
    private EditText textoAEnviar;
    DrawerLayout drawerLayout;
    ChatAdapter adapter;
    /**
     * Token y nick de quien dijo cada mensaje de la lista, en el mismo orden que adapter.chats.
     */
    final List<String> remitentes = new ArrayList<>();
    final List<String> nicks = new ArrayList<>();


    private void setupNavigationDrawer() {

        try {

            if (findViewById(R.id.mDrawerLayout) != null) {

                drawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);
                drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar);
                drawerLayout.a(drawerToggle);

                drawerToggle.c();
                TypedValue typedValue = new TypedValue();
                int color = typedValue.data;
                drawerLayout.setStatusBarBackgroundColor(color);
            }

            setupDrawerItems();

            profilePicture = (ImageView) findViewById(R.id.mImageView_PictureMain);
            TextView name = (TextView) findViewById(R.id.Drawer_TextView_Name);
            TextView estrellas = (TextView) findViewById(R.id.Drawer_TextView_Num_Estrellas);

            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            name.setTypeface(tf);
            estrellas.setTypeface(tf);

            new PhotoLoadTask().execute();

            name.setText(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), ""));
            estrellas.setText(String.format(getResources().getString(R.string.numero), prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)));

            IconicsDrawable estrella = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star).a(ContextCompat.c(this, R.color.accent));
            ImageView estrella_img = (ImageView) findViewById(R.id.Drawer_ImageView_estrella);
            estrella_img.setImageDrawable(estrella);

            IconicsDrawable premium;
            if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                premium = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_verified_user).a(ContextCompat.c(this, R.color.accent));
            } else {
                premium = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_verified_user).a(ContextCompat.c(this, R.color.white_transparente));
            }
            ImageView premium_img = (ImageView) findViewById(R.id.Drawer_ImageView_Premium);
            premium_img.setImageDrawable(premium);


            if (prefs.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PERSONA) || prefs.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PAREJA)) {
                IconicsDrawable coche;
                if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), false)) {
                    coche = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).a(ContextCompat.c(this, R.color.accent));
                } else {
                    coche = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).a(ContextCompat.c(this, R.color.white_transparente));
                }
                ImageView coche_img = (ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Coche);
                coche_img.setImageDrawable(coche);


                IconicsDrawable moto;
                if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), false)) {
                    moto = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).a(ContextCompat.c(this, R.color.accent));
                } else {
                    moto = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).a(ContextCompat.c(this, R.color.white_transparente));
                }
                ImageView moto_img = (ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Moto);
                moto_img.setImageDrawable(moto);

                IconicsDrawable casa;
                if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), false)) {
                    casa = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).a(ContextCompat.c(this, R.color.accent));
                } else {
                    casa = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).a(ContextCompat.c(this, R.color.white_transparente));
                }
                ImageView casa_img = (ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Casa);
                casa_img.setImageDrawable(casa);
            }

        } catch (Exception e) {

            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setupNavigationDrawer de Activity_Chat_General: " + e));

        }
    }

    private void setupDrawerItems() {

        try {

            drawerRecycler = (RecyclerView) findViewById(R.id.recyclerViewDrawer);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            drawerRecycler.setLayoutManager(llm);

            ArrayList<DrawerItem> titulos = new ArrayList<>();

            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_track_changes).a(ContextCompat.c(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[0]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_tune).a(ContextCompat.c(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[1]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_email).a(ContextCompat.c(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[2]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_perm_identity).a(ContextCompat.c(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[3]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star_border).a(ContextCompat.c(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[4]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_attach_money).a(ContextCompat.c(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[5]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_forum).a(ContextCompat.c(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[6]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_whatshot).a(ContextCompat.c(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[7]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_help_outline).a(ContextCompat.c(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[8]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_settings).a(ContextCompat.c(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[9]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_thumbs_up_down).a(ContextCompat.c(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[10]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_power_settings_new).a(ContextCompat.c(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[11]));

            DrawerAdapter adapter = new DrawerAdapter(titulos);
            drawerRecycler.setAdapter(adapter);

            final Activity_Chat_General theActivity = this;

            drawerRecycler.setMinimumHeight(AppUtils.dpToPx(144, this));
            drawerRecycler.setHasFixedSize(true);

            drawerRecycler.addOnItemTouchListener(new DrawerTouchListener(this, drawerRecycler, new IntCallback() {
                @Override
                public void onValue(int v) {
                    AppUtils.navigateToDrawerItem(theActivity, v);

                    if (!AppUtils.isLargeScreen(getApplicationContext())) {
                        drawerLayout.a(false);
                    }
                }
            }));

            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            for (int i = 0; i < drawerRecycler.getChildCount(); i++) {
                View view = drawerRecycler.getChildAt(i);
                TextView textView = (TextView) view.findViewById(R.id.Drawer_item_TextView_title);
                textView.setTypeface(tf);
            }

        } catch (Exception ignored) {

        }

    }

    @Override
    public void onBackPressed() {

        Intent setIntent = new Intent(this, Activity_Principal.class);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(setIntent);
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null)
            drawerToggle.d();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }

        super.onCreate(savedInstanceState);

        try {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (AppUtils.isNetworkAvailable(cm)) {

                prefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);
                if (prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()) {
                    finish();
                } else {

                    setContentView(R.layout.layout_chat_general);

                    storage = FirebaseStorage.getInstance();

                    toolbar = (Toolbar) findViewById(R.id.mToolbar);
                    setSupportActionBar(toolbar);
                    e().a().a(getResources().getString(R.string.app_name));
                    e().a().a(!AppUtils.isLargeScreen(this));
                    e().a();

                    //Lista de mensajes: primero los guardados mientras el chat estaba cerrado
                    recyclerViewChat = (RecyclerView) findViewById(R.id.Layout_chat_general_RecyclerView);
                    adapter = new ChatAdapter(this);
                    recyclerViewChat.setLayoutManager(new LinearLayoutManager(this));
                    recyclerViewChat.setAdapter(adapter);
                    for (AppUtils.StoredChatMessage mensaje : AppUtils.loadChatMessages(getApplicationContext())) {
                        anade_mensaje(mensaje.senderToken, mensaje.nick, mensaje.text);
                    }
                    recyclerViewChat.addOnItemTouchListener(new ItemTouchListener(this, recyclerViewChat, new IntHandler() {
                        @Override
                        public void onValue(final int value) {
                            try {
                                lanza_dialogo(value);
                            } catch (Exception e) {
                                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en addOnItemTouchListener de Activity_Chat_General: " + e));
                            }
                        }
                    }));

                    //Escribir y enviar
                    textoAEnviar = (EditText) findViewById(R.id.Layout_chat_general_EditText_texto_a_enviar);
                    textoAEnviar.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
                    AppCompatImageView enviar = (AppCompatImageView) findViewById(R.id.Layout_chat_general_Button_enviar);
                    enviar.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_message).a(ContextCompat.getColor(this, R.color.accent)).c(getResources().getInteger(R.integer.Tam_Normal_icons)));
                    enviar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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

                        if (!prefs.getBoolean(getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                            if (adView != null) {

                                MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(this, getResources().getString(R.string.admob_id_aplicacion)));
                                int genero = (Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue() == 3) ? 0 : Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue();
                                AdRequest adRequest = new AdRequest.Builder().a(genero).a(false).a();
                                adView.loadAd(adRequest);
                                adView.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {

                                    }
                                });
                            }
                        } else {
                            adView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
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

        AppUtils.handleOptionsItem(id, this);

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        pushReceivers.unregister();

        AppState.isActivityVisible = false;

    }


    @Override
    protected void onResume() {
        super.onResume();

        setupNavigationDrawer();

        pushReceivers.register();


        AppState.isActivityVisible = true;

    }

    /**
     * Añade un mensaje al final de la lista y pide la URL de la foto de quien lo dijo.
     */
    private void anade_mensaje(String token, String nick, String texto) {
        try {
            final ProfileItem item = new ProfileItem();
            item.name = String.format(getResources().getString(R.string.ACTIVITY_CHAT_GENERAL_MENSAJE), nick, texto);

            final int position = adapter.chats.size();
            remitentes.add(token);
            nicks.add(nick);
            adapter.chats.add(item);
            adapter.b(position);

            storage.a(getResources().getString(R.string.my_bucket)).a(AppUtils.getPhotoStoragePath(token, 0)).b()
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            try {
                                if (!isFinishing() && !isDestroyed() && adapter != null && position < adapter.a()) {
                                    item.photoUrl = uri.toString();
                                    adapter.chats.set(position, item);
                                    adapter.a(position);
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
        if (position < 0 || position >= remitentes.size()) {
            return;
        }
        String token = remitentes.get(position);
        if (token == null || token.equals(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""))) {
            return;
        }
        new AcceptsRequestsTask(token, nicks.get(position)).execute();
    }

    private void muestra_dialogo(String token, String nick, boolean aceptaPeticiones) {
        try {
            InteractChatDialog dialog = new InteractChatDialog();

            Bundle bundle = new Bundle();
            bundle.putString(getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), token);
            bundle.putString(getResources().getString(R.string.NICK_DE_LA_OTRA_PERSONA), nick);
            bundle.putInt(getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), getResources().getInteger(R.integer.VENGO_DE_CHAT_GENERAL));
            bundle.putInt(getResources().getString(R.string.PAGINA), 0);
            bundle.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES), aceptaPeticiones);
            dialog.e(bundle);

            FragmentTransaction transaction = d().a();
            transaction.add(dialog, "interaccion");
            transaction.c();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en lanza_dialogo de Activity_Chat_General: " + e));
        }
    }

    private final class ItemTouchListener implements RecyclerView.OnItemTouchListener {
        final IntHandler listener;
        private final GestureDetector gestureDetector;

        private ItemTouchListener(Context context, final RecyclerView recyclerView, final IntHandler listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    View child = recyclerViewChat.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if (child != null && ItemTouchListener.this.listener != null) {
                        ItemTouchListener.this.listener.onValue(RecyclerView.d(child));
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public void b(MotionEvent motionEvent) {
        }

        @Override
        public boolean a(MotionEvent motionEvent) {
            gestureDetector.onTouchEvent(motionEvent);

            return false;
        }

    }

    private final class DrawerTouchListener implements RecyclerView.OnItemTouchListener {
        final IntCallback listener;
        private final GestureDetector gestureDetector;

        public DrawerTouchListener(Context context, final RecyclerView recyclerView, final IntCallback listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View child = drawerRecycler.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && DrawerTouchListener.this.listener != null) {
                        DrawerTouchListener.this.listener.onValue(RecyclerView.d(child));
                    }
                    return true;
                }
            });
        }

        @Override
        public void b(MotionEvent motionEvent) {
        }

        @Override
        public boolean a(MotionEvent motionEvent) {
            gestureDetector.onTouchEvent(motionEvent);

            return false;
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
                service = new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/").build();

                ChatMessage mensaje = new ChatMessage();
                mensaje.tokenSocialauthRemitente = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                mensaje.nick = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), "");
                mensaje.queDijo = params[0];
                mensaje.cuandoLoDijo = Calendar.getInstance().getTimeInMillis();
                mensaje.esFoto = false;

                service.broadcastMessage(mensaje).c();
                return mensaje;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ChatMessage mensaje) {
            if (isFinishing()) {
                return;
            }
            if (mensaje != null) {
                anade_mensaje(mensaje.tokenSocialauthRemitente, mensaje.nick, mensaje.queDijo);
            } else {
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
                Profile perfil = service.getSafeProfile(token,
                        (double) prefs.getFloat(getResources().getString(R.string.PERFIL_USUARIO_LONGITUD), 0),
                        (double) prefs.getFloat(getResources().getString(R.string.PERFIL_USUARIO_LATITUD), 0)).c();
                return Boolean.TRUE.equals(perfil.aceptaPeticiones);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aceptaPeticiones) {
            if (!isFinishing()) {
                muestra_dialogo(token, nick, aceptaPeticiones);
            }
        }
    }

    private final class PhotoLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private PhotoLoadTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            try {

                String nombre_Archivo_Foto = AppUtils.getProfilePhotoFileName(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), 0);
                File directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(directory, nombre_Archivo_Foto);
                Bitmap foto_archivo = null;
                if (file.exists()) {
                    foto_archivo = AppUtils.decodeSampledBitmap(file.getPath(), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles));
                }

                return foto_archivo;

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Bitmap foto_archivo) {

            //foto de perfil principal

            AppCompatImageView imageview_foto = new AppCompatImageView(getApplicationContext());
            imageview_foto.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles)));
            if (foto_archivo != null) {
                imageview_foto.setImageBitmap(foto_archivo);
                imageview_foto.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else {
                imageview_foto.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), ContextCompat.c(getApplicationContext(), R.color.primary_light)));
            }
            profilePicture.setImageDrawable(imageview_foto.getDrawable());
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
            setupNavigationDrawer();
        }

        @Override
        void onChatGeneralMessage(Bundle extras) {
            anade_mensaje(extras.getString("quien_lo_dijo"), extras.getString("nick_de_quien_lo_dijo"), extras.getString("que_dijo"));
        }
    }

}
