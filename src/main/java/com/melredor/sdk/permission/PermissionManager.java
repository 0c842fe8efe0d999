package com.melredor.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for runtime permissions. The game activity forwards its onRequestPermissionsResult here, and
 * the pending callback hears whether every permission was granted.
 */
public class PermissionManager {
	/**
	 * Every ask shares one request code, and results carrying any other code are ignored.
	 */
	private static final int REQUEST_CODE = 1001;
	/**
	 * Only one request can be pending, and a new ask replaces the earlier callback.
	 */
	private static PermissionCallback pending;

	public static boolean checkPermission(Context context, String permission) {
		// Below Android 6, permissions are granted at install, so they count as held.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
		pending = callback;
		activity.requestPermissions(permissions, REQUEST_CODE);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE || pending == null) {
			return;
		}
		PermissionCallback callback = pending;
		// The callback is cleared before it runs, so a repeated result cannot fire it twice, and
		// the callback may ask again.
		pending = null;
		// An empty result means the request was interrupted, which counts as a refusal.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			callback.permissionGranted();
		} else {
			callback.permissionRefused();
		}
	}
}
