/*
 * Runs the purchase screen. It binds to the Play in-app billing service, loads store prices for
 * three star packs and two premium subscriptions into radio buttons, and starts a buy flow for the
 * checked radio button when a confirm image is tapped. onActivityResult accepts a purchase only if
 * it carries the nonce generated just before the request, and then queues background tasks that
 * record the purchase, store achievements, add stars locally and on the server, and mark
 * subscribers premium. The profile SharedPreferences (token, stars, premium flag), the
 * billingService field and the nonce field are the state shared between these steps. A navigation
 * drawer showing a profile summary is rebuilt on each onResume and after each profile sync, while
 * five receivers active between onResume and onPause react to app broadcasts.
 */
package com.jalveza.datingapp.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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
import android.os.IBinder;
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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.app.backend.endpoints.achievement.AchievementApi;
import com.calnonex.model.achievement.Achievement;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.backend.api.client.purchase.PurchaseApi;
import com.backend.api.client.purchase.model.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.Classes.DrawerItem;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.adapters.DrawerAdapter;
import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI work runs on the main thread in onCreate, the click listeners and onActivityResult; network
 * and billing queries run in the inner AsyncTask subclasses. Their failures are passed to
 * AppUtils.ErrorLogTask as a pair of the user token, or EMPTY, and a message.
 */
public class Activity_Compras
        extends AppCompatActivity
{
    /**
     * Star pack product ids are queried as type inapp in getSkuDetails and getBuyIntent, and
     * matched against the productId field of returned JSON. A price or purchase for any other id
     * is ignored by the branches below.
     */
    private final static String STAR_PRODUCT_10 = "comprar_10_estrellas";
    private final static String STAR_PRODUCT_20 = "comprar_20_estrellas";
    private final static String STAR_PRODUCT_40 = "comprar_40_estrellas";
    /**
     * Subscription ids are queried as type subs. getStarsForProduct maps each one to a gift star
     * amount, and onActivityResult compares against them to pick OneYearSubscriptionTask or
     * HalfYearSubscriptionTask.
     */
    private final static String SUBSCRIPTION_PRODUCT_ONE_YEAR = "suscribir_1_anyo_premium_x_18_euros";
    private final static String SUBSCRIPTION_PRODUCT_HALF_YEAR = "suscribir_6_meses_premium_x_10_euros_corregido";
    private final static int BUY_INTENT_REQUEST_CODE = 1; // It is the request code (any number) used for who call the intent
    /**
     * onActivityResult sends results with this code to its subscription branch, so the value must
     * differ from BUY_INTENT_REQUEST_CODE.
     */
    private final static int SUBSCRIBE_INTENT_REQUEST_CODE = 2;
    /**
     * Used as the default when the token is missing from prefs, and as the token half of error-log
     * pairs when no token is read.
     */
    private final static String EMPTY = "";
    private final static String FONT_ROBOTO_LIGHT = "fonts/Roboto-Light.ttf";
    private final static String FONT_ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";
    /**
     * Root URL shared by every PerfilApi, PurchaseApi and AchievementApi client built in the tasks
     * below.
     */
    private final static String API_URL = "https://backend.example/_ah/api/";
    /**
     * Developer payload of the buy flow in progress. generateNonce overwrites it right before each
     * getBuyIntent call, and onActivityResult accepts a purchase only when its developerPayload
     * equals it. Starting a second flow before the first returns replaces the value the first
     * result is checked against.
     */
    private String nonce;
    private TextView buyStarsText;
    private TextView subscribeText;
    private TextView subscribeAdvantagesText;
    private TextView buyAdvantagesText;
    /**
     * PricesLoadTask replaces the text of these radio buttons with formatted prices once SKU
     * details arrive. onCreate disables the two subscription buttons for premium users.
     */
    private RadioButton radio10Stars;
    private RadioButton radio20Stars;
    private RadioButton radio40Stars;
    private RadioButton radioOneYear;
    private RadioButton radioHalfYear;
    /**
     * Image views that act as confirm buttons. Both get the same done icon, and each reads the
     * checked button of its own RadioGroup when tapped.
     */
    private AppCompatImageView buyButton;
    private AppCompatImageView subscribeButton;
    /**
     * PricesLoadTask shows this while prices load and hides it again in its finally block. Both
     * places check it for null first.
     */
    private ProgressBar progressBar;
    /**
     * Remote billing interface. It is null until billingConnection.onServiceConnected runs and
     * again after onServiceDisconnected. PricesLoadTask polls it, the subscription clicks test it,
     * and onDestroy unbinds only while it is set.
     */
    private IInAppBillingService billingService;
    /**
     * Profile preferences file, opened in onCreate only after the network check passes. The tasks
     * and receivers read the user token, star count and premium flag from it.
     */
    private SharedPreferences prefs;
    private Toolbar toolbar;
    /**
     * Created on the first setupNavigationDrawer call that finds a DrawerLayout and then kept, so
     * later drawer setups do not add a second listener to drawerLayout.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Stays null until setupDrawerItems first runs; setupDrawerItems reads that null as its
     * first-time flag before assigning the view.
     */
    private RecyclerView drawerRecycler;
    private ImageView pictureImage;
    /**
     * Package-private; the drawer item callback reads it to close the drawers after navigating on
     * small screens.
     */
    DrawerLayout drawerLayout;

    /**
     * Each receiver is created once as a final field, so onResume registers and onPause
     * unregisters the same instances; unregisterReceiver needs the object that was registered.
     */
    private final BroadcastReceiver messageReceiver = new MessageReceiver();

    private final BroadcastReceiver interestReceiver = new InterestReceiver();

    private final BroadcastReceiver requestAcceptedReceiver = new RequestAcceptedReceiver();

    private final BroadcastReceiver chatMessageReceiver = new ChatMessageReceiver();

    private final BroadcastReceiver reportReceiver = new ReportReceiver();

    /**
     * Maps a product id to a star count taken from integer resources: the star packs to their
     * purchase amounts and the subscriptions to their gift amounts. An unknown id leaves the
     * result at 0. A null id throws in equals, which is logged, and 0 is returned as well. Both
     * purchase branches of onActivityResult pass the result to StarsUpdateTask, and the star
     * branch also passes it to StarsPurchaseTask.
     */
    private Long getStarsForProduct(String productID)
    {
        Long result = 0L;
        try
        {
            if (productID.equals(STAR_PRODUCT_10))
            {
                result = (long) getResources().getInteger(R.integer.LOGRO_COMPRA_10_ESTRELLAS);
            }
            else if (productID.equals(STAR_PRODUCT_20))
            {
                result = (long) getResources().getInteger(R.integer.LOGRO_COMPRA_20_ESTRELLAS);
            }
            else if (productID.equals(STAR_PRODUCT_40))
            {
                result = (long) getResources().getInteger(R.integer.LOGRO_COMPRA_40_ESTRELLAS);
            }
            else if (productID.equals(SUBSCRIPTION_PRODUCT_ONE_YEAR))
            {
                // Subscription ids return the gift amount from the LOGRO_REGALO resources, so a
                // subscription also adds stars.
                result = (long) getResources().getInteger(R.integer.LOGRO_REGALO_SUSCRIPCION_1_ANYO);
            }
            else if (productID.equals(SUBSCRIPTION_PRODUCT_HALF_YEAR))
            {
                result = (long) getResources().getInteger(R.integer.LOGRO_REGALO_SUSCRIPCION_MEDIO_ANYO);
            }
        }
        catch (Exception e)
        {
            // The log call reads prefs, so this method relies on onCreate having assigned it.
            new AppUtils.ErrorLogTask()
                    .execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                   "Exception en estrellas_compradas en Activity_Compras: " + e));
        }

        return result;
    }

    /**
     * Rebuilds the drawer header from prefs: name, star count, premium badge and, for person or
     * couple profiles, car, motorcycle and home badges. Each badge is coloured accent when its
     * flag is true and translucent white otherwise. It runs from onResume, after every
     * ProfileSyncTask and right after a purchase, so every step must be safe to repeat. The first
     * exception stops the remaining steps and is logged.
     */
    private void setupNavigationDrawer()
    {
        try
        {
            // When the layout has no DrawerLayout, the toggle and status bar colour are skipped
            // but the items and header are still filled.
            if (findViewById(R.id.mDrawerLayout) != null)
            {
                drawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);
                // The null check keeps repeated calls from creating another toggle and adding it
                // to drawerLayout as a second listener.
                if (drawerToggle == null) {
                    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar);
                    drawerLayout.addDrawerListener(drawerToggle);
                }
                // syncState runs on every call, not only after creation, so the toggle icon
                // matches the drawer's current open or closed state.
                drawerToggle.syncState();
                TypedValue typedValue = new TypedValue();
                // Resolves colorPrimaryDark from the current theme. With resolveRefs set to true,
                // typedValue.data holds the final colour that the status bar background receives.
                getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, typedValue, true);
                int color = typedValue.data;
                drawerLayout.setStatusBarBackgroundColor(color);
            }
            setupDrawerItems();

            // pictureImage must be assigned before ProfilePhotoTask starts, because that task's
            // onPostExecute writes into it.
            pictureImage = (ImageView) findViewById(R.id.mImageView_PictureMain);
            TextView nombre = (TextView) findViewById(R.id.Drawer_TextView_Name);
            TextView estrellas = (TextView) findViewById(R.id.Drawer_TextView_Num_Estrellas);
            // The typeface is loaded from assets on every call and applied to the name and star
            // count labels.
            Typeface light = Typeface.createFromAsset(getAssets(), FONT_ROBOTO_LIGHT);
            nombre.setTypeface(light);
            estrellas.setTypeface(light);

            // The photo loads off the main thread; until it arrives, pictureImage keeps its
            // previous drawable.
            new ProfilePhotoTask().execute();

            nombre.setText(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), ""));
            // Formats the stored star count with the numero pattern; 0 is shown when no count has
            // been stored.
            estrellas.setText(String.format(getResources().getString(R.string.numero), prefs.getLong(getResources().getString(R.string
                                                                                                                                      .PERFIL_USUARIO_ESTRELLAS), 0)));
            IconicsDrawable estrellaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star).color(ContextCompat
                                                                                                                  .getColor(this, R.color
                                                                                                                          .accent));
            ((ImageView) findViewById(R.id.Drawer_ImageView_estrella)).setImageDrawable(estrellaIcon);

            IconicsDrawable premiumIcon;
            // The premium flag defaults to false, so a profile that never stored it gets the
            // translucent badge.
            if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false))
            {
                premiumIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_verified_user).color(ContextCompat.getColor(this, R.color
                                                                                                                               .accent));
            }
            else
            {
                premiumIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_verified_user)
                        .color(ContextCompat.getColor(this, R.color.white_transparente));
            }
            ((ImageView) findViewById(R.id.Drawer_ImageView_Premium)).setImageDrawable(premiumIcon);

            IconicsDrawable cocheIcon;
            IconicsDrawable motoIcon;
            IconicsDrawable casaIcon;
            // The profile type defaults to 1 when unset. Only types equal to the PERSONA or PAREJA
            // resources get the car, motorcycle and home badges; for other types those ImageViews
            // keep whatever they showed before.
            if (prefs.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PERSONA)
                    || prefs.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PAREJA))
            {
                if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), false))
                {
                    cocheIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(this, R.color
                                                                                                                                  .accent));
                }
                else
                {
                    cocheIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car)
                            .color(ContextCompat.getColor(this, R.color.white_transparente));
                }
                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Coche)).setImageDrawable(cocheIcon);

                if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), false))
                {
                    motoIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(this, R.color
                                                                                                                             .accent));
                }
                else
                {
                    motoIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle)
                            .color(ContextCompat.getColor(this, R.color.white_transparente));
                }
                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Moto)).setImageDrawable(motoIcon);

                if (prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), false))
                {
                    casaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(this, R.color.accent));
                }
                else
                {
                    casaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home)
                            .color(ContextCompat.getColor(this, R.color.white_transparente));
                }
                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Casa)).setImageDrawable(casaIcon);
            }
        }
        catch (Exception e)
        {
            new AppUtils.ErrorLogTask().execute(new Pair<>(EMPTY, "Exception en setupNavigationDrawer de Activity_Compras: " + e));
        }
    }

    /**
     * Fills the drawer list with twelve entries, each a white icon paired with the string at the
     * same index of nav_drawer_items, so that array needs at least twelve strings. The tapped
     * position goes to AppUtils.navigateToDrawerItem, so reordering these lines changes the
     * position each entry reports. The adapter is replaced on every call, but the touch listener
     * is attached only once.
     */
    private void setupDrawerItems()
    {
        try
        {
            // Must be read before drawerRecycler is assigned on the next line; read afterwards it
            // would always be false.
            boolean primeraVez = drawerRecycler == null;
            drawerRecycler = (RecyclerView) findViewById(R.id.recyclerViewDrawer);
            // A fresh layout manager and, below, a fresh adapter are set on each call; the
            // previous ones are dropped.
            drawerRecycler.setLayoutManager(new LinearLayoutManager(this));
            ArrayList<DrawerItem> drawerItems = new ArrayList<>();
            drawerItems.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_track_changes).color(ContextCompat.getColor(this, R.color
                                                                                                                                            .white)),
                                           getResources().getStringArray(R.array.nav_drawer_items)[0]));

            drawerItems.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_tune).color(ContextCompat.getColor(this, R.color.white)),
                                           getResources().getStringArray(R.array.nav_drawer_items)[1]));
            drawerItems.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_email).color(ContextCompat.getColor(this, R.color.white)),
                                           getResources().getStringArray(R.array.nav_drawer_items)[2]));
            drawerItems.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_perm_identity).color(ContextCompat.getColor(this, R
                    .color.white)), getResources().getStringArray(R.array.nav_drawer_items)[3]));
            drawerItems.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_star_border).color(ContextCompat.getColor(this, R
                    .color.white)), getResources().getStringArray(R.array.nav_drawer_items)[4]));
            drawerItems.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_attach_money).color(ContextCompat.getColor(this, R
                    .color.white)), getResources().getStringArray(R.array.nav_drawer_items)[5]));
            drawerItems.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_forum).color(ContextCompat.getColor(this, R.color.white)),
                                           getResources().getStringArray(R.array.nav_drawer_items)[6]));
            drawerItems.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_whatshot).color(ContextCompat.getColor(this, R.color
                                                                                                                                      .white)),
                                           getResources().getStringArray(R.array.nav_drawer_items)[7]));
            drawerItems.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_help_outline).color(ContextCompat.getColor(this, R
                    .color.white)), getResources().getStringArray(R.array.nav_drawer_items)[8]));
            drawerItems.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_settings).color(ContextCompat.getColor(this, R.color
                                                                                                                                      .white)),
                                           getResources().getStringArray(R.array.nav_drawer_items)[9]));
            drawerItems.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_thumbs_up_down).color(ContextCompat
                                                                                                                            .getColor(this, R.color.white)),
                                           getResources().getStringArray(R.array.nav_drawer_items)[10]));
            drawerItems.add(new DrawerItem(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_power_settings_new).color(ContextCompat
                                                                                                                                .getColor(this, R.color.white)),
                                           getResources().getStringArray(R.array.nav_drawer_items)[11]));
            DrawerAdapter mDrawerAdapter = new DrawerAdapter(drawerItems);
            drawerRecycler.setAdapter(mDrawerAdapter);
            // dpToPx converts 144 dp to pixels for this context's display density, giving the list
            // a minimum height.
            drawerRecycler.setMinimumHeight(AppUtils.dpToPx(144, this));
            drawerRecycler.setHasFixedSize(true);

            // Added only on the first call. addOnItemTouchListener appends to a list, so adding
            // the listener on every onResume would stack listeners, and each tap would navigate
            // once per listener.
            if (primeraVez) drawerRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, drawerRecycler, new IntCallback()
            {
                @Override
                public void onValue(int position)
                {
                    AppUtils.navigateToDrawerItem(Activity_Compras.this, position);
                    // On large screens the drawer stays open after an item is chosen; on other
                    // screens it closes.
                    if (!AppUtils.isLargeScreen(getApplicationContext()))
                    {
                        drawerLayout.closeDrawers();
                    }
                }
            }));
            Typeface tf = Typeface.createFromAsset(getAssets(), FONT_ROBOTO_LIGHT);
            // Deferred with post so it runs after the new adapter has laid out its rows. Only rows
            // attached as children at that moment get the light typeface; rows created later are
            // not changed here.
            drawerRecycler.post(() -> {
                for (int i = 0; i < drawerRecycler.getChildCount(); i++)
                {
                    ((TextView)(drawerRecycler.getChildAt(i).findViewById(R.id.Drawer_item_TextView_title)))
                            .setTypeface(tf);
                }
            });
        }
        catch(Exception e)
        {
            new AppUtils.ErrorLogTask().execute(new Pair<>(EMPTY, "Exception en setupDrawerItems de Activity_Compras: " + e));
        }

    }

    /**
     * Handles the GOT_REQUEST broadcast. It plays the notification sound, shows a toast built from
     * an intent extra and the LOGRO_PETICION_RECIBIDA amount, resyncs stars with ProfileSyncTask
     * and aborts the broadcast.
     */
    private final class InterestReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // MediaPlayer.create returns null when the sound cannot be prepared, hence the
                // checks. The completion listener releases the player once playback ends, so no
                // field needs to hold it.
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (mp != null) mp.setOnCompletionListener(MediaPlayer::release);
                if (mp != null) mp.start();

                // An intent without extras makes bundle null; the exception thrown on the next
                // line is caught and logged.
                Bundle bundle = intent.getExtras();

                // The extra is read under the same resource key that prefs uses for the token, and
                // is formatted into TE_QUIERE_CONOCER together with the star amount resource.
                String nick = bundle.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                Toast.makeText(getApplication(), String.format(getResources().getString(R.string
                                                                                               .TE_QUIERE_CONOCER), nick, getResources()
                                                                       .getInteger(R.integer.LOGRO_PETICION_RECIBIDA)), Toast.LENGTH_LONG).show();

                // The event may have changed the star count on the server; ProfileSyncTask fetches
                // the count and then redraws the drawer.
                new ProfileSyncTask().execute();

                // On an ordered broadcast, aborting stops receivers of lower priority from also
                // handling it. The filter is registered with priority 2 in onResume.
                abortBroadcast();
            }
            catch (Exception e)
            {
                new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY), "Exception en onReceive de " +
                        "MyReceiver: " + e));
            }
        }
    }

    /**
     * Handles GOT_MESSAGE by playing the notification sound and aborting the broadcast; the
     * intent's extras are not read.
     */
    private final class MessageReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (mp != null) mp.setOnCompletionListener(MediaPlayer::release);
                if (mp != null) mp.start();
                abortBroadcast();
            }
            catch (Exception e)
            {
                new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY), "Exception en onReceive de " +
                        "MyReceiver: " + e));
            }
        }
    }

    /**
     * Handles GOT_FRIEND: a sound, then a toast from SOLICITUD_ACEPTADA with the extra stored
     * under the token key and the LOGRO_PETICION_ACEPTADA amount, then a star resync and an abort.
     */
    private final class RequestAcceptedReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                MediaPlayer mp = MediaPlayer.create(getApplication(), R.raw.notification);
                if (mp != null) mp.setOnCompletionListener(MediaPlayer::release);
                if (mp != null) mp.start();
                Bundle bundle = intent.getExtras();
                String tokensocialauth = bundle.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                Toast.makeText(getApplication(), String.format(getResources().getString(R.string.SOLICITUD_ACEPTADA), tokensocialauth, getResources()
                                                                       .getInteger(R.integer.LOGRO_PETICION_ACEPTADA)), Toast.LENGTH_LONG).show();

                new ProfileSyncTask().execute();

                abortBroadcast();
            }
            catch (Exception e)
            {
                new AppUtils.ErrorLogTask().execute(new Pair<>(EMPTY, "Exception en MyReceiver en Activity_Compras: " + e));
            }
        }
    }

    /**
     * Handles GOT_MESSAGE_CHAT_GENERAL without sound or toast. It reads the sender, text and
     * sender nick from the extras and passes them to AppUtils.saveChatMessage, then aborts the
     * broadcast.
     */
    private final class ChatMessageReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                Bundle bundle = intent.getExtras();
                String de = bundle.getString("quien_lo_dijo");
                String mensaje = bundle.getString("que_dijo");
                // The timestamp is the device clock in milliseconds since the epoch at the moment
                // the broadcast arrives, not a time carried in the intent.
                Long timestamp = Calendar.getInstance().getTimeInMillis();
                String de_nick = bundle.getString("nick_de_quien_lo_dijo");
                // Guardamos el mensaje.
                AppUtils.saveChatMessage(getApplicationContext(), de, mensaje, timestamp, de_nick);
                abortBroadcast();
            }
            catch (Exception e)
            {
                new AppUtils.ErrorLogTask().execute(new Pair<>(EMPTY, "Exception en MyReceiver_new_message_chat_general de Activity_Compras: " + e));
            }
        }
    }

    /**
     * Handles GOT_DENUNCIA: a sound, the fixed DENUNCIADO toast, a star resync and an abort. The
     * intent's extras are not read.
     */
    private final class ReportReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                MediaPlayer mp = MediaPlayer.create(getApplication(), R.raw.notification);
                if (mp != null) mp.setOnCompletionListener(MediaPlayer::release);
                if (mp != null) mp.start();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.DENUNCIADO), Toast.LENGTH_LONG).show();

                new ProfileSyncTask().execute();

                abortBroadcast();
            }
            catch (Exception e)
            {
                new AppUtils.ErrorLogTask().execute(new Pair<>(EMPTY, "Exception en MyReceiver_new_message_chat_general de Activity_Principal: " + e));
            }
        }
    }

    /**
     * Fills 20 bytes from SecureRandom and stores their Arrays.toString form. That form is a
     * bracketed, comma-separated list of signed values, such as [-3, 117, 0, ...], so the nonce is
     * plain text that can travel as the developerPayload string and be compared with equals.
     */
    private void generateNonce()
    {
        // Random developer payload; a purchase result is only accepted if it echoes this value back.
        SecureRandom secureRandom = new SecureRandom();
        byte[] nonceBytes = new byte[20];
        secureRandom.nextBytes(nonceBytes);
        this.nonce = Arrays.toString(nonceBytes);
    }

    /**
     * Bound in onCreate with BIND_AUTO_CREATE. These callbacks arrive later on the main thread, so
     * code that runs right after bindService cannot assume that billingService is set.
     */
    private final ServiceConnection billingConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // asInterface wraps the binder in a proxy object whose methods call the remote
            // service.
            billingService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Cleared when the connection to the service is lost; the subscription clicks and
            // onDestroy test for null afterwards.
            billingService = null;
        }
    };

    /**
     * Takes a purchase token and, on a background thread, passes API version 3, the package name
     * and that token to billingService.b. Any exception, including the one a null billingService
     * causes, is returned and logged on the main thread. The call's return value is not examined.
     */
    private final class ConsumePurchaseTask
            extends AsyncTask<String, Void, Exception>
    {
        @Override
        protected Exception doInBackground(String... token)
        {
            Exception error = null;
            try
            {
                billingService.b(3, getPackageName(), token[0]);
            }
            catch (Exception e)
            {
                error = e;
            }
            return error;
        }

        @Override
        protected void onPostExecute(Exception exception)
        {
            if (exception != null)
            {
                new AppUtils.ErrorLogTask()
                        .execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                       "Exception en AsyncTask_consume_purchase en Activity_Compras: " + exception));
            }
        }
    }

    /**
     * Adds a star delta to the stored count, then sends the same delta to the server with
     * updateStars for the user's token. The local write happens first and stays even if the server
     * call fails, in which case the exception is logged. For example, a stored count of 5 and a
     * delta of 12 stores 17 and sends 12.
     */
    private final class StarsUpdateTask
            extends AsyncTask<Integer, Void, Exception>
    {
        private PerfilApi client;

        @Override
        protected Exception doInBackground(Integer... stars)
        {
            Exception error = null;
            try
            {
                // Opens the same named private preferences file as the prefs field, so this local
                // variable and the field refer to one store. onPostExecute still uses the field.
                SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context
                        .MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The Integer delta is unboxed and widened to long for the sum.
                long old_stars = prefs.getLong(getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0);
                editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), old_stars + stars[0]);
                // apply updates the in-memory values at once and writes to disk asynchronously, so
                // a later getLong sees the new count.
                editor.apply();

                PerfilApi.ApiBuilder builder = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new
                        AndroidJsonFactory()).setRootUrl(API_URL);
                client = builder.build();

                // Sends the delta, not the new total, with the stored token, or an empty string if
                // none is stored.
                client.updateStars(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), stars[0]).execute();
            }
            catch (Exception e)
            {
                error = e;
            }
            return error;
        }

        @Override
        protected void onPostExecute(Exception exception)
        {
            if (exception != null)
            {
                new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY), "Exception en " +
                        "AsyncTask_Actualizar_Estrellas en Activity_Compras: " + exception));
            }
        }
    }

    /**
     * Fetches the main profile for the stored token. When the server's star count differs from the
     * local one, the server value replaces the local one; on any failure the local count stays.
     * onPostExecute always rebuilds the drawer so the header shows the result.
     */
    private final class ProfileSyncTask
            extends AsyncTask<Void, Void, Void>
    {
        private PerfilApi client;

        @Override
        protected Void doInBackground(Void... params)
        {
            PerfilApi.ApiBuilder builder = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new
                    AndroidJsonFactory()).setRootUrl(API_URL);
            client = builder.build();
            try
            {
                Profile response = client.getMainProfile(prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "")).execute();
                Long stars_in_server = response.estrellas;
                long stars_in_device = prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0);
                // Comparing a Long with a long unboxes the server value, so a null count throws,
                // lands in the catch and leaves the stored count alone. For example, server 30 and
                // device 25 stores 30; server 25 and device 25 writes nothing.
                if (stars_in_server != stars_in_device)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), stars_in_server);
                    editor.apply();
                }
            }
            catch (Exception ignored)
            {
                //No cambiar estrellas si ha dado error
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            setupNavigationDrawer();
        }
    }

    /**
     * Builds a Purchase record from the billing result JSON, holding the orderId, the user's
     * token, the purchaseToken and response code 0, and inserts it through PurchaseApi. A missing
     * JSON field or a network error is returned and logged with an empty token.
     */
    private final class RegisterPurchaseTask
            extends AsyncTask<JSONObject, Void, Exception>
    {
        private PurchaseApi client;

        @Override
        protected Exception doInBackground(JSONObject... params)
        {
            Exception error = null;
            PurchaseApi.PurchaseApiBuilder builder = new
                    PurchaseApi.PurchaseApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl(API_URL);
            client = builder
                    .build();
            // The JSON object was already parsed and checked on the main thread; only its fields
            // are read here.
            JSONObject inAppPurchaseData = params[0];
            try
            {
                Purchase purchase = new Purchase();
                purchase.orderId = inAppPurchaseData.getString("orderId");
                purchase.tokenSocialauth = prefs.getString(getResources().getString(R.string
                                                                                            .PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                purchase.tokenCompra = inAppPurchaseData.getString("purchaseToken");
                // 0 marks a completed purchase. ReportErrorsTask stores the nonzero billing code
                // in the same field.
                purchase.responseCode = 0L;
                client.insertPurchase(purchase).execute();
            }
            catch (Exception e)
            {
                error = e;
            }
            return error;
        }

        @Override
        protected void onPostExecute(Exception exception)
        {
            if (exception != null)
            {
                new AppUtils.ErrorLogTask().execute(new Pair<>(EMPTY, "Exception en AsyncTask_registrar_compra en Activity_Compras: " + exception));
            }
        }
    }

    /**
     * Sends a Profile holding only the user's token, the one-year subscription's purchase token
     * and the APP resource id to updateProfile. Every exception is discarded and onPostExecute is
     * empty, so the device gets no sign of success or failure.
     */
    private final class OneYearSubscriptionTask
            extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                Profile profile = new Profile();
                profile.tokenSocialauth = prefs.getString(getResources().getString(R.string
                                                                                           .PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY);
                profile.tokenSuscripcion1AnyoPremium = params[0];
                // The int resource is boxed, then turned into a long for the Long field.
                profile.app = Integer.valueOf(getResources().getInteger(R.integer.APP)).longValue();
                PerfilApi.ApiBuilder builder = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(),
                                                                        new AndroidJsonFactory())
                        .setRootUrl(API_URL);
                PerfilApi client = builder
                        .build();
                client.updateProfile(profile).execute();
            }
            catch (Exception ignored)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
        }
    }

    /**
     * Works like OneYearSubscriptionTask but stores the purchase token in the half-year field and
     * reads APP through the application context's resources.
     */
    private final class HalfYearSubscriptionTask
            extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                Profile profile = new Profile();
                profile.tokenSocialauth = prefs.getString(getResources().getString(R.string
                                                                                           .PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY);
                profile.tokenSuscripcionMedioAnyoPremium = params[0];
                profile.app = Integer.valueOf(getApplicationContext().getResources().getInteger(R.integer.APP)).longValue();
                PerfilApi.ApiBuilder builder = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(),
                                                                        new AndroidJsonFactory())
                        .setRootUrl(API_URL);
                PerfilApi client = builder.build();
                client.updateProfile(profile).execute();
            }
            catch (Exception ignored)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
        }
    }

    /**
     * Records a star purchase achievement. The switch uses the amount passed in, which
     * onActivityResult takes from getStarsForProduct, so a case matches only when that resource
     * value equals 10, 20 or 40. Any other amount, including 0 for an unknown product, falls to
     * default, and the achievement is inserted with only the token set. Exceptions are discarded.
     */
    private final class StarsPurchaseTask
            extends AsyncTask<Long, Void, Void>
    {
        private AchievementApi client;

        @Override
        protected Void doInBackground(Long... params)
        {
            AchievementApi.AchievementApiBuilder builder = new AchievementApi.AchievementApiBuilder(AndroidHttp.newCompatibleTransport(),
                                                                      new AndroidJsonFactory())
                    .setRootUrl(API_URL);
            client = builder.build();
            // A null argument throws NullPointerException at intValue inside the try, and the
            // catch discards it.
            Long compra = params[0];
            try
            {
                Achievement achievement = new Achievement();
                achievement.tokenSocialAuth = prefs.getString(getResources().getString(R
                                                                                               .string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                switch (compra.intValue())
                {
                    case 10:
                        achievement.motivo = (long) getResources().getInteger(R.integer.MOTIVO_COMPRA_10_ESTRELLAS);
                        achievement.estrellasLogradas = (long) getResources().getInteger(R.integer.LOGRO_COMPRA_10_ESTRELLAS);
                        break;
                    case 20:
                        achievement.motivo = (long) getResources().getInteger(R.integer.MOTIVO_COMPRA_20_ESTRELLAS);
                        achievement.estrellasLogradas = (long) getResources().getInteger(R.integer.LOGRO_COMPRA_20_ESTRELLAS);
                        break;
                    case 40:
                        achievement.motivo = (long) getResources().getInteger(R.integer.MOTIVO_COMPRA_40_ESTRELLAS);
                        achievement.estrellasLogradas = (long) getResources().getInteger(R.integer.LOGRO_COMPRA_40_ESTRELLAS);
                        break;
                    default:
                        break;
                }
                client.insertAchievement(achievement).execute();
            }
            catch (Exception ignored)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
        }
    }

    /**
     * Records the gift achievement for a subscription. The product id selects the one-year or
     * half-year reason and star amount; an id matching neither inserts an achievement with only
     * the token set. Exceptions are discarded.
     */
    private final class SubscriptionGiftTask
            extends AsyncTask<String, Void, Void>
    {
        private AchievementApi client;

        @Override
        protected Void doInBackground(String... params)
        {
            AchievementApi.AchievementApiBuilder builder = new AchievementApi.AchievementApiBuilder(AndroidHttp.newCompatibleTransport(),
                                                                      new AndroidJsonFactory())
                    .setRootUrl(API_URL);
            client = builder.build();
            // A null id throws at equals inside the try, and nothing is inserted.
            String compra = params[0];
            try
            {
                Achievement achievement = new Achievement();
                achievement.tokenSocialAuth = prefs.getString(getResources().getString(R
                                                                                               .string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                if (compra.equals(SUBSCRIPTION_PRODUCT_ONE_YEAR))
                {
                    achievement.motivo = (long) getResources().getInteger(R.integer.MOTIVO_REGALO_SUSCRIPCION_1_AÑO);
                    achievement.estrellasLogradas = (long) getResources().getInteger(R.integer.LOGRO_REGALO_SUSCRIPCION_1_ANYO);
                }
                else if (compra.equals(SUBSCRIPTION_PRODUCT_HALF_YEAR))
                {
                    achievement.motivo = (long) getResources().getInteger(R.integer.MOTIVO_REGALO_SUSCRIPCION_MEDIO_AÑO);
                    achievement.estrellasLogradas = (long) getResources().getInteger(R.integer.LOGRO_REGALO_SUSCRIPCION_MEDIO_ANYO);
                }
                client.insertAchievement(achievement).execute();
            }
            catch (Exception ignored)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
        }
    }

    /**
     * Stores a failed getBuyIntent attempt on the server as a Purchase holding only the user's
     * token and the billing response code, because no order or purchase token exists yet. For
     * example, a BILLING_UNAVAILABLE reply stores 3. Failures are logged with the token.
     */
    private final class ReportErrorsTask
            extends AsyncTask<Long, Void, Exception>
    {
        private PurchaseApi client;

        @Override
        protected Exception doInBackground(Long... responseCode)
        {
            Exception error = null;
            PurchaseApi.PurchaseApiBuilder builder = new PurchaseApi.PurchaseApiBuilder(AndroidHttp.newCompatibleTransport(),
                                                                new AndroidJsonFactory()).setRootUrl
                    (API_URL);
            client = builder.build();
            try
            {
                Purchase purchase = new Purchase();
                purchase.tokenSocialauth = prefs.getString(getResources().getString(R.string
                                                                                            .PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                purchase.responseCode = responseCode[0];
                client.insertPurchase(purchase).execute();
            }
            catch (Exception e)
            {
                error = e;
            }
            return error;
        }

        @Override
        protected void onPostExecute(Exception exception)
        {
            if (exception != null)
            {
                new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                                 "Exception en AsyncTask_actualizar_errores_en_compras  en Activity_Compras: " + exception));
            }
        }
    }

    /**
     * Queries SKU details for the star packs as inapp and for the subscriptions as subs, merges
     * the JSON strings of both replies into one list, and writes each price into the matching
     * radio button. onCreate starts it right after bindService, so doInBackground first waits for
     * the connection. A nonzero response code skips only that group; an exception discards both
     * and leaves the radio labels unchanged.
     */
    private final class PricesLoadTask
            extends AsyncTask<Void, Void, ArrayList<String>>
    {
        @Override
        protected void onPreExecute()
        {
            // The spinner is shown on the main thread before the wait for the billing service
            // begins.
            if (progressBar != null)
            {
                AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<String> doInBackground(Void... nothing)
        {
            ArrayList<String> result = new ArrayList<>();
            try
            {
                // Polls every 250 ms until onServiceConnected sets the field. The loop exits only
                // once the field is set, and the background thread stays here until then.
                while (billingService == null)
                {
                    Thread.sleep(250);
                }
                ArrayList<String> list_of_star_product_ids = new ArrayList<>();
                list_of_star_product_ids.add(STAR_PRODUCT_10);
                list_of_star_product_ids.add(STAR_PRODUCT_20);
                list_of_star_product_ids.add(STAR_PRODUCT_40);
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", list_of_star_product_ids);
                // API version 3, this package and type inapp. The reply holds RESPONSE_CODE and,
                // when that is 0, a DETAILS_LIST with one JSON string per product the store knows.
                Bundle result_bundle = billingService.getSkuDetails(3, getPackageName(), "inapp", query);
                int result_code = result_bundle.getInt("RESPONSE_CODE");
                if (result_code == 0)
                {
                    ArrayList<String> product_details = result_bundle.getStringArrayList("DETAILS_LIST");
                    // If DETAILS_LIST is absent, addAll throws, the catch returns null, and the
                    // subscription prices are lost as well.
                    result.addAll(product_details);
                }
                ArrayList<String> list_of_subscription_product_ids = new ArrayList<>();
                list_of_subscription_product_ids.add(SUBSCRIPTION_PRODUCT_ONE_YEAR);
                list_of_subscription_product_ids.add(SUBSCRIPTION_PRODUCT_HALF_YEAR);
                Bundle subscription_query = new Bundle();
                subscription_query.putStringArrayList("ITEM_ID_LIST", list_of_subscription_product_ids);
                // The same query for subscriptions with type subs; its details are appended after
                // the star pack details.
                Bundle subscription_result_bundle = billingService.getSkuDetails(3, getPackageName(), "subs", subscription_query);
                int subscription_result_code = subscription_result_bundle.getInt("RESPONSE_CODE");
                if (subscription_result_code == 0)
                {
                    ArrayList<String> subscription_product_details = subscription_result_bundle
                            .getStringArrayList("DETAILS_LIST");
                    result.addAll(subscription_product_details);
                }
            }
            catch (Exception ignored)
            {
                // null, rather than an empty list, tells onPostExecute that the query failed; the
                // progress bar is still hidden there.
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result)
        {
            try
            {
                if (result != null)
                {
                    // Each element is a JSON string with productId and price, where price is the
                    // store's formatted price text and is inserted as it is.
                    for (String thisResponse : result)
                    {
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        if (sku.equals(STAR_PRODUCT_10))
                        {
                            // For example, a detail with productId STAR_PRODUCT_10 and price 1.99
                            // formats ACTIVITY_MEJORAR_COMPRA_X_ESTRELLAS with 10 and 1.99. The
                            // count in the label is written here, not read from resources.
                            radio10Stars.setText(String.format(getResources().getString(R.string.ACTIVITY_MEJORAR_COMPRA_X_ESTRELLAS), 10, price));
                        }
                        else if (sku.equals(STAR_PRODUCT_20))
                        {
                            radio20Stars.setText(String.format(getResources().getString(R.string.ACTIVITY_MEJORAR_COMPRA_X_ESTRELLAS), 20, price));
                        }
                        else if (sku.equals(STAR_PRODUCT_40))
                        {
                            radio40Stars.setText(String.format(getResources().getString(R.string.ACTIVITY_MEJORAR_COMPRA_X_ESTRELLAS), 40, price));
                        }
                        else if (sku.equals(SUBSCRIPTION_PRODUCT_ONE_YEAR))
                        {
                            radioOneYear.setText(String.format(getResources().getString(R.string.ACTIVITY_MEJORAR_SUSCRIBE_1_AÑO), price));
                        }
                        else if (sku.equals(SUBSCRIPTION_PRODUCT_HALF_YEAR))
                        {
                            radioHalfYear.setText(String.format(getResources().getString(R.string.ACTIVITY_MEJORAR_SUSCRIBE_6_MESES), price));
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                // A malformed entry stops the loop, so products listed after it keep their earlier
                // labels.
                new AppUtils.ErrorLogTask()
                        .execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                "JsonException en AsyncTask_set_prices_from_google (onPostExecute) en Activity_Compras: " + e));
            }
            catch (Exception e)
            {
                new AppUtils.ErrorLogTask()
                        .execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                                "Exception en AsyncTask_set_prices_from_google " +
                                                        "(onPostExecute) en Activity_Compras: " + e));
            }
            finally
            {
                // Runs after success, after a null result and after either catch, so the spinner
                // is hidden on every path through this callback.
                if (progressBar != null)
                {
                    AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Loads profile photo number 0, named by AppUtils.getProfilePhotoFileName for the stored
     * token, from the app's external pictures folder, decoded toward the tamaño_foto_perfiles
     * size. A missing file or a decode error leaves the result null, and onPostExecute then shows
     * a placeholder in primary_light.
     */
    private final class ProfilePhotoTask
            extends AsyncTask<Void, Void, Bitmap>
    {
        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected Bitmap doInBackground(Void... nothing)
        {
            Bitmap result = null;
            try
            {
                String profilePhotoFileName = AppUtils.getProfilePhotoFileName(prefs.getString(getResources().getString(R.string
                                                                                                                       .PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), 0);
                File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File profileFileImage = new File(externalFilesDir, profilePhotoFileName);
                if (profileFileImage.exists())
                {
                    // The same dimension is passed as width and height, so the sample targets a
                    // square of that many pixels.
                    result = AppUtils.decodeSampledBitmap(profileFileImage.getPath(), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources()
                            .getDimensionPixelSize(R.dimen.tamaño_foto_perfiles));
                }
            }
            catch (Exception ignored)
            {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            // A temporary view is built only to produce the drawable; at the end just its drawable
            // is copied into pictureImage.
            AppCompatImageView profileFoto = new AppCompatImageView(getApplicationContext());
            profileFoto.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources()
                    .getDimensionPixelSize(R.dimen.tamaño_foto_perfiles)));
            if (bitmap != null)
            {
                profileFoto.setImageBitmap(bitmap);
                profileFoto.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            }
            else
            {
                profileFoto.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(),
                                                                       ContextCompat
                                                                               .getColor(getApplicationContext(), R
                                                                                       .color
                                                                                       .primary_light)));
            }
            // pictureImage was assigned in setupNavigationDrawer before this task started.
            pictureImage.setImageDrawable(profileFoto.getDrawable());
        }
    }

    /**
     * Back always goes to Activity_Principal instead of the previous screen. CLEAR_TOP removes
     * activities above an existing Activity_Principal, and finish drops this one. super is not
     * called, so the default back handling does not also run.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, Activity_Principal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Forwarded so the drawer toggle can update its icon for the new configuration. The toggle is
     * null when no DrawerLayout was found.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null)
        {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Without network it opens Activity_Sin_Conexion and finishes; with network but no stored
     * token it only finishes. Otherwise it binds billing, wires views, fonts, texts and ads,
     * starts PricesLoadTask and installs the two click listeners. Each setup block has its own
     * try, so a failing block does not skip the later ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // The enter and exit animation pair is set before super.onCreate, and only on
                // Lollipop and newer.
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
            super.onCreate(savedInstanceState);
            // ConnectivityManager is fetched from the system service and passed to
            // AppUtils.isNetworkAvailable. prefs is assigned only on the true branch below.
            if (AppUtils.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))
            {
                prefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);
                String id = prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY);
                // A missing token means every backend call below would key on an empty string, so
                // the screen closes before setting its layout.
                if (id.isEmpty())
                {
                    finish();
                    return;
                }
                setContentView(R.layout.layout_compras);
                progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
                toolbar = (Toolbar) findViewById(R.id.mToolbar);
                setSupportActionBar(toolbar);
                // getSupportActionBar is non-null here because setSupportActionBar was just called
                // with the toolbar.
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
                // The up arrow is shown only on screens that AppUtils.isLargeScreen does not
                // report as large.
                getSupportActionBar().setDisplayHomeAsUpEnabled(!AppUtils.isLargeScreen(this));
                getSupportActionBar();
                try
                {
                    // Binding uses an explicit action plus setPackage, because implicit service
                    // intents are rejected from Lollipop on.
                    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    serviceIntent.setPackage("com.android.vending");
                    bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
                }
                catch (Exception e)
                {
                    new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                                     "Exception en preparar_servicio_billing en Activity_compras " + e));
                }

                try
                {
                    // Views are looked up after setContentView; a missing id gives null, and the
                    // first use of that view throws and is logged here or in the next block.
                    buyStarsText = (TextView) findViewById(R.id.Layout_compras_TextView_comprar_estrellas);
                    subscribeText = (TextView) findViewById(R.id.Layout_compras_TextView_suscribir_premium);
                    subscribeAdvantagesText = (TextView) findViewById(R.id
                                                                              .Layout_compras_TextView_ventajas_de_suscribir);
                    buyAdvantagesText = (TextView) findViewById(R.id
                                                                        .Layout_compras_TextView_ventajas_de_comprar);

                    radio10Stars = (RadioButton) findViewById(R.id.Layout_compras_RadioButton_10_estrellas);
                    radio20Stars = (RadioButton) findViewById(R.id.Layout_compras_RadioButton_20_estrellas);
                    radio40Stars = (RadioButton) findViewById(R.id.Layout_compras_RadioButton_40_estrellas);
                    radioOneYear = (RadioButton) findViewById(R.id.Layout_compras_RadioButton_1_año);
                    radioHalfYear = (RadioButton) findViewById(R.id.Layout_compras_RadioButton_medio_año);
                    buyButton = (AppCompatImageView) findViewById(R.id.Layout_compras_Button_comprar);
                    subscribeButton = (AppCompatImageView) findViewById(R.id.Layout_compras_Button_suscribirse);

                    // Premium users cannot pick a subscription here; the click handler also checks
                    // the flag again at tap time.
                    if (!prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false))
                    {
                        radioOneYear.setEnabled(true);
                        radioHalfYear.setEnabled(true);
                    }
                    else
                    {
                        radioOneYear.setEnabled(false);
                        radioHalfYear.setEnabled(false);
                    }
                }
                catch (Exception e)
                {
                    new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                                     "Exception en setup_Views en Activity_Compras: " + e));
                }

                try
                {
                    // Bold goes to the five price radio buttons and light to the four explanatory
                    // texts.
                    Typeface light = Typeface.createFromAsset(getAssets(), FONT_ROBOTO_LIGHT);
                    Typeface bold = Typeface.createFromAsset(getAssets(), FONT_ROBOTO_BOLD);
                    radioOneYear.setTypeface(bold);
                    radioHalfYear.setTypeface(bold);
                    radio10Stars.setTypeface(bold);
                    radio20Stars.setTypeface(bold);
                    radio40Stars.setTypeface(bold);
                    subscribeText.setTypeface(light);
                    buyStarsText.setTypeface(light);
                    buyAdvantagesText.setTypeface(light);
                    subscribeAdvantagesText.setTypeface(light);
                }
                catch (Exception e)
                {
                    new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                                     "Exception en setTypeFace en Activity_Compras: " + e));
                }

                try
                {
                    subscribeText.setText(getResources().getString(R.string.ACTIVITY_MEJORAR_TITULO_SUSCRIBIR));
                    buyStarsText.setText(getResources().getString(R.string.ACTIVITY_MEJORAR_TITULO_COMPRAR));
                    // Formats ventajas_de_suscribir with the premium photo limit, then the
                    // half-year and then the one-year gift star amounts, so the format string's
                    // placeholders must follow that order.
                    subscribeAdvantagesText.setText(String.format(getResources().getString(R.string.ventajas_de_suscribir), getResources().getInteger(R.integer.NUM_MAX_FOTOS_PREMIUM), getResources().getInteger(R.integer.LOGRO_REGALO_SUSCRIPCION_MEDIO_ANYO), getResources()
                            .getInteger(R.integer.LOGRO_REGALO_SUSCRIPCION_1_ANYO)));
                    buyAdvantagesText.setText(getResources().getString(R.string.ventajas_de_comprar));
                    // Started only after the radio buttons are assigned above, because
                    // onPostExecute writes into them.
                    new PricesLoadTask().execute();
                }
                catch (Exception e)
                {
                    new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                                     "Exception en setText en Activity_Compras: " + e));
                }

                try
                {
                    final AdView adView = (AdView) findViewById(R.id.Layout_compras_adView);
                    // Ads load only for non-premium profiles; premium profiles get the ad view
                    // shrunk to zero size instead.
                    if (!prefs.getBoolean(getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false))
                    {
                        // MobileAds is initialized with the app id that AppUtils.resolveAdMobAppId
                        // returns for the string resource.
                        MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(this, getResources().getString(R.string.admob_id_aplicacion)));
                        int gender;
                        // A stored sex of 3 becomes GENDER_UNKNOWN. Any other stored value,
                        // defaulting to 1, goes to setGender unchanged, so 1 and 2 match the
                        // AdRequest values for male and female.
                        if (Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue() == 3)
                        {
                            gender = AdRequest.GENDER_UNKNOWN;
                        }
                        else
                        {
                            gender = Long.valueOf(prefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue();
                        }
                        // The location is built from the stored latitude and longitude floats;
                        // with nothing stored, both default to 0.
                        Location location = new Location("");
                        location.setLatitude(prefs.getFloat(getString(R.string.PERFIL_USUARIO_LATITUD), 0));
                        location.setLongitude(prefs.getFloat(getString(R.string.PERFIL_USUARIO_LONGITUD), 0));
                        AdRequest adRequest = new AdRequest.Builder().setLocation(location).setGender(gender).tagForChildDirectedTreatment(false).build();
                        adView.loadAd(adRequest);

                        adView.setAdListener(new AdListener()
                        {
                            @Override
                            public void onAdLoaded()
                            {
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode)
                            {
                            }
                        });
                    }
                    else
                    {
                        // Zero-by-zero LinearLayout parameters collapse the ad view so it takes no
                        // space.
                        adView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                    }
                }
                catch (Exception e)
                {
                    new AppUtils.ErrorLogTask().execute(new Pair<>(EMPTY, "Exception en setup_admob en Activity_Compras " + e));
                }
                // One icon drawable is shared by both confirm buttons, sized by the
                // Tam_Normal_icons resource in dp.
                IconicsDrawable doneIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_done).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources()
                                                                                                                                                       .getInteger(R.integer.Tam_Normal_icons));
                buyButton.setImageDrawable(doneIcon);

                // Starts the buy flow for the checked star pack: a fresh nonce, then getBuyIntent
                // with API version 3 and type inapp. Response 0 launches the store's purchase
                // screen with BUY_INTENT_REQUEST_CODE. Response 1 shows the cancelled toast, 2
                // through 8 show the error toast with that code's name and report it through
                // ReportErrorsTask, and any other code does nothing. With no button checked, the
                // group returns -1 and nothing happens.
                buyButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The group is looked up on every tap so its current selection is read.
                        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.Layout_compras_RadioGroup_compra);
                        switch (radioGroup.getCheckedRadioButtonId())
                        {
                            case R.id.Layout_compras_RadioButton_10_estrellas:

                                try
                                {
                                    // The nonce must be set before getBuyIntent, so that the same
                                    // value goes out as the developer payload and is later
                                    // compared in onActivityResult.
                                    generateNonce();
                                    Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), STAR_PRODUCT_10, "inapp", nonce);
                                    // RESPONSE_CODE comes back as an Object that is cast to
                                    // Integer and unboxed. A missing key gives null and a
                                    // NullPointerException, and any exception, including one from
                                    // the billing call, is logged by the catch below.
                                    switch ((int) buyIntentBundle.get("RESPONSE_CODE"))
                                    {
                                        case 0:
                                            PendingIntent pendingIntent = buyIntentBundle
                                                    .getParcelable("BUY_INTENT");
                                            // The result returns to onActivityResult with
                                            // BUY_INTENT_REQUEST_CODE; the empty fill-in Intent
                                            // and zero flags add nothing.
                                            startIntentSenderForResult(pendingIntent.getIntentSender(),
                                                                       BUY_INTENT_REQUEST_CODE, new Intent(), 0, 0, 0);
                                            break;
                                        case 1:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_CANCELADO), Toast.LENGTH_LONG).show();
                                            break;
                                        case 2:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE",
                                                           Toast.LENGTH_LONG).show();
                                            // The double cast unboxes the Integer and widens it to
                                            // long for the Long parameter; for example, 2 is
                                            // reported as 2L.
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 3:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 4:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 5:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_DEVELOPER_ERROR",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 6:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_ERROR", Toast.LENGTH_LONG)
                                                    .show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 7:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 8:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                catch (Exception e)
                                {
                                    new AppUtils.ErrorLogTask()
                                            .execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                                            "Exception en comprar_estrellas en Activity_Compras: " + e));
                                }
                                break;
                            // Same handling as the 10-star case, with STAR_PRODUCT_20.
                            case R.id.Layout_compras_RadioButton_20_estrellas:

                                try
                                {
                                    generateNonce();
                                    Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), STAR_PRODUCT_20, "inapp", nonce);
                                    switch ((int) buyIntentBundle.get("RESPONSE_CODE"))
                                    {
                                        case 0:
                                            PendingIntent pendingIntent = buyIntentBundle
                                                    .getParcelable("BUY_INTENT");
                                            startIntentSenderForResult(pendingIntent.getIntentSender(),
                                                                       BUY_INTENT_REQUEST_CODE, new Intent(), 0, 0, 0);
                                            break;
                                        case 1:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_CANCELADO), Toast.LENGTH_LONG).show();
                                            break;
                                        case 2:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 3:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 4:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 5:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_DEVELOPER_ERROR",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 6:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_ERROR", Toast.LENGTH_LONG)
                                                    .show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 7:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 8:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                catch (Exception e)
                                {
                                    new AppUtils.ErrorLogTask()
                                            .execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                                            "Exception en comprar_estrellas en Activity_Compras: " + e));
                                }
                                break;
                            // Same handling as the 10-star case, with STAR_PRODUCT_40.
                            case R.id.Layout_compras_RadioButton_40_estrellas:

                                try
                                {
                                    generateNonce();
                                    Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), STAR_PRODUCT_40, "inapp", nonce);
                                    switch ((int) buyIntentBundle.get("RESPONSE_CODE"))
                                    {
                                        case 0:
                                            PendingIntent pendingIntent = buyIntentBundle
                                                    .getParcelable("BUY_INTENT");
                                            startIntentSenderForResult(pendingIntent.getIntentSender(),
                                                                       BUY_INTENT_REQUEST_CODE, new Intent(), 0, 0, 0);
                                            break;
                                        case 1:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_CANCELADO), Toast.LENGTH_LONG).show();
                                            break;
                                        case 2:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 3:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 4:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 5:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_DEVELOPER_ERROR",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 6:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_ERROR", Toast.LENGTH_LONG)
                                                    .show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 7:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        case 8:
                                            Toast.makeText(Activity_Compras.this, getResources().getString(
                                                    R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS) +
                                                    " BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED",
                                                           Toast.LENGTH_LONG).show();
                                            new ReportErrorsTask().execute((long) (int) buyIntentBundle.get("RESPONSE_CODE"));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                catch (Exception e)
                                {
                                    new AppUtils.ErrorLogTask()
                                            .execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                                            "Exception en comprar_estrellas en Activity_Compras: " + e));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });


                subscribeButton.setImageDrawable(doneIcon);
                // Subscription flow for the checked period. The premium flag is read again at tap
                // time because a subscription completed earlier on this screen sets it in
                // onActivityResult; for a premium user the tap only shows the already-premium
                // toast. Unlike the star flow, this path checks billingService for null first and
                // treats every code other than 0 and 1 the same way.
                subscribeButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.Layout_compras_RadioGroup_suscribe);
                        switch (radioGroup.getCheckedRadioButtonId())
                        {
                            case R.id.Layout_compras_RadioButton_1_año:

                                if (!prefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false))
                                {
                                    try
                                    {
                                        generateNonce();
                                        if (billingService != null)
                                        {
                                            // Type subs; the result returns with
                                            // SUBSCRIBE_INTENT_REQUEST_CODE, so onActivityResult
                                            // takes its subscription branch.
                                            Bundle result = billingService.getBuyIntent(3, getPackageName(), SUBSCRIPTION_PRODUCT_ONE_YEAR, "subs", nonce);
                                            if ((int) result.get("RESPONSE_CODE") == 0)
                                            {
                                                PendingIntent pendingIntent = result.getParcelable("BUY_INTENT");
                                                startIntentSenderForResult(pendingIntent.getIntentSender(), SUBSCRIBE_INTENT_REQUEST_CODE, new Intent(), 0, 0, 0);
                                            }
                                            else if (1 == (int) result.get("RESPONSE_CODE"))
                                            {
                                                Toast.makeText(Activity_Compras.this, getResources().getString(R.string.ACTIVITY_MEJORAR_CANCELADO), Toast.LENGTH_LONG).show();
                                            }
                                            else
                                            {
                                                Toast.makeText(Activity_Compras.this, getResources().getString(R.string.ACTIVITY_MEJORAR_ERROR_SUSCRIPCION), Toast.LENGTH_LONG).show();
                                                // Any code other than 0 or 1 is reported, for
                                                // example 7 for an item already owned.
                                                new ReportErrorsTask().execute((long) (int) result.get("RESPONSE_CODE"));
                                            }
                                        }
                                        else
                                        {
                                            // Shown while the service is not yet bound or after it
                                            // has disconnected.
                                            Toast.makeText(Activity_Compras.this, "Service not available", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        new AppUtils.ErrorLogTask()
                                                .execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                                                "Exception en crea_ItemTouchListener_menu en Activity_Compras: " + e));
                                    }
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(),
                                                   getResources().getString(R.string.ACTIVITY_MEJORAR_YA_ES_PREMIUM), Toast.LENGTH_LONG).show();
                                }
                                break;
                            // Same handling as the one-year case, with
                            // SUBSCRIPTION_PRODUCT_HALF_YEAR.
                            case R.id.Layout_compras_RadioButton_medio_año:

                                if (!prefs.getBoolean(getResources().getString(R.string
                                                                                       .PERFIL_USUARIO_ES_PREMIUM), false))
                                {
                                    try
                                    {
                                        generateNonce();
                                        if (billingService != null)
                                        {
                                            Bundle result = billingService.getBuyIntent(3, getPackageName(), SUBSCRIPTION_PRODUCT_HALF_YEAR, "subs", nonce);
                                            if ((int) result.get("RESPONSE_CODE") == 0)
                                            {
                                                PendingIntent pendingIntent = result.getParcelable("BUY_INTENT");
                                                startIntentSenderForResult(pendingIntent.getIntentSender(), SUBSCRIBE_INTENT_REQUEST_CODE, new Intent(), 0, 0, 0);
                                            }
                                            else if (1 == (int) result.get("RESPONSE_CODE"))
                                            {
                                                Toast.makeText(Activity_Compras.this, getResources().getString(R.string.ACTIVITY_MEJORAR_CANCELADO), Toast.LENGTH_LONG).show();
                                            }
                                            else
                                            {
                                                Toast.makeText(Activity_Compras.this, getResources().getString(R.string.ACTIVITY_MEJORAR_ERROR_SUSCRIPCION), Toast.LENGTH_LONG).show();
                                                new ReportErrorsTask().execute((long) (int) result.get("RESPONSE_CODE"));
                                            }
                                        }
                                        else
                                        {
                                            Toast.makeText(Activity_Compras.this, "Service not available", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        new AppUtils.ErrorLogTask()
                                                .execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                                                "Exception en crea_ItemTouchListener_menu en Activity_Compras: " + e));
                                    }
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_MEJORAR_YA_ES_PREMIUM),
                                                   Toast.LENGTH_LONG).show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            else
            {
                // CLEAR_TOP and finish put the offline screen in place of this one.
                Intent intent = new Intent(this, Activity_Sin_Conexion.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
        catch (Exception e)
        {
            new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY),
                                             "Exception en onCreate en Activity_Compras: " + e));
        }

    }

    /**
     * Inflates the shared options menu; returning true makes it visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return true;
    }

    /**
     * Unbinds only while billingService is set, that is, once the connection has been made and not
     * lost.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (billingService != null)
        {
            unbindService(billingConnection);
        }
    }

    /**
     * Every item id goes to AppUtils.handleOptionsItem, and returning true reports each selection
     * as consumed, so no superclass handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        AppUtils.handleOptionsItem(item.getItemId(), this);
        return true;
    }

    /**
     * Undoes the registrations from onResume and clears AppState.isActivityVisible.
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * one try wraps all five calls, so after such a throw the remaining calls and the flag reset
     * are skipped.
     */
    @Override
    protected void onPause()
    {

        super.onPause();
        try
        {
            unregisterReceiver(messageReceiver);
            unregisterReceiver(interestReceiver);
            unregisterReceiver(requestAcceptedReceiver);
            unregisterReceiver(reportReceiver);
            unregisterReceiver(chatMessageReceiver);
            AppState.isActivityVisible = false;
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Refreshes the drawer, registers the five receivers for their action strings with priority 2,
     * and sets AppState.isActivityVisible. Together with onPause, this keeps the receivers active
     * only while the screen is in the foreground.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            setupNavigationDrawer();
            IntentFilter requestAcceptedFilter = new IntentFilter(getResources().getString(R.string.GOT_FRIEND));
            // Priority 2 places these receivers ahead of lower-priority ones for ordered
            // broadcasts, so their abortBroadcast calls keep the event from reaching those
            // receivers.
            requestAcceptedFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, requestAcceptedReceiver, requestAcceptedFilter);

            IntentFilter messageFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE));
            messageFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, messageReceiver, messageFilter);

            IntentFilter interestFilter = new IntentFilter(getResources().getString(R.string.GOT_REQUEST));
            interestFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, interestReceiver, interestFilter);

            IntentFilter chatMessageFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE_CHAT_GENERAL));
            chatMessageFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, chatMessageReceiver, chatMessageFilter);

            IntentFilter reportFilter = new IntentFilter(getResources().getString(R.string.GOT_DENUNCIA));
            reportFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, reportReceiver, reportFilter);

            AppState.isActivityVisible = true;
        }
        catch (Exception e)
        {
            new AppUtils.ErrorLogTask().execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY), "Exception en onResume en Activity_Compras " + e));
        }
    }

    /**
     * Handles the store's reply for both request codes. On RESULT_OK, the INAPP_PURCHASE_DATA JSON
     * must carry a developerPayload equal to the current nonce and an orderId containing GPA.;
     * only then do the background tasks start. RESULT_CANCELED shows the cancelled toast, and
     * other result codes show the error toast and are logged. A request code matching neither
     * constant is ignored, and missing or malformed JSON throws and is logged by the outer catch.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            String purchaseData;
            JSONObject purchaseJsonObject;
            // The request code set in startIntentSenderForResult decides which branch handles the
            // reply.
            if (requestCode == BUY_INTENT_REQUEST_CODE)
            {
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                        // A RESULT_OK without data makes data null, and the exception lands in the
                        // outer catch.
                        purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        purchaseJsonObject = new JSONObject(purchaseData);
                        String developer_payload = purchaseJsonObject.getString("developerPayload");
                        String order_id = purchaseJsonObject.getString("orderId");
                        // Both checks must pass. A payload from an earlier flow no longer equals
                        // nonce once generateNonce has run again, and an orderId without GPA. is
                        // rejected; in either case no task runs and the error toast shows.
                        if (developer_payload.equals(nonce) && order_id.contains("GPA."))
                        {
                            //1. Registrar la compra.
                            new RegisterPurchaseTask().execute(purchaseJsonObject);
                            Toast.makeText(Activity_Compras.this, getResources().getString(R.string.ACTIVITY_MEJORAR_EXITO_COMPRA), Toast.LENGTH_LONG).show();
                            //2. Consumir la compra
                            new ConsumePurchaseTask().execute(purchaseJsonObject.getString("purchaseToken"));
                            //5. Notificar al servidor que ha comprado y los logros relacionados con esta acción: compra de estrellas.
                            new StarsPurchaseTask().execute(getStarsForProduct(purchaseJsonObject.getString("productId")));
                            //6. Actualizar las estrellas.
                            new StarsUpdateTask().execute(getStarsForProduct(purchaseJsonObject.getString("productId")).intValue());
                            //7. Actualizar las estrellas visualmente
                            setupNavigationDrawer();
                        }
                        else
                        {
                            // Reached when the payload or order id check fails; nothing is
                            // recorded or consumed.
                            Toast.makeText(Activity_Compras.this, getResources().getString(R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS), Toast
                                    .LENGTH_LONG)
                                    .show();
                        }
                        break;
                    case Activity.RESULT_CANCELED: //El usuario ha cancelado o la transacción no es válida
                        Toast.makeText(Activity_Compras.this, getResources().getString(R.string.ACTIVITY_MEJORAR_CANCELADO), Toast
                                .LENGTH_LONG)
                                .show();
                        break;
                    default:
                        Toast.makeText(Activity_Compras.this, getResources().getString(R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS), Toast
                                .LENGTH_LONG)
                                .show();
                        new AppUtils.ErrorLogTask()
                                .execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY), "Error en onActivityResult "
                                                       + "en Activity_Compras. error desconocido: " + requestCode));
                        break;
                }
            }
            else if (requestCode == SUBSCRIBE_INTENT_REQUEST_CODE)
            {
                // Mirrors the star branch, but without consuming and with local premium activation
                // added.
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                        purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        purchaseJsonObject = new JSONObject(purchaseData);
                        String developer_payload = purchaseJsonObject.getString("developerPayload");
                        String order_id = purchaseJsonObject.getString("orderId");
                        if (developer_payload.equals(nonce) && order_id.contains("GPA."))
                        {
                            //Si todo va bien, se hace en background
                            //1. Registrar la compra.
                            new RegisterPurchaseTask().execute(purchaseJsonObject);
                            Toast.makeText(Activity_Compras.this, getResources().getString(R.string.ACTIVITY_MEJORAR_EXITO_SUSCRIPCION), Toast
                                    .LENGTH_LONG)
                                    .show();
                            //2. Activarle tipo_pago
                            SharedPreferences.Editor editor = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO),
                                                                                   MODE_PRIVATE).edit();
                            // Premium is stored locally right away, before any server call, so the
                            // subscribe handler and the drawer badge treat the user as premium at
                            // once.
                            editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), true);
                            editor.apply();
                            //4. Completar perfil server
                            if (purchaseJsonObject.getString("productId").equals(SUBSCRIPTION_PRODUCT_ONE_YEAR))
                            {
                                new OneYearSubscriptionTask().execute(purchaseJsonObject.getString("purchaseToken"));
                            }
                            else if (purchaseJsonObject.getString("productId").equals(SUBSCRIPTION_PRODUCT_HALF_YEAR))
                            {
                                new HalfYearSubscriptionTask().execute(purchaseJsonObject.getString("purchaseToken"));
                            }
                            //5. Notificar al servidor los logros relacionados con esta acción: suscripción.
                            new SubscriptionGiftTask().execute(purchaseJsonObject.getString("productId"));
                            //6. Actualizar las estrellas.
                            new StarsUpdateTask().execute(getStarsForProduct(purchaseJsonObject.getString("productId")).intValue());
                            //7. Actualizar las estrellas visualmente
                            setupNavigationDrawer();
                        }
                        else
                        {
                            // Reached when the payload or order id check fails; premium is not set
                            // and no task runs.
                            Toast.makeText(Activity_Compras.this, getResources().getString(R.string.ACTIVITY_MEJORAR_ERROR_SUSCRIPCION), Toast
                                    .LENGTH_LONG)
                                    .show();
                        }
                        break;
                    case Activity.RESULT_CANCELED: //El usuario ha cancelado o la transacción no es válida
                        Toast.makeText(Activity_Compras.this, getResources().getString(R.string.ACTIVITY_MEJORAR_CANCELADO), Toast
                                .LENGTH_LONG)
                                .show();
                        break;
                    default:
                        Toast.makeText(Activity_Compras.this, getResources().getString(R.string.ACTIVITY_MEJORAR_ERROR_SUSCRIPCION), Toast
                                .LENGTH_LONG)
                                .show();
                        new AppUtils.ErrorLogTask()
                                .execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY), "Error en onActivityResult "
                                                       +
                                                       "en Activity_Compras. requestCode: " + requestCode));
                        break;
                }
            }
        }
        catch (Exception e)
        {
            new AppUtils.ErrorLogTask()
                    .execute(new Pair<>(prefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), EMPTY), "Error en onActivityResult en " +
                            "Activity_Compras: " + e));
        }
    }

    /**
     * Turns single taps on drawer rows into IntCallback calls carrying the adapter position of the
     * row under the finger. It looks the row up in the activity's drawerRecycler field, not in the
     * recycleView argument.
     */
    private final class RecyclerTouchListener
            implements RecyclerView.OnItemTouchListener
    {
        private final GestureDetector gestureDetector;
        final IntCallback itemClickListener;

        public RecyclerTouchListener(Context context, RecyclerView recycleView, final IntCallback clickListener)
        {
            itemClickListener = clickListener;
            // Only onSingleTapUp is overridden, so a long press or a fling produces no callback.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onSingleTapUp(MotionEvent e)
                {
                    // A tap between rows finds no child and calls nothing. A row that is being
                    // removed can report NO_POSITION, which is -1 and is passed on as it is.
                    View child = drawerRecycler.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && itemClickListener != null)
                    {
                        itemClickListener.onValue(drawerRecycler.getChildAdapterPosition(child));
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
        {
            // Every event goes to the detector, but returning false lets the RecyclerView keep
            // scrolling and its rows keep receiving touches; because this method never intercepts,
            // onTouchEvent below is not called.
            gestureDetector.onTouchEvent(e);
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e)
        {
        }
    }
}
