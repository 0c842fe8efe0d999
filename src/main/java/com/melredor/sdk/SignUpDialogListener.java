/*
 * Dialog click handler that, for any button, dismisses the dialog and starts SignUpActivity from
 * the SDK's host activity.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.manling.account.SignUpActivity;

/**
 * 对话框OnClickListener接口的实现
 * {@link #onClick(DialogInterface, int)}：关闭对话框并启动注册界面
 *
 */
final class SignUpDialogListener implements DialogInterface.OnClickListener {
	final MLSDK sdk;
	SignUpDialogListener(MLSDK sdk) {
		this.sdk = sdk;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    	Intent intent = new Intent(sdk.context, SignUpActivity.class);
    	sdk.context.startActivity(intent);
    }
}
