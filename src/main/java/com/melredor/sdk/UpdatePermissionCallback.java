/*
 * Permission callback for updates: on grant it starts the package download through the SDK updater
 * held by the originating dialog listener; on refusal it only shows a long toast, and no update is
 * attempted.
 */
package com.melredor.sdk;

import android.content.Context;
import android.widget.Toast;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.permission.PermissionCallback;

/**
 * 更新应用时申请权限的PermissionCallback的实现
 * ·permissionGranted()：通过权限时对应的反馈
 * ·permissionRefused()：拒绝权限时对应的反馈
 *
 */
final class UpdatePermissionCallback implements PermissionCallback {
	final private String updateUrl;
	final UpdateDialogListener updateDialogListener;
	/**
	 * 更新权限申请的回调方式
	 * @param updateDialogListener
	 * @param updateUrl 更新包对应的地址
	 */
	UpdatePermissionCallback(UpdateDialogListener updateDialogListener ,String updateUrl) {
		this.updateDialogListener = updateDialogListener;
		this.updateUrl = updateUrl;
	}
	@Override
    public final void permissionGranted() {
        LogUtil.d("Permission:存储权限申请成功");
        // Reaches the updater through the listener's SDK reference rather than through the
        // singleton.
        updateDialogListener.sdk.updater.GoUpdatePackage(updateUrl);
    }

    @Override
    public final void permissionRefused() {
        LogUtil.d("Permission:存储权限申请失败");
        final Context cxt = MLSDK.getInstance().getContext();
        // Refusal ends the flow; the user must enable storage permission and tap update again.
        Toast.makeText(cxt, "您已拒绝存储权限，无法正常更新，请先前往设置内打开存储权限后重试", Toast.LENGTH_LONG).show();
    }
}
