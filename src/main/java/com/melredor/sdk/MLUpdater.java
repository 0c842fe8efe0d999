/*
 * Downloads the update on its own thread and returns to the UI thread only to launch the
 * installer.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.MLHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads an update package into the app's external files folder and opens the system installer
 * on it.
 */
public class MLUpdater {
	private final Activity activity;

	MLUpdater(Activity activity) {
		this.activity = activity;
	}

	public void GoUpdatePackage(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The name is fixed, so each download overwrites the last.
				final File file = new File(activity.getExternalFilesDir(null), "update.apk");
				// Both streams close on every path, including a failed copy.
				try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
					MLHttpUtils.copy(in, out);
				} catch (Exception e) {
					LogUtil.d("update download failed: " + e.getMessage());
					// On failure nothing is shown; the installer starts only after a full copy.
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						// NEW_TASK lets the installer open as its own task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				});
			}
		}).start();
	}
}
