/*
 * Reports init outcome, errors with a result code, playback, and file ID plus text for recordings
 * and transcriptions.
 */
package com.pellalix.android;

/**
 * The game's callbacks from AudioGvoice.
 */
public interface AudioGvoiceListener {
    void onInitCallback(boolean success, String msg);

    void onErrorCallback(String resultCode, String msg);

    void onPlayerCallback();

    void onRecorderCallback(String fileID, String text);

    void onSpeechToTextCallback(String fileID, String text);
}
