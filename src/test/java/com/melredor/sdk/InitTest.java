/*
 * Walks the start-up path of initSDK: the phone-state permission request, the /sdk/init call, the
 * channel notice, the retry dialog and the update download. Each test calls initSDK, answers the
 * permission by hand, then polls for the result code or dialog that follows.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.melredor.backend.MelreDorServer;
import com.melredor.sdk.permission.PermissionManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class InitTest extends SdkTestBase {

    /**
     * Plays the user's answer to a one-permission request, delivered under request code 1001.
     */
    private static void answerPermission(String permission, int result) {
        PermissionManager.onRequestPermissionsResult(1001, new String[]{permission}, new int[]{result});
    }

    @Test
    public void initAsksPermissionThenReportsInitAndShowsTheNotice() throws Exception {
        // Notices are kept by channel code; 1001 is the channel this config sends.
        server.notices.put("1001", "新版本活动开启");
        sdk.initSDK(activity);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
        await(() -> results.contains("1:init success"));
        awaitDialog("新版本活动开启");
        // versionCode 1 is not below latestVersion 1, so no update is offered.
        assertEquals("1", server.received.get("/sdk/init").get(0).get("versionCode"));
    }

    @Test
    public void refusedPermission() throws Exception {
        String phone = Manifest.permission.READ_PHONE_STATE;
        // Refusal allowed: init goes on.
        sdk.initSDK(activity);
        // Set after initSDK but before the answer, so the setting is in place when the refusal is
        // handled.
        sdk.config.setProperty("CanRefusePermission", "true");
        answerPermission(phone, PackageManager.PERMISSION_DENIED);
        await(() -> results.contains("1:init success"));

        // A listed channel code: the game cannot run, and the next launch asks again.
        results.clear();
        sdk.initSDK(activity);
        sdk.config.setProperty("Channel", "1034");
        answerPermission(phone, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = awaitDialog("读写设备码是必要的权限，如不授予该权限将无法运行游戏。请放心，我们保证权限仅用于必要功能");
        // It cannot be cancelled; its positive button finishes the activity and exits with status
        // 0.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(endsProcess(() -> click(dialog, DialogInterface.BUTTON_POSITIVE)));
        assertTrue(activity.isFinishing());
        // Read with default true, so this passes only if false was written, which makes the next
        // launch ask again.
        assertFalse(sdk.preferences.getBoolean("isExcuteAskPermission", true));
        assertTrue(results.isEmpty());

        // Any other channel: the refusal is recorded and init goes on; the next launch does not ask.
        sdk.initSDK(activity);
        answerPermission(phone, PackageManager.PERMISSION_DENIED);
        await(() -> results.contains("1:init success"));
        // Default false here, so only a stored true passes.
        assertTrue(sdk.preferences.getBoolean("isExcuteAskPermission", false));
    }

    @Test
    public void backEndUnreachableOffersRetryThatThenSucceeds() throws Exception {
        // While offline the back end answers every request 503, which the SDK shows as the retry
        // dialog.
        server.offline = true;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sdk.initSDK(activity);
        AlertDialog dialog = awaitDialog("网络连接失败，请检查网络后重试");
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        server.offline = false;
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        await(() -> results.contains("1:init success"));
    }

    @Test
    public void updateIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Version 1 is below 2, so /sdk/init answers with an updateUrl and the update dialog
        // appears.
        server.latestVersion = 2;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sdk.initSDK(activity);
        AlertDialog dialog = awaitDialog("发现新版本，请更新后进入游戏");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Cleared so that the next started activity after the answer is the installer intent.
        shadowOf(activity).clearNextStartedActivities();
        answerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file holds exactly the body the back end serves for the update.
        assertEquals(MelreDorServer.UPDATE_PACKAGE, new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
        assertFalse(results.contains("1:init success"));
    }
}
