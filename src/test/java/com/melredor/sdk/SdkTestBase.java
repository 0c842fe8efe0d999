/*
 * Gives each test a fresh SDK singleton, game activity and back end, and records what the SDK
 * reports through its listener. Asynchronous results are waited for with await, which runs
 * Robolectric's main looper in virtual time while real time passes for other threads. Tests chain
 * the helpers: initGranted, then login, with dialogs found by message and clicked.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.melredor.backend.MelreDorServer;
import com.melredor.sdk.verify.MelreDorToken;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A new SDK on a new game activity against a new back end, with the game's callbacks recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected MelreDorServer server;
    protected Activity activity;
    protected MLSDK sdk;
    /**
     * A copy-on-write list and volatile fields, since callbacks may set them on other threads
     * while the test polls.
     */
    protected final List<String> results = new CopyOnWriteArrayList<>();
    protected volatile MelreDorToken loggedIn;
    protected volatile boolean loggedOut;

    @Before
    public void startGame() throws Exception {
        // Cleared before getInstance, so no state carries over from an earlier test.
        clearSingleton(MLSDK.class);
        clearSingleton(MiSDK.class);
        // These channel codes are static: each test starts with login succeeding and pay
        // cancelled.
        MiCommplatform.loginCode = 0;
        MiCommplatform.payCode = MiCommplatform.PAY_CANCELED;
        server = MelreDorServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = MLSDK.getInstance();
        sdk.setSDKListener(new MLSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code + ":" + msg);
            }

            @Override
            public void onLoginResult(MelreDorToken token) {
                loggedIn = token;
            }

            @Override
            public void onLogout() {
                loggedOut = true;
            }
        });
    }

    /**
     * Nulls the static field named instance by reflection; a type without one throws
     * NoSuchFieldException.
     */
    public static void clearSingleton(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper, with time passing, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each pass advances 50 ms of looper time and sleeps 10 ms, so a 2 s delay takes about 40
        // passes; the test fails after 10 s of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    public static AlertDialog awaitDialog(String message) throws InterruptedException {
        // Only the latest dialog counts, so one already replaced by another is never matched.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so work the button posts is done before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's permission granted, as on any launch after the first. */
    protected void initGranted() throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sdk.initSDK(activity);
        await(() -> results.contains("1:init success"));
    }

    protected void login() throws InterruptedException {
        initGranted();
        sdk.login();
        await(() -> loggedIn != null);
    }

    /** Whether the action ends the process with status 0; the exit is trapped. */
    public static boolean endsProcess(Runnable action) {
        // Every permission check passes so this manager can be set and removed; exit alone throws,
        // naming its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // The action returned without exiting.
            return false;
        } catch (SecurityException e) {
            return e.getMessage().equals("exit 0");
        } finally {
            System.setSecurityManager(null);
        }
    }
}
