/*
 * Drives the example game end to end under Robolectric. A MelreDorServer is started and the splash
 * leads into GameActivity. The test then grants permissions, logs in, submits a role, pays,
 * records and replays a voice message, and exits. Each step is followed by a wait on real time so
 * the SDK's background work and dialogs can happen, and dialogs are answered by button. The game's
 * callbacks print what came back, so the output is the record of the run.
 */
package com.melredor.example;

import static com.melredor.sdk.SdkTestBase.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.melredor.backend.MelreDorServer;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.SdkTestBase;
import com.melredor.sdk.SplashActivity;
import com.pellalix.android.AudioGvoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the example game under Robolectric against the back-end stand-in and plays it as a player
 * would, printing each result as it comes back. Run it with: mvn test -Dtest=PlayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExample {

    /** Lets the game run: its main looper and clock go on for the given time. */
    private static void waitFor(long ms) throws InterruptedException {
        // The deadline is wall-clock time, so waitFor(2000) keeps await going until two real
        // seconds have passed.
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Prints the dialog on screen, if any, and presses one of its buttons. */
    private static void answerDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog, or one already dismissed, nothing is pressed, so a step that raised no
        // dialog does not fail.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage() + " -> " + dialog.getButton(button).getText());
            SdkTestBase.click(dialog, button);
        }
    }

    @Test
    public void play() throws Exception {
        // The server starts first, before any activity sends it a request.
        MelreDorServer server = MelreDorServer.start();
        server.notices.put("1001", "欢迎来到示例游戏");

        System.out.println("the splash screen fades in");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // GameActivity is built from the intent the splash started, just as the app itself would
        // open it.
        Intent start = shadowOf(splash).getNextStartedActivity();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, start).setup().get();
        System.out.println("the game starts and asks for permission; the player grants it");
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // The answer is given by hand with one GRANTED entry; PermissionManager grants only when
        // every entry is GRANTED, so this counts as granted.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(2000);
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        System.out.println("the player logs in");
        MLSDK.getInstance().login();
        waitFor(1000);
        // After login the negative button is pressed on whatever dialog is up; for
        // onVerifyResult's real-name prompt that means declining sign-up.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);

        System.out.println("the player picks a role");
        MLUserExtraData role = new MLUserExtraData();
        role.setRoleId("1");
        role.setRoleName("剑客");
        role.setServerId("9");
        role.setServerName("九区");
        MLSDK.getInstance().submitExtraData(role);
        waitFor(1000);
        System.out.println("the back end recorded the role: " + server.received.get("/gameEvent/Ping"));

        System.out.println("the player buys 60 gems for 6 yuan");
        MLPayParams params = new MLPayParams();
        params.setProductId("gem60");
        params.setProductName("60 宝石");
        // Prices are in fen: 600 fen is 6 yuan.
        params.setPrice(600);
        MLSDK.getInstance().pay(params);
        waitFor(1000);

        System.out.println("the player records a voice message and plays it back");
        AudioGvoice.initGvoice("example-app", "example-key", "player-1", "", 0);
        waitFor(1500);
        AudioGvoice.startRecorder2();
        waitFor(1000);
        AudioGvoice.stopRecorder();
        waitFor(2000);
        // lastVoiceMessage was set by onRecorderCallback during the wait after stopRecorder;
        // without that callback it is null here.
        AudioGvoice.startPlay(game.lastVoiceMessage);
        waitFor(2500);

        System.out.println("the player exits");
        if (SdkTestBase.endsProcess(() -> MLSDK.getInstance().exit())) {
            System.out.println("the game's activity " + (game.isFinishing() ? "finished" : "stayed") + " and the process ended");
        }
    }
}
