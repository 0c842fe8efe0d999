/*
 * Runs the version check on a background thread and turns its three outcomes into UI: a
 * retry-or-exit dialog, an update dialog, or channel init followed by a NoticeTask on the SDK's
 * shared executor. doInBackground and onPostExecute speak only through the returned string, whose
 * null and empty values each carry a meaning.
 */
package com.melredor.sdk;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.melredor.sdk.utils.MLHttpUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化的异步任务
 * 把应用的versionCode发给后台：无应答时提示重试或退出，有更新地址时提示更新，否则初始化渠道SDK并获取公告
 *
 */
final class InitTask extends AsyncTask<Void, Void, String> {
	final MLSDK sdk;
	InitTask(MLSDK sdk) {
		super();
		this.sdk = sdk;
	}

    @Override
    protected final String doInBackground(Void... params) {
        // The update URL, "" when there is none, or null when the back end does not answer.
        try {
            Map<String, String> value_map = new HashMap<String, String>();
            // versionCode is read from the package manager, so a lookup failure goes to the catch
            // and counts as no answer.
            value_map.put("versionCode", String.valueOf(sdk.context.getPackageManager()
                    .getPackageInfo(sdk.context.getPackageName(), 0).versionCode));
            String result = MLHttpUtils.sendSignedPost("/sdk/init", value_map);
            // optString returns "" when updateUrl is absent, so an answer without it means no
            // update.
            return null == result ? null : new JSONObject(result).optString("updateUrl");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(String updateUrl) {
        if (null == updateUrl) {
            // Not cancelable, so the player must choose retry or exit.
            new AlertDialog.Builder(sdk.context).setMessage("网络连接失败，请检查网络后重试").setCancelable(false)
                    .setPositiveButton("重试", new StartInitTaskListener(sdk))
                    .setNegativeButton("退出", new ExitDialogListener(sdk)).show();
        } else if (updateUrl.length() > 0) {
            new AlertDialog.Builder(sdk.context).setMessage("发现新版本，请更新后进入游戏").setCancelable(false)
                    .setPositiveButton("更新", new UpdateDialogListener(sdk, updateUrl)).show();
        } else {
            MiSDK.getInstance().initActivitySDK();
            new NoticeTask(sdk).executeOnExecutor(sdk.executor);
        }
    }
}
