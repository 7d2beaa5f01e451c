package com.jalveza.datingapp.callbacks;

/**
 * Recibe un resultado entero.
 */
public interface IntCallback {
    /**
     * Called once with the integer result; no range is put on the value.
     */
    void onValue(int value);
}
