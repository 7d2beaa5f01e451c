/*
 * Shows a contest screen with three tabs (voting, ranking, winners) in a pager, a navigation
 * drawer built from the user profile stored in SharedPreferences, and a banner ad for users who
 * are not premium. onCreate checks for a network connection and a stored token before it inflates
 * the layout. onResume builds the drawer and registers five ordered-broadcast receivers, which
 * onPause removes again. The receivers play a sound, show toasts, save chat messages or start
 * StarsSyncTask. That task fetches the star count from the backend, stores it in prefs and
 * rebuilds the drawer on the UI thread. prefs is the shared state read by the drawer, the tasks
 * and the receivers.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.Classes.DrawerItem;
import com.jalveza.datingapp.ViewPagers.Viewpager_Especial;
import com.jalveza.datingapp.adapters.DrawerAdapter;
import com.jalveza.datingapp.adapters.TabsPagerAdapter;
import com.jalveza.datingapp.fragments.ContestRankingFragment;
import com.jalveza.datingapp.fragments.ContestVotingFragment;
import com.jalveza.datingapp.fragments.ContestWinnersFragment;
import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class Activity_Contest extends AppCompatActivity {
    /**
     * Assigned only when the layout contains mDrawerLayout; the drawer tap callback closes it on
     * small screens.
     */
    DrawerLayout drawerLayout;
    /**
     * Created on the first drawer setup and reused afterwards, so repeated setups add only one
     * drawer listener.
     */
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    /**
     * Stays null until the first setupDrawerItems call, which uses that null as its first-time
     * marker.
     */
    private RecyclerView drawerRecycler;
    /**
     * Assigned in onCreate only on the path where the network is available, and read by every
     * later method and receiver.
     */
    private SharedPreferences prefs;
    /**
     * Each receiver is created once per activity, so onPause unregisters the same instance that
     * onResume registered.
     */
    private final NewMessageReceiver newMessageReceiver = new NewMessageReceiver();
    private final RequestReceivedReceiver requestReceiver = new RequestReceivedReceiver();
    private final RequestAcceptedReceiver requestAcceptedReceiver = new RequestAcceptedReceiver();
    /**
     * Target of LoadAvatarTask, which swaps in the decoded avatar or a placeholder once decoding
     * finishes.
     */
    private ImageView pictureView;
    private final ChatMessageReceiver chatMessageReceiver = new ChatMessageReceiver();
    private final DenunciaReceiver denunciaReceiver = new DenunciaReceiver();

    /**
     * Runs on every onResume and again after each StarsSyncTask, so each step must tolerate
     * repeating. It re-reads prefs each time, which keeps the nick, star count and badges in step
     * with the stored profile.
     */
    private void setupNavigationDrawer() {
        // Any exception here is logged and ends the method, so drawer views set after the failing
        // step keep their old contents.
        try {
            //Navigation drawer
            if (findViewById(R.id.mDrawerLayout) != null) {
                drawerLayout = findViewById(R.id.mDrawerLayout);
                // syncState below still runs on every call, which realigns the hamburger icon with
                // the drawer's open or closed state.
                if (drawerToggle == null) {
                    drawerToggle = new ActionBarDrawerToggle(Activity_Contest.this, drawerLayout, toolbar);
                    drawerLayout.addDrawerListener(drawerToggle);
                }
                drawerToggle.syncState();
                TypedValue primaryColor = new TypedValue();
                // Resolves colorPrimaryDark from the current theme, with references followed, so
                // the drawer paints the status bar in that colour.
                getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, primaryColor, true);
                drawerLayout.setStatusBarBackgroundColor(primaryColor.data);

            }
            //Recycler view del drawer
            setupDrawerItems();

            //Picture View para el Drawer
            pictureView = findViewById(R.id.mImageView_PictureMain);
            TextView name = findViewById(R.id.Drawer_TextView_Name);
            TextView numEstrellas = findViewById(R.id.Drawer_TextView_Num_Estrellas);
            Typeface roboto_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            name.setTypeface(roboto_light);
            numEstrellas.setTypeface(roboto_light);

            // Starts a new avatar decode on each call; the result is applied in
            // LoadAvatarTask.onPostExecute.
            new LoadAvatarTask().execute();

            name.setText(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), ""));
            // The star count defaults to 0 when no value is stored and is formatted through
            // R.string.numero.
            numEstrellas.setText(String.format(getResources().getString(R.string.numero), prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)));

            IconicsDrawable star = new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_star).color(ContextCompat.getColor(Activity_Contest.this, R.color.accent));

            ImageView estrella = findViewById(R.id.Drawer_ImageView_estrella);
            estrella.setImageDrawable(star);

            IconicsDrawable premiumIcon;

            // Badges use the same icon in both states; only the colour changes, accent when the
            // flag is true and white_transparente otherwise.
            if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                premiumIcon = new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_verified_user).color(ContextCompat.getColor(Activity_Contest.this, R.color.accent));
            } else {
                premiumIcon = new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_verified_user).color(ContextCompat.getColor(Activity_Contest.this, R.color.white_transparente));
            }

            ImageView premium = findViewById(R.id.Drawer_ImageView_Premium);
            premium.setImageDrawable(premiumIcon);

            // The profile type defaults to 1 when absent, and the car, motorbike and home badges
            // are set only for the PERSONA or PAREJA types. For other types those image views keep
            // whatever the layout gives them.
            if ((prefs.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PERSONA)) || prefs.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PAREJA)) {
                //Coche
                IconicsDrawable tieneCoche;
                if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), false)) {
                    tieneCoche = new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(Activity_Contest.this, R.color.accent));
                } else {
                    tieneCoche = new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(Activity_Contest.this, R.color.white_transparente));
                }
                ImageView tieneCocheImageView = findViewById(R.id.Drawer_ImageView_Tienes_Coche);
                tieneCocheImageView.setImageDrawable(tieneCoche);

                //Moto
                IconicsDrawable tieneMoto;
                if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), false)) {
                    tieneMoto = new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(Activity_Contest.this, R.color.accent));
                } else {
                    tieneMoto = new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(Activity_Contest.this, R.color.white_transparente));
                }
                ImageView tieneMotoImageView = findViewById(R.id.Drawer_ImageView_Tienes_Moto);
                tieneMotoImageView.setImageDrawable(tieneMoto);

                //Casa
                IconicsDrawable tieneCasa;
                if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), false)) {
                    tieneCasa = new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(Activity_Contest.this, R.color.accent));
                } else {
                    tieneCasa = new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(Activity_Contest.this, R.color.white_transparente));
                }
                ImageView tieneCasaImageView = findViewById(R.id.Drawer_ImageView_Tienes_Casa);
                tieneCasaImageView.setImageDrawable(tieneCasa);
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setupNavigationDrawer de Activity_Contest: " + e));
        }
    }

    /**
     * Fills the drawer list with twelve fixed entries. nav_drawer_items must hold at least twelve
     * titles; otherwise the indexing throws, the exception is logged and no adapter is set.
     */
    private void setupDrawerItems() {
        try {
            // Checked before the assignment below, because after that line the field is never null
            // again.
            boolean primeraVez = drawerRecycler == null;
            drawerRecycler = (RecyclerView) findViewById(R.id.recyclerViewDrawer);
            drawerRecycler.setLayoutManager(new LinearLayoutManager(Activity_Contest.this));

            ArrayList<DrawerItem> items = new ArrayList<>();


            // Entries are added in a fixed order, so the position passed to navigateToDrawerItem
            // is this list index, from 0 for the first entry to 11 for the last.
            items.add(new DrawerItem(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_track_changes).color(ContextCompat.getColor(this, R.color.white)), this.getResources().getStringArray(R.array.nav_drawer_items)[0]));
            items.add(new DrawerItem(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_tune).color(ContextCompat.getColor(this, R.color.white)), this.getResources().getStringArray(R.array.nav_drawer_items)[1]));
            items.add(new DrawerItem(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_email).color(ContextCompat.getColor(this, R.color.white)), this.getResources().getStringArray(R.array.nav_drawer_items)[2]));
            items.add(new DrawerItem(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_perm_identity).color(ContextCompat.getColor(this, R.color.white)), this.getResources().getStringArray(R.array.nav_drawer_items)[3]));
            items.add(new DrawerItem(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_star_border).color(ContextCompat.getColor(this, R.color.white)), this.getResources().getStringArray(R.array.nav_drawer_items)[4]));
            items.add(new DrawerItem(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_attach_money).color(ContextCompat.getColor(this, R.color.white)), this.getResources().getStringArray(R.array.nav_drawer_items)[5]));
            items.add(new DrawerItem(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_forum).color(ContextCompat.getColor(this, R.color.white)), this.getResources().getStringArray(R.array.nav_drawer_items)[6]));
            items.add(new DrawerItem(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_whatshot).color(ContextCompat.getColor(this, R.color.white)), this.getResources().getStringArray(R.array.nav_drawer_items)[7]));
            items.add(new DrawerItem(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_help_outline).color(ContextCompat.getColor(this, R.color.white)), this.getResources().getStringArray(R.array.nav_drawer_items)[8]));
            items.add(new DrawerItem(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_settings).color(ContextCompat.getColor(this, R.color.white)), this.getResources().getStringArray(R.array.nav_drawer_items)[9]));
            items.add(new DrawerItem(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_thumbs_up_down).color(ContextCompat.getColor(this, R.color.white)), this.getResources().getStringArray(R.array.nav_drawer_items)[10]));
            items.add(new DrawerItem(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_power_settings_new).color(ContextCompat.getColor(this, R.color.white)), this.getResources().getStringArray(R.array.nav_drawer_items)[11]));


            DrawerAdapter adapter = new DrawerAdapter(items);

            drawerRecycler.setAdapter(adapter);
            // Sets the minimum height to 144 dp, converted to pixels for the current screen
            // density.
            drawerRecycler.setMinimumHeight(AppUtils.dpToPx(144, Activity_Contest.this));
            drawerRecycler.setHasFixedSize(true);

            // The touch listener is added only on the first call. Without this guard, each
            // onResume would stack another listener and a single tap would navigate several times.
            if (primeraVez) drawerRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(Activity_Contest.this, drawerRecycler, new IntCallback() {
                @Override
                public void onValue(int position) {
                    AppUtils.navigateToDrawerItem(Activity_Contest.this, position);
                    if (!AppUtils.isLargeScreen(getApplicationContext())) {
                        drawerLayout.closeDrawers();
                    }
                }
            }));

            Typeface roboto_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

            // Rows exist as child views only after layout, so the typeface is applied in a posted
            // runnable. Only rows attached at that moment get it.
            drawerRecycler.post(() -> {
                for (int i = 0; i < drawerRecycler.getChildCount(); i++) {
                    TextView title = drawerRecycler.getChildAt(i).findViewById(R.id.Drawer_item_TextView_title);
                    title.setTypeface(roboto_light);
                }
            });

        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setupDrawerItems de Activity_Contest: " + e));
        }
    }

    /**
     * Returns to Activity_Principal, clearing any activities above it in the task if it is already
     * there, instead of popping back through the stack.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(Activity_Contest.this, Activity_Principal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The toggle must receive configuration changes to keep its icon state correct after rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Sets the enter and exit animations only on Lollipop and later, before the activity is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        super.onCreate(savedInstanceState);
        try {

            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no connection, the activity opens Activity_Sin_Conexion and finishes, and prefs
            // stays null.
            if (AppUtils.isNetworkAvailable(conMgr)) {
                prefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);

                // An empty stored token means there is no signed-in profile. finish() here skips
                // inflating the layout, and a finish from onCreate goes straight to onDestroy, so
                // onResume and the drawer setup do not run.
                if (prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()) {
                    finish();
                } else {
                    setContentView(R.layout.layout_contest);
                    toolbar = findViewById(R.id.mToolbar);
                    setSupportActionBar(toolbar);
                    //App title
                    getSupportActionBar().setTitle(this.getResources().getString(R.string.app_name));

                    //Navicon (only != TABLET)
                    getSupportActionBar().setDisplayHomeAsUpEnabled(!AppUtils.isLargeScreen(Activity_Contest.this));

                    getSupportActionBar();

                    //ViewPager
                    Viewpager_Especial contestViewPager = findViewById(R.id.Layout_contest_ViewPager);
                    // Three pages are added below, so a limit of 4 asks the pager to keep every
                    // page alive once it has been created.
                    contestViewPager.setOffscreenPageLimit(4);
                    TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());

                    ContestVotingFragment contestVotingFragment = new ContestVotingFragment();
                    ContestRankingFragment contestRankingFragment = new ContestRankingFragment();
                    ContestWinnersFragment contestWinnersFragment = new ContestWinnersFragment();

                    // The order of addFragment calls sets the tab order that the getTabAt indices
                    // below depend on: 0 voting, 1 ranking, 2 winners.
                    tabsPagerAdapter.addFragment(contestVotingFragment, getResources().getString(R.string.ACTIVITY_CONTEST_TAB_CONCURSO));
                    tabsPagerAdapter.addFragment(contestRankingFragment, getResources().getString(R.string.ACTIVITY_CONTEST_TAB_RANKING));
                    tabsPagerAdapter.addFragment(contestWinnersFragment, getResources().getString(R.string.ACTIVITY_CONTEST_TAB_WINNERS));

                    contestViewPager.setAdapter(tabsPagerAdapter);

                    //TabLayout
                    TabLayout commonTabLayout = findViewById(R.id.Layout_contest_TabLayout);
                    // setupWithViewPager creates one tab per adapter page, so getTabAt(0..2)
                    // returns non-null only because exactly three fragments were added.
                    commonTabLayout.setupWithViewPager(contestViewPager);
                    commonTabLayout.getTabAt(0).setIcon(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_thumbs_up_down).color(ContextCompat.getColor(getApplicationContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons))).setText(getResources().getString(R.string.ACTIVITY_CONTEST_TAB_CONCURSO));
                    // The second and third tab icons are 8 dp smaller than the first. For example,
                    // if Tam_Normal_icons were 24, the first would be 24 dp and the others 16 dp.
                    commonTabLayout.getTabAt(1).setIcon(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_import_export).color(ContextCompat.getColor(getApplicationContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons) - 8)).setText(getResources().getString(R.string.ACTIVITY_CONTEST_TAB_RANKING));
                    commonTabLayout.getTabAt(2).setIcon(new IconicsDrawable(Activity_Contest.this).icon(GoogleMaterial.Icon.gmd_poll).color(ContextCompat.getColor(getApplicationContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons) - 8)).setText(getResources().getString(R.string.ACTIVITY_CONTEST_TAB_WINNERS));

                    //Admob
                    try {
                        AdView mAdView = findViewById(R.id.Layout_contest_adView);
                        // Premium users never load an ad; the AdView is left as the layout defines
                        // it.
                        if (!prefs.getBoolean(getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                            MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(Activity_Contest.this, getResources().getString(R.string.admob_id_aplicacion)));
                            // The gender comes from the stored sex value, which defaults to 1. A
                            // stored 3 is sent as GENDER_UNKNOWN, and any other value is passed
                            // through unchanged as an int.
                            mAdView.loadAd(new AdRequest.Builder().setGender(Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue() == 3 ? AdRequest.GENDER_UNKNOWN : Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue()).tagForChildDirectedTreatment(false).build());
                            // Both listener callbacks are empty, so load success and failure are
                            // ignored.
                            mAdView.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                }
                            });
                        }
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_admob en Activity_Contest " + e));
                    }
                }
            } else {
                Intent intent = new Intent(Activity_Contest.this, Activity_Sin_Conexion.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();//Cerramos y vamos a la siguiente
            }
        } catch (NullPointerException e) {
            // Both handlers log the stored token with the message. They are reached only on the
            // connected path, where prefs has been assigned.
            new AppUtils.ErrorLogTask().execute(new Pair<String, String>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "NullPointerException en onCreate en Activity_Contest " + e));

        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<String, String>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onCreate en Activity_Contest " + e));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared options menu; every selection is routed through
        // AppUtils.handleOptionsItem.
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item after delegating, so the framework treats each selection as
        // handled.
        AppUtils.handleOptionsItem(item.getItemId(), Activity_Contest.this);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each unregister call needs a matching registration from onResume. Removing a receiver
        // that was never registered throws, so the two lists must stay identical.
        unregisterReceiver(newMessageReceiver);
        unregisterReceiver(requestReceiver);
        unregisterReceiver(requestAcceptedReceiver);
        unregisterReceiver(denunciaReceiver);

        unregisterReceiver(chatMessageReceiver);
        // Cleared after the receivers are removed, so other code reading AppState sees this screen
        // as hidden.
        AppState.isActivityVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding on each resume picks up profile changes made while another screen was in
        // front.
        setupNavigationDrawer();

        IntentFilter requestAcceptedReceiverIntentFilter = new IntentFilter(getResources().getString(R.string.GOT_FRIEND));
        // Priority 2 is used on each filter so these receivers get the ordered broadcast before
        // lower-priority ones. abortBroadcast in each receiver then stops further delivery.
        requestAcceptedReceiverIntentFilter.setPriority(2);
        AppUtils.registerAppReceiver(this, requestAcceptedReceiver, requestAcceptedReceiverIntentFilter);

        IntentFilter newMessageReceiverIntentFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE));
        newMessageReceiverIntentFilter.setPriority(2);
        AppUtils.registerAppReceiver(this, newMessageReceiver, newMessageReceiverIntentFilter);

        IntentFilter requestReceiverIntentFilter = new IntentFilter(getResources().getString(R.string.GOT_REQUEST));
        requestReceiverIntentFilter.setPriority(2);
        AppUtils.registerAppReceiver(this, requestReceiver, requestReceiverIntentFilter);

        IntentFilter newMessageReceiverGlobalIntentFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE_CHAT_GENERAL));
        newMessageReceiverGlobalIntentFilter.setPriority(2);
        AppUtils.registerAppReceiver(this, chatMessageReceiver, newMessageReceiverGlobalIntentFilter);

        IntentFilter denunciaReceiverIntentFilter = new IntentFilter(getResources().getString(R.string.GOT_DENUNCIA));
        denunciaReceiverIntentFilter.setPriority(2);
        AppUtils.registerAppReceiver(this, denunciaReceiver, denunciaReceiverIntentFilter);
        AppState.isActivityVisible = true;
    }

    /**
     * Handles a GOT_FRIEND broadcast: plays the notification sound, shows a toast and refreshes
     * stars.
     */
    private final class RequestAcceptedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // MediaPlayer.create returns null when the sound cannot be prepared, so playback
                // is skipped; the player releases itself when the clip ends.
                MediaPlayer mp = MediaPlayer.create(getApplication(), R.raw.notification);
                if (mp != null) {
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }

                Bundle extras = intent.getExtras();
                // The extra is looked up under the token key string, and its value is formatted
                // into the message as the other user's nick.
                String given_by_nick = extras.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));

                // SOLICITUD_ACEPTADA takes the nick as its first argument and the
                // LOGRO_PETICION_ACEPTADA integer as its second.
                Toast.makeText(getApplication(), String.format(getResources().getString(R.string.SOLICITUD_ACEPTADA), given_by_nick, getResources().getInteger(R.integer.LOGRO_PETICION_ACEPTADA)), Toast.LENGTH_LONG).show();

                new StarsSyncTask().execute();
                // Placed last, so if any earlier step throws, the broadcast is not aborted and
                // still reaches lower-priority receivers.
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en MyReceiver en Activity_Contest: " + e));
            }
        }
    }

    /**
     * Handles GOT_MESSAGE with only the sound and an abort, so no toast appears and no star sync
     * starts.
     */
    private final class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (mp != null) {
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<String, String>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onReceive de MyReceiver: " + e));
            }
        }
    }

    /**
     * Same sequence as RequestAcceptedReceiver for GOT_REQUEST, using TE_QUIERE_CONOCER with the
     * LOGRO_PETICION_RECIBIDA integer.
     */
    private final class RequestReceivedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (mp != null) {
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }

                Bundle extras = intent.getExtras();
                String given_by_nick = extras.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));

                Toast.makeText(getApplication(), String.format(getResources().getString(R.string.TE_QUIERE_CONOCER), given_by_nick, getResources().getInteger(R.integer.LOGRO_PETICION_RECIBIDA)), Toast.LENGTH_LONG).show();
                new StarsSyncTask().execute();
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<String, String>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onReceive de MyReceiver: " + e));
            }
        }
    }

    /**
     * Started by three receivers. Each run builds a fresh API client, fetches the profile for the
     * stored token and then rebuilds the drawer whether or not the fetch succeeded.
     */
    private final class StarsSyncTask extends AsyncTask<Void, Void, Void> {
        private PerfilApi apiClient;

        @Override
        protected Void doInBackground(Void... params) {
            PerfilApi.ApiBuilder builder = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory());
            apiClient = builder
                    .setRootUrl("https://backend.example/_ah/api/")
                    .build();

            //Sync the star count with the server
            try {
                // Blocking network call on the background thread; any failure, including a missing
                // token or network error, lands in the catch below.
                Profile profile = apiClient.getMainProfile(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")).execute();

                Long numero_estrellas = profile.estrellas;
                // numero_estrellas is unboxed for the comparison, so a null star count throws and
                // is swallowed, leaving the stored value unchanged.
                if (numero_estrellas != prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), numero_estrellas);
                    // apply updates the in-memory prefs at once and writes to disk later, so
                    // onPostExecute already reads the new count.
                    editor.apply();
                }
            } catch (Exception e) {
                // keep the stored count
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, where rebuilding the drawer's views is allowed.
            setupNavigationDrawer();
        }
    }

    /**
     * Handles GOT_DENUNCIA: plays the sound, shows the DENUNCIADO toast and starts a star refresh.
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

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.DENUNCIADO), Toast.LENGTH_LONG).show();
                new StarsSyncTask().execute();

                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en MyReceiver_new_message_chat_general de Activity_Contest: " + e));
            }
        }
    }

    /**
     * Saves a general-chat message without any sound or toast. If the extras bundle is missing,
     * the exception is logged and the broadcast is not aborted.
     */
    private final class ChatMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();
                String quien = extras.getString("quien_lo_dijo");
                // The timestamp stored is the time this receiver ran, not a time carried in the
                // broadcast.
                Calendar ahora = Calendar.getInstance();
                Long fechaAhora = ahora.getTimeInMillis();
                String queDijo = extras.getString("que_dijo");
                String nickdequien = extras.getString("nick_de_quien_lo_dijo");
                AppUtils.saveChatMessage(getApplicationContext(), quien, queDijo, fechaAhora, nickdequien);

                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<String, String>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en MyReceiver_new_message_chat_general de Activity_Contest: " + e));
            }
        }
    }

    /**
     * Turns single taps on drawer rows into adapter positions for the IntCallback.
     */
    private final class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
        final IntCallback clickListener;
        private final GestureDetector gestureDetector;

        public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, final IntCallback clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Looks up the child in the drawerRecycler field, not the recyclerView
                    // argument; both are the same list here. A tap in the space between rows finds
                    // no child and triggers nothing.
                    View child = drawerRecycler.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) while
                        // the adapter is changing, and that value is passed on as is.
                        clickListener.onValue(drawerRecycler.getChildAdapterPosition(child));
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The detector only observes events; returning false lets scrolling and row touches
            // continue to the RecyclerView.
            gestureDetector.onTouchEvent(e);
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent ev) {
        }

    }

    /**
     * Decodes the user's first profile photo, index 0, from the app's external pictures folder. It
     * gives null when the file is missing or decoding throws.
     */
    private final class LoadAvatarTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                String tokenSocialAuth = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                String nombre_foto = AppUtils.getProfilePhotoFileName(tokenSocialAuth, 0);
                File directory_pictures = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File path = new File(directory_pictures, nombre_foto);
                if (path.exists()) {
                    // Samples the image down to roughly the profile photo size in both dimensions,
                    // which avoids loading a full-resolution bitmap into the small drawer image.
                    return AppUtils.decodeSampledBitmap(path.getPath(), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles));
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A temporary view holds either the bitmap or the placeholder. Only its drawable is
            // copied into pictureView; the view itself is never attached.
            AppCompatImageView imageView = new AppCompatImageView(getApplicationContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles)));

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // The placeholder is built in the primary_light colour and is used whenever the
                // decode returned null.
                imageView.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), ContextCompat.getColor(Activity_Contest.this.getApplicationContext(), R.color.primary_light)));
            }

            pictureView.setImageDrawable(imageView.getDrawable());
        }
    }

}
