/*
 * Shows another user's profile photos: one large photo on top and a row of thumbnails below, each
 * fetched from Firebase Storage as a download URL and then loaded by Picasso into a Target. The
 * opening intent supplies the other user's token and an origin code. The origin decides both how
 * thumbnails are locked (flags from the intent, none at all, or a backend lookup by
 * PrivatePhotosTask) and which screen the back button reopens. Tapping a loaded thumbnail swaps
 * the large photo, and currentPhoto survives rotation through the saved state. Non-premium users
 * get an ad banner. While the screen is resumed, five receivers play a sound, show toasts, store
 * general-chat messages or refresh the stored star count.
 */
package com.jalveza.datingapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatImageView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

import java.util.Calendar;
import java.util.concurrent.RejectedExecutionException;

/**
 * Actividad para mostrar un perfil determinado
 */
public class Activity_Un_Perfil extends android.support.v7.app.AppCompatActivity {

    /**
     * The current user's preferences file, opened in onCreate. setup_admob, the receivers' error
     * logging and StarsUpdateTask read it, so it must be assigned before any of them runs.
     */
    private SharedPreferences prefs;

    private AppCompatImageView expandedImage;
    private LinearLayout thumbnailsLayout;

    /**
     * onCreate reads this key back only when savedInstanceState is non-null, so a fresh start
     * always begins at photo 0.
     */
    private final String photoKey = "FOTO_ACTUAL";//Para salvar en dónde estaba y mostrar la misma foto tras el rotado
    /**
     * One lock flag per photo slot, 12 in all. It is filled from the intent extras or from
     * PrivatePhotosTask, and addThumbnail reads it to choose between a key placeholder and a real
     * thumbnail. Index i is the same photo number used in the storage paths.
     */
    private final Boolean[] privatePhotos = {false,false,false,false,false,false,false,false,false,false,false,false};
    /**
     * Token of the profile being shown. Every storage path and the private-photo lookup are built
     * from it, and it is "" when the extra is absent.
     */
    private String otherUserToken;
    /**
     * Origin code read from the intent. loadThumbnails switches on it to pick the locking source,
     * and onBackPressed switches on it to pick the screen to return to.
     */
    private int origin;
    /**
     * Index of the photo shown large. A thumbnail tap changes it, and onSaveInstanceState stores
     * it.
     */
    private int currentPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition is overridden before super.onCreate and only on Lollipop or later; older
        // devices keep the default animation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        super.onCreate(savedInstanceState);

        try{
            ConnectivityManager conectividad = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);//Creo objeto de conectividad a Internet
            // Without a connection no layout is set at all; the no-connection screen is opened
            // instead.
            if(AppUtils.isNetworkAvailable(conectividad)){//Si hay conexión a Internet

                setContentView(R.layout.layout_un_perfil);

                // The current user's own social-auth token is read here. If it is empty, the
                // activity finishes before any extras or views are touched.
                prefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
                //Si por algún casual he llegado aquí sin token sale de ésta actividad
                if (prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()) finish();
                else { //tengo token

                    // If the intent has no extras, the next line throws. The outer catch logs it,
                    // and the screen stays with no photos loaded.
                    Bundle extras = getIntent().getExtras();
                    // If this extra is missing, the token is "", and the storage paths and API
                    // call below are built from that empty value.
                    otherUserToken = extras.getString(getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), "");
                    //Averiguar de dónde ha venido la información
                    origin = extras.getInt(getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO));

                    // The views must be looked up before loadLargePhoto and loadThumbnails,
                    // because their callbacks write into expandedImage and thumbnailsLayout.
                    setup_views();
                    setup_admob();

                    // After a rotation the saved index is reloaded, so the same large photo
                    // reappears. Example: photo 4 was showing, the bundle holds 4, and
                    // loadLargePhoto(4) runs again.
                    if (savedInstanceState != null) currentPhoto = savedInstanceState.getInt(photoKey);//Al rotar recupero número foto
                    else currentPhoto = 0;

                    // Both loads are asynchronous, so the large photo and the thumbnails can
                    // appear in any order.
                    loadLargePhoto(currentPhoto);//Descarga la foto con ese número
                    loadThumbnails();//Carga las miniaturas y si es privada les pone la llavecita
                }
            }else{
                // CLEAR_TOP removes activities above an existing no-connection screen, and finish
                // drops this one from the back stack.
                startActivity(new Intent(this, Activity_Sin_Conexion.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        }catch (Exception e){
            // Any exception in setup ends here and is only logged, so the screen can stay partly
            // built, for example with views set up but no photos.
            new AppUtils.ErrorLogTask().execute(new Pair("","Exception en onCreate de Activity_Un_Perfil: "+ e));
        }
    }

    /**Carga las referencias a las vistas**/
    private void setup_views() {
        try {
            // If an id is missing from the layout, the field is null. addThumbnail checks
            // thumbnailsLayout before adding to it.
            thumbnailsLayout = (LinearLayout) findViewById(R.id.Layout_un_perfil_LinearLayout_miniaturas);
            expandedImage = (AppCompatImageView) findViewById(R.id.Layout_un_perfil_ImageView_expanded_image);
        }catch (Exception e){
            new AppUtils.ErrorLogTask().execute(new Pair("","Exception en setup_views de Activity_Un_Perfil "+ e));
        }
    }

    /**Carga el banner de Admob si no eres premium**/
    private void setup_admob() {
        try {
            AdView anuncio = (AdView) findViewById(R.id.Layout_un_perfil_adView);
            // Ads load only for users whose premium flag is false or absent, and only when the
            // layout actually contains the ad view.
            if (!prefs.getBoolean(getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false) && anuncio != null) {
                MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(this, getResources().getString(R.string.admob_id_aplicacion)));

                // The gender is stored as a long with a default of 1, then narrowed to int for
                // AdRequest.setGender.
                int genero = Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1L)).intValue();
                // A stored value of 3 is sent as AdRequest.GENDER_UNKNOWN; every other value is
                // passed through unchanged.
                if (genero == 3) genero = AdRequest.GENDER_UNKNOWN;

                AdRequest peticion = new AdRequest.Builder()
                        .setGender(genero)
                        .tagForChildDirectedTreatment(false)
                        .build();
                anuncio.loadAd(peticion);
                // The listener is attached after loadAd and both callbacks are empty, so load
                // results change nothing on screen.
                anuncio.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                });
            }
        }catch (Exception e){
            new AppUtils.ErrorLogTask().execute(new Pair("","Exception en setup_admob en Activity_Mensajes "+ e));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // Each branch starts the target screen with CLEAR_TOP and then finishes this activity.
        // Only origin 1 carries data back with it.
        switch (origin){
            case 1:
                intent = new  Intent(this, Activity_Principal.class);
                Bundle bundle = new  Bundle();
                Bundle extras = getIntent().getExtras();
                // The PAGINA value that came in with this activity is passed back to
                // Activity_Principal. If the extra is absent, getInt returns 0.
                bundle.putInt(getResources().getString(R.string.PAGINA), extras.getInt(getResources().getString(R.string.PAGINA)));
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case 3:
                intent = new  Intent(this, Activity_Chat_General.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case 7:
                intent = new  Intent(this, Activity_Mensajes.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // Any origin other than 1, 3 or 7, including 0 when the extra was missing, returns to
            // Activity_Principal without a PAGINA extra.
            default:
                intent = new  Intent(this, Activity_Principal.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
        }
    }


    /**Descarga la foto grande**/
    private void loadLargePhoto(final int pagina) {
        try {
            String refName = getResources().getString(R.string.my_bucket);
            // The child path comes from AppUtils.getPhotoStoragePath for this user's token and
            // photo number, resolved under the bucket URL held in R.string.my_bucket.
            final StorageReference ref = FirebaseStorage.getInstance().getReferenceFromUrl(refName).child(AppUtils.getPhotoStoragePath(otherUserToken, pagina));

            // Picasso delivers the decoded bitmap to this Target rather than straight to the view,
            // so the alpha can be reset and a placeholder set on failure.
            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // The alpha is forced back to fully opaque every time a photo loads.
                    expandedImage.setImageBitmap(bitmap);expandedImage.setAlpha(1f);
                    expandedImage.invalidate();
                }

                @Override
                public void onPrepareLoad() {
                }

                @Override
                public void onBitmapFailed() {
                    // A decode or download failure in Picasso shows a drawable in the primary
                    // color instead of leaving the previous photo.
                    expandedImage.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.primary)));
                }
            };
            //Mantiene una referencia al target mientras se carga la imagen
            expandedImage.setTag(target);

            // The load has two asynchronous steps. Firebase first resolves a download URL, then
            // Picasso fetches it. A failure in either step ends in a primary-color placeholder.
            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    try {
                        // The context is checked because the URL can arrive after the activity has
                        // gone; any exception from Picasso here is swallowed.
                        if (getApplicationContext() != null) {
                            // The image is resized to a square of tamaño_foto_grid_perfiles pixels
                            // and center-cropped, so non-square photos lose their edges.
                            Picasso.with(getApplicationContext()).load(uri)
                                    .placeholder(AppUtils.createPlaceholderDrawable(getApplicationContext(), android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.primary)))
                                    .error(AppUtils.createPlaceholderDrawable(getApplicationContext(), android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.primary)))
                                    .resize(getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles))
                                    .centerCrop()
                                    .into(target);
                        }
                    } catch (Exception e) {
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // When the download URL cannot be resolved, for example because no photo
                    // exists at that index, the large view shows the placeholder.
                    expandedImage.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.primary)));
                }
            });
        }catch (RejectedExecutionException e){
            // If the executor rejects the work, the UI thread sleeps 500 ms and the method returns
            // without retrying, so this photo stays unloaded.
            try {
                Thread.sleep(500);//Espero pacientemente a que se libere un hilo
            } catch (Exception ignored) {
            }
        }catch (Exception es_java_hay_veces_que_me_gustas_mas_que_la_carne){
            new AppUtils.ErrorLogTask().execute(new Pair("","Exception en descarga_foto_grande de Activity_Un_Perfil: "+ es_java_hay_veces_que_me_gustas_mas_que_la_carne));
        }

    }

    /**Carga las miniaturas**/
    private void loadThumbnails() {
        try {
            // Origins 1, 4 and 5 take lock flags from the intent; 2 shows every slot unlocked; 3
            // asks the backend first; any other origin shows no thumbnails.
            switch (origin){
                case 1:
                case 4:
                case 5:{
                    //Lee del bundle qué fotos son privadas
                    try {
                        // A missing flag extra reads as false, which leaves that slot unlocked. If
                        // the extras are null, every flag stays false, but thumbnails are still
                        // added below.
                        Bundle extras = getIntent().getExtras();
                        privatePhotos[0] = extras.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_0));
                        privatePhotos[1] = extras.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_1));
                        privatePhotos[2] = extras.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_2));
                        privatePhotos[3] = extras.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_3));
                        privatePhotos[4] = extras.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_4));
                        privatePhotos[5] = extras.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_5));
                        privatePhotos[6] = extras.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_6));
                        privatePhotos[7] = extras.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_7));
                        privatePhotos[8] = extras.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_8));
                        privatePhotos[9] = extras.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_9));
                        privatePhotos[10] = extras.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_10));
                        privatePhotos[11] = extras.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_11));
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair("","Exception en fotos_privadas_desde_bundle de Activity_Un_Perfil "+ e));
                    }
                    // One thumbnail per slot up to NUM_MAX_FOTOS_PREMIUM; addThumbnail indexes the
                    // 12-slot privatePhotos with each i.
                    for (int i = 0; i < getResources().getInteger(R.integer.NUM_MAX_FOTOS_PREMIUM); i++) addThumbnail(i);
                    break;
                }
                // This branch never consults privatePhotos. Every slot goes straight to
                // loadThumbnail, with the same size and padding as in addThumbnail.
                case 2:{
                    for (int i = 0; i < getResources().getInteger(R.integer.NUM_MAX_FOTOS_PREMIUM); i++) {
                        //Pone miniaturas normales preensamblando tamaño e imageview
                        try {
                            LinearLayout.LayoutParams contenedor = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tamaño_miniaturas_perfil), (int) getResources().getDimension(R.dimen.tamaño_miniaturas_perfil));
                            final AppCompatImageView miniatura = new AppCompatImageView(this);
                            miniatura.setLayoutParams(contenedor);
                            // Padding is in raw pixels, not dp, and the wider right side spaces
                            // thumbnails apart in the row.
                            miniatura.setPadding(3, 3, 15, 3);
                            loadThumbnail(miniatura, i);
                            thumbnailsLayout.addView(miniatura);
                        } catch (RejectedExecutionException e) {
                            try {
                                Thread.sleep(500);//Espero pacientemente a que se libere un hilo
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    break;
                }
                case 3:{
                    // Thumbnails for this origin are added in PrivatePhotosTask.onPostExecute,
                    // only after the lock flags have come back from the backend.
                    new PrivatePhotosTask().execute();
                    break;
                }
                default:
                    break;
            }
        }catch (Exception el_que_cuenta_sin_hilo_no_suena){
            new AppUtils.ErrorLogTask().execute(new Pair("","Exception en carga_miniaturas de Activity_Un_Perfil: "+ el_que_cuenta_sin_hilo_no_suena));
        }
    }

    /**
     * Adds one thumbnail for slot i. A slot whose flag is true or null, or a null array, gets a
     * key icon on a white rectangle and a tap toast. Only a false flag loads the real thumbnail.
     * Example: after a failed backend lookup every flag is null, so all slots show the key.
     */
    private void addThumbnail(int i) {
        try {
            // Width and height both come from tamaño_miniaturas_perfil, so each thumbnail is
            // square.
            LinearLayout.LayoutParams contenedor = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.tamaño_miniaturas_perfil), (int) getResources().getDimension(R.dimen.tamaño_miniaturas_perfil));
            final AppCompatImageView miniatura = new AppCompatImageView(this);
            miniatura.setLayoutParams(contenedor);
            miniatura.setPadding(3, 3, 15, 3);

            //Compruebo si es privada o no. si es privada, solicitada pero no autorizada o no solicitada pongo la llavecita
            if (privatePhotos == null || privatePhotos[i] == null || privatePhotos[i]) {
                //Pone la llavecita en la miniatura
                IconicsDrawable icono_llavecita = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_vpn_key).color(android.support.v4.content.ContextCompat.getColor(this, R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));
                // A size of -1 means the icon has no size set. It then falls back to 24 dp with 1
                // dp of padding, so getIntrinsicWidth below returns a usable size.
                if (icono_llavecita.sizeX == -1 || icono_llavecita.sizeY == -1) {
                    icono_llavecita.sizeDp(24);
                    icono_llavecita.paddingPx(com.mikepenz.iconics.utils.Utils.convertDpToPx(icono_llavecita.context, 1.0F));
                }
                // The icon is drawn into an ARGB_8888 bitmap of its intrinsic size, so
                // overlayBitmap can composite it like any other bitmap.
                Bitmap imagen_llavecita = Bitmap.createBitmap(icono_llavecita.getIntrinsicWidth(), icono_llavecita.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                // FILL makes the glyph draw solid instead of outlined.
                icono_llavecita.iconPaint.setStyle(Paint.Style.FILL);
                Canvas lienzo_llavecita = new Canvas(imagen_llavecita);
                icono_llavecita.setBounds(0, 0, lienzo_llavecita.getWidth(), lienzo_llavecita.getHeight());
                icono_llavecita.draw(lienzo_llavecita);
                //Uno rectangulo blanco con la imagen
                Bitmap juntos = overlayBitmap(createRectangleBitmap(), imagen_llavecita);
                // If createRectangleBitmap returned null, overlayBitmap fails inside its own try
                // and returns null, and the thumbnail is left with no image.
                miniatura.setImageBitmap(juntos);
                // CENTER_INSIDE scales the composite down to fit the square view without cropping
                // the key.
                miniatura.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                miniatura.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Locked thumbnails never call loadLargePhoto; a tap only shows this
                        // message.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_UN_PERFIL_FOTO_PRIVADA), Toast.LENGTH_LONG).show();
                    }
                });
            } else {//miniatura normal
                // The real thumbnail is loaded asynchronously. The view is added below straight
                // away and gets its image once the load finishes.
                loadThumbnail(miniatura, i);
            }
            // A null row, when the layout lacks the id, just means the thumbnail is built but not
            // shown.
            if (thumbnailsLayout != null) thumbnailsLayout.addView(miniatura);
        } catch (RejectedExecutionException e) {
            // On rejection the UI thread waits 500 ms and this slot is skipped, because the view
            // is never added.
            try {
                Thread.sleep(500);//Espero pacientemente a que se libere un hilo
            } catch (Exception ignored) {
            }
        } catch (Exception rallao_con_los_hilos_vamos) {
            // Unlike the other handlers, this one logs the viewed user's token with the error.
            new AppUtils.ErrorLogTask().execute(new Pair(otherUserToken, "Exception en carga_miniaturas_con_llavecitas de Activity_Un_Perfil: " + rallao_con_los_hilos_vamos));
        }
    }

    /**Carga una miniatura concreta**/
    private void loadThumbnail(final AppCompatImageView miniatura, final Integer pagina){
        try{
            String refName = getResources().getString(R.string.my_bucket);
            // The thumbnail uses a separate storage path from the large photo, built by
            // AppUtils.getThumbnailPath for the same token and index.
            final StorageReference ref = FirebaseStorage.getInstance().getReferenceFromUrl(refName).child(AppUtils.getThumbnailPath(otherUserToken, pagina));

            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // The click listener is set only after a successful load, so a thumbnail that
                    // failed to load cannot be tapped.
                    miniatura.setImageBitmap(bitmap);
                    miniatura.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // currentPhoto is updated before loading, so a rotation during the
                            // load restores this same photo.
                            currentPhoto = pagina;
                            loadLargePhoto(currentPhoto);
                        }
                    });
                }

                @Override
                public void onPrepareLoad() {
                }

                @Override
                public void onBitmapFailed() {
                }
            };
            //Mantiene una referencia al target mientras se carga la imagen
            miniatura.setTag(target);
            // Both failure paths are silent for thumbnails; the view keeps the light-primary
            // placeholder, or stays empty if the URL never resolved.
            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    try {
                        // The thumbnail is decoded at the grid photo size,
                        // tamaño_foto_grid_perfiles, and the view's layout size then scales it to
                        // fit.
                        Picasso.with(getApplicationContext()).load(uri)
                                .placeholder(AppUtils.createPlaceholderDrawable(getApplicationContext(), android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.primary_light)))
                                .error(AppUtils.createPlaceholderDrawable(getApplicationContext(), android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.primary_light)))
                                .centerCrop()
                                .resize(getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles))
                                .into(target);
                    } catch (Exception e) {
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                // No fallback is set here, so a slot with no stored photo stays blank and cannot
                // be tapped.
                @Override
                public void onFailure(Exception exception) {
                }
            });
        }catch (RejectedExecutionException e){
            try {
                Thread.sleep(500);//Espero pacientemente a que se libere un hilo
            } catch (Exception ignored) {
            }
        }
    }


    /**Genera el rectangulo blanco**/
    private Bitmap createRectangleBitmap() {
        // Stays null if the drawable cannot be loaded or drawn; callers get null back, not an
        // exception.
        Bitmap result = null;
        try{
            final Drawable drawWallpaper = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.rectangulo_blanco_transparente, null);
            final Canvas canvas = new Canvas();
            // The bitmap takes the drawable's intrinsic size, so the rectangle resource needs
            // intrinsic dimensions for createBitmap to succeed.
            result = Bitmap.createBitmap(drawWallpaper.getIntrinsicWidth(), drawWallpaper.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(result);
            drawWallpaper.setBounds(0, 0, drawWallpaper.getIntrinsicWidth(), drawWallpaper.getIntrinsicHeight());
            drawWallpaper.draw(canvas);
        }catch (Exception e){
            new AppUtils.ErrorLogTask().execute(new Pair("","Exception en carga_miniaturas de getBitmap_rectangle: "+ e));
        }
        return result;
    }
    /**Une 2 bitmaps**/
    private static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bitmapResult = null;
        try{
            // The result has bmp1's size and config, and bmp2 is drawn over it centered. Example:
            // a 100x60 rectangle and a 24x24 key give an offset of (50-12, 30-12) = (38, 18).
            // Integer division rounds odd differences down.
            bitmapResult = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
            Canvas canvas = new Canvas(bitmapResult);
            canvas.drawBitmap(bmp1, new Matrix(), null);
            // If bmp2 is larger than bmp1, the offsets go negative and the overlay is cropped on
            // every side.
            canvas.drawBitmap(bmp2, bmp1.getWidth()/2 - bmp2.getWidth()/2, bmp1.getHeight()/2 - bmp2.getHeight()/2, null);
        }catch (Exception e){
            new AppUtils.ErrorLogTask().execute(new Pair("","Exception en overlay de getBitmap_rectangle: "+ e));
        }
        return bitmapResult;
    }

    /** Task para sacar las fotos privadas de un usuario */
    private final class PrivatePhotosTask extends AsyncTask<Void, Void, Boolean[]> {

        /**
         * Built on the first fetch and reused by later fetches within the same task instance.
         */
        private PerfilApi apiClient = null;

        private PrivatePhotosTask() {        }

        private Boolean[] fetchPrivatePhotos() {
            // Slots start as null. A failed call leaves every slot null, and addThumbnail treats
            // null as locked.
            Boolean[] privatePhotosLocalVar = new Boolean[12];
            try {
                if(apiClient==null) apiClient = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://api-backend.example/_ah/api/").build();
                Profile otroperfil = apiClient.getPrivatePhotos(otherUserToken).execute();
                // The 12 flags are copied in order. If the list is shorter or holds nulls, the
                // loop stops or copies null, and the remaining slots stay null and locked.
                for (int i = 0; i < 12; i++) privatePhotosLocalVar[i] = otroperfil.fotosPrivadas.get(i);
            } catch (Exception el_que_cuenta_sin_async_task_no_flaca) {
            }
            // The result is always a 12-slot array, so onPostExecute never receives null.
            return privatePhotosLocalVar;
        }

        @Override
        protected Boolean[] doInBackground(Void... params) {     return fetchPrivatePhotos();
        }

        @Override
        protected void onPostExecute(Boolean[] resultado) {
            try {
                try {
                    // The result overwrites every slot of privatePhotos on the UI thread, before
                    // any thumbnail is added.
                    if(resultado!= null) System.arraycopy(resultado, 0, privatePhotos, 0, resultado.length);
                } catch (Exception q_raro_no_se_caga_uno_vamos) {
                    new AppUtils.ErrorLogTask().execute(new Pair("","Exception en fotos_privadas_desde_array de Activity_Un_Perfil "+ q_raro_no_se_caga_uno_vamos));
                }
                // The same thumbnail loop as origins 1, 4 and 5 runs here, only now with backend
                // flags instead of intent flags.
                for (int i = 0; i < getResources().getInteger(R.integer.NUM_MAX_FOTOS_PREMIUM); i++) addThumbnail(i);
            } catch (Exception q_raro_no_se_caga_uno_vamos) {
                new AppUtils.ErrorLogTask().execute(new Pair("","Exception en AsyncTask_getFotosPrivadas(onPostExecute) de Activity_Un_Perfil "+ q_raro_no_se_caga_uno_vamos));
            }
        }
    }

    /*******************************************************************************************************
     * MENU
     *******************************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every screen sharing menu_options gets the same items, and returning true shows the
        // menu.
        getMenuInflater().inflate(R.menu.menu_options, menu);return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // AppUtils.handleOptionsItem handles every item, and true is returned for all of them, so
        // none reaches the superclass.
        AppUtils.handleOptionsItem(item.getItemId(), this);
        return true;
    }


    /**Receptores de broadcast**/
    private final BroadcastReceiver messageReceiver = new MessageSoundReceiver();
    /**
     * The receivers are created once per activity instance, so the same objects are registered in
     * onResume and unregistered in onPause.
     */
    private final BroadcastReceiver requestReceiver = new FriendRequestReceiver();
    private final BroadcastReceiver friendReceiver = new FriendAcceptedReceiver();
    private final BroadcastReceiver chatMessageReceiver = new ChatMessageReceiver();
    private final BroadcastReceiver denunciaReceiver = new DenunciaReceiver();

    @Override
    protected void onPause() {
        // All five receivers are unregistered in one try, and any exception is swallowed without
        // logging.
        super.onPause();
        try {
            unregisterReceiver(messageReceiver);
            unregisterReceiver(requestReceiver);
            unregisterReceiver(friendReceiver);
            unregisterReceiver(denunciaReceiver);
            unregisterReceiver(chatMessageReceiver);
            // AppState.isActivityVisible is a shared flag that tracks whether this screen is in
            // the foreground.
            AppState.isActivityVisible = false;
        } catch (Exception a_pero_esto_llevare_yo_el_control_remoto) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            IntentFilter friendFilter = new IntentFilter(getResources().getString(R.string.GOT_FRIEND));
            // Priority 2 lets these receivers run before lower-priority ones for ordered
            // broadcasts, which their abortBroadcast calls then stop.
            friendFilter.setPriority(2);
            registerAppReceiver(friendReceiver, friendFilter);
            IntentFilter messageFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE));
            messageFilter.setPriority(2);
            registerAppReceiver(messageReceiver, messageFilter);
            IntentFilter requestFilter = new IntentFilter(getResources().getString(R.string.GOT_REQUEST));
            requestFilter.setPriority(2);
            registerAppReceiver(requestReceiver, requestFilter);
            IntentFilter chatMessageFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE_CHAT_GENERAL));
            chatMessageFilter.setPriority(2);
            registerAppReceiver(chatMessageReceiver, chatMessageFilter);
            IntentFilter denunciaFilter = new IntentFilter(getResources().getString(R.string.GOT_DENUNCIA));
            denunciaFilter.setPriority(2);
            registerAppReceiver(denunciaReceiver, denunciaFilter);
            // Set last, so the flag turns true only after all five registrations succeed.
            AppState.isActivityVisible = true;
        } catch (Exception a_pero_esto_llevare_yo_el_control_remoto) {
           // If onCreate finished before assigning prefs, this log call itself throws inside the
           // catch.
           new AppUtils.ErrorLogTask().execute(new Pair(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onResume en Activity_Un_perfil " + a_pero_esto_llevare_yo_el_control_remoto));
        }
    }

    /**Registra un receptor que sólo atiende broadcasts de esta aplicación**/
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // All five receivers are registered through AppUtils.registerAppReceiver.
        AppUtils.registerAppReceiver(this, receiver, filter);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The photo index is written before super, so a restored onCreate can reload that photo.
        savedInstanceState.putInt(photoKey, currentPhoto);
        super.onSaveInstanceState(savedInstanceState);
    }

    private final class MessageSoundReceiver extends BroadcastReceiver {
        //Suena al recibir un mensaje nuevo
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // MediaPlayer.create can return null, so both calls are guarded, and the
                // completion listener releases the player after one play.
                MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (mediaPlayer != null) mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                if (mediaPlayer != null) mediaPlayer.start();
                // Aborting stops lower-priority receivers of an ordered broadcast from handling
                // the same message.
                abortBroadcast();
            } catch (Exception e) { new AppUtils.ErrorLogTask().execute(new Pair(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onReceive de MyReceiver: " + e)); }
        }
    }
    private final class FriendRequestReceiver extends BroadcastReceiver {
        //Los Mensajes con peticiones de amistad
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (mediaPlayer != null) mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                if (mediaPlayer != null) mediaPlayer.start();
                Bundle extras = intent.getExtras();
                // The sender's token is read from the extras under the same key used for the
                // user's own token in the preferences.
                String token_de_quien_lo_ha_dicho = extras.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                // The toast text is formatted with the sender's token and the
                // LOGRO_PETICION_RECIBIDA integer.
                Toast.makeText(getApplication(), String.format(getResources().getString(R.string.TE_QUIERE_CONOCER),token_de_quien_lo_ha_dicho,getResources().getInteger(R.integer.LOGRO_PETICION_RECIBIDA)), Toast.LENGTH_LONG).show();
                // The star count may have changed, so it is fetched again in the background.
                new StarsUpdateTask().execute();
                abortBroadcast();
            } catch (Exception e) { new AppUtils.ErrorLogTask().execute(new Pair(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onReceive de MyReceiver: " + e)); }
        }
    }
    private final class FriendAcceptedReceiver extends BroadcastReceiver {
        //Los Mensajes con confirmaciones de amistad
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MediaPlayer mediaPlayer = MediaPlayer.create(getApplication(), R.raw.notification);
                if (mediaPlayer != null) mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                if (mediaPlayer != null) mediaPlayer.start();
                Bundle extras = intent.getExtras();
                String token_de_quien_lo_ha_dicho = extras.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                // Same pattern as the request toast, but with SOLICITUD_ACEPTADA and
                // LOGRO_PETICION_ACEPTADA.
                Toast.makeText(getApplication(), String.format(getResources().getString(R.string.SOLICITUD_ACEPTADA), token_de_quien_lo_ha_dicho,getResources().getInteger(R.integer.LOGRO_PETICION_ACEPTADA)), Toast.LENGTH_LONG).show();
                new StarsUpdateTask().execute();
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en MyReceiver en Activity_Un_Perfil: " + e));
            }
        }
    }
    private final class ChatMessageReceiver extends BroadcastReceiver {
        //Los Mensajes del chat general
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();

                // These three extras are read by literal key rather than from string resources,
                // unlike the other receivers.
                String token_de_quien_lo_ha_dicho = extras.getString("quien_lo_dijo");
                // The message is stamped with the device time when it is received, not with a time
                // sent by the sender.
                Long timeStamp = Calendar.getInstance().getTimeInMillis();
                String texto = extras.getString("que_dijo");
                String nick = extras.getString("nick_de_quien_lo_dijo");
                // Only stores the message, with no sound or toast, then aborts the broadcast.
                AppUtils.saveChatMessage(getApplicationContext(), token_de_quien_lo_ha_dicho, texto, timeStamp, nick);
                abortBroadcast();
            } catch (Exception e) { new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en MyReceiver_new_message_chat_general de Activity_Un_Perfil: " + e)); }
        }
    }

    private final class DenunciaReceiver extends BroadcastReceiver {
        //Avisa de que el usuario ha sido denunciado
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MediaPlayer mediaPlayer = MediaPlayer.create(getApplication(), R.raw.notification);
                if (mediaPlayer != null) mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                if (mediaPlayer != null) mediaPlayer.start();
                // A fixed DENUNCIADO message is shown, then stars are refreshed, like the friend
                // receivers.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.DENUNCIADO), Toast.LENGTH_LONG).show();
                new StarsUpdateTask().execute();
                abortBroadcast();
            } catch (Exception e) { new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en MyReceiver_new_message_chat_general de Activity_Principal: " + e)); }
        }
    }

    /**Tarea para actualizar las estrellas del usuario**/
    private final class StarsUpdateTask extends AsyncTask<Void, Void, Void> {
        private PerfilApi apiClient = null;
        private StarsUpdateTask() {        }
        /**
         * Fetches the user's own profile and writes its star count to the preferences only when it
         * differs from the stored value.
         */
        private Void Actualizo_las_estrellas() {
            // A new client is built on every call, so the apiClient field is not reused across
            // runs.
            apiClient = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                    .setRootUrl("https://api-backend.example/_ah/api/").build();
            try {
                // The profile is looked up by the user's own token, with "" if none is stored.
                Profile mi_perfil = apiClient.getProfile(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")).execute();
                Long misEstrellas = mi_perfil.estrellas;
                // The boxed Long is unboxed for the comparison, so a null estrellas throws, the
                // exception is swallowed, and nothing is stored.
                if (misEstrellas != prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0L)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), misEstrellas);
                    // apply writes the new value asynchronously and does not report failures.
                    editor.apply();
                }
            } catch (Exception el_que_cuenta_sin_async_task_no_flaca) {
            }
            // The result is always null, and onPostExecute ignores it.
            return null;
        }
        @Override
        protected Void doInBackground(Void... params) {     return Actualizo_las_estrellas();
        }@Override
        protected void onPostExecute(Void resultado) {        }
    }
}
