/*
 * Wraps the voice engine in offline message mode behind a lazily created singleton. Static entry
 * points check the initialized flag, start recording, upload, speech-to-text, download and
 * playback calls, and send immediate failures to errorCallback. Engine results arrive later
 * through AudioGvoiceNotify, which calls back into initCallback, upLoadCallback,
 * speechToTextCallback, playDoneCallback or startPlay. initGvoice has to succeed before any other
 * call does work, because every operation tests the initialized flag and uses the paths that
 * initGvoice sets. A finished upload chains into speech-to-text, and pendingFileId marks that text
 * as a recorder result rather than a plain conversion.
 */
package com.pellalix.android;

import sdk.core.log.Logger;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.tencent.gcloud.voice.GCloudVoiceEngine;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class AudioGvoice {
    private GCloudVoiceEngine engine = null;
    private static AudioGvoice instance = null;
    private AudioGvoiceListener listener = null;
    /**
     * Set true by a successful initCallback or near the end of initGvoice, and set false by a
     * failed initCallback. Each operation, each poll tick and each resume or pause checks it
     * before touching engine.
     */
    private Boolean initialized = false;
    private String recordPath = "";
    /**
     * Set by startPlay before playing or downloading, and read only for the log line in
     * playDoneCallback.
     */
    private String curPlayFileId = "";
    /**
     * Holds the file ID of the last upload until its speech-to-text result returns.
     * speechToTextCallback clears it after sending that result to onRecorderCallback.
     */
    private String pendingFileId = "";
    /**
     * Directory for downloaded files, set by initGvoice. getDownPath builds every download and
     * playback path under it.
     */
    private String soundDir = "";
    /**
     * Timeout in milliseconds for download, upload, speech-to-text and the first ApplyMessageKey.
     * Server fallbacks in onApplyMessageKey pass 8000 instead.
     */
    private int timeoutMs = 10000;
    /**
     * Language code passed unchanged to SpeechToText. The static initGvoice stores it before
     * delegating.
     */
    private int language = 0;
    /**
     * The openID the engine currently holds. A repeat init with a different ID calls SetAppInfo
     * again instead of reinitializing the engine.
     */
    private String openId = "";
    // fallback servers tried in order when applying the message key times out
    private static String[] serverUrls = new String[]{"udp://cn.voice.gcloudcs.com:10001",
            "udp://hk.voice.gcloudcs.com:10013",
            "udp://tw.voice.gcloudcs.com:8700",
            "udp://kr.voice.gcloudcs.com:8700",
            "udp://vn.voice.gcloudcs.com:8700"};
    /**
     * Next serverUrls entry to try. initGvoice sets it to 1 when ServerInfo is empty, so the first
     * fallback skips serverUrls[0]. With a custom server the fallbacks start at index 0.
     */
    private int serverIndex = 0;
    private Timer pollTimer = null;

    /**
     * Gets the size from available() on an opened stream. A missing file and any exception both
     * give 0, which startPlay treats as not yet downloaded.
     */
    private static long getFileSize(File file) {
        long size = 0;
        try {
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    size = fis.available();
                }
            }
        } catch (Exception e) {

        }
        return size;
    }

    /**
     * Runs engine Poll on the handler's looper thread, so engine callbacks arrive there. Ticks
     * that come before initGvoice sets the flag, or after init fails, are dropped.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (getInstence().engine != null && getInstence().initialized) {
                        getInstence().engine.Poll();
                    }
                    break;
                default:
                    return;
            }
        }
    };

    // polls the voice engine every 500 ms on the handler's thread
    private void startPolling() {
        // The timer is a daemon thread and is never cancelled. It is started once, and an init
        // that runs again after a failure keeps using it.
        if (pollTimer != null) {
            return;
        }
        pollTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts a message with what = 1. The Poll call itself
                // happens in the handler.
                Message message = getInstence().pollHandler.obtainMessage();
                message.what = 1;
                getInstence().pollHandler.sendMessage(message);
            }
        };
        // The first tick fires 500 ms after scheduling, and later ticks follow every 500 ms.
        pollTimer.schedule(task, 500, 500);
    }

    static {
        // Registered once when the class loads. Activity resume and pause are forwarded to the
        // singleton, whose engine Resume and Pause run only after init has succeeded.
        ActivityManager.registerListener(new DefaultActivityListener() {
            @Override
            public void onResume() {
                getInstence().onResume();
            }

            @Override
            public void onPause() {
                getInstence().onPause();
            }
        });
    }

    /**
     * Creates the single instance under a class lock on first use. Every static entry point and
     * every notify callback reaches state through this method.
     */
    public static AudioGvoice getInstence() {
        if (instance == null) {
            synchronized (AudioGvoice.class) {
                if (instance == null) {
                    instance = new AudioGvoice();
                }
            }
        }
        return instance;
    }

    public AudioGvoice() {

    }

    public static void setListener(AudioGvoiceListener listen) {
        getInstence().listener = listen;
    }

    /**
     * Rejects a null or empty appID, appKey or openID with a failed init callback before the
     * engine is touched. Engine logging is enabled when the logger level is 0 or lower, and the
     * log line masks appKey.
     */
    public static void initGvoice(String appID, String appKey, String openID, String ServerInfo, int Language) {
        if (Logger.getLogLevel() <= 0) {
            GCloudVoiceEngine.getInstance().EnableLog(true);
        }
        Logger.debug("AudioGvoice", "initGvoice : appID:" + appID + " appKey:***"
                + " openID:" + openID + " ServerInfo:" + ServerInfo + " Language:" + Language);
        if (openID == null || openID.equals("") || appID == null || appID.equals("") || appKey == null || appKey.equals("")) {
            getInstence().initCallback(false, "appID appKey openID 不能为空");
            return;
        }
        // Stored before delegating, so that later voiceToText calls use this language.
        getInstence().language = Language;
        getInstence().initGvoice(appID, appKey, openID, ServerInfo);
    }

    public static void startPlay(String fileID) {
        String msg = "";
        if (fileID == null || fileID.equals("")) {
            getInstence().errorCallback("-1", "fileID 为空");
            return;
        }
        if (getInstence().initialized) {
            getInstence().curPlayFileId = fileID;
            // Example: a file over 300 bytes already at getDownPath(fileID) is played at once. A
            // missing file reads as 0 bytes, so it is downloaded, and OnDownloadFile then calls
            // startPlay again to play it.
            long size = AudioGvoice.getFileSize(new File(getInstence().getDownPath(fileID)));
            int ret;
            // play the local copy if it looks complete, otherwise download it first
            if (size > 300) {
                ret = getInstence().engine.PlayRecordedFile(getInstence().getDownPath(fileID));
                if (ret == 0) {
                    Logger.debug("AudioGvoice", "开始播放录音文件...");
                    return;
                } else {
                    msg = "播放录音文件遇到错误 \tError code: " + ret;
                }
            } else {
                ret = getInstence().engine.DownloadRecordedFile(fileID, getInstence().getDownPath(fileID), getInstence().timeoutMs);
                if (ret == 0) {
                    Logger.debug("AudioGvoice", "正在下载录音文件...");
                    return;
                } else {
                    msg = "下载录音文件遇到错误 \tError code: " + ret;
                }
            }
        } else {
            msg = "未初始化或者初始化出错";
        }
        getInstence().errorCallback("-1", msg);
    }


    /**
     * On Android M and later, checks the record-audio permission first. If the permission is
     * missing, it requests it with code 1150 and returns false without recording, so the caller
     * has to call again after the grant.
     */
    public static boolean startRecorder2() {
        String msg = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int recordPermission = ActivityManager.getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (recordPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityManager.getActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        1150);
                return false;
            }
        }
        if (getInstence().initialized) {
            // Every recording goes to the single recordPath set by initGvoice.
            int ret = getInstence().engine.StartRecording(getInstence().recordPath);
            if (ret == 0) {
                Logger.debug("AudioGvoice", "录音开始...");
                return true;
            } else {
                msg = "未能成功开始录音 \tError code: " + ret;
            }
        } else {
            msg = "未初始化或者初始化出错";
        }
        getInstence().errorCallback("-1", msg);
        return false;

    }

    /**
     * Does the same as startRecorder2 but skips the permission check and returns nothing. Failures
     * reach the caller only through errorCallback.
     */
    public static void startRecorder() {
        String msg = "";
        if (getInstence().initialized) {
            int ret = getInstence().engine.StartRecording(getInstence().recordPath);
            if (ret == 0) {
                Logger.debug("AudioGvoice", "录音开始...");
                return;
            } else {
                msg = "未能成功开始录音 \tError code: " + ret;
            }
        } else {
            msg = "未初始化或者初始化出错";
        }
        getInstence().errorCallback("-1", msg);

    }

    public static void stopPlay() {
        String msg = "";
        if (getInstence().initialized) {
            int ret = getInstence().engine.StopPlayFile();
            if (ret == 0) {
                Logger.debug("AudioGvoice", "播放停止");
                return;
            } else {
                msg = "未能成功停止播放 \tError code: " + ret;
            }
        } else {
            msg = "未初始化或者初始化出错";
        }
        getInstence().errorCallback("-1", msg);
    }

    public static void stopRecorder() {
        String msg = "";
        if (getInstence().initialized) {
            // A StopRecording error is only logged, and the upload of recordPath is tried anyway.
            // A successful upload continues through OnUploadFile, then upLoadCallback, then
            // voiceToText.
            int ret = getInstence().engine.StopRecording();
            if (ret == 0) {
                Logger.debug("AudioGvoice", "录音停止...");
            } else {
                Logger.debug("AudioGvoice", "停止录音遇到错误 \tError code: " + ret);
            }
            ret = getInstence().engine.UploadRecordedFile(getInstence().recordPath, getInstence().timeoutMs);
            if (ret == 0) {
                Logger.debug("AudioGvoice", "正在上传录音文件，上传结果通过回调方法OnUploadFile通知");
                return;
            } else {
                msg = "录音文件未能成功上传 \tError code: " + ret;
            }
        } else {
            msg = "未初始化或者初始化出错";
        }
        getInstence().errorCallback("-1", msg);
    }

    public static void voiceToText(String fileID) {
        String msg = "";
        if (fileID == null || fileID.equals("")) {
            getInstence().errorCallback("-1", "fileID 为空");
            return;
        }
        if (getInstence().initialized) {
            // Uses the stored language. The result arrives in OnSpeechToText and is then routed by
            // speechToTextCallback.
            int ret = getInstence().engine.SpeechToText(fileID, getInstence().timeoutMs, getInstence().language);
            if (ret == 0) {
                Logger.debug("AudioGvoice", "开始离线翻译...");
                return;
            } else {
                msg = "离线翻译遇到错误 \tError code: " + ret;
            }
        } else {
            msg = "未初始化或者初始化出错";
        }
        getInstence().errorCallback("-1", msg);
    }

    /**
     * initGvoice sets initialized itself once the key request is sent, so the success report to
     * the listener comes from OnApplyMessageKey. A failure here clears the flag, which stops poll
     * ticks and operations.
     */
    public void initCallback(boolean flag, String msg) {
        if (flag) {
            initialized = true;
            Logger.debug("AudioGvoice", "初始化成功");
        } else {
            initialized = false;
            Logger.error("AudioGvoice", "初始化失败,  msg :" + msg);
        }
        getInstence().listener.onInitCallback(flag, msg);
    }

    public void errorCallback(String resultCode, String msg) {
        Logger.error("AudioGvoice", "errorCallback  msg :" + msg);
        if (getInstence().listener != null) {
            getInstence().listener.onErrorCallback(resultCode, msg);
        }
    }

    public void playDoneCallback() {
        Logger.debug("AudioGvoice", "playDoneCallback curPlayFileID " + curPlayFileId);
        getInstence().listener.onPlayerCallback();
    }

    /**
     * An ID matching pendingFileId came from this instance's own upload, so it goes to
     * onRecorderCallback and the pending ID is cleared. Any other ID goes to
     * onSpeechToTextCallback. Example: a recording uploaded as A has its text for A go to the
     * recorder callback, while a later voiceToText(B), or a second voiceToText(A), reports through
     * the speech callback.
     */
    public void speechToTextCallback(String fileID, String text) {
        if (fileID != null && !fileID.isEmpty()) {
            if (getInstence().pendingFileId.equals(fileID)) {
                Logger.debug("AudioGvoice", "RecorderCallback fileID " + fileID + " text " + text);
                getInstence().listener.onRecorderCallback(fileID, text);
                getInstence().pendingFileId = "";
            } else {
                Logger.debug("AudioGvoice", "SpeechToTextCallback fileID " + fileID + " text " + text);
                getInstence().listener.onSpeechToTextCallback(fileID, text);
            }
        } else {
            this.errorCallback("-1", "SpeechToTextCallback fileID 空值");
        }
    }

    public void upLoadCallback(String fileID) {
        // A null or empty ID is ignored without a callback. pendingFileId is set before
        // voiceToText so that the result can be matched, and a second upload finishing first
        // replaces it.
        if (fileID != null && !fileID.isEmpty()) {
            Logger.debug("AudioGvoice", "upLoadCallback fileID " + fileID);
            getInstence().pendingFileId = fileID;
            voiceToText(fileID);
        }
    }

    public void initGvoice(String appID, String appKey, String openID, String ServerInfo) {
        // On re-init after success, only openID is compared. A different ID calls SetAppInfo and
        // is then kept. The same ID reports success at once, even if appID or appKey differ.
        if (initialized) {
            if (engine != null) {
                if (!openId.equals(openID)) {
                    int ret = engine.SetAppInfo(appID, appKey, openID);
                    if (ret != 0) {
                        getInstence().initCallback(false, "SetAppInfo 遇到错误，Error code: " + ret);
                        return;
                    }
                    openId = openID;
                }
            }
            getInstence().initCallback(true, "成功");
            return;
        }
        try {
            // First init follows this order: fetch the engine, bind it to the current activity,
            // set app info, Init, and switch to offline mode. Polling and the notify handler are
            // set up before ApplyMessageKey, so the key answer has a path back.
            engine = GCloudVoiceEngine.getInstance();
            if (engine == null) {
                getInstence().initCallback(false, "GCloudVoiceEngine 获取失败");
                return;
            }
            engine.init(ActivityManager.getActivity().getApplicationContext(), ActivityManager.getActivity());
            int ret = engine.SetAppInfo(appID, appKey, openID);
            if (ret != 0) {
                getInstence().initCallback(false, "SetAppInfo 遇到错误，Error code: " + ret);
                return;
            }
            ret = engine.Init();
            if (ret != 0) {
                getInstence().initCallback(false, "GCloudVoiceEngine 初始化遇到错误，Error code: " + ret);
                return;
            }
            // offline message mode
            ret = engine.SetMode(1);
            if (ret != 0) {
                getInstence().initCallback(false, "设置GVoice为离线消息模式遇到错误!\n Error code: " + ret);
                return;
            }
            startPolling();
            engine.SetNotify(new AudioGvoiceNotify());
            // A given ServerInfo is used for the first key request. When it is empty, no server is
            // set here, and the fallback index starts at 1.
            if (!ServerInfo.equals("")) {
                engine.SetServerInfo(ServerInfo);
            } else {
                serverIndex = 1;
            }
            ret = engine.ApplyMessageKey(timeoutMs);
            if (ret != 0) {
                getInstence().initCallback(false, "ApplyMessageKey遇到错误 \tError code: " + ret);
                return;
            }

            // Resolves to a sound folder under the app's external files directory. Recordings and
            // downloads share this folder.
            File path = new File(ActivityManager.getActivity().getExternalFilesDir(null).getParent() + "/files/sound");
            if (!path.exists()) {
                path.mkdirs();
            }
            recordPath = path.getAbsolutePath() + "/recording.dat";
            soundDir = path.getAbsolutePath();

            // Set before OnApplyMessageKey reports, so operations can run while the key is still
            // pending. A later key failure clears the flag through initCallback.
            initialized = true;
            openId = openID;
            engine.SetSpeakerVolume(150);
        } catch (Exception e) {
            Logger.error("AudioGvoice", "initGvoice : " + e.toString());
            getInstence().initCallback(false, "initGvoice : " + e.toString());
            return;
        }
    }

    /**
     * Called on a key-apply timeout. Each call tries the next server with an 8000 ms timeout, and
     * the flag stays set so that polling delivers its answer. Once the list is used up, init is
     * reported as failed. Neither serverIndex nor the timeout is reset on success.
     */
    public void onApplyMessageKey() {
        if (serverIndex >= serverUrls.length) {
            getInstence().initCallback(false, "初始化超时");
            return;
        }
        Logger.debug("AudioGvoice", "请求超时正在切换：" + serverUrls[serverIndex]);
        engine.SetServerInfo(serverUrls[serverIndex]);
        engine.ApplyMessageKey(8000);
        serverIndex++;
    }

    /**
     * Example: with soundDir ending in "/sound" and ID "abc", this returns ".../sound/abc.dat".
     * startPlay uses this same path to check, download and play.
     */
    public String getDownPath(String file) {
        return soundDir + "/" + file + ".dat";
    }

    public void onResume() {
        if (getInstence().initialized) {
            getInstence().engine.Resume();
            Logger.debug("AudioGvoice", "GVoice resume.");
        }
    }

    public void onPause() {
        if (getInstence().initialized) {
            getInstence().engine.Pause();
            Logger.debug("AudioGvoice", "GVoice pause.");
        }
    }

}
