/*
 * Receives every callback of the SDK and of the voice library and prints it, so a run shows each
 * result in order. onCreate sets both listeners and the activity manager before it starts SDK
 * init. Permission results are forwarded so the SDK's pending permission request can finish. The
 * file ID of each recording is kept for later playback.
 */
package com.melredor.example;

import android.app.Activity;
import android.os.Bundle;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKListener;
import com.melredor.sdk.permission.PermissionManager;
import com.melredor.sdk.verify.MelreDorToken;
import com.pellalix.android.ActivityManager;
import com.pellalix.android.AudioGvoice;
import com.pellalix.android.AudioGvoiceListener;

/**
 * The example game's activity: it joins the channel SDK and the voice library and prints every
 * callback that comes back.
 */
public class GameActivity extends Activity implements MLSDKListener, AudioGvoiceListener {
    /** The file ID of the last voice message recorded, to play it back. */
    public String lastVoiceMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both listeners are set before initSDK, so results raised during init already reach this
        // activity.
        MLSDK.getInstance().setSDKListener(this);
        AudioGvoice.setListener(this);
        ActivityManager.init(this);
        MLSDK.getInstance().initSDK(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forward, PermissionManager's pending callback from initSDK is never told
        // the answer.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResult(int code, String msg) {
        System.out.println("SDK result " + code + ": " + msg);
    }

    @Override
    public void onLoginResult(MelreDorToken token) {
        // MLSDK calls this only after a successful verify, so the token is not null here; age is
        // -1 when the back end gave none.
        System.out.println("logged in as " + token.getUserID() + ", age " + token.getAge());
    }

    @Override
    public void onLogout() {
        System.out.println("logged out");
    }

    @Override
    public void onInitCallback(boolean success, String msg) {
        System.out.println("voice init " + (success ? "done" : "failed") + ": " + msg);
    }

    @Override
    public void onErrorCallback(String resultCode, String msg) {
        System.out.println("voice error " + resultCode + ": " + msg);
    }

    @Override
    public void onPlayerCallback() {
        System.out.println("voice message played");
    }

    @Override
    public void onRecorderCallback(String fileID, String text) {
        // Kept so a later startPlay can replay the newest recording; it stays null until the first
        // recording comes back.
        lastVoiceMessage = fileID;
        System.out.println("voice message " + fileID + " recorded: " + text);
    }

    @Override
    public void onSpeechToTextCallback(String fileID, String text) {
        System.out.println("voice message " + fileID + " says: " + text);
    }
}
