package com.jalveza.datingapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.client.api.chat.ChatApi;
import com.app.client.api.chat.model.ChatMessage;
import com.app.client.api.chat.model.Conversation;
import com.app.client.api.relations.model.RelationshipRecord;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.Classes.DrawerItem;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.adapters.DrawerAdapter;
import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.torletor.relations.api.RelationsApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Chat privado con otra persona: carga la conversación y la marca como leída, envía textos y
 * fotos (estas cuestan tener al menos 2 estrellas) y muestra los mensajes que llegan. Según la
 * relación con la otra persona ofrece enviar o aceptar la solicitud de amistad, y si la amistad
 * ha terminado los botones sólo avisan de ello.
 *
 * Las clases Activity_Chat$N y Activity_Chat$ChatClickListeners$N son sus listeners; aquí no hay
 * clases anónimas para que javac no reutilice esos nombres.
 */
public class Activity_Chat extends AppCompatActivity {

    // Códigos de startActivityForResult: los mismos que los permisos pedidos por cada botón
    private static final int CAMARA = 1;
    private static final int GALERIA = 2;

    // Lado máximo en píxeles de una foto enviada por el chat
    private static final int TAMAÑO_MAXIMO_FOTO = 1024;

    // Las fotos del chat se guardan en la carpeta del remitente con este prefijo
    private static final String PREFIJO_FOTO_CHAT = "/chat_";

    SharedPreferences prefs;
    DrawerLayout drawerLayout;
    LinearLayout chatList;
    private ScrollView chatScroll;
    private FirebaseStorage storage;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private ImageView profilePicture;
    private RecyclerView drawerRecycler;
    private ChatClickListeners clickListeners;
    private String myToken;
    private String otherToken;
    private String otherNick;
    private int origin;
    private RelationshipRecord relacion;

    private final PushReceivers pushReceivers = new Receivers();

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
                myToken = prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                if (myToken.isEmpty()) {
                    finish();
                } else {

                    setContentView(R.layout.layout_chat);

                    storage = FirebaseStorage.getInstance();

                    //Con quién hablo y de dónde vengo
                    Bundle extras = getIntent().getExtras();
                    otherToken = extras.getString(getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), "");
                    otherNick = extras.getString(getResources().getString(R.string.NICK_DE_LA_OTRA_PERSONA), "");
                    origin = extras.getInt(getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO));

                    toolbar = (Toolbar) findViewById(R.id.mToolbar);
                    setSupportActionBar(toolbar);
                    e().a().a(otherNick);
                    e().a().a(!AppUtils.isLargeScreen(this));

                    chatScroll = (ScrollView) findViewById(R.id.Layout_chat_ScrollView);
                    chatList = (LinearLayout) findViewById(R.id.Layout_chat_LinearLayout_mensajes);

                    clickListeners = new ChatClickListeners(this);
                    clickListeners.setup_botones();

                    setupNavigationDrawer();
                    setup_admob();

                    //Qué relación tengo con la otra persona
                    new RelationTask().execute();
                }
            } else {
                Intent setIntent = new Intent(this, Activity_Sin_Conexion.class);
                setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(setIntent);
                finish();
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(myToken == null ? "" : myToken, "Exception en onCreate en Activity_Chat " + e));
        }
    }

    /**
     * Banner de AdMob si no eres premium
     */
    private void setup_admob() {
        try {
            AdView adView = (AdView) findViewById(R.id.Layout_chat_AdView);

            if (!prefs.getBoolean(getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                if (adView != null) {
                    MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(this, getResources().getString(R.string.admob_id_aplicacion)));
                    int genero = (Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue() == 3) ? 0 : Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue();
                    AdRequest adRequest = new AdRequest.Builder().a(genero).a(false).a();
                    adView.loadAd(adRequest);
                    adView.setAdListener(new Activity_Chat$11(this));
                }
            } else if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en setup_admob en Activity_Chat " + e));
        }
    }

    /*******************************************************************************************************
     * DRAWER
     *******************************************************************************************************/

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

            drawerRecycler = (RecyclerView) findViewById(R.id.recyclerViewDrawer);
            drawerRecycler.setLayoutManager(new LinearLayoutManager(this));

            ArrayList<DrawerItem> titulos = new ArrayList<>();
            String[] items = getResources().getStringArray(R.array.nav_drawer_items);
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_track_changes).a(ContextCompat.getColor(this, R.color.white)), items[0]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_tune).a(ContextCompat.getColor(this, R.color.white)), items[1]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_email).a(ContextCompat.getColor(this, R.color.white)), items[2]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_perm_identity).a(ContextCompat.getColor(this, R.color.white)), items[3]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star_border).a(ContextCompat.getColor(this, R.color.white)), items[4]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_attach_money).a(ContextCompat.getColor(this, R.color.white)), items[5]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_forum).a(ContextCompat.getColor(this, R.color.white)), items[6]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_whatshot).a(ContextCompat.getColor(this, R.color.white)), items[7]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_help_outline).a(ContextCompat.getColor(this, R.color.white)), items[8]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_settings).a(ContextCompat.getColor(this, R.color.white)), items[9]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_thumbs_up_down).a(ContextCompat.getColor(this, R.color.white)), items[10]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_power_settings_new).a(ContextCompat.getColor(this, R.color.white)), items[11]));

            drawerRecycler.setAdapter(new DrawerAdapter(titulos));
            drawerRecycler.setMinimumHeight(AppUtils.dpToPx(144, this));
            drawerRecycler.setHasFixedSize(true);
            drawerRecycler.addOnItemTouchListener(new DrawerTouchListener(this, new Activity_Chat$12(this)));

            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            for (int i = 0; i < drawerRecycler.getChildCount(); i++) {
                TextView textView = (TextView) drawerRecycler.getChildAt(i).findViewById(R.id.Drawer_item_TextView_title);
                textView.setTypeface(tf);
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setupNavigationDrawer de Activity_Chat: " + e));
        }
    }

    /**
     * Cabecera del drawer: foto, nick, estrellas, premium y coche/moto/casa
     */
    private void setupDrawerHeader() {
        try {
            profilePicture = (ImageView) findViewById(R.id.mImageView_PictureMain);
            TextView name = (TextView) findViewById(R.id.Drawer_TextView_Name);
            TextView estrellas = (TextView) findViewById(R.id.Drawer_TextView_Num_Estrellas);

            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            name.setTypeface(tf);
            estrellas.setTypeface(tf);

            new PhotoLoadTask().execute();

            name.setText(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), ""));
            estrellas.setText(String.format(getResources().getString(R.string.numero), prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)));

            ((ImageView) findViewById(R.id.Drawer_ImageView_estrella)).setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star).a(ContextCompat.getColor(this, R.color.accent)));
            ((ImageView) findViewById(R.id.Drawer_ImageView_Premium)).setImageDrawable(drawerIcon(GoogleMaterial.Icon.gmd_verified_user, R.string.PERFIL_USUARIO_ES_PREMIUM));

            int tipo = prefs.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1);
            if (tipo == getResources().getInteger(R.integer.PERSONA) || tipo == getResources().getInteger(R.integer.PAREJA)) {
                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Coche)).setImageDrawable(drawerIcon(GoogleMaterial.Icon.gmd_directions_car, R.string.PERFIL_USUARIO_TIENE_COCHE));
                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Moto)).setImageDrawable(drawerIcon(GoogleMaterial.Icon.gmd_motorcycle, R.string.PERFIL_USUARIO_TIENE_MOTO));
                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Casa)).setImageDrawable(drawerIcon(GoogleMaterial.Icon.gmd_home, R.string.PERFIL_USUARIO_TIENE_CASA));
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setupDrawerHeader de Activity_Chat: " + e));
        }
    }

    /**
     * Icono del drawer en color de acento si la preferencia está a true, si no medio transparente
     */
    private IconicsDrawable drawerIcon(GoogleMaterial.Icon icono, int preferencia) {
        int color = prefs.getBoolean(getResources().getString(preferencia), false) ? R.color.accent : R.color.white_transparente;
        return new IconicsDrawable(this).icon(icono).a(ContextCompat.getColor(this, color));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null)
            drawerToggle.d();
    }

    /*******************************************************************************************************
     * CICLO DE VIDA
     *******************************************************************************************************/

    @Override
    public void onBackPressed() {
        Intent intent;
        switch (origin) {
            case 1:
                intent = new Intent(this, Activity_Principal.class);
                Bundle bundle = new Bundle();
                bundle.putInt(getResources().getString(R.string.PAGINA), getIntent().getExtras().getInt(getResources().getString(R.string.PAGINA)));
                intent.putExtras(bundle);
                break;
            case 3:
                intent = new Intent(this, Activity_Chat_General.class);
                break;
            case 7:
                intent = new Intent(this, Activity_Mensajes.class);
                break;
            default:
                intent = new Intent(this, Activity_Principal.class);
                break;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            setupDrawerHeader();

            //Carga la conversación y la marca como leída
            new LoadConversationTask().execute();

            pushReceivers.register();

            AppState.isActivityVisible = true;
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(myToken == null ? "" : myToken, "Exception en onResume en Activity_Chat " + e));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            pushReceivers.unregister();
        } catch (Exception ignored) {
        }
        AppState.isActivityVisible = false;
    }

    /**
     * Registra un receptor que sólo atiende broadcasts de esta aplicación
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(receiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.handleOptionsItem(item.getItemId(), this);
        return true;
    }

    /*******************************************************************************************************
     * FOTOS
     *******************************************************************************************************/

    /**
     * Resultado de los permisos pedidos por los botones: 1 cámara, 2 galería
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            boolean concedidos = grantResults.length > 0;
            for (int resultado : grantResults) {
                if (resultado != 0) concedidos = false;
            }
            if (concedidos && (requestCode == CAMARA || requestCode == GALERIA)) {
                //Sigue haciendo falta tener al menos 2 estrellas
                if (prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0) >= 2) {
                    if (requestCode == CAMARA) openCamera(this);
                    else openGallery(this);
                } else {
                    showNotEnoughStarsDialog(this);
                }
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en onRequestPermissionsResult en Activity_Chat " + e));
        }
    }

    static void openGallery(Activity_Chat activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, GALERIA);
    }

    static void openCamera(Activity_Chat activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(intent, CAMARA);
    }

    /**
     * Diálogo de estrellas insuficientes: estrellas gratis ($13) o comprarlas ($14)
     */
    static void showNotEnoughStarsDialog(Activity_Chat activity) {
        new com.afollestad.materialdialogs.f.a_2(activity)
                .a(com.afollestad.materialdialogs.i.LIGHT)
                .a(activity.getResources().getString(R.string.ACTIVITY_CHAT_SIN_ESTRELLAS_TITULO))
                .b(activity.getResources().getString(R.string.ACTIVITY_CHAT_SIN_ESTRELLAS))
                .a("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                .a(R.string.ACTIVITY_CHAT_ESTRELLAS_GRATIS)
                .b(R.string.ACTIVITY_MEJORAR_TITULO_COMPRAR)
                .c(R.string.Cancelar)
                .a(new Activity_Chat$13(activity))
                .b(new Activity_Chat$14(activity))
                .c(new Activity_Chat$3(activity))
                .g();
    }

    /**
     * La foto elegida en la galería o hecha con la cámara se sube y se envía
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == RESULT_OK && data != null) {
                Bitmap foto = null;
                if (requestCode == GALERIA) {
                    foto = decodificaFoto(data.getData());
                } else if (requestCode == CAMARA) {
                    foto = (Bitmap) data.getExtras().get("data");
                }
                if (foto != null) {
                    enviaFoto(foto);
                }
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en onActivityResult en Activity_Chat " + e));
        }
    }

    /**
     * Lee la imagen de la galería reducida a TAMAÑO_MAXIMO_FOTO
     */
    private Bitmap decodificaFoto(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= TAMAÑO_MAXIMO_FOTO || options.outHeight / (inSampleSize * 2) >= TAMAÑO_MAXIMO_FOTO) {
            inSampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        in = getContentResolver().openInputStream(uri);
        Bitmap foto = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return foto;
    }

    /**
     * Sube la foto y su miniatura a la carpeta del usuario en Firebase Storage y envía el mensaje
     * con la ruta de la foto
     */
    private void enviaFoto(Bitmap foto) {
        final String ruta = myToken + PREFIJO_FOTO_CHAT + Calendar.getInstance().getTimeInMillis() + ".jpg";
        final String rutaMiniatura = miniatura(ruta);

        ByteArrayOutputStream bytesFoto = new ByteArrayOutputStream();
        foto.compress(Bitmap.CompressFormat.JPEG, 90, bytesFoto);

        //Miniatura con el lado mayor del tamaño de las miniaturas del chat
        int tam = getResources().getDimensionPixelSize(R.dimen.tamaño_miniaturas_chat);
        float escala = (float) tam / Math.max(foto.getWidth(), foto.getHeight());
        Bitmap miniatura = Bitmap.createScaledBitmap(foto, Math.max(1, Math.round(foto.getWidth() * escala)), Math.max(1, Math.round(foto.getHeight() * escala)), true);
        final ByteArrayOutputStream bytesMiniatura = new ByteArrayOutputStream();
        miniatura.compress(Bitmap.CompressFormat.JPEG, 90, bytesMiniatura);

        final StorageReference carpeta = storage.a(getResources().getString(R.string.my_bucket));
        carpeta.a(ruta).putBytes(bytesFoto.toByteArray())
                .addOnSuccessListener(subida -> carpeta.a(rutaMiniatura).putBytes(bytesMiniatura.toByteArray())
                        .addOnSuccessListener(subidaMiniatura -> new SendMessageTask(true).execute(ruta))
                        .addOnFailureListener(this::avisaErrorEnvio))
                .addOnFailureListener(this::avisaErrorEnvio);
    }

    private void avisaErrorEnvio(Exception e) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_CHAT_ERROR_ENVIO), Toast.LENGTH_LONG).show();
        new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en enviaFoto en Activity_Chat " + e));
    }

    /**
     * Ruta de la miniatura de una foto: la misma ruta con _thumb.jpg en lugar de .jpg
     */
    private static String miniatura(String ruta) {
        return ruta.substring(0, ruta.length() - ".jpg".length()) + "_thumb.jpg";
    }

    /*******************************************************************************************************
     * MENSAJES
     *******************************************************************************************************/

    /**
     * Añade un mensaje a la conversación: los míos a la derecha, los de la otra persona a la
     * izquierda; una foto se ve como miniatura y al tocarla se abre entera.
     */
    private void pintaMensaje(ChatMessage mensaje) {
        try {
            boolean mio = myToken.equals(mensaje.tokenSocialauthRemitente);

            LinearLayout burbuja = new LinearLayout(this);
            burbuja.setOrientation(LinearLayout.VERTICAL);
            burbuja.setPadding(16, 8, 16, 8);
            burbuja.setBackgroundColor(ContextCompat.getColor(this, mio ? R.color.primary_light : R.color.gris_transparente));

            if (Boolean.TRUE.equals(mensaje.esFoto)) {
                String rutaMiniatura = miniatura(mensaje.queDijo);
                int tam = getResources().getDimensionPixelSize(R.dimen.tamaño_miniaturas_chat);
                AppCompatImageView imagen = new AppCompatImageView(this);
                imagen.setLayoutParams(new LinearLayout.LayoutParams(tam, tam));
                imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imagen.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), ContextCompat.getColor(getApplicationContext(), R.color.primary_light)));
                imagen.setOnClickListener(new Activity_Chat$8(this, rutaMiniatura, otherToken));
                storage.a(getResources().getString(R.string.my_bucket)).a(rutaMiniatura).b()
                        .a(new Activity_Chat$10(this, imagen))
                        .a(new Activity_Chat$9(this, imagen));
                burbuja.addView(imagen);
            } else {
                TextView texto = new TextView(this);
                texto.setText(mensaje.queDijo);
                texto.setTextColor(ContextCompat.getColor(this, R.color.texto_principal));
                burbuja.addView(texto);
            }

            if (mensaje.cuandoLoDijo != null) {
                TextView hora = new TextView(this);
                hora.setText(DateFormat.format("dd/MM/yyyy HH:mm", mensaje.cuandoLoDijo));
                hora.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                hora.setTextColor(ContextCompat.getColor(this, R.color.texto_secundario));
                burbuja.addView(hora);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = mio ? Gravity.END : Gravity.START;
            params.setMargins(0, 4, 0, 4);
            chatList.addView(burbuja, params);
            chatList.invalidate();

            chatScroll.post(() -> chatScroll.fullScroll(View.FOCUS_DOWN));
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en pintaMensaje en Activity_Chat " + e));
        }
    }

    /**
     * Un mensaje que llega por push no dice si es una foto: lo es si es la ruta de una foto del
     * chat en la carpeta de quien lo dijo
     */
    private static boolean esFotoDelChat(String quien, String queDijo) {
        return queDijo != null && quien != null && queDijo.startsWith(quien + PREFIJO_FOTO_CHAT) && queDijo.endsWith(".jpg");
    }

    /**
     * Envía un mensaje de texto, o la ruta de una foto ya subida
     */
    final class SendMessageTask extends AsyncTask<String, Void, ChatMessage> {

        private final boolean esFoto;
        private ChatApi service;
        private Exception error;

        SendMessageTask() {
            this(false);
        }

        SendMessageTask(boolean esFoto) {
            this.esFoto = esFoto;
        }

        @Override
        protected ChatMessage doInBackground(String... params) {
            ChatMessage mensaje = new ChatMessage();
            mensaje.tokenSocialauthRemitente = myToken;
            mensaje.tokenSocialauthDestinatario = otherToken;
            mensaje.nick = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), "");
            mensaje.queDijo = params[0];
            mensaje.cuandoLoDijo = Calendar.getInstance().getTimeInMillis();
            mensaje.esFoto = esFoto;
            mensaje.leido = false;
            try {
                if (service == null) {
                    service = new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                            .setRootUrl("https://backend.example/_ah/api/").build();
                }
                service.insertConversation(mensaje).c();
                return mensaje;
            } catch (Exception e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ChatMessage mensaje) {
            if (isFinishing()) return;
            if (mensaje != null) {
                pintaMensaje(mensaje);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_CHAT_ERROR_ENVIO), Toast.LENGTH_LONG).show();
                new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en SendMessageTask en Activity_Chat " + error));
            }
        }
    }

    /**
     * Carga la conversación con la otra persona y la marca como leída
     */
    private final class LoadConversationTask extends AsyncTask<Void, Void, List<ChatMessage>> {

        private ChatApi service;

        @Override
        protected List<ChatMessage> doInBackground(Void... params) {
            try {
                service = new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/").build();
                Conversation conversacion = service.loadConversation(myToken, otherToken).c();
                service.markRead(myToken, otherToken).c();
                return conversacion == null || conversacion.items == null ? new ArrayList<ChatMessage>() : conversacion.items;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ChatMessage> mensajes) {
            try {
                if (mensajes != null && !isFinishing()) {
                    chatList.removeAllViews();
                    for (ChatMessage mensaje : mensajes) {
                        pintaMensaje(mensaje);
                    }
                }
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en LoadConversationTask (onPostExecute) en Activity_Chat " + e));
            }
        }
    }

    /**
     * Marca como leídos los mensajes de la otra persona
     */
    private final class MarkReadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/").build()
                        .markRead(myToken, otherToken).c();
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /*******************************************************************************************************
     * AMISTAD
     *******************************************************************************************************/

    private RelationsApi relationsApi() {
        return new RelationsApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                .setRootUrl("https://backend.example/_ah/api/").build();
    }

    /**
     * Consulta la relación: sin relación se ofrece enviar la solicitud, con una solicitud
     * pendiente de la otra persona se ofrece aceptarla y con la amistad terminada los botones sólo
     * avisan.
     */
    private final class RelationTask extends AsyncTask<Void, Void, RelationshipRecord> {

        @Override
        protected RelationshipRecord doInBackground(Void... params) {
            try {
                return relationsApi().getRelation(otherToken, myToken).c();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(RelationshipRecord resultado) {
            try {
                if (resultado == null || isFinishing()) return;
                relacion = resultado;
                if (relacion.estado == null) {
                    showNoRelationDialog();
                } else if (relacion.estado == getResources().getInteger(R.integer.ESTADO_RECHAZADA)) {
                    //La amistad ha terminado (relacion_terminada_por)
                    clickListeners.setup_amistad_terminada();
                } else if (relacion.estado == getResources().getInteger(R.integer.ESTADO_PENDIENTE) && myToken.equals(relacion.tokenSocialAuthSolicitado)) {
                    showRequestReceivedDialog();
                }
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en RelationTask (onPostExecute) en Activity_Chat " + e));
            }
        }
    }

    /**
     * Todavía no hay relación: enviar solicitud ($4 abre el diálogo para escribirla) o cancelar
     */
    private void showNoRelationDialog() {
        new com.afollestad.materialdialogs.f.a_2(this)
                .a(com.afollestad.materialdialogs.i.LIGHT)
                .a(getResources().getString(R.string.ACTIVITY_CHAT_NO_SOIS_AMIGOS))
                .b(String.format(getResources().getString(R.string.ACTIVITY_CHAT_PRESENTATE), otherNick))
                .a("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                .a(R.string.ACTIVITY_CHAT_ENVIAR_SOLICITUD)
                .b(R.string.Cancelar)
                .a(new Activity_Chat$4(this))
                .b(new Activity_Chat$5(this))
                .g();
    }

    /**
     * La otra persona me ha enviado una solicitud: responder ($6 abre la confirmación) o cancelar
     */
    private void showRequestReceivedDialog() {
        new com.afollestad.materialdialogs.f.a_2(this)
                .a(com.afollestad.materialdialogs.i.LIGHT)
                .a(getResources().getString(R.string.ACTIVITY_CHAT_SOLICITUD_RECIBIDA))
                .b(String.format(getResources().getString(R.string.ACTIVITY_CHAT_QUIERE_CONOCERTE), otherNick, relacion.mensaje == null ? "" : relacion.mensaje))
                .a("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                .a(R.string.ACTIVITY_CHAT_RESPONDER)
                .b(R.string.Cancelar)
                .a(new Activity_Chat$6(this))
                .b(new Activity_Chat$5(this))
                .g();
    }

    /**
     * Diálogo para escribir el mensaje de la solicitud de amistad
     */
    void showMessageDialog() {
        EditText texto = new EditText(this);
        texto.setHint(getResources().getString(R.string.ACTIVITY_CHAT_HINT_ESCRIBE));
        texto.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        texto.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        new com.afollestad.materialdialogs.f.a_2(this)
                .a(com.afollestad.materialdialogs.i.LIGHT)
                .a(getResources().getString(R.string.ACTIVITY_CHAT_ESCRIBE_ALGO))
                .a("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                .a(texto)
                .a(R.string.ACTIVITY_CHAT_ENVIAR)
                .b(R.string.Cancelar)
                .a(new RequestClickListener())
                .b(new Activity_Chat$2(this))
                .g();
    }

    /**
     * Confirmación para aceptar la solicitud de la otra persona
     */
    void showConfirmDialog() {
        new com.afollestad.materialdialogs.f.a_2(this)
                .a(com.afollestad.materialdialogs.i.LIGHT)
                .a(getResources().getString(R.string.ACTIVITY_CHAT_SOLICITUD_RECIBIDA))
                .b(String.format(getResources().getString(R.string.ACTIVITY_CHAT_ACEPTAR_SOLICITUD), otherNick))
                .a("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                .a(R.string.ok)
                .b(R.string.Cancelar)
                .a(new AcceptClickListener())
                .b(new Activity_Chat$3(this))
                .g();
    }

    /**
     * Botón de enviar del diálogo de la solicitud
     */
    private final class RequestClickListener implements com.afollestad.materialdialogs.f.i {
        @Override
        public void a(com.afollestad.materialdialogs.f dialog) {
            try {
                String texto = ((EditText) dialog.g()).getText().toString();
                new RequestTask().execute(texto);
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en RequestClickListener en Activity_Chat " + e));
            }
        }
    }

    /**
     * Botón de aceptar de la confirmación
     */
    private final class AcceptClickListener implements com.afollestad.materialdialogs.f.i {
        @Override
        public void a(com.afollestad.materialdialogs.f dialog) {
            new AcceptTask().execute();
        }
    }

    /**
     * Guarda la solicitud de amistad con su mensaje
     */
    private final class RequestTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                RelationshipRecord solicitud = new RelationshipRecord();
                solicitud.tokenSocialAuthSolicitante = myToken;
                solicitud.tokenSocialAuthSolicitado = otherToken;
                solicitud.nickSolicitante = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), "");
                solicitud.nickSolicitado = otherNick;
                solicitud.mensaje = params[0];
                relationsApi().saveRequest(solicitud).c();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean enviada) {
            Toast.makeText(getApplicationContext(), getResources().getString(enviada ? R.string.ACTIVITY_CHAT_SOLICITUD_ENVIADA : R.string.ACTIVITY_CHAT_ERROR_ENVIO), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Acepta la solicitud de la otra persona
     */
    private final class AcceptTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                relationsApi().acceptRequest(myToken, otherToken).c();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aceptada) {
            if (aceptada) {
                Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.ACTIVITY_CHAT_SOLICITUD_ACEPTADA), otherNick), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_CHAT_ERROR_ENVIO), Toast.LENGTH_LONG).show();
            }
        }
    }

    /*******************************************************************************************************
     * BOTONES
     *******************************************************************************************************/

    /**
     * Los listeners de los botones de enviar, galería y cámara (Activity_Chat$ChatClickListeners$N)
     */
    static final class ChatClickListeners {
        final Activity_Chat activity;

        ChatClickListeners(Activity_Chat activity) {
            this.activity = activity;
        }

        /**
         * Enviar el texto ($1), foto de la galería ($2) o de la cámara ($3)
         */
        void setup_botones() {
            activity.findViewById(R.id.Layout_chat_Button_enviar).setOnClickListener(new Activity_Chat$ChatClickListeners$1(this));
            activity.findViewById(R.id.Layout_chat_Button_galeria).setOnClickListener(new Activity_Chat$ChatClickListeners$2(this));
            activity.findViewById(R.id.Layout_chat_Button_camara).setOnClickListener(new Activity_Chat$ChatClickListeners$3(this));
        }

        /**
         * Con la amistad terminada los tres botones sólo avisan de ello
         */
        void setup_amistad_terminada() {
            activity.findViewById(R.id.Layout_chat_Button_enviar).setOnClickListener(new Activity_Chat$ChatClickListeners$4(this));
            activity.findViewById(R.id.Layout_chat_Button_galeria).setOnClickListener(new Activity_Chat$ChatClickListeners$5(this));
            activity.findViewById(R.id.Layout_chat_Button_camara).setOnClickListener(new Activity_Chat$ChatClickListeners$6(this));
        }
    }

    private final class DrawerTouchListener implements RecyclerView.OnItemTouchListener {
        private final GestureDetector gestureDetector;

        DrawerTouchListener(Context context, IntCallback listener) {
            gestureDetector = new GestureDetector(context, new DrawerGestureListener(listener));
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

    private final class DrawerGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final IntCallback listener;

        DrawerGestureListener(IntCallback listener) {
            this.listener = listener;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View child = drawerRecycler.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null) {
                listener.onValue(RecyclerView.d(child));
            }
            return true;
        }
    }

    /*******************************************************************************************************
     * RECEPTORES Y TAREAS DEL DRAWER
     *******************************************************************************************************/

    /**
     * Los avisos push con la pantalla delante (PushReceivers), sólo de esta aplicación: tras releer las estrellas se
     * redibuja la cabecera del drawer, y un mensaje privado de la otra persona se pinta y se marca como leído
     */
    private final class Receivers extends PushReceivers {
        Receivers() {
            super(Activity_Chat.this);
        }

        @Override
        void redrawDrawer() {
            setupDrawerHeader();
        }

        @Override
        void register(BroadcastReceiver receiver, IntentFilter filter) {
            registerAppReceiver(receiver, filter);
        }

        @Override
        void onMessage(Bundle extras) {
            String quien = extras.getString("quien_lo_dijo");
            if (otherToken != null && otherToken.equals(quien)) {
                ChatMessage mensaje = new ChatMessage();
                mensaje.tokenSocialauthRemitente = quien;
                mensaje.tokenSocialauthDestinatario = myToken;
                mensaje.nick = extras.getString("nick_de_quien_lo_dijo");
                mensaje.queDijo = extras.getString("que_dijo");
                mensaje.cuandoLoDijo = extras.getLong("cuando_lo_dijo");
                mensaje.esFoto = esFotoDelChat(quien, mensaje.queDijo);
                pintaMensaje(mensaje);
                new MarkReadTask().execute();
            }
        }
    }

    /**
     * Foto principal del drawer (archivo local de la foto 0)
     */
    private final class PhotoLoadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), AppUtils.getProfilePhotoFileName(myToken, 0));
                if (file.exists()) {
                    return AppUtils.decodeSampledBitmap(file.getPath(), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles));
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap foto) {
            if (profilePicture == null) return;
            if (foto != null) {
                profilePicture.setImageBitmap(foto);
                profilePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                profilePicture.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), ContextCompat.getColor(getApplicationContext(), R.color.primary_light)));
            }
        }
    }
}
