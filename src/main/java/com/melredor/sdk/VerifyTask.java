/*
 * Async login verification: before running, it posts the loading dialog, then calls
 * MelreDorVerify.auth in the background with the first parameter map. On the main thread it then
 * dismisses the dialog and hands the token to sdk.onVerifyResult.
 */
package com.melredor.sdk;

import android.os.AsyncTask;

import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.verify.MelreDorVerify;

import java.util.Map;

/**
 * {@link #doInBackground(Map...)}：后台验证游戏使用者信息
 * {@link #onPostExecute(MelreDorToken)}：完成使用者信息验证之后调用
 * {@link #onPreExecute()}：在执行使用者信息验证之前调用
 * 这里实现的内容是
 * ·在预执行阶段显示登录验证的对话框
 * ·在后台根据传入的参数进行验证
 * ·结束后关闭对话框并处理返回的验证信息
 *
 */
final class VerifyTask extends AsyncTask<Map, Void, MelreDorToken> {
	final MLSDK sdk;
	VerifyTask(MLSDK sdk) {
		super();
		this.sdk = sdk;
	}

    @Override
    protected final MelreDorToken doInBackground(Map... maps) {
        // Only the first map is used; calling execute with no argument would throw an index error
        // here.
        final Map<String, String> params = maps[0];
        return MelreDorVerify.auth(params);
    }

    @Override
    protected final void onPostExecute(MelreDorToken token) {
        // The dialog is dismissed only when it exists, is showing, and the activity is not
        // finishing. onVerifyResult is called in every case, even with a null token.
        if (!MLSDK.getInstance().getContext().isFinishing() && sdk.loadingDialog != null &&sdk.loadingDialog.isShowing())
        	sdk.loadingDialog.dismiss();
        sdk.onVerifyResult(token);
    }

    @Override
    protected final void onPreExecute() {
        // The dialog is shown through the SDK's main-thread helper rather than being built
        // directly here.
        MLSDK.getInstance().runOnMainThread(new VerifyDialogRunnable(this));
    }
}
