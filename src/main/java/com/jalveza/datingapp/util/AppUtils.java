package com.jalveza.datingapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.app.backend.endpoints.error.ErrorApi;
import com.app.backend.endpoints.error.model.ErrorRecord;
import com.app.backend.endpoints.feedback.FeedbackApi;
import com.app.backend.endpoints.feedback.model.FeedbackRecord;
import com.calnonex.api.model.Profile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalveza.datingapp.Classes.ProfileItem;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.activities.Activity_Chat_General;
import com.jalveza.datingapp.activities.Activity_Compras;
import com.jalveza.datingapp.activities.Activity_Condiciones_Uso;
import com.jalveza.datingapp.activities.Activity_Configura_Radar;
import com.jalveza.datingapp.activities.Activity_Configuracion;
import com.jalveza.datingapp.activities.Activity_Contest;
import com.jalveza.datingapp.activities.Activity_Inicio;
import com.jalveza.datingapp.activities.Activity_Mensajes;
import com.jalveza.datingapp.activities.Activity_Mi_Perfil;
import com.jalveza.datingapp.activities.Activity_Politica_Privacidad;
import com.jalveza.datingapp.activities.Activity_Principal;
import com.jalveza.datingapp.activities.Activity_estrellas_gratis;
import com.jalveza.datingapp.services.MyFirebaseInstanceIdService;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: connectivity and screen size, drawer and menu navigation, photo
 * names and placeholders, unit conversions, the general-chat message store and the background
 * error log.
 */
public final class AppUtils {

    private static final String API_URL = "https://backend.example/_ah/api/";

    // Nombre de la app en el log de errores y en las opiniones (el de su paquete)
    private static final String APP_NAME = "com.jalveza.datingapp";

    // Valores de PREFERENCIAS_UNIDADES (los mismos que R.integer.BRITANICO y R.integer.AMERICANO)
    private static final long UNIDADES_METRICO = 0;
    /**
     * Any value other than these two, such as 2, takes the American branches: pounds, and feet
     * with inches.
     */
    private static final long UNIDADES_BRITANICO = 1;

    private static final double LIBRAS_POR_KILO = 2.20462;
    private static final double MILLAS_POR_KM = 0.621371;

    // Mensajes del chat general recibidos mientras su pantalla no estaba abierta
    private static final String CHAT_GENERAL_PREFS = "chat_general";
    /**
     * The key of a JSON array string of message objects, appended in the order they arrive.
     */
    private static final String CHAT_GENERAL_MENSAJES = "mensajes";
    /**
     * Guards the read-modify-write of that array, so two messages saved at the same time do not
     * overwrite each other. This holds only within this process.
     */
    private static final Object CHAT_GENERAL_LOCK = new Object();

    private AppUtils() {
    }

    // ***************** LOG DE ERRORES *****************

    /**
     * Sends (token, error text) to the backend error log in the background; failures are ignored.
     */
    public static class ErrorLogTask extends AsyncTask<Pair<String, String>, Void, Void> {

        public ErrorLogTask() {
        }

        @Override
        protected Void doInBackground(Pair<String, String>... params) {
            // A new client is built on each run. Every pair becomes one record, with the SDK level
            // and APP_NAME added.
            try {
                ErrorApi.ErrorApiBuilder builder = new ErrorApi.ErrorApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory());
                builder.b(API_URL);
                ErrorApi client = new ErrorApi(builder);
                // Records are sent one at a time, and the first failure stops the rest.
                for (Pair<String, String> param : params) {
                    ErrorRecord record = new ErrorRecord();
                    record.tokenSocialauth = param.first;
                    record.error = param.second;
                    record.sdk = Build.VERSION.SDK_INT;
                    record.appName = APP_NAME;
                    client.insertError(record).execute();
                }
            } catch (Exception e) {
                // el error del log de errores no se puede enviar a ningún sitio
            }
            return null;
        }
    }

    /**
     * Sends a feedback text from the drawer's thumbs-up/down row.
     */
    private static final class FeedbackTask extends AsyncTask<FeedbackRecord, Void, Void> {

        @Override
        protected Void doInBackground(FeedbackRecord... params) {
            try {
                FeedbackApi.FeedbackApiBuilder builder = new FeedbackApi.FeedbackApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory());
                builder.b(API_URL);
                // Only params[0] is sent.
                new FeedbackApi(builder).insertFeedback(params[0]).execute();
            } catch (Exception e) {
                new ErrorLogTask().execute(new Pair<>(params[0].tokenSocialauth, "Exception en FeedbackTask de AppUtils: " + e));
            }
            return null;
        }
    }

    // ***************** CONEXIÓN Y PANTALLA *****************

    /**
     * True when there is an active network connection.
     */
    public static boolean isNetworkAvailable(ConnectivityManager connectivityManager) {
        // getActiveNetworkInfo is null when no network is active.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True on large and extra-large screens (tablets).
     */
    public static boolean isLargeScreen(Context context) {
        // The size bits compare as an ordered value, so LARGE and XLARGE pass while SMALL, NORMAL
        // and UNDEFINED do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dpToPx(int dp, Context context) {
        // e.g. 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Columns of the message grid: one per 320 dp of screen width, at least one.
     */
    public static int getColumnCount(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The width in dp is divided by 320 and rounded down, e.g. 1080 px at density 2.625 is
        // about 411 dp, which gives one column; 1280 dp gives four.
        return Math.max(1, (int) (metrics.widthPixels / metrics.density) / 320);
    }

    public static void setProgressBarVisibility(View progressBar, int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * Nothing to prepare: kept for the orientation spinner of PersonalDataFragment, which calls it
     * before building the spinner.
     */
    public static void prepare(Context context) {
    }

    /**
     * Registers a receiver that only takes this app's own broadcasts: not exported from API 33 on, and below it open
     * only to senders that hold the app's signature permission.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    // ***************** NAVEGACIÓN *****************

    /**
     * Options menu (menu_options): terms of use and privacy policy.
     */
    public static void handleOptionsItem(int itemId, Activity activity) {
        Intent intent;
        if (itemId == R.id.menu_condiciones_uso) {
            intent = new Intent(activity, Activity_Condiciones_Uso.class);
        } else if (itemId == R.id.menu_politica_privacidad) {
            intent = new Intent(activity, Activity_Politica_Privacidad.class);
        } else {
            return;
        }
        // If the screen is already in the task, the screens above it are finished and it comes to
        // the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Opens the screen of a drawer row (rows as in R.array.nav_drawer_items).
     */
    public static void navigateToDrawerItem(Activity activity, int position) {
        Class<?> destino;
        // The cases must follow the order of R.array.nav_drawer_items. Entry 10 of that array is
        // also read as the title of the feedback dialog.
        switch (position) {
            case 0:
                destino = Activity_Principal.class;
                break;
            case 1:
                destino = Activity_Configura_Radar.class;
                break;
            case 2:
                destino = Activity_Mensajes.class;
                break;
            case 3:
                destino = Activity_Mi_Perfil.class;
                break;
            case 4:
                destino = Activity_estrellas_gratis.class;
                break;
            case 5:
                destino = Activity_Compras.class;
                break;
            case 6:
                destino = Activity_Chat_General.class;
                break;
            case 7:
                destino = Activity_Contest.class;
                break;
            case 8:
                // Ayuda: la ayuda de Activity_Principal se vuelve a mostrar
                showPrincipalHelp(activity);
                destino = Activity_Principal.class;
                break;
            case 9:
                destino = Activity_Configuracion.class;
                break;
            case 10:
                showFeedbackDialog(activity);
                return;
            case 11:
                logOut(activity);
                return;
            default:
                return;
        }
        Intent intent = new Intent(activity, destino);
        // If the screen is already in the task, the screens above it are finished instead of a
        // second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private static void showPrincipalHelp(Context context) {
        SharedPreferences generalPrefs = context.getSharedPreferences(
                context.getResources().getString(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO), Context.MODE_PRIVATE);
        // Only the flag is stored here; nothing is shown.
        generalPrefs.edit().putBoolean(context.getResources().getString(R.string.AYUDA_ACTIVITY_PRINCIPAL), true).apply();
    }

    private static void showFeedbackDialog(final Activity activity) {
        final EditText texto = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getStringArray(R.array.nav_drawer_items)[10])
                .setView(texto)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String feedback = texto.getText().toString().trim();
                    // Blank or whitespace-only text closes the dialog and sends nothing.
                    if (feedback.isEmpty())
                        return;
                    FeedbackRecord record = new FeedbackRecord();
                    record.feedback = feedback;
                    // Epoch milliseconds from the device clock.
                    record.fecha = Calendar.getInstance().getTimeInMillis();
                    record.app = APP_NAME;
                    // The token is empty when the profile has none, e.g. after logOut.
                    record.tokenSocialauth = activity.getSharedPreferences(
                            activity.getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE)
                            .getString(activity.getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                    new FeedbackTask().execute(record);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Ends the session (the profile preferences are cleared) and goes back to the login screen.
     */
    private static void logOut(Activity activity) {
        // This removes the session token and the photo privacy flags. The general prefs and the
        // stored chat messages are kept.
        activity.getSharedPreferences(
                activity.getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE)
                .edit().clear().apply();
        Intent intent = new Intent(activity, Activity_Inicio.class);
        // NEW_TASK with CLEAR_TASK drops every screen in the task, so Back cannot lead to a
        // logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Hook run right after a new profile has been stored locally: the first-run help of
     * Activity_Principal is shown to the new user.
     */
    public static void onSignUp(Context context) {
        showPrincipalHelp(context);
    }

    // ***************** ADMOB *****************

    /**
     * AdMob application id for MobileAds.initialize; the resource value is handed on as it is.
     */
    public static String resolveAdMobAppId(Context context, String appId) {
        return appId;
    }

    // ***************** CHAT GENERAL *****************

    /**
     * A general-chat message stored while the chat screen was not open.
     */
    public static final class StoredChatMessage {
        public final String senderToken;
        public final String text;
        public final long millis;
        public final String nick;

        StoredChatMessage(String senderToken, String text, long millis, String nick) {
            this.senderToken = senderToken;
            this.text = text;
            this.millis = millis;
            this.nick = nick;
        }
    }

    /**
     * Stores a general-chat message for Activity_Chat_General.
     */
    public static void saveMessage(Context context, String senderToken, String text, Long millis, String nick) {
        synchronized (CHAT_GENERAL_LOCK) {
            SharedPreferences prefs = context.getSharedPreferences(CHAT_GENERAL_PREFS, Context.MODE_PRIVATE);
            try {
                // A missing entry starts as an empty array. If the stored text cannot be parsed,
                // the catch below runs and this message is not stored.
                JSONArray mensajes = new JSONArray(prefs.getString(CHAT_GENERAL_MENSAJES, "[]"));
                JSONObject mensaje = new JSONObject();
                mensaje.put("quien_lo_dijo", senderToken);
                mensaje.put("que_dijo", text);
                // millis must not be null; unboxing null throws a NullPointerException, which the
                // catch logs.
                mensaje.put("cuando_lo_dijo", millis.longValue());
                mensaje.put("nick_de_quien_lo_dijo", nick);
                mensajes.put(mensaje);
                // apply writes to disk later, but the in-memory value changes before the lock is
                // released, so the next reader sees this message.
                prefs.edit().putString(CHAT_GENERAL_MENSAJES, mensajes.toString()).apply();
            } catch (Exception e) {
                new ErrorLogTask().execute(new Pair<>(senderToken, "Exception en saveMessage de AppUtils: " + e));
            }
        }
    }

    /**
     * Stores a general-chat message (saveMessage) and notifies it in the status bar
     * (unless the chat notifications are switched off in the settings).
     */
    public static void saveChatMessage(Context context, String senderToken, String text, Long millis, String nick) {
        saveMessage(context, senderToken, text, millis, nick);

        // Notifications default to on when the setting was never stored.
        if (!context.getSharedPreferences(context.getResources().getString(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO), Context.MODE_PRIVATE)
                .getBoolean(context.getResources().getString(R.string.PREFERENCIAS_SONIDO_CHAT), true))
            return;

        Intent intent = new Intent(context, Activity_Chat_General.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_ONE_SHOT, so the pending intent can be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.chat_general)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(String.format(context.getResources().getString(R.string.NUEVO_MENSAJE), nick))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The id is 0 every time, so a new message replaces the previous notification instead of
        // adding another.
        manager.notify(0, builder.build());
    }

    /**
     * The stored general-chat messages, oldest first.
     */
    public static List<StoredChatMessage> loadChatMessages(Context context) {
        List<StoredChatMessage> lista = new ArrayList<>();
        synchronized (CHAT_GENERAL_LOCK) {
            try {
                JSONArray mensajes = new JSONArray(context.getSharedPreferences(CHAT_GENERAL_PREFS, Context.MODE_PRIVATE)
                        .getString(CHAT_GENERAL_MENSAJES, "[]"));
                // Missing text fields load as null, and a missing time loads as 0.
                for (int i = 0; i < mensajes.length(); i++) {
                    JSONObject mensaje = mensajes.getJSONObject(i);
                    lista.add(new StoredChatMessage(mensaje.optString("quien_lo_dijo", null), mensaje.optString("que_dijo", null),
                            mensaje.optLong("cuando_lo_dijo"), mensaje.optString("nick_de_quien_lo_dijo", null)));
                }
            } catch (Exception e) {
                new ErrorLogTask().execute(new Pair<>("", "Exception en loadChatMessages de AppUtils: " + e));
            }
        }
        // After a parse error the list holds what was read before it, possibly nothing. Loading
        // never removes the stored messages.
        return lista;
    }

    // ***************** FOTOS *****************

    /**
     * Solid colour drawable used as placeholder where there is no photo.
     */
    public static Drawable createPlaceholderDrawable(Context context, int color) {
        return new ColorDrawable(color);
    }

    /**
     * Decodes an image file scaled down by a power of two so that it is still at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Picks the largest power of two that keeps both halves at least the requested size, e.g.
        // 4000 x 3000 for 1024 x 1024 gives 2. An unreadable file leaves the sizes at -1, the
        // sample size stays 1, and the second decode returns null.
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Local file name (in getExternalFilesDir(DIRECTORY_PICTURES)) of photo number index of a
     * user; index 0 is the main photo.
     */
    public static String getProfilePhotoFileName(String token, int index) {
        // e.g. token abc and index 3 give abc_3.jpg, which is also the last part of the storage
        // path.
        return token + "_" + index + ".jpg";
    }

    /**
     * Firebase Storage path of photo number index of a user.
     */
    public static String getPhotoStoragePath(String token, int index) {
        // e.g. abc/abc_3.jpg.
        return token + "/" + getProfilePhotoFileName(token, index);
    }

    /**
     * Firebase Storage path of the thumbnail of photo number index of a user.
     */
    public static String getThumbnailPath(String token, int index) {
        return getThumbnailPath(getPhotoStoragePath(token, index));
    }

    /**
     * Firebase Storage path of the thumbnail of the photo at photoPath: the same path with
     * _thumb.jpg in place of .jpg.
     */
    public static String getThumbnailPath(String photoPath) {
        // photoPath must end in .jpg, because its last four characters are replaced whatever they
        // are; e.g. abc/abc_3.jpg gives abc/abc_3_thumb.jpg.
        return photoPath.substring(0, photoPath.length() - ".jpg".length()) + "_thumb.jpg";
    }

    // ***************** UNIDADES *****************

    /**
     * The units setting (PREFERENCIAS_UNIDADES: 0 metric, 1 British, 2 American) as text.
     */
    public static String getUnidades(Context context) {
        // Stored as a long and returned as decimal text, e.g. 1 gives "1". An unset value gives
        // "0", which is metric.
        return String.valueOf(context.getSharedPreferences(
                context.getResources().getString(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO), Context.MODE_PRIVATE)
                .getLong(context.getResources().getString(R.string.PREFERENCIAS_UNIDADES), UNIDADES_METRICO));
    }

    public static void saveUnits(Context context, String unidades) {
        // Long.parseLong throws NumberFormatException for text that is not a whole number, and
        // nothing here catches it.
        context.getSharedPreferences(
                context.getResources().getString(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO), Context.MODE_PRIVATE)
                .edit().putLong(context.getResources().getString(R.string.PREFERENCIAS_UNIDADES), Long.parseLong(unidades)).apply();
    }

    public static boolean isMetric(String unidades) {
        return String.valueOf(UNIDADES_METRICO).equals(unidades);
    }

    public static boolean isStLb(String unidades) {
        return String.valueOf(UNIDADES_BRITANICO).equals(unidades);
    }

    /**
     * Weight in kilograms: the metric setting.
     */
    public static boolean isKg(String unidades) {
        return isMetric(unidades);
    }

    public static String formatCm(int cm) {
        return String.format(Locale.getDefault(), "%d cm", cm);
    }

    public static String formatKg(int kg) {
        return String.format(Locale.getDefault(), "%d kg", kg);
    }

    /**
     * Height in feet and inches, e.g. 180 cm: 5' 11".
     */
    public static String heightToText(int cm) {
        // e.g. 180 cm is 70.87 in, rounded to 71, which gives 5' 11".
        int pulgadas = (int) Math.round(cm / 2.54);
        return String.format(Locale.getDefault(), "%d' %d\"", pulgadas / 12, pulgadas % 12);
    }

    /**
     * Weight in stones (first) and the remaining pounds (second).
     */
    public static Pair<Integer, Double> toStonesAndPounds(int kg) {
        double libras = kg * LIBRAS_POR_KILO;
        // Whole stones come from truncation, and the pound remainder keeps its fraction, e.g. 70
        // kg is 154.32 lb, which gives 11 st and 0.32 lb.
        int stones = (int) (libras / 14);
        return new Pair<>(stones, libras - stones * 14);
    }

    public static String poundsToText(int kg) {
        // Rounded to whole pounds, e.g. 70 kg gives 154 lb.
        return String.format(Locale.getDefault(), "%d lb", Math.round(kg * LIBRAS_POR_KILO));
    }

    /**
     * A distance in kilometres as miles, one decimal, without the unit.
     */
    public static String milesToText(float km) {
        // e.g. 10 km gives 6.2, written with the locale's decimal separator.
        return String.format(Locale.getDefault(), "%.1f", km * MILLAS_POR_KM);
    }

    /**
     * Age in whole years of someone born at birthMillis.
     */
    public static int getAge(long birthMillis) {
        Calendar nacimiento = Calendar.getInstance();
        nacimiento.setTimeInMillis(birthMillis);
        Calendar hoy = Calendar.getInstance();
        int edad = hoy.get(Calendar.YEAR) - nacimiento.get(Calendar.YEAR);
        // One year less when this year's day for the birth date has not yet been reached.
        if (hoy.get(Calendar.DAY_OF_YEAR) < nacimiento.get(Calendar.DAY_OF_YEAR))
            edad--;
        return edad;
    }

    // ***************** PAÍS *****************

    /**
     * ISO country code of a position (reverse geocoding); the locale's country when the position
     * cannot be resolved.
     */
    public static String getCountryCode(Context context, double latitude, double longitude) {
        try {
            // getFromLocation blocks while it resolves, so the calling thread waits.
            List<Address> direcciones = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (direcciones != null && !direcciones.isEmpty() && direcciones.get(0).getCountryCode() != null)
                return direcciones.get(0).getCountryCode();
        } catch (Exception e) {
            // sin geocoder o sin red: se usa el país del idioma
        }
        // This can be empty when the locale has no country.
        return Locale.getDefault().getCountry();
    }

    /**
     * The user's own country code: the stored profile country, or the locale's country.
     */
    public static String getCountryCode(Activity activity) {
        String pais = activity.getSharedPreferences(
                activity.getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE)
                .getString(activity.getResources().getString(R.string.PERFIL_USUARIO_PAIS), "");
        return pais == null || pais.isEmpty() ? Locale.getDefault().getCountry() : pais;
    }

    // ***************** TOKEN FCM *****************

    public static String getRegistrationToken(Activity activity) {
        // Null until Firebase has produced a token.
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Hands the FCM token and the session token of the new user to MyFirebaseInstanceIdService,
     * which sends later token changes to the backend.
     */
    public static void registerToken(Context context, String fcmToken) {
        // The session token is read at call time, so it must already be stored; otherwise an empty
        // token is passed on.
        MyFirebaseInstanceIdService.setSocialAuthToken(context.getSharedPreferences(
                context.getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE)
                .getString(context.getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), fcmToken);
    }

    // ***************** PERFILES *****************

    /**
     * Fills item with the display texts and icons of a profile, in the units of the settings.
     */
    public static ProfileItem fillProfileItem(Context context, Profile profile, ProfileItem item) {
        String unidades = getUnidades(context);

        // tipoPerfil must be set, because unboxing null throws a NullPointerException.
        item.type = profile.tipoPerfil.intValue();
        item.name = profile.nick;
        item.stars = String.format(context.getResources().getString(R.string.numero), profile.estrellas);
        // An empty text is stored as null, the same as a missing one.
        item.wantToBeClear = profile.quieroDejarClaroQue == null || profile.quieroDejarClaroQue.isEmpty()
                ? null : profile.quieroDejarClaroQue;
        item.lastSeen = profile.fechaUltimoAcceso;
        // Without a distance, item.distance keeps whatever it already held.
        if (profile.distancia != null) {
            if (isMetric(unidades))
                item.distance = String.format(context.getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_KM),
                        Math.round(profile.distancia));
            else
                item.distance = String.format(context.getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_MI),
                        milesToText(profile.distancia.floatValue()));
        }

        switch (item.type) {
            case 1: // persona
                item.age = String.format(context.getResources().getString(R.string.años), getAge(profile.fechaNacimiento));
                // raza is an index into R.array.razas and must be within its range.
                item.race = context.getResources().getStringArray(R.array.razas)[profile.raza.intValue()];
                if (isMetric(unidades)) {
                    item.weight = String.format(context.getResources().getString(R.string.kg), profile.peso);
                    // altura is in centimetres and passed to R.string.m in metres, e.g. 180
                    // becomes 1.8f.
                    item.height = String.format(context.getResources().getString(R.string.m), profile.altura / 100f);
                } else {
                    if (isStLb(unidades)) {
                        Pair<Integer, Double> stLb = toStonesAndPounds(profile.peso.intValue());
                        item.weight = context.getResources().getString(R.string.st_y_lb, stLb.first, stLb.second);
                    } else {
                        item.weight = poundsToText(profile.peso.intValue());
                    }
                    item.height = heightToText(profile.altura.intValue());
                }
                break;
            case 2: // grupo
                item.ageRange = profile.edadMenor + " - " + profile.edadMayor;
                item.peopleCount = String.format(context.getResources().getString(R.string.numero), profile.cuantosSon);
                break;
            case 3: // pareja
                item.ageRange = profile.edadMenor + " - " + profile.edadMayor;
                break;
            default:
                break;
        }

        // Icono de sexualidad: color según el sexo (hombre, mujer, otros)
        int colorSexo;
        // sexo is an Integer, and comparing it with == against an int unboxes it, so values are
        // compared; null falls through to grey.
        if (profile.sexo != null && profile.sexo == context.getResources().getInteger(R.integer.HOMBRE))
            colorSexo = R.color.primary;
        else if (profile.sexo != null && profile.sexo == context.getResources().getInteger(R.integer.MUJER))
            colorSexo = R.color.accent;
        else
            colorSexo = R.color.gris;
        item.sexualityIcon = icon(context, GoogleMaterial.Icon.gmd_face, colorSexo);
        item.starIcon = icon(context, GoogleMaterial.Icon.gmd_star, R.color.accent);
        item.premiumIcon = icon(context, GoogleMaterial.Icon.gmd_verified_user,
                Boolean.TRUE.equals(profile.esPremium) ? R.color.accent : R.color.gris);
        // Groups get no house, car or motorcycle icons, and those fields keep whatever item
        // already held.
        if (item.type != context.getResources().getInteger(R.integer.GRUPO)) {
            item.houseIcon = icon(context, GoogleMaterial.Icon.gmd_home,
                    Boolean.TRUE.equals(profile.tieneCasa) ? R.color.accent : R.color.gris);
            item.carIcon = icon(context, GoogleMaterial.Icon.gmd_directions_car,
                    Boolean.TRUE.equals(profile.tieneCoche) ? R.color.accent : R.color.gris);
            item.motorcycleIcon = icon(context, GoogleMaterial.Icon.gmd_motorcycle,
                    Boolean.TRUE.equals(profile.tieneMoto) ? R.color.accent : R.color.gris);
        }
        return item;
    }

    private static Drawable icon(Context context, GoogleMaterial.Icon icono, int colorId) {
        // Every icon is drawn at the Tam_estrella size.
        return new IconicsDrawable(context).icon(icono).color(ContextCompat.getColor(context, colorId))
                .sizeDp(context.getResources().getInteger(R.integer.Tam_estrella));
    }
}
