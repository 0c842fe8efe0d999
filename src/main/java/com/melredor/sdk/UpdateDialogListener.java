/*
 * Update dialog handler that starts the package update from the given URL. On Android 6.0 and
 * later it first asks for external storage write permission when that is missing, and hands the
 * URL to an UpdatePermissionCallback.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.os.Build;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.permission.PermissionManager;

/**
 * 更新对话框的OnClickListener接口的实现
 * {@link #onClick(DialogInterface, int)}的具体实现：
 * ·判断是否已经有存储权限
 * ·		没有存储权限：申请存储权限
 * ·		有存储权限：更新应用
 *
 */
final class UpdateDialogListener implements DialogInterface.OnClickListener {
	final private String updateUrl;
	final MLSDK sdk;
	
	/**
	 * 更新对话框OnClickListener接口的实现
	 * @param sdk
	 * @param url 更新包对应的地址
	 */
	UpdateDialogListener(MLSDK sdk, String url) {
		this.sdk = sdk;
		updateUrl = url;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LogUtil.d("setPositiveButton");
        // Runtime permissions exist only from API 23; below that, or when already granted, the
        // update starts at once.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !(PermissionManager.checkPermission(sdk.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE"))) {
            //申请权限
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            // The listener passes itself in, so the callback can reach the SDK's updater through
            // it.
            PermissionManager.askForPermission(MLSDK.getInstance().getContext(), permissions, new UpdatePermissionCallback(this, updateUrl));
        } else {
        	sdk.updater.GoUpdatePackage(updateUrl);
        }
    }
}
