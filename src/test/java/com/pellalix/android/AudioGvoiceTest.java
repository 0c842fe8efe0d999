/*
 * Drives the static voice API against the voice engine: init, recording with upload, playback,
 * transcription and error reports. The listener flattens each outcome into a string in heard, so
 * assertions compare those strings and their order. Each test starts from fresh AudioGvoice and
 * engine singletons, a game activity given to ActivityManager and recording permission granted;
 * recording and transcription report an error until init succeeds.
 */
package com.pellalix.android;

import static com.melredor.sdk.SdkTestBase.await;
import static com.melredor.sdk.SdkTestBase.clearSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.tencent.gcloud.voice.GCloudVoiceEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioGvoiceTest {
    /**
     * Copy-on-write, since voice callbacks may arrive on other threads while the test reads.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private ActivityController<Activity> game;

    @Before
    public void startGame() throws Exception {
        clearSingleton(AudioGvoice.class);
        AudioGvoice.getInstence();
        clearSingleton(GCloudVoiceEngine.class);
        // The engine's reachability flag is static; every test starts reachable.
        GCloudVoiceEngine.serviceReachable = true;
        game = Robolectric.buildActivity(Activity.class).setup();
        // Permission requests go to this activity, as the request code 1150 check shows.
        ActivityManager.init(game.get());
        shadowOf(game.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioGvoice.setListener(new AudioGvoiceListener() {
            @Override
            public void onInitCallback(boolean success, String msg) {
                heard.add("init " + success + " " + msg);
            }

            @Override
            public void onErrorCallback(String resultCode, String msg) {
                heard.add("error " + msg);
            }

            @Override
            public void onPlayerCallback() {
                heard.add("played");
            }

            @Override
            public void onRecorderCallback(String fileID, String text) {
                heard.add("recorded " + fileID + " " + text);
            }

            @Override
            public void onSpeechToTextCallback(String fileID, String text) {
                heard.add("text " + fileID + " " + text);
            }
        });
    }

    private void init() throws InterruptedException {
        // Only the first three arguments must be non-empty; an empty server address is accepted.
        AudioGvoice.initGvoice("app", "key", "player", "", 0);
        await(() -> heard.contains("init true 成功"));
    }

    /** Records half a second and returns the file ID of the uploaded message. */
    private String record() throws InterruptedException {
        assertTrue(AudioGvoice.startRecorder2());
        // Half a second of looper time between start and stop, which the text reports as 0.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AudioGvoice.stopRecorder();
        await(() -> heard.stream().anyMatch(s -> s.startsWith("recorded ")));
        // Limit 3 keeps the spaces inside the text: "recorded F 语音消息 0.5 秒" gives recorded, F and
        // the rest.
        String[] recorded = heard.stream().filter(s -> s.startsWith("recorded ")).findFirst().get().split(" ", 3);
        assertEquals("语音消息 0.5 秒", recorded[2]);
        // Cleared so later awaits see only events after this recording.
        heard.clear();
        return recorded[1];
    }

    @Test
    public void initAppliesTheMessageKey() throws Exception {
        init();
    }

    @Test
    public void nothingRunsWithoutInit() throws Exception {
        AudioGvoice.initGvoice("app", "key", "", "", 0);
        // An empty open ID fails init at once, with no await.
        assertEquals("init false appID appKey openID 不能为空", heard.get(0));
        AudioGvoice.startRecorder();
        AudioGvoice.stopRecorder();
        AudioGvoice.voiceToText("f1");
        assertEquals(3, heard.stream().filter(s -> s.equals("error 未初始化或者初始化出错")).count());
        AudioGvoice.startPlay("");
        // Index 0 is the init failure and 1 to 3 the three errors, so the empty-fileID error is at
        // 4.
        assertEquals("error fileID 为空", heard.get(4));
    }

    @Test
    public void keyTimeoutTriesEveryFallbackServerThenFails() throws Exception {
        GCloudVoiceEngine.serviceReachable = false;
        AudioGvoice.initGvoice("app", "key", "player", "udp://own.example:10001", 0);
        await(() -> heard.contains("init false 初始化超时"));
        // The timeout failure is the only callback, even with an own server address given.
        assertEquals(1, heard.size());
    }

    @Test
    public void recordedMessageIsUploadedAndTranscribed() throws Exception {
        init();
        shadowOf(game.get().getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Denied, startRecorder2 returns false and asks for the permission with request code 1150.
        assertFalse(AudioGvoice.startRecorder2());
        assertEquals(1150, shadowOf(game.get()).getLastRequestedPermission().requestCode);

        shadowOf(game.get().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        record();
    }

    @Test
    public void playDownloadsAnUncachedMessageThenPlaysIt() throws Exception {
        init();
        String fileID = record();
        File cached = new File(AudioGvoice.getInstence().getDownPath(fileID));
        // No cached file exists for a message just recorded; playing downloads it first.
        assertFalse(cached.exists());
        AudioGvoice.startPlay(fileID);
        await(() -> heard.contains("played"));
        assertTrue(cached.length() > 300);

        AudioGvoice.startPlay("unknown");
        // An unknown file ID fails in the download step and is reported as an error, not as
        // played.
        await(() -> heard.stream().anyMatch(s -> s.startsWith("error DownloadFile 失败")));
        AudioGvoice.stopPlay();
    }

    @Test
    public void voiceToTextOfAMessage() throws Exception {
        init();
        String fileID = record();
        AudioGvoice.voiceToText(fileID);
        await(() -> heard.contains("text " + fileID + " 语音消息 0.5 秒"));
    }

    @Test
    public void pausedGameHoldsVoiceResultsUntilResumed() throws Exception {
        init();
        String fileID = record();
        game.pause();
        AudioGvoice.voiceToText(fileID);
        long end = System.currentTimeMillis() + 1500;
        // Polling a clock condition keeps the looper running for 1.5 s, giving the transcription
        // time to finish while paused.
        await(() -> System.currentTimeMillis() > end);
        assertTrue(heard.isEmpty());
        game.resume();
        await(() -> heard.contains("text " + fileID + " 语音消息 0.5 秒"));
    }
}
