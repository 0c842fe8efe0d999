/*
 * Receives the voice engine's asynchronous results, which arrive during the poll ticks, and
 * forwards them to the AudioGvoice singleton. Key application leads to init success, a server
 * fallback or an init failure. A finished upload leads into speech-to-text, a finished download
 * leads back into startPlay, and a finished playback reaches playDoneCallback. Other status codes
 * become errorCallback or failed initCallback reports, and the room, stream and member-voice
 * callbacks do nothing.
 */
package com.pellalix.android;

import sdk.core.log.Logger;

import com.tencent.gcloud.voice.IGCloudVoiceNotify;

public class AudioGvoiceNotify implements IGCloudVoiceNotify {
    @Override
    public void OnApplyMessageKey(int statusCode) {
        // 7: message key applied, 8: applying timed out
        if (statusCode == 7) {
            AudioGvoice.getInstence().initCallback(true, "成功");
        } else if (statusCode == 8) {
            AudioGvoice.getInstence().onApplyMessageKey();
        } else {
            // Any code other than 7 or 8 fails init. The message puts a list of code names next to
            // the code that was received.
            String errorInfo = "GV_ON_MESSAGE_KEY_APPLIED_TIMEOUT = 8;\n" +
                    "GV_ON_MESSAGE_KEY_APPLIED_SVR_ERR = 9;\n" +
                    "GV_ON_MESSAGE_KEY_APPLIED_UNKNOWN = 10;\n" +
                    "OnApplyMessageKey 遇到错误\tCode: " + statusCode + "\t";
            AudioGvoice.getInstence().initCallback(false, errorInfo);
        }
    }

    @Override
    public void OnDownloadFile(int completeCode, String filePath, String fileID) {
        // 13: download finished
        if (completeCode == 13) {
            Logger.debug("AudioGvoice", "DownloadFile 成功\tFile path: " + filePath + "\tFile ID: " + fileID + "\t");
            // startPlay now finds the file at getDownPath(fileID) and plays it. If that file is
            // 300 bytes or smaller, it is downloaded again.
            AudioGvoice.startPlay(fileID);
        } else {
            // The file at filePath is deleted so that a later startPlay does not find a leftover
            // file there.
            FileUtil.deleteFile(filePath);
            String errorInfo = "DownloadFile 失败\tCode: " + completeCode + "\tFile path: " + filePath + "\tFile ID: " + fileID + "\t";
            AudioGvoice.getInstence().errorCallback("-1", errorInfo);
        }
    }

    @Override
    public void OnEvent(int eventID, String eventInfo) {
        Logger.debug("AudioGvoice", "OnEvent: \tEventId: " + eventID + "\tEventInfo: " + eventInfo + "\t");
    }

    @Override
    public void OnJoinRoom(int statusCode, String roomName, int memberID) {}

    @Override
    public void OnMemberVoice(int[] members, int count) {

    }

    @Override
    public void OnMemberVoice(String members, int count, int status) {}

    @Override
    public void OnPlayRecordedFile(int completeCode, String filePath) {
        // completeCode is not checked, so each play completion reaches playDoneCallback whatever
        // its code.
        AudioGvoice.getInstence().playDoneCallback();
    }

    @Override
    public void OnQuitRoom(int statusCode, String roomName) {}

    @Override
    public void OnRecording(char[] pAudioData, int nDataLength) {
        Logger.debug("AudioGvoice", "OnRecording\t");
    }

    @Override
    public void OnRoleChanged(int roleID, String roleName, int streamID, int streamType) {}

    @Override
    public void OnSpeechToText(int statusCode, String fileID, String result) {
        // 15: speech to text succeeded
        if (statusCode == 15) {
            Logger.debug("AudioGvoice", "OnSpeechToText 成功\tResult: " + result + "\t");
            // speechToTextCallback decides between the recorder and speech listener callbacks by
            // comparing fileID with pendingFileId.
            AudioGvoice.getInstence().speechToTextCallback(fileID, result);
        } else {
            String errorInfo = "OnSpeechToText 遇到错误\tCode: " + statusCode + "\tFileID: " + fileID + "\n";
            AudioGvoice.getInstence().errorCallback("-1", errorInfo);
        }
    }

    @Override
    public void OnStatusUpdate(int statusCode, String roomName, int status) {}

    @Override
    public void OnStreamSpeechToText(int statusCode, int error, String fileID, String result) {}

    @Override
    public void OnUploadFile(int completeCode, String filePath, String fileID) {
        // 11: upload finished
        if (completeCode == 11) {
            Logger.debug("AudioGvoice", "UploadFile 成功\tFile path: " + filePath + "\tFile ID: " + fileID + "\t");
            // Starts the upload-to-text chain: upLoadCallback stores the ID as pending and calls
            // voiceToText.
            AudioGvoice.getInstence().upLoadCallback(fileID);
        } else {
            String errorInfo = "UploadFile 遇到错误\tCode: " + completeCode + "\tFile path: " + filePath + "\tFile ID: " + fileID + "\t";
            AudioGvoice.getInstence().errorCallback("-1", errorInfo);
        }
    }
}
