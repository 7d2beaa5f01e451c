package com.jalveza.datingapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Rule;

import standin.backend.BackendRule;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs for each test with backend.url pointed at it;
 * backend calls run in AsyncTasks on background threads, so tests wait for their result while the
 * main looper runs, as the device would.
 */
public abstract class AppTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * AsyncTasks share one serial executor in the JVM, so a task left waiting would stall every later
     * test: each test must leave none behind. What the app logged through ErrorLogTask goes to stderr,
     * so a swallowed exception is seen.
     */
    @After
    public void finishTasksAndPrintLoggedErrors() {
        try {
            waitForTasks();
        } catch (AssertionError e) {
            throw new AssertionError("a background task of this test never finished", e);
        }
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

    /** The prefs file whose name is the given string resource. */
    protected static SharedPreferences prefs(int fileName) {
        return context().getSharedPreferences(string(fileName), Context.MODE_PRIVATE);
    }

    /** Waits until every AsyncTask started so far has run and handed its result to the main looper. */
    protected static void waitForTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
