/*
 * Shows the signed-in user's own profile screen: a tabbed pager for photos, profile data and
 * stars, an optional banner ad, and a navigation drawer summarising nick, star count and badges.
 * onCreate builds the tabs and ad only when the network is available, otherwise it hands off to
 * the no-connection screen. onResume refreshes the drawer and registers five broadcast receivers,
 * and onPause unregisters them. Several receivers start FetchStarsTask, which refreshes the stored
 * star count and then rebuilds the drawer. All profile values come from one SharedPreferences
 * file, which these steps share.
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
import android.support.v4.view.ViewPager;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.Classes.DrawerItem;
import com.jalveza.datingapp.adapters.DrawerAdapter;
import com.jalveza.datingapp.adapters.TabsPagerAdapter;
import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.fragments.AchievementsFragment;
import com.jalveza.datingapp.fragments.GroupDataFragment;
import com.jalveza.datingapp.fragments.PartnerDataFragment;
import com.jalveza.datingapp.fragments.PersonalDataFragment;
import com.jalveza.datingapp.fragments.PhotosFragment;
import com.jalveza.datingapp.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Activity holding the own-profile tabs. Its drawer and photo views are rebuilt on every resume
 * and after each star refresh, so the setup methods are written to run more than once.
 */
public class Activity_Mi_Perfil extends AppCompatActivity {
    /**
     * Profile preferences file, assigned in onCreate only on the network-available branch; every
     * later read of profile data goes through it.
     */
    private SharedPreferences preferences;

    /**
     * Stays null until the first setupRecyclerDrawer call, which uses that null to detect its
     * first run.
     */
    private RecyclerView recyclerView;

    /**
     * The receivers are created once with the activity, so onPause unregisters the same instances
     * that onResume registered.
     */
    private final BroadcastReceiver messageReceiver = new MessageSoundReceiver();
    private final BroadcastReceiver requestReceiver = new TeQuiereConocerReceiver();
    private final BroadcastReceiver friendReceiver = new FriendAcceptedReceiver();
    private final BroadcastReceiver chatReceiver = new ChatMessageReceiver();
    private final BroadcastReceiver denunciaReceiver = new DenunciaReceiver();

    private ImageView pictureView;
    private Toolbar toolbar;
    /**
     * Package-private, and read by the drawer item callback to close the drawer after navigation.
     */
    DrawerLayout drawerLayout;

    /**
     * Created on the first setupNavigationDrawer call that finds a DrawerLayout, then reused; it
     * stays null on layouts without a drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Inflates the shared options menu; returning true makes it visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options, menu);

        return true;
    }

    /**
     * Delegates every item id to AppUtils and reports it as handled, so the superclass never
     * receives any selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.handleOptionsItem(item.getItemId(), this);
        return true;
    }

    /**
     * Fills the drawer list with twelve entries built from the nav_drawer_items array, indices 0
     * to 11, each paired with a white icon. Any exception is swallowed, leaving the drawer partly
     * built.
     */
    private void setupRecyclerDrawer() {

        try {
            // Captured before the field is reassigned. On later calls the adapter is replaced, but
            // no second touch listener is added, so one tap does not navigate twice.
            boolean primeraVez = recyclerView == null;
            recyclerView = (RecyclerView) findViewById(R.id.recyclerViewDrawer);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            ArrayList<DrawerItem> Item_list = new ArrayList<>();
            Item_list.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_track_changes).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[0]));
            Item_list.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_tune).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[1]));
            Item_list.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_email).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[2]));
            Item_list.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_perm_identity).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[3]));
            Item_list.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star_border).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[4]));
            Item_list.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_attach_money).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[5]));
            Item_list.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_forum).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[6]));
            Item_list.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_whatshot).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[7]));
            Item_list.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_help_outline).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[8]));
            Item_list.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_settings).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[9]));
            Item_list.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_thumbs_up_down).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[10]));
            Item_list.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_power_settings_new).color(ContextCompat.getColor(this, R.color.white)), getResources().getStringArray(R.array.nav_drawer_items)[11]));

            DrawerAdapter adaptador = new DrawerAdapter(Item_list);
            recyclerView.setAdapter(adaptador);
            // Uses AppUtils.dpToPx to turn 144 dp into pixels for this screen's density.
            recyclerView.setMinimumHeight(AppUtils.dpToPx(144, this));
            recyclerView.setHasFixedSize(true);
            // The callback receives the tapped adapter position and maps it to a destination. On
            // large screens the drawer is left open, matching the Up button being hidden there in
            // onCreate.
            if (primeraVez) recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new IntCallback() {
                @Override
                public void onValue(int value) {
                    AppUtils.navigateToDrawerItem(Activity_Mi_Perfil.this, value);
                    if (!AppUtils.isLargeScreen(Activity_Mi_Perfil.this.getApplicationContext()))
                        drawerLayout.closeDrawers();
                }
            }));

            // Loaded again on each call; it is applied to the titles and not to the adapter.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

            // Posted so it runs after the RecyclerView has laid out its children. Only rows
            // attached at that moment get the font; rows bound later keep the layout's typeface.
            recyclerView.post(() -> {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View convertView = recyclerView.getChildAt(i);
                    TextView title = (TextView) convertView.findViewById(R.id.Drawer_item_TextView_title);
                    title.setTypeface(typeface);
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Turns single taps on drawer rows into adapter positions without consuming the touch stream.
     */
    private final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        final IntCallback listener;

        private final GestureDetector gestureDetector;

        /**
         * The recycleView parameter is not used. Hit-testing goes through the activity's
         * recyclerView field, which holds the list this listener is attached to.
         */
        public RecyclerTouchListener(Context context, RecyclerView recycleView, IntCallback listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Finds the row under the tap point; a tap in empty space gives null and no
                    // callback.
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());

                    if (childView != null && RecyclerTouchListener.this.listener != null) {
                        // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a
                        // row being removed, and that value is passed on unchanged.
                        RecyclerTouchListener.this.listener.onValue(recyclerView.getChildAdapterPosition(childView));
                    }
                    return true;
                }
            });
        }

        /**
         * Only feeds events to the gesture detector. Returning false keeps the touch with the
         * RecyclerView, so scrolling still works and onTouchEvent is never needed.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            gestureDetector.onTouchEvent(e);
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
    }

    /**
     * Rebuilds the whole drawer from preferences. It is called from onResume and after each star
     * refresh, so everything here must tolerate repeated calls. Failures are logged through
     * ErrorLogTask and do not reach the caller.
     */
    public final void setupNavigationDrawer() {

        try {
            if ((findViewById(R.id.mDrawerLayout)) != null) {
                drawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);

                // The toggle and its drawer listener are added only once. syncState still runs on
                // every call so the hamburger icon matches the drawer's current open state.
                if (drawerToggle == null) {
                    drawerToggle = new ActionBarDrawerToggle(
                            this,
                            drawerLayout,
                            toolbar

                    );

                    drawerLayout.addDrawerListener(drawerToggle);
                }
                drawerToggle.syncState();

                // Resolves colorPrimaryDark from the current theme and paints the drawer's status
                // bar area with it.
                final TypedValue colorTypedValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, colorTypedValue, true);
                final int themeColor = colorTypedValue.data;
                drawerLayout.setStatusBarBackgroundColor(themeColor);
            }

            // Runs even when the layout has no DrawerLayout, because the list and header views are
            // looked up independently.
            setupRecyclerDrawer();

            pictureView = (ImageView) findViewById(R.id.mImageView_PictureMain);

            TextView nickTextView = (TextView) findViewById(R.id.Drawer_TextView_Name);
            TextView starsTextView = (TextView) findViewById(R.id.Drawer_TextView_Num_Estrellas);

            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            nickTextView.setTypeface(typeface);
            starsTextView.setTypeface(typeface);

            // Decodes the profile photo off the main thread; the result is set on pictureView in
            // the task's onPostExecute.
            new LoadPhotoTask().execute();

            nickTextView.setText(preferences.getString(this.getResources().getString(R.string.PERFIL_USUARIO_NICK), ""));
            // Fills the stored star count into the numero format, defaulting to 0 when no count
            // has been saved yet.
            starsTextView.setText(String.format(this.getResources().getString(R.string.numero), preferences.getLong(this.getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)));

            IconicsDrawable estrella = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star).color(ContextCompat.getColor(this, R.color.accent));
            ((ImageView) findViewById(R.id.Drawer_ImageView_estrella)).setImageDrawable(estrella);

            IconicsDrawable es_premium;

            // The badge icon is always shown. Premium users get the accent colour; everyone else
            // gets the translucent white variant.
            if (preferences.getBoolean(this.getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                es_premium = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_verified_user).color(ContextCompat.getColor(this, R.color.accent));
            } else {
                es_premium = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_verified_user).color(ContextCompat.getColor(this, R.color.white_transparente));
            }

            ((ImageView) findViewById(R.id.Drawer_ImageView_Premium)).setImageDrawable(es_premium);

            IconicsDrawable tiene_coche;
            IconicsDrawable tiene_moto;
            IconicsDrawable tiene_casa;

            // The car, motorbike and home badges are refreshed only for PERSONA or PAREJA profile
            // types. A missing type defaults to 1, and for other types those image views keep
            // whatever they already show.
            if (preferences.getInt(this.getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == this.getResources().getInteger(R.integer.PERSONA) || preferences.getInt(this.getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == this.getResources().getInteger(R.integer.PAREJA)) {

                if (preferences.getBoolean(this.getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), false)) {
                    tiene_coche = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(this, R.color.accent));
                } else {
                    tiene_coche = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(this, R.color.white_transparente));
                }

                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Coche)).setImageDrawable(tiene_coche);

                if (preferences.getBoolean(this.getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), false)) {
                    tiene_moto = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(this, R.color.accent));
                } else {
                    tiene_moto = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(this, R.color.white_transparente));
                }

                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Moto)).setImageDrawable(tiene_moto);

                if (preferences.getBoolean(this.getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), false)) {
                    tiene_casa = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(this, R.color.accent));
                } else {
                    tiene_casa = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(this, R.color.white_transparente));
                }

                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Casa)).setImageDrawable(tiene_casa);

            }

        } catch (Exception mEx) {
            // The log pair's first element is empty, so this entry is not tied to a user token.
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en setupNavigationDrawer de Activity_Mi_Perfil: " + mEx));
        }
    }

    /**
     * Re-reads the user's star count from the profiles API and caches it in preferences, then
     * redraws the drawer with the new count.
     */
    private final class FetchStarsTask extends AsyncTask<Void, Void, Void> {

        private PerfilApi apiClient;

        /**
         * Builds a new API client on each run and calls getMainProfile with the stored social auth
         * token. Network or parsing errors are swallowed, and the cached count is left as it was.
         */
        private Void fetchStars() {

            // Create the profiles API client
            apiClient = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                    .setRootUrl("https://profiles-backend.example/_ah/api/")
                    .build();

            try {

                Profile profile = apiClient.getMainProfile(preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")).execute();

                // If the response has no estrellas, the comparison below unboxes null and throws,
                // and the catch swallows that too.
                Long stars = profile.estrellas;

                // Writes only when the value differs. For example, with 12 cached and 15 returned,
                // 15 is stored; with 15 returned again, nothing is written.
                if (stars != preferences.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), stars);
                    editor.apply();
                }

            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return fetchStars();
        }

        /**
         * Runs on the main thread whether or not the fetch succeeded, so the drawer is rebuilt
         * either way.
         */
        @Override
        protected void onPostExecute(Void result) {
            setupNavigationDrawer();
        }
    }

    /**
     * Loads the locally saved main profile photo for the drawer header.
     */
    private final class LoadPhotoTask extends AsyncTask<Void, Void, Bitmap> {

        private Bitmap loadPhoto() {

            Bitmap profilePicture = null;
            try {
                String token = preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");

                // Index 0 selects the main photo file name derived from the token.
                String imageID = AppUtils.getProfilePhotoFileName(token, 0);

                // The photo is looked for in the app's external Pictures directory;
                // getExternalFilesDir can return null when that storage is unavailable, and the
                // exception from the next step is then swallowed.
                File photoPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                File file = new File(photoPath, imageID);
                if (file.exists()) {

                    // Decodes with sampling to the profile photo dimension in both directions, so
                    // a large file is not loaded at full size.
                    profilePicture = AppUtils.decodeSampledBitmap(file.getPath(), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles));

                }
            } catch (Exception e) {

            }

            // Null means no file or a decoding failure, and onPostExecute falls back to a
            // placeholder.
            return profilePicture;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return loadPhoto();
        }

        /**
         * Runs on the main thread and sets either the decoded bitmap or a primary_light
         * placeholder on the drawer's picture view.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // This view is never added to the layout. It only builds the drawable, which is then
            // copied to pictureView.
            AppCompatImageView appCompatImageView = new AppCompatImageView(getApplicationContext());
            appCompatImageView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles)));

            if (bitmap != null) {
                appCompatImageView.setImageBitmap(bitmap);
                appCompatImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                appCompatImageView.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), ContextCompat.getColor(getApplicationContext(), R.color.primary_light)));
            }

            // Only the drawable moves across, so the CENTER_CROP scale type and size given to the
            // temporary view do not apply to pictureView.
            pictureView.setImageDrawable(appCompatImageView.getDrawable());
        }
    }

    /**
     * Forwards rotation and other configuration changes so the drawer toggle can update its
     * indicator.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Sets up the pager and ads when online; otherwise it redirects. Exceptions are logged and
     * leave the screen only partly built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            // The transition is requested before super.onCreate and only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }

            super.onCreate(savedInstanceState);

            // With no network, preferences is never assigned and the no-connection screen replaces
            // this one.
            if (AppUtils.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                preferences = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);

                setContentView(R.layout.layout_mi_perfil);

                toolbar = (Toolbar) findViewById(R.id.mToolbar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

                // The Up arrow is hidden on large screens, where the drawer item callback also
                // leaves the drawer open.
                getSupportActionBar().setDisplayHomeAsUpEnabled(!AppUtils.isLargeScreen(this));

                getSupportActionBar();

                ViewPager mViewPager = (ViewPager) findViewById(R.id.Layout_mi_perfil_ViewPager);

                TabsPagerAdapter mTabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());

                // Tab order is photos, data, stars; the icon calls below address the tabs by those
                // positions.
                mTabsPagerAdapter.addFragment(new PhotosFragment(), getResources().getString(R.string.ACTIVITY_MI_PERFIL_TAB_TUS_FOTOS));

                // Picks the data tab by profile type: 1 personal, 2 group, 3 partner, with a
                // missing value treated as 1. Any other value adds no data tab, leaving two tabs.
                switch (preferences.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1)) {

                    case 1:
                        mTabsPagerAdapter.addFragment(new PersonalDataFragment(), getResources().getString(R.string.ACTIVITY_MI_PERFIL_TAB_TUS_DATOS));
                        break;
                    case 2:
                        mTabsPagerAdapter.addFragment(new GroupDataFragment(), getResources().getString(R.string.ACTIVITY_MI_PERFIL_TAB_TUS_DATOS));
                        break;
                    case 3:
                        mTabsPagerAdapter.addFragment(new PartnerDataFragment(), getResources().getString(R.string.ACTIVITY_MI_PERFIL_TAB_TUS_DATOS));
                        break;
                }

                // The stars tab is added last, so with three tabs it sits at position 2.
                mTabsPagerAdapter.addFragment(new AchievementsFragment(), getResources().getString(R.string.ACTIVITY_MI_PERFIL_TAB_TUS_ESTRELLAS));

                mViewPager.setAdapter(mTabsPagerAdapter);

                TabLayout mTabLayout = (TabLayout) findViewById(R.id.Layout_mi_perfil_TabLayout);
                mTabLayout.setupWithViewPager(mViewPager);

                // These three calls expect three tabs, which holds only when the profile type is
                // 1, 2 or 3.
                mTabLayout.getTabAt(0).setIcon(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_camera_alt).color(ContextCompat.getColor(getApplicationContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));
                mTabLayout.getTabAt(1).setIcon(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_face).color(ContextCompat.getColor(getApplicationContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));
                mTabLayout.getTabAt(2).setIcon(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_timeline).color(ContextCompat.getColor(getApplicationContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));

                try {

                    //Set up AdMob
                    AdView adView = (AdView) findViewById(R.id.Layout_mi_perfil_adView);

                    // Ads are loaded only for non-premium users and only if the layout has an
                    // AdView.
                    if (!preferences.getBoolean(this.getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                        if (adView != null) {
                            // The AdMob application id is resolved through AppUtils from the
                            // admob_id_aplicacion resource.
                            MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(Activity_Mi_Perfil.this, getResources().getString(R.string.admob_id_aplicacion)));

                            int genero;
                            // A stored sex of 3 maps to AdRequest.GENDER_UNKNOWN. Any other value
                            // is passed through as the gender code, so a stored 2 becomes 2, which
                            // is AdRequest.GENDER_FEMALE. A missing value defaults to 1, which is
                            // GENDER_MALE.
                            if (Long.valueOf(preferences.getLong(this.getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue() == 3) {
                                genero = AdRequest.GENDER_UNKNOWN;
                            } else {
                                genero = Long.valueOf(preferences.getLong(this.getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue();
                            }

                            // Tags the request as not child-directed, then loads it. The listener
                            // callbacks below are empty, so load results have no effect.
                            AdRequest adRequest = new AdRequest.Builder().setGender(genero).tagForChildDirectedTreatment(false).build();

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
                        if (adView != null) {
                            // Premium users get a zero-by-zero size, which collapses the ad slot
                            // in place.
                            adView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                        }
                    }

                } catch (Exception e) {

                    new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en setup_admob en Activity_Mi_Perfil " + e));

                }

            } else {

                // Si no hay conexion a internet
                Intent intent = new Intent(this, Activity_Sin_Conexion.class);
                // CLEAR_TOP removes any activities above an existing no-connection screen before
                // it is shown, and finish drops this screen from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        } catch (Exception e) {

            // The outer catch also covers failures from setContentView and the tab setup.
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en onCreate de Activity_Mi_Perfil: " + e));

        }
    }

    /**
     * Plays the notification sound for a new private message and stops the broadcast there.
     */
    private final class MessageSoundReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // MediaPlayer.create returns null when the sound cannot be prepared, and then no
                // sound is played.
                MediaPlayer mp_new_msg = MediaPlayer.create(getApplicationContext(), R.raw.notification);

                if (mp_new_msg != null) {
                    // Each player frees itself when playback ends, so overlapping notifications do
                    // not leak players.
                    mp_new_msg.setOnCompletionListener(MediaPlayer::release);
                    mp_new_msg.start();
                }
                // Works only on an ordered broadcast. It keeps receivers of lower priority than
                // the 2 set in onResume from also handling the event.
                abortBroadcast();
            } catch (Exception e) {

                new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onReceive de MyReceiver: " + e));
            }
        }
    }

    /**
     * Handles an accepted request: plays the sound, shows a toast, refreshes stars and consumes
     * the broadcast.
     */
    private final class FriendAcceptedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                MediaPlayer mp_te_quiere_conocer = MediaPlayer.create(getApplication(), R.raw.notification);

                if (mp_te_quiere_conocer != null) {
                    mp_te_quiere_conocer.setOnCompletionListener(MediaPlayer::release);
                    mp_te_quiere_conocer.start();
                }

                Bundle extras = intent.getExtras();

                // Reads the token-named extra of the incoming intent and uses it as the first
                // format argument of the toast. A missing extras bundle throws, and the error is
                // logged.
                String socialAuthToken = extras.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));

                // The second format argument is the LOGRO_PETICION_ACEPTADA integer resource.
                String toast = String.format(getResources().getString(R.string.SOLICITUD_ACEPTADA), socialAuthToken, getResources().getInteger(R.integer.LOGRO_PETICION_ACEPTADA));

                Toast.makeText(getApplication(), toast, Toast.LENGTH_LONG).show();

                // Started after the toast, so the drawer count updates once the background fetch
                // returns.
                new FetchStarsTask().execute();

                abortBroadcast();

            } catch (Exception e) {

                new AppUtils.ErrorLogTask().execute(new Pair("",
                        "Exception en MyReceiver en Activity_Mi_perfil: " + e));
            }
        }
    }

    /**
     * Handles an incoming request: plays the sound, refreshes stars, then shows a toast built with
     * the LOGRO_PETICION_RECIBIDA integer.
     */
    private final class TeQuiereConocerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                MediaPlayer mp_te_quiere_conocer = MediaPlayer.create(getApplicationContext(), R.raw.notification);

                if (mp_te_quiere_conocer != null) {
                    mp_te_quiere_conocer.setOnCompletionListener(MediaPlayer::release);
                    mp_te_quiere_conocer.start();
                }

                // Started before the extras are read, so the star refresh still happens if
                // building the toast fails.
                new FetchStarsTask().execute();

                Bundle extras = intent.getExtras();

                String socialAuthToken = extras.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));

                String toast = String.format(getResources().getString(R.string.TE_QUIERE_CONOCER), socialAuthToken, getResources().getInteger(R.integer.LOGRO_PETICION_RECIBIDA));

                Toast.makeText(getApplication(), toast, Toast.LENGTH_LONG).show();

                abortBroadcast();

            } catch (Exception e) {

                new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onReceive de MyReceiver: " + e));
            }
        }
    }

    /**
     * Stores a general chat message while this screen is in front. It plays no sound and shows no
     * toast.
     */
    private final class ChatMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                Bundle extras = intent.getExtras();

                String quien_lo_dijo = extras.getString("quien_lo_dijo");
                // The timestamp is the moment of receipt on this device, not a time carried in the
                // intent.
                Long cuando = Calendar.getInstance().getTimeInMillis();
                String que_dijo = extras.getString("que_dijo");
                String nick_de_quien_lo_dijo = extras.getString("nick_de_quien_lo_dijo");

                // Sender id, text, time and sender nick are saved in that order. Extras missing
                // from the intent arrive as null.
                AppUtils.saveChatMessage(getApplicationContext(), quien_lo_dijo, que_dijo, cuando, nick_de_quien_lo_dijo);

                abortBroadcast();

            } catch (Exception e) {

                new AppUtils.ErrorLogTask().execute(new Pair("",
                        "Exception en MyReceiver_new_message_chat_general de Activity_de_mi_perfil: " + e));
            }

        }
    }

    /**
     * Back always goes to the main screen and clears activities above it, instead of returning to
     * whatever screen was previous.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Activity_Principal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Handles a report notice: plays the sound, shows the DENUNCIADO toast and refreshes stars.
     */
    private final class DenunciaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                MediaPlayer mp_denuncia = MediaPlayer.create(getApplication(), R.raw.notification);

                if (mp_denuncia != null) {
                    mp_denuncia.setOnCompletionListener(MediaPlayer::release);
                    mp_denuncia.start();
                }

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.DENUNCIADO), Toast.LENGTH_LONG).show();

                // The refresh redraws the drawer, so any change to the star count becomes visible.
                new FetchStarsTask().execute();

                abortBroadcast();

            } catch (Exception e) {

                new AppUtils.ErrorLogTask().execute(new Pair("",
                        "Exception en MyReceiver_new_message_chat_general de Activity_Principal: " + e));
            }
        }
    }

    /**
     * Refreshes the drawer, then registers the receivers only for a signed-in user. With an empty
     * token the activity finishes instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {

            // Runs before the token check, so the drawer is refreshed even when the activity is
            // about to finish.
            setupNavigationDrawer();

            // An empty or missing token counts as signed out.
            if (!preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()) {

                IntentFilter friendFilter = new IntentFilter(getResources().getString(R.string.GOT_FRIEND));
                // Each filter gets priority 2, so when this screen is in front it handles these
                // ordered broadcasts ahead of lower-priority receivers, and its abortBroadcast
                // calls stop them.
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

                IntentFilter denunciaFilter = new IntentFilter(getResources().getString(R.string.GOT_DENUNCIA));
                denunciaFilter.setPriority(2);
                AppUtils.registerAppReceiver(this, denunciaReceiver, denunciaFilter);

                // Shared flag set only after all five registrations succeed, and cleared again in
                // onPause.
                AppState.isActivityVisible = true;
            } else {
                // No receivers are registered on this path, so the unregister calls in the
                // following onPause throw, and its catch absorbs that.
                finish();
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onResume en Activity_Mi_Perfil " + e));
        }
    }

    /**
     * Undoes the onResume registrations so no receiver outlives the visible screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // If one unregister throws, the later ones and the visibility reset are skipped,
            // because they share a single try block.
            unregisterReceiver(messageReceiver);
            unregisterReceiver(requestReceiver);
            unregisterReceiver(friendReceiver);
            unregisterReceiver(denunciaReceiver);
            unregisterReceiver(chatReceiver);
            // Cleared only after every unregister call has succeeded.
            AppState.isActivityVisible = false;
        } catch (Exception e) {

        }
    }
}
