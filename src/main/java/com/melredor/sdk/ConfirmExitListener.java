/*
 * Dialog click handler that, for any button, closes the dialog, finishes the SDK's host activity
 * and then ends the whole process with status 0.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

/**
 * 确认退出时对话框的OnClickListener接口实现
 * {@link #onClick(DialogInterface, int)}：关闭对话框，结束当前的Activity并退出进程
 *
 */
final class ConfirmExitListener implements DialogInterface.OnClickListener {
	final MLSDK sdk;
	ConfirmExitListener(MLSDK sdk) {
		this.sdk = sdk;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
		sdk.context.finish();
		// Ends the process right after finish() is requested, so nothing after this line runs.
		System.exit(0);	
    }
}
