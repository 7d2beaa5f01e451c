/*
 * Shows the signed-in user's conversations as a grid of contacts, each built from a relation
 * record fetched from the backend, and opens an InteractMessagesDialog for the other person when a
 * row is tapped. onCreate checks connectivity and the stored social-auth token, inflates the
 * layout and wires the tap listener and ad banner. onResume reloads the list through
 * FriendsLoadTask, rebuilds the navigation drawer and registers five receivers that onPause
 * unregisters. The loaded records are kept in friendRequests, which both setupMessagesList and
 * lanza_dialogo index by row position. Receivers play a sound, may toast and start StarsSyncTask,
 * which refreshes the stored star count and redraws the drawer.
 */
package com.jalveza.datingapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.calnonex.api.model.RelationRequest;
import com.calnonex.api.model.RelationRequestList;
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
import com.jalveza.datingapp.Classes.MessageItem;
import com.jalveza.datingapp.Classes.NpaGridLayoutManager;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.adapters.DrawerAdapter;
import com.jalveza.datingapp.adapters.MessagesAdapter;
import com.jalveza.datingapp.dialogs.InteractMessagesDialog;
import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class Activity_Mensajes extends AppCompatActivity {

    /**
     * Assigned in onCreate from the user-profile preferences file; nearly every method and inner
     * task reads the token, nick and profile flags from it.
     */
    SharedPreferences prefs;
    /**
     * Each receiver is created once per activity instance so the same object handed to
     * registerAppReceiver in onResume can be passed to unregisterReceiver in onPause, which
     * requires the identical instance.
     */
    private final BroadcastReceiver messageReceiver = new SoundReceiver();
    private final BroadcastReceiver requestReceiver = new RequestReceiver();
    private final BroadcastReceiver acceptedReceiver = new AcceptedReceiver();
    private final BroadcastReceiver chatMessageReceiver = new ChatMessageReceiver();
    private final BroadcastReceiver denunciaReceiver = new DenunciaReceiver();
    private FirebaseStorage storage;
    private Toolbar toolbar;
    /**
     * Created lazily the first time a drawer layout is found, so repeated setupNavigationDrawer
     * calls do not attach extra drawer listeners.
     */
    private ActionBarDrawerToggle drawerToggle;
    private ImageView profilePicture;
    /**
     * Stays null until the first setupDrawerItems call; that null check is how the method tells
     * its first run from later rebuilds.
     */
    private RecyclerView drawerRecycler;
    private RecyclerView recyclerViewMessages;
    DrawerLayout drawerLayout;
    /**
     * Replaced with a fresh adapter on every successful load in setupMessagesList.
     */
    MessagesAdapter adapter;
    /**
     * Holds the last non-empty load result; row i of the adapter is inserted from element i, so a
     * tapped adapter position indexes straight into this list.
     */
    List<RelationRequest> friendRequests;


    /**
     * Runs on every onResume and after each StarsSyncTask, so it must be repeatable: the toggle is
     * built once, while the items, header texts and icons are redrawn from the current preferences
     * each time. Any exception is only logged.
     */
    private void setupNavigationDrawer() {

        try {

            // When the layout has no drawer layout, toggle and status-bar color are skipped but
            // the header views below are still filled.
            if (findViewById(R.id.mDrawerLayout) != null) {

                drawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);
                if (drawerToggle == null) {
                    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar);
                    drawerLayout.addDrawerListener(drawerToggle);
                }

                // Brings the toolbar's drawer indicator in line with whether the drawer is
                // currently open.
                drawerToggle.syncState();
                TypedValue typedValue = new TypedValue();
                // resolveRefs is true, so typedValue.data holds the final color value rather than
                // a reference to it.
                getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, typedValue, true);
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

            // The task decodes the photo off the main thread and writes into profilePicture in
            // onPostExecute, so profilePicture must be looked up above before it starts.
            new PhotoLoadTask().execute();

            name.setText(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), ""));
            // The star count defaults to 0 when never stored and is rendered through the
            // R.string.numero format; StarsSyncTask updates this preference and then calls back
            // here.
            estrellas.setText(String.format(getResources().getString(R.string.numero), prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)));

            IconicsDrawable estrella = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star).color(ContextCompat.getColor(this, R.color.accent));
            ImageView estrella_img = (ImageView) findViewById(R.id.Drawer_ImageView_estrella);
            estrella_img.setImageDrawable(estrella);

            IconicsDrawable premium;
            // Accent color marks a true flag and translucent white a false one; the car, motorbike
            // and house icons below follow the same rule.
            if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                premium = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_verified_user).color(ContextCompat.getColor(this, R.color.accent));
            } else {
                premium = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_verified_user).color(ContextCompat.getColor(this, R.color.white_transparente));
            }
            ImageView premium_img = (ImageView) findViewById(R.id.Drawer_ImageView_Premium);
            premium_img.setImageDrawable(premium);


            // The profile type defaults to 1 when missing; only the PERSONA and PAREJA types get
            // the three asset icons recolored, any other type leaves them as the layout defines
            // them.
            if (prefs.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PERSONA) || prefs.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PAREJA)) {
                IconicsDrawable coche;
                if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), false)) {
                    coche = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(this, R.color.accent));
                } else {
                    coche = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(this, R.color.white_transparente));
                }
                ImageView coche_img = (ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Coche);
                coche_img.setImageDrawable(coche);


                IconicsDrawable moto;
                if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), false)) {
                    moto = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(this, R.color.accent));
                } else {
                    moto = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(this, R.color.white_transparente));
                }
                ImageView moto_img = (ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Moto);
                moto_img.setImageDrawable(moto);

                IconicsDrawable casa;
                if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), false)) {
                    casa = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(this, R.color.accent));
                } else {
                    casa = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(this, R.color.white_transparente));
                }
                ImageView casa_img = (ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Casa);
                casa_img.setImageDrawable(casa);
            }

        } catch (Exception e) {

            // Errors are reported through ErrorLogTask with an empty first pair element instead of
            // the user's token.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setupNavigationDrawer de Activity_Mensajes: " + e));

        }
    }

    /**
     * Rebuilds all twelve entries on each call from indices 0 to 11 of nav_drawer_items, so that
     * array needs at least twelve strings; a shorter one throws and is silently ignored by the
     * catch below.
     */
    private void setupDrawerItems() {

        try {

            // True only on the first call; it gates the touch listener so later rebuilds do not
            // stack listeners that would navigate several times per tap.
            boolean primeraVez = drawerRecycler == null;
            drawerRecycler = (RecyclerView) findViewById(R.id.recyclerViewDrawer);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            drawerRecycler.setLayoutManager(llm);

            ArrayList<DrawerItem> titulos = new ArrayList<>();

            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_track_changes).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[0]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_tune).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[1]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_email).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[2]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_perm_identity).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[3]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star_border).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[4]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_attach_money).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[5]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_forum).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[6]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_whatshot).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[7]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_help_outline).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[8]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_settings).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[9]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_thumbs_up_down).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[10]));
            titulos.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_power_settings_new).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[11]));

            DrawerAdapter adapter = new DrawerAdapter(titulos);
            drawerRecycler.setAdapter(adapter);

            final Activity_Mensajes theActivity = this;

            // Minimum height is 144 dp converted to pixels by AppUtils.dpToPx.
            drawerRecycler.setMinimumHeight(AppUtils.dpToPx(144, this));
            drawerRecycler.setHasFixedSize(true);

            // The callback receives the tapped adapter position, which
            // AppUtils.navigateToDrawerItem maps to a destination.
            if (primeraVez) drawerRecycler.addOnItemTouchListener(new DrawerTouchListener(this, drawerRecycler, new IntCallback() {
                @Override
                public void onValue(int v) {
                    AppUtils.navigateToDrawerItem(theActivity, v);

                    // On large screens the drawer is left open after navigating; elsewhere it is
                    // closed.
                    if (!AppUtils.isLargeScreen(getApplicationContext())) {
                        drawerLayout.closeDrawers();
                    }
                }
            }));

            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            // Posted so it runs after the RecyclerView has laid out its children; before that
            // getChildCount is zero. Only children that exist at that moment get the light
            // typeface.
            drawerRecycler.post(() -> {
                for (int i = 0; i < drawerRecycler.getChildCount(); i++) {
                    View view = drawerRecycler.getChildAt(i);
                    TextView textView = (TextView) view.findViewById(R.id.Drawer_item_TextView_title);
                    textView.setTypeface(tf);
                }
            });

        } catch (Exception ignored) {

        }

    }

    /**
     * Replaces the default back behavior: it opens Activity_Principal with
     * FLAG_ACTIVITY_CLEAR_TOP, which drops any activities above an existing instance of it, then
     * finishes this one.
     */
    @Override
    public void onBackPressed() {

        Intent setIntent = new Intent(this, Activity_Principal.class);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(setIntent);
        this.finish();
    }

    /**
     * The toggle exists only if a drawer layout was found, hence the null check before forwarding
     * the new configuration to it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Ends in one of three states: no network sends the user to Activity_Sin_Conexion, an empty
     * stored token finishes the activity without a layout, and otherwise the toolbar, list tap
     * handling and ad banner are set up. The list itself is filled later from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The custom enter and exit animations are only applied on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }

        super.onCreate(savedInstanceState);

        try {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (AppUtils.isNetworkAvailable(cm)) {

                prefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);
                // An empty social-auth token means no signed-in user, so the screen closes before
                // inflating anything.
                if (prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()) {
                    finish();
                } else {

                    setContentView(R.layout.layout_mensajes);

                    prefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);

                    storage = FirebaseStorage.getInstance();

                    toolbar = (Toolbar) findViewById(R.id.mToolbar);
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                    // The home-as-up indicator is shown only on screens that AppUtils does not
                    // treat as large.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(!AppUtils.isLargeScreen(this));
                    getSupportActionBar();

                    //Aquí comenzamos con todo lo relativo a los mensajes
                    recyclerViewMessages = (RecyclerView) findViewById(R.id.Layout_centro_mensajes_ReciclerView);
                    // A tap resolves to an adapter position, which lanza_dialogo uses as an index
                    // into friendRequests.
                    recyclerViewMessages.addOnItemTouchListener(new ItemTouchListener(getApplicationContext(), recyclerViewMessages, new IntCallback() {
                        @Override
                        public void onValue(final int value) {
                            try {
                                lanza_dialogo(value);
                            } catch (Exception e) {
                                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en addOnItemTouchListener de Activity_Principal: " + e));
                            }
                        }
                    }));

                    //PRIMERO cargamos la publicidad
                    try {

                        AdView adView = (AdView) findViewById(R.id.Layout_centro_mensajes_AdView);

                        // Premium users get the banner hidden; everyone else gets MobileAds
                        // initialized with the resolved app id and an ad request.
                        if (!prefs.getBoolean(getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                            if (adView != null) {

                                MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(this, getResources().getString(R.string.admob_id_aplicacion)));
                                // The stored sex defaults to 1; a stored 3 becomes
                                // AdRequest.GENDER_UNKNOWN and any other value, say 2, is passed
                                // to setGender unchanged as an int.
                                int genero = (Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue() == 3) ? AdRequest.GENDER_UNKNOWN : Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue();
                                AdRequest adRequest = new AdRequest.Builder().setGender(genero).tagForChildDirectedTreatment(false).build();
                                adView.loadAd(adRequest);
                                // Both callbacks are empty, so a failed ad load leaves the view as
                                // it is without retry or logging.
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
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_admob en Activity_Mensajes " + e));
                    }

                }
            } else {
                // CLEAR_TOP removes activities above an existing Activity_Sin_Conexion before it
                // is shown, and this screen is finished.
                Intent setIntent = new Intent(this, Activity_Sin_Conexion.class);
                setIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(setIntent);
                finish();
            }
        } catch (NullPointerException e) {
            // Both catches log with the stored token as the first pair element, so the report can
            // be tied to the user.
            new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "NullPointerException en onCreate en Activity_Mensajes " + e));
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onCreate en Activity_Mensajes " + e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_options, menu);

        return true;
    }

    /**
     * Every item id is delegated to AppUtils.handleOptionsItem and true is always returned, so the
     * base class never handles a menu item here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        AppUtils.handleOptionsItem(id, this);

        return true;
    }

    /**
     * Undoes the five registrations made in onResume, so these receivers only react while the
     * screen is in the foreground, and clears the shared visibility flag.
     */
    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(messageReceiver);
        unregisterReceiver(requestReceiver);
        unregisterReceiver(acceptedReceiver);
        unregisterReceiver(denunciaReceiver);
        unregisterReceiver(chatMessageReceiver);

        AppState.isActivityVisible = false;

    }


    /**
     * The list is reloaded on every resume so it reflects requests accepted or messages received
     * while the screen was hidden; the drawer is rebuilt for the same reason.
     */
    @Override
    protected void onResume() {
        super.onResume();

        new FriendsLoadTask().execute(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""));
        setupNavigationDrawer();

        IntentFilter acceptedFilter = new IntentFilter(getResources().getString(R.string.GOT_FRIEND));
        // Priority 2 puts these receivers ahead of lower-priority receivers of the same ordered
        // broadcast, and since each receiver aborts the broadcast, those later receivers do not
        // get it.
        acceptedFilter.setPriority(2);
        AppUtils.registerAppReceiver(this, acceptedReceiver, acceptedFilter);

        IntentFilter messageFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE));
        messageFilter.setPriority(2);
        AppUtils.registerAppReceiver(this, messageReceiver, messageFilter);

        IntentFilter requestFilter = new IntentFilter(getResources().getString(R.string.GOT_REQUEST));
        requestFilter.setPriority(2);
        AppUtils.registerAppReceiver(this, requestReceiver, requestFilter);

        IntentFilter chatMessageFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE_CHAT_GENERAL));
        chatMessageFilter.setPriority(2);
        AppUtils.registerAppReceiver(this, chatMessageReceiver, chatMessageFilter);

        IntentFilter denunciaFilter = new IntentFilter(getResources().getString(R.string.GOT_DENUNCIA));
        denunciaFilter.setPriority(2);
        AppUtils.registerAppReceiver(this, denunciaReceiver, denunciaFilter);


        // Set after registration and cleared in onPause, so the flag is true only between resume
        // and pause.
        AppState.isActivityVisible = true;

    }

    /**
     * Works out who the other person in the tapped record is and hands their token and nick, plus
     * the VENGO_DE_MENSAJES origin code, to an InteractMessagesDialog added under the tag
     * "interaccion".
     */
    private void lanza_dialogo(int position) {
        try {
            InteractMessagesDialog dialog = new InteractMessagesDialog();
            // If the stored nick equals nickSolicitado the other person is the solicitante,
            // otherwise the solicitado; for example with our nick "ana" and a record solicitado
            // "ana", solicitante "luis", the dialog gets "luis". The token below is chosen the
            // same way but independently.
            String nick = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), "").equals(friendRequests.get(position).nickSolicitado) ? friendRequests.get(position).nickSolicitante : friendRequests.get(position).nickSolicitado;
            String token = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").equals(friendRequests.get(position).tokenSocialAuthSolicitado) ? friendRequests.get(position).tokenSocialAuthSolicitante : friendRequests.get(position).tokenSocialAuthSolicitado;

            Bundle bundle = new Bundle();
            bundle.putString(getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), token);
            bundle.putString(getResources().getString(R.string.NICK_DE_LA_OTRA_PERSONA), nick);
            bundle.putInt(getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), getResources().getInteger(R.integer.VENGO_DE_MENSAJES));
            dialog.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "interaccion");
            transaction.commit();
        } catch (Exception e) {
            // A position of -1, which getChildAdapterPosition returns for a view without an
            // adapter position, makes friendRequests.get throw and ends up here.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en lanza_dialogo de fragment_foto_manager: " + e));
        }
    }

    /**
     * Called with a non-empty friendRequests: it hides the empty-state text, installs a new
     * adapter and grid, adds one row per record and then asks Firebase Storage for each contact's
     * photo URL, filling each row in asynchronously.
     */
    private void setupMessagesList() {
        ((TextView) findViewById(R.id.Layout_centro_mensajes_TextView_ningun_perfil)).setVisibility(View.INVISIBLE);
        recyclerViewMessages.setVisibility(View.VISIBLE);
        recyclerViewMessages.setVisibility(View.VISIBLE);
        adapter = new MessagesAdapter(this);
        recyclerViewMessages.setAdapter(adapter);
        // The column count comes from AppUtils.getColumnCount, so the grid width adapts to the
        // device.
        NpaGridLayoutManager npaGridLayoutManager = new NpaGridLayoutManager(this, AppUtils.getColumnCount(getApplication()));
        recyclerViewMessages.setLayoutManager(npaGridLayoutManager);

        for (int i = 0; i < friendRequests.size(); i++) {
            RelationRequest peticion = friendRequests.get(i);
            try {
                String token;
                // Picks the other party's token: when the record's solicitado token is ours, the
                // contact is the solicitante, otherwise the solicitado.
                if (peticion.tokenSocialAuthSolicitado.equals(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""))) {
                    token = peticion.tokenSocialAuthSolicitante;
                } else {
                    token = peticion.tokenSocialAuthSolicitado;
                }
                String nick = peticion.nickSolicitado.equals(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), "")) ? peticion.nickSolicitante : peticion.nickSolicitado;

                if (getApplicationContext() != null) {
                    final MessageItem item = new MessageItem();
                    item.text = nick;
                    item.token = token;
                    // The mail icon, in accent color and sized by Tam_Notification_icons, appears
                    // only when the record's comprobacion flag is true; otherwise the row gets no
                    // icon.
                    if (peticion.comprobacion) {
                        item.unreadIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_mail).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Notification_icons));
                    } else {
                        item.unreadIcon = null;
                    }

                    if (adapter != null) {
                        // Inserting at index i keeps each row at the same position as its record
                        // in friendRequests, which lanza_dialogo relies on.
                        adapter.messages.add(i, item);
                        adapter.notifyItemInserted(i);

                        final int position = i;
                        try {
                            // Resolve the download URL of the contact's photo and refresh the row
                            storage.getReferenceFromUrl(getResources().getString(R.string.my_bucket)).child(AppUtils.getPhotoStoragePath(token, 0)).getDownloadUrl()
                                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {
                                            try {
                                                // The URL may arrive after the activity is finishing
                                                // or after a reload shrank the list, so the row is
                                                // updated only while the activity is alive and the
                                                // position still exists.
                                                if (!isFinishing() && !isDestroyed() && adapter != null && position < adapter.getItemCount()) {
                                                    item.avatarUrl = uri.toString();
                                                    adapter.messages.set(position, item);
                                                    adapter.notifyItemChanged(position);
                                                }
                                            } catch (Exception e) {
                                                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en descarga_URL (onSuccess) en Activity_Mensajes " + e));
                                            }
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        // A failed lookup is ignored; the row keeps no avatar URL.
                                        @Override
                                        public void onFailure(Exception e) {
                                        }
                                    });
                        } catch (RejectedExecutionException e) {
                            // Executor saturated: pause briefly before the next item
                            try {
                                // This runs on the thread that called setupMessagesList, which is
                                // the main thread when reached from onPostExecute; the rejected
                                // row's photo is not requested again.
                                Thread.sleep(500);
                            } catch (Exception ignored) {
                            }
                        } catch (Exception e) {
                            new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en descarga_URL en Activity_Mensajes " + token + " " + e));
                        }
                    }
                }
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en carga_perfil de Activity_Mensajes " + e));
            }
        }
        recyclerViewMessages.invalidate();
    }

    /**
     * Feeds every touch to a GestureDetector but returns false from the intercept, so the
     * RecyclerView still scrolls normally; only a single tap up reports a row position, looked up
     * on recyclerViewMessages rather than the recyclerView argument.
     */
    private final class ItemTouchListener implements RecyclerView.OnItemTouchListener {
        final IntCallback listener;
        private final GestureDetector gestureDetector;

        private ItemTouchListener(Context context, final RecyclerView recyclerView, final IntCallback listener) {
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
                    View child = recyclerViewMessages.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if (child != null && ItemTouchListener.this.listener != null) {
                        ItemTouchListener.this.listener.onValue(recyclerViewMessages.getChildAdapterPosition(child));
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
        public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
            gestureDetector.onTouchEvent(motionEvent);

            return false;
        }

    }

    /**
     * Same pattern for the drawer list: only single taps are reported, and the child is found on
     * drawerRecycler.
     */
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
                        DrawerTouchListener.this.listener.onValue(drawerRecycler.getChildAdapterPosition(child));
                    }
                    return true;
                }
            });
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
            gestureDetector.onTouchEvent(motionEvent);

            return false;
        }

    }

    /**
     * Handles an accepted-request broadcast: plays the notification sound, toasts the
     * SOLICITUD_ACEPTADA text with the value from the extras and the LOGRO_PETICION_ACEPTADA
     * number, starts a star sync and stops the ordered broadcast.
     */
    private final class AcceptedReceiver extends BroadcastReceiver {
        private AcceptedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                MediaPlayer sonido = MediaPlayer.create(getApplication(), R.raw.notification);
                // MediaPlayer.create returns null when the sound cannot be prepared, in which case
                // playback is skipped; on completion the player is released so each notification
                // frees its own instance.
                if (sonido != null) {
                    sonido.setOnCompletionListener(MediaPlayer::release);
                    sonido.start();
                }

                Bundle extras = intent.getExtras();
                // The shown name is read under the PERFIL_USUARIO_TOKEN_SOCIALAUTH key; an intent
                // without extras throws here and is only logged.
                String nick = extras.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));

                Toast.makeText(getApplication(), String.format(getResources().getString(R.string.SOLICITUD_ACEPTADA), nick, getResources().getInteger(R.integer.LOGRO_PETICION_ACEPTADA)), Toast.LENGTH_LONG).show();

                new StarsSyncTask().execute();

                //Aquí abortBroadcast.
                abortBroadcast();

            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en MyReceiver en ACtivity_Mensajes: " + e));
            }
        }
    }

    /**
     * Same flow as AcceptedReceiver for an incoming request, using the TE_QUIERE_CONOCER text and
     * the LOGRO_PETICION_RECIBIDA number.
     */
    private final class RequestReceiver extends BroadcastReceiver {
        private RequestReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                MediaPlayer sonido = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (sonido != null) {
                    sonido.setOnCompletionListener(MediaPlayer::release);
                    sonido.start();
                }
                Bundle extras = intent.getExtras();
                String nick = extras.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));

                Toast.makeText(getApplication(), String.format(getResources().getString(R.string.TE_QUIERE_CONOCER), nick, getResources().getInteger(R.integer.LOGRO_PETICION_RECIBIDA)), Toast.LENGTH_LONG).show();

                new StarsSyncTask().execute();

                //Aquí abortBroadcast.
                abortBroadcast();

            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onReceive de MyReceiver: " + e));
            }
        }
    }

    /**
     * Registered for GOT_MESSAGE: it only plays the notification sound and stops the ordered
     * broadcast, without refreshing the list.
     */
    private final class SoundReceiver extends BroadcastReceiver {
        private SoundReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                MediaPlayer sonido = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (sonido != null) {
                    sonido.setOnCompletionListener(MediaPlayer::release);
                    sonido.start();
                }

                //Aquí abortBroadcast.
                abortBroadcast();

            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onReceive de MyReceiver: " + e));
            }
        }
    }

    /**
     * Loads the user's message relations for the token passed to execute and, on the main thread,
     * either builds the list, shows the empty state, or on failure changes nothing.
     */
    private final class FriendsLoadTask extends AsyncTask<String, Void, List<RelationRequest>> {

        /**
         * Built on first use within a task; each execute uses a new task instance, so each load
         * builds its own client.
         */
        private PerfilApi service;

        private FriendsLoadTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        private List<RelationRequest> fetchFriends(String... params){

            List<RelationRequest> result = null;

            try {

                if(service == null) {
                    PerfilApi.ApiBuilder builder = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                            .setRootUrl("https://dating-backend.example/_ah/api/");
                    service = builder.build();
                }
                // params[0] is the stored social-auth token passed in from onResume.
                RelationRequestList peticiones = service.getMessageRelations(params[0]).execute();

                // A response with null items becomes an empty list, so onPostExecute shows the
                // empty state; only an exception leaves result null.
                result = peticiones.items == null ? new ArrayList<RelationRequest>() : peticiones.items;
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(params[0], "Exception en AsyncTask_getAmistades (doInBackground) en Activity_Mensajes: " + e));
            }

            return result;

        }

        @Override
        protected List<RelationRequest> doInBackground(String... params) {

            return fetchFriends(params);

        }

        @Override
        protected void onPostExecute(final List<RelationRequest> peticiones) {

            try {
                if (Activity_Mensajes.this != null && !Activity_Mensajes.this.isFinishing()) {

                    // A non-empty list replaces friendRequests and redraws rows with the happy
                    // background; an empty list shows the no-messages text with the neutral
                    // background.
                    if (peticiones != null && peticiones.size() > 0) {

                        friendRequests = peticiones;
                        setupMessagesList();
                        setup_fondo_pantalla(0);

                    } else if (peticiones != null) {
                        // null: the load failed, so the screen stays as it was

                        pinta_no_hay_perfiles();
                        setup_fondo_pantalla(1);

                    }
                }

            } catch (IllegalStateException ignored) {

            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en AsyncTask_getAmistades (onPostExecute) en Activity_Mensajes: " + e));
            }
        }

        // Shows the "no messages" text
        private void pinta_no_hay_perfiles() {
            try {
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

                TextView noresultados=(TextView) findViewById(R.id.Layout_centro_mensajes_TextView_ningun_perfil);
                noresultados.setVisibility(View.VISIBLE);
                noresultados.setTypeface(tf);
                noresultados.setText(getResources().getString(R.string.ACTIVITY_MENSAJES_NO_HAY_MENSAJES));

            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en pinta_no_hay_perfiles de Activity_Mensajes: " + e));
            }
        }

        // 0: there are conversations, 1: there are none
        private void setup_fondo_pantalla(int hayPerfiles) {
            try{
                if (getApplicationContext() != null) {
                    CardView cv = (CardView) findViewById(R.id.Layout_centro_mensajes_CardView);

                    // Any value other than 0 or 1 leaves the background and card untouched.
                    switch (hayPerfiles) {
                        case 0: {
                            // The icon becomes the relative layout's background in translucent
                            // gray, and the card is made visible along with the list.
                            IconicsDrawable background = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_sentiment_very_satisfied).color(ContextCompat.getColor(getApplicationContext(), R.color.gris_transparente));
                            ((RelativeLayout) findViewById(R.id.Layout_centro_mensajes_RelativeLayout)).setBackground(background);
                            cv.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 1: {
                            IconicsDrawable background = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_sentiment_neutral).color(ContextCompat.getColor(getApplicationContext(), R.color.gris_transparente));
                            ((RelativeLayout) findViewById(R.id.Layout_centro_mensajes_RelativeLayout)).setBackground(background);
                            // With no conversations the card is hidden.
                            cv.setVisibility(View.INVISIBLE);
                            break;
                        }
                        default:
                            break;
                    }
                }

            } catch (Exception e){
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_fondo_pantalla en Activity_Mensajes " + e));
            }
        }

    }

    /**
     * Loads the locally cached profile photo for the drawer header: the file name comes from
     * AppUtils.getProfilePhotoFileName with the token and index 0, inside the app's external
     * pictures directory.
     */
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
                    // Decoded with sampling toward the tamaño_foto_perfiles size in both
                    // dimensions, keeping memory low for the small header image.
                    foto_archivo = AppUtils.decodeSampledBitmap(file.getPath(), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles));
                }

                return foto_archivo;

            } catch (Exception e) {
                // Any failure yields null, which onPostExecute turns into the placeholder.
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Bitmap foto_archivo) {

            //foto de perfil principal

            AppCompatImageView imageview_foto = new AppCompatImageView(getApplicationContext());
            // The image view is never attached; it only carries the bitmap or placeholder until
            // its drawable is copied into profilePicture, so these layout params do not affect the
            // header.
            imageview_foto.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles)));
            if (foto_archivo != null) {
                imageview_foto.setImageBitmap(foto_archivo);
                imageview_foto.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else {
                imageview_foto.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), ContextCompat.getColor(getApplicationContext(), R.color.primary_light)));
            }
            profilePicture.setImageDrawable(imageview_foto.getDrawable());
        }
    }

    /**
     * Handles a report broadcast: plays the sound, toasts the DENUNCIADO text, starts a star sync
     * and stops the ordered broadcast.
     */
    private final class DenunciaReceiver extends BroadcastReceiver {
        private DenunciaReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                MediaPlayer sonido = MediaPlayer.create(getApplication(), R.raw.notification);
                if (sonido != null) {
                    sonido.setOnCompletionListener(MediaPlayer::release);
                    sonido.start();
                }

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.DENUNCIADO),Toast.LENGTH_LONG).show();

                new StarsSyncTask().execute();

                //Aquí abortBroadcast.
                abortBroadcast();


            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en MyReceiver_new_message_chat_general de Activity_Mensajes: " + e));
            }
        }

    }

    /**
     * Fetches the main profile for the stored token, saves its star count when it differs from the
     * stored one, then always redraws the drawer, even when the fetch failed.
     */
    private final class StarsSyncTask extends AsyncTask<Void, Void, Void> {

        private PerfilApi service;

        private StarsSyncTask() {}

        private Void syncStars(){

            PerfilApi.ApiBuilder builder = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                    .setRootUrl("https://dating-backend.example/_ah/api/");

            service = builder.build();

            Profile p;
            try {
                p = service.getMainProfile(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")).execute();
                Long stars = p.estrellas;
                // The Long is unboxed for this comparison, so the values are compared numerically;
                // a null estrellas throws here and, like a network error, is swallowed, leaving
                // the preference unchanged.
                if(stars != prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), stars);
                    // apply writes asynchronously, but the in-memory preferences are updated at
                    // once, so the drawer redraw in onPostExecute already reads the new count.
                    editor.apply();
                }
            } catch (Exception ignored) {}

            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {

            return syncStars();

        }

        @Override
        protected void onPostExecute(final Void param) {

            setupNavigationDrawer();

        }
    }

    /**
     * Stores an incoming general-chat message through AppUtils.saveChatMessage, timestamped with
     * the current time in milliseconds, then stops the ordered broadcast; unlike the other
     * receivers it plays no sound.
     */
    private final class ChatMessageReceiver extends BroadcastReceiver {
        private ChatMessageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                Bundle extras = intent.getExtras();
                // The sender, text and sender nick are read from the "quien_lo_dijo", "que_dijo"
                // and "nick_de_quien_lo_dijo" extras; missing extras throw and are logged.
                String from = extras.getString("quien_lo_dijo");
                Long fecha_ahora = Calendar.getInstance().getTimeInMillis();

                //Aquí notificamos en la cabecera.
                AppUtils.saveChatMessage(getApplicationContext(),from,extras.getString("que_dijo"),fecha_ahora,extras.getString("nick_de_quien_lo_dijo"));

                //Aquí abortBroadcast.
                abortBroadcast();

            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en MyReceiver_new_message_chat_general de Activity_Mensajes: " + e));
            }
        }
    }

}
