package com.jalveza.datingapp.callbacks;

/**
 * Recibe un resultado entero.
 */
public interface IntCallback {
    /**
     * Called once with the integer result; the shown code puts no range on the value.
     */
    void onValue(int value);
}
