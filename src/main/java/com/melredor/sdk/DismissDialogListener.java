/*
 * Dialog click handler that only dismisses the clicked dialog, for any button, leaving the
 * activity and process running.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

/**
 * 对话框OnClickListener接口的实现
 * {@link #onClick(DialogInterface, int)}：关闭对话框
 *
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
	final MLSDK sdk;
	DismissDialogListener(MLSDK sdk) {
		this.sdk = sdk;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }
}
