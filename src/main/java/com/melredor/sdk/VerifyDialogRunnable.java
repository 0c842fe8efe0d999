/*
 * Main-thread runnable that shows the login-verification loading dialog. Its text comes from the
 * R.string.ml_login_verify resource, or from a language-based fallback when that resource is
 * missing. The dialog is created once, stored on the SDK, and reused; nothing is shown once the
 * host activity is finishing.
 */
package com.melredor.sdk;

import android.content.res.Resources;
import android.util.Log;

import com.melredor.sdk.utils.LoadingDialog;
import com.melredor.sdk.utils.ResourceHelper;

/**
 * {@link #run()}方法显示登录验证中的对话框
 * 这里提供的内容是：
 * ·获取登录验证字符串，取不到时按语言使用默认文字
 * ·在未关闭界面的情况下创建loading Dialog并显示
 *
 */
final class VerifyDialogRunnable implements Runnable {
	final VerifyTask task; 
	VerifyDialogRunnable(VerifyTask task) {
		this.task = task;
	}
    @Override
    public final void run() {
        int identifierPd = 0;
        String str = "";
        try {
            // The identifier is found by name, so a missing resource shows up as NotFoundException
            // from getString.
            identifierPd = ResourceHelper.getIdentifier(task.sdk.context, "R.string.ml_login_verify");
            Resources mResources = task.sdk.context.getResources();
            str = mResources.getString(identifierPd);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            String languageStr = task.sdk.context.getResources().getConfiguration().locale.getLanguage();
            Log.e("MLSDK", "language :" +languageStr);
            if (languageStr.endsWith("en")) {
                str = "login_verify";
            } else {
                str = "登陆验证中";
            }
        }

        // Skipped while the activity is finishing, since showing a dialog on a closing window can
        // fail.
        if (!MLSDK.getInstance().getContext().isFinishing()) {
            // The dialog is built only once, so its text is fixed by the first call; later calls
            // only show it again if it is hidden.
            if (task.sdk.loadingDialog == null)
            	task.sdk.loadingDialog = LoadingDialog.createLoadingDialog(MLSDK.getInstance().getContext(), str);
            if (!task.sdk.loadingDialog.isShowing()) {
            	task.sdk.loadingDialog.show();
            }
        }
    }

}
