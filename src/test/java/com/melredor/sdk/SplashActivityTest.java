/*
 * Checks that the splash shows its image, starts nothing until visible, then after at least two
 * seconds of looper time opens the game activity by class name and finishes.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void fadesInOverTwoSecondsThenStartsTheGameActivity() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        SplashActivity splash = controller.get();
        ImageView image = splash.findViewById(R.id.ml_splash_img);
        assertNotNull(image.getDrawable());
        assertNull(shadowOf(splash).getNextStartedActivity());

        long shown = SystemClock.uptimeMillis();
        controller.visible();
        // Robolectric's uptime is virtual, so the 2000 ms gap shows the delayed start ran inside
        // visible().
        assertTrue(SystemClock.uptimeMillis() - shown >= 2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.melredor.example.GameActivity", next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
