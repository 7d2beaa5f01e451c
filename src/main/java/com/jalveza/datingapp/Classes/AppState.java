package com.jalveza.datingapp.Classes;

/**
 * Whether a screen of the app is in the foreground. Each screen sets it to true in onResume and to
 * false in onPause; the messaging service reads it to choose between a broadcast to the open
 * screen and a system notification.
 */
public final class AppState {

    /**
     * Volatile, so a write from one thread is seen by reads on any other thread without locking.
     */
    public static volatile boolean isActivityVisible;

    private AppState() {
    }
}
