// Stand-in for the Tencent GCloud Voice engine: the callbacks that GCloudVoiceEngine.Poll() delivers.
package com.tencent.gcloud.voice;

public interface IGCloudVoiceNotify {
    void OnApplyMessageKey(int statusCode);

    void OnDownloadFile(int completeCode, String filePath, String fileID);

    void OnEvent(int eventID, String eventInfo);

    void OnJoinRoom(int statusCode, String roomName, int memberID);

    void OnMemberVoice(int[] members, int count);

    void OnMemberVoice(String members, int count, int status);

    void OnPlayRecordedFile(int completeCode, String filePath);

    void OnQuitRoom(int statusCode, String roomName);

    void OnRecording(char[] pAudioData, int nDataLength);

    void OnRoleChanged(int roleID, String roleName, int streamID, int streamType);

    void OnSpeechToText(int statusCode, String fileID, String result);

    void OnStatusUpdate(int statusCode, String roomName, int status);

    void OnStreamSpeechToText(int statusCode, int error, String fileID, String result);

    void OnUploadFile(int completeCode, String filePath, String fileID);
}
