/*
 * Tells the asker whether a runtime permission request was granted in full or refused.
 */
package com.melredor.sdk.permission;

public interface PermissionCallback {
	void permissionGranted();

	void permissionRefused();
}
