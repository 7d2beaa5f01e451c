package com.jalveza.datingapp.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.calnonex.api.model.SearchFilter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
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
import com.jalveza.datingapp.adapters.CardAdapter;
import com.jalveza.datingapp.dialogs.ChangePhotoDialog;
import com.jalveza.datingapp.dialogs.InteractDialog;
import com.jalveza.datingapp.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The radar: the profiles (persons, groups or couples) found with the search settings of
 * Activity_Configura_Radar, nearest first, twelve cards per page. A tap on a card opens
 * InteractDialog.
 */
public class Activity_Principal extends AppCompatActivity {

    /**
     * Perfiles por página del radar.
     */
    static final int PERFILES_POR_PAGINA = 12;

    SharedPreferences prefs;
    /**
     * Preferencias de la app: guarda si se muestra la ayuda (AYUDA_ACTIVITY_PRINCIPAL).
     */
    SharedPreferences generalPrefs;
    private SharedPreferences busquedaPrefs;
    private final PushReceivers pushReceivers = new Receivers();
    private final NavigationDrawer drawer = new NavigationDrawer(this);
    private FirebaseStorage storage;
    private FusedLocationProviderClient locationClient;
    private RecyclerView recyclerViewPerfiles;
    private AppCompatImageView anteriorButton;
    private AppCompatImageView siguienteButton;
    private ProgressBar progressBar;
    DrawerLayout drawerLayout;
    CardAdapter profilesAdapter;
    List<Profile> profiles = new ArrayList<>();
    int currentPage;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer has to follow the new configuration, for example after a rotation.
        drawer.onConfigurationChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The transition is set before super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }

        super.onCreate(savedInstanceState);

        try {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (AppUtils.isNetworkAvailable(cm)) {

                prefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);
                // Without a saved token the screen closes before any layout or field is set up.
                if (prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()) {
                    finish();
                } else {

                    setContentView(R.layout.layout_principal);

                    generalPrefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO), MODE_PRIVATE);
                    busquedaPrefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO), MODE_PRIVATE);

                    storage = FirebaseStorage.getInstance();
                    locationClient = LocationServices.getFusedLocationProviderClient(this);

                    Toolbar toolbar = (Toolbar) findViewById(R.id.mToolbar);
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                    // The up/drawer button is shown only on screens that are not large.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(!AppUtils.isLargeScreen(this));
                    drawerLayout = drawer.setup(toolbar, new DrawerUnlockCallback(this));

                    progressBar = (ProgressBar) findViewById(R.id.mProgressBar);

                    //Página que había antes de ver un perfil (Activity_Un_Perfil la devuelve)
                    Bundle extras = getIntent().getExtras();
                    // Returning from a profile restores the page the user was on. The value is
                    // checked against the new results in muestra_resultados.
                    if (extras != null) {
                        currentPage = extras.getInt(getResources().getString(R.string.PAGINA), 0);
                    }

                    //Lista de perfiles
                    recyclerViewPerfiles = (RecyclerView) findViewById(R.id.Layout_principal_RecyclerView);
                    profilesAdapter = new CardAdapter(this);
                    recyclerViewPerfiles.setLayoutManager(new LinearLayoutManager(this));
                    recyclerViewPerfiles.setAdapter(profilesAdapter);
                    recyclerViewPerfiles.addOnItemTouchListener(new RowTapListener(this, recyclerViewPerfiles, new ProfileClickCallback(this)));

                    //Flechas para pasar de página
                    setupFlechas();

                    //Permisos de ubicación (la búsqueda usa la última ubicación guardada mientras no los haya)
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 2 must match the case in onRequestPermissionsResult. Until
                        // a permission is granted, searches use the stored coordinates.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    }

                    //PRIMERO cargamos la publicidad
                    try {

                        AdView adView = (AdView) findViewById(R.id.Layout_principal_AdView);

                        // Premium users get the ad view hidden, and the ads SDK is never
                        // initialised for them.
                        if (!prefs.getBoolean(getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                            if (adView != null) {

                                MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(this, getResources().getString(R.string.admob_id_aplicacion)));
                                // A stored value of 3 is sent as GENDER_UNKNOWN; any other value
                                // is sent as is, with 1 when nothing is stored.
                                int genero = (Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue() == 3) ? AdRequest.GENDER_UNKNOWN : Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue();
                                AdRequest adRequest = new AdRequest.Builder().setGender(genero).tagForChildDirectedTreatment(false).build();
                                adView.loadAd(adRequest);
                            }
                        } else {
                            adView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // A failure while setting up ads is logged and does not stop the rest of
                        // onCreate.
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_admob en Activity_Principal " + e));
                    }

                    //Ayuda de la primera vez
                    if (generalPrefs.getBoolean(getResources().getString(R.string.AYUDA_ACTIVITY_PRINCIPAL), true)) {
                        lanza_dialogo_ayuda();
                    }

                }
            } else {
                // With no network, the no-connection screen replaces this one and none of the
                // setup below runs.
                Intent setIntent = new Intent(this, Activity_Sin_Conexion.class);
                setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(setIntent);
                finish();
            }
        } catch (NullPointerException e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "NullPointerException en onCreate en Activity_Principal " + e));
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onCreate en Activity_Principal " + e));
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

        // The visibility flag mirrors the register/unregister pair and is cleared together with
        // it.
        AppState.isActivityVisible = false;

    }


    @Override
    protected void onResume() {
        super.onResume();

        // The search runs again on every resume, so the list refreshes after returning from
        // another screen. currentPage is kept and re-checked against the new results.
        actualiza_ubicacion_y_busca();
        drawer.setupHeader();

        // Receivers registered here are unregistered in onPause, so push notices only reach this
        // screen while it is in front.
        pushReceivers.register();


        AppState.isActivityVisible = true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Con cualquiera de los dos permisos se repite la búsqueda con la ubicación actual
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    actualiza_ubicacion_y_busca();
                }
                break;
        }
    }

    /**
     * Lee la última ubicación, la guarda (preferencias y servidor) y lanza la búsqueda. Sin
     * permisos de ubicación busca con la última ubicación guardada.
     */
    private void actualiza_ubicacion_y_busca() {
        try {
            // Only when neither permission is granted is the location read skipped. Either
            // permission alone is enough to read it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                lanza_busqueda();
            } else {
                locationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // getLastLocation can succeed with a null location. The search
                                // still runs, using whatever location is already stored.
                                if (location != null) {
                                    guarda_ubicacion(location);
                                }
                                // A search is launched on every path, whether the location is
                                // read, missing or failed, so the list is always refreshed.
                                lanza_busqueda();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // A failed location read still searches, using the stored
                                // coordinates.
                                lanza_busqueda();
                            }
                        });
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en actualiza_ubicacion_y_busca de Activity_Principal: " + e));
        }
    }

    private void guarda_ubicacion(Location location) {
        // The coordinates are stored locally before the server call, so the search started right
        // after uses them even if the upload fails. They are kept as floats and widened back to
        // double in lanza_busqueda.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(getResources().getString(R.string.PERFIL_USUARIO_LATITUD), (float) location.getLatitude());
        editor.putFloat(getResources().getString(R.string.PERFIL_USUARIO_LONGITUD), (float) location.getLongitude());
        editor.apply();

        new SaveLocationTask().execute(location);
    }

    /**
     * Construye el filtro con las preferencias de búsqueda (Activity_Configura_Radar) y lanza la
     * búsqueda del tipo elegido: 1 personas, 2 grupos, 3 parejas.
     */
    private void lanza_busqueda() {
        try {
            SearchFilter filtro = new SearchFilter();
            filtro.tokenSocialAuth = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
            // If no location was ever saved, the search is sent with latitude and longitude 0.
            filtro.miLatitud = (double) prefs.getFloat(getResources().getString(R.string.PERFIL_USUARIO_LATITUD), 0);
            filtro.miLongitud = (double) prefs.getFloat(getResources().getString(R.string.PERFIL_USUARIO_LONGITUD), 0);
            filtro.miSexo = prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), 0);
            filtro.miOrientacion = prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION), 0);

            // Los no premium tienen la mitad de radio
            long radioDefault;
            if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                radioDefault = getResources().getInteger(R.integer.DEFAULT_RADIO);
            } else {
                // Integer division: if the default radius were 101, a non-premium user would get
                // 50. A radius saved in the search preferences replaces this default for everyone.
                radioDefault = getResources().getInteger(R.integer.DEFAULT_RADIO) / 2;
            }
            filtro.radio = busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault);
            // This is null rather than 0 when the user never chose a value, and null means the
            // search does not filter on it.
            filtro.sexoBuscado = lee_long(R.string.BUSQUEDA_SEXO_QUE_BUSCA);
            filtro.orientacionBuscada = lee_long(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA);
            filtro.edadMin = busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA));
            filtro.edadMax = busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA));

            // The search type is stored as an int, unlike the other search values. Any value other
            // than 2 or 3, including a missing one, runs the person search.
            switch (busquedaPrefs.getInt(getResources().getString(R.string.BUSQUEDA_TIPO_BUSQUEDA), 1)) {
                case 2:
                    filtro.numMinPersonas = busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_NUM_MINIMO_PERSONAS), getResources().getInteger(R.integer.DEFAULT_MIN_NUM_PERSONAS));
                    filtro.numMaxPersonas = busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_NUM_MAXIMO_PERSONAS), getResources().getInteger(R.integer.DEFAULT_MAX_NUM_PERSONAS));
                    new GroupSearchTask().execute(filtro);
                    break;
                case 3:
                    filtro.queTengaCasa = busquedaPrefs.getBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_CASA), false);
                    filtro.queTengaCoche = busquedaPrefs.getBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_COCHE), false);
                    filtro.queTengaMoto = busquedaPrefs.getBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_MOTO), false);
                    new CoupleSearchTask().execute(filtro);
                    break;
                default:
                    filtro.alturaMin = busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MINIMA), getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA));
                    filtro.alturaMax = busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MAXIMA), getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA));
                    filtro.pesoMin = busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MINIMO), getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO));
                    filtro.pesoMax = busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MAXIMO), getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO));
                    // Razas elegidas (índices de R.array.razas); sin elegir, todas
                    Set<String> razas = busquedaPrefs.getStringSet(getResources().getString(R.string.BUSQUEDA_PERSONAS_RAZA), null);
                    if (razas != null) {
                        filtro.raza = new ArrayList<>();
                        for (Object raza : razas) {
                            filtro.raza.add(Long.valueOf(String.valueOf(raza)));
                        }
                    }
                    filtro.queTengaCasa = busquedaPrefs.getBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_CASA), false);
                    filtro.queTengaCoche = busquedaPrefs.getBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_COCHE), false);
                    filtro.queTengaMoto = busquedaPrefs.getBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_MOTO), false);
                    new PeopleSearchTask().execute(filtro);
                    break;
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en lanza_busqueda de Activity_Principal: " + e));
        }
    }

    /**
     * Valor long de las preferencias de búsqueda, o null si no se ha guardado (sin filtro).
     */
    private Long lee_long(int clave) {
        if (!busquedaPrefs.contains(getResources().getString(clave))) {
            return null;
        }
        return busquedaPrefs.getLong(getResources().getString(clave), 0);
    }

    /**
     * Guarda el resultado de una búsqueda (ya ordenado por distancia) y pinta la página actual.
     */
    private void muestra_resultados(List<Profile> resultado) {
        try {
            // The search result can arrive after the activity has started finishing. In that case
            // nothing is drawn, and the progress bar stays as it was.
            if (!isFinishing()) {
                AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);

                // A null result is treated the same as an empty search.
                profiles = (resultado != null) ? resultado : new ArrayList<Profile>();

                // La página guardada puede no existir ya si hay menos perfiles
                if (currentPage * PERFILES_POR_PAGINA >= profiles.size()) {
                    // A stored page can point past the end once a new search returns fewer
                    // profiles, so it is pulled back to the last page that exists. With 20
                    // profiles and page 2 (start 24), 24 >= 20 gives (20 - 1) / 12 = 1. With no
                    // profiles the page is 0.
                    currentPage = profiles.isEmpty() ? 0 : (profiles.size() - 1) / PERFILES_POR_PAGINA;
                }

                pinta_pagina();
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en muestra_resultados de Activity_Principal: " + e));
        }
    }

    /**
     * Pinta las tarjetas de la página currentPage y pide la URL de la foto de cada una.
     */
    private void pinta_pagina() {
        TextView noresultados = (TextView) findViewById(R.id.Layout_principal_TextView_ningun_perfil);

        // The adapter is emptied before refilling, so cards from the previous page or search never
        // stay on screen.
        profilesAdapter.profiles.clear();
        profilesAdapter.notifyDataSetChanged();

        if (profiles.isEmpty()) {
            // The empty-state text uses Roboto Light from the app assets.
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            noresultados.setTypeface(tf);
            noresultados.setText(getResources().getString(R.string.ACTIVITY_PRINCIPAL_NO_HAY_PERFILES));
            noresultados.setVisibility(View.VISIBLE);
            recyclerViewPerfiles.setVisibility(View.INVISIBLE);
        } else {
            noresultados.setVisibility(View.INVISIBLE);
            recyclerViewPerfiles.setVisibility(View.VISIBLE);

            // Only one page of the sorted list is shown. With 20 profiles and page 1, start is 12
            // and the end is capped at 20, so eight cards are shown.
            int inicio = currentPage * PERFILES_POR_PAGINA;
            int fin = Math.min(profiles.size(), inicio + PERFILES_POR_PAGINA);
            for (int i = inicio; i < fin; i++) {
                Profile perfil = profiles.get(i);
                try {
                    ProfileItem item = AppUtils.fillProfileItem(this, perfil, new ProfileItem());
                    // The index is taken before the add and handed to the photo listener together
                    // with the item, because the download URL arrives asynchronously after the
                    // loop has moved on.
                    int position = profilesAdapter.profiles.size();
                    profilesAdapter.profiles.add(position, item);
                    profilesAdapter.notifyItemInserted(position);

                    // URL de descarga de la foto principal del perfil
                    storage.getReferenceFromUrl(getResources().getString(R.string.my_bucket)).child(AppUtils.getPhotoStoragePath(perfil.tokenSocialauth, 0)).getDownloadUrl()
                            .addOnSuccessListener(new PhotoDownloadListener(this, position, item))
                            .addOnFailureListener(new IgnoreFailureListener(this));
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en carga_perfil de Activity_Principal " + perfil.tokenSocialauth + " " + e));
                }
            }
        }

        anteriorButton.setVisibility(currentPage > 0 ? View.VISIBLE : View.INVISIBLE);
        // The next arrow shows only if a later page has at least one profile. With 24 profiles,
        // page 1 gives 24 < 24, which is false, so the arrow is hidden.
        siguienteButton.setVisibility((currentPage + 1) * PERFILES_POR_PAGINA < profiles.size() ? View.VISIBLE : View.INVISIBLE);

        recyclerViewPerfiles.invalidate();
    }

    private void setupFlechas() {
        anteriorButton = (AppCompatImageView) findViewById(R.id.Layout_principal_ImageView_anterior);
        siguienteButton = (AppCompatImageView) findViewById(R.id.Layout_principal_ImageView_siguiente);

        //Flechas según la dirección del idioma
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            anteriorButton.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_arrow_back).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));
            siguienteButton.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_arrow_forward).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));
        } else {
            anteriorButton.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_arrow_forward).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));
            siguienteButton.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_arrow_back).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));
        }
        // Both arrows stay hidden until the first results are painted.
        anteriorButton.setVisibility(View.INVISIBLE);
        siguienteButton.setVisibility(View.INVISIBLE);

        anteriorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This repeats the visibility rule, so a stray tap can never move before page 0.
                if (currentPage > 0) {
                    currentPage--;
                    pinta_pagina();
                }
            }
        });
        siguienteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This repeats the visibility rule, so a stray tap can never move past the last
                // page.
                if ((currentPage + 1) * PERFILES_POR_PAGINA < profiles.size()) {
                    currentPage++;
                    pinta_pagina();
                }
            }
        });
    }

    private void lanza_dialogo_ayuda() {
        try {
            new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .typeface("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                    .title(getResources().getString(R.string.ACTIVITY_PRINCIPAL_AYUDA_TITULO))
                    .content(getResources().getString(R.string.ACTIVITY_PRINCIPAL_AYUDA_TEXTO))
                    .positiveText(R.string.ok)
                    .onPositive(new DismissCallback(this))
                    .negativeText(R.string.ACTIVITY_PRINCIPAL_AYUDA_NO_MOSTRAR_MAS)
                    .onNegative(new DisableHelpCallback(this))
                    .show();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en lanza_dialogo_ayuda de Activity_Principal: " + e));
        }
    }

    /**
     * Abre InteractDialog para el perfil de la posición dada de la página actual.
     */
    void showProfileOptions(int position, String nick, Boolean aceptaPeticiones) {
        try {
            InteractDialog dialog = new InteractDialog();
            // The position is relative to the tapped card within the current page, so the page
            // offset is added back to reach the full list. With page 1 and position 3, this is
            // profile 15. The offset must match the one pinta_pagina uses.
            Profile perfil = profiles.get((currentPage * PERFILES_POR_PAGINA) + position);
            String token = perfil.tokenSocialauth;

            Bundle bundle = new Bundle();
            bundle.putString(getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), token);
            bundle.putString(getResources().getString(R.string.NICK_DE_LA_OTRA_PERSONA), nick);
            bundle.putInt(getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), getResources().getInteger(R.integer.VENGO_DE_PRINCIPAL));
            bundle.putInt(getResources().getString(R.string.PAGINA), currentPage);
            // A null flag is sent as false.
            bundle.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES), Boolean.TRUE.equals(aceptaPeticiones));
            // Fotos privadas del perfil: InteractDialog las pasa a Activity_Un_Perfil, que les pone la llave
            for (int i = 0; i < ChangePhotoDialog.FOTOS_PRIVADAS.length; i++) {
                // A slot with no entry, a short list or a null value is sent as not private.
                bundle.putBoolean(getResources().getString(ChangePhotoDialog.FOTOS_PRIVADAS[i]),
                        perfil.fotosPrivadas != null && i < perfil.fotosPrivadas.size() && Boolean.TRUE.equals(perfil.fotosPrivadas.get(i)));
            }
            dialog.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "interaccion");
            transaction.commit();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en Dialog_Interactuar_Principal de Activity_Principal: " + e));
        }
    }

    //*********ASYNC_TASKS DE BÚSQUEDA**********//

    /**
     * Busca perfiles acordes al filtro; cada subclase hace su búsqueda y la ordena por distancia.
     */
    abstract class SearchTask extends AsyncTask<SearchFilter, Void, List<Profile>> {

        @Override
        protected void onPreExecute() {
            // The bar is shown on the UI thread before the request and hidden again in
            // muestra_resultados.
            AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
        }

        abstract List<Profile> search(PerfilApi service, SearchFilter filtro) throws IOException;

        @Override
        protected List<Profile> doInBackground(SearchFilter... params) {
            try {
                // Each search builds its own client on the background thread.
                PerfilApi service = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/").build();
                return search(service, params[0]);
            } catch (Exception e) {
                // Any failure, including a network error, yields null, which muestra_resultados
                // shows as an empty list with the "no profiles" text.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Profile> result) {
            // This runs on the UI thread, so it may update views directly.
            muestra_resultados(result);
        }
    }

    /**
     * Busca personas acordes al filtro y las ordena por distancia.
     */
    final class PeopleSearchTask extends SearchTask {

        @Override
        List<Profile> search(PerfilApi service, SearchFilter filtro) throws IOException {
            List<Profile> result = service.searchPersons(filtro).execute().items;
            // The response may carry no items. Then there is nothing to sort, and null is passed
            // on.
            if (result != null) {
                Collections.sort(result, new PeopleDistanceComparator(this));
            }
            return result;
        }
    }

    /**
     * Busca grupos acordes al filtro y los ordena por distancia.
     */
    final class GroupSearchTask extends SearchTask {

        @Override
        List<Profile> search(PerfilApi service, SearchFilter filtro) throws IOException {
            List<Profile> result = service.searchGroups(filtro).execute().items;
            if (result != null) {
                Collections.sort(result, new GroupDistanceComparator(this));
            }
            return result;
        }
    }

    /**
     * Busca parejas acordes al filtro y las ordena por distancia.
     */
    final class CoupleSearchTask extends SearchTask {

        @Override
        List<Profile> search(PerfilApi service, SearchFilter filtro) throws IOException {
            List<Profile> result = service.searchPairs(filtro).execute().items;
            if (result != null) {
                Collections.sort(result, new CoupleDistanceComparator(this));
            }
            return result;
        }
    }

    /**
     * Guarda en el servidor las coordenadas donde estamos conectados.
     */
    private final class SaveLocationTask extends AsyncTask<Location, Void, Void> {

        private PerfilApi service;

        @Override
        protected Void doInBackground(Location... params) {
            try {
                service = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/").build();
                // Any error saving the location on the server is swallowed. The local copy is
                // already written.
                service.saveLocation(params[0].getLatitude(), prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), params[0].getLongitude()).execute();
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Los avisos push con la pantalla delante (PushReceivers): tras releer las estrellas se redibuja el drawer
     */
    private final class Receivers extends PushReceivers {
        Receivers() {
            super(Activity_Principal.this);
        }

        @Override
        void redrawDrawer() {
            drawer.setupHeader();
        }
    }

}
