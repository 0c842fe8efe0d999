/*
 * Writes debug messages to the Android log under the tag MLSDK.
 */
package com.melredor.sdk.log;

import android.util.Log;

public class LogUtil {

	public static void d(String msg) {
		Log.d("MLSDK", msg);
	}
}
