/*
 * Builds and refreshes the side drawer that several screens share. setup finds the screen's
 * DrawerLayout and drawer RecyclerView, hooks the toolbar toggle and fills one row per icon with
 * the titles from the string array. It routes single taps through RowTapListener to the caller's
 * IntCallback, and is meant to run once. setupHeader rereads the user's profile preferences on
 * each call and repaints photo, nick, star count and status icons, with the photo decoded off the
 * main thread by PhotoLoadTask. The toggle built in setup is kept so onConfigurationChanged can
 * forward configuration changes to it, and both setup methods log failures instead of throwing.
 */
package com.jalveza.datingapp.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveza.datingapp.Classes.DrawerItem;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.adapters.DrawerAdapter;
import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.util.ArrayList;

/**
 * El drawer de Activity_Principal, Activity_Chat_General y Activity_Chat: el toggle de la toolbar y las filas de
 * R.array.nav_drawer_items (setup, una vez en onCreate; un toque en una fila llama al callback de la pantalla) y la
 * cabecera con mi foto, nick, estrellas, premium y coche/moto/casa (setupHeader, en onResume y tras releer las
 * estrellas).
 */
final class NavigationDrawer {

    /**
     * Iconos de las filas, en el orden de R.array.nav_drawer_items
     */
    private static final GoogleMaterial.Icon[] ICONOS = {
            GoogleMaterial.Icon.gmd_track_changes, GoogleMaterial.Icon.gmd_tune, GoogleMaterial.Icon.gmd_email,
            GoogleMaterial.Icon.gmd_perm_identity, GoogleMaterial.Icon.gmd_star_border, GoogleMaterial.Icon.gmd_attach_money,
            GoogleMaterial.Icon.gmd_forum, GoogleMaterial.Icon.gmd_whatshot, GoogleMaterial.Icon.gmd_help_outline,
            GoogleMaterial.Icon.gmd_settings, GoogleMaterial.Icon.gmd_thumbs_up_down, GoogleMaterial.Icon.gmd_power_settings_new};

    /**
     * Screen that owns the drawer; every view lookup, resource read and preference read goes
     * through it.
     */
    private final AppCompatActivity activity;
    /**
     * Simple class name of the screen, used only to tell in the error log messages which screen
     * failed.
     */
    private final String pantalla;
    /**
     * Stays null until setup finds a DrawerLayout, which is why onConfigurationChanged checks it.
     */
    private ActionBarDrawerToggle drawerToggle;

    NavigationDrawer(AppCompatActivity activity) {
        this.activity = activity;
        this.pantalla = activity.getClass().getSimpleName();
    }

    /**
     * El toggle de la toolbar y las filas del drawer; devuelve el DrawerLayout de la pantalla
     */
    DrawerLayout setup(Toolbar toolbar, IntCallback callback) {
        // Declared outside the try so the method can still return whatever was found, or null,
        // when a later step throws.
        DrawerLayout drawerLayout = null;
        try {
            drawerLayout = (DrawerLayout) activity.findViewById(R.id.mDrawerLayout);
            // A screen without R.id.mDrawerLayout still gets its drawer rows; it just has no
            // toggle, and the method returns null.
            if (drawerLayout != null) {
                drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar);
                drawerLayout.addDrawerListener(drawerToggle);
                // syncState makes the toolbar icon match the drawer's current open or closed state
                // right after the listener is attached.
                drawerToggle.syncState();
                TypedValue colorPrimaryDark = new TypedValue();
                activity.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, colorPrimaryDark, true);
                // Resolving the theme attribute puts the theme's dark primary colour into data,
                // which becomes the status bar background behind the drawer.
                drawerLayout.setStatusBarBackgroundColor(colorPrimaryDark.data);
            }

            RecyclerView drawerRecycler = (RecyclerView) activity.findViewById(R.id.recyclerViewDrawer);
            drawerRecycler.setLayoutManager(new LinearLayoutManager(activity));

            ArrayList<DrawerItem> titulos = new ArrayList<>();
            // The loop below is driven by ICONOS, so this array needs at least as many entries as
            // there are icons. Extra strings get no row, and a shorter array throws inside the
            // try, ending setup before the adapter is set.
            String[] items = activity.getResources().getStringArray(R.array.nav_drawer_items);
            for (int i = 0; i < ICONOS.length; i++) {
                titulos.add(new DrawerItem(new IconicsDrawable(activity).icon(ICONOS[i]).color(ContextCompat.getColor(activity, R.color.white)), items[i]));
            }

            drawerRecycler.setAdapter(new DrawerAdapter(titulos));
            // The 144 dp minimum is converted to pixels for this device's density before being
            // applied.
            drawerRecycler.setMinimumHeight(AppUtils.dpToPx(144, activity));
            drawerRecycler.setHasFixedSize(true);
            // A tap reports the adapter position of the row, which matches the index in ICONOS and
            // in the title array because rows are added in that order.
            drawerRecycler.addOnItemTouchListener(new RowTapListener(activity, drawerRecycler, callback));

            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
            // Posted so it runs after the RecyclerView has laid out its children; before that,
            // getChildCount would be zero. Only the rows that are children at that moment get the
            // Roboto Light font.
            drawerRecycler.post(() -> {
                for (int i = 0; i < drawerRecycler.getChildCount(); i++) {
                    TextView textView = (TextView) drawerRecycler.getChildAt(i).findViewById(R.id.Drawer_item_TextView_title);
                    textView.setTypeface(tf);
                }
            });
        } catch (Exception e) {
            // The pair's first element is left empty here; the message names the method and the
            // screen.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en NavigationDrawer.setup de " + pantalla + ": " + e));
        }
        return drawerLayout;
    }

    /**
     * Has to be called from the screen's own onConfigurationChanged, and does nothing when setup
     * found no DrawerLayout.
     */
    void onConfigurationChanged() {
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(activity.getResources().getConfiguration());
    }

    /**
     * Cabecera del drawer: foto, nick, estrellas, premium y, para personas y parejas, coche/moto/casa
     */
    void setupHeader() {
        // Every call rereads the preferences, so running it again after the stars are updated
        // shows the new count. Any missing view or resource ends the update at that point and is
        // logged.
        try {
            SharedPreferences prefs = activity.getSharedPreferences(activity.getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
            ImageView profilePicture = (ImageView) activity.findViewById(R.id.mImageView_PictureMain);
            TextView name = (TextView) activity.findViewById(R.id.Drawer_TextView_Name);
            TextView estrellas = (TextView) activity.findViewById(R.id.Drawer_TextView_Num_Estrellas);

            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
            name.setTypeface(tf);
            estrellas.setTypeface(tf);

            // The photo is loaded in the background from the file named for this token and photo
            // 0; with no stored token, the empty string is passed on as is.
            new PhotoLoadTask(profilePicture).execute(prefs.getString(activity.getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""));

            name.setText(prefs.getString(activity.getResources().getString(R.string.PERFIL_USUARIO_NICK), ""));
            // Stars default to 0 when the preference was never written, and are formatted with the
            // R.string.numero pattern.
            estrellas.setText(String.format(activity.getResources().getString(R.string.numero), prefs.getLong(activity.getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)));

            ((ImageView) activity.findViewById(R.id.Drawer_ImageView_estrella)).setImageDrawable(new IconicsDrawable(activity).icon(GoogleMaterial.Icon.gmd_star).color(ContextCompat.getColor(activity, R.color.accent)));
            ((ImageView) activity.findViewById(R.id.Drawer_ImageView_Premium)).setImageDrawable(icono(prefs, GoogleMaterial.Icon.gmd_verified_user, R.string.PERFIL_USUARIO_ES_PREMIUM));

            // Profile type defaults to 1 when unset. Only the PERSONA and PAREJA types get the
            // car, motorbike and home icons; for any other type those three views keep what the
            // layout gave them.
            int tipo = prefs.getInt(activity.getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1);
            if (tipo == activity.getResources().getInteger(R.integer.PERSONA) || tipo == activity.getResources().getInteger(R.integer.PAREJA)) {
                ((ImageView) activity.findViewById(R.id.Drawer_ImageView_Tienes_Coche)).setImageDrawable(icono(prefs, GoogleMaterial.Icon.gmd_directions_car, R.string.PERFIL_USUARIO_TIENE_COCHE));
                ((ImageView) activity.findViewById(R.id.Drawer_ImageView_Tienes_Moto)).setImageDrawable(icono(prefs, GoogleMaterial.Icon.gmd_motorcycle, R.string.PERFIL_USUARIO_TIENE_MOTO));
                ((ImageView) activity.findViewById(R.id.Drawer_ImageView_Tienes_Casa)).setImageDrawable(icono(prefs, GoogleMaterial.Icon.gmd_home, R.string.PERFIL_USUARIO_TIENE_CASA));
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en NavigationDrawer.setupHeader de " + pantalla + ": " + e));
        }
    }

    /**
     * Icono de la cabecera en color de acento si la preferencia está a true, si no medio transparente
     */
    private IconicsDrawable icono(SharedPreferences prefs, GoogleMaterial.Icon icono, int preferencia) {
        // A missing preference counts as false, so a flag that was never stored shows the
        // semi-transparent white.
        int color = prefs.getBoolean(activity.getResources().getString(preferencia), false) ? R.color.accent : R.color.white_transparente;
        return new IconicsDrawable(activity).icon(icono).color(ContextCompat.getColor(activity, color));
    }

    /**
     * Foto principal de la cabecera (archivo local de la foto 0 del token dado)
     */
    private final class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Header ImageView that receives the photo or the placeholder once decoding finishes.
         */
        private final ImageView profilePicture;

        PhotoLoadTask(ImageView profilePicture) {
            this.profilePicture = profilePicture;
        }

        @Override
        protected Bitmap doInBackground(String... tokens) {
            try {
                // Runs on a background thread. The file is looked up in the app's external
                // pictures folder, under the name AppUtils builds for token tokens[0] and photo
                // index 0.
                File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), AppUtils.getProfilePhotoFileName(tokens[0], 0));
                if (file.exists()) {
                    // The profile-photo dimension is passed as both requested width and height, so
                    // the bitmap is decoded near the size it is shown at.
                    int tam = activity.getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles);
                    return AppUtils.decodeSampledBitmap(file.getPath(), tam, tam);
                }
            } catch (Exception ignored) {
            }
            // A missing file or any decode exception ends here with null, which onPostExecute
            // turns into the placeholder.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap foto) {
            if (foto != null) {
                profilePicture.setImageBitmap(foto);
            } else {
                // Without a photo, the header shows the placeholder drawable AppUtils creates in
                // the light primary colour.
                profilePicture.setImageDrawable(AppUtils.createPlaceholderDrawable(activity.getApplicationContext(), ContextCompat.getColor(activity.getApplicationContext(), R.color.primary_light)));
            }
        }
    }
}
