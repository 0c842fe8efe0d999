/*
 * Dialog click handler that, for any button, dismisses the dialog, finishes the SDK's host
 * activity and terminates the process with status 0.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

/**
 * 对话框OnClickListener接口的实现
 * {@link #onClick(DialogInterface, int)}：关闭对话框，结束当前Activity并退出进程
 *
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {
	final MLSDK sdk;
	ExitDialogListener(MLSDK sdk) {
		this.sdk = sdk;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
		sdk.context.finish();
		System.exit(0);	
    }
}
