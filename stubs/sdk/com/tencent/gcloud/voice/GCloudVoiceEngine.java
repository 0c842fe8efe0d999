// Stand-in for the Tencent GCloud Voice engine (a device and a voice service), which no registry
// serves. A recording is a file whose size follows the recording time; the service keeps uploads in
// memory under new file IDs; speech to text tells the length of the message. Results wait in a
// queue until Poll() hands them to the notify, and are held while the engine is paused.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class GCloudVoiceEngine {
    /** Status codes of the notify. */
    static final int KEY_APPLIED = 7, KEY_TIMEOUT = 8, UPLOAD_DONE = 11, DOWNLOAD_DONE = 13,
            DOWNLOAD_FAILED = 14, TEXT_DONE = 15, TEXT_FAILED = 16, PLAY_DONE = 21;
    /** Return codes of the calls. */
    static final int OK = 0, STATE_ERROR = 0x1001, FILE_ERROR = 0x1002;
    static final int BYTES_PER_SECOND = 16000, HEADER_BYTES = 64;
    /** Whether the voice service answers; a test clears it to make applying the key time out. */
    public static boolean serviceReachable = true;
    private static GCloudVoiceEngine instance;

    /** A result for the notify, due at a time of the elapsed-realtime clock. */
    private record Result(long due, Consumer<IGCloudVoiceNotify> call) {
    }

    private final Map<String, byte[]> service = new HashMap<>();
    private final List<Result> results = new ArrayList<>();
    private IGCloudVoiceNotify notify;
    private String recordPath;
    private long recordStart;
    private String playing;
    private boolean paused;

    public static synchronized GCloudVoiceEngine getInstance() {
        if (instance == null) {
            instance = new GCloudVoiceEngine();
        }
        return instance;
    }

    public int EnableLog(boolean enable) {
        return OK;
    }

    public int init(Context context, Activity activity) {
        return OK;
    }

    public int SetAppInfo(String appID, String appKey, String openID) {
        return OK;
    }

    public int Init() {
        return OK;
    }

    public int SetMode(int mode) {
        return OK;
    }

    public int SetNotify(IGCloudVoiceNotify notify) {
        this.notify = notify;
        return OK;
    }

    public int SetServerInfo(String url) {
        return OK;
    }

    public int ApplyMessageKey(int timeoutMs) {
        int status = serviceReachable ? KEY_APPLIED : KEY_TIMEOUT;
        return post(0, n -> n.OnApplyMessageKey(status));
    }

    public int SetSpeakerVolume(int volume) {
        return OK;
    }

    public int StartRecording(String path) {
        if (recordPath != null) {
            return STATE_ERROR;
        }
        recordPath = path;
        recordStart = SystemClock.elapsedRealtime();
        return OK;
    }

    public int StopRecording() {
        if (recordPath == null) {
            return STATE_ERROR;
        }
        long length = HEADER_BYTES + (SystemClock.elapsedRealtime() - recordStart) * BYTES_PER_SECOND / 1000;
        String path = recordPath;
        recordPath = null;
        // The file holds only zero bytes, whereas the real engine writes the audio it captured
        // from the microphone.
        return write(path, new byte[(int) length]);
    }

    public int UploadRecordedFile(String path, int timeoutMs) {
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            String fileID = UUID.randomUUID().toString().replace("-", "");
            service.put(fileID, data);
            return post(0, n -> n.OnUploadFile(UPLOAD_DONE, path, fileID));
        } catch (IOException e) {
            return FILE_ERROR;
        }
    }

    public int DownloadRecordedFile(String fileID, String path, int timeoutMs) {
        byte[] data = service.get(fileID);
        if (data == null || write(path, data) != OK) {
            return post(0, n -> n.OnDownloadFile(DOWNLOAD_FAILED, path, fileID));
        }
        return post(0, n -> n.OnDownloadFile(DOWNLOAD_DONE, path, fileID));
    }

    public int SpeechToText(String fileID, int timeoutMs, int language) {
        byte[] data = service.get(fileID);
        if (data == null) {
            return post(0, n -> n.OnSpeechToText(TEXT_FAILED, fileID, ""));
        }
        String text = String.format("语音消息 %.1f 秒", seconds(data.length));
        return post(0, n -> n.OnSpeechToText(TEXT_DONE, fileID, text));
    }

    public int PlayRecordedFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return FILE_ERROR;
        }
        playing = path;
        // Nothing is heard here, unlike the real engine, which plays the file aloud; only the
        // completion is posted, due after the recorded time.
        return post((long) (seconds(file.length()) * 1000), n -> {
            if (path.equals(playing)) {
                playing = null;
                n.OnPlayRecordedFile(PLAY_DONE, path);
            }
        });
    }

    public int StopPlayFile() {
        playing = null;
        return OK;
    }

    /** Hands every result that is due to the notify, unless the engine is paused. */
    public int Poll() {
        if (paused || notify == null) {
            return OK;
        }
        long now = SystemClock.elapsedRealtime();
        for (Result result : new ArrayList<>(results)) {
            if (result.due() <= now) {
                results.remove(result);
                result.call().accept(notify);
            }
        }
        return OK;
    }

    public int Resume() {
        paused = false;
        return OK;
    }

    public int Pause() {
        paused = true;
        return OK;
    }

    private int post(long delayMs, Consumer<IGCloudVoiceNotify> call) {
        results.add(new Result(SystemClock.elapsedRealtime() + delayMs, call));
        return OK;
    }

    private static double seconds(long length) {
        return Math.max(0, length - HEADER_BYTES) / (double) BYTES_PER_SECOND;
    }

    private static int write(String path, byte[] data) {
        try {
            Files.write(new File(path).toPath(), data);
            return OK;
        } catch (IOException e) {
            return FILE_ERROR;
        }
    }
}
