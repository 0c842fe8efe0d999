/*
 * Keeps one game activity and fans its resume and pause out to the registered listeners through a
 * single lifecycle callback on the application. init must run first; until then activity is null,
 * and events from any other activity are ignored.
 */
package com.pellalix.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the game's activity and passes its resume and pause on to every registered listener.
 */
public class ActivityManager {
    private static Activity activity;
    /**
     * Copy-on-write, so a listener may register while an event is being delivered.
     */
    private static final List<DefaultActivityListener> listeners = new CopyOnWriteArrayList<>();
    private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity resumed) {
            // Only the activity given to init passes; the splash and other screens are skipped.
            if (resumed != activity) {
                return;
            }
            for (DefaultActivityListener listener : listeners) {
                listener.onResume();
            }
        }

        @Override
        public void onActivityPaused(Activity paused) {
            if (paused != activity) {
                return;
            }
            for (DefaultActivityListener listener : listeners) {
                listener.onPause();
            }
        }

        @Override
        public void onActivityCreated(Activity created, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity started) {
        }

        @Override
        public void onActivityStopped(Activity stopped) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
        }
    };

    public static void init(Activity game) {
        // A later init replaces the tracked activity.
        activity = game;
        // Unregistering first keeps repeated init calls from registering the same callbacks twice,
        // which would deliver each event twice.
        game.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
        game.getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void registerListener(DefaultActivityListener listener) {
        listeners.add(listener);
    }
}
