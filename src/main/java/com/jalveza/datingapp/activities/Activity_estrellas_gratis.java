/*
 * Lets a signed-in user watch a rewarded video ad to earn stars, while also drawing the app's
 * navigation drawer and handling in-app notifications during the time the screen is in the
 * foreground. onCreate checks connectivity and the stored social-auth token, builds the toolbar
 * and the reward button, and sets up the banner ad. Pressing the button loads a rewarded ad: the
 * load callback shows it, and the reward callback adds stars locally, redraws the drawer and
 * reports the reward through two background tasks. onResume and onPause pair the registration and
 * removal of five broadcast receivers and flip the shared visibility flag. The profile
 * SharedPreferences is the common state that the drawer, the tasks and the receivers read and
 * update.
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
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.calnonex.model.achievement.Achievement;
import com.app.backend.endpoints.achievement.AchievementApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.Classes.DrawerItem;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.adapters.DrawerAdapter;
import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements RewardedVideoAdListener so the activity itself receives every rewarded-ad callback;
 * only the loaded, failed-to-load and rewarded callbacks do any work.
 */
public class Activity_estrellas_gratis extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * The receivers are created once per activity instance and kept final, so the same objects
     * registered in onResume are the ones unregistered in onPause.
     */
    private final BroadcastReceiver messageReceiver=new MessageReceiver();
    private final BroadcastReceiver requestReceiver=new RequestReceivedReceiver();
    private final BroadcastReceiver friendReceiver=new RequestAcceptedReceiver();
    private final BroadcastReceiver chatReceiver=new ChatMessageReceiver();
    private final BroadcastReceiver reportReceiver=new DenunciaReceiver();
    private Toolbar toolbar;
    /**
     * Assigned only when the inflated layout contains a drawer; the drawer item tap handler uses
     * it to close the drawer on small screens.
     */
    DrawerLayout drawerLayout;
    /**
     * Stays null until setupNavigationDrawer finds a DrawerLayout, which is why
     * onConfigurationChanged checks it before forwarding.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Reassigned on every drawer setup; LoadPhotoTask writes the loaded photo or the placeholder
     * into whatever view this holds when the task finishes.
     */
    private ImageView mainPicture;
    /**
     * Obtained in onCreate only when the network is up and a token is stored; onResume, onPause
     * and the button handler all use it.
     */
    private RewardedVideoAd rewardedVideoAd;
    private ProgressBar progressBar;
    /**
     * Null until the first setupDrawerItems call, so its null state doubles as the first-run
     * marker that keeps the touch listener from being added twice.
     */
    private RecyclerView recyclerView;
    /**
     * Profile preferences file. Nearly every method and most error handlers read the token, star
     * count and flags from it; it stays null when the network check fails.
     */
    private SharedPreferences preferences;

    /**
     * Always returns to the main screen instead of the previous one: CLEAR_TOP brings an existing
     * main activity forward and drops the activities above it, then this one finishes; super is
     * not called.
     */
    @Override
    public void onBackPressed() {
        Intent intent =new Intent(this, Activity_Principal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the hamburger icon's state correct after rotation or other configuration changes.
        if (drawerToggle!=null) drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // The custom enter and exit animations are applied only on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
            super.onCreate(savedInstanceState);
            // Without a connection, nothing is inflated; the user is sent to the no-connection
            // screen and this activity finishes.
            if (AppUtils.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {

                preferences = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);

                // An empty token means no signed-in user. The activity finishes without setting a
                // content view, so the toolbar, the progress bar and the rewarded ad object are
                // never created.
                if(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH),"").isEmpty())
                    finish();
                else {
                    setContentView(R.layout.layout_estrellas_gratis);
                    toolbar = findViewById(R.id.mToolbar);
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                    // The up arrow appears only on screens that AppUtils does not treat as large.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(!AppUtils.isLargeScreen(this));
                    getSupportActionBar();
                    progressBar=findViewById(R.id.mProgressBar);
                    preferences = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);
                    // Registering the activity as listener here means the load, failure and reward
                    // callbacks below reach this instance.
                    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                    rewardedVideoAd.setRewardedVideoAdListener(this);

                    AppCompatButton botonEstrellas = findViewById(R.id.Layout_estrellas_gratis_boton);
                    Typeface clearFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
                    // The button label is the resource string with the value 1 formatted into its
                    // placeholder.
                    botonEstrellas.setText(String.format(getResources().getString(R.string.ACTIVITY_ESTRELLAS_GRATIS_BOTON),1));
                    botonEstrellas.setTypeface(clearFace);
                    botonEstrellas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The spinner stays visible until either onRewardedVideoAdLoaded or
                            // onRewardedVideoAdFailedToLoad hides it.
                            AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
                            // Each tap requests a new ad using the ad unit id from resources.
                            // Success leads to onRewardedVideoAdLoaded, which shows the ad.
                            // Failure leads to onRewardedVideoAdFailedToLoad, which shows an error
                            // toast.
                            rewardedVideoAd.loadAd(getResources().getString(R.string.anuncio_bonificado),
                            new AdRequest.Builder().build());
                            // The listener is attached again on every tap, so callbacks keep
                            // arriving at this activity.
                            rewardedVideoAd.setRewardedVideoAdListener(Activity_estrellas_gratis.this);
                        }
                    });

                    // The banner is set up last, after the rewarded ad and the button are ready.
                    setup_admob();
                }
            } else {
                Intent intent =new Intent(this, Activity_Sin_Conexion.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            // Any setup failure is logged in the background with the stored token and the method
            // name; the screen is left as far as it got.
            new AppUtils.ErrorLogTask().execute(new Pair<>(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH),""),
                    "Exception en onCreate en Activity_estrellas_gratis: "+e));

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is passed to the shared AppUtils handler, and true is returned in all
        // cases, so the superclass never handles menu selections here.
        AppUtils.handleOptionsItem(item.getItemId(),this);
        return true;
    }

    /**
     * Mirrors onResume: the ad is paused, all five receivers are unregistered and the visibility
     * flag is cleared. They share one try block, so an exception at any step skips the steps after
     * it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            rewardedVideoAd.pause(this);
            unregisterReceiver(messageReceiver);
            unregisterReceiver(requestReceiver);
            unregisterReceiver(friendReceiver);
            unregisterReceiver(reportReceiver);
            unregisterReceiver(chatReceiver);
            // Shared static flag that other parts of the app can read to learn whether a screen is
            // in the foreground.
            AppState.isActivityVisible = false;
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                    "Exception en onPause en Activity_estrellas_gratis: " + e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            rewardedVideoAd.resume(this);
            // The drawer is rebuilt on every resume so the star count and badges reflect
            // preference changes made on other screens.
            setupNavigationDrawer();
            IntentFilter friendFilter = new IntentFilter(getResources().getString(R.string.GOT_FRIEND));
            // Priority 2 orders these receivers ahead of lower-priority receivers of the same
            // ordered broadcast. Each receiver then calls abortBroadcast, so while this screen is
            // resumed the broadcast is consumed here.
            friendFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, friendReceiver, friendFilter);
            IntentFilter messageFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE));
            messageFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, messageReceiver, messageFilter);
            IntentFilter requestFilter = new IntentFilter(getResources().getString(R.string.GOT_REQUEST));
            requestFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, requestReceiver, requestFilter);
            IntentFilter chatFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE_CHAT_GENERAL));
            chatFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, chatReceiver, chatFilter);
            IntentFilter reportFilter = new IntentFilter(getResources().getString(R.string.GOT_DENUNCIA));
            reportFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, reportReceiver, reportFilter);
            // Set only after all five registrations succeed; an exception earlier in the block
            // leaves the flag unchanged.
            AppState.isActivityVisible = true;
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                    "Exception en onResume en Activity_estrellas_grati "+ e));
        }
    }

    /**
     * Loads a banner ad for non-premium users and collapses the banner view for premium users. A
     * missing premium flag counts as non-premium.
     */
    private void setup_admob() {

        try {

            AdView adView = findViewById(R.id.Layout_estrellas_gratis_adView);
            if (!preferences.getBoolean(getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                // The Mobile Ads SDK is initialised with the app id that AppUtils resolves from
                // the resource value.
                MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(this,getResources().getString(R.string.admob_id_aplicacion)));
                int sexo_anuncio;
                // The stored sex defaults to 1 when it is absent. The value 3 is mapped to
                // AdRequest.GENDER_UNKNOWN, and any other value is passed through unchanged. For
                // example, a stored 2 is sent as 2 and a stored 3 becomes GENDER_UNKNOWN.
                if (Long.valueOf(preferences.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue() == 3)
                    sexo_anuncio = AdRequest.GENDER_UNKNOWN;
                else
                    sexo_anuncio = Long.valueOf(preferences.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue();
                // A Location built with an empty provider name only carries the stored
                // coordinates; if none are stored it carries 0.0, 0.0.
                Location location = new Location("");
                location.setLatitude(preferences.getFloat(getString(R.string.PERFIL_USUARIO_LATITUD),0.0f));
                location.setLongitude(preferences.getFloat(getString(R.string.PERFIL_USUARIO_LONGITUD),0.0f));
                // Targeting uses the stored location and gender, and the request is explicitly
                // marked as not child-directed.
                AdRequest adrequest = new AdRequest.Builder().setLocation(location).setGender(sexo_anuncio).tagForChildDirectedTreatment(false).build();
                adView.loadAd(adrequest);
                // Both ad callbacks are empty, so a failed banner load leaves the view blank with
                // no retry.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                });

            } else {
                // Replacing the layout params with a 0 by 0 ConstraintLayout size collapses the
                // banner for premium users. It also replaces any constraints the view had in the
                // layout.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0,0);
                adView.setLayoutParams(params);
            }

        } catch (Exception e) {
            // Logged with an empty token, unlike most handlers, so this path does not need to read
            // preferences.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_admob en Activity_estrellas_grati " + e));
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    /**
     * Credits the reward in three places: the local star count, the drawer display, and the server
     * through two background tasks.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {

        try {

            SharedPreferences profilePrefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);
            SharedPreferences.Editor editor = profilePrefs.edit();
            // The new total is the stored count plus the LOGRO_ANUNCIO_BONIFICADO amount, and a
            // missing count starts at 0. For example, 10 stored plus an amount of 5 gives 15.
            long estrellas_nuevas = profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0) + getResources().getInteger(R.integer.LOGRO_ANUNCIO_BONIFICADO);
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), estrellas_nuevas);
            // apply writes to disk asynchronously but updates the in-memory copy at once. The
            // activity's preferences field refers to this same named file, so the drawer redraw
            // just below already sees the new total.
            editor.apply();
            setupNavigationDrawer();
            Toast.makeText(this, String.format(getResources().getString(R.string.estrellas), getResources().getInteger(R.integer.LOGRO_ANUNCIO_BONIFICADO)), Toast.LENGTH_SHORT).show();
            // Sends only the per-ad amount rather than the new local total; the Integer[] is
            // passed directly so the task receives it as its parameter array.
            new UpdateStarsTask().execute(new Integer[]{getResources().getInteger(R.integer.LOGRO_ANUNCIO_BONIFICADO)});
            // Records the reward as an achievement on the backend, separately from the star
            // update.
            new RegisterRewardTask().execute();

        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                    "Exception en onRewarded en Activity_estrellas_gratis: " + e));
        }

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    /**
     * Whatever the error code, the spinner is hidden and the same toast is shown.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);
        Toast.makeText(this, getResources().getString(R.string.ACTIVITY_MEJORAR_ERROR_DEMASIADOS_ANUNCIOS), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        try {
            // isLoaded is checked again before show, so the ad is only displayed when the SDK
            // reports it ready.
            if (rewardedVideoAd.isLoaded()) {
                AppUtils.setProgressBarVisibility(progressBar,View.INVISIBLE);
                rewardedVideoAd.show();
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                    "Exception en onRewardedVideoAdLoaded en Activity_estrellas_gratis: " + e));
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }


    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * Fills the drawer header and its list from the profile preferences. It is called from
     * onResume, after a reward, and after FetchStarsTask finishes, so it must tolerate running
     * many times.
     */
    private void setupNavigationDrawer() {

        try {
            // The drawer layout is optional. When it is absent, no toggle is created and only the
            // header and list views are filled.
            if (findViewById(R.id.mDrawerLayout) != null) {
                drawerLayout = findViewById(R.id.mDrawerLayout);
                // The toggle and its listener are created once; later calls only sync the icon, so
                // listeners are not stacked on the drawer.
                if (drawerToggle == null) {
                    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar);
                    drawerLayout.addDrawerListener(drawerToggle);
                }
                drawerToggle.syncState();
                TypedValue typedValue = new TypedValue();
                // The theme's colorPrimaryDark is resolved, and typedValue.data then holds the
                // colour used behind the status bar.
                getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, typedValue, true);
                drawerLayout.setStatusBarBackgroundColor(typedValue.data);
            }

            setupDrawerItems();

            // mainPicture must be assigned before LoadPhotoTask starts, because that task's
            // onPostExecute writes into it.
            mainPicture = findViewById(R.id.mImageView_PictureMain);
            TextView nombreDrawer = findViewById(R.id.Drawer_TextView_Name);
            TextView estrellasdrawer = findViewById(R.id.Drawer_TextView_Num_Estrellas);
            Typeface clearFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

            nombreDrawer.setTypeface(clearFace);
            estrellasdrawer.setTypeface(clearFace);

            // The photo is decoded in the background while the text fields below are filled in
            // right away.
            new LoadPhotoTask().execute();

            nombreDrawer.setText(preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), ""));
            // The star count defaults to 0 when it is absent and is formatted through the numero
            // string resource.
            estrellasdrawer.setText(String.format(getResources().getString(R.string.numero), preferences.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)));
            IconicsDrawable drawerIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star).color(ContextCompat.getColor(this, R.color.accent));
            ImageView drawerImage = (ImageView) findViewById(R.id.Drawer_ImageView_estrella);
            drawerImage.setImageDrawable(drawerIcon);
            // The verified badge uses the accent colour for premium users and translucent white
            // for everyone else; the car, motorcycle and home badges below follow the same rule.
            if (preferences.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false))
                drawerIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_verified_user).color(ContextCompat.getColor(this, R.color.accent));
            else
                drawerIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_verified_user).color(ContextCompat.getColor(this, R.color.white_transparente));
            drawerImage = (ImageView) findViewById(R.id.Drawer_ImageView_Premium);
            drawerImage.setImageDrawable(drawerIcon);

            // The asset badges are updated only for the PERSONA and PAREJA profile types; an
            // absent type reads as 1. For any other type these icons keep whatever the layout
            // already shows.
            if (preferences.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PERSONA) || preferences.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PAREJA)) {
                if (preferences.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), false))
                    drawerIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(this, R.color.accent));
                else
                    drawerIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(this, R.color.white_transparente));
                drawerImage = (ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Coche);
                drawerImage.setImageDrawable(drawerIcon);
                if (preferences.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), false))
                    drawerIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(this, R.color.accent));
                else
                    drawerIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(this, R.color.white_transparente));
                drawerImage = (ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Moto);
                drawerImage.setImageDrawable(drawerIcon);

                if (preferences.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), false))
                    drawerIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(this, R.color.accent));
                else
                    drawerIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(this, R.color.white_transparente));
                drawerImage = (ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Casa);
                drawerImage.setImageDrawable(drawerIcon);
            }
        } catch (Exception e) {
            // One catch covers the whole method, so a missing view stops every step after it; the
            // error is logged with an empty token.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setupNavigationDrawer de Activity_estrellas_grati: " + e));
        }
    }

    /**
     * Builds the fixed list of twelve drawer entries, using indices 0 to 11 of nav_drawer_items in
     * this order. The tap handler passes the adapter position to AppUtils.navigateToDrawerItem, so
     * the order here defines which screen each position opens.
     */
    private void setupDrawerItems() {

        try {

            // Evaluated before the field is reassigned, so it is true only on the first call for
            // this activity instance.
            boolean primeraVez = recyclerView == null;
            recyclerView=findViewById(R.id.recyclerViewDrawer);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            ArrayList<DrawerItem> lasItems;
            lasItems=new ArrayList<>();
            lasItems.add(new DrawerItem(
                    new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_track_changes).color(ContextCompat.getColor(this, R.color.white))
                    ,getResources().getStringArray(R.array.nav_drawer_items)[0]));
            lasItems.add(new DrawerItem(
                    new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_tune).color(ContextCompat.getColor(this, R.color.white))
                    ,getResources().getStringArray(R.array.nav_drawer_items)[1]));
            lasItems.add(new DrawerItem(
                    new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_email).color(ContextCompat.getColor(this, R.color.white))
                    ,getResources().getStringArray(R.array.nav_drawer_items)[2]));
            lasItems.add(new DrawerItem(
                    new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_perm_identity).color(ContextCompat.getColor(this, R.color.white))
                    ,getResources().getStringArray(R.array.nav_drawer_items)[3]));
            lasItems.add(new DrawerItem(
                    new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star_border).color(ContextCompat.getColor(this, R.color.white))
                    ,getResources().getStringArray(R.array.nav_drawer_items)[4]));
            lasItems.add(new DrawerItem(
                    new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_attach_money).color(ContextCompat.getColor(this, R.color.white))
                    ,getResources().getStringArray(R.array.nav_drawer_items)[5]));
            lasItems.add(new DrawerItem(
                    new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_forum).color(ContextCompat.getColor(this, R.color.white))
                    ,getResources().getStringArray(R.array.nav_drawer_items)[6]));
            lasItems.add(new DrawerItem(
                    new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_whatshot).color(ContextCompat.getColor(this, R.color.white))
                    ,getResources().getStringArray(R.array.nav_drawer_items)[7]));
            lasItems.add(new DrawerItem(
                    new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_help_outline).color(ContextCompat.getColor(this, R.color.white))
                    ,getResources().getStringArray(R.array.nav_drawer_items)[8]));
            lasItems.add(new DrawerItem(
                    new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_settings).color(ContextCompat.getColor(this, R.color.white))
                    ,getResources().getStringArray(R.array.nav_drawer_items)[9]));
            lasItems.add(new DrawerItem(
                    new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_thumbs_up_down).color(ContextCompat.getColor(this, R.color.white))
                    ,getResources().getStringArray(R.array.nav_drawer_items)[10]));
            lasItems.add(new DrawerItem(
                    new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_power_settings_new).color(ContextCompat.getColor(this, R.color.white))
                    ,getResources().getStringArray(R.array.nav_drawer_items)[11]));
            DrawerAdapter adapter = new DrawerAdapter(lasItems);
            recyclerView.setAdapter(adapter);
            // 144 dp is converted to pixels for the current screen density.
            recyclerView.setMinimumHeight(AppUtils.dpToPx(144, this));
            recyclerView.setHasFixedSize(true);
            // The tap listener is added only on the first call. Adding it on every redraw would
            // stack listeners and navigate several times per tap.
            if (primeraVez) recyclerView.addOnItemTouchListener(new GestureTouchListener(this, recyclerView, new IntCallback() {
                @Override
                public void onValue(int value) {
                    AppUtils.navigateToDrawerItem(Activity_estrellas_gratis.this, value);
                    // On large screens the drawer is left open after navigation.
                    if (!AppUtils.isLargeScreen(getApplicationContext()))
                        drawerLayout.closeDrawers();
                }
            }));
            Typeface clearFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            // Posting defers the font change until the RecyclerView has laid out its children.
            // Only children attached at that moment are restyled; views bound later keep the
            // layout's font.
            recyclerView.post(() -> {
                for (int i=0;i<recyclerView.getChildCount();i++) {
                    TextView textView=recyclerView.getChildAt(i).findViewById(R.id.Drawer_item_TextView_title);
                    textView.setTypeface(clearFace);
                }
            });

        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setupDrawerItems de Activity_estrellas_gratis: " + e));
        }

    }

    /**
     * Plays the notification sound for a new private message and consumes the broadcast; it shows
     * no toast and makes no server call.
     */
    private final class MessageReceiver extends BroadcastReceiver {

        private MessageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // create returns null when the sound cannot be prepared, hence the null checks.
                // The completion listener releases the player once the sound has finished.
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (mp != null) mp.setOnCompletionListener(MediaPlayer::release);
                if (mp!=null)
                    mp.start();
                // Stops lower-priority receivers from also handling this ordered broadcast while
                // this screen is active.
                abortBroadcast();

            } catch (Exception e) {

                new AppUtils.ErrorLogTask().execute(new Pair<>(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                        "Exception en onReceive de MyReceiver: "+e));

            }
        }
    }

    /**
     * Handles an incoming request notification: it plays a sound, shows who sent the request and
     * how many stars it gives, then syncs the star count from the server.
     */
    private final class RequestReceivedReceiver extends BroadcastReceiver {

        private RequestReceivedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (mp != null) mp.setOnCompletionListener(MediaPlayer::release);
                if (mp!=null)
                    mp.start();
                Bundle extras = intent.getExtras();
                // The sender's nick is read from the extras under the key named by the token
                // string resource. Missing extras throw here, and the exception skips the toast,
                // the star sync and the abort.
                String nick = extras.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                Toast.makeText(Activity_estrellas_gratis.this.getApplication(), String.format(getResources().getString(R.string.TE_QUIERE_CONOCER), nick, getResources().getInteger(R.integer.LOGRO_PETICION_RECIBIDA)), Toast.LENGTH_LONG).show();
                // The server holds the authoritative count; this task overwrites the local value
                // and then redraws the drawer.
                new FetchStarsTask().execute();
                abortBroadcast();

            } catch (Exception e) {

                new AppUtils.ErrorLogTask().execute(new Pair<>(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                        "Exception en onReceive de MyReceiver: "+e));

            }
        }
    }

    /**
     * Same flow as the request receiver but for an accepted request, using the SOLICITUD_ACEPTADA
     * text and the LOGRO_PETICION_ACEPTADA amount.
     */
    private final class RequestAcceptedReceiver extends BroadcastReceiver {

        private RequestAcceptedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                MediaPlayer mp = MediaPlayer.create(getApplication(), R.raw.notification);
                if (mp != null) mp.setOnCompletionListener(MediaPlayer::release);
                if (mp!=null)
                    mp.start();
                Bundle extras = intent.getExtras();
                String nick = extras.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                Toast.makeText(Activity_estrellas_gratis.this.getApplication(), String.format(getResources().getString(R.string.SOLICITUD_ACEPTADA), nick, getResources().getInteger(R.integer.LOGRO_PETICION_ACEPTADA)), Toast.LENGTH_LONG).show();
                new FetchStarsTask().execute();
                abortBroadcast();

            } catch (Exception e) {

                new AppUtils.ErrorLogTask().execute(new Pair<>("",
                        "Exception en MyReceiver en Activity_Estrellas_Gratis: " + e));

            }
        }

    }

    /**
     * Stores a general chat message locally without a sound or toast. The speaker, the text and
     * the speaker's nick come from intent extras.
     */
    private final class ChatMessageReceiver extends BroadcastReceiver {
        private ChatMessageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras= intent.getExtras();
                String usuario=extras.getString("quien_lo_dijo");
                // The stored timestamp is the time this device received the broadcast, not a time
                // carried in the intent.
                Long hora=Calendar.getInstance().getTimeInMillis();
                AppUtils.saveChatMessage(getApplicationContext(), usuario,
                        extras.getString("que_dijo"), hora,
                        extras.getString("nick_de_quien_lo_dijo"));
                abortBroadcast();

            } catch (Exception e) {

                new AppUtils.ErrorLogTask().execute(new Pair<>("",
                        "Exception en MyReceiver_new_message_chat_general de Activity_Estrellas_Gratis: " + e));

            }
        }

    }

    /**
     * Notifies the user of a report with a sound and a toast, then syncs the star count from the
     * server and redraws the drawer.
     */
    private final class DenunciaReceiver extends BroadcastReceiver {
        private DenunciaReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                MediaPlayer mp = MediaPlayer.create(Activity_estrellas_gratis.this.getApplication(), R.raw.notification);
                if (mp != null) mp.setOnCompletionListener(MediaPlayer::release);
                if (mp != null) mp.start();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.DENUNCIADO), Toast.LENGTH_LONG).show();
                new Activity_estrellas_gratis.FetchStarsTask().execute();
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("",
                        "Exception en MyReceiver_new_message_chat_general de Activity_Estrellas_Gratis: " + e));
            }

        }
    }

    /**
     * Turns single taps on drawer rows into adapter positions for the callback, without taking
     * over the list's scrolling.
     */
    private final class GestureTouchListener implements RecyclerView.OnItemTouchListener {
        final IntCallback callback;
        private final GestureDetector gestureDetector;

        public GestureTouchListener(Context context, final RecyclerView attachedView, final IntCallback callback) {
            this.callback=callback;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The tapped child is found through the activity's recyclerView field. Taps
                    // that land between rows give null and are ignored.
                    View v = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if(v!=null && callback!=null){
                        callback.onValue(recyclerView.getChildAdapterPosition(v));
                    }
                    return true;
                }
            });
        }
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every event is fed to the detector, and false is returned, so the RecyclerView still
            // scrolls and its rows still receive touches.
            gestureDetector.onTouchEvent(e);

            return false;
        }
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
    }

    /**
     * Decodes the user's first profile photo from the app's external pictures folder off the UI
     * thread and puts it in the drawer header.
     */
    private final class LoadPhotoTask extends AsyncTask {

        private LoadPhotoTask() {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {

            Bitmap bitmap=null;
            try {
                // Photo index 0 is used; the file name comes from AppUtils and is built from the
                // stored token.
                String nombre_imagen = AppUtils.getProfilePhotoFileName(preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), 0);
                File directory = Activity_estrellas_gratis.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File mypath = new File(directory, nombre_imagen);
                // The image is decoded, downsampled to the profile photo size, only when the file
                // exists; otherwise the bitmap stays null.
                if (mypath.exists())
                    bitmap = AppUtils.decodeSampledBitmap(mypath.getPath(), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles));
            } catch (Exception ignore) {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Object result) {

            Bitmap bitmap = (Bitmap) result;
            AppCompatImageView imageView = new AppCompatImageView(getApplicationContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles)));
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else
                imageView.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), ContextCompat.getColor(getApplicationContext(), R.color.primary_light)));
            mainPicture.setImageDrawable(imageView.getDrawable());

        }

    }

    /**
     * Pulls the authoritative star count from the profile backend, stores it locally when it
     * differs, then redraws the drawer on the UI thread.
     */
    private final class FetchStarsTask extends AsyncTask {

        private PerfilApi apiClient;

        private FetchStarsTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {

            return updateStarsFromServer();

        }

        @Override
        protected void onPostExecute(Object result) {
            // The drawer is redrawn after every fetch, even a failed one, and in that case it
            // shows the unchanged local count.
            setupNavigationDrawer();
        }

        private Void updateStarsFromServer() {

            // A new API client is built on each call and pointed at the backend root URL.
            apiClient = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(),
                    new AndroidJsonFactory())
                    .setRootUrl("https://backend.example/_ah/api/")
                    .build();

            try {
                Profile profile = apiClient.getMainProfile(preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")).execute();
                Long estrellas = profile.estrellas;
                // The boxed server value is unboxed for this comparison. A null count throws here
                // and, like any network error, is silently ignored, leaving the local count as it
                // was.
                if (estrellas != preferences.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)) {
                    SharedPreferences.Editor prefsEditor = preferences.edit();
                    prefsEditor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), estrellas);
                    prefsEditor.apply();
                }
            } catch (Exception ignore){}

            return null;

        }

    }

    /**
     * Records one achievement on the backend per rewarded video, holding the token, the reason
     * code and the number of stars earned.
     */
    private final class RegisterRewardTask extends AsyncTask {

        private AchievementApi apiClient;

        private RegisterRewardTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendReward();
        }

        @Override
        protected void onPostExecute(Object result) {

        }

        private Void sendReward() {

            apiClient = new AchievementApi.AchievementApiBuilder(AndroidHttp.newCompatibleTransport(),
                    new AndroidJsonFactory())
                    .setRootUrl("https://backend.example/_ah/api/")
                    .build();

            try {

                Achievement achievement = new Achievement();
                achievement.tokenSocialAuth = preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                achievement.motivo = (long) getResources().getInteger(R.integer.MOTIVO_AD_REWARDED);
                // The amount must match the value added locally in onRewarded; both read the same
                // integer resource.
                achievement.estrellasLogradas = (long) getResources().getInteger(R.integer.LOGRO_ANUNCIO_BONIFICADO);
                apiClient.insertAchievement(achievement).execute();

            } catch (Exception e) {
                // A failed insert is only logged; the locally credited stars are not rolled back.
                new AppUtils.ErrorLogTask().execute(new Pair<>(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                        "Exception en RegisterRewardTask en Activity_estrellas_gratis: " + e));
            }

            return null;

        }

    }

    /**
     * Sends the star increment to the profile backend and returns any exception, so the failure is
     * logged after the task ends rather than thrown.
     */
    private final class UpdateStarsTask extends AsyncTask {

        private PerfilApi apiClient;

        private UpdateStarsTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works only because onRewarded passes an Integer[] as the varargs array.
            // Passing the values loosely would create a plain Object[], and the cast would throw.
            return sendStarsUpdate((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result means the update call completed without throwing.
            Exception e = (Exception) result;
            if (e != null) {
                new AppUtils.ErrorLogTask().execute(new Pair<>(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                        "Exception en AsyncTask_Actualizar_Estrellas en Activity_estrellas_grati: " + e));
            }
        }

        private Exception sendStarsUpdate(Integer... params) {
            try {
                apiClient = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(),
                        new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/")
                        .build();
                // params[0] is the increment for one rewarded ad, not the user's new total.
                apiClient.updateStars(preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), params[0]).execute();
                return null;

            } catch (Exception e) {
                return e;
            }
        }

    }

}
