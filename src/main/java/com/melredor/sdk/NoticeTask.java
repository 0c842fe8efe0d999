/*
 * Background task that fetches the game notice for the current channel by HTTP GET and passes the
 * text to sdk.http_Notice on the main thread.
 */
package com.melredor.sdk;

import android.os.AsyncTask;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;

/**
 * 获取游戏公告的异步任务
 * 这里实现异步联网获取游戏公告
 * @see #doInBackground(String...)
 *
 */
final class NoticeTask extends AsyncTask<String, Void, String> {
	final MLSDK sdk;
	NoticeTask(MLSDK sdk) {
		super();
		this.sdk = sdk;
	}

    @Override
    protected final String doInBackground(String... params) {
        String url = "https://www.game-service.example/GetGameNotice/" + sdk.getCurrChannel();
        try {
            String result = MLHttpUtils.httpGet(url, new HashMap<String, String>());
            // A null reply or any exception becomes "", so http_Notice never receives null.
            if (null == result) {
                return "";
            }
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected final void onPostExecute(String result) {
        sdk.http_Notice(result);
    }
}
