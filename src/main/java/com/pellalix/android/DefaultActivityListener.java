package com.pellalix.android;

/**
 * Hears the game activity's resume and pause; both do nothing until overridden.
 */
public class DefaultActivityListener {
    public void onResume() {
    }

    public void onPause() {
    }
}
