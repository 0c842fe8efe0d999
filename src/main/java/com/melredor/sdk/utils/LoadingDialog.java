/*
 * Builds a modal progress dialog with a message; the caller shows and dismisses it.
 */
package com.melredor.sdk.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// Not cancelable, so the back key cannot dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}
}
