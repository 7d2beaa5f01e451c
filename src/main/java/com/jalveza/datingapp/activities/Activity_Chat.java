/*
 * Runs the private chat with one other user. onCreate checks the network and the stored user
 * token, reads the other person's token, nick and origin screen from the intent extras, wires the
 * buttons, drawer and banner, and starts RelationTask. Every onResume reloads the whole
 * conversation with LoadConversationTask, which also marks it read, registers the push receivers
 * and sets AppState.isActivityVisible, which onPause clears. A photo is first uploaded to Firebase
 * Storage with its thumbnail, and only then is its path sent as a message through SendMessageTask.
 * Loaded, sent and pushed messages are all drawn by pintaMensaje, and the relationship record
 * decides which friendship dialog appears or whether the buttons only warn.
 */
package com.jalveza.datingapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;
import com.torletor.relations.api.RelationsApi;

import java.io.ByteArrayOutputStream;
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
 * Sus listeners son las clases anidadas de aquí y, aparte, ChatThumbnailLoader,
 * ChatThumbnailFailureListener, ChatPhotoClickListener, ChatGalleryClickListener y
 * ChatCameraClickListener.
 */
public class Activity_Chat extends AppCompatActivity {

    // Códigos de startActivityForResult: los mismos que los permisos pedidos por cada botón
    static final int CAMARA = 1;
    /**
     * These values are both the permission request codes and the startActivityForResult codes.
     * onRequestPermissionsResult and onActivityResult tell camera from gallery by them, so the two
     * must stay distinct.
     */
    static final int GALERIA = 2;

    // Lado máximo en píxeles de una foto enviada por el chat
    private static final int TAMAÑO_MAXIMO_FOTO = 1024;

    // Las fotos del chat se guardan en la carpeta del remitente con este prefijo
    private static final String PREFIJO_FOTO_CHAT = "/chat_";

    /**
     * User-profile preferences, assigned only when onCreate finds a network. The token, nick, star
     * count, premium flag and sex used later are all read from here.
     */
    SharedPreferences prefs;
    /**
     * Returned by drawer.setup. DrawerRowCallback disables it on phones after a row is chosen.
     */
    DrawerLayout drawerLayout;
    /**
     * Holds one bubble per message. LoadConversationTask empties it before redrawing, and
     * pintaMensaje appends to it.
     */
    LinearLayout chatList;
    /**
     * Scrolled to the bottom after each bubble is added.
     */
    private ScrollView chatScroll;
    private FirebaseStorage storage;
    private ChatClickListeners clickListeners;
    /**
     * An empty stored token makes onCreate finish. The field stays null when there is no network,
     * which is why the onCreate and onResume error logs fall back to an empty string.
     */
    private String myToken;
    /**
     * Taken from the intent extras; defaults to an empty string when the extra is missing.
     */
    private String otherToken;
    private String otherNick;
    /**
     * Which screen opened the chat. onBackPressed maps 1, 3 and 7 to a target screen, and any
     * other value to Activity_Principal.
     */
    private int origin;
    /**
     * Set only when RelationTask gets a non-null record. showRequestReceivedDialog reads its
     * request message from it.
     */
    private RelationshipRecord relacion;

    /**
     * Registered in onResume and unregistered in onPause, so pushed messages are drawn only while
     * this screen is in front.
     */
    private final PushReceivers pushReceivers = new Receivers();
    /**
     * Builds the drawer and redraws its header on resume and when a push asks for it.
     */
    private final NavigationDrawer drawer = new NavigationDrawer(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The transition is set before super.onCreate, and only on Lollipop or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }

        super.onCreate(savedInstanceState);

        // Any exception during setup is only logged through ErrorLogTask. The activity stays open
        // with whatever had been set up before the failure.
        try {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            // Without a network the user is sent to Activity_Sin_Conexion and this screen closes,
            // leaving prefs and myToken unset.
            if (AppUtils.isNetworkAvailable(cm)) {

                prefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);
                myToken = prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                // No stored token means no logged-in user, so the screen closes before any layout
                // is set.
                if (myToken.isEmpty()) {
                    finish();
                } else {

                    setContentView(R.layout.layout_chat);

                    storage = FirebaseStorage.getInstance();

                    //Con quién hablo y de dónde vengo
                    Bundle extras = getIntent().getExtras();
                    // A missing token or nick extra becomes an empty string. A missing origin
                    // reads as 0, which onBackPressed treats like any unknown origin.
                    otherToken = extras.getString(getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), "");
                    otherNick = extras.getString(getResources().getString(R.string.NICK_DE_LA_OTRA_PERSONA), "");
                    origin = extras.getInt(getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO));

                    Toolbar toolbar = (Toolbar) findViewById(R.id.mToolbar);
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setTitle(otherNick);
                    // The up arrow is shown only when AppUtils.isLargeScreen reports a small
                    // screen.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(!AppUtils.isLargeScreen(this));

                    chatScroll = (ScrollView) findViewById(R.id.Layout_chat_ScrollView);
                    chatList = (LinearLayout) findViewById(R.id.Layout_chat_LinearLayout_mensajes);

                    // The buttons are first wired for sending. RelationTask may later swap them
                    // for friendship-ended listeners.
                    clickListeners = new ChatClickListeners(this);
                    clickListeners.setup_botones();

                    // The returned layout is kept so DrawerRowCallback can disable it.
                    drawerLayout = drawer.setup(toolbar, new DrawerRowCallback(this));
                    setup_admob();

                    //Qué relación tengo con la otra persona
                    new RelationTask().execute();
                }
            } else {
                Intent setIntent = new Intent(this, Activity_Sin_Conexion.class);
                // With CLEAR_TOP, an instance of the offline screen already in the task is brought
                // forward and the screens above it are closed.
                setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(setIntent);
                finish();
            }
        } catch (Exception e) {
            // myToken can still be null here if the failure came before it was read.
            new AppUtils.ErrorLogTask().execute(new Pair<>(myToken == null ? "" : myToken, "Exception en onCreate en Activity_Chat " + e));
        }
    }

    /**
     * Banner de AdMob si no eres premium
     */
    private void setup_admob() {
        // Failures while building the banner are logged and leave the screen usable.
        try {
            AdView adView = (AdView) findViewById(R.id.Layout_chat_AdView);

            // Premium users get the banner view hidden. Everyone else gets an ad request, provided
            // the layout has the view.
            if (!prefs.getBoolean(getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                if (adView != null) {
                    MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(this, getResources().getString(R.string.admob_id_aplicacion)));
                    // A stored sex of 3 becomes AdRequest.GENDER_UNKNOWN, and any other value is
                    // passed on as the gender code unchanged. For example, a stored 2 gives
                    // setGender(2), and an unset value gives 1.
                    int genero = (Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue() == 3) ? AdRequest.GENDER_UNKNOWN : Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue();
                    AdRequest adRequest = new AdRequest.Builder().setGender(genero).tagForChildDirectedTreatment(false).build();
                    adView.loadAd(adRequest);
                    // The listener is attached after loadAd. Both of its callbacks are empty.
                    adView.setAdListener(new BannerListener(this));
                }
            } else if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en setup_admob en Activity_Chat " + e));
        }
    }

    /**
     * Ad callbacks that do nothing. The banner is left as it is whether or not the ad loads.
     */
    static final class BannerListener extends AdListener {
        final Activity_Chat activity;

        BannerListener(Activity_Chat activity) {
            this.activity = activity;
        }

        @Override
        public final void onAdLoaded() {
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
        }
    }

    /*******************************************************************************************************
     * DRAWER
     *******************************************************************************************************/

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle in step with the new configuration, for example after rotation.
        drawer.onConfigurationChanged();
    }

    /**
     * Drawer row callback: opens the row's screen and, on phones, disables the drawer.
     */
    static final class DrawerRowCallback implements IntCallback {
        final Activity_Chat activity;

        DrawerRowCallback(Activity_Chat activity) {
            this.activity = activity;
        }

        @Override
        public final void onValue(int position) {
            // position is the index of the tapped drawer row. AppUtils.navigateToDrawerItem opens
            // the matching screen.
            AppUtils.navigateToDrawerItem(this.activity, position);
            // The drawer is only disabled here and never enabled again, even after returning to this
            // screen.
            if (!AppUtils.isLargeScreen(this.activity.getApplicationContext())) {
                this.activity.drawerLayout.setEnabled(false);
            }
        }
    }

    /*******************************************************************************************************
     * CICLO DE VIDA
     *******************************************************************************************************/

    @Override
    public void onBackPressed() {
        Intent intent;
        // Origin 1 returns to Activity_Principal on the page saved in this activity's own extras.
        // Origin 3 returns to Activity_Chat_General and 7 to Activity_Mensajes. Any other value,
        // including the default 0, goes to Activity_Principal without a page.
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
        // CLEAR_TOP reuses the target if it is already in the task and closes the screens above
        // it. finish then removes this chat as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The drawer header is rebuilt on every return to the screen, not only on creation.
            drawer.setupHeader();

            //Carga la conversación y la marca como leída
            new LoadConversationTask().execute();

            // Pushes for this conversation are drawn directly from now on, not turned into
            // notifications.
            pushReceivers.register();

            // The messaging service reads this flag to choose between a broadcast to the open
            // screen and a system notification.
            AppState.isActivityVisible = true;
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(myToken == null ? "" : myToken, "Exception en onResume en Activity_Chat " + e));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregister failures are swallowed so that the visibility flag below is always
            // cleared.
            pushReceivers.unregister();
        } catch (Exception ignored) {
        }
        AppState.isActivityVisible = false;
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
     * Resultado de los permisos pedidos por los botones de cámara (CAMARA) y galería (GALERIA)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // An empty grantResults counts as refused, and so does a single denied permission
            // among several.
            boolean concedidos = grantResults.length > 0;
            for (int resultado : grantResults) {
                if (resultado != PackageManager.PERMISSION_GRANTED) concedidos = false;
            }
            // Other request codes are ignored. A granted permission still needs at least 2 stars
            // before the camera or gallery opens; otherwise the not-enough-stars dialog is shown.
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

    /**
     * The picked image comes back to onActivityResult as a content Uri in the intent data, under
     * GALERIA.
     */
    static void openGallery(Activity_Chat activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, GALERIA);
    }

    /**
     * No output Uri is passed, so the camera app returns only a small bitmap in the "data" extra,
     * which onActivityResult reads under CAMARA.
     */
    static void openCamera(Activity_Chat activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(intent, CAMARA);
    }

    /**
     * Diálogo de estrellas insuficientes: estrellas gratis (FreeStarsClickListener) o comprarlas
     * (BuyStarsClickListener)
     */
    static void showNotEnoughStarsDialog(Activity_Chat activity) {
        // Static so the button listeners that check stars can open it with just the activity.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                .theme(com.afollestad.materialdialogs.Theme.LIGHT)
                .title(activity.getResources().getString(R.string.ACTIVITY_CHAT_SIN_ESTRELLAS_TITULO))
                .content(activity.getResources().getString(R.string.ACTIVITY_CHAT_SIN_ESTRELLAS))
                .typeface("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                .positiveText(R.string.ACTIVITY_CHAT_ESTRELLAS_GRATIS)
                .negativeText(R.string.ACTIVITY_MEJORAR_TITULO_COMPRAR)
                .neutralText(R.string.Cancelar)
                .onPositive(new FreeStarsClickListener(activity))
                .onNegative(new BuyStarsClickListener(activity))
                .onNeutral(new DismissClickListener(activity))
                .show();
    }

    static final class FreeStarsClickListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
        final Activity_Chat activity;

        FreeStarsClickListener(Activity_Chat activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(com.afollestad.materialdialogs.MaterialDialog dialog) {
            // Leaving for the free-stars screen finishes the chat, so the origin-based return of
            // onBackPressed is not used.
            Intent intent = new Intent(this.activity.getApplicationContext(), Activity_estrellas_gratis.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }

    static final class BuyStarsClickListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
        final Activity_Chat activity;

        BuyStarsClickListener(Activity_Chat activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(com.afollestad.materialdialogs.MaterialDialog dialog) {
            // Same as the free-stars button, but it opens the purchases screen and closes the
            // chat.
            Intent intent = new Intent(this.activity.getApplicationContext(), Activity_Compras.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }

    /**
     * La foto elegida en la galería o hecha con la cámara se sube y se envía
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled pick or a null intent does nothing.
            if (resultCode == RESULT_OK && data != null) {
                Bitmap foto = null;
                if (requestCode == GALERIA) {
                    // A gallery image is decoded from its Uri at reduced size. A camera result
                    // already is a bitmap.
                    foto = decodificaFoto(data.getData());
                } else if (requestCode == CAMARA) {
                    foto = (Bitmap) data.getExtras().get("data");
                }
                // A null bitmap, such as an image BitmapFactory cannot decode, sends nothing.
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
        // The first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        // The stream is opened twice because the bounds pass consumes it.
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int inSampleSize = 1;
        // The sample size doubles while halving once more would still leave a side of at least
        // TAMAÑO_MAXIMO_FOTO. For 4000x3000: 4000/2 = 2000 is at least 1024, so the size becomes
        // 2. Then 4000/4 = 1000 and 3000/4 = 750 are both below, so it stops at 2, giving about
        // 2000x1500. A 1500x1000 image stays at 1.
        while (options.outWidth / (inSampleSize * 2) >= TAMAÑO_MAXIMO_FOTO || options.outHeight / (inSampleSize * 2) >= TAMAÑO_MAXIMO_FOTO) {
            inSampleSize *= 2;
        }
        // Fresh options turn inJustDecodeBounds off again, so the second pass returns real pixels.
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
        // The path is the sender's token, then PREFIJO_FOTO_CHAT, then the millisecond time and
        // ".jpg". Token abc at time 123 gives "abc/chat_123.jpg". esFotoDelChat recognises pushed
        // photo messages by exactly this prefix and suffix.
        final String ruta = myToken + PREFIJO_FOTO_CHAT + Calendar.getInstance().getTimeInMillis() + ".jpg";
        // pintaMensaje derives the thumbnail path from the stored photo path with the same
        // AppUtils call, so both sides agree on where it lives.
        final String rutaMiniatura = AppUtils.getThumbnailPath(ruta);

        ByteArrayOutputStream bytesFoto = new ByteArrayOutputStream();
        // The full photo is sent as JPEG at quality 90, at whatever size the gallery decode or
        // camera produced.
        foto.compress(Bitmap.CompressFormat.JPEG, 90, bytesFoto);

        //Miniatura con el lado mayor del tamaño de las miniaturas del chat
        int tam = getResources().getDimensionPixelSize(R.dimen.tamaño_miniaturas_chat);
        // The scale makes the longer side equal the chat thumbnail size. With a 200 px size, a
        // 2000x1500 photo gets scale 0.1 and a 200x150 thumbnail. Math.max(1, …) keeps a very thin
        // side from rounding to 0.
        float escala = (float) tam / Math.max(foto.getWidth(), foto.getHeight());
        Bitmap miniatura = Bitmap.createScaledBitmap(foto, Math.max(1, Math.round(foto.getWidth() * escala)), Math.max(1, Math.round(foto.getHeight() * escala)), true);
        final ByteArrayOutputStream bytesMiniatura = new ByteArrayOutputStream();
        miniatura.compress(Bitmap.CompressFormat.JPEG, 90, bytesMiniatura);

        // Both files go under the bucket named in R.string.my_bucket. pintaMensaje reads
        // thumbnails from the same place.
        final StorageReference carpeta = storage.getReferenceFromUrl(getResources().getString(R.string.my_bucket));
        // The thumbnail is uploaded only after the full photo succeeds, and the message only after
        // both. A failure at either step shows the send-error toast and logs, and nothing is
        // drawn.
        carpeta.child(ruta).putBytes(bytesFoto.toByteArray())
                .addOnSuccessListener(subida -> carpeta.child(rutaMiniatura).putBytes(bytesMiniatura.toByteArray())
                        .addOnSuccessListener(subidaMiniatura -> new SendMessageTask(true).execute(ruta))
                        .addOnFailureListener(this::avisaErrorEnvio))
                .addOnFailureListener(this::avisaErrorEnvio);
    }

    /**
     * Shared failure handler for both uploads. The message is not sent.
     */
    private void avisaErrorEnvio(Exception e) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_CHAT_ERROR_ENVIO), Toast.LENGTH_LONG).show();
        new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en enviaFoto en Activity_Chat " + e));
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
            // Own messages are recognised by the sender token. They get the primary_light
            // background and end alignment; the other person's get gris_transparente and start
            // alignment.
            boolean mio = myToken.equals(mensaje.tokenSocialauthRemitente);

            LinearLayout burbuja = new LinearLayout(this);
            burbuja.setOrientation(LinearLayout.VERTICAL);
            // Padding and margins here are raw pixels, not dp.
            burbuja.setPadding(16, 8, 16, 8);
            burbuja.setBackgroundColor(ContextCompat.getColor(this, mio ? R.color.primary_light : R.color.gris_transparente));

            // Boolean.TRUE.equals treats a null esFoto as text.
            if (Boolean.TRUE.equals(mensaje.esFoto)) {
                // For a photo, queDijo holds the storage path of the full image. Only its
                // thumbnail is fetched for the bubble.
                String rutaMiniatura = AppUtils.getThumbnailPath(mensaje.queDijo);
                int tam = getResources().getDimensionPixelSize(R.dimen.tamaño_miniaturas_chat);
                AppCompatImageView imagen = new AppCompatImageView(this);
                imagen.setLayoutParams(new LinearLayout.LayoutParams(tam, tam));
                imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A coloured placeholder shows until the thumbnail's download URL arrives.
                imagen.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), ContextCompat.getColor(getApplicationContext(), R.color.primary_light)));
                // The tap listener receives the thumbnail path and the other person's token to
                // open the full photo.
                imagen.setOnClickListener(new ChatPhotoClickListener(this, rutaMiniatura, otherToken));
                // The download URL is fetched asynchronously. ChatThumbnailLoader or
                // ChatThumbnailFailureListener then fills the image view.
                storage.getReferenceFromUrl(getResources().getString(R.string.my_bucket)).child(rutaMiniatura).getDownloadUrl()
                        .addOnSuccessListener(new ChatThumbnailLoader(this, imagen))
                        .addOnFailureListener(new ChatThumbnailFailureListener(this, imagen));
                burbuja.addView(imagen);
            } else {
                TextView texto = new TextView(this);
                texto.setText(mensaje.queDijo);
                texto.setTextColor(ContextCompat.getColor(this, R.color.texto_principal));
                burbuja.addView(texto);
            }

            // The time line appears only when cuandoLoDijo is set. It uses day/month/year and
            // 24-hour time.
            if (mensaje.cuandoLoDijo != null) {
                TextView hora = new TextView(this);
                hora.setText(DateFormat.format("dd/MM/yyyy HH:mm", mensaje.cuandoLoDijo));
                hora.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                hora.setTextColor(ContextCompat.getColor(this, R.color.texto_secundario));
                burbuja.addView(hora);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // END puts the bubble on the right in left-to-right layouts, START on the left.
            params.gravity = mio ? Gravity.END : Gravity.START;
            params.setMargins(0, 4, 0, 4);
            chatList.addView(burbuja, params);
            chatList.invalidate();

            // Posted so the scroll runs after the new bubble has been laid out; run immediately,
            // it would stop short of the new message.
            chatScroll.post(() -> chatScroll.fullScroll(View.FOCUS_DOWN));
        } catch (Exception e) {
            // A failure drops only this bubble. The others in the list are unaffected.
            new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en pintaMensaje en Activity_Chat " + e));
        }
    }

    /**
     * Un mensaje que llega por push no dice si es una foto: lo es si es la ruta de una foto del
     * chat en la carpeta de quien lo dijo
     */
    private static boolean esFotoDelChat(String quien, String queDijo) {
        // With quien "abc", "abc/chat_123.jpg" is a photo. "abc/chat_123.png", "xyz/chat_123.jpg"
        // and any null argument are not.
        return queDijo != null && quien != null && queDijo.startsWith(quien + PREFIJO_FOTO_CHAT) && queDijo.endsWith(".jpg");
    }

    /**
     * Envía un mensaje de texto, o la ruta de una foto ya subida
     */
    final class SendMessageTask extends AsyncTask<String, Void, ChatMessage> {

        /**
         * True when enviaFoto sends an uploaded photo path, false from the text button through the
         * no-argument constructor.
         */
        private final boolean esFoto;
        /**
         * Kept from the background thread so onPostExecute can log it.
         */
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
            // The sender nick comes from preferences, or an empty string when none is stored.
            mensaje.nick = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), "");
            mensaje.queDijo = params[0];
            // The time is set on this device when sending, and is the time drawn under the new
            // bubble.
            mensaje.cuandoLoDijo = Calendar.getInstance().getTimeInMillis();
            mensaje.esFoto = esFoto;
            // New messages always start unread. The recipient's LoadConversationTask or
            // MarkReadTask marks them read.
            mensaje.leido = false;
            try {
                // A new client is built for every send.
                ChatApi service = new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/").build();
                // The result of execute is ignored. On success, the locally built message is what
                // gets drawn.
                service.insertConversation(mensaje).execute();
                return mensaje;
            } catch (Exception e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ChatMessage mensaje) {
            // Nothing is drawn or shown once the activity is finishing.
            if (isFinishing()) return;
            if (mensaje != null) {
                pintaMensaje(mensaje);
            } else {
                // A null result means the insert threw. The error stored in the background is
                // logged.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_CHAT_ERROR_ENVIO), Toast.LENGTH_LONG).show();
                new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en SendMessageTask en Activity_Chat " + error));
            }
        }
    }

    /**
     * Carga la conversación con la otra persona y la marca como leída
     */
    private final class LoadConversationTask extends AsyncTask<Void, Void, List<ChatMessage>> {

        /**
         * Built inside doInBackground, and used there for both the load and the mark-read call.
         */
        private ChatApi service;

        @Override
        protected List<ChatMessage> doInBackground(Void... params) {
            try {
                service = new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/").build();
                Conversation conversacion = service.loadConversation(myToken, otherToken).execute();
                // Marked read only after the load succeeds. If either call throws, null is
                // returned and the current list stays untouched.
                service.markRead(myToken, otherToken).execute();
                // A null conversation or null items become an empty list, which still clears the
                // screen in onPostExecute.
                return conversacion == null || conversacion.items == null ? new ArrayList<ChatMessage>() : conversacion.items;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ChatMessage> mensajes) {
            try {
                if (mensajes != null && !isFinishing()) {
                    // Clearing first lets each resume redraw the whole conversation from the
                    // server without duplicate bubbles.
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
            // Failures are ignored. It runs after each pushed message from the open conversation
            // is drawn.
            try {
                new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/").build()
                        .markRead(myToken, otherToken).execute();
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /*******************************************************************************************************
     * AMISTAD
     *******************************************************************************************************/

    private RelationsApi relationsApi() {
        // Each friendship call builds its own RelationsApi client.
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
                // The other person's token comes first and mine second. AcceptTask passes them in
                // the opposite order.
                return relationsApi().getRelation(otherToken, myToken).execute();
            } catch (Exception e) {
                // A failed lookup leaves relacion null and the buttons set up for sending.
                return null;
            }
        }

        @Override
        protected void onPostExecute(RelationshipRecord resultado) {
            try {
                // No dialog is shown without a record or once the activity is finishing.
                if (resultado == null || isFinishing()) return;
                relacion = resultado;
                // A record with no estado means no relation yet, so the dialog offering a friend
                // request opens.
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
     * Todavía no hay relación: enviar solicitud (WriteRequestClickListener abre el diálogo para
     * escribirla) o cancelar
     */
    private void showNoRelationDialog() {
        // Opened by RelationTask when no relation exists. Positive leads to showMessageDialog,
        // negative just closes.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .theme(com.afollestad.materialdialogs.Theme.LIGHT)
                .title(getResources().getString(R.string.ACTIVITY_CHAT_NO_SOIS_AMIGOS))
                .content(String.format(getResources().getString(R.string.ACTIVITY_CHAT_PRESENTATE), otherNick))
                .typeface("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                .positiveText(R.string.ACTIVITY_CHAT_ENVIAR_SOLICITUD)
                .negativeText(R.string.Cancelar)
                .onPositive(new WriteRequestClickListener(this))
                .onNegative(new DismissClickListener(this))
                .show();
    }

    /**
     * La otra persona me ha enviado una solicitud: responder (AnswerRequestClickListener abre la
     * confirmación) o cancelar
     */
    private void showRequestReceivedDialog() {
        // A null request message is shown as empty text in the formatted content.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .theme(com.afollestad.materialdialogs.Theme.LIGHT)
                .title(getResources().getString(R.string.ACTIVITY_CHAT_SOLICITUD_RECIBIDA))
                .content(String.format(getResources().getString(R.string.ACTIVITY_CHAT_QUIERE_CONOCERTE), otherNick, relacion.mensaje == null ? "" : relacion.mensaje))
                .typeface("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                .positiveText(R.string.ACTIVITY_CHAT_RESPONDER)
                .negativeText(R.string.Cancelar)
                .onPositive(new AnswerRequestClickListener(this))
                .onNegative(new DismissClickListener(this))
                .show();
    }

    /**
     * Diálogo para escribir el mensaje de la solicitud de amistad
     */
    void showMessageDialog() {
        EditText texto = new EditText(this);
        texto.setHint(getResources().getString(R.string.ACTIVITY_CHAT_HINT_ESCRIBE));
        texto.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        // The request text is limited to 140 characters while typing.
        texto.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        // The EditText is the custom view, and RequestClickListener reads it back through
        // getCustomView.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .theme(com.afollestad.materialdialogs.Theme.LIGHT)
                .title(getResources().getString(R.string.ACTIVITY_CHAT_ESCRIBE_ALGO))
                .typeface("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                .customView(texto)
                .positiveText(R.string.ACTIVITY_CHAT_ENVIAR)
                .negativeText(R.string.Cancelar)
                .onPositive(new RequestClickListener())
                .onNegative(new DismissClickListener(this))
                .show();
    }

    /**
     * Confirmación para aceptar la solicitud de la otra persona
     */
    void showConfirmDialog() {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .theme(com.afollestad.materialdialogs.Theme.LIGHT)
                .title(getResources().getString(R.string.ACTIVITY_CHAT_SOLICITUD_RECIBIDA))
                .content(String.format(getResources().getString(R.string.ACTIVITY_CHAT_ACEPTAR_SOLICITUD), otherNick))
                .typeface("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                .positiveText(R.string.ok)
                .negativeText(R.string.Cancelar)
                .onPositive(new AcceptClickListener())
                .onNegative(new DismissClickListener(this))
                .show();
    }

    /**
     * Botón de enviar del diálogo de la solicitud
     */
    private final class RequestClickListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
        @Override
        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog) {
            try {
                // The text may be empty and is sent as it is.
                String texto = ((EditText) dialog.getCustomView()).getText().toString();
                new RequestTask().execute(texto);
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(myToken, "Exception en RequestClickListener en Activity_Chat " + e));
            }
        }
    }

    /**
     * Botón de aceptar de la confirmación
     */
    private final class AcceptClickListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
        @Override
        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog) {
            // Accepting needs no input, so the task starts straight from the click.
            new AcceptTask().execute();
        }
    }

    /**
     * Only closes the dialog. It is the cancel button of every dialog on this screen.
     */
    static final class DismissClickListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
        final Activity_Chat activity;

        DismissClickListener(Activity_Chat activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(com.afollestad.materialdialogs.MaterialDialog dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Chains the no-relation dialog to the dialog for writing the request.
     */
    static final class WriteRequestClickListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
        final Activity_Chat activity;

        WriteRequestClickListener(Activity_Chat activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(com.afollestad.materialdialogs.MaterialDialog dialog) {
            try {
                this.activity.showMessageDialog();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en lanza_dialogo_mensaje_escribir_algo (onClick) de Activity_Principal " + e));
            }
        }
    }

    /**
     * Chains the request-received dialog to the acceptance confirmation.
     */
    static final class AnswerRequestClickListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
        final Activity_Chat activity;

        AnswerRequestClickListener(Activity_Chat activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(com.afollestad.materialdialogs.MaterialDialog dialog) {
            try {
                this.activity.showConfirmDialog();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en lanza_dialogo_mensaje_escribir_algo (onClick) de Activity_Principal " + e));
            }
        }
    }

    /**
     * Guarda la solicitud de amistad con su mensaje
     */
    private final class RequestTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The record names me as requester and the other person as requested, with both
                // nicks and the typed message.
                RelationshipRecord solicitud = new RelationshipRecord();
                solicitud.tokenSocialAuthSolicitante = myToken;
                solicitud.tokenSocialAuthSolicitado = otherToken;
                solicitud.nickSolicitante = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), "");
                solicitud.nickSolicitado = otherNick;
                solicitud.mensaje = params[0];
                relationsApi().saveRequest(solicitud).execute();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean enviada) {
            // Shows either the request-sent text or the generic send-error text.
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
                // My token comes first, then the other person's.
                relationsApi().acceptRequest(myToken, otherToken).execute();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aceptada) {
            // The toast names the other person on success. Any failure shows the generic
            // send-error text.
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
     * Los listeners de los botones de enviar, galería y cámara
     */
    static final class ChatClickListeners {
        /**
         * Holds the activity so the static button listeners can reach its views and tasks.
         */
        final Activity_Chat activity;

        ChatClickListeners(Activity_Chat activity) {
            this.activity = activity;
        }

        /**
         * Enviar el texto (SendTextClickListener), foto de la galería (ChatGalleryClickListener) o de
         * la cámara (ChatCameraClickListener)
         */
        void setup_botones() {
            // Each button gets a new listener built around this holder.
            activity.findViewById(R.id.Layout_chat_Button_enviar).setOnClickListener(new SendTextClickListener(this));
            activity.findViewById(R.id.Layout_chat_Button_galeria).setOnClickListener(new ChatGalleryClickListener(this));
            activity.findViewById(R.id.Layout_chat_Button_camara).setOnClickListener(new ChatCameraClickListener(this));
        }

        /**
         * Con la amistad terminada los tres botones sólo avisan de ello
         */
        void setup_amistad_terminada() {
            // All three buttons are replaced, so text, gallery and camera each only show the
            // friendship-ended toast.
            activity.findViewById(R.id.Layout_chat_Button_enviar).setOnClickListener(new FriendshipEndedClickListener(this));
            activity.findViewById(R.id.Layout_chat_Button_galeria).setOnClickListener(new FriendshipEndedClickListener(this));
            activity.findViewById(R.id.Layout_chat_Button_camara).setOnClickListener(new FriendshipEndedClickListener(this));
        }

        static final class SendTextClickListener implements View.OnClickListener {
            final ChatClickListeners listeners;

            SendTextClickListener(ChatClickListeners listeners) {
                this.listeners = listeners;
            }

            @Override
            public final void onClick(View view) {
                EditText text = (EditText) this.listeners.activity.findViewById(R.id.Layout_chat_EditText_texto_a_enviar);
                String messageBody = text.getText().toString();
                // Empty text sends nothing. Whitespace-only text is still sent.
                if (!messageBody.isEmpty()) {
                    // The inner task needs an enclosing instance, so it is created through the
                    // activity. The box is cleared as soon as the task starts, without waiting for
                    // the result.
                    this.listeners.activity.new SendMessageTask().execute(new String[]{messageBody});
                    text.getText().clear();
                }
            }
        }

        static final class FriendshipEndedClickListener implements View.OnClickListener {
            final ChatClickListeners listeners;

            FriendshipEndedClickListener(ChatClickListeners listeners) {
                this.listeners = listeners;
            }

            @Override
            public final void onClick(View view) {
                // Shown on every tap. No send is attempted.
                Toast.makeText(this.listeners.activity.getApplicationContext(), this.listeners.activity.getResources().getString(R.string.ACTIVITY_CHAT_AMISTAD_TERMINADA), Toast.LENGTH_LONG).show();
            }
        }
    }

    /*******************************************************************************************************
     * RECEPTORES
     *******************************************************************************************************/

    /**
     * Los avisos push con la pantalla delante (PushReceivers): tras releer las estrellas se
     * redibuja la cabecera del drawer, y un mensaje privado de la otra persona se pinta y se marca como leído
     */
    private final class Receivers extends PushReceivers {
        Receivers() {
            // The base receivers get this activity to register and unregister against.
            super(Activity_Chat.this);
        }

        @Override
        void redrawDrawer() {
            // Redraws the drawer header when a push arrives, for example after the stars are read
            // again.
            drawer.setupHeader();
        }

        @Override
        void onMessage(Bundle extras) {
            // Pushes from anyone other than this conversation's partner are ignored here.
            String quien = extras.getString("quien_lo_dijo");
            if (otherToken != null && otherToken.equals(quien)) {
                ChatMessage mensaje = new ChatMessage();
                mensaje.tokenSocialauthRemitente = quien;
                mensaje.tokenSocialauthDestinatario = myToken;
                mensaje.nick = extras.getString("nick_de_quien_lo_dijo");
                mensaje.queDijo = extras.getString("que_dijo");
                // A missing key gives 0, which is still drawn as a time because cuandoLoDijo is
                // then non-null.
                mensaje.cuandoLoDijo = extras.getLong("cuando_lo_dijo");
                // The push carries no photo flag, so it is inferred from the path shape.
                mensaje.esFoto = esFotoDelChat(quien, mensaje.queDijo);
                pintaMensaje(mensaje);
                // The message is marked read at once because this screen is already showing it.
                new MarkReadTask().execute();
            }
        }
    }
}
