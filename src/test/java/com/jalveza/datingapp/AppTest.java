package com.jalveza.datingapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonex.api.model.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.backend.BackendRule;
import standin.backend.Codes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs for each test with backend.url pointed at it;
 * backend calls run in AsyncTasks on background threads, so tests wait for their result while the
 * main looper runs, as the device would. Also the helpers the tests share: a user and a session,
 * the stand-ins' settings, and what a finger does or an eye reads on a screen.
 */
public abstract class AppTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /** The stand-ins' settings (system properties) that a test may set. */
    private static final String[] SETTINGS = {"storage.dir", "signin.google.account", "signin.facebook.account",
            "signin.twitter.account", "backend.twitter.key", "backend.twitter.secret"};

    /** This test's own files (storage() makes the storage stand-in's folder here); the stand-ins' settings go with them. */
    @Rule
    public final TemporaryFolder files = new TemporaryFolder() {
        @Override
        protected void after() {
            // The settings are cleared before the folder is deleted, so no later test reads a
            // storage.dir that is gone.
            for (String setting : SETTINGS) {
                System.clearProperty(setting);
            }
            super.after();
        }
    };

    /** Madrid, where the tests' users live. */
    protected static final double LAT = 40.41, LON = -3.70;

    /** The device's id (Settings.Secure.ANDROID_ID): every device has one, Robolectric leaves it unset. */
    @Before
    public void deviceId() {
        // The id is fixed, so code reading ANDROID_ID always gets the same non-empty value.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c0b7d5e6a14");
    }

    /**
     * AsyncTasks share one serial executor in the JVM, so a task left waiting would stall every later
     * test: each test must leave none behind. What the app logged through ErrorLogTask goes to stderr,
     * so a swallowed exception is seen.
     */
    @After
    public void finishTasksAndPrintLoggedErrors() {
        // The wait's own failure is rewrapped so the report names an unfinished task rather than a
        // timeout.
        try {
            waitForTasks();
        } catch (AssertionError e) {
            throw new AssertionError("a background task of this test never finished", e);
        }
        // Every bean_error request this test caused is printed, even when the test passed.
        for (String request : backend.server().requests()) {
            if (request.contains("bean_error")) {
                System.err.println("logged by the app: " + request);
            }
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String string(int id) {
        return context().getString(id);
    }

    protected static int integer(int id) {
        return context().getResources().getInteger(id);
    }

    /** The prefs file whose name is the given string resource. */
    protected static SharedPreferences prefs(int fileName) {
        return context().getSharedPreferences(string(fileName), Context.MODE_PRIVATE);
    }

    /** Waits until every AsyncTask started so far has run and handed its result to the main looper. */
    protected static void waitForTasks() {
        AtomicBoolean done = new AtomicBoolean();
        // A marker task queued last on the serial executor. Once it has run, every task queued
        // before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        // Without this idle the result of the last real task would still sit in the main queue.
        shadowOf(Looper.getMainLooper()).idle(); // the last task's result, posted just before
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check, so waitFor(() -> true) runs the work posted
            // to the main thread once and returns.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is 10 000 ms from the call. The condition is checked once more after
            // each idle before failing.
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            try {
                // A 20 ms pause gives background threads time to progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // ----- the user -----

    /** Registers a user: a straight man of 30 in Madrid with the given stars (BackendRule.profile has the rest). */
    protected static Profile user(String token, String nick, long estrellas) throws IOException {
        return BackendRule.person(token, nick, Codes.HOMBRE, Codes.HETERO, "ES", LAT, LON, estrellas);
    }

    /**
     * Saves the session of a signed-in person as LoginTask leaves it: token, nick, stars, a straight man in Madrid;
     * the radar's first-run help already dismissed. Gives an editor of the same prefs for what a test adds (then apply()).
     */
    protected static SharedPreferences.Editor session(String token, String nick, long estrellas) {
        // With the help flag false, the radar opens without its first-run help over it.
        prefs(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO).edit()
                .putBoolean(string(R.string.AYUDA_ACTIVITY_PRINCIPAL), false).apply();
        // The returned editor already holds the session and has been applied. Anything a test adds
        // needs another apply().
        SharedPreferences.Editor editor = prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).edit();
        editor.putString(string(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), token)
                .putString(string(R.string.PERFIL_USUARIO_NICK), nick)
                .putLong(string(R.string.PERFIL_USUARIO_ESTRELLAS), estrellas)
                .putLong(string(R.string.PERFIL_USUARIO_SEXO), Codes.HOMBRE)
                .putLong(string(R.string.PERFIL_USUARIO_ORIENTACION), Codes.HETERO)
                .putInt(string(R.string.PERFIL_USUARIO_TIPO_PERFIL), integer(R.integer.PERSONA))
                .putFloat(string(R.string.PERFIL_USUARIO_LATITUD), (float) LAT)
                .putFloat(string(R.string.PERFIL_USUARIO_LONGITUD), (float) LON).apply();
        return editor;
    }

    /** The stars the saved session holds. */
    protected static long savedStars() {
        // Returns 0 when no session was saved.
        return prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getLong(string(R.string.PERFIL_USUARIO_ESTRELLAS), 0);
    }

    // ----- the stand-ins' settings and the device -----

    /** The storage stand-in's folder for this test (system property storage.dir), made at the first call. */
    protected File storage() throws IOException {
        // mkdirs leaves an existing folder alone, so repeated calls give the same folder and set
        // the same property.
        File folder = new File(files.getRoot(), "storage");
        folder.mkdirs();
        System.setProperty("storage.dir", folder.getPath());
        return folder;
    }

    /** A photo of one colour in the storage stand-in's folder at the given path (e.g. AppUtils.getPhotoStoragePath). */
    protected File photo(String path, int colour) throws IOException {
        return picture(new File(storage(), path), colour);
    }

    /** A picture of one colour (40 × 40) in the given file, as the gallery or the storage holds it. */
    protected static File picture(File file, int colour) throws IOException {
        file.getParentFile().mkdirs();
        // 40 × 40 ARGB. PNG is lossless, so the quality value 100 is ignored and every pixel keeps
        // the colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static void grant(String... permissions) {
        shadowOf((Application) context()).grantPermissions(permissions);
    }

    /** The device's last known position (GPS). */
    protected static void location(double latitude, double longitude) {
        LocationManager manager = context().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The host answers the Google sign-in the screen asked for (code 3) with the account signin.google.account names. */
    protected static void answerGoogleSignIn(Activity screen) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        // The same start also sits in the plain started-activity queue. It is taken out here so a
        // later nextStarted() does not see it.
        shadowOf(screen).getNextStartedActivity();
        // The sign-in activity is run on the request's intent, and the result it sets is handed
        // back to the screen.
        Activity chooser = Robolectric.buildActivity(GoogleSignInActivity.class, request.intent).setup().get();
        shadowOf(screen).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ----- screens -----

    /** Starts a screen as a row of the drawer does (FLAG_ACTIVITY_CLEAR_TOP) and gives it once set up. */
    protected static <T extends Activity> T fromDrawer(Class<T> screen) {
        Intent intent = new Intent(context(), screen).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen has started another one and gives the intent it started it with. */
    protected static Intent nextStarted(Activity screen) {
        // The start may come from a background task's result, so it is waited for, not read at
        // once.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A finger's tap on a view inside a list (RecyclerView), a while after the last one (once laid out), as the touch reaches the list. */
    protected static void tap(ViewGroup list, View child) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Advancing the clock 1 s keeps this tap apart from any earlier one and lets layout
        // finish.
        main.idleFor(Duration.ofSeconds(1));
        // A child's left and top are in the list's coordinates. For example, left 0, width 320,
        // top 96 and height 48 give (160, 120).
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 50 ms between down and up stays well under the long-press timeout, so this counts as a
        // tap.
        main.idleFor(Duration.ofMillis(50));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        main.idle();
    }

    /** The text of the TextView with the given id inside a view. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with the given id on a screen. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The first view of the given type in a view tree (the view itself included), or null. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in child order, so the first match in layout order wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The colour an icon (the Iconics stand-in's shape) is drawn in. */
    protected static int iconColour(View parent, int id) {
        // Throws ClassCastException when the view's drawable is not an IconicsDrawable.
        return ((com.mikepenz.iconics.IconicsDrawable) ((ImageView) parent.findViewById(id)).getDrawable()).iconPaint.getColor();
    }

    /** The colour in the middle of the photo a view shows, or 0 when it shows none. */
    protected static int photoColour(ImageView view) {
        // A fully transparent photo also reads as 0, so 0 cannot tell "no photo" from a
        // transparent one.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The middle pixel: for a 40 × 40 photo, (20, 20).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
