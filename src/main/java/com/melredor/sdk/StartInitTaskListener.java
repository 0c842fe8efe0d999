/*
 * Dialog click handler that, for any button, dismisses the dialog and starts a new InitTask on the
 * SDK's executor, logging any failure to start it.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

import com.melredor.sdk.log.LogUtil;

/**
 * 重启初始化任务对话框的OnClickListener接口实现
 * {@link #onClick(DialogInterface, int)}：关闭对话框并执行初始化任务
 *
 */
final class StartInitTaskListener implements DialogInterface.OnClickListener {
	final MLSDK sdk;
	StartInitTaskListener(MLSDK sdk) {
		this.sdk = sdk;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
        try {
        	// A fresh task is created on each click, because an AsyncTask instance can be executed
        	// only once.
        	new InitTask(sdk).executeOnExecutor(sdk.executor);
        } catch (Exception e) {
            LogUtil.d("init fail:" + e.getMessage());
        }
    }
}
