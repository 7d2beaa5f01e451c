/*
 * Shows and saves a signed-in user's settings (distance units, request visibility and chat sound),
 * and also hosts the shared navigation drawer, ads and push-notification receivers. onCreate ends
 * the activity at once when no auth token is stored. Otherwise it binds the switches and spinner
 * to two SharedPreferences files. Only the request-visibility switch is also sent to the backend,
 * through PreferenceUpdateTask, which restores the previous value if the call fails. onResume
 * rebuilds the drawer from the stored profile and registers five broadcast receivers that onPause
 * unregisters, and receivers that affect stars start StarsSyncTask, which refreshes the stored
 * count and then rebuilds the drawer again.
 */
package com.jalveza.datingapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.Classes.DrawerItem;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.adapters.DrawerAdapter;
import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class Activity_Configuracion extends android.support.v7.app.AppCompatActivity {
    /**
     * The receivers are created once per activity instance, so the exact objects registered in
     * onResume are the ones onPause unregisters; unregisterReceiver matches receivers by instance.
     */
    private final BroadcastReceiver messageReceiver = new MessageReceiver();
    private final BroadcastReceiver requestReceiver = new RequestReceiver();
    private final BroadcastReceiver friendReceiver = new FriendReceiver();
    private final BroadcastReceiver chatGeneralReceiver = new ChatGeneralReceiver();
    private final BroadcastReceiver denunciaReceiver = new DenunciaReceiver();
    /**
     * Stays null when the current layout has no view with id mDrawerLayout, because it is only
     * assigned inside that check.
     */
    DrawerLayout drawerLayout;
    /**
     * Created only once, on the first drawer setup that finds a DrawerLayout, and null otherwise;
     * onConfigurationChanged checks for that.
     */
    private ActionBarDrawerToggle drawerToggle;
    private android.support.v7.widget.RecyclerView drawerRecycler;
    private ImageView profileImageView;
    private TextView unitsText;

    private TextView invisibleModeText;

    private SwitchCompat invisibleModeSwitch;

    private TextView chatSoundText;

    private SwitchCompat chatSoundSwitch;


    /**
     * userPreferences holds device-side choices (units index, chat sound) that this screen never
     * sends anywhere. profilePreferences mirrors profile data (auth token, nick, stars, premium
     * and possession flags, request visibility) that the tasks below read and update.
     */
    private android.content.SharedPreferences userPreferences, profilePreferences;

    private Spinner unitsSpinner;

    private android.support.v7.widget.Toolbar toolbar;

    /**
     * Función que se usa para mostrar items de navegación que relacionan con lo que ve el usuario en pantalla y/o movimiento a otras activities.
     * Esta función carga elementos el menu de navegación.
     */

    private void setupNavigationDrawer() {
        // Every failure in this method is caught and sent through AppUtils.ErrorLogTask with an
        // empty token, so a missing view leaves the rest of the drawer unfilled without closing
        // the screen.
        try {
            if (findViewById(R.id.mDrawerLayout) != null) {


                drawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);
                // This method runs on every onResume and after each StarsSyncTask, so the guard
                // keeps a single toggle and drawer listener instead of adding another one on each
                // call.
                if (drawerToggle == null) {
                    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar);
                    drawerLayout.addDrawerListener(drawerToggle);
                }
                drawerToggle.syncState();
                // colorPrimaryDark is resolved from the current theme so the status bar area drawn
                // by the DrawerLayout uses the theme's colour.
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, typedValue, true);
                int color = typedValue.data;
                drawerLayout.setStatusBarBackgroundColor(color);


            }


            setupDrawerList();
            profileImageView = (ImageView) findViewById(R.id.mImageView_PictureMain);
            TextView nickText = (TextView) findViewById(R.id.Drawer_TextView_Name);
            TextView stars = (TextView) findViewById(R.id.Drawer_TextView_Num_Estrellas);
            // The font is loaded from assets on every call, which means on each resume and after
            // each stars refresh.
            Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            nickText.setTypeface(robotoLight);
            stars.setTypeface(robotoLight);
            // The photo is decoded off the main thread; until it arrives, the header keeps
            // whatever drawable profileImageView already shows.
            new ProfilePictureTask().execute();

            // Missing values fall back to an empty nick and 0 stars, so a fresh profile shows a
            // blank name and a 0 formatted through R.string.numero.
            nickText.setText(profilePreferences.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), ""));

            stars.setText(String.format(getResources().getString(R.string.numero), profilePreferences.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)));
            IconicsDrawable estrella = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star).color(ContextCompat.getColor(this, R.color.accent));
            ((ImageView) findViewById(R.id.Drawer_ImageView_estrella)).setImageDrawable(estrella);

            IconicsDrawable premium;
            // The premium, car, motorbike and home indicators share one scheme: the accent colour
            // when the stored flag is true, and the translucent white colour when it is false or
            // absent.
            if (profilePreferences.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false))
            {
                premium = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_verified_user).color(ContextCompat.getColor(this, R.color.accent));
            }
            else
            {
                premium = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_verified_user).color(ContextCompat.getColor(this, R.color.white_transparente));

            }
            ((ImageView) findViewById(R.id.Drawer_ImageView_Premium)).setImageDrawable(premium);
            IconicsDrawable coche, moto, casa;


            // The profile type defaults to 1 when unset. The three possession icons are updated
            // only when it equals the PERSONA or PAREJA integer resource; for any other type those
            // ImageViews keep the drawables set earlier or by the layout.
            if ((profilePreferences.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PERSONA)) || (profilePreferences.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PAREJA))) {


                if (profilePreferences.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), false))
                {
                    coche = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(this, R.color.accent));
                }
                else
                {
                    coche = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(this, R.color.white_transparente));

                }
                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Coche)).setImageDrawable(coche);
                if (profilePreferences.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), false))
                {
                    moto = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(this, R.color.accent));
                }
                else
                {
                    moto = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(this, R.color.white_transparente));

                }
                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Moto)).setImageDrawable(moto);
                if (profilePreferences.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), false))
                {
                    casa = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(this, R.color.accent));
                }
                else
                {
                    casa = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(this, R.color.white_transparente));

                }
                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Casa)).setImageDrawable(casa);


            }


        } catch (Exception e) {
            // Track exceptions that occur when assigning information such as NickName, Stars, etc.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setupNavigationDrawer de Activity_Configuracion: " + e));
        }
    }

    /**
     * Función que carga los elementos del menú de navegación en la lista del drawer y gestiona los clicks sobre ellos.
     */

    private void setupDrawerList() {
        try {
            // Captured before the field is overwritten: null marks the first build, the only time
            // the touch listener is added. setupDrawerList reruns on each resume, and a second
            // listener would fire navigation twice per tap.
            boolean primeraVez = drawerRecycler == null;
            drawerRecycler = (android.support.v7.widget.RecyclerView) findViewById(R.id.recyclerViewDrawer);
            drawerRecycler.setLayoutManager(new LinearLayoutManager(this));

            ArrayList<DrawerItem> items = new ArrayList<>();
            // The twelve entries take labels 0 to 11 from R.array.nav_drawer_items, so that array
            // needs at least twelve items, or the lookup throws and the empty catch leaves the
            // adapter unset. A tap's adapter position indexes this list and is passed unchanged to
            // AppUtils.navigateToDrawerItem, so the order here and that method's handling of
            // positions must stay aligned.
            items.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_track_changes).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[0]));
            items.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_tune).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[1]));
            items.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_email).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[2]));
            items.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_perm_identity).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[3]));
            items.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star_border).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[4]));
            items.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_attach_money).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[5]));
            items.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_forum).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[6]));
            items.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_whatshot).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[7]));
            items.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_help_outline).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[8]));
            items.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_settings).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[9]));
            items.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_thumbs_up_down).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[10]));
            items.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_power_settings_new).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[11]));

            DrawerAdapter adapter = new DrawerAdapter(items);
            drawerRecycler.setAdapter(adapter);
            // 48 * 3 = 144 dp, converted to pixels for the current screen density by
            // AppUtils.dpToPx.
            drawerRecycler.setMinimumHeight(AppUtils.dpToPx(48 * 3, this));
            drawerRecycler.setHasFixedSize(true);
            if (primeraVez) drawerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, drawerRecycler, new IntCallback() {
                @Override
                public void onValue(int position) {

                    AppUtils.navigateToDrawerItem(Activity_Configuracion.this, position);


                    // On screens AppUtils treats as large, the drawer is not closed after
                    // navigating; on all other screens every drawer is closed.
                    if (!AppUtils.isLargeScreen(getApplicationContext())) {
                        drawerLayout.closeDrawers();
                    }
                }
            }));
            Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            // Posting defers the loop until after the RecyclerView has laid out its children, and
            // only the rows attached at that moment get the Roboto Light typeface.
            drawerRecycler.post(() -> {
                for (int i = 0; i < drawerRecycler.getChildCount(); i++) {
                    ((TextView) drawerRecycler.getChildAt(i).findViewById(R.id.Drawer_item_TextView_title)).setTypeface(robotoLight);
                }
            });


        } catch (Exception e) {}
    }

    /**
     * Función para regresar a la pantalla inicial de las redes de contactos con la flecha atrás del dispositivo.
     */
    @Override
    public void onBackPressed() {

        // Back always leads to Activity_Principal. CLEAR_TOP removes the activities above an
        // existing instance of it in the task, and this activity finishes so it is not left
        // behind.
        Intent upIntent = new Intent(this, Activity_Principal.class);
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(upIntent);

        this.finish();
    }


    /**
     * Función para adaptar la forma como se muestra el Menú de Navegación según la configuración de la pantalla del dispositivo.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // drawerToggle is null when no DrawerLayout was found, hence the check before forwarding
        // the new configuration.
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);

        }
    }

    /**
     * Función ejecutada al iniciar la activity que carga las preferencias del usuario, configura los anuncios,
     * los controles de configuración y la toolbar.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom enter and exit animation is applied only on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        super.onCreate(savedInstanceState);

        try {

            // Both files are opened first because the login check and every control below read
            // from them.
            userPreferences = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO), Context.MODE_PRIVATE);
            profilePreferences = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
            // En el caso de no estar logeado cierra la activity.
            if (profilePreferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()) {

                // An empty token ends the activity before setContentView, so none of the views
                // below are created. Finishing inside onCreate makes the system destroy the
                // activity without running onResume, which would otherwise try to build the
                // drawer.
                finish();
            } else {
                setContentView(R.layout.layout_configuracion);
                chatSoundText = (TextView) findViewById(R.id.Layout_configuracion_TextView_desactivar_sonido_chat);

                invisibleModeText = (TextView) findViewById(R.id.Layout_configuracion_TextView_modo_invisible);

                unitsText = (TextView) findViewById(R.id.Layout_configuracion_TextView_unidades);

                invisibleModeSwitch = (SwitchCompat) findViewById(R.id.Layout_configuracion_Switch_modo_invisible);
                chatSoundSwitch = (SwitchCompat) findViewById(R.id.Layout_configuracion_Switch_desactivar_sonido_chat);
                Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
                invisibleModeSwitch.setTypeface(robotoLight);
                unitsText.setTypeface(robotoLight);
                invisibleModeText.setTypeface(robotoLight);
                chatSoundText.setTypeface(robotoLight);
                unitsText.setText(getResources().getString(R.string.ACTIVITY_CONFIGURACION_UNIDADES));
                try {
                    AdView mAdView = (AdView) findViewById(R.id.Layout_configuracion_adView);
                    // Ads are requested only for non-premium profiles; a premium profile gets a
                    // zero-size ad view instead.
                    if (!profilePreferences.getBoolean(getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {


                        // The ad SDK is initialised with the app id that AppUtils resolves from
                        // the string resource, before any request is built.
                        MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(this, getResources().getString(R.string.admob_id_aplicacion)));
                        // Inflate an ad request. Optionally populate the ad request builder.
                        int genero;
                        // The stored sex is a long that defaults to 1. A value of 3 is sent as
                        // AdRequest.GENDER_UNKNOWN, and any other value is passed to setGender as
                        // the same integer, so a profile without the key reports 1.
                        if (Long.valueOf(profilePreferences.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue() == 3) {
                            genero = AdRequest.GENDER_UNKNOWN;
                        } else {

                            genero = Long.valueOf(profilePreferences.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue();
                        }

                        // The location carries no provider name and uses the stored latitude and
                        // longitude, each 0.0 when absent.
                        Location location = new Location("");
                        location.setLatitude(profilePreferences.getFloat(getString(R.string.PERFIL_USUARIO_LATITUD), (float) (0.0)));
                        location.setLongitude(profilePreferences.getFloat(getString(R.string.PERFIL_USUARIO_LONGITUD), (float) (0.0)));
                        // The request carries that location, the gender code and an explicit tag
                        // saying it is not child-directed.
                        AdRequest adRequest = new AdRequest.Builder().setLocation(location).setGender(genero).tagForChildDirectedTreatment(false).build();
                        // Start loading the ad in the background.
                        mAdView.loadAd(adRequest);
                        // The listener is attached after loadAd and its callbacks are empty, so
                        // load success or failure has no effect on the screen.
                        mAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {

                            }
                        });

                    } else {
                        // Zero width and height make the ad view take no space in its parent, and
                        // no ad is loaded.
                        mAdView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));


                    }
                } catch (Exception e) /*Track Exceptions*/ {

                    // Ad setup failures are logged here and the rest of onCreate continues,
                    // because this catch is nested inside the outer one.
                    new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_admob en Activity_Configuracion " + e));
                }

                unitsSpinner = (Spinner) findViewById(R.id.Layout_configuracion_Spinner_unidades);


                AppUtils.isLargeScreen(this);
                // Spinner options come from R.array.array_unidades. The stored preference is the
                // option's position, not its text.
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.array_unidades, R.layout.spinner_item);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                unitsSpinner.setAdapter(adapter);
                // The units index is stored as a long (default 0, the first option) and cast back
                // to int. This runs before the listener is attached, though the spinner's first
                // layout may still report the selection and rewrite the same index.
                unitsSpinner.setSelection((int) userPreferences.getLong(getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0));


                // Both switches are set before their listeners are registered, so restoring the
                // saved state sends nothing to the server. This switch mirrors
                // PERFIL_USUARIO_ACEPTA_PETICIONES, which defaults to true, and the label chosen
                // below follows it.
                invisibleModeSwitch.setChecked(profilePreferences.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES), true));

                chatSoundSwitch.setChecked(userPreferences.getBoolean(getResources().getString(R.string.PREFERENCIAS_SONIDO_CHAT), true));

                if (invisibleModeSwitch.isChecked()) {

                    invisibleModeText.setText(getResources().getString(R.string.ACTIVITY_CONFIGURACION_MODO_INVISIBLE_on));
                } else {

                    invisibleModeText.setText(getResources().getString(R.string.ACTIVITY_CONFIGURACION_MODO_INVISIBLE_off));
                }

                if (chatSoundSwitch.isChecked()) {

                    chatSoundText.setText(getResources().getString(R.string.ACTIVITY_CONFIGURACION_SONIDO_CHAT_ACTIVADO));
                } else {

                    chatSoundText.setText(getResources().getString(R.string.ACTIVITY_CONFIGURACION_SONIDO_CHAT_DESACTIVADO));
                }


                unitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        android.content.SharedPreferences.Editor editor = userPreferences.edit();
                        // Each selection overwrites the stored index right away; apply() writes it
                        // to disk asynchronously.
                        editor.putLong(getResources().getString(R.string.PREFERENCIAS_UNIDADES), position);
                        editor.apply();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                invisibleModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The update sent to the server carries only the auth token and the new
                        // accepts-requests flag; all other Profile fields are left unset.
                        Profile profileUpdate = new Profile();
                        profileUpdate.tokenSocialauth = profilePreferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                        profileUpdate.aceptaPeticiones = isChecked;

                        // Vuelto atrás tras un fallo, el switch ya muestra lo guardado y no hay nada que enviar
                        if (isChecked != profilePreferences.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES), true))
                            new PreferenceUpdateTask().execute(profileUpdate);

                        // The local preference is written optimistically, before the server
                        // answers. If PreferenceUpdateTask fails, it writes the old value back and
                        // re-checks the switch, which runs this listener again and refreshes the
                        // label.
                        android.content.SharedPreferences.Editor editor = profilePreferences.edit();
                        editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES), isChecked);
                        editor.apply();
                        if (isChecked) {

                            invisibleModeText.setText(getResources().getString(R.string.ACTIVITY_CONFIGURACION_MODO_INVISIBLE_on));
                        } else {

                            invisibleModeText.setText(getResources().getString(R.string.ACTIVITY_CONFIGURACION_MODO_INVISIBLE_off));
                        }
                    }
                });

                // Chat sound is a device-only setting: it is saved to userPreferences and
                // relabelled, with no server call.
                chatSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        android.content.SharedPreferences.Editor editor = userPreferences.edit();
                        editor.putBoolean(getResources().getString(R.string.PREFERENCIAS_SONIDO_CHAT), isChecked);

                        editor.apply();
                        if (isChecked) {

                            chatSoundText.setText(getResources().getString(R.string.ACTIVITY_CONFIGURACION_SONIDO_CHAT_ACTIVADO));
                        } else {

                            chatSoundText.setText(getResources().getString(R.string.ACTIVITY_CONFIGURACION_SONIDO_CHAT_DESACTIVADO));
                        }
                    }
                });
                AppCompatButton deleteAccount = (AppCompatButton) findViewById(R.id.Layout_configuracion_AppCompatButton_eliminar_cuenta);
                deleteAccount.setText(getResources().getString(R.string.ACTIVITY_CONFIGURACION_ELIMINAR_CUENTA));
                // Account deletion is handed to Activity_Uninstall, and this screen finishes so
                // going back does not return to it.
                deleteAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent upIntent = new Intent(Activity_Configuracion.this, Activity_Uninstall.class);
                        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(upIntent);

                        Activity_Configuracion.this.finish();
                    }
                });

                try {


                    // The toolbar is assigned here in onCreate, so it already exists when onResume
                    // hands it to the ActionBarDrawerToggle.
                    toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.mToolbar);
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                    // The up arrow is shown only on screens that AppUtils does not treat as large.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(!AppUtils.isLargeScreen(this));
                    getSupportActionBar();


                } catch (Exception e) {/*Track Exceptions*/ new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_toolbar de Activity_Configuracion: " + e));}
            }

        } catch (Exception e) /*Track Exceptions*/ {
            // Any failure in the outer block, including a missing view, is logged and leaves the
            // activity open with whatever was set up before the failure.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onCreateView en Activity_Configuracion: " + e));

        }

    }

    /**
     * Función que inicializa el menú al apretar el icono de los 3 puntos en la top bar de la pantalla principal (toolbar)
     *
     * @param menu referencia al menú que se usa para cambiar o presentar items del mismo.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // menu_options is inflated into the toolbar menu, and returning true makes the menu
        // display.
        inflater.inflate(R.menu.menu_options, menu);
        return true;


    }

    /**
     * Función que se activa al apretar uno de los items del menú en la toolbar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, including the home button, is delegated to AppUtils.handleOptionsItem.
        // Returning true marks it handled without calling the superclass.
        AppUtils.handleOptionsItem(item.getItemId(), this);

        return true;
    }

    /**
     * Función que da de baja los receptores de broadcast registrados en onResume
     * y marca la activity como no visible.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering a receiver that is not registered throws, for example after onResume
        // failed part-way. The exception is swallowed, but it also skips the remaining calls in
        // this block, including clearing the visibility flag.
        try {
            unregisterReceiver(messageReceiver);
            unregisterReceiver(requestReceiver);
            unregisterReceiver(friendReceiver);
            unregisterReceiver(denunciaReceiver);
            unregisterReceiver(chatGeneralReceiver);
            AppState.isActivityVisible = false;
        } catch (Exception e) {
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        try {



            // Rebuilding the drawer here refreshes the nick, stars and icons from preferences that
            // other screens or the receivers may have changed while this one was paused.
            setupNavigationDrawer();


            // Each filter gets priority 2 and each receiver calls abortBroadcast. For an ordered
            // broadcast, this screen handles the event while it is resumed and lower-priority
            // receivers do not get it.
            IntentFilter friendFilter = new IntentFilter(getResources().getString(R.string.GOT_FRIEND));
            friendFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, friendReceiver, friendFilter);


            IntentFilter messageFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE));
            messageFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, messageReceiver, messageFilter);

            IntentFilter requestFilter = new IntentFilter(getResources().getString(R.string.GOT_REQUEST));
            requestFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, requestReceiver, requestFilter);


            IntentFilter chatGeneralFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE_CHAT_GENERAL));
            chatGeneralFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, chatGeneralReceiver, chatGeneralFilter);

            IntentFilter denunciaFilter = new IntentFilter(getResources().getString(R.string.GOT_DENUNCIA));
            denunciaFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, denunciaReceiver, denunciaFilter);


            // Set only after all five registrations succeed; onPause clears it.
            AppState.isActivityVisible = true;

        } catch (Exception e) /*Track Exceptions*/ {

            // Unlike most logs in this activity, this one includes the stored auth token as the
            // first element of the pair.
            new AppUtils.ErrorLogTask().execute(new Pair<>(profilePreferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onResume en Activity_Configuracion " + e));
        }

    }

    /**
     * Listener que se encarga de manejar un objeto Broadcast que, en este caso, notifica a la activity después de recibir un mensaje push al celular
     */
    private final class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // MediaPlayer.create returns null when a player cannot be built, in which case no
                // sound plays. The completion listener releases each player once playback ends.
                MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.notification);

                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayer.start();
                }
                // A private message only plays the sound; there is no toast and no stars sync.
                abortBroadcast();


            } catch (Exception e) /*Track Exceptions*/ {

                new AppUtils.ErrorLogTask().execute(new Pair<>(profilePreferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onReceive de MyReceiver: " + e));
            }


        }
    }


    /**
     * Listener que se encarga de manejar un objeto Broadcast que, en este caso, notifica a la activity después de recibir un mensaje push al celular.
     * Usado especialmente cuando se quiere notificar al usuario o hacer algún proceso en segundo plano.
     */
    private final class RequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.notification);

                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayer.start();
                }
                // A missing extras bundle throws here and is caught and logged, after the sound
                // has already started.
                Bundle bundle = intent.getExtras();

                // The name shown is read from the extra whose key is the string of the token
                // preference key.
                String nick = bundle.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                // The toast is formatted with that name and the LOGRO_PETICION_RECIBIDA integer
                // resource, and then StarsSyncTask reloads the star count from the server.
                Toast.makeText(getApplication(), String.format(getResources().getString(R.string.TE_QUIERE_CONOCER), nick, getResources().getInteger(R.integer.LOGRO_PETICION_RECIBIDA)), Toast.LENGTH_LONG).show();
                new StarsSyncTask().execute();

                abortBroadcast();


            } catch (Exception e) /*Track Exceptions*/ {

                new AppUtils.ErrorLogTask().execute(new Pair<>(profilePreferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onReceive de MyReceiver: " + e));
            }


        }
    }

    /**
     * Listener que se encarga de manejar un objeto Broadcast que, en este caso, notifica a la activity después de recibir un mensaje de amistad aceptada al celular.
     * Dicha notificación sirve para informar al usuario de otro que acaba de aceptar su petición, que ha sumado estrellas, etc.
     */
    private final class FriendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                MediaPlayer mediaPlayer = MediaPlayer.create(getApplication(), R.raw.notification);
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayer.start();
                }
                Bundle bundle = intent.getExtras();

                String nick = bundle.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                // Same flow as RequestReceiver, but with the accepted-request message and
                // LOGRO_PETICION_ACEPTADA; this error log carries an empty token.
                Toast.makeText(getApplication(), String.format(getResources().getString(R.string.SOLICITUD_ACEPTADA), nick, getResources().getInteger(R.integer.LOGRO_PETICION_ACEPTADA)), Toast.LENGTH_LONG).show();
                new StarsSyncTask().execute();
                abortBroadcast();


            } catch (Exception e) /*Track Exceptions*/ {

                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en MyReceiver en Activity_Configuracion: " + e));

            }


        }
    }

    /**
     * Listener que se encarga de manejar un objeto Broadcast que, en este caso, notifica a la activity después de recibir un mensaje en el Chat general.
     * Especialmente útil cuando el usuario está en otra activity distinta a la del chat y no se da cuenta de que le llego un nuevo mensaje.
     */

    private final class ChatGeneralReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // The sender id, message text and sender nick come from fixed extra keys; a null
                // bundle throws and is logged.
                Bundle bundle = intent.getExtras();
                String from = bundle.getString("quien_lo_dijo");
                String msg = bundle.getString("que_dijo");
                String nick = bundle.getString("nick_de_quien_lo_dijo");
                // The stored time is this device's clock at the moment of receipt, not a time
                // carried in the intent. No sound is played for general chat.
                Long time = Calendar.getInstance().getTimeInMillis();
                AppUtils.saveChatMessage(getApplicationContext(), from, msg, time, nick);
                abortBroadcast();


            } catch (Exception e) /*Track Exceptions*/ {

                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en MyReceiver_new_message_chat_general de Activity_de_configuracion: " + e));
            }


        }
    }

    /**
     * Listener que se encarga de manejar un objeto Broadcast que, en este caso, notifica a la activity después de recibir una denuncia al usuario.
     */
    private final class DenunciaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                MediaPlayer mp = MediaPlayer.create(getApplication(), R.raw.notification);
                if (mp != null) {
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }


                // No extras are read: the toast uses a fixed string, and then StarsSyncTask
                // reloads the star count.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.DENUNCIADO), Toast.LENGTH_LONG).show();
                new StarsSyncTask().execute();
                abortBroadcast();


            } catch (Exception e) {

                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en MyReceiver_new_message_chat_general de Configura_Radar: " + e));
            }


        }
    }

    /**
     * Task que se usa para coger la actualización más reciente de las estrellas de un usuario después de recibir un mensaje push
     */
    private final class StarsSyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Each broadcast that triggers a sync creates a new task, and with it a new client.
         */
        private PerfilApi myApiClient;

        @Override
        protected Void doInBackground(Void... params) {

            // The client is built against the backend root URL on the background thread.
            PerfilApi.ApiBuilder builder = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl("https://datingapp-backend.example/_ah/api/");
            myApiClient = builder.build();
            try {
                // The profile is fetched by the stored auth token, which is empty when absent.
                Profile userProfile = myApiClient.getProfile(profilePreferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")).execute();

                Long stars = userProfile.estrellas;
                // The stored count defaults to 0 and is rewritten only when the server value
                // differs. The Long is unboxed for this comparison, so a null estrellas throws and
                // is caught like a network failure, leaving preferences unchanged.
                if (stars != profilePreferences.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)) {
                    android.content.SharedPreferences.Editor editor = profilePreferences.edit();
                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), stars);
                    editor.apply();
                }
            } catch (Exception e) { }

            // Failures are ignored here, and onPostExecute still rebuilds the drawer from whatever
            // is stored.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the main thread, so it can safely touch the views while it rebuilds the
            // drawer header and list with the refreshed star count.
            setupNavigationDrawer();


        }
    }

    /**
     * Turns single taps on drawer rows into adapter positions passed to an IntCallback, without
     * consuming the touch events.
     */
    private final class RecyclerItemClickListener implements android.support.v7.widget.RecyclerView.OnItemTouchListener {
        final IntCallback listener;
        private final GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, android.support.v7.widget.RecyclerView recyclerView, IntCallback listener) {

            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The hit test uses the activity's drawerRecycler field and the tap
                    // coordinates. A tap that lands on no row finds no child and calls nothing.
                    android.view.View mDownView = drawerRecycler.findChildViewUnder(e.getX(), e.getY());

                    // check if there is a mDownView underneath, call the listener with its position
                    if (mDownView != null && RecyclerItemClickListener.this.listener != null) {
                        // The position can be RecyclerView.NO_POSITION (-1) when the tapped row is
                        // no longer bound to the adapter.
                        RecyclerItemClickListener.this.listener.onValue(drawerRecycler.getChildAdapterPosition(mDownView));


                    }
                    // Returning true only tells the GestureDetector the tap was handled; it does
                    // not change how the RecyclerView routes events.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // check if it is a single tap event
            gestureDetector.onTouchEvent(e);

            // Every event is fed to the detector, but false is returned, so the RecyclerView keeps
            // scrolling and the row views still receive their touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
    }

    /**
     * Task que consiste en modificar las preferencias de un perfil de usuario en el Cloud Server.
     * Si el servidor no la recibe, la preferencia guardada y el switch vuelven al valor anterior.
     */
    private final class PreferenceUpdateTask extends AsyncTask<Profile, Void, Boolean> {

        /**
         * Each toggle runs a new task instance, so the null check below builds a client on every
         * run.
         */
        private PerfilApi myApiClient = null;

        @Override
        protected Boolean doInBackground(Profile... params) {


            if (myApiClient == null) {  // Only do this once
                PerfilApi.ApiBuilder builder = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl("https://datingapp-backend.example/_ah/api/");
                myApiClient = builder.build();
            }
            try {
                // On success the method returns null, meaning there is nothing to undo.
                myApiClient.updateProfile(params[0]).execute();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(params[0].tokenSocialauth, "Exception en PreferenceUpdateTask de Activity_Configuracion: " + e));
                // On failure it returns the opposite of the value sent, which is the value before
                // the toggle. Example: the user switches on, so true is sent; the call throws,
                // false is returned, and onPostExecute restores false.
                return !params[0].aceptaPeticiones;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean anterior) {
            if (anterior != null) {
                // The preference is written before setChecked, so when setChecked re-enters the
                // switch listener, the stored value already equals the switch state and no new
                // update is sent.
                profilePreferences.edit().putBoolean(getResources().getString(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES), anterior).apply();
                invisibleModeSwitch.setChecked(anterior);
            }
        }
    }

    private final class ProfilePictureTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            try {

                Bitmap photo = null;
                // The photo file name is built from the auth token and index 0, and is looked up
                // in the app's external Pictures directory.
                String fileName = AppUtils.getProfilePhotoFileName(profilePreferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), 0);
                File mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File photoFile = new File(mediaStorageDir, fileName);
                if (photoFile.exists()) {

                    // Decoding is sampled toward the square profile-photo dimension to limit
                    // memory. A missing file yields null, and so does any exception.
                    photo = AppUtils.decodeSampledBitmap(photoFile.getPath(), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles));
                    return photo;
                }
                return photo;

            } catch (Exception e) { }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap resultado) {

            // A temporary image view, sized to the photo dimension, holds the chosen drawable,
            // which is then copied to profileImageView. A null result shows the placeholder drawn
            // in primary_light.
            ImageView mImage = new android.support.v7.widget.AppCompatImageView(getApplicationContext());
            mImage.setLayoutParams(new LinearLayout.LayoutParams((getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles)), (getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles))));


            if (resultado != null) {
                mImage.setImageBitmap(resultado);
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);


            } else {
                mImage.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), ContextCompat.getColor(getApplicationContext(), R.color.primary_light)));


            }
            profileImageView.setImageDrawable(mImage.getDrawable());
        }
    }
}
